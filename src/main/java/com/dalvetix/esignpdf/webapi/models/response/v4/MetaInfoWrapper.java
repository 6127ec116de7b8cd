package com.dalvetix.esignpdf.webapi.models.response.v4;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.Info;
import com.dalvetix.esignpdf.webapi.models.response.v4.common.Meta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model with the same keys as MetaInfoEnvelope, meta and info. Only meta has an accessor.
 */
public class MetaInfoWrapper {
    @Expose
    @SerializedName("meta")
    private Meta meta;
    @Expose
    @SerializedName("info")
    private Info info;

    public Meta getMeta() {
        return meta;
    }

}
