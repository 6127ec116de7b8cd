/*
 * Identifies which KYC document to fetch or act on, given a KYC type and a document type, for the
 * user named by the token, KYC id and account id.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KycDocumentRequest {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("kycType")
    @Expose
    private String kycType;

    @SerializedName("documentType")
    @Expose
    private String documentType;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    /**
     * userID is stored in usID and sent as userAccountID.
     */
    public KycDocumentRequest(String accessToken, String kycId, String kycType, String documentType, String userID) {
        this.accessToken = accessToken;
        this.kycID = kycId;
        this.kycType = kycType;
        this.documentType = documentType;
        this.usID = userID;
    }

}
