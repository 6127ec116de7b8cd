/*
 * Wraps one push notification token so that Gson writes it as a JSON object with a single
 * pushNotificationToken key, nested inside the access token validation request.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v4.validateaccesstoken;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationDetails {

    @SerializedName("pushNotificationToken")
    @Expose
    private String pushNotificationToken;

    public PushNotificationDetails(String pushNotificationToken) {
        this.pushNotificationToken = pushNotificationToken;
    }
}
