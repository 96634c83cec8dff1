/*
 * Shows a dialog after a quick registration with the new username and password, a tip to save the
 * account or bind a phone, and two actions. One action saves an image of the dialog's root layout
 * using the view drawing cache. The other opens the real-name verification dialog in its
 * post-login mode (type 0) and closes this dialog. Views are looked up by resource name in
 * onCreate before the texts are filled in.
 */
package com.melvilia.gamesdk.account.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.ImageSaver;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.core.util.ToastUtils;

public class RegisterSuccessDialog extends BaseDialog {
    private TextView usernameView;
    private TextView passwordView;
    private TextView tipsView;
    private TextView playGameView;
    private TextView savePhotoView;
    private String username;
    private String password;
    private View parentLayout;
    /**
     * Created with the dialog, so it posts to the looper of the thread that builds it; it is used
     * only to delay the snapshot.
     */
    private Handler handler = new Handler();

    public RegisterSuccessDialog(Context context, String username, String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    public static void show(Context context, String username, String password) {
        DialogUtils.showDialog(context, new RegisterSuccessDialog(context, username, password));
    }

    private void initViews() {
        parentLayout = findViewByName("parent_layout");
        usernameView = findViewByName("username_tv");
        passwordView = findViewByName("password_tv");
        tipsView = findViewByName("tips_tv");
        playGameView = findViewByName("play_game_tv");
        savePhotoView = findViewByName("save_photo_tv");
        playGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开实名认证弹窗
                VerifyRealNameDialog.show(getHostContext(), 0);
                dismiss();
            }
        });
        savePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enables and builds the cache at high quality so the root layout, credentials
                // included, can be read back as a bitmap. The read happens 200 ms later on the
                // handler, not inline.
                parentLayout.setDrawingCacheEnabled(true);
                parentLayout.buildDrawingCache();
                parentLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap cache = parentLayout.getDrawingCache();
                        ImageSaver.saveBitmap(getContext(),
                                cache);
                        ToastUtils.showToast("保存图片成功");
                    }
                }, 200);
            }
        });
    }

    private void initData() {
        usernameView.setText(username);
        passwordView.setText(password);

        // Html.fromHtml renders the font and u tags, so the phone-binding phrase shows coloured
        // and underlined; this text has no click handler.
        String html = "您使用的是快速账号，建议保存账号或<font color='#00B9FF'><u>绑定手机号码</u></font>，避免游戏账号丢失造成损失";
        tipsView.setText(Html.fromHtml(html));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_register_success_layout"));
        // Back and outside touches cannot close the dialog, so it leaves only through the play
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initViews must run before initData, because initData writes into the views that
        // initViews looks up.
        initViews();
        initData();
    }
}
