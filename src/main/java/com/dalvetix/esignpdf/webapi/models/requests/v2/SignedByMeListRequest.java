/*
 * Carries the list filter to the server as Gson JSON: the session fields identify the caller, and
 * the other fields narrow and page the result. Every value is a String, the page count included,
 * so dates and numbers must be formatted before construction.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Page of the signed-by-me list, filtered by date range and transaction status.
 */
public class SignedByMeListRequest {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    /**
     * fromDate and toDate are sent as transactionFromDate and transactionToDate. The class does
     * not check that the first comes before the second.
     */
    @SerializedName("transactionFromDate")
    @Expose
    private String fromDate;

    @SerializedName("transactionToDate")
    @Expose
    private String toDate;

    @SerializedName("transactionStatus")
    @Expose
    private String transactionStatus;

    @SerializedName("paginationcount")
    @Expose
    private String paginationcount;

    public SignedByMeListRequest(String accessToken, String kycID, String usID, String fromDate, String toDate, String transactionStatus, String paginationcount) {
        this.accessToken = accessToken;
        this.kycID = kycID;
        this.usID = usID;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.transactionStatus = transactionStatus;
        this.paginationcount = paginationcount;
    }
}
