/*
 * Stand-in for the vendor's device QR code cipher (not served by any registry). The stand-in
 * devices print their QR text in the clear, so decrypt returns its input.
 */
package com.Player.web.websocket;

public class QrcodeEncUtil {
    public static String decrypt(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no QR text");
        }
        return text;
    }
}
