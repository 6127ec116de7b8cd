/*
 * The bare access token, KYC id and user account id, with no version, timestamp or transaction id,
 * for calls that take only these three.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountTokenRequest {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    public AccountTokenRequest(String accessToken, String id, String usID) {
        this.accessToken = accessToken;
        this.kycID = id;
        this.usID = usID;
    }
}
