/*
 * Pairs a ClientMeta with EsignTxnDetails into the {"meta": ..., "request": ...} body; unlike the
 * RequestMeta-based v6 wrappers, its inner object sits under "request" rather than "info".
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.esigntxndetails;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsignTxnRequest {

    @Expose
    @SerializedName("meta")
    private ClientMeta meta;

    @Expose
    @SerializedName("request")
    private EsignTxnDetails request;

    public EsignTxnRequest(ClientMeta meta, EsignTxnDetails request) {
        this.meta = meta;
        this.request = request;
    }
}
