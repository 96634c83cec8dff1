/*
 * Payment plugin whose public Activity constructor fits PluginFactory's reflective lookup; it
 * supports only "pay" and passes each payment to the MelviLiaSDK singleton.
 */
package com.sj.sdk;

import android.app.Activity;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.callinterface.IPay;

public class MelviLiaPay implements IPay {

	private Activity context;

	public MelviLiaPay(Activity context) {
		this.context = context;
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return "pay".equals(methodName);
	}

	@Override
	public void pay(SJPayParams data) {
		MelviLiaSDK.getInstance().pay(data);
	}

}
