/*
 * Gson model for the "meta" object shared by v4 JSON responses, holding version, timestamp,
 * transaction id, status and error details as strings. Only status and the error message have
 * getters.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseMeta {
    @Expose
    @SerializedName("ver")
    private String version;
    @Expose
    @SerializedName("ts")
    private String timestamp;
    @Expose
    @SerializedName("txn")
    private String transactionId;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("errorCode")
    private String errorCode;
    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatus() {
        return status;
    }
}
