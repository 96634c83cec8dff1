/*
 * Builds and shows an alert titled for anti-addiction with the given message and one dismiss
 * button; back presses and outside taps cannot cancel it, and the shown dialog is returned.
 */
package com.melvilia.gamesdk.antiaddiction;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 防沉迷提示框：显示服务器返回的防沉迷信息
 */
public class IndulgeDialog {

    public static AlertDialog show(Context context, String code, String message) {
        return new AlertDialog.Builder(context)
                .setTitle("防沉迷提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("我知道了", null)
                .show();
    }
}
