/*
 * Identifies the caller by access token, user account id and kycId, forming the request payload
 * for the basic user details call.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.basicuserdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasicUserDetailsBody {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    /**
     * These fields are sent as userAccountID and kycID; the annotations decide the JSON keys, not
     * the field names.
     */
    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;

    @SerializedName("kycID")
    @Expose
    private String kycId;

    public BasicUserDetailsBody(String accessToken, String userAccountId, String kycId) {
        this.accessToken = accessToken;
        this.userAccountId = userAccountId;
        this.kycId = kycId;
    }
}
