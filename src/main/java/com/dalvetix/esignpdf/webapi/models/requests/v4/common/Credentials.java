package com.dalvetix.esignpdf.webapi.models.requests.v4.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for Credentials field
 */
public class Credentials {
    /**
     * Field names differ in case from the wire keys "userAccountID" and "primaryKYCID". Renaming a
     * field is harmless, but editing an annotation changes the JSON.
     */
    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;
    @SerializedName("primaryKYCID")
    @Expose
    private String primaryKycId;

    /**
     * Constructor for the request body using userAccountId and primaryKycId fields
     * @param userAccountId     user account id
     * @param primaryKycId      primary kyc id
     */
    public Credentials(String userAccountId, String primaryKycId) {
        this.userAccountId      = userAccountId;
        this.primaryKycId       = primaryKycId;
    }
}
