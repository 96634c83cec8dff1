/*
 * Keeps one shared loading dialog in a static field, makes a new one whenever none is showing, and
 * clears the field on dismiss; every exception is printed and swallowed.
 */
package com.melvilia.gamesdk.core.util;

import android.content.Context;

import com.melvilia.gamesdk.c.view.LoadingProgressDialog;

public class LoadingDialogHelper {
    private static LoadingProgressDialog dialog;

    public static void dismiss() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context) {
        try {
            // A dialog that exists but is hidden is replaced rather than reshown, so the context
            // passed in this call is used.
            if (null == dialog || !dialog.isShowing()) {
                dialog = new LoadingProgressDialog(context);
                dialog.setCanceledOnTouchOutside(false);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showWithMessage(Context context, String message) {
        try {
            show(context);
            // If show failed and left the dialog null, the resulting exception is caught here as
            // well.
            dialog.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
