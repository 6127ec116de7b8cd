/*
 * Gson model of the meta block shared by v5 replies: version, transaction, message, user-validity
 * flag, status and timestamp, all kept as strings and null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseMeta {

    @SerializedName("ver")
    @Expose
    private String ver;
    @SerializedName("txn")
    @Expose
    private String txn;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Held as text; nothing here converts it to a boolean.
     */
    @SerializedName("isValidUser")
    @Expose
    private String isValidUser;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("ts")
    @Expose
    private String ts;

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getMessage() {
        return message;
    }


    public String getStatus() {
        return status;
    }
}
