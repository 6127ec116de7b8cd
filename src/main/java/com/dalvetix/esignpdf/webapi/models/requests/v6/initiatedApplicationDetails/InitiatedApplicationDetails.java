/*
 * Carries five identifiers that InitiatedApplicationRequest sends under "request", with Java names
 * mapped to keys such as "kycID" and "dscApplicationID".
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.initiatedApplicationDetails;

import com.google.gson.annotations.SerializedName;

public class InitiatedApplicationDetails {

    @SerializedName("userAccountID")
    private String userAccountId;

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("kycID")
    private String kycId;

    @SerializedName("dscApplicationID")
    private String dscApplicationId;

    @SerializedName("refId")
    private String refId;

    public InitiatedApplicationDetails(String userAccountId, String accessToken, String kycId, String dscApplicationId, String refId) {
        this.userAccountId = userAccountId;
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.dscApplicationId = dscApplicationId;
        this.refId = refId;
    }
}
