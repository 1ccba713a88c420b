/*
 * Converts density-independent pixels to screen pixels for the current display.
 */
package com.garlatia.utils;

import android.content.Context;

public class DimenUtils {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest, so 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
