/*
 * Full-screen loading dialog that cannot be cancelled, with a bitmap as its background.
 * createDialog stores the bitmap and the newest dialog in static fields. dismiss clears the static
 * reference, and onWindowFocusChanged applies the bitmap only while a dialog is registered.
 */
package com.mirorix.h5pluseproject.plugins;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.world.whole.R;

import java.util.Objects;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Shared by every instance; each createDialog call replaces it with the new dialog.
     */
    private static CustomDialog customDialog;//声明自定义dialog
    private LinearLayout ll_dialog;
    private static Bitmap bitmap;
    private static Context mContext;

    public static CustomDialog createDialog(Context context, Bitmap bmp) {
        bitmap = bmp;
        customDialog = new CustomDialog(context,R.style.CustomProgressDialog);//自定义dialog以及主题
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setContentView(R.layout.sujie_dialog);
        customDialog.setCancelable(false);
        Objects.requireNonNull(customDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return customDialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A reference is cleared only by the dialog that owns it, so dismissing an older dialog
        // leaves a newer one registered.
        if (customDialog == this) {
            customDialog = null;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (customDialog == null){
            return;
        }
        ll_dialog = (LinearLayout)findViewById(R.id.ll_sjh5_dialog);
        Log.e("sjsdk","bmp get and not Exception");
        // Runs on every focus change and wraps the shared bitmap in a new drawable each time.
        BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
        ll_dialog.setBackground(bmpDrawable);
    }
}
