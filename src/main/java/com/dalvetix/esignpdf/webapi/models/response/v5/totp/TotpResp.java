/*
 * Gson shape of a reply that wraps a TotpSecret under response next to the shared ResponseMeta
 * block; either getter returns null when its key is absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5.totp;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotpResp {
    @SerializedName ( "response" )
    @Expose
    private TotpSecret response;

    @SerializedName ( "meta" )
    @Expose
    private ResponseMeta meta;

    public TotpSecret getResponse ( ) {
        return response;
    }

    public ResponseMeta getMeta ( ) {
        return meta;
    }
}
