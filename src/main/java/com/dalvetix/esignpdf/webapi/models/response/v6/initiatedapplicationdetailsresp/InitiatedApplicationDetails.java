/*
 * Gson target for an initiated application's details, with thirteen string fields each bound to
 * its JSON key. Unlike EsignTxnDetails, no field carries @Expose, so a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation would skip them all and leave every getter returning null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.initiatedapplicationdetailsresp;

import com.google.gson.annotations.SerializedName;

public class InitiatedApplicationDetails {

    /**
     * Only the last four digits, kept as text so that leading zeros such as "0123" survive.
     */
    @SerializedName ( "aadhaarLast4Digit" )
    private String aadhaarLast4Digit;
    /**
     * Flags such as isEditable and isAccountExists arrive as text, so callers compare strings and
     * must allow for null when the key is absent.
     */
    @SerializedName ( "isEditable" )
    private String isEditable;
    @SerializedName ( "certificateValidity" )
    private String certificateValidity;
    @SerializedName ( "uidToken" )
    private String uidToken;
    @SerializedName ( "isAccountExists" )
    private String isAccountExists;
    @SerializedName ( "emailID" )
    private String emailID;
    @SerializedName ( "mobileNo" )
    private String mobileNo;
    /**
     * Bound to the all-lowercase key pannumber; Gson matches names exactly, so a reply spelling it
     * panNumber would leave this null.
     */
    @SerializedName ( "pannumber" )
    private String pannumber;
    @SerializedName ( "certificateType" )
    private String certificateType;
    @SerializedName ( "operatorID" )
    private String operatorID;
    @SerializedName ( "partnerName" )
    private String partnerName;
    @SerializedName ( "applicationCategory" )
    private String applicationCategory;
    @SerializedName ( "applicationType" )
    private String applicationType;

    public String getAadhaarLast4Digit ( ) {
        return aadhaarLast4Digit;
    }

    public String getApplicationCategory ( ) {
        return applicationCategory;
    }

    public String getApplicationType ( ) {
        return applicationType;
    }

    public String getCertificateType ( ) {
        return certificateType;
    }

    public String getCertificateValidity ( ) {
        return certificateValidity;
    }

    public String getEmailID ( ) {
        return emailID;
    }

    public String getIsAccountExists ( ) {
        return isAccountExists;
    }

    public String getIsEditable ( ) {
        return isEditable;
    }

    public String getMobileNo ( ) {
        return mobileNo;
    }

    public String getOperatorID ( ) {
        return operatorID;
    }

    public String getPannumber ( ) {
        return pannumber;
    }

    public String getPartnerName ( ) {
        return partnerName;
    }

    public String getUidToken ( ) {
        return uidToken;
    }
}
