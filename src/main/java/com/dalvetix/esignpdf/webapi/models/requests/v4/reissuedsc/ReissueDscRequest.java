package com.dalvetix.esignpdf.webapi.models.requests.v4.reissuedsc;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.dsc.DscRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class to Reissue DSC request
 */
public class ReissueDscRequest {
    /**
     * Has the same fields and keys as RevokeDscRequest. The JSON body alone does not tell a
     * reissue from a revoke.
     */
    @SerializedName("meta")
    @Expose
    private TxnHeader meta;
    @SerializedName("request")
    @Expose
    private DscRequest request;

    /**
     * Constructor for the request body using meta and request fields
     *
     * @param meta    the meta details {@link TxnHeader}
     * @param request the request details {@link DscRequest}
     */
    public ReissueDscRequest(TxnHeader meta, DscRequest request) {
        this.meta = meta;
        this.request = request;
    }
}
