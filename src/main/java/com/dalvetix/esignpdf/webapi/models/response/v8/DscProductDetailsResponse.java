package com.dalvetix.esignpdf.webapi.models.response.v8;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Product of the DSC a web request is for, with the shared meta block.
 */
public class DscProductDetailsResponse {

    @SerializedName("meta")
    @Expose
    private ResponseMeta meta;

    @SerializedName("details")
    @Expose
    private DscProductDetails details;

    public ResponseMeta getMeta() {
        return meta;
    }

    public DscProductDetails getDetails() {
        return details;
    }
}
