/*
 * Receives voucher plan details as JSON through Gson, keyed by each @SerializedName, and validTill
 * stays a String rather than a parsed date.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherPlanDetails {

    /**
     * validTill, planDescription, voucherCode and errorCode have no getters, so only errorMessage,
     * isValidUser and status can be read.
     */
    @Expose
    @SerializedName("validTill")
    private String validTill;

    @Expose
    @SerializedName("planDescription")
    private String planDescription;

    @Expose
    @SerializedName("voucherCode")
    private String voucherCode;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    @Expose
    @SerializedName("isValidUser")
    private String isValidUser;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getStatus() {
        return status;
    }

}
