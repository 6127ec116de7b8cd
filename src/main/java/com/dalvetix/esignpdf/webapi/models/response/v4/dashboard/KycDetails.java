/*
 * Gson model for the KYC, plan and account state nested under "KYCdetails" in the dashboard
 * response. Gson fills the private fields by their @SerializedName keys, and callers read them
 * through plain getters. There are no setters, so an instance holds exactly what one response
 * carried. The four signing and notification counts are ints, while flags, dates, identifiers and
 * even trailPlanCount are kept as the strings received, leaving any parsing or comparison to
 * callers.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KycDetails {
    /**
     * The JSON key is matched exactly as spelled in the annotation, which differs from the field
     * name. Renaming the field leaves parsing unchanged, but editing the key string would stop it
     * matching JSON that uses the current key.
     */
    @Expose
    @SerializedName("pendingFreeeMudhraSigningCount")
    private int pendingFreeMudhraSigningCount;
    /**
     * Validity dates for each plan are raw strings. Nothing here parses them, so a format change
     * surfaces only where callers interpret them.
     */
    @Expose
    @SerializedName("aadhaarPlanValidTill")
    private String aadhaarPlanValidTill;
    @Expose
    @SerializedName("eSignPlanValidTill")
    private String eSignPlanValidTill;
    @Expose
    @SerializedName("dalveTixKYCValidTill")
    private String dalveTixKycValidTill;
    /**
     * Renewal, enablement and completion flags are strings, not booleans, so checks must compare
     * text. A missing key yields null rather than false.
     */
    @Expose
    @SerializedName("isAadhaarPlanRenewal")
    private String isAadhaarPlanRenewal;
    @Expose
    @SerializedName("iseSignPlanRenewal")
    private String isESignPlanRenewal;
    @Expose
    @SerializedName("isRenewalInitiatedFromKPL")
    private String isRenewalInitiatedFromKpl;
    @Expose
    @SerializedName("isPushNotificationEnabled")
    private String isPushNotificationEnabled;
    @Expose
    @SerializedName("isCombinedPlanEnabled")
    private String isCombinedPlanEnabled;
    /**
     * isTOTPEnabled and TOTPSecretKey are separate keys. The secret is held and returned as plain
     * text exactly as received.
     */
    @Expose
    @SerializedName("isTOTPEnabled")
    private String isTotpEnabled;
    @Expose
    @SerializedName("TOTPSecretKey")
    private String totpSecretKey;
    @Expose
    @SerializedName("getPendingApplicationsForMobileNumber")
    private String pendingApplicationsForMobileNumber;
    /**
     * A missing count key leaves the int at 0, so absence and a true zero look the same. A
     * non-numeric value makes Gson fail the whole parse.
     */
    @Expose
    @SerializedName("pendingFreeSigningCount")
    private int pendingFreeSigningCount;
    @Expose
    @SerializedName("partnerInitiatedApplicationRefID")
    private String partnerInitiatedApplicationRefId;
    @Expose
    @SerializedName("kycType")
    private String kycType;
    /**
     * The completion flags for Aadhaar info, personal info, address, document upload and video,
     * and isCAApproved, are separate strings. Nothing here checks that they agree with one another
     * or with kycType.
     */
    @Expose
    @SerializedName("isAadhaarInfoCompleted")
    private String isAadhaarInfoCompleted;
    @Expose
    @SerializedName("isPersonalInfoCompleted")
    private String isPersonalInfoCompleted;
    @Expose
    @SerializedName("isAddressInfoCompleted")
    private String isAddressInfoCompleted;
    @Expose
    @SerializedName("isDocumentUploadCompleted")
    private String isDocumentUploadCompleted;
    @Expose
    @SerializedName("isVideoCompleted")
    private String isVideoCompleted;
    @Expose
    @SerializedName("isCAApproved")
    private String isCaApproved;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("isEmailUpdated")
    private String isEmailUpdated;
    /**
     * isKYCExpired and isKYCExpiringSoon are independent strings. The model does not derive either
     * from dalveTixKYCValidTill.
     */
    @Expose
    @SerializedName("isKYCExpired")
    private String isKycExpired;
    @Expose
    @SerializedName("isKYCExpiringSoon")
    private String isKycExpiringSoon;
    @Expose
    @SerializedName("accountType")
    private String accountType;
    @Expose
    @SerializedName("accountName")
    private String accountName;
    @Expose
    @SerializedName("isAadhaarLinked")
    private String isAadhaarLinked;
    @Expose
    @SerializedName("isAadhaarPlanValid")
    private String isAadhaarPlanValid;
    @Expose
    @SerializedName("iseSignPlanValid")
    private String isESignPlanValid;
    /**
     * trailPlanCount is a string, unlike the int counts, so callers must parse it.
     * trailPlanExpireDate is parsed but has no getter.
     */
    @Expose
    @SerializedName("trailPlanCount")
    private String trailPlanCount;
    @Expose
    @SerializedName("trailPlanExpireDate")
    private String trailPlanExpireDate;
    @Expose
    @SerializedName("isTrialPlanMapped")
    private String isTrialPlanMapped;
    @Expose
    @SerializedName("username")
    private String username;
    /**
     * uidToken and aadhaarLast4Digit are kept verbatim, and this class does no formatting or
     * checking of them.
     */
    @Expose
    @SerializedName("uidToken")
    private String uidToken;
    @Expose
    @SerializedName("aadhaarLast4Digit")
    private String aadhaarLast4Digit;
    @Expose
    @SerializedName("isKPLUser")
    private String isKplUser;
    @Expose
    @SerializedName("eSignNotificationCount")
    private int eSignNotificationCount;
    /**
     * This count maps its own key beside pendingFreeSigningCount and the Mudhra count. Nothing
     * here sums or compares them.
     */
    @Expose
    @SerializedName("pendingFreeAadhaarSigningCount")
    private int pendingFreeAadhaarSigningCount;

    /**
     * Getters return fields as parsed, with no defaults, so String getters may return null and int
     * getters 0 for absent keys.
     */
    public String getPartnerInitiatedApplicationRefId() {
        return partnerInitiatedApplicationRefId;
    }

    public int getPendingFreeAadhaarSigningCount() {
        return pendingFreeAadhaarSigningCount;
    }

    public int getPendingFreeSigningCount() {
        return pendingFreeSigningCount;
    }

    public int getPendingFreeMudhraSigningCount() {
        return pendingFreeMudhraSigningCount;
    }

    public String getTotpSecretKey() {
        return totpSecretKey;
    }

    public String getUidToken() {
        return uidToken;
    }

    public String getUsername() {
        return username;
    }

    public String getDalveTixKycValidTill() {
        return dalveTixKycValidTill;
    }

    public int getESignNotificationCount() {
        return eSignNotificationCount;
    }

    public String getESignPlanValidTill() {
        return eSignPlanValidTill;
    }

    public String getAadhaarLast4Digit() {
        return aadhaarLast4Digit;
    }

    public String getAadhaarPlanValidTill() {
        return aadhaarPlanValidTill;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getGender() {
        return gender;
    }

    public String getPendingApplicationsForMobileNumber() {
        return pendingApplicationsForMobileNumber;
    }

    public String getIsAadhaarInfoCompleted() {
        return isAadhaarInfoCompleted;
    }

    public String getIsAadhaarLinked() {
        return isAadhaarLinked;
    }

    public String getIsAadhaarPlanRenewal() {
        return isAadhaarPlanRenewal;
    }

    public String getIsAadhaarPlanValid() {
        return isAadhaarPlanValid;
    }

    public String getIsAddressInfoCompleted() {
        return isAddressInfoCompleted;
    }

    public String getIsCaApproved() {
        return isCaApproved;
    }

    public String getIsCombinedPlanEnabled() {
        return isCombinedPlanEnabled;
    }

    public String getIsDocumentUploadCompleted() {
        return isDocumentUploadCompleted;
    }

    public String getIsEmailUpdated() {
        return isEmailUpdated;
    }

    public String getIsKplUser() {
        return isKplUser;
    }

    public String getIsKycExpired() {
        return isKycExpired;
    }

    public String getIsPersonalInfoCompleted() {
        return isPersonalInfoCompleted;
    }

    public String getIsPushNotificationEnabled() {
        return isPushNotificationEnabled;
    }

    public String getIsRenewalInitiatedFromKpl() {
        return isRenewalInitiatedFromKpl;
    }

    public String getIsTotpEnabled() {
        return isTotpEnabled;
    }

    public String getIsVideoCompleted() {
        return isVideoCompleted;
    }

    public String getIsESignPlanRenewal() {
        return isESignPlanRenewal;
    }

    public String getIsESignPlanValid() {
        return isESignPlanValid;
    }

    public String getKycType() {
        return kycType;
    }

    public String getLocation() {
        return location;
    }

    public String getIsKycExpiringSoon() {
        return isKycExpiringSoon;
    }

    public String getTrailPlanCount() {
        return trailPlanCount;
    }

    public String getIsTrialPlanMapped() {
        return isTrialPlanMapped;
    }
}
