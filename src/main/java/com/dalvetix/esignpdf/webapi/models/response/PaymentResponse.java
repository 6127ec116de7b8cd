/*
 * Gson model of a payment reply in JSON. Every field is a string filled by reflection and left
 * null when its key is missing.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentResponse {

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;
    @Expose
    @SerializedName("errorCode")
    private String errorCode;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("paymentStatus")
    private String paymentStatus;
    /**
     * Filled from the key "ts". Gson matches keys by exact case, so the "Invoice" mapping below
     * needs its capital I.
     */
    @Expose
    @SerializedName("ts")
    private String timeStamp;
    @Expose
    @SerializedName("Invoice")
    private String invoice;
    @Expose
    @SerializedName("isValidUser")
    private String isValidUser;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getStatus() {
        return status;
    }
}
