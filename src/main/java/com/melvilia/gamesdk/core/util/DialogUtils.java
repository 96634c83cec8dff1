/*
 * Builds and shows SDK dialogs from named layouts and the DyDialogStyle style. The login-success
 * and auto-login dialogs, like showDialog, first dismiss the dialog held in the static
 * currentDialog and then store the new one there, so only one of them is on screen at a time.
 * showTwoButtonDialog does not touch currentDialog and can appear over it. The three builder
 * methods return null on a null context or on any exception, and they render message strings as
 * HTML.
 */
package com.melvilia.gamesdk.core.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogUtils {

    /**
     * Last dialog shown by showDialog or the two login dialogs; each of those dismisses it before
     * replacing it.
     */
    public static Dialog currentDialog;

    /**
     * 登录成功弹框
     */
    public static Dialog showLoginSuccessDialog(final Context context, String text) {
        Dialog dialog = null;
        try {
            if (context == null) {
                return dialog;
            }
            dismissDialog(context, DialogUtils.currentDialog);

            final View view = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutRes(context, "dy_login_auto_success_layout"),
                    null
            );
            dialog = new Dialog(context, ResourceHelper.getStyleRes(context, "DyDialogStyle"));
            // Stored before show(), so if show() throws, currentDialog still points to this dialog
            // while the method returns null.
            DialogUtils.currentDialog = dialog;
            dialog.setContentView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            TextView messageTV = view.findViewById(ResourceHelper.getIdRes(context, "message_tv"));
            // The text is parsed as HTML, so markup in it is rendered and characters such as <
            // must be escaped by the caller.
            messageTV.setText(Html.fromHtml(text));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * 自动登录弹框
     */
    public static Dialog showAutoLoginDialog(final Context context, String text, final View.OnClickListener listener) {
        Dialog dialog = null;
        try {
            if (context == null) {
                return dialog;
            }
            dismissDialog(context, DialogUtils.currentDialog);

            final View view = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutRes(context, "dy_login_auto_layout"),
                    null
            );
            dialog = new Dialog(context, ResourceHelper.getStyleRes(context, "DyDialogStyle"));
            DialogUtils.currentDialog = dialog;
            // Unlike the login-success dialog, this one cannot be dismissed by touching outside
            // it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            TextView welcomeTV = view.findViewById(ResourceHelper.getIdRes(context, "welcome_tv"));
            TextView switchTV = view.findViewById(ResourceHelper.getIdRes(context, "switch_tv"));

            welcomeTV.setText(Html.fromHtml(text));
            // Tapping switch_tv only forwards to the listener and the dialog stays open, so the
            // listener must dismiss it if that is wanted.
            switchTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onClick(view);
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * 通用弹框
     */
    public static Dialog showTwoButtonDialog(final Context context, String text, String okText, String cancelText, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        Dialog dialog = null;
        try {
            if (context == null) {
                return dialog;
            }

            final View view = LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutRes(context, "dy_common_two_btn_dialog"),
                    null
            );
            dialog = new Dialog(context, ResourceHelper.getStyleRes(context, "DyDialogStyle"));
            // Final copy so that the click listeners below can dismiss this dialog.
            final Dialog shownDialog = dialog;
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            TextView messageTV = view.findViewById(ResourceHelper.getIdRes(context, "message_tv"));
            TextView cancelTV = view.findViewById(ResourceHelper.getIdRes(context, "cancel_tv"));
            TextView okTV = view.findViewById(ResourceHelper.getIdRes(context, "ok_tv"));

            // An empty text leaves whatever the layout defines in that TextView.
            if (!TextUtils.isEmpty(text)) {
                messageTV.setText(Html.fromHtml(text));
            }
            if (!TextUtils.isEmpty(okText)) {
                okTV.setText(Html.fromHtml(okText));
            }
            if (!TextUtils.isEmpty(cancelText)) {
                cancelTV.setText(Html.fromHtml(cancelText));
            }

            okTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button dismisses first and then calls its listener if one was given; a
                    // null listener just closes the dialog.
                    shownDialog.dismiss();
                    if (okListener != null) {
                        okListener.onClick(view);
                    }
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shownDialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * context is not used; a null dialog is ignored and a failed dismiss is only printed.
     */
    public static void dismissDialog(Context context, Dialog dialog) {
        if (null != dialog) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showDialog(Context context, Dialog dialog) {
        try {
            // A null dialog still dismisses the current one; currentDialog then becomes null, and
            // the NullPointerException from show() is caught.
            dismissDialog(context, DialogUtils.currentDialog);
            DialogUtils.currentDialog = dialog;
            DialogUtils.currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
