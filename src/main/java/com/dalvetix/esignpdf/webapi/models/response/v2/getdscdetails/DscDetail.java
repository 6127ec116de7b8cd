/*
 * Gson binding for one DSC record: identifiers, certificate text, status, requested and validity
 * dates, and the Is* capability flags, all strings except the Integer Slno. Instances order
 * themselves by applicationId in descending string order, so sorting a list of them puts the
 * lexicographically largest id first.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.getdscdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DscDetail implements Comparable<DscDetail>{

    @SerializedName("ApplicationID")
    @Expose
    private String applicationId;
    @SerializedName("CertificateDetails")
    @Expose
    private String certificateDetails;
    @SerializedName("CheckStatusLink")
    @Expose
    private String checkStatusLink;
    @SerializedName("commonName")
    @Expose
    private String commonName;
    @SerializedName("IsDownloadable")
    @Expose
    private String isDownloadable;
    @SerializedName("IsIssueRoot2014")
    @Expose
    private String isIssueRoot2014;
    @SerializedName("IsIssueRoot2022")
    @Expose
    private String isIssueRoot2022;
    @SerializedName("IsReissuable")
    @Expose
    private String isReissuable;
    @SerializedName("IsRevokable")
    @Expose
    private String isRevokable;
    @SerializedName("partnerID")
    @Expose
    private String partnerId;
    @SerializedName("operatorID")
    @Expose
    private String operatorId;
    @SerializedName("RequestedDate")
    @Expose
    private String requestedDate;
    /**
     * Integer rather than int, so a missing Slno stays null instead of becoming 0.
     */
    @SerializedName("Slno")
    @Expose
    private Integer slno;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("TypeDescription")
    @Expose
    private String typeDescription;
    @SerializedName("ValidFrom")
    @Expose
    private String validFrom;
    @SerializedName("ValidUpto")
    @Expose
    private String validUpto;

    public String getTypeDescription() {
        return typeDescription;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidUpto() {
        return validUpto;
    }

    /**
     * Compares the other id against this one, which reverses natural String order; the comparison
     * is character-wise, not numeric, so ids "9" and "10" sort as "9" then "10" because '9' is
     * greater than '1'. A null applicationId on either side throws NullPointerException, and equal
     * ids compare as 0.
     */
    @Override
    public int compareTo(DscDetail o) {
        return o.applicationId.compareTo(this.applicationId);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getCertificateDetails() {
        return certificateDetails;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getIsDownloadable() {
        return isDownloadable;
    }

    public String getIsIssueRoot2014() {
        return isIssueRoot2014;
    }

    public String getIsIssueRoot2022() {
        return isIssueRoot2022;
    }

    public String getIsReissuable() {
        return isReissuable;
    }

    public String getIsRevokable() {
        return isRevokable;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public String getStatus() {
        return status;
    }
}
