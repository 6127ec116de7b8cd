package com.dalvetix.esignpdf.webapi.models.requests.v4.logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Serializes exactly like TxnHeader, and neither class extends the other. If the header keys
 * change, both must be edited.
 */
public class LogoutHeader {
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
    public LogoutHeader(String timestamp, String transactionId, String version) {
        this.timestamp      = timestamp;
        this.transactionId  = transactionId;
        this.version        = version;
    }
}
