/*
 * Credentials sent as JSON under the keys secretKey, username and kycID; only the secret key can
 * be read back in code.
 */
package com.dalvetix.esignpdf.webapi.models.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthCredentials {
    @SerializedName("secretKey")
    @Expose
    private String secretKey;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    public AuthCredentials(String secretKey, String username, String kycID) {
        this.secretKey = secretKey;
        this.username = username;
        this.kycID = kycID;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
