package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries ver, ts and txn at the top level and nests any payload object under request, so one
 * class serves every payload type.
 */
public class VersionedRequest<T> {

    @SerializedName("ver")
    @Expose
    private String version;

    @SerializedName("ts")
    @Expose
    private String timestamp;

    @SerializedName("txn")
    @Expose
    private String transactionId;

    @SerializedName("request")
    @Expose
    private T request;

    public VersionedRequest(String version, String timestamp, String transactionId, T request) {
        this.version = version;
        this.timestamp = timestamp;
        this.transactionId = transactionId;
        this.request = request;
    }
}
