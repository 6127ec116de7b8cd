/*
 * Maps a JSON user-validation reply that Gson fills from the keys named in @SerializedName; only
 * isValidUser and message have getters.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserValidationResponse {
    @Expose
    @SerializedName("ver")
    private String ver;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("txn")
    private String txn;
    @Expose
    @SerializedName("ts")
    private String ts;
    /**
     * Held as text rather than a boolean, so callers compare the string; it is null if the key is
     * missing.
     */
    @Expose
    @SerializedName("isValidUser")
    private String isValidUser;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("response")
    private String response;

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getMessage() {
        return message;
    }
}
