/*
 * Holds the single transactionReference that CancelSigningRequest sends as its "request" object,
 * serialized as {"transactionReference": ...}.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.cancelsigning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelSigningDetails {

    @Expose
    @SerializedName("transactionReference")
    private String transactionReference;

    public CancelSigningDetails(String transactionReference) {
        this.transactionReference = transactionReference;
    }
}
