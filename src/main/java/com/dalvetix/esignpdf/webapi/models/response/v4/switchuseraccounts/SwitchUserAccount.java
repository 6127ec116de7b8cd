/*
 * Gson model of one account a user can switch to: username, account type, organisation name, KYC
 * id and display name, each null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SwitchUserAccount {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("accountType")
    @Expose
    private String accountType;
    @SerializedName("orgName")
    @Expose
    private String orgName;
    /**
     * The JSON key kycID maps to the field kycId; the field can be renamed, but the annotation
     * must keep the exact key.
     */
    @SerializedName("kycID")
    @Expose
    private String kycId;
    @SerializedName("name")
    @Expose
    private String name;

    public String getAccountType() {
        return accountType;
    }

    public String getKycId() {
        return kycId;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }
}
