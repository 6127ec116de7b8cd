/*
 * Receives the server's reply to a document list call. Gson fills the fields from JSON by
 * reflection, because no constructor sets them.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.documentlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentListResponse {
    /**
     * Only message, status and isPhotoRequired have getters; ver, txn, isValidUser and ts are
     * parsed but cannot be read from outside.
     */
    @SerializedName("ver")
    @Expose
    private String version;

    @SerializedName("txn")
    @Expose
    private String txn;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("isValidUser")
    @Expose
    private String isValidUser;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("ts")
    @Expose
    private String ts;

    /**
     * Kept as a String, so callers compare text rather than a boolean; a missing key leaves it
     * null.
     */
    @SerializedName("isPhotoRequired")
    @Expose
    private String isPhotoRequired;

    public String getPhotoRequired() {
        return isPhotoRequired;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
