/*
 * Wraps RequestMeta and QuickDsGetMobileOtpDetails into the {"meta": ..., "info": ...} body, the
 * same shape as the other RequestMeta-based v6 requests; its values are fixed at construction.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.quickdsgetmobileotp;

import com.dalvetix.esignpdf.webapi.models.requests.v6.RequestMeta;
import com.google.gson.annotations.SerializedName;

public class QuickDsGetMobileOtpRequest {

    @SerializedName("meta")
    private RequestMeta meta;

    @SerializedName("info")
    private QuickDsGetMobileOtpDetails info;

    public QuickDsGetMobileOtpRequest(RequestMeta meta, QuickDsGetMobileOtpDetails info) {
        this.meta = meta;
        this.info = info;
    }
}
