/*
 * Gson model for the banner reply's meta object. Beyond version, timestamp and transaction fields,
 * it adds use_in_app_banners, read as a string.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerMeta {
    @Expose
    @SerializedName("ver")
    private String version;
    @Expose
    @SerializedName("ts")
    private String timestamp;
    @Expose
    @SerializedName("txn")
    private String transactionId;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Only status and useInAppBanners have getters, and either may be null.
     */
    @Expose
    @SerializedName("use_in_app_banners")
    private String useInAppBanners;

    public String getStatus() {
        return status;
    }

    public String getUseInAppBanners() {
        return useInAppBanners;
    }
}
