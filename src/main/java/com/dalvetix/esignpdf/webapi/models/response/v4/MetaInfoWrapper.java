/*
 * Gson builds this from a JSON body with a "meta" object and an "info" object, typed as
 * ResponseMeta and AccessTokenUserProfile; a missing key leaves its field null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
import com.dalvetix.esignpdf.webapi.models.response.v4.validateaccesstoken.AccessTokenUserProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaInfoWrapper {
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
