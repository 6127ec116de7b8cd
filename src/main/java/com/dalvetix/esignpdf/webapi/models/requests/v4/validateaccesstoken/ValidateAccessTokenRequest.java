/*
 * Bundles session metadata, credentials and push token details into one object, which Gson turns
 * into a JSON body with meta, credentials and deviceDetails keys.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.validateaccesstoken;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.Credentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.SessionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateAccessTokenRequest {

    @SerializedName("meta")
    @Expose
    private SessionMeta meta = null;

    @SerializedName("credentials")
    @Expose
    private Credentials credentials = null;

    /**
     * The JSON key is deviceDetails, even though the nested type carries only a push token.
     */
    @SerializedName("deviceDetails")
    @Expose
    private PushNotificationDetails deviceDetails = null;

    public ValidateAccessTokenRequest(SessionMeta meta, Credentials credentials, PushNotificationDetails deviceDetails) {
        this.meta = meta;
        this.credentials = credentials;
        this.deviceDetails = deviceDetails;
    }
}
