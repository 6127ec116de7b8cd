/*
 * A request body that applies a coupon code to a subscription plan, wrapped in the usual version,
 * timestamp, transaction, KYC id, access token and user account id fields.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponSubscriptionRequest {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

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

    @SerializedName("couponCode")
    @Expose
    private String couponCode;

    @SerializedName("subscriptionPlanID")
    @Expose
    private String subscriptionPlanID;


    @SerializedName("userAccountID")
    @Expose
    private String usID;


    /**
     * The arguments run ver, ts, txn, kycid, accessToken, couponCode, subscriptionPlanID, usID.
     * Every one is a String, so the compiler cannot catch a misordered call, and usID goes out as
     * userAccountID.
     */
    public CouponSubscriptionRequest(String ver, String ts, String txn, String kycid, String accessToken,
                                     String couponCode, String subscriptionPlanID,
                                     String usID) {
        this.accessToken = accessToken;
        this.kycID = kycid;
        this.ts = ts;
        this.txn = txn;
        this.ver = ver;
        this.couponCode = couponCode;
        this.subscriptionPlanID = subscriptionPlanID;
        this.usID = usID;
    }



}
