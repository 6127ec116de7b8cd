package com.dalvetix.esignpdf.webapi.models.response.v4.verifyotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Account of the verified mobile number: its id, the primary KYC id and the session access token.
 */
public class VerificationDetails {

    @SerializedName("accountID")
    @Expose
    private String accountId;

    @SerializedName("primaryKycID")
    @Expose
    private String primaryKycId;

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    public String getAccountId() {
        return accountId;
    }

    public String getPrimaryKycId() {
        return primaryKycId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
