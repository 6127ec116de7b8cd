/*
 * A request body for account calls that sends the version, timestamp and transaction id together
 * with the KYC id, access token, creating IP and user account id.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountRequest {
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

    @SerializedName("createdip")
    @Expose
    private String createdip;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    /**
     * All seven arguments are strings, so a swapped pair still compiles. Note that id comes before
     * accessToken here and lands in kycID, while usID is sent under the key userAccountID.
     */
    public AccountRequest(String ver, String ts, String txn, String id, String accessToken,
                          String createdip, String usID) {
        this.accessToken = accessToken;
        this.kycID = id;
        this.ts = ts;
        this.txn = txn;
        this.ver = ver;
        this.createdip = createdip;
        this.usID = usID;
    }

}
