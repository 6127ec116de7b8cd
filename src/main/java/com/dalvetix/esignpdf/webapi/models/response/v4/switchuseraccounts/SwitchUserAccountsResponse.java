/*
 * Gson model of the reply listing switchable accounts: version, transaction, message, validity
 * flag, status and timestamp as strings, plus the account list.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SwitchUserAccountsResponse {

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
     * Kept as a string, so any check compares text rather than reading a boolean.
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
    /**
     * Stays null, not empty, when the reply has no response key, so check it before iterating.
     */
    @SerializedName("response")
    @Expose
    private List<SwitchUserAccount> response = null;

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public List<SwitchUserAccount> getResponse() {
        return response;
    }
}
