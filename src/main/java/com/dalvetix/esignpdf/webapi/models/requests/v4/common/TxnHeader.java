package com.dalvetix.esignpdf.webapi.models.requests.v4.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for request header
 */
public class TxnHeader {
    /**
     * Writes the same three keys as LogoutHeader, but the two are separate classes. The
     * constructor takes timestamp first, unlike ClientMeta, which takes version first.
     */
    @SerializedName("ts")
    @Expose
    private String timestamp;
    @SerializedName("txn")
    @Expose
    private String transactionId;
    @SerializedName("ver")
    @Expose
    private String version;

    /**
     * Constructor for the request body using timestamp, transactionId and version fields
     *
     * @param timestamp         request timestamp
     * @param transactionId     request transaction id
     * @param version           request version
     */
    public TxnHeader(String timestamp, String transactionId, String version) {
        this.timestamp      = timestamp;
        this.transactionId  = transactionId;
        this.version        = version;
    }
}
