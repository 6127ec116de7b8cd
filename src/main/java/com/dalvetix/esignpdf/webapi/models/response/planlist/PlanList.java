/*
 * Gson model for the plan list JSON reply. Its PlanDetails array becomes a list of PlanDetails
 * objects alongside the status and error fields.
 */
package com.dalvetix.esignpdf.webapi.models.response.planlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanList {

    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;
    @SerializedName("ts")
    @Expose
    private String ts;
    @SerializedName("isValidUser")
    @Expose
    private String isValidUser;
    /**
     * count is a boxed Integer taken as sent. Nothing here compares it with the size of
     * planDetails.
     */
    @SerializedName("count")
    @Expose
    private Integer count;
    /**
     * The explicit null stays if the PlanDetails key is missing, so getPlanDetails can return
     * null.
     */
    @SerializedName("PlanDetails")
    @Expose
    private List<PlanDetails> planDetails = null;
    @SerializedName("errorCode")
    @Expose
    private String errorCode;
    @SerializedName("status")
    @Expose
    private String status;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidUser() {
        return isValidUser;
    }

    public List<PlanDetails> getPlanDetails() {
        return planDetails;
    }

    public String getStatus() {
        return status;
    }
}
