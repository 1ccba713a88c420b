/*
 * Stand-in for the bytedance ad SDK (not served by any registry): the constants the app names.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;

    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
