/*
 * Pairs client metadata with app version details as the body of a version validation call,
 * serialized by Gson under meta and deviceDetails.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.validateversion;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateVersionRequest {

    @SerializedName("meta")
    @Expose
    private ClientMeta meta = null;

    @SerializedName("deviceDetails")
    @Expose
    private AppVersionInfo deviceDetails = null;

    /**
     * Arguments are stored as given; with Gson's default settings, a null argument leaves its key
     * out of the JSON.
     */
    public ValidateVersionRequest(ClientMeta meta, AppVersionInfo deviceDetails) {
        this.meta = meta;
        this.deviceDetails = deviceDetails;
    }
}
