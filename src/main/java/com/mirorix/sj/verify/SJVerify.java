/*
 * Builds signed parameter maps and sends them to the server. The two simple helpers POST
 * synchronously and return the raw response, or null on any exception. authToken posts
 * asynchronously and reports every outcome through SJSDK.onAuthResult. The simple helpers sign
 * keys sorted as key=value joined by '#', with the app key appended, as lower-case MD5 hex. Both
 * simple helpers clear the shared isSup flag that authToken reads.
 */
package com.mirorix.sj.verify;

import com.alibaba.fastjson.JSON;
import com.melvilia.gamesdk.util.crypto.SignatureUtils;
import com.mirorix.sj.RetrofitManager.KTBaseResponseModel;
import com.mirorix.sj.RetrofitManager.KTCSNetResponse;
import com.mirorix.sj.RetrofitManager.KTCSNetWorkManager;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.SDKTools;
import com.mirorix.sj.utils.SJHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SJVerify {
	/**
	 * Starts true and is only ever set to false, by either simple helper, so it stays false for
	 * the rest of the process once one has run.
	 */
	private static boolean isSup =true;//使用新接口所需的参数

	/**
	 * For example, with userip present the signed text is
	 * "appid=..#password=..#ptype=..#userip=..#username=.." plus the app key, because "userip"
	 * sorts before "username".
	 */
	public static String authSimpleLogin(String username,String pwd){
		String authResult = null;
        isSup = false;
		try{
			Map<String,String> p = new HashMap<String, String>();
			p.put("appid", ""+ SJSDK.getInstance().getAppID());
			p.put("username",username);
			p.put("password",pwd);
			p.put("ptype", SJSDK.getInstance().getPChannel());
			String userip = SJSDK.getInstance().getNetIP();
			// A null IP still passes this test and is signed as an empty value through delNull,
			// while an empty IP leaves the key out of both the map and the signature.
			if(!"".equals(userip)){
				p.put("userip", userip);
			}
			StringBuilder sb = new StringBuilder();

			List<String> keys = new ArrayList<String>(p.keySet());
			Collections.sort(keys);
			for(int i=0;i<keys.size();i++){
				String key = keys.get(i);
				String value = delNull(p.get(key));
				sb.append(key);
				sb.append("=");
				sb.append(value);
				sb.append("#");
			}
			// This drops only the trailing '#'. The map always holds appid, so the builder is
			// never empty here.
			String str = sb.substring(0, sb.length()-1);
			String signkey = SJSDK.getInstance().getAppKey();

			// The key follows the last value directly, with no separator.
			String signparam = str + signkey;

			// 日志中不输出签名密钥
			Log.i("SJSDK","SJlogin signparam="+str);// 字母传递都是小写

			String sign = SignatureUtils.md5Hex(signparam).toLowerCase();
			
			// The sign is added after hashing, so it never covers itself.
			p.put("sign", sign);
			// 日志中不输出密码
			Map<String,String> logged = new HashMap<String, String>(p);
			logged.remove("password");
			Log.d("SJSDK","params:"+logged.toString());
			
			authResult = SJHttpUtils.httpPost(SJSDK.getInstance().getSimpleLoginURL(), p);
			Log.i("SJSDK", "authResult=" + authResult);
		}catch(Exception e){
			e.printStackTrace();
		}
        return authResult;
	}

	/**
	 * Sorted key order here is appid, money, order_id, ptype, thirdorderid.
	 */
	public static String authSimplePay(String orderId,String money){
		String authResult = null;
        isSup = false;
        Random rand = new Random();
		try{
			Map<String,String> p = new HashMap<String, String>();
			p.put("appid", ""+ SJSDK.getInstance().getAppID());
			p.put("order_id",orderId);
			// This is a fresh random int per call and may be negative.
			p.put("thirdorderid", ""+rand.nextInt());
			p.put("ptype", SJSDK.getInstance().getPChannel());
			p.put("money",money);  // 价格
			StringBuilder sb = new StringBuilder();

			List<String> keys = new ArrayList<String>(p.keySet());
			Collections.sort(keys);   // 重新排序
			for(int i=0;i<keys.size();i++){
				String key = keys.get(i);
				String value = delNull(p.get(key));
				sb.append(key);
				sb.append("=");
				sb.append(value);
				sb.append("#");
			}
			String str = sb.substring(0, sb.length()-1);  //拼接参数(按字母序) 结尾不加#
			String signkey = SJSDK.getInstance().getAppKey();
			String signparam = str + signkey;  // 再拼接signkey

			// 日志中不输出签名密钥
			Log.i("SJSDK","SJlogin signparam="+str);// 字母传递都是小写

			String sign = SignatureUtils.md5Hex(signparam).toLowerCase();

			p.put("sign", sign);
			Log.d("SJSDK","params:"+p.toString());

			authResult = SJHttpUtils.httpPost(SJSDK.getInstance().getSimplePayURL(), p);
			Log.i("SJSDK", "authResult=" + authResult);
		}catch(Exception e){
			e.printStackTrace();
		}
        return authResult;
	}

	/**
	 * Fields are concatenated in fixed order with no separators, unlike the sorted scheme. For
	 * example, pchannel "p1", token "t", appid 100 and key "k" sign "pchannel=p1extension=t100k".
	 * The base info is merged after signing, so it is not covered.
	 */
	public static void authToken(final String token){
		final UToken  uToken = new UToken();
		try{
			Map<String,String> p = new HashMap<String, String>();
			if(isSup){
				p.put("appid", ""+ SJSDK.getInstance().getAppID());
			}else{
				p.put("appid", ""+ SJSDK.getInstance().getAppID());
			}
			p.put("pchannel", SJSDK.getInstance().getPChannel());
			p.put("extension", token);
			p.put("ip", SJSDK.getInstance().getNetIP());
			p.put("version", SJSDK.getInstance().getVersion());
			StringBuilder sb = new StringBuilder();
			if(isSup){
				sb.append("pchannel=");
				sb.append(SJSDK.getInstance().getPChannel());
				sb.append("extension=");
				sb.append(token);
				sb.append(SJSDK.getInstance().getAppID());
				sb.append(SJSDK.getInstance().getAppKey());
			}else{
				sb.append("pchannel=");
				sb.append(SJSDK.getInstance().getPChannel());
				sb.append("extension=");
				sb.append(token);
				sb.append(SJSDK.getInstance().getAppID());
				sb.append(SJSDK.getInstance().getAppKey());
			}
			String sign = SignatureUtils.md5Hex(sb.toString()).toLowerCase();
			
			p.put("sign", sign);

			SDKTools.insertVariableToMap(SJSDK.getInstance().getSJBaseInfo(),p);
	
			KTCSNetWorkManager.getnet().sendRequests("/user/getToken",p,new KTCSNetResponse() {
				@Override public void onNetResponse(KTBaseResponseModel result) {
					String ret = result.getData();
					// Only state 1 counts as success, and the success path builds a new UToken
					// from the data instead of reusing uToken.
					if(result.getState() == 1){
						UToken ut = JSON.parseObject(ret,UToken.class);
						Log.i("SJSDK", "data==============" + ret);
						ut.setSuc(true);
						Log.d("SJSDK", " The Token  is "+ut.toString());
						SJSDK.getInstance().onAuthResult(ut);
					}else{
						uToken.setExtension("Verify fail,the state is " +result.getState() );
						Log.d("SJSDK", "auth failed. the state is " +result.getState());
						SJSDK.getInstance().onAuthResult(uToken);
					}
				}

				@Override public void onNetResponseErr(String err) {
					uToken.setExtension("Verify fail,the error msg is :"+err);
					Log.d("SJSDK", "auth failed. the error is " +err);
					SJSDK.getInstance().onAuthResult(uToken);
				}

			});
		}catch(Exception e){
			// This also reports failures thrown while building the request, before any network
			// call.
			uToken.setExtension("Verify fail,the Exception msg is :"+e);
			SJSDK.getInstance().onAuthResult(uToken);
			e.printStackTrace();
		}
	
	}
	/**
	 * This maps null to "" so a missing value is signed as empty rather than the text "null".
	 */
	private static String delNull(String s){
		if(null == s)
			return "";
		return s;
	}
}
