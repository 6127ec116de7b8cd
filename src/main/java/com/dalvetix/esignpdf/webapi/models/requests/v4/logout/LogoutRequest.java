package com.dalvetix.esignpdf.webapi.models.requests.v4.logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Uses LogoutHeader rather than TxnHeader, although both serialize the same ts, txn and ver keys.
 */
public class LogoutRequest {
    @SerializedName("meta")
    @Expose
    private LogoutHeader meta;
    @SerializedName("request")
    @Expose
    private LogoutCredentials request;

    /**
     * Constructor for the request body using meta and request fields
     *
     * @param meta    the logout header {@link LogoutHeader}
     * @param request the logout credentials {@link LogoutCredentials}
     */
    public LogoutRequest(LogoutHeader meta, LogoutCredentials request) {
        this.meta = meta;
        this.request = request;
    }
}
