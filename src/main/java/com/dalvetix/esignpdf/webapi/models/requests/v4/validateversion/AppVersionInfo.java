/*
 * Holds the app version and device type strings that Gson writes as appVersion and deviceType in a
 * version check request; neither value is validated.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {

    @SerializedName("appVersion")
    @Expose
    private String appVersion;

    @SerializedName("deviceType")
    @Expose
    private String deviceType;

    public AppVersionInfo(String appVersion, String deviceType) {
        this.appVersion = appVersion;
        this.deviceType = deviceType;
    }
}
