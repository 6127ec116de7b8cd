/*
 * Top-level JSON reply for starting a quick eSign form; here the payload sits under
 * applicationDetails rather than response, beside the shared ResponseMeta, and a missing key
 * leaves its getter returning null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.initiatequickesignform;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.SerializedName;

public class QuickEsignFormResp {
    @SerializedName ( "meta" )
    private ResponseMeta meta;

    @SerializedName ( "applicationDetails" )
    private QuickEsignApplicationDetails applicationDetails;

    public QuickEsignApplicationDetails getApplicationDetails ( ) {
        return applicationDetails;
    }

    public ResponseMeta getMeta ( ) {
        return meta;
    }
}
