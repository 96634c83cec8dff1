/*
 * Creates an order on the server and hands it to the channel pay plugin. init() must run first: it
 * loads plugin 2 from PluginFactory, falls back to SimpleDefaultPay, and builds the loading dialog
 * on the SDK's activity; without it pay() returns silently. pay() shows the dialog and closes it
 * three seconds later on a side thread. It builds and RSA-signs the order fields and posts them to
 * /pay/getOrderId. A state of 1 yields an order ID and extension that are written into the params
 * before payPlugin.pay runs; every failure path reports code 13 through SJSDK.onPayResult.
 */
package com.mirorix.sj.plugin;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.melvilia.gamesdk.c.view.LoadingProgressDialog;
import com.melvilia.gamesdk.core.util.DeviceInfoUtils;
import com.mirorix.sj.RetrofitManager.KTBaseResponseModel;
import com.mirorix.sj.RetrofitManager.KTCSNetResponse;
import com.mirorix.sj.RetrofitManager.KTCSNetWorkManager;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.callinterface.IPay;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.pluginimpl.SimpleDefaultPay;
import com.mirorix.sj.utils.RSASignature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SJPay {
    private static SJPay instance;
    private IPay payPlugin;
    /**
     * Cleared by init when no plugin is found and the SimpleDefaultPay fallback is used.
     */
    private boolean isSup = true;
    private LoadingProgressDialog loadingDialog = null;
    private Activity activity;
    private final String TAG = "SJPay";

    private SJPay() {
    }

    public static SJPay getInstance() {
        if (SJPay.instance == null) {
            SJPay.instance = new SJPay();
        }

        return SJPay.instance;
    }

    /**
     * Builds the string to sign from the keys in natural, case-sensitive String order, so
     * uppercase sorts before lowercase, joined as key=value with '&'. It leaves out "sign" and any
     * value that is null, empty or "0".
     */
    private String getSignData(Map<String, String> params) {
        StringBuffer content = new StringBuffer();

        // 按照key做首字母升序排列
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);

            if ("sign".equals(key)) {
                continue;
            }

            String value = params.get(key);

            if (value == null || value.isEmpty() || value.equals("0")) { // 值为空，则不需要签名
                continue;
            }

            // The i == 0 test checks the position in the sorted list, not how many pairs were
            // appended. If the first key is skipped, the next pair starts with '&'. For example,
            // {amount=0, appid=10, ext=x} gives "&appid=10&ext=x", which is then trimmed below to
            // "appid=10&ext=x".
            content.append((i == 0 ? "" : "&") + key + "=" + value);
        }

        String signSrc = content.toString();

        if (signSrc.startsWith("&")) {
            signSrc = signSrc.substring(1);
        }

        signSrc = signSrc.trim();

        return signSrc;
    }

    public void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog and activity are built once, from whatever activity SJSDK holds on the first
     * call; later calls only reload the plugin.
     */
    public void init() {
        this.payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);

        if (this.payPlugin == null) {
            this.payPlugin = new SimpleDefaultPay();
            this.isSup = false;
        }

        if (loadingDialog == null) {
            activity = SJSDK.getInstance().getContext();
            loadingDialog = new LoadingProgressDialog(activity);
        }
    }

    /**
     * Returns false until init has set a plugin.
     */
    public boolean isSupport(String funcName) {
        Log.i("SJSDK", "pay:::::::::::::::::::::::payPlugin::::::::::::::::2" + payPlugin);
        if (this.payPlugin == null) {
            return false;
        }

        return this.payPlugin.isSupportMethod(funcName);
    }

    public void pay(final SJPayParams data) {
        if (this.payPlugin == null) {
            return;
        }

        showDialog();

        Log.i("SJSDK", "SJPayParams=" + data.toString());
        Log.i("SJSDK", "pay time2" + System.currentTimeMillis());
        // Closes the dialog after a fixed three seconds, whatever the request's state; the failure
        // handlers below also close it early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // hide the loading dialog after three seconds
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                hideDialog();
                Log.i("SJSDK", "pay time3" + System.currentTimeMillis());
            }
        }).start();

        // Every field put before the signing step feeds the signature. The amount is the price
        // turned into a string.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("pchannel", SJSDK.getInstance().getPChannel());
        postParams.put("appid", SJSDK.getInstance().getAppID() + "");
        String key = SJSDK.getInstance().getAppKey();
        postParams.put("uid", SJSDK.getInstance().getSjUserID());
        postParams.put("sdkuid", SJSDK.getInstance().getSDKUserID());
        postParams.put("productID", data.getProductId());
        postParams.put("productName", data.getProductName());
        postParams.put("productDesc", data.getProductDesc());
        postParams.put("amount", data.getPrice() + "");
        postParams.put("roleID", data.getRoleId());
        postParams.put("roleName", data.getRoleName());
        postParams.put("zoneID", data.getZoneId());
        postParams.put("serverID", data.getServerId());
        postParams.put("serverName", data.getServerName());
        postParams.put("ext", data.getExtension());
        // sj_ext depends on the channel: the SDK token for dangle, a JSON object of IP and role
        // level for leqi, and the stored SJ extension for all other channels.
        if (SJSDK.getInstance().getPChannel().equals("dangle")) {
            postParams.put("sj_ext", SJSDK.getInstance().getSdkToken());
        } else if ("leqi".equals(SJSDK.getInstance().getPChannel())) {
            Map<String, String> leqiExtensionParams = new HashMap<String, String>();
            leqiExtensionParams.put("ip", SJSDK.getInstance().getNetIP());
            leqiExtensionParams.put("level", data.getRoleLevel() + "");
            String leqiJson = JSON.toJSONString(leqiExtensionParams);
            android.util.Log.e(TAG, "leqi json is : " + leqiJson);
            postParams.put("sj_ext", leqiJson);
        } else {
            postParams.put("sj_ext", SJSDK.getInstance().getSjExtension());
        }
        // The app key is appended to the joined pairs with no separator. For example,
        // "amount=6&appid=10" with key K becomes "amount=6&appid=10K", and that string is
        // RSA-signed in UTF-8 with the SDK's private key.
        String source = getSignData(postParams) + key;
        String sign = RSASignature.sign(source, SJSDK.getInstance().getPrivateKey(), "UTF-8");
        postParams.put("sign", sign);
        // version, device, real_device and userip are added after signing, so they are not part of
        // the signed string; a field that must be signed has to be put before the signing step.
        postParams.put("version", SJSDK.getInstance().getVersion());
        postParams.put("device", DeviceInfoUtils.getDeviceId(SJSDK.getInstance().getContext()));
        postParams.put("real_device", DeviceInfoUtils.getImei(SJSDK.getInstance().getContext()));
        postParams.put("userip", SJSDK.getInstance().getNetIP());

        Log.i(TAG, JSON.toJSONString(postParams));

        KTCSNetWorkManager.getnet().sendRequests("/pay/getOrderId", postParams, new KTCSNetResponse() {
            @Override
            public void onNetResponse(KTBaseResponseModel model) {
                Log.d(TAG, model.toString());
                // State 1 means the order was created; the data field holds a JSON object with
                // orderID and extension.
                if (model.getState() == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(model.getData());
                        String orderId = "", sj_extension = "";
                        String version = SJSDK.getInstance().getVersion();
                        // With a non-empty version the ID becomes orderID#version, for example
                        // A100 and 2.1 give A100#2.1. Here getString throws when orderID is
                        // missing, while optString in the other branch yields an empty string.
                        if (version != null && !version.equals(""))
                            orderId = jsonObject.getString("orderID") + "#" + version;
                        else
                            orderId = jsonObject.optString("orderID");
                        // A missing extension throws into the catch, which reports code 13.
                        sj_extension = jsonObject.getString("extension");
                        data.setOrderID(orderId);
                        data.setSj_extension(sj_extension);
                        // The dialog is left for the three-second thread to close; the plugin
                        // drives the rest of the pay flow.
                        payPlugin.pay(data);
                    } catch (Exception e) {
                        hideDialog();
                        SJSDK.getInstance().onPayResult(13, "pay fail Exception =" + e);
                        e.printStackTrace();
                    }
                } else {
                    hideDialog();
                    SJSDK.getInstance().onPayResult(13, "pay fail state =" + model.getState());
                }

            }

            @Override
            public void onNetResponseErr(String errorMsg) {
                Log.d("SJSDK", "auth failed. the error is " + errorMsg);
                hideDialog();
                SJSDK.getInstance().onPayResult(13, "pay fail because of net error");
            }
        });
    }

    public void showDialog() {
        // activity is assigned together with loadingDialog in init, so a non-null dialog means
        // init has run. The finishing check avoids showing a dialog on an activity that is
        // closing.
        if (loadingDialog != null && !activity.isFinishing()) {

            loadingDialog.show();
        }
    }
}
