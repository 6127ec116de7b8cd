package com.dalvetix.esignpdf.webapi.models.requests.v4.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for ClientMeta field
 */
public class ClientMeta {
    /**
     * Has the same first five keys as SessionMeta but no accessToken. The two classes are
     * unrelated, so a key added to one must be added to the other by hand.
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

    /**
     * Constructor for the request body using version, timestamp, transactionId, clientCode and clientToken fields
     *
     * @param version           request version
     * @param timestamp         request timestamp
     * @param transactionId     request transactionId
     * @param clientCode        request clientCode
     * @param clientToken       request clientToken
     */
    public ClientMeta(String version, String timestamp, String transactionId, String clientCode, String clientToken) {
        // All parameters are Strings, so swapped arguments still compile and go out under the
        // wrong keys. The order here starts with version, then timestamp.
        this.version        = version;
        this.timestamp      = timestamp;
        this.transactionId  = transactionId;
        this.clientCode     = clientCode;
        this.clientToken    = clientToken;
    }
}
