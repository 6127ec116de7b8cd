/*
 * Declares the Retrofit endpoints of the version 4.0 e-sign API; every method is a POST whose path
 * is resolved against the base URL of whichever Retrofit instance creates the service. Each call
 * returns an unexecuted Call, so no request goes out until the caller runs execute() or enqueue(),
 * and a Call can run only once. The typed bodies are turned into the request payload by the
 * converter registered on that Retrofit instance.
 */
package com.dalvetix.esignpdf.webapi.interfaces;

import com.dalvetix.esignpdf.webapi.models.requests.v4.additionalinfo.AdditionalInfoRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.createaccount.CreateAccountRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getotp.GetOtpRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateaccesstoken.ValidateAccessTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateversion.ValidateVersionRequest;
import com.dalvetix.esignpdf.webapi.models.response.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.MetaInfoEnvelope;
import com.dalvetix.esignpdf.webapi.models.response.v4.MetaInfoWrapper;
import com.dalvetix.esignpdf.webapi.models.response.v4.getotp.GetOtpResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.resendotp.ResendOtpResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.validateaccesstoken.ValidateAccessTokenResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.verifyotp.VerifyOtpResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EsignService {
    @POST("v4_0/additionalInformation")
    Call<MetaInfoEnvelope> additionalInformation(@Body AdditionalInfoRequest additionalInfoRequest);

    /**
     * resendOtp and getOtp take the same GetOtpRequest, so a request built for getOtp can be
     * reused to resend, but each call gets its own response type.
     */
    @POST("v4_0/resendOTP")
    Call<ResendOtpResponse> resendOtp(@Body GetOtpRequest getOtpRequest);

    @POST("v4_0/createAccount")
    Call<MetaInfoWrapper> createAccount(@Body CreateAccountRequest createAccountRequest);

    @POST("v4_0/validateVersion")
    Call<MetaResponse> validateVersion(@Body ValidateVersionRequest validateVersionRequest);

    @POST("v4_0/validateAccessToken")
    Call<ValidateAccessTokenResponse> validateAccessToken(@Body ValidateAccessTokenRequest validateAccessTokenRequest);

    @POST("v4_0/verifyOTP")
    Call<VerifyOtpResponse> verifyOtp(@Body RequestBody verifyOtpRequest);

    @POST("v4_0/getOTP")
    Call<GetOtpResponse> getOtp(@Body GetOtpRequest getOtpRequest);
}
