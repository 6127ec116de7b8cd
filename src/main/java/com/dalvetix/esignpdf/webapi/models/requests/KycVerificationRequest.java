/*
 * Holds the fields of a KYC verification call for Gson to write as JSON. The fields are private
 * and have no getters, so nothing in the class reads them back.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Verification body with the OTPs, the username and the PIN of the account.
 */
public class KycVerificationRequest {
    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("emailOTP")
    @Expose
    private String emailOtp;

    /**
     * The Java name and the JSON key differ here: the value passed as mobileOtp is sent under
     * smsOtp.
     */
    @SerializedName("smsOtp")
    @Expose
    private String mobileOtp;

    @SerializedName("username")
    @Expose
    private String username;

    /**
     * The constructor's pin argument is sent unchanged under the key pinHash.
     */
    @SerializedName("pinHash")
    @Expose
    private String pin;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    public KycVerificationRequest(String kycID, String accessToken, String emailOtp, String mobileOtp, String username, String pin, String usID) {
        this.kycID = kycID;
        this.accessToken = accessToken;
        this.emailOtp = emailOtp;
        this.mobileOtp = mobileOtp;
        this.username = username;
        this.pin = pin;
        this.usID = usID;
    }
}
