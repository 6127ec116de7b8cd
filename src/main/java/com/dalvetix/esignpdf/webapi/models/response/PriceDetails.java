/*
 * Receives price figures as JSON through Gson, keyed by each @SerializedName. All amounts are
 * Strings, so arithmetic needs parsing first, and a key missing from the JSON leaves its field
 * null.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceDetails {

    @Expose
    @SerializedName("originalPrice")
    private String originalPrice;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    /**
     * No check here relates finalPrice to originalPrice and discountAmount. The class stores
     * whatever the JSON holds.
     */
    @Expose
    @SerializedName("finalPrice")
    private String finalPrice;

    @Expose
    @SerializedName("discountAmount")
    private String discountAmount;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("ts")
    private String ts;

    @Expose
    @SerializedName("isValidUser")
    private String isValidUser;

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getStatus() {
        return status;
    }

}
