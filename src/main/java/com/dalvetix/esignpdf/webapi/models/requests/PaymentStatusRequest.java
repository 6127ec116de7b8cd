/*
 * Carries the payment status query to Gson as one JSON body. The ver, ts and txn fields sit at the
 * same level as the KYC session fields, not inside a nested object. The fields are private and
 * have no getters, so the constructor sets them once and only reflection reads them.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the payment status calls. paymentTxnID carries the id the caller picked for the payment.
 */
public class PaymentStatusRequest {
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

    @SerializedName("paymentTxnID")
    @Expose
    private String paymentTxnID;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    public PaymentStatusRequest(String ver, String ts, String txn, String kycID, String accessToken, String paymentTxnID, String usID) {
        this.ver = ver;
        this.ts = ts;
        this.txn = txn;
        this.kycID = kycID;
        this.accessToken = accessToken;
        this.paymentTxnID = paymentTxnID;
        this.usID = usID;
    }
}
