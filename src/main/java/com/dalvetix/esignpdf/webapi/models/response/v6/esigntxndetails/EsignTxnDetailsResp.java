/*
 * Top-level JSON shape for the eSign transaction lookup, wrapping EsignTxnDetails under response
 * beside the shared ResponseMeta; a missing key leaves that getter returning null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.esigntxndetails;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsignTxnDetailsResp {
    @SerializedName ( "meta" )
    @Expose
    private ResponseMeta meta;

    @SerializedName ( "response" )
    @Expose
    private EsignTxnDetails response;

    public ResponseMeta getMeta ( ) {
        return meta;
    }

    public EsignTxnDetails getResponse ( ) {
        return response;
    }
}
