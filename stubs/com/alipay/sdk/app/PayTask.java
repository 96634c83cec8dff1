// Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt): it answers unpaid
// (resultStatus 6001, the user left the cashier) unless a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String answer = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the next payments answer. */
    public static void setAnswerForTest(String resultStatus) {
        answer = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("memo", "9000".equals(answer) ? "" : "用户中途取消");
        result.put("result", "9000".equals(answer) ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}" : "");
        return result;
    }

    /** Takes over only Alipay's H5 cashier addresses, answering through the callback. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        if (url == null || !url.matches("https?://(mclient|mapi|openapi)\\.alipay\\.com/.*")) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(answer, ""));
            }
        }).start();
        return true;
    }
}
