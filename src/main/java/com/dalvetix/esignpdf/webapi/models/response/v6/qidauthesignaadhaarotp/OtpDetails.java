package com.dalvetix.esignpdf.webapi.models.response.v6.qidauthesignaadhaarotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OTP transaction id, sent back with the OTP when it is verified.
 */
public class OtpDetails {

    @SerializedName("txnId")
    @Expose
    private String txnId;

    public String getTxnId() {
        return txnId;
    }
}
