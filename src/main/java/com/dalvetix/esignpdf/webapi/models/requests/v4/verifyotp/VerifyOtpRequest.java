/*
 * Top-level body for OTP verification: Gson nests ClientMeta, OtpCredentials and DeviceInfo under
 * meta, credentials and deviceDetails. Each nested object is serialized through its own annotated
 * fields.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.verifyotp;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyOtpRequest {

    @SerializedName("meta")
    @Expose
    private ClientMeta meta = null;

    @SerializedName("credentials")
    @Expose
    private OtpCredentials credentials = null;

    @SerializedName("deviceDetails")
    @Expose
    private DeviceInfo deviceDetails = null;

    /**
     * This constructor replaces the fields' initial null values, so a field stays null only if
     * null is passed in.
     */
    public VerifyOtpRequest(ClientMeta meta, OtpCredentials credentials, DeviceInfo deviceDetails) {
        this.meta = meta;
        this.credentials = credentials;
        this.deviceDetails = deviceDetails;
    }
}
