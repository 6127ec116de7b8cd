/*
 * Holds the values sent as "info" in QuickDsGetMobileOtpRequest, pairing a purpose with the user's
 * account and KYC identifiers.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v6.quickdsgetmobileotp;

import com.google.gson.annotations.SerializedName;

public class QuickDsGetMobileOtpDetails {

    @SerializedName("purpose")
    private String purpose;

    /**
     * The mobile number and the country code are kept as separate strings, and no formatting or
     * validation is applied before serialization.
     */
    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("userAccountID")
    private String userAccountId;

    @SerializedName("kycID")
    private String kycId;

    public QuickDsGetMobileOtpDetails(String purpose, String mobileNumber, String countryCode, String userAccountId, String kycId) {
        this.purpose = purpose;
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
        this.userAccountId = userAccountId;
        this.kycId = kycId;
    }
}
