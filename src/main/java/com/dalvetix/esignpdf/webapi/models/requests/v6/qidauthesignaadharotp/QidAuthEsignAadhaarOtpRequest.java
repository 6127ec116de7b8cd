/*
 * Pairs a RequestMeta with QidAuthEsignAadhaarOtpDetails as {"meta": ..., "info": ...}; with
 * default Gson settings a null details argument drops the "info" key entirely.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.qidauthesignaadharotp;

import com.dalvetix.esignpdf.webapi.models.requests.v6.RequestMeta;
import com.google.gson.annotations.SerializedName;

public class QidAuthEsignAadhaarOtpRequest {

    @SerializedName("meta")
    private RequestMeta meta;

    @SerializedName("info")
    private QidAuthEsignAadhaarOtpDetails info;

    public QidAuthEsignAadhaarOtpRequest(RequestMeta meta, QidAuthEsignAadhaarOtpDetails info) {
        this.meta = meta;
        this.info = info;
    }
}
