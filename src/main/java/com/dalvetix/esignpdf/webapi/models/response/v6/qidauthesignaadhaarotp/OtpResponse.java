package com.dalvetix.esignpdf.webapi.models.response.v6.qidauthesignaadhaarotp;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to an Aadhaar OTP request: the shared meta block and the OTP transaction.
 */
public class OtpResponse {

    @SerializedName("meta")
    @Expose
    private ResponseMeta responseStatus;

    @SerializedName("otpDetails")
    @Expose
    private OtpDetails otpDetails;

    public ResponseMeta getResponseStatus() {
        return responseStatus;
    }

    public OtpDetails getOtpDetails() {
        return otpDetails;
    }
}
