/*
 * Wraps a TransactionMeta and a VerificationDetails into one body, serialized as {"meta": ...,
 * "request": ...}; with Gson's default settings a null argument leaves its key out of the JSON.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.verificationinfo;

import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerificationRequest {

    @Expose
    @SerializedName("meta")
    private TransactionMeta meta;

    @Expose
    @SerializedName("request")
    private VerificationDetails request;

    public VerificationRequest(TransactionMeta meta, VerificationDetails request) {
        this.meta = meta;
        this.request = request;
    }
}
