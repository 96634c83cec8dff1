/*
 * Receives either a server reply model or an error message.
 */
package com.mirorix.sj.RetrofitManager;

public interface KTCSNetResponse {
    void onNetResponse(KTBaseResponseModel model);

    void onNetResponseErr(String errorMsg);
}
