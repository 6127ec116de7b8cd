/*
 * Carries the token, KYC and account identifiers, plus the esign response code and transaction id,
 * that CheckSignStatusV2Request sends under "request".
 */
package com.dalvetix.esignpdf.webapi.models.requests.v7.checksignstatusv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckSignStatusV2Details {

    @Expose
    @SerializedName("accessToken")
    private String accessToken;

    @Expose
    @SerializedName("kycID")
    private String kycId;

    @Expose
    @SerializedName("userAccountID")
    private String userAccountId;

    /**
     * The response code is a String, so "01" is sent as the quoted string "01" with its leading
     * zero kept, not as a JSON number.
     */
    @Expose
    @SerializedName("esignResponseCode")
    private String esignResponseCode;

    @Expose
    @SerializedName("esignTransactionId")
    private String esignTransactionId;

    public CheckSignStatusV2Details(String accessToken, String kycId, String userAccountId, String esignResponseCode,
                                    String esignTransactionId) {
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.userAccountId = userAccountId;
        this.esignResponseCode = esignResponseCode;
        this.esignTransactionId = esignTransactionId;
    }
}
