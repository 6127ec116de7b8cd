/*
 * Carries device facts sent with OTP verification: app version, device type, identifier, model,
 * push token and IP address, each a plain string serialized by Gson.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.verifyotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("appVersion")
    @Expose
    private String appVersion;

    @SerializedName("deviceType")
    @Expose
    private String deviceType;

    /**
     * The field deviceId maps to the JSON key deviceID. Renaming the field leaves the wire key
     * unchanged, because the annotation fixes it.
     */
    @SerializedName("deviceID")
    @Expose
    private String deviceId;

    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;

    @SerializedName("pushNotificationToken")
    @Expose
    private String pushNotificationToken;

    /**
     * Serialized under deviceIPAddress, which is capitalized differently from the field name.
     */
    @SerializedName("deviceIPAddress")
    @Expose
    private String deviceIpAddress;

    /**
     * All six parameters are strings, so swapping two still compiles but sends values under the
     * wrong keys.
     */
    public DeviceInfo(String appVersion, String deviceType, String deviceId, String deviceModel, String pushNotificationToken, String deviceIpAddress) {
        this.appVersion = appVersion;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.pushNotificationToken = pushNotificationToken;
        this.deviceIpAddress = deviceIpAddress;
    }
}
