package com.dalvetix.esignpdf.webapi.models.requests.v4.common.dsc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for DscRequest
 */
public class DscRequest {
    /**
     * Both ReissueDscRequest and RevokeDscRequest embed this class, so changing a key here alters
     * both bodies.
     */
    @SerializedName("accessToken")
    @Expose
    private String accessToken;
    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;
    @SerializedName("kycID")
    @Expose
    private String kycId;
    @SerializedName("remarks")
    @Expose
    private String remarks;
    @SerializedName("applicationID")
    @Expose
    private String applicationId;

    /**
     * Constructor for the request body
     *
     * @param accessToken   access token of the user session.
     * @param userAccountID user account id.
     * @param kycID         kyc id.
     * @param remarks       remarks.
     * @param applicationID application id.
     */
    public DscRequest(String accessToken, String userAccountID, String kycID, String remarks, String applicationID) {
        // Parameter names use the wire spelling, but the fields are camel case. The annotations,
        // not these names, decide the JSON keys.
        this.accessToken = accessToken;
        this.userAccountId = userAccountID;
        this.kycId = kycID;
        this.remarks = remarks;
        this.applicationId = applicationID;
    }
}
