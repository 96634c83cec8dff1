/*
 * Singleton that owns at most one FloatNormalView added to the window manager as an overlay
 * window. createNormalView adds it only when none exists, and removeNormalView removes it and
 * clears the reference so it can be created again. createControlView asks the existing view to
 * show the user center and does nothing when no view is shown.
 */
package com.mirorix.sj.pluginimpl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 模拟渠道的悬浮球：显示、移除，点击打开用户中心
 */
public class MyWindowManager {
    /**
     * Read once per instance, it chooses the overlay window type in createNormalView.
     */
    public final int SDKVERSION = Build.VERSION.SDK_INT;
    private static MyWindowManager instance;
    private FloatNormalView normalView;

    public static MyWindowManager getInstance() {
        if (instance == null) {
            instance = new MyWindowManager();
        }
        return instance;
    }

    public void createNormalView(Context context) {
        if (normalView == null) {
            normalView = new FloatNormalView(context);
            // API 26 and later must use TYPE_APPLICATION_OVERLAY, while older versions use
            // TYPE_PHONE. NOT_FOCUSABLE keeps key input with the game, and NOT_TOUCH_MODAL passes
            // touches outside the ball to the windows behind. Adding either window type needs the
            // draw-over-other-apps permission, and addView throws without it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    SDKVERSION >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSPARENT);
            // Anchors the window at the top-left, so the layout x and y are offsets from that
            // corner.
            lp.gravity = Gravity.START | Gravity.TOP;
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(normalView, lp);
        }
    }

    public void removeNormalView(Context context) {
        if (normalView != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(normalView);
            // Clearing the reference lets a later createNormalView add a new view.
            normalView = null;
        }
    }

    /**
     * 打开用户中心
     */
    public void createControlView(Context context) {
        if (normalView != null) {
            normalView.showUserCenter();
        }
    }
}
