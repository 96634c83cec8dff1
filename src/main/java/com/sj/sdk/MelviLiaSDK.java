/*
 * Adapts SJSDK calls to the DyApiImpl channel API through a lazily created singleton. initSDK must
 * run first, because it registers the login callback. That callback turns channel login and logout
 * events into SJSDK result codes. Pay, role upload and exit forward game data to the channel and
 * translate its callbacks the same way.
 */
package com.sj.sdk;

import android.app.Activity;
import android.util.Log;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJSDKParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.platform.SJSDK;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MelviLiaSDK{

	private static MelviLiaSDK instance;
	
	private String appID;
	private String appKey;
	private MelviLiaSDK(){
		
	}
	
	public static MelviLiaSDK getInstance(){
		if(instance == null){
			instance = new MelviLiaSDK();
		}
		return instance;
	}
	
	public void initSDK(SJSDKParams params){
		parseSDKParams(params);
		Activity context = SJSDK.getInstance().getContext();
		initSDK(context);
	}

	/**
	 * Init success is reported synchronously right after the callback is registered, without
	 * waiting on any channel result.
	 */
	private void initSDK(Activity context){
		// 初始化sdk
		DyApiImpl.getDyApi().onCreate(context);

		//设置登录监听事件
		DyApiImpl.getDyApi().setLoginCallback(new OnLoginCallback() {

			@Override
			public void onLogOut(String code) {
				SJSDK.getInstance().onLogout(10);
			}

			@Override
			public void onLoginSuccess(String userJson) {
				try {
					JSONObject jsonRoot = new JSONObject(userJson);
					// Only userId is forwarded, wrapped by encodeLoginResult as {"userId":...} and
					// passed with code 3. The other parsed fields go nowhere.
					String userId = jsonRoot.optString("userId");
					
					String username = jsonRoot.optString("username");
					String mobile = jsonRoot.optString("mobile");
					int certif = jsonRoot.optInt("certif");
					
					
					String loginResult = encodeLoginResult(userId);
					SJSDK.getInstance().onLoginResult(3, loginResult);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onLoginFailed(String code, String errorMsg) {
				// Code "-1" maps to logout code 5, and every other failure code maps to 4.
				if ("-1".equals(code)) {
					SJSDK.getInstance().onLogout(5);
				} else {
					SJSDK.getInstance().onLogout(4);
				}

			}
		});
		
		SJSDK.getInstance().onInitResult(1,
				"sqsdk init success");
	}
	
	private void parseSDKParams(SJSDKParams params){
	}
	
	private String encodeLoginResult(String token){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", token);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public void login(){
		DyApiImpl.getDyApi().login(SJSDK.getInstance().getContext(), true);
	}
	
	public void switchLogin(){
		
	}
	
	public void logout(){
		DyApiImpl.getDyApi().loginOut();
	}
	
	/**
	 * The activity is finished and the process ended only when the channel reports isExited true;
	 * otherwise nothing happens.
	 */
	public void exit(){
		DyApiImpl.getDyApi().exist( SJSDK.getInstance().getContext(),new OnExitCallback() {

			@Override
			public void onExitCallback(boolean isExited) {
				if (isExited) {
					SJSDK.getInstance().getContext().finish();
					System.exit(0);

				}
			}
		});
	}
	
	public void submitGameData(SJUserExtraData data){
		DyRoleInfo dRoleInfo = new DyRoleInfo();
		// Data types 2, 3, 5 and 4 map to create, enter, exit and level-up. Any other type leaves
		// the type unset but still uploads.
		if(data.getDataType() == 2){
			dRoleInfo.setType("createRole");
		}else if(data.getDataType() == 3){
			dRoleInfo.setType("enterServer");
		}else if(data.getDataType() == 5){
			dRoleInfo.setType("exitServer");
		}else if(data.getDataType() == 4){
			dRoleInfo.setType("levelUp");
		}
		dRoleInfo.setZoneId(data.getServerID()+"");         //游戏区服ID （必须是数字）
		dRoleInfo.setZoneName(data.getServerName());                   //游戏区服名称
		dRoleInfo.setRoleId(onlyNum(data.getRoleID()));                         //角色ID（必须是数字）
		dRoleInfo.setRoleName(data.getRoleName());                     //游戏角色名称
		dRoleInfo.setProfessionId(0);                          //角色职业ID
		dRoleInfo.setProfession("无");                      //角色职业名称
		dRoleInfo.setGender("无");                             //角色性别
		// These parses throw NumberFormatException on non-numeric strings, and nothing here
		// catches it, so it reaches the caller.
		dRoleInfo.setRoleLevel(Integer.parseInt(data.getRoleLevel()));                           //角色等级
		dRoleInfo.setPower(Integer.valueOf(data.getPower()));                                 //战斗力数值
		dRoleInfo.setVip(Integer.parseInt(data.getVip()));                                //VIP 等级
		dRoleInfo.setTurn(Integer.parseInt(data.getTurn()));                              //转生数值
		dRoleInfo.setBalanceId(0);                     //金额余额总值类型ID
		dRoleInfo.setBalanceName("无");                   //金额余额总值类型名称
		dRoleInfo.setBalanceNum(0);                           //金额余额总值
		DyApiImpl.getDyApi().uploadRoleInfo(SJSDK.getInstance().getContext(),dRoleInfo);

		}
	public void pay(SJPayParams data){
		DyPayInfo payInfo = new DyPayInfo();
		payInfo.setGameOrderId(data.getOrderID());
		// The amount is the price times 100, so a price of 6 is sent as 600.
		payInfo.setAmount(data.getPrice()*100);
		payInfo.setRoleId(onlyNum(data.getRoleId()));
		payInfo.setRoleName(data.getRoleName());  //游戏角色昵称
		payInfo.setProductId(data.getProductId()); //产品Id
		
		payInfo.setProductInro(data.getProductName());  //产品名称
		payInfo.setPower(0);
		payInfo.setVip(Integer.parseInt(data.getVip()));
		payInfo.setTurn(0);
		payInfo.setZoneId(data.getServerId());
		payInfo.setZoneName(data.getServerName());
		payInfo.setRoleLevel(data.getRoleLevel());
		// 自定义字段信息
        payInfo.put("extra1", data.getOrderID()); // 自定义透传参数
		DyApiImpl.getDyApi().pay(SJSDK.getInstance().getContext(), payInfo, new OnPayCallback() { 
			@Override 
			public void onPayCallback(PAY_TYPE type, String resultJson) {
				try {
					JSONObject jObj = new JSONObject(resultJson);
            		String code = jObj.optString("code");
            		String message = jObj.optString("message"); // 展示信息
					JSONObject jData = jObj.optJSONObject("data");

            		if (jData != null) {
            			String orderNum = jData.optString("orderNum");
            			String gameOrderNo = jData.optString("gameOrderNo");
            			String roleId = jData.optString("roleId");   //角色ID
            			String roleName = jData.optString("roleName");  //角色名字
    				    String productId = jData.optString("productId"); //产品ID
    					String productIntro = jData.optString("productIntro"); //产品名字
                        String cashFee = jData.optString("cashFee"); //产品金额
					}
					
					// Code "0" reports 12 only for WEIXIN or ALIPAY, so success with any other
					// type reports nothing. Any other code reports 13.
					if("0".equals(code)){
						if(PAY_TYPE.WEIXIN == type){ // 微信支付
							SJSDK.getInstance().onPayResult(12,"pay WEIXIN success");
						}else if(PAY_TYPE.ALIPAY == type){ //支付宝支付
							SJSDK.getInstance().onPayResult(12,"pay ALIPAY success");
						}
					}else{
						SJSDK.getInstance().onPayResult(13,"pay failed!");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		});
	
	}

	/**
	 * This strips every non-digit, so "r-12a3" becomes "123". A string with no digits returns "".
	 */
	private String onlyNum(String str){
		 // 只保留数字
		  String   regEx  =  "[^0-9]";
		  Pattern   p   =   Pattern.compile(regEx);
		  Matcher   m   =   p.matcher(str);
		  String backStr = m.replaceAll("").trim();
		  Log.i("SJSDK","backStr is :"+backStr);
		  return backStr;
		} 
}
