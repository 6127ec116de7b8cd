/*
 * Joins InitiatedApplicationDetails with a TxnHeader as {"request": ..., "meta": ...}; like its
 * details class it has no @Expose, so it depends on Gson keeping unannotated fields.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.initiatedApplicationDetails;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.google.gson.annotations.SerializedName;

public class InitiatedApplicationRequest {

    @SerializedName("request")
    private InitiatedApplicationDetails request;

    @SerializedName("meta")
    private TxnHeader meta;

    public InitiatedApplicationRequest(InitiatedApplicationDetails request, TxnHeader meta) {
        this.request = request;
        this.meta = meta;
    }
}
