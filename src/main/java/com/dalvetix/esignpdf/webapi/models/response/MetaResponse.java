/*
 * Gson wrapper whose only field takes the JSON object under the key "meta"; its getter returns
 * null when that key is absent.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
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
