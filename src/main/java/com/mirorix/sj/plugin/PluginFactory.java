/*
 * Creates plugins by reading a class name from the SDK parameters and reflectively calling that
 * class's public Activity constructor with the SDK's context.
 */
package com.mirorix.sj.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;

/**
 * 按配置（plugin.类型 = 插件类名）创建插件：1 用户插件，2 支付插件
 */
public class PluginFactory {
    private static PluginFactory instance;

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * @return 插件实例，未配置或创建失败时为 null
     */
    public Object initPlugin(int type) {
        // Type 2, for example, reads the key "plugin.2".
        String className = SJSDK.getInstance().getSDKParams().getString("plugin." + type);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Any failure, such as a missing class, no public Activity constructor or a context
            // that is not an Activity, lands in the catch and yields null.
            return Class.forName(className).getConstructor(Activity.class).newInstance(SJSDK.getInstance().getContext());
        } catch (Exception e) {
            Log.e("SJSDK", "plugin " + className + " can not be created: " + e);
        }
        return null;
    }
}
