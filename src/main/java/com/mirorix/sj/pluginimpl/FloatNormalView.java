/*
 * A draggable floating button shown in its own window above the app. The constructor inflates
 * sj_float_view, finds its sj_float child and fetches the WindowManager before filling lp, because
 * the start position is read from that child's layout size. Dragging the child moves the window by
 * rewriting lp.x and lp.y through updateViewLayout. Tapping it asks MyWindowManager to open the
 * control view and remove this one.
 */
package com.mirorix.sj.pluginimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melvilia.gamesdk.core.util.ResourceHelper;

public class FloatNormalView extends LinearLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams lp;
    private Context context = null;
    private View view = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private float x;
    private float y;
    /**
     * False until the first press; the first press measures the grab offset against lp, and later
     * presses measure it against the last move position.
     */
    private boolean initViewPlace = false;
    /**
     * Offset from the window's top-left corner to the finger, kept across drags so the window does
     * not jump under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private MyWindowManager myWindowManager;
    /**
     * Set to true on the first tap and never cleared in this class, so later taps on the same
     * instance do nothing.
     */
    private boolean isUserCenterViewShowing = false;

    @SuppressLint("NewApi")
    public FloatNormalView(Context context) {
        super(context);
        lp = new WindowManager.LayoutParams();
        this.context = context;
        myWindowManager = MyWindowManager.getInstance();
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutRes(context, "sj_float_view"), this);

        view = findViewById(ResourceHelper.getIdRes(context, "sj_float"));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
        initEvent();
    }


    private void initEvent() {
        // 绑定触摸事件
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("SJSDK", "float onclick");
                if (!isUserCenterViewShowing) {
                    myWindowManager.createControlView(context);
                    isUserCenterViewShowing = true;
                    myWindowManager.removeNormalView(context);
                }
            }
        });
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!initViewPlace) {
                            initViewPlace = true;
                            // Starting from zero, the first offset is the finger minus the window
                            // origin. For example, lp.x = 900 and rawX = 920 give an offset of 20,
                            // so a move to 700 puts lp.x at 680.
                            mTouchStartX = mTouchStartX + (event.getRawX() - lp.x);
                            mTouchStartY = mTouchStartY + (event.getRawY() - lp.y);
                        } else {
                            // lp.x was last set to x - offset, so adding rawX - x gives the new
                            // rawX - lp.x. Continuing the example, a press at 690 after the move
                            // to 700 gives 20 - 10 = 10, which equals 690 - 680.
                            mTouchStartX = mTouchStartX + (event.getRawX() - x);
                            mTouchStartY = mTouchStartY + (event.getRawY() - y);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getRawX();
                        y = event.getRawY();
                        updateViewPosition();
                        break;

                }
                // Returning false leaves the event to the view's own handling, which is what
                // delivers the click to the listener above.
                return false;
            }

        });

    }

    @SuppressLint("NewApi")
    private void initLayoutParams() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY. Older releases use
        // TYPE_PHONE from N, and below that TYPE_TOAST or TYPE_SYSTEM_ALERT depending on
        // MyWindowManager.SDKVERSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("Build VERSION", "SDK_INT >= O");
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.e("Build VERSION", "SDK_INT >= 24");
                lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {

                if (myWindowManager.SDKVERSION >= Build.VERSION_CODES.KITKAT) {
                    lp.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
            }
        }
        // The window takes no key focus, and touches outside it pass to the windows behind, so the
        // game keeps its input.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.START | Gravity.TOP;
        // With START|TOP gravity these are offsets from the top-left corner. For example, a
        // 1080x1920 screen and a 60x60 child give x = 1080 - 120 = 960 and y = 960 + 120 = 1080.
        lp.x = (screenWidth - view.getLayoutParams().width * 2);
        lp.y = (screenHeight / 2 + view.getLayoutParams().height * 2);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.format = PixelFormat.TRANSPARENT;
    }

    private void updateViewPosition() {
        lp.x = (int) (x - mTouchStartX);
        lp.y = (int) (y - mTouchStartY);
        // This view must already be added to the window manager, or updateViewLayout throws
        // IllegalArgumentException.
        windowManager.updateViewLayout(this, lp);
    }

    protected void showUserCenter() {
        Intent intent = new Intent(context, UserCenterView.class);
        // With CLEAR_TOP, an existing UserCenterView in the task is brought forward and the
        // activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
