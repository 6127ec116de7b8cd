/*
 * Requests a mobile OTP by sending an access token, kycID, userAccountID and a purpose string.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.getmobileotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMobileOtpBody {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycId;

    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;

    @SerializedName("purpose")
    @Expose
    private String purpose;

    /**
     * The parameter order here is token, kycId, userAccountId, unlike the account-then-kyc order
     * of the basic user details and document list bodies, so check call sites when copying code.
     */
    public GetMobileOtpBody(String accessToken, String kycId, String userAccountId, String purpose) {
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.userAccountId = userAccountId;
        this.purpose = purpose;
    }
}
