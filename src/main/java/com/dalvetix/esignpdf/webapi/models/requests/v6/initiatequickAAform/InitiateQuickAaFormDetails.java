/*
 * Holds the three identifiers sent under "info" in InitiateQuickAaFormRequest; it has no
 * accessToken field because that request carries the token in its RequestMeta, and its fields lack
 * @Expose.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.initiatequickAAform;

import com.google.gson.annotations.SerializedName;

public class InitiateQuickAaFormDetails {

    @SerializedName("dscApplicationID")
    private String dscApplicationId;

    @SerializedName("userAccountID")
    private String userAccountId;

    @SerializedName("kycID")
    private String kycId;

    public InitiateQuickAaFormDetails(String dscApplicationId, String userAccountId, String kycId) {
        this.dscApplicationId = dscApplicationId;
        this.userAccountId = userAccountId;
        this.kycId = kycId;
    }
}
