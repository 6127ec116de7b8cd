/*
 * Gson model of an OTP verification reply: verification details, profile info and meta, each under
 * its own key and each null when that key is absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.verifyotp;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyOtpResponse {

    /**
     * Typed as VerificationDetails, while the resend reply maps the same key to ResendOtpMessage,
     * so the two replies cannot share one model.
     */
    @SerializedName("verificationDetails")
    @Expose
    private VerificationDetails verificationDetails;

    @SerializedName("info")
    @Expose
    private VerifyOtpUserProfile info;

    @Expose
    @SerializedName("meta")
    private ResponseMeta meta;

    public VerificationDetails getVerificationDetails() {
        return verificationDetails;
    }

    public VerifyOtpUserProfile getInfo() {
        return info;
    }

    public ResponseMeta getMeta() {
        return meta;
    }
}
