package com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Signing data of a pending transaction. authMode is "1", "2" or "4" for OTP, fingerprint or face.
 */
public class SignData {

    @SerializedName("authMode")
    @Expose
    private String authMode;

    public String getAuthMode() {
        return authMode;
    }
}
