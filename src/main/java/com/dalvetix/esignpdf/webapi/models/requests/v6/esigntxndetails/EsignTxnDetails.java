/*
 * Carries the transaction reference and the encryptedAadhaar string as the "request" part of
 * EsignTxnRequest. The string is written exactly as passed in, and nothing here encrypts or checks
 * it.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.esigntxndetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsignTxnDetails {

    @Expose
    @SerializedName("transactionReference")
    private String transactionReference;

    @Expose
    @SerializedName("encryptedAadhaar")
    private String encryptedAadhaar;

    public EsignTxnDetails(String transactionReference, String encryptedAadhaar) {
        this.transactionReference = transactionReference;
        this.encryptedAadhaar = encryptedAadhaar;
    }
}
