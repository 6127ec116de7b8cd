/*
 * Pairs a TxnHeader with CheckSignStatusV2Details as {"meta": ..., "request": ...}; both fields
 * carry @Expose, so the body keeps its content even under a Gson that excludes unexposed fields.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v7.checksignstatusv2;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckSignStatusV2Request {

    @Expose
    @SerializedName("meta")
    private TxnHeader meta;

    @Expose
    @SerializedName("request")
    private CheckSignStatusV2Details request;

    public CheckSignStatusV2Request(TxnHeader meta, CheckSignStatusV2Details request) {
        this.meta = meta;
        this.request = request;
    }
}
