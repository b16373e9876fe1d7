/*
 * Holds screen metrics as static values that are filled once, when the class first loads: the
 * display density and the default display size, both read through the application-wide
 * AppController context. getNavigationBarHeight reads the bottom stable inset of an attached view
 * by reflection.
 */
package com.obnoria;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.norvalia.AppController;
import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

public class ScreenHelper {

    public static Point screenSize = new Point();
    public static int statusBarHeight;
    public static float density = 1;

    static {
        // Density is 1 only until this block runs. Touching any static member runs it, so
        // AppController must already be set up by then.
        density = AppController.getInstance().getResources().getDisplayMetrics().density;
        initScreenSize();
    }

    /**
     * Returns 0 when the view is null, the SDK is below 21, the view is not attached (mAttachInfo
     * is null) or any reflective lookup throws. Otherwise it returns the bottom of mStableInsets
     * in pixels.
     */
    public static int getNavigationBarHeight(View view) {
        int navigationBarHeight = 0;
        if (view != null && Build.VERSION.SDK_INT >= 21) {
            try {
                Field mAttachInfoField = View.class.getDeclaredField("mAttachInfo");
                mAttachInfoField.setAccessible(true);
                Object mAttachInfo = mAttachInfoField.get(view);
                if (mAttachInfo != null) {
                    Field mStableInsetsField = mAttachInfo.getClass().getDeclaredField("mStableInsets");
                    mStableInsetsField.setAccessible(true);
                    Rect insets = (Rect) mStableInsetsField.get(mAttachInfo);
                    navigationBarHeight = insets.bottom;
                }
            } catch (Exception e) {
                e.printStackTrace();Crashlytics.logException(e);
            }
        }
        return navigationBarHeight;
    }


    public static void initScreenSize() {
        try {
            WindowManager manager = (WindowManager) AppController.getInstance().getSystemService(Activity.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    // Below API 13, Display.getSize is not available, so the older width and
                    // height getters fill the same Point.
                    if (Build.VERSION.SDK_INT < 13) {
                        screenSize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(screenSize);
                    }
                }
            }
        }catch (Exception e)
            {
                e.printStackTrace();Crashlytics.logException(e);
            }
    }
}
