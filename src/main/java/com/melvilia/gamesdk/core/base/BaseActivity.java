/*
 * Base activity that applies the orientation stored in SdkManager on each creation and resolves
 * view ids, drawables and layouts by resource name through ResourceHelper. Subclasses can then
 * refer to resources by string rather than generated constants.
 */
package com.melvilia.gamesdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.melvilia.gamesdk.sdk.SdkManager;

/**
 * 页面基类(按名称查找资源，横竖屏跟随游戏设置)
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is read at each onCreate, so SdkManager.setScreenOrientation must be
        // called before the activity is created to take effect.
        setRequestedOrientation(SdkManager.getInstance().getScreenOrientation());
    }

    /**
     * Both getHostContext and getActivity return the activity itself.
     */
    public Context getHostContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public <T extends View> T findViewByName(String name) {
        return findViewById(ResourceHelper.getIdRes(this, name));
    }

    public int getDrawableRes(String name) {
        return ResourceHelper.getDrawableRes(this, name);
    }

    public int getLayoutId(String name) {
        return ResourceHelper.getLayoutRes(this, name);
    }
}
