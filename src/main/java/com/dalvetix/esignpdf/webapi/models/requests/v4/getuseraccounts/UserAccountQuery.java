package com.dalvetix.esignpdf.webapi.models.requests.v4.getuseraccounts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shares its three keys with LogoutCredentials and DscRequest, but it is a separate class. Key
 * changes made there do not carry over here.
 */
public class UserAccountQuery {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;
    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;
    @SerializedName("kycID")
    @Expose
    private String kycId;

    /**
     * Constructor for the request body
     *
     * @param accessToken   access token of the user session.
     * @param userAccountId user account id.
     * @param kycId         kyc id.
     */
    public UserAccountQuery(String accessToken, String userAccountId, String kycId) {
        this.accessToken = accessToken;
        this.userAccountId = userAccountId;
        this.kycId = kycId;
    }
}
