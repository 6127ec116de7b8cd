/*
 * A request body for buying a plan: the caller's identity fields, the plan id, the billing name
 * and address, a GSTIN, an email, an optional coupon and the user account id, all as strings under
 * the keys shown.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanPurchaseRequest {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("planID")
    @Expose
    private String planID;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("txn")
    @Expose
    private String txn;

    @SerializedName("ver")
    @Expose
    private String ver;

    @SerializedName("ts")
    @Expose
    private String ts;

    @SerializedName("billingAddress")
    @Expose
    private String billingAddress;

    @SerializedName("billingCity")
    @Expose
    private String billingCity;

    @SerializedName("billingState")
    @Expose
    private String billingState;

    @SerializedName("billingCountry")
    @Expose
    private String billingCountry;

    @SerializedName("billingPincode")
    @Expose
    private String billingPincode;

    @SerializedName("billingName")
    @Expose
    private String billingName;

    @SerializedName("customerGSTIN")
    @Expose
    private String customerGSTIN;

    @SerializedName("emailID")
    @Expose
    private String emailID;

    @SerializedName("couponCode")
    @Expose
    private String couponCode;

    @SerializedName("userAccountID")
    @Expose
    private String userAccountID;

    /**
     * The parameter order does not follow the field order. After planID it goes state, city,
     * address, name, country, then GSTIN, pincode, coupon, account id, and emailId last. With
     * sixteen String parameters, any misplaced argument still compiles and lands in the wrong JSON
     * key. billingGSTIN is sent under customerGSTIN, and emailId under emailID.
     */
    public PlanPurchaseRequest(String ver, String ts, String txn, String kycid, String accessToken,
                               String planID, String billingState, String billingCity,
                               String billingAddress, String billingName, String billingCountry,
                               String billingGSTIN, String billingPincode, String couponCode, String userAccountID,
                               String emailId) {
        this.accessToken = accessToken;
        this.planID = planID;
        this.kycID = kycid;
        this.ts = ts;
        this.txn = txn;
        this.ver = ver;
        this.billingState = billingState;
        this.billingCity = billingCity;
        this.billingAddress = billingAddress;
        this.billingName = billingName;
        this.billingCountry = billingCountry;
        this.customerGSTIN = billingGSTIN;
        this.billingPincode = billingPincode;
        this.couponCode = couponCode;
        this.userAccountID = userAccountID;
        this.emailID = emailId;
    }
}
