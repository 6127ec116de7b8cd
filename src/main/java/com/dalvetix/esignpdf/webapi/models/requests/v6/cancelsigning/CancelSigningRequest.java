/*
 * Pairs a RequestHeader with CancelSigningDetails to form the body {"meta": ..., "request": ...}.
 * Both values are set only through the constructor, because the class has no setters.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.cancelsigning;

import com.dalvetix.esignpdf.webapi.models.requests.RequestHeader;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelSigningRequest {

    @Expose
    @SerializedName("meta")
    private RequestHeader meta;

    @Expose
    @SerializedName("request")
    private CancelSigningDetails request;

    public CancelSigningRequest(RequestHeader meta, CancelSigningDetails request) {
        this.meta = meta;
        this.request = request;
    }
}
