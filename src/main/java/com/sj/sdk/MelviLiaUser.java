/*
 * Forwards each SJUserAdapter call to the MelviLiaSDK singleton, and constructing it initializes
 * that SDK. isSupportMethod answers from a fixed list of five method names.
 */
package com.sj.sdk;

import android.app.Activity;

import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.callinterfaceimpl.SJUserAdapter;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.Util;

public class MelviLiaUser extends SJUserAdapter {

	private Activity context;
	private String[] supportedMethods = { "login", "logout", "switchLogin",
			"submitExtraData","exit" };

	public MelviLiaUser(Activity context) {
		this.context = context;
		MelviLiaSDK.getInstance().initSDK(SJSDK.getInstance().getSDKParams());
	}
	
	@Override
	public void login() {
		MelviLiaSDK.getInstance().login();
	}
	
	@Override
	public void logout() {
		MelviLiaSDK.getInstance().logout();
	}
	
	@Override
	public void switchLogin() {
		// This runs a channel logout rather than MelviLiaSDK.switchLogin.
		MelviLiaSDK.getInstance().logout();
	}
	
	@Override
	public void submitExtraData(SJUserExtraData data) {
		MelviLiaSDK.getInstance().submitGameData(data);
	}

	@Override
	public void exit() {
		// The base exit runs before the channel exit dialog.
		super.exit();
		MelviLiaSDK.getInstance().exit();
	}
	
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return Util.contain(supportedMethods, methodName);
	}

}
