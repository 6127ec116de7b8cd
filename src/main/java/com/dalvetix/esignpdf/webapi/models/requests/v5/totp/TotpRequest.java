/*
 * Pairs TransactionMeta with TotpBody as meta and request, the envelope shared by the other v5
 * requests, for Gson to serialize.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.totp;

import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotpRequest {

    @SerializedName("meta")
    @Expose
    private TransactionMeta meta = null;

    @SerializedName("request")
    @Expose
    private TotpBody request = null;

    public TotpRequest(TransactionMeta meta, TotpBody request) {
        this.meta = meta;
        this.request = request;
    }
}
