/*
 * Gson model whose only mapped content is the "KYCdetails" object, read into KycDetails. An absent
 * key leaves null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardResponse {

    @Expose
    @SerializedName("KYCdetails")
    private KycDetails kycDetails;

    public KycDetails getKycDetails() {
        return kycDetails;
    }
}
