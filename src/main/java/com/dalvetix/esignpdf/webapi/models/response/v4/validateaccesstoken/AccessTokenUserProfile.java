package com.dalvetix.esignpdf.webapi.models.response.v4.validateaccesstoken;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Name, photo and account status from the info object of an access token check. Each is null
 * when absent.
 */
public class AccessTokenUserProfile {


    @SerializedName("photo")
    @Expose
    private String photo;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("accountStatus")
    @Expose
    private String accountStatus;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAccountStatus() {
        return accountStatus;
    }
}
