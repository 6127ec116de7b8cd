package com.dalvetix.esignpdf.webapi.models.response.v4;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.Info;
import com.dalvetix.esignpdf.webapi.models.response.v4.common.Meta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model holding the meta and info objects. Only meta has an accessor here.
 */
public class MetaInfoEnvelope {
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
