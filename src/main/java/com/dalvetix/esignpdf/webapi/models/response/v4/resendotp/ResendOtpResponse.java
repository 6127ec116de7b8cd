/*
 * Gson model of a resend-OTP reply: a message object plus the shared meta block with status
 * fields.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.resendotp;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResendOtpResponse {

    /**
     * Named verificationDetails in the JSON, but it holds only a message.
     */
    @SerializedName("verificationDetails")
    @Expose
    private ResendOtpMessage verificationDetails;

    @Expose
    @SerializedName("meta")
    private ResponseMeta meta;

    public ResponseMeta getMeta() {
        return meta;
    }

    public ResendOtpMessage getVerificationDetails() {
        return verificationDetails;
    }
}
