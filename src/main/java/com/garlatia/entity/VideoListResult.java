package com.garlatia.entity;

import java.io.Serializable;

/**
 * A device's recordings found for a time range, handed from the device picker to playback.
 */
public class VideoListResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
