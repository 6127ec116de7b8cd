package com.dalvetix.esignpdf.webapi.models.requests.v4.getappbanners;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sends ClientMeta rather than SessionMeta, so the meta carries no accessToken. The device details
 * sit under "deviceDetails".
 */
public class GetAppBannersRequest {
    @SerializedName("meta")
    @Expose
    private ClientMeta meta;
    @SerializedName("deviceDetails")
    @Expose
    private DeviceDetails deviceDetails;

    /**
     * Constructor for the request body using meta and deviceDetails fields
     * @param meta              the client meta {@link ClientMeta}
     * @param deviceDetails     device information like app's version and device type
     */
    public GetAppBannersRequest(ClientMeta meta, DeviceDetails deviceDetails) {
        this.meta               = meta;
        this.deviceDetails      = deviceDetails;
    }
}
