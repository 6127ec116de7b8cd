/*
 * Request body for an OTP call that pairs client meta with mobile credentials, which Gson writes
 * under the JSON keys "meta" and "credentials".
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.getotp;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetOtpRequest {
    @SerializedName("meta")
    @Expose
    private ClientMeta meta;
    @SerializedName("credentials")
    @Expose
    private MobileCredentials credentials;

    /**
     * Stores both references as given without null checks; with Gson's default settings a null
     * argument drops its key from the JSON.
     */
    public GetOtpRequest(ClientMeta meta, MobileCredentials credentials) {
        this.meta               = meta;
        this.credentials        = credentials;
    }
}
