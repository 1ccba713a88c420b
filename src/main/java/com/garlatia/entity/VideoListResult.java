package com.garlatia.entity;

import com.Player.Source.TVideoFile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A device's recordings found for a time range, handed from the device picker to playback.
 */
public class VideoListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String deviceId;
    public ArrayList<TVideoFile> files = new ArrayList<TVideoFile>();
}
