/*
 * Gson model for a payment recheck reply. It matches the payment reply's shape and adds a recheck
 * status.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecheckPaymentResponse {
    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;
    @Expose
    @SerializedName("errorCode")
    private String errorCode;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Reads the capitalised key "PaymentStatus", while the payment reply uses "paymentStatus", so
     * neither model can read this field from the other's JSON.
     */
    @Expose
    @SerializedName("PaymentStatus")
    private String paymentStatus;
    @Expose
    @SerializedName("ts")
    private String timeStamp;
    @Expose
    @SerializedName("Invoice")
    private String invoice;
    /**
     * Null when the reply omits the "RecheckStatus" key.
     */
    @Expose
    @SerializedName("RecheckStatus")
    private String recheckStatus;
    @Expose
    @SerializedName("isValidUser")
    private String isValidUser;


    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getRecheckStatus() {
        return recheckStatus;
    }

    public String getStatus() {
        return status;
    }
}
