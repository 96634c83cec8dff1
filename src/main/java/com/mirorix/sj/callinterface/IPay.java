/*
 * Payment plugin contract: a method-support check and the pay call.
 */
package com.mirorix.sj.callinterface;

import com.mirorix.sj.bean.SJPayParams;

/**
 * 支付插件
 */
public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(SJPayParams data);
}
