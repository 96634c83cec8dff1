package com.mirorix.sj.pluginimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.mirorix.sj.verify.SJVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleDefaultSDK {
    /**
     * Flags recording which calls and lifecycle events have happened; login reads inited from it
     * and pay reads logined.
     */
    private Testbean bean = new Testbean();
    private Activity context = null;
    private static SimpleDefaultSDK instance;
    private String payStr, subStr;
    /**
     * Raw response of the last login check, written from the background thread.
     */
    private String loginResult = "";

    private SimpleDefaultSDK() {

    }

    /**
     * Builds a login JSON in which token equals userID and sdkUserID carries an sj_ prefix, so
     * userID 42 gives sdkUserID sj_42.
     */
    private String encodeLoginResult(String userID, String extension) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", userID);
            jsonObject.put("sdkUserID", "sj_" + userID);
            jsonObject.put("token", userID);
            jsonObject.put("extension", extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized SimpleDefaultSDK getInstance() {
        if (instance == null) {
            instance = new SimpleDefaultSDK();
        }
        return instance;
    }

    public Testbean getBean() {
        return bean;
    }

    public String getPayStr() {
        return payStr;
    }

    public String getSubStr() {
        return subStr;
    }

    public void init(Activity act) {

        this.context = act;
        bean.setOnCreate(true);
        // Each lifecycle event only sets its flag in bean; onCreate, onWindowFocusChanged and
        // attachBaseContext set no flag.
        SJSDK.getInstance().setActivityCallback(new IActivityCallback() {

            @Override
            public void attachBaseContext(Context newBase) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                bean.setOnActivityResult(true);
            }

            @Override
            public void onBackPressed() {
                bean.setOnBackPressed(true);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                bean.setOnConfigurationChanged(true);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                Log.e("sjsdk", "onCreate");
            }

            @Override
            public void onDestroy() {
                bean.setOnDestroy(true);
            }

            @Override
            public void onNewIntent(Intent newIntent) {
                bean.setOnNewIntent(true);
            }

            @Override
            public void onPause() {
                bean.setOnPause(true);
                Log.e("sjsdk", "onPause");
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                bean.setOnRequestPermissionResult(true);
            }

            @Override
            public void onRestart() {
                bean.setOnRestart(true);
            }

            @Override
            public void onResume() {
                bean.setOnResume(true);
                Log.e("sjsdk", "onResume");
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                bean.setOnSaveInstanceState(true);
            }

            @Override
            public void onStart() {
                bean.setOnStart(true);
                Log.e("sjsdk", "onStart");
            }

            @Override
            public void onStop() {
                bean.setOnStop(true);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                Log.e("sjsdk", "onWindowFocusChanged");
            }

        });
        // tip has an empty body, so this message and every other one passed to it is not shown.
        tip("初始化成功！");
        SJSDK.getInstance().onInitResult(1, "init success");
        // inited is set only after onInitResult returns, so a login started from inside that
        // callback is refused.
        bean.setInited(true);
    }

    public void login() {
        if (bean.isInited()) {
            // logined is set when the dialog is shown, before any check, so pay is allowed even if
            // the user cancels or authentication fails.
            bean.setLogined(true);
            View view = View.inflate(context, ResourceHelper.getLayoutRes(context, "sj_dialog_login"), null);
            final EditText username = (EditText) view.findViewById(ResourceHelper.getIdRes(context, "sj_username"));
            final EditText password = (EditText) view.findViewById(ResourceHelper.getIdRes(context, "sj_password"));

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setTitle(ResourceHelper.getStringRes(context, "sj_loginAlert_title"));
            builder.setPositiveButton(ResourceHelper.getStringRes(context, "sj_loginAlert_num1"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("SJSDK", "username=" + username.getText().toString());
                            authLogin(username.getText().toString(), password.getText().toString());
                        }
                    });
            builder.setNegativeButton(ResourceHelper.getStringRes(context, "sj_loginAlert_num2"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Cancel reports code 5 and shows nothing else.
                            SJSDK.getInstance().onLoginResult(5, "取消登陆回调");
                        }
                    });
            builder.show();

        } else {
            tip("初始化未成功，请检查是否初始化接口是否接入");
        }

    }

    private void authLogin(final String username, final String password) {
        // Runs the SJVerify network call on AsyncTask's serial background executor, off the main
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                loginResult = SJVerify.authSimpleLogin(username, password);

                if (loginResult != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(loginResult);
                        int state = json.getInt("state");
                        // Any state other than 1 is a failure and reports code 4 with that state.
                        if (state != 1) {
                            Log.d("SJSDK", "auth failed. the state is " + state);
                            SJSDK.getInstance().onLoginResult(4, "login fail ,state =" + state);
                        } else {
                            Log.i("SJSDK", "JSONObject==========================================2");
                            JSONObject jsonData = json.getJSONObject("data");
                            Log.i("SJSDK", "jsonData====1==========" + jsonData);
                            // Success passes the data object, as a JSON string, with code 3.
                            SJSDK.getInstance().onLoginResult(3, jsonData.toString());
                            // The floating view is a window view, so it is created on the UI
                            // thread and built from the application context rather than the
                            // activity.
                            SJSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyWindowManager.getInstance().createNormalView(SJSDK.getInstance().getApplication());
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A response that does not parse, or that lacks state or data, also ends
                        // as code 4.
                        e.printStackTrace();
                        SJSDK.getInstance().onLoginResult(4, "login fail ");
                    }

                } else {
                    SJSDK.getInstance().onLoginResult(4, "login fail ");
                }
            }
        });

    }

    private void tip(final String tip) {
    }

    public void logout() {
        // Reports code 10 first, then removes the floating view added after login.
        SJSDK.getInstance().onLogout(10);
        MyWindowManager.getInstance().removeNormalView(context);
        bean.setLogouted(true);
    }

    public void pay(final SJPayParams param) {
        // Requires only that login was started, since logined is set when the login dialog
        // appears.
        if (bean.isLogined()) {
            bean.setPayed(true);
            setPayStr(param.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(payStr);
            builder.setTitle(ResourceHelper.getStringRes(context, "sj_payAlert_title"));
            builder.setPositiveButton(ResourceHelper.getStringRes(context, "sj_payAlert_success"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The price is turned into a string by concatenation and sent with the
                            // order ID from SJPay.
                            authPay(param.getOrderID(), "" + param.getPrice());
                        }
                    });
            builder.setNegativeButton(ResourceHelper.getStringRes(context, "sj_payAlert_cancal"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SJSDK.getInstance().onPayResult(14, "Pay cancal!");
                        }
                    });
            builder.show();
        } else {
            tip("支付前请先登录");
        }

    }

    private void authPay(final String orderId, final String money) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String result = SJVerify.authSimplePay(orderId, money);
                if (result != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // A missing msg_code makes getInt throw, which reports code 15;
                        // msg_content falls back to an empty string.
                        int state = json.getInt("msg_code");
                        String msgContent = json.optString("msg_content");
                        if (state == 200) {
                            // A code 200 response fires both the general onResult and onPayResult
                            // with code 12.
                            SJSDK.getInstance().onResult(12, "模拟支付成功");
                            SJSDK.getInstance().onPayResult(12,
                                    "Pay Success! msg_content=" + msgContent);

                        } else {
                            SJSDK.getInstance().onPayResult(13, "Pay Fail! "+msgContent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        SJSDK.getInstance().onPayResult(15, "Pay Unknow Error! ");
                    }
                } else {
                    SJSDK.getInstance().onPayResult(15, "Pay Unknow Error! ");
                }
            }
        });

    }

    public void setBean(Testbean bean) {
        this.bean = bean;
    }

    public void setPayStr(String payStr) {
        this.payStr = payStr;
    }

    public void setSubStr(String subStr) {
        this.subStr = subStr;
    }

    public void submitExtraData(SJUserExtraData param) {
        setSubStr(param.toString());
        tip("提交数据内容：" + getSubStr());
        bean.setIssubed(true);
    }

    /**
     * Logout reports code 10 and removes the float view, then login shows the login dialog again,
     * as long as init has run.
     */
    public void switchLogin() {
        bean.setIsswitchLogined(true);
        logout();
        login();

    }
}
