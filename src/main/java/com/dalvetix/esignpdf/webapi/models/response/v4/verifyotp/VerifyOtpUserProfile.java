/*
 * Name and photo from the info object of an OTP verification reply; each stays null when its key
 * is absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.verifyotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyOtpUserProfile {

    @SerializedName("photo")
    @Expose
    private String photo;

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }


    public String getPhoto() {
        return photo;
    }
}
