package com.garlatia.entity;

/**
 * Told once the previous playback of a layout has stopped.
 */
public interface StopLisenter {

    void complete(VideoCanvas canvas);
}
