/*
 * Packs the video result of a KYC session into a Gson-serialized body that ties the recorded video
 * to both the session and the DSC application. The fields are private and only the constructor
 * sets them, so each report needs a new object.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reports the recorded video of a KYC session. videoStatus is sent as "1" or "0".
 */
public class VideoStatusRequest {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("videoID")
    @Expose
    private String videoId;

    /**
     * The timestamp is a plain string passed through as given, and no format is applied to it
     * here.
     */
    @SerializedName("timeStamp")
    @Expose
    private String timeStamp;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    @SerializedName("dscApplicationID")
    @Expose
    private String dscApplicationId;

    @SerializedName("videoStatus")
    @Expose
    private String videoStatus;

    public VideoStatusRequest(String accessToken, String kycID, String videoId, String timeStamp, String usID, String dscApplicationId, String videoStatus) {
        this.accessToken = accessToken;
        this.kycID = kycID;
        this.videoId = videoId;
        this.timeStamp = timeStamp;
        this.usID = usID;
        this.dscApplicationId = dscApplicationId;
        this.videoStatus = videoStatus;
    }
}
