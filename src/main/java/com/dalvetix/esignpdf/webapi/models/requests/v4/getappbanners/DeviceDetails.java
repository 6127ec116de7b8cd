package com.dalvetix.esignpdf.webapi.models.requests.v4.getappbanners;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceDetails {
    /**
     * These keys are snake_case, unlike the camelCase keys in the other request models. The
     * annotation strings are what goes on the wire.
     */
    @SerializedName("app_version")
    @Expose
    private String appVersion;
    @SerializedName("device_type")
    @Expose
    private String deviceType;

    /**
     * Constructor for the request body using appVersion and deviceType fields
     * @param appVersion application version
     * @param deviceType the type of the device
     */
    public DeviceDetails(String appVersion, String deviceType) {
        this.appVersion = appVersion;
        this.deviceType = deviceType;
    }
}
