/*
 * Envelope for the mobile OTP request, holding TransactionMeta under meta and GetMobileOtpBody
 * under request; Gson writes each nested object through its own annotations.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.getmobileotp;

import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMobileOtpRequest {

    @SerializedName("meta")
    @Expose
    private TransactionMeta meta = null;

    @SerializedName("request")
    @Expose
    private GetMobileOtpBody request = null;

    public GetMobileOtpRequest(TransactionMeta meta, GetMobileOtpBody request) {
        this.meta = meta;
        this.request = request;
    }
}
