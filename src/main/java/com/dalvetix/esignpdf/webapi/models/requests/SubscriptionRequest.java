/*
 * A request body that asks about or sets up a subscription. Besides the identity fields it carries
 * an enrollment flag and a subscription type, both sent as strings.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionRequest {

    @SerializedName("ver")
    @Expose
    private String ver;

    @SerializedName("ts")
    @Expose
    private String ts;

    @SerializedName("txn")
    @Expose
    private String txn;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    /**
     * The flag is a String, so the server gets whatever text the caller passes, such as "true" or
     * "1", rather than a JSON boolean.
     */
    @SerializedName("isEnrollment")
    @Expose
    private String isEnrollment;

    @SerializedName("subscriptionType")
    @Expose
    private String subscriptionType;

    @SerializedName("userAccountID")
    @Expose
    private String userAccountID;


    /**
     * userAccountID comes before subscriptionType in the arguments, although the fields are
     * declared the other way round. Both are strings, so swapping them compiles silently.
     */
    public SubscriptionRequest(String ver, String ts, String txn, String kycID, String accessToken,String isEnrollment, String userAccountID, String subscriptionType) {
        this.ver = ver;
        this.ts = ts;
        this.txn = txn;
        this.kycID = kycID;
        this.accessToken = accessToken;
        this.isEnrollment = isEnrollment;
        this.userAccountID = userAccountID;
        this.subscriptionType = subscriptionType;
    }


}
