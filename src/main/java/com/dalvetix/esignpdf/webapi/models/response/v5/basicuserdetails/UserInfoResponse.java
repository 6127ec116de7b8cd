/*
 * Gson model of a v5 user details reply: the user profile under userInfo and the shared meta
 * block, either of which is null when its key is missing.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

    @SerializedName("userInfo")
    @Expose
    private UserInfo userInfo;

    @SerializedName("meta")
    @Expose
    private ResponseMeta meta;

    public ResponseMeta getMeta() {
        return meta;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }


}
