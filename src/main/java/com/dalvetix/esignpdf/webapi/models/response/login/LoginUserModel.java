/*
 * Maps the ValidateAccessTokenResp XML reply, whose data all arrives as attributes of the root
 * element with no child elements. strict=false ignores anything unmapped.
 */
package com.dalvetix.esignpdf.webapi.models.response.login;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(
        name = "ValidateAccessTokenResp",
        strict = false
)
public class LoginUserModel {


    @Attribute(
            name = "status"
    )
    private String status;
    @Attribute(
            name = "errorCode"
    )
    private String errorCode;
    @Attribute(
            name = "errorMessage"
    )
    private String errorMessage;

    @Attribute(
            name = "originator"
    )
    private String originator;
    @Attribute(
            name = "isActive"
    )
    private String isActive;

    /**
     * Only SignerId and loginId are optional. Every other attribute keeps the default
     * required=true, so a reply lacking, for example, KYCType fails deserialization rather than
     * leaving the field null. Attribute names are matched exactly, including their mixed case.
     */
    @Attribute(
            name = "SignerId",
            required = false
    )
    private String signerId;

    @Attribute(
            name = "loginId",
            required = false
    )
    private String loginId;

    @Attribute(
            name = "KYCType"
    )
    private String kycType;

    /**
     * Flags such as CAApproval and panPresent are stored as the raw attribute text, with no
     * conversion to boolean.
     */
    @Attribute(
            name = "CAApproval"
    )
    private String isCAApproved;


    @Attribute(
            name = "CARejectedStatus"
    )
    private String caRejectedStatus;



    @Attribute(
            name = "panPresent"
    )
    private String panPresent;


    @Attribute(
            name = "isFreePlan"
    )
    private String isFreePlan;

    @Attribute(
            name = "IsValidPlan"
    )
    private String isValidPlan;


    @Attribute(
            name = "IsVideoCompleted"
    )
    private String isVideoCompleted;

    @Attribute(
            name = "TestAccount"
    )
    private String isTestAccount;


    @Attribute(
            name = "IsKYCAccountExpired"
    )
    private String isKYCAccountExpired;


}
