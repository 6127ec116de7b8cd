/*
 * Asks for one page of results. The page marker goes out as the string paginationcount next to the
 * token, KYC id and account id.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaginatedRequest {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("paginationcount")
    @Expose
    private String paginationcount;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    public PaginatedRequest(String accessToken, String id, String paginationcount, String usID) {
        this.accessToken = accessToken;
        this.kycID = id;
        this.paginationcount = paginationcount;
        this.usID = usID;
    }
}
