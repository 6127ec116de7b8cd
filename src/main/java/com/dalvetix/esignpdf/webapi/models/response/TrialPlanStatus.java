/*
 * Receives trial-plan values as JSON through Gson, with keys set by @SerializedName. All values,
 * including the end date, are Strings and stay null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrialPlanStatus {

    @Expose
    @SerializedName("isTrialPlan")
    private String isTrialPlan;

    @Expose
    @SerializedName("trialEndDate")
    private String trialEndDate;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    /**
     * trialPendingCount is a String, so any counting needs parsing and null handling first.
     */
    @Expose
    @SerializedName("trialPendingCount")
    private String trialPendingCount;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("ts")
    private String ts;

    @Expose
    @SerializedName("isValidUser")
    private String isValidUser;

    public String getIsTrialPlan() {
        return errorMessage;
    }

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getStatus() {
        return status;
    }

}
