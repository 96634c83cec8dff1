/*
 * Starts an Alipay payment on a background thread through the SDK's PayTask and reports the
 * outcome back on the UI thread. The result map is wrapped in PayResult and turned into a JSON
 * string with code, message and data keys. That JSON is shown as a toast and passed to
 * OnPayCallback tagged ALIPAY. getInstance creates the launcher on its first call and returns that
 * same object afterwards.
 */
package com.melvilia.gamesdk.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.melvilia.gamesdk.core.util.JsonUtils;
import com.melvilia.gamesdk.core.util.ToastUtils;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付
 */
public class AlipayLauncher {
	private static AlipayLauncher instance = null;
	public static AlipayLauncher getInstance() {
		if(instance == null) {
			instance = new AlipayLauncher();
		}
		
		return instance;
	}
	
	private AlipayLauncher() {}
	
	public void pay(final Activity activity, final DyPayInfo payInfo, 
			final String orderInfo, final OnPayCallback payCallback) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// payV2 blocks until the Alipay flow returns, which is why it runs on payThread;
				// true asks the SDK to show its loading indicator.
				final Map<String, String> result = alipay.payV2(orderInfo, true);
				// The callback and the toasts run back on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if(payCallback != null) {
								PayResult payResult = new PayResult(result);
				                JSONObject resultJson = new JSONObject();
				                // Only status 9000 maps to code "0". Any other status is passed
				                // through as the code, with memo and result joined as the message.
				                if("9000".equals(payResult.getResultStatus())) {
				                	resultJson.put("code", "0");
				                	resultJson.put("message", "支付成功");
				                	resultJson.put("data", payInfo.toJsonObject());
				                	ToastUtils.showToast("支付成功");
				                } else {
					                resultJson.put("code", payResult.getResultStatus());
					                resultJson.put("message", payResult.getMemo() + payResult.getResult());
					                resultJson.put("data", payInfo.toJsonObject());
				                	ToastUtils.showToast(JsonUtils.getErrorText(resultJson.toString()));
				                }
								payCallback.onPayCallback(PAY_TYPE.ALIPAY, resultJson.toString());
							}
						} catch (Exception e) {
							// A failure while building the JSON is only printed, and in that case
							// the callback is not invoked.
							e.printStackTrace();
						}
					}
				});
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
