/*
 * Bundles six string values sent as the "info" object of QidAuthEsignAadhaarOtpRequest, with the
 * access token carried separately in the RequestMeta.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.qidauthesignaadharotp;

import com.google.gson.annotations.SerializedName;

public class QidAuthEsignAadhaarOtpDetails {

    @SerializedName("uid")
    private String uid;

    @SerializedName("uidType")
    private String uidType;

    @SerializedName("userAccountID")
    private String userAccountId;

    @SerializedName("kycID")
    private String kycId;

    /**
     * This transactionId sits in "info" and is separate from the "txn" value that RequestMeta
     * carries; the caller sets both.
     */
    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("responseCode")
    private String responseCode;

    public QidAuthEsignAadhaarOtpDetails(String uid, String uidType, String userAccountId, String kycId, String transactionId, String responseCode) {
        this.uid = uid;
        this.uidType = uidType;
        this.userAccountId = userAccountId;
        this.kycId = kycId;
        this.transactionId = transactionId;
        this.responseCode = responseCode;
    }
}
