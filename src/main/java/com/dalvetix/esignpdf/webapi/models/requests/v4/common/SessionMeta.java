package com.dalvetix.esignpdf.webapi.models.requests.v4.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for SessionMeta field
 */
public class SessionMeta {
    /**
     * Has ClientMeta's five keys plus accessToken. Neither class extends the other, so shared keys
     * are kept in step manually.
     */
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
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    /**
     * Constructor for the request body using version, timestamp, transactionId, clientCode, clientToken and accessToken fields
     *
     * @param version           request version
     * @param timestamp         request timestamp
     * @param transactionId     request transactionId
     * @param clientCode        request clientCode
     * @param clientToken       request clientToken
     * @param accessToken       request accessToken
     */
    public SessionMeta(String version, String timestamp, String transactionId, String clientCode, String clientToken, String accessToken) {
        // Takes six String parameters in a fixed order. Swapping any two still compiles and
        // silently mislabels the values in the JSON.
        this.version        = version;
        this.timestamp      = timestamp;
        this.transactionId  = transactionId;
        this.clientCode     = clientCode;
        this.clientToken    = clientToken;
        this.accessToken    = accessToken;
    }
}
