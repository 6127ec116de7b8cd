/*
 * Gathers into one Gson-serialized JSON body the session fields and the identity and credential
 * values entered after online Aadhaar verification. The class applies no encryption or hashing
 * itself, so every value is sent exactly as it was passed to the constructor.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.aadhaaronlineverification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Credentials set after online Aadhaar verification. The OTPs arrive encrypted and the PIN hashed.
 */
public class AadhaarOnlineVerificationRequest {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("emailID")
    @Expose
    private String emailID;

    @SerializedName("emailOTP")
    @Expose
    private String emailOtp;

    /**
     * Sent under the upper-case key PAN.
     */
    @SerializedName("PAN")
    @Expose
    private String pan;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("pinHash")
    @Expose
    private String pinHash;

    /**
     * isSendSmsOtp is a String, not a boolean, so the JSON carries it in quotes. smsOtp follows it
     * as a separate key.
     */
    @SerializedName("isSendSmsOtp")
    @Expose
    private String isSendSmsOtp;

    @SerializedName("smsOtp")
    @Expose
    private String smsOtp;

    public AadhaarOnlineVerificationRequest(String accessToken, String usID, String kycID, String emailID, String emailOtp, String pan, String username, String pinHash, String isSendSmsOtp, String smsOtp) {
        this.accessToken = accessToken;
        this.usID = usID;
        this.kycID = kycID;
        this.emailID = emailID;
        this.emailOtp = emailOtp;
        this.pan = pan;
        this.username = username;
        this.pinHash = pinHash;
        this.isSendSmsOtp = isSendSmsOtp;
        this.smsOtp = smsOtp;
    }
}
