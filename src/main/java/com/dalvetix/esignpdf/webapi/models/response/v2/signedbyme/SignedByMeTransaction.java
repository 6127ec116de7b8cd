/*
 * Carries one signing transaction that Gson builds from JSON, with each field bound to the key in
 * its @SerializedName and readable only through getters. Every value, including flags and counts,
 * is held as a String, so callers compare or parse the text themselves. A key missing from the
 * JSON leaves its field null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignedByMeTransaction {

    @SerializedName("ID")
    @Expose
    private String documentId;
    /**
     * Bound to the upper-case key "ASPID"; Gson matches key case exactly.
     */
    @SerializedName("ASPID")
    @Expose
    private String aspId;
    @SerializedName("aspName")
    @Expose
    private String aspName;

    @SerializedName("esignResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("transactionDate")
    @Expose
    private String transactionDate;
    /**
     * Even this count-like value is text, so parse it before any arithmetic.
     */
    @SerializedName("noOfDocURL")
    @Expose
    private String noOfDocUrl;
    @SerializedName("transactionStatus")
    @Expose
    private String transactionStatus;
    /**
     * Bound to "IsHashBasedSigning" with a capital I, and stored as text rather than a boolean.
     */
    @SerializedName("IsHashBasedSigning")
    @Expose
    private String hashBasedSigning;
    @SerializedName("responseURL")
    @Expose
    private String responseUrl;
    @SerializedName("signatureType")
    @Expose
    private String signatureType;

    public String getAspId() {
        return aspId;
    }

    public String getAspName() {
        return aspName;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getHashBasedSigning() {
        return hashBasedSigning;
    }


    public String getNoOfDocUrl() {
        return noOfDocUrl;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public String getSignatureType() {
        return signatureType;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }
}
