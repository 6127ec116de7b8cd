/*
 * Reports a push notification status for the user identified by access token, kycID and
 * userAccountID.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.pushnotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationBody {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycId;

    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;

    /**
     * The status is a free-form string, and nothing here restricts its values.
     */
    @SerializedName("pushNotificationStatus")
    @Expose
    private String pushNotificationStatus;

    /**
     * Takes token, kycId and userAccountId in the same order as the OTP and TOTP bodies, with the
     * status last.
     */
    public PushNotificationBody(String accessToken, String kycId, String userAccountId, String pushNotificationStatus) {
        this.accessToken = accessToken;
        this.kycId = kycId;
        this.userAccountId = userAccountId;
        this.pushNotificationStatus = pushNotificationStatus;
    }
}
