/*
 * Gson model for one app banner: its id, image URL, redirect flag, redirect type and redirect URL
 * as strings, plus an int sortOrder. The constructor lets code build banners directly as well as
 * receive them from JSON.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppBanner {
    @Expose
    @SerializedName("banner_id")
    private String bannerId;
    @Expose
    @SerializedName("banner_url")
    private String bannerUrl;
    @Expose
    @SerializedName("is_banner_redirectable")
    private String isBannerRedirectable;
    @Expose
    @SerializedName("banner_redirect_type")
    private String bannerRedirectType;
    @Expose
    @SerializedName("banner_redirect_url")
    private String bannerRedirectUrl;
    public int sortOrder;

    public AppBanner(String bannerId, String bannerUrl, String isBannerRedirectable, String bannerRedirectType, String bannerRedirectUrl, int sortOrder) {
        this.bannerId = bannerId;
        this.bannerUrl = bannerUrl;
        this.isBannerRedirectable = isBannerRedirectable;
        this.bannerRedirectType = bannerRedirectType;
        this.bannerRedirectUrl = bannerRedirectUrl;
        this.sortOrder = sortOrder;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getBannerRedirectType() {
        return bannerRedirectType;
    }

    public String getBannerRedirectUrl() {
        return bannerRedirectUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getIsBannerRedirectable() {
        return isBannerRedirectable;
    }
}
