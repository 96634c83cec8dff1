/*
 * Holds SDK-wide configuration in a lazily created singleton. fetchGlobalConfig requests
 * sys/globalconf and, when JsonUtils reports success, stores the customerServiceNum field from the
 * parsed data.
 */
package com.melvilia.gamesdk.core.util;

import com.melvilia.gamesdk.http.HttpRequest;
import com.melvilia.gamesdk.http.ResponseCallback;

import org.json.JSONObject;

/**
 * 配置管理
 */
public class ConfigManager {

    private static ConfigManager instance;

    /**
     * 客服电话
     */
    private String customerServiceNum;

    private ConfigManager() {

    }

    public static ConfigManager getInstance() {
        if (null == instance) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setCustomerServiceNum(String num) {
        this.customerServiceNum = num;
    }

    public void fetchGlobalConfig() {
        HttpRequest.get("sys/globalconf", new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // 处理全局配置数据
                if (JsonUtils.isSuccess(response)) {
                    JSONObject parsedData = JsonUtils.parseData(response);
                    // optString yields "" when the field is absent, which overwrites any earlier
                    // number. On a request error the callback does nothing, so the previous value
                    // stays.
                    ConfigManager.getInstance().setCustomerServiceNum(parsedData.optString("customerServiceNum"));
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {

            }
        });
    }
}
