/*
 * Gson model for the verificationDetails object of a resend-OTP reply; it carries only a message
 * text, which is null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.resendotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResendOtpMessage {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
