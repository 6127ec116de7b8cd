/*
 * Retrofit declaration of the video API's two POST endpoints, resolved against the base URL given
 * to RetrofitClient: uploadVideo sends a multipart form with two text parts and one file part, and
 * getResponseCodeInfo sends a URL-encoded form and decodes the reply into ResponseCodeInfo.
 */
package com.dalvetix.emvideorecordersdk.helper.webapi.interfaces;

import com.dalvetix.emvideorecordersdk.models.ResponseCodeInfo;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {
    @Multipart
    @POST("UploadVideoTXN")
    Call<ResponseBody> uploadVideo(
            @Part("transactionId") RequestBody transactionId,
            @Part("responseCode") RequestBody responseCode,
            @Part MultipartBody.Part video);

    @FormUrlEncoded
    @POST("GetResponseCodeInfo")
    Call<ResponseCodeInfo> getResponseCodeInfo(
            @Field("transactionId") String transactionId,
            @Field("responseCode") String responseCode);
}
