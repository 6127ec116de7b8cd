/*
 * Top-level body for the basic user details call, with TransactionMeta under meta and
 * BasicUserDetailsBody under request.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.basicuserdetails;

import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasicUserDetailsRequest {

    @SerializedName("meta")
    @Expose
    private TransactionMeta meta = null;

    @SerializedName("request")
    @Expose
    private BasicUserDetailsBody request = null;

    /**
     * Both arguments are stored as given; a null argument drops its key from Gson output unless
     * null serialization is enabled.
     */
    public BasicUserDetailsRequest(TransactionMeta meta, BasicUserDetailsBody request) {
        this.meta = meta;
        this.request = request;
    }
}
