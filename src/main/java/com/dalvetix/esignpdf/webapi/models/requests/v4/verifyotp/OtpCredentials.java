/*
 * Holds a phone number, split into ISD code and number, together with the OTP and its type, as the
 * credentials object of an OTP verification request.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.verifyotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpCredentials {

    @SerializedName("isdCode")
    @Expose
    private String isdCode;

    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;

    @SerializedName("otp")
    @Expose
    private String otp;

    @SerializedName("otpType")
    @Expose
    private String otpType;

    /**
     * All four parameters are strings, so the compiler cannot catch swapped arguments; keep
     * callers in this order.
     */
    public OtpCredentials(String isdCode, String mobileNumber, String otp, String otpType) {
        this.isdCode = isdCode;
        this.mobileNumber = mobileNumber;
        this.otp = otp;
        this.otpType = otpType;
    }
}
