/*
 * Holds the four identifiers that CancelDscRequest sends under "request". It has the same key set
 * as InitiatedApplicationDetails minus dscApplicationID, and likewise has no @Expose, so it relies
 * on Gson keeping unannotated fields.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v7.canceldsc;

import com.google.gson.annotations.SerializedName;

public class CancelDscDetails {

    @SerializedName("userAccountID")
    private String userAccountId;

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("kycID")
    private String kycId;

    @SerializedName("refId")
    private String refId;

    public CancelDscDetails(String userAccountId, String accessToken, String kycId, String refId) {
        this.userAccountId = userAccountId;
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.refId = refId;
    }
}
