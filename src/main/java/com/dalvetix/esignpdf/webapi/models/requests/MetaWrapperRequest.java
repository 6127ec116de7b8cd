/*
 * Wraps a ClientMeta so it goes out as the single JSON property meta.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaWrapperRequest {
    @SerializedName("meta")
    @Expose
    private ClientMeta meta;

    public MetaWrapperRequest(ClientMeta meta) {
        this.meta = meta;
    }
}
