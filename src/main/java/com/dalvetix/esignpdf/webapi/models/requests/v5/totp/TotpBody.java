/*
 * Identifies the user for a TOTP call by access token, kycID and userAccountID; unlike the mobile
 * OTP body, it carries no purpose.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.totp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotpBody {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycId;

    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;

    public TotpBody(String accessToken, String kycId, String userAccountId) {
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.userAccountId = userAccountId;
    }
}
