/*
 * Fallback payment plugin that supports only the "pay" method and hands each payment to the
 * SimpleDefaultSDK singleton.
 */
package com.mirorix.sj.pluginimpl;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.callinterface.IPay;

/**
 * 未配置渠道支付插件时的模拟支付
 */
public class SimpleDefaultPay implements IPay {

    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }

    @Override
    public void pay(SJPayParams data) {
        SimpleDefaultSDK.getInstance().pay(data);
    }
}
