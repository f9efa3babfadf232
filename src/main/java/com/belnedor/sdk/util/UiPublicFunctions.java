/*
 * Reports the platform API level and a width ratio against the 720-pixel design width.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Build;

public class UiPublicFunctions {

    /** 设计稿宽度（px） */
    private static final float DESIGN_WIDTH = 720f;

    public static int getAPIlevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /** 屏幕宽度与设计宽度之比 */
    public static float getScale(Context context) {
        // A screen 1080 pixels wide gives 1.5; one 540 pixels wide gives 0.75.
        return context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
