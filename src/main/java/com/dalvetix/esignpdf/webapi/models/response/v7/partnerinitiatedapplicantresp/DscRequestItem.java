/*
 * Maps one element of the requests array in the partner-initiated applicant reply. Gson fills the
 * private fields from the JSON keys, and the getters return the values untouched.
 */
package com.dalvetix.esignpdf.webapi.models.response.v7.partnerinitiatedapplicantresp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One DSC application a partner started for the user.
 */
public class DscRequestItem {

    @SerializedName("docID")
    @Expose
    private String docId;

    @SerializedName("productName")
    @Expose
    private String productName;

    @SerializedName("partnerName")
    @Expose
    private String partnerName;

    /**
     * requestDate stays the raw string sent by the server, and no date parsing happens here.
     */
    @SerializedName("requestDate")
    @Expose
    private String requestDate;

    /**
     * The key docURL maps to docUrl, and the value is not checked to be a valid link.
     */
    @SerializedName("docURL")
    @Expose
    private String docUrl;

    public String getDocId() {
        return docId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getDocUrl() {
        return docUrl;
    }
}
