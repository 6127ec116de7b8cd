/*
 * The smallest versioned request body: version, timestamp, transaction id, KYC id, access token
 * and user account id.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleRequest {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("txn")
    @Expose
    private String txn;

    @SerializedName("ver")
    @Expose
    private String ver;

    @SerializedName("ts")
    @Expose
    private String ts;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    /**
     * Unlike AccountRequest, accessToken comes before the KYC id here, so callers moving between
     * the two must reorder their arguments.
     */
    public SimpleRequest(String ver, String ts, String txn,String accessToken,String id, String usID) {
        this.accessToken = accessToken;
        this.kycID = id;
        this.ts = ts;
        this.txn = txn;
        this.ver = ver;
        this.usID = usID;
    }
}
