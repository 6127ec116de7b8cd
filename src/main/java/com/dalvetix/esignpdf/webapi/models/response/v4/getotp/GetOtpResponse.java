/*
 * Gson model for the OTP reply: the shared ResponseMeta under "meta" and VerificationDetails under
 * "verificationDetails", each null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.getotp;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetOtpResponse {
    /**
     * The two objects are parsed independently, so verificationDetails may be set or null whatever
     * meta's status says.
     */
    @Expose
    @SerializedName("meta")
    private ResponseMeta meta;
    @Expose
    @SerializedName("verificationDetails")
    private VerificationDetails verificationDetails;

    public ResponseMeta getMeta() {
        return meta;
    }

    public VerificationDetails getVerificationDetails() {
        return verificationDetails;
    }
}
