/*
 * Stand-in for the Wi-Fi "simple config" provisioning library (its class under the obfuscated name
 * the app uses), which no registry serves. The static fields hold the timing settings; the instance
 * collects PIN, SSID and password and o() sends them: the profile is kept in the shared store
 * (com.Player.StubStore) under "simple_config": {"ssid", "password", "pin", "sent"}.
 */
package com.realtek.simpleconfiglib;

import com.Player.StubStore;
import com.alibaba.fastjson.JSONObject;

public class a {
    public static int b_3;
    public static int c_3;
    public static int d_3;
    public static int e;
    public static int f;
    public static int g;

    private String pin = "";
    private String ssid = "";
    private String password = "";

    /** init */
    public void k() {
        j();
    }

    /** a flag of the profile the app sets before sending; nothing here depends on it */
    public void a(boolean flag) {
    }

    /** reset */
    public void j() {
        pin = "";
        ssid = "";
        password = "";
    }

    public void e(String pin) {
        this.pin = pin;
    }

    public void b(String ssid) {
        this.ssid = ssid;
    }

    public void c(String password) {
        this.password = password;
    }

    /** send the profile */
    public void o() {
        JSONObject profile = StubStore.object("simple_config");
        synchronized (StubStore.class) {
            profile.put("ssid", ssid);
            profile.put("password", password);
            profile.put("pin", pin);
            profile.put("sent", true);
        }
    }
}
