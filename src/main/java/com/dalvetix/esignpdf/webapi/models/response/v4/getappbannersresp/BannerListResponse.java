/*
 * Gson model for the banner list reply: a BannerMeta under "meta" and the AppBanner array under
 * "banners".
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerListResponse {
    @Expose
    @SerializedName("meta")
    private BannerMeta meta;
    /**
     * A missing "banners" key leaves the list null, not empty.
     */
    @Expose
    @SerializedName("banners")
    private List<AppBanner> banners = null;

    public List<AppBanner> getBanners() {
        return banners;
    }

    public BannerMeta getMeta() {
        return meta;
    }
}
