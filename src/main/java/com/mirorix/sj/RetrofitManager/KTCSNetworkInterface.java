package com.mirorix.sj.RetrofitManager;

import java.util.Map;

public interface KTCSNetworkInterface {
    /**
     * 向 SJ 服务器的 url 路径发送表单请求
     */
    int sendRequests(String url, Map<String, String> params, KTCSNetResponse netResponse);
}
