/*
 * Inner JSON object of the TOTP reply, carrying only the secretKey string, which is null if the
 * key is missing.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5.totp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotpSecret {
    @SerializedName ( "secretKey" )
    @Expose
    private String secretKey;

    public String getSecretKey ( ) {
        return secretKey;
    }
}
