/*
 * Declares one Retrofit call that form-encodes a string map as fields and POSTs it to a
 * caller-supplied URL, returning the raw body.
 */
package com.ralvatec.lays;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface APIInterface {

    @SuppressWarnings("unused")
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postData(@Url String url, @FieldMap HashMap<String , String> params);

}
