/*
 * Default user plugin that forwards login, logout, switch-login and extra-data submission to the
 * SimpleDefaultSDK singleton.
 */
package com.mirorix.sj.callinterfaceimpl;

import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;

/**
 * 用户插件的默认实现：未配置渠道用户插件时走模拟渠道 SimpleDefaultSDK，渠道插件覆盖需要的方法
 */
public class SJUserAdapter {

    public void login() {
        SimpleDefaultSDK.getInstance().login();
    }

    public void logout() {
        SimpleDefaultSDK.getInstance().logout();
    }

    public void switchLogin() {
        SimpleDefaultSDK.getInstance().switchLogin();
    }

    public void submitExtraData(SJUserExtraData data) {
        SimpleDefaultSDK.getInstance().submitExtraData(data);
    }

    public void exit() {
    }

    public boolean isSupportMethod(String methodName) {
        // Returns true for any name, even ones this class has no method for, such as "pay".
        return true;
    }
}
