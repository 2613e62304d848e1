package com.calterio.base.utils;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the system density; for example, 3 dp at density 1.5 gives 4.5 + 0.5
 * = 5.
 */
public class DPIUtil {

    /**
     * dp to pixels at the screen density, rounded.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
