/*
 * Stand-in for the vendor cloud client's user type (not served by any registry): the user logged
 * in to the cloud server stand-in (com.Player.web.websocket.ClientCore).
 */
package com.Player.web.response;

import android.content.Context;

import com.Player.web.websocket.ClientCore;

public class UserInfo {
    private final String userName;
    private final String areaCode;

    public UserInfo(String userName, String areaCode) {
        this.userName = userName == null ? "" : userName;
        this.areaCode = areaCode == null ? "" : areaCode;
    }

    /** The user logged in now (an empty user name when nobody is). */
    public static UserInfo getUserInfo(Context context) {
        return ClientCore.getInstance().getUserInfo();
    }

    public String getUserName() {
        return userName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /** Area code and user name, the id the server knows the user by. */
    public String getFullName() {
        return areaCode + userName;
    }
}
