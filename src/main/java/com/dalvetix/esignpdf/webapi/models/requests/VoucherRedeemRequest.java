/*
 * A request body that redeems a voucher code of a given type, along with the creating IP and the
 * usual identity and version fields.
 */
package com.dalvetix.esignpdf.webapi.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherRedeemRequest {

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

    @SerializedName("voucherCode")
    @Expose
    private String voucherCode;

    @SerializedName("voucherType")
    @Expose
    private String voucherType;

    /**
     * The key here is createdIp, while AccountRequest uses createdip. JSON keys are
     * case-sensitive, so each class must keep the exact casing its endpoint expects.
     */
    @SerializedName("createdIp")
    @Expose
    private String createdIp;

    @SerializedName("userAccountID")
    @Expose
    private String usID;


    /**
     * voucherType is the last argument, after userAccountID, even though its field sits before
     * createdIp. The account id is stored in usID and sent as userAccountID.
     */
    public VoucherRedeemRequest(String ver, String ts, String txn, String kycid, String accessToken,
                                String voucherCode, String createdIp, String userAccountID,String voucherType) {
        this.accessToken = accessToken;
        this.kycID = kycid;
        this.ts = ts;
        this.txn = txn;
        this.ver = ver;
        this.voucherCode = voucherCode;
        this.createdIp = createdIp;
        this.usID = userAccountID;
        this.voucherType = voucherType;

    }
}
