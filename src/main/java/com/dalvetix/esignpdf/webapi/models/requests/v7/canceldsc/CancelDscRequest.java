/*
 * Combines CancelDscDetails and a TxnHeader into {"request": ..., "meta": ...}; the constructor
 * takes the details first, the reverse of CheckSignStatusV2Request's argument order.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v7.canceldsc;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.google.gson.annotations.SerializedName;

public class CancelDscRequest {

    @SerializedName("request")
    private CancelDscDetails request;

    @SerializedName("meta")
    private TxnHeader meta;

    public CancelDscRequest(CancelDscDetails request, TxnHeader meta) {
        this.request = request;
        this.meta = meta;
    }
}
