package com.garlatia.entity.json;

/**
 * What a device's QR code holds once decrypted (Gson reads the fields under these names): how the
 * super password is wanted (type 0 shown, 1 by email, 2 by message), the device's MAC, the code's
 * time and where to send it.
 */
public class DevQRCodeInfo {
    private int type;
    private String mac;
    private String time;
    private String email;
    private String area;
    private String phone;

    public int getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public String getTime() {
        return time;
    }

    public String getEmail() {
        return email;
    }

    public String getArea() {
        return area;
    }

    public String getPhone() {
        return phone;
    }
}
