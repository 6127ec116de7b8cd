/*
 * Sends an email address and the OTP the user received for it, plus the token, KYC id and account
 * id the server needs to check it.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailOtpVerifyRequest {
    /**
     * The field is named kycId in Java but is sent under the key kycID, which matches the other
     * request classes.
     */
    @SerializedName("kycID")
    @Expose
    private String kycId;

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("emailID")
    @Expose
    private String emailID;

    @SerializedName("emailOTP")
    @Expose
    private String emailOTP;

    @SerializedName("userAccountID")
    @Expose
    private String userAccountID;


    public EmailOtpVerifyRequest(String kycId, String accessToken, String emailID, String emailOTP, String userAccountID) {
        this.kycId = kycId;
        this.accessToken = accessToken;
        this.emailID = emailID;
        this.emailOTP = emailOTP;
        this.userAccountID = userAccountID;
    }
}
