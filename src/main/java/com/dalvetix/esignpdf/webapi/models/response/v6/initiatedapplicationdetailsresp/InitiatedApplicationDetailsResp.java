/*
 * Top-level JSON reply that nests InitiatedApplicationDetails under response next to the shared
 * ResponseMeta; both are read by Gson without @Expose and are null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.initiatedapplicationdetailsresp;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.SerializedName;

public class InitiatedApplicationDetailsResp {
    @SerializedName ( "meta" )
    private ResponseMeta meta;

    @SerializedName ( "response" )
    private InitiatedApplicationDetails response;

    public ResponseMeta getMeta ( ) {
        return meta;
    }

    public InitiatedApplicationDetails getResponse ( ) {
        return response;
    }
}
