/*
 * Maps a JSON body holding a "meta" object and an "info" object, which Gson builds as ResponseMeta
 * and AccessTokenUserProfile; either stays null if its key is absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
import com.dalvetix.esignpdf.webapi.models.response.v4.validateaccesstoken.AccessTokenUserProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaInfoEnvelope {
    @Expose
    @SerializedName("meta")
    private ResponseMeta meta;
    @Expose
    @SerializedName("info")
    private AccessTokenUserProfile info;

    public ResponseMeta getMeta() {
        return meta;
    }
}
