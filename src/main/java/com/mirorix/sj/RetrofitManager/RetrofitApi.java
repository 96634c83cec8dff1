/*
 * Retrofit declaration of one form-encoded POST: the path is given per call through @Url, the
 * fields come from the map, and the body is converted into KTBaseResponseModel.
 */
package com.mirorix.sj.RetrofitManager;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitApi {
    @FormUrlEncoded
    @POST
    Call<KTBaseResponseModel> doPost(@Url String path, @FieldMap Map<String, String> body);
}
