/*
 * Holds the "meta" block shared by the InitiateQuickAaForm, QidAuthEsignAadhaarOtp and
 * QuickDsGetMobileOtp requests, which carry their access token here rather than in their "info"
 * details.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestMeta {

    @Expose
    @SerializedName("ver")
    private String version;

    /**
     * The timestamp is passed through as given; no format is checked here.
     */
    @Expose
    @SerializedName("ts")
    private String timestamp;

    @Expose
    @SerializedName("txn")
    private String transactionId;

    @Expose
    @SerializedName("accessToken")
    private String accessToken;

    public RequestMeta(String version, String timestamp, String transactionId, String accessToken) {
        this.version = version;
        this.timestamp = timestamp;
        this.transactionId = transactionId;
        this.accessToken = accessToken;
    }
}
