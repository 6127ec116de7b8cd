/*
 * Combines a RequestMeta and InitiateQuickAaFormDetails into {"meta": ..., "info": ...}; the inner
 * key is "info" rather than "request", unlike the v5 and v7 wrappers.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.initiatequickAAform;

import com.dalvetix.esignpdf.webapi.models.requests.v6.RequestMeta;
import com.google.gson.annotations.SerializedName;

public class InitiateQuickAaFormRequest {

    @SerializedName("meta")
    private RequestMeta meta;

    @SerializedName("info")
    private InitiateQuickAaFormDetails info;

    public InitiateQuickAaFormRequest(RequestMeta meta, InitiateQuickAaFormDetails info) {
        this.meta = meta;
        this.info = info;
    }
}
