package com.dalvetix.esignpdf.webapi.models.requests.v4.revokedsc;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.dsc.DscRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class to Revoke DSC request
 */
public class RevokeDscRequest {
    /**
     * Serializes identically to ReissueDscRequest, both wrapping DscRequest under "request". The
     * body alone does not distinguish the two operations.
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
    public RevokeDscRequest(TxnHeader meta, DscRequest request) {
        this.meta = meta;
        this.request = request;
    }
}
