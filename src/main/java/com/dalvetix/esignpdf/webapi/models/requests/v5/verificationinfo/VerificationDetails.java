/*
 * Carries the nine string values of a verification call as the inner "request" object that
 * VerificationRequest pairs with a TransactionMeta. Gson writes each field under its
 * @SerializedName key. The class has no setters or getters, so the constructor is the only place
 * these values are set.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.verificationinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerificationDetails {

    @Expose
    @SerializedName("accessToken")
    private String accessToken;

    @Expose
    @SerializedName("kycID")
    private String kycId;

    @Expose
    @SerializedName("userAccountID")
    private String userAccountId;

    @Expose
    @SerializedName("emailOtp")
    private String emailOtp;

    @Expose
    @SerializedName("mobileOtp")
    private String mobileOtp;

    @Expose
    @SerializedName("signerID")
    private String signerId;

    @Expose
    @SerializedName("loginPIN")
    private String loginPin;

    /**
     * Kept as a String, so passing "true" serializes as "isRenewalRequest":"true" with quotes, not
     * as a JSON boolean.
     */
    @Expose
    @SerializedName("isRenewalRequest")
    private String renewalRequest;

    @Expose
    @SerializedName("dscApplicationID")
    private String dscApplicationId;

    public VerificationDetails(String accessToken, String kycId, String userAccountId, String emailOtp, String mobileOtp, String signerId, String loginPin, String renewalRequest, String dscApplicationId) {
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.userAccountId = userAccountId;
        this.emailOtp = emailOtp;
        this.mobileOtp = mobileOtp;
        this.signerId = signerId;
        this.loginPin = loginPin;
        this.renewalRequest = renewalRequest;
        this.dscApplicationId = dscApplicationId;
    }
}
