/*
 * Gson model for replies that carry only a meta block, read through getMeta, which returns null
 * when the block is missing.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaResponse {

    @Expose
    @SerializedName("meta")
    private ResponseMeta meta;

    public ResponseMeta getMeta() {
        return meta;
    }

}
