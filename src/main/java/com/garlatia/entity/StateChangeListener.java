package com.garlatia.entity;

/**
 * Play state of the panes of a player layout, delivered on the UI thread. State codes: 0 ready,
 * 1 connecting, 2 playing, 3 failed, 4 stopped, 10 buffering, -101 user error, -102 password
 * error, -111 access rejected.
 */
public interface StateChangeListener {

    void stateChange(int index, int state, String stateString, String title, int flag);

    void isMainStream(int index, int flag);

    void isPlaying(int index, boolean playing);

    void isRecord(int index, boolean recording);

    void isTalk(int index, boolean talking);

    void isAudio(int index, boolean audio);

    void showControlBtn(int index, boolean show);
}
