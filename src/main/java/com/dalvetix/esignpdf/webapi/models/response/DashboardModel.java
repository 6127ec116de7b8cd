/*
 * Reads the attributes of the dashboardResp root element with Simple XML into private fields, and
 * the class declares no getters. Because strict = false, the reply may carry attributes not listed
 * here.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "dashboardResp", strict = false)
public class DashboardModel {

    /**
     * Every attribute here is required except loginId and SignerId, so a reply lacking any other
     * one fails to parse.
     */
    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "status")
    private String status;

    @Attribute(name = "originator")
    private String originator;

    @Attribute(name = "isActive")
    private String isActive;

    /**
     * XML attribute names are case-sensitive, so IsValidPlan, IsKYCAccountExpired and the other
     * capitalised names must match exactly.
     */
    @Attribute(name = "IsValidPlan")
    private String isValidPlan;

    @Attribute(name = "isTrailPlan")
    private String isTrailPlan;

    @Attribute(name = "trailEndDate")
    private String trailEndDate;

    @Attribute(name = "trailPendingCount")
    private String trailPendingCount;

    @Attribute(name = "loginId", required = false)
    private String loginId;

    @Attribute(name = "isFreePlan")
    private String isFreePlan;

    @Attribute(name = "IsKYCAccountExpired")
    private String isKYCAccountExpired;

    @Attribute(name = "panPresent")
    private String panPresent;

    /**
     * The field name differs from the XML key CAApproval, and binding follows the annotation, as
     * it does for TestAccount below.
     */
    @Attribute(name = "CAApproval")
    private String isCAApproval;

    @Attribute(name = "IsVideoCompleted")
    private String isVideoCompleted;

    @Attribute(name = "CARejectedStatus")
    private String caRejectedStatus;

    @Attribute(name = "KYCType")
    private String kycType;

    @Attribute(name = "TestAccount")
    private String isTestAccount;

    /**
     * IspaymentInitiated and SignerId start with a capital letter as field names. Simple XML binds
     * by the annotation name, not the field name.
     */
    @Attribute(name = "IspaymentInitiated")
    private String IspaymentInitiated;

    @Attribute(name = "SignerId", required = false)
    private String SignerId;
}
