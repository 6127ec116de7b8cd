/*
 * Gson model of an access token check: profile info and a meta block, each null if its key is
 * missing.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.validateaccesstoken;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateAccessTokenResponse {

    /**
     * Profile under the info key; its own fields can also be null.
     */
    @SerializedName("info")
    @Expose
    private AccessTokenUserProfile info;

    @SerializedName("meta")
    @Expose
    private ResponseMeta meta;


    public AccessTokenUserProfile getInfo() {
        return info;
    }

    public ResponseMeta getMeta() {
        return meta;
    }
}
