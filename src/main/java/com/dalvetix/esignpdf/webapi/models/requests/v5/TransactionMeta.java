/*
 * Serves as the meta object of the v5 request wrappers. The ts, txn and ver strings are passed
 * through exactly as the caller builds them.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionMeta {

    @SerializedName("ts")
    @Expose
    private String ts;

    @SerializedName("txn")
    @Expose
    private String txn;

    @SerializedName("ver")
    @Expose
    private String ver;

    public TransactionMeta(String ts, String txn, String ver) {
        this.ts = ts;
        this.txn = txn;
        this.ver = ver;
    }
}
