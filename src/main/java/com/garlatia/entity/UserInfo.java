/*
 * Keeps the logged-in user's server address, port, name, password, IMSI and local-mode flag as one
 * Serializable object that can be handed between screens.
 */
package com.garlatia.entity;

import java.io.Serializable;

/**
 * The user logged in to this app (an account of the cloud server, or local mode).
 */
public class UserInfo implements Serializable {

    private final String serverAddress;
    private final String userName;
    /**
     * The only field that is not final, so setPassword can change it in place after the object is
     * built.
     */
    private String password;
    private final String imsi;
    private final int port;
    private final boolean localMode;

    public UserInfo(String serverAddress, String userName, String password, String imsi, int port, boolean localMode) {
        this.serverAddress = serverAddress;
        this.userName = userName;
        this.password = password;
        this.imsi = imsi;
        this.port = port;
        this.localMode = localMode;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocalMode() {
        return localMode;
    }
}
