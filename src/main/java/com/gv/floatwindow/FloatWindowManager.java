/*
 * Keeps at most one FloatButtonView attached to the window manager through static state. show adds
 * a view if none is stored, hide removes it and clears the reference, and isShowing reports
 * whether one is stored. The LayoutParams object survives hide, so a later show reuses it with the
 * last dragged position.
 */
package com.gv.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 管理FloatButtonView，可进行视图的添加与移除
 */

public class FloatWindowManager {
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static FloatButtonView floatView;

    public static void show(Context context) {
        WindowManager wm = getWindowManager(context);
        wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        if (floatView == null) {
            FloatButtonView view = new FloatButtonView(context);
            // Built once as a non-touch-modal, non-focusable, wrap-content window anchored
            // top-left. It starts at x -30 and a fifth of the way down the screen, e.g. y 384 on a
            // 1920-px-tall display.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.x = -30;
                layoutParams.y = screenHeight / 5;
            }
            view.setParams(layoutParams);
            wm.addView(view, layoutParams);
            floatView = view;
        }
    }


    public static void hide(Context context) {
        if (floatView != null) {
            WindowManager wm = getWindowManager(context);
            wm.removeView(floatView);
            floatView = null;
        }
    }

    public static boolean isShowing() {
        return floatView != null;
    }


    private static WindowManager getWindowManager(Context context) {
        // Caches the WindowManager from the first context given; contexts passed later are
        // ignored.
        if (windowManager == null) {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
}
