/*
 * Groups the header values of a request into one object for Gson to serialize. Its keys are
 * shorter than the Java names: version is sent as ver, timestamp as ts and transactionId as txn.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Meta block of the V2 cancel request: ClientMeta plus the error message and response code.
 */
public class RequestHeader {
    @SerializedName("ver")
    @Expose
    private String version;

    @SerializedName("ts")
    @Expose
    private String timestamp;

    @SerializedName("txn")
    @Expose
    private String transactionId;

    @SerializedName("clientCode")
    @Expose
    private String clientCode;

    @SerializedName("clientToken")
    @Expose
    private String clientToken;

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    @SerializedName("resCode")
    @Expose
    private String resCode;

    /**
     * Stores the arguments as given, without checks, in the order of the fields. Under Gson's
     * default settings, any null argument leaves its key out of the JSON instead of sending null.
     */
    public RequestHeader(String version, String timestamp, String transactionId, String clientCode, String clientToken, String errorMessage, String resCode) {
        this.version = version;
        this.timestamp = timestamp;
        this.transactionId = transactionId;
        this.clientCode = clientCode;
        this.clientToken = clientToken;
        this.errorMessage = errorMessage;
        this.resCode = resCode;
    }
}
