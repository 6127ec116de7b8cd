/*
 * Collects the six strings that a v7 KYC session call sends. Each field is marked @Expose, so it
 * stays in the output of a Gson built with excludeFieldsWithoutExposeAnnotation, and is written
 * under its @SerializedName key.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v7;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KycSessionDetails {

    @Expose
    @SerializedName("accessToken")
    private String accessToken;

    @Expose
    @SerializedName("kycID")
    private String kycId;

    @Expose
    @SerializedName("kycType")
    private String kycType;

    /**
     * Serialized as "responseURL"; the string is passed through unchanged, with no check that it
     * is a well-formed URL.
     */
    @Expose
    @SerializedName("responseURL")
    private String responseUrl;

    @Expose
    @SerializedName("userAccountID")
    private String userAccountId;

    @Expose
    @SerializedName("dscApplicationID")
    private String dscApplicationId;

    public KycSessionDetails(String accessToken, String kycId, String kycType, String responseUrl, String userAccountId, String dscApplicationId) {
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.kycType = kycType;
        this.responseUrl = responseUrl;
        this.userAccountId = userAccountId;
        this.dscApplicationId = dscApplicationId;
    }
}
