package com.dalvetix.esignpdf.webapi.models.requests.v4.getuseraccounts;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The meta is a TxnHeader with only ts, txn and ver. The access token travels inside the "request"
 * object instead.
 */
public class GetUserAccountsRequest {
    @SerializedName("meta")
    @Expose
    private TxnHeader meta;
    @SerializedName("request")
    @Expose
    private UserAccountQuery request;

    /**
     * Constructor for the request body using meta and request fields
     *
     * @param meta    the txn header {@link TxnHeader}
     * @param request the user account query {@link UserAccountQuery}
     */
    public GetUserAccountsRequest(TxnHeader meta, UserAccountQuery request) {
        this.meta = meta;
        this.request = request;
    }
}
