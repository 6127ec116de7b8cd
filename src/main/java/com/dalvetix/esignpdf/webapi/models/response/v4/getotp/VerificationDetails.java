package com.dalvetix.esignpdf.webapi.models.response.v4.getotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Flags "1"/"0" telling whether the mobile number has an account and TOTP, and the message to show.
 */
public class VerificationDetails {

    @SerializedName("existingUserFlag")
    @Expose
    private String existingUserFlag;

    @SerializedName("totpEnabledFlag")
    @Expose
    private String totpEnabledFlag;

    @SerializedName("message")
    @Expose
    private String message;

    public String getExistingUserFlag() {
        return existingUserFlag;
    }

    public String getTotpEnabledFlag() {
        return totpEnabledFlag;
    }

    public String getMessage() {
        return message;
    }
}
