/*
 * Builds the JSON body of the share call through Gson. The three session fields come first, and
 * the three values that pick the document and the recipient follow, each under its own key.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shares one signed document, named by transaction id and response code, to an email address.
 */
public class ShareDocumentRequest {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    /**
     * Sent as transactionID, with a capital ID, although the Java name is transactionId.
     */
    @SerializedName("transactionID")
    @Expose
    private String transactionId;

    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    @SerializedName("emailID")
    @Expose
    private String emailID;

    /**
     * Stores the arguments as they are, and no check is made on the email address format.
     */
    public ShareDocumentRequest(String accessToken, String kycID, String usID, String transactionId, String responseCode, String emailID) {
        this.accessToken = accessToken;
        this.kycID = kycID;
        this.usID = usID;
        this.transactionId = transactionId;
        this.responseCode = responseCode;
        this.emailID = emailID;
    }
}
