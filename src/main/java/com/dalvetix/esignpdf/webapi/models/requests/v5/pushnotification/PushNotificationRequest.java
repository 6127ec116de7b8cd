/*
 * Wraps PushNotificationBody with TransactionMeta for the push notification status call, in the
 * same meta/request layout as the other v5 requests.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.pushnotification;

import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationRequest {
    @SerializedName("meta")
    @Expose
    private TransactionMeta meta = null;

    @SerializedName("request")
    @Expose
    private PushNotificationBody request = null;

    public PushNotificationRequest(TransactionMeta meta, PushNotificationBody request) {
        this.meta = meta;
        this.request = request;
    }
}
