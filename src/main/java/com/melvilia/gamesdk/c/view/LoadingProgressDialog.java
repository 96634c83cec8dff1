/*
 * Modal loading dialog whose message can be set before or after it is shown. setMessage stores the
 * text and writes it to the view only once the view exists. onCreate inflates the layout, finds
 * the view and then calls initData, which copies any stored text across, so a message set before
 * show() still appears.
 */
package com.melvilia.gamesdk.c.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvilia.gamesdk.core.util.ResourceHelper;

public class LoadingProgressDialog extends Dialog {

  private String messageStr;
  private TextView messageTv;

  public LoadingProgressDialog(Context context) {
    super(context, ResourceHelper.getStyleRes(context, "DyDialogStyle"));
  }

  private void initData() {
    if (this.messageStr != null && this.messageTv != null) {
      this.messageTv.setText(this.messageStr);
    }
  }

  private void initView() {
    this.messageTv = (TextView) findViewById(ResourceHelper.getIdRes(getContext(), "message_tv"));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_loaing_progress_bar_layout"));
    // Taps outside the dialog do not dismiss it.
    setCanceledOnTouchOutside(false);
    initView();
    initData();
  }

  public void setMessage(String messageStr) {
    // Null or empty text is ignored, so the previous message stays.
    if (!TextUtils.isEmpty(messageStr)) {
      this.messageStr = messageStr;
      if (this.messageTv != null) {
        this.messageTv.setText(this.messageStr);
      }
    }
  }
}
