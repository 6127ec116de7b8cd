/*
 * Gson model for one entry of the PlanDetails JSON array. Each field's JSON key comes from
 * @SerializedName, and @Expose only matters if the Gson instance is built to exclude fields
 * without it.
 */
package com.dalvetix.esignpdf.webapi.models.response.planlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanDetails {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("discount")
    @Expose
    private String discount;
    /**
     * slno is an Integer, so a missing key leaves it null and a non-numeric value fails the parse,
     * while the String fields take their value as text.
     */
    @SerializedName("slno")
    @Expose
    private Integer slno;
    @SerializedName("duration")
    @Expose
    private String duration;
    /**
     * Gson key matching is case-sensitive, so IsFreePlan and PlanID must match the capitalised
     * keys exactly, unlike lowercase ones such as price.
     */
    @SerializedName("IsFreePlan")
    @Expose
    private String isFreePlan;
    @SerializedName("IsPremium")
    @Expose
    private String isPremium;
    @SerializedName("IsUnlimited")
    @Expose
    private String isUnlimited;
    @SerializedName("PlanID")
    @Expose
    private String planId;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("finalPrice")
    @Expose
    private String finalPrice;
    @SerializedName("transactioncount")
    @Expose
    private String transactionCount;
    @SerializedName("isRecommended")
    @Expose
    private String isRecommended;


    public String getDescription() {
        return description;
    }

    public String getDiscount() {
        return discount;
    }


    public String getDuration() {
        return duration;
    }


    public String getFinalPrice() {
        return finalPrice;
    }

    public String getIsRecommended() {
        return isRecommended;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPrice() {
        return price;
    }

    public String getTransactionCount() {
        return transactionCount;
    }






}
