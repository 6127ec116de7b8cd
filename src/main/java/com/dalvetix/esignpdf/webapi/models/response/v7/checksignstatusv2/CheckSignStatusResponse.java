package com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2;

import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the V2 sign status check: the shared meta block and the signing data.
 */
public class CheckSignStatusResponse {

    @SerializedName("meta")
    @Expose
    private ResponseMeta statusInfo;

    @SerializedName("response")
    @Expose
    private SignData signData;

    public ResponseMeta getStatusInfo() {
        return statusInfo;
    }

    public SignData getSignData() {
        return signData;
    }
}
