/*
 * Top-level JSON reply for cancelling a signing, pairing the shared ResponseMeta with a
 * CancelSigningPayload under response; Gson leaves either null when its key is missing.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.cancelsigning;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelSigningResp {
    @SerializedName ( "meta" )
    @Expose
    private ResponseMeta meta;

    @SerializedName ( "response" )
    @Expose
    private CancelSigningPayload response;

    public ResponseMeta getMeta ( ) {
        return meta;
    }

    public CancelSigningPayload getResponse ( ) {
        return response;
    }
}
