/*
 * Base dialog that keeps the context it was built with and resolves its style and view ids by
 * resource name through ResourceHelper; both constructors turn off cancelling by a touch outside
 * the dialog.
 */
package com.melvilia.gamesdk.core.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.melvilia.gamesdk.core.util.ResourceHelper;

/**
 * 弹框基类(处理依赖于宿主上下文 Activity 的一些逻辑)
 */
public class BaseDialog extends Dialog {

    private Context context;

    public BaseDialog(Context context) {
        super(context, ResourceHelper.getStyleRes(context, "DyDialogStyle"));
        // Kept separately because a themed Dialog's getContext() returns a wrapper around this
        // context, not the context itself.
        this.context = context;
        // 设置是否可以从外部区域取消
        setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // 设置是否可以从外部区域取消
        setCanceledOnTouchOutside(false);
    }

    public Context getHostContext() {
        return context;
    }

    public <T extends View> T findViewByName(String name) {
        return findViewById(ResourceHelper.getIdRes(getContext(), name));
    }

    public Resources getHostResources() {
        return getContext().getResources();
    }
}
