/*
 * Gson binding for a payload reporting, as a string, whether an email OTP was sent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailOtpStatus {
    @SerializedName("isEmailOTPSent")
    @Expose
    private String isEmailOtpSent;

    public String getIsEmailOtpSent() {
        return isEmailOtpSent;
    }
}
