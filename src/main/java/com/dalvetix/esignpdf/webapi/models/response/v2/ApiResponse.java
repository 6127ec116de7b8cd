/*
 * Generic Gson envelope for v2 JSON replies, carrying version, timestamp, transaction id, numeric
 * status, message and a user-validity flag around a typed response payload.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("ver")
    @Expose
    private String version;
    @SerializedName("ts")
    @Expose
    private String timestamp;
    @SerializedName("txn")
    @Expose
    private String transactionId;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("isValidUser")
    @Expose
    private int isValidUser;

    /**
     * Gson resolves T only from a full parameterized type, such as a TypeToken or a Retrofit
     * return type; given the raw class it fills in maps instead.
     */
    @SerializedName("response")
    @Expose
    private T response;

    public int getIsValidUser() {
        return isValidUser;
    }

    public String getMessage() {
        return message;
    }

    public T getResponse() {
        return response;
    }

    public int getStatus() {
        return status;
    }
}
