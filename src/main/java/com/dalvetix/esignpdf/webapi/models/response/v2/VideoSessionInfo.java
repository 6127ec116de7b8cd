/*
 * Gson binding for a video session reply exposing its response code, transaction id and video URL,
 * all read as strings; a missing key leaves that getter returning null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoSessionInfo {
    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    @SerializedName("transactionId")
    @Expose
    private String transactionId;
    @SerializedName("videoURL")
    @Expose
    private String videoUrl;

    public String getResponseCode() {
        return responseCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
