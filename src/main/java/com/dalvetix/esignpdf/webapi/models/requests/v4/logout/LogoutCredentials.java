package com.dalvetix.esignpdf.webapi.models.requests.v4.logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutCredentials {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;
    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;
    @SerializedName("kycID")
    @Expose
    private String kycId;
    /**
     * This key ends in lower-case "Id", unlike "userAccountID" and "kycID". The annotation string
     * is sent verbatim, so its case matters.
     */
    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    /**
     * Constructor for the request body
     *
     * @param accessToken   access token of the user session.
     * @param userAccountId user account id.
     * @param kycId         kyc id.
     * @param deviceId      device id.
     */
    public LogoutCredentials(String accessToken, String userAccountId, String kycId, String deviceId) {
        this.accessToken = accessToken;
        this.userAccountId = userAccountId;
        this.kycId = kycId;
        this.deviceId = deviceId;
    }
}
