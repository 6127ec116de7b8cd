/*
 * Gson target for the applicant details returned when a quick eSign form is started: identity,
 * contact, address and certificate data, all kept as strings. Gson binds each field by its
 * @SerializedName, so most keys match the field names, while the upper-case keys DOB and PAN are
 * renamed to dateOfBirth and pan.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.initiatequickesignform;

import com.google.gson.annotations.SerializedName;

public class QuickEsignApplicationDetails {
    /**
     * Held as text so that a code with a leading zero, such as "012345", is not shortened to
     * 12345.
     */
    @SerializedName ( "pincode" )
    private String pincode;
    @SerializedName ( "aadhaarLast4Digit" )
    private String aadhaarLast4Digit;
    @SerializedName ( "address" )
    private String address;
    @SerializedName ( "gender" )
    private String gender;
    @SerializedName ( "classofCertificate" )
    private String classofCertificate;
    @SerializedName ( "city" )
    private String city;
    @SerializedName ( "mobileNumber" )
    private String mobileNumber;
    @SerializedName ( "photo" )
    private String photo;
    @SerializedName ( "emailID" )
    private String emailID;
    @SerializedName ( "applicantName" )
    private String applicantName;
    @SerializedName ( "transactionId" )
    private String transactionId;
    @SerializedName ( "responseCode" )
    private String responseCode;
    @SerializedName ( "certificateTypeName" )
    private String certificateTypeName;
    /**
     * Gson key matching is case-sensitive, so only "DOB" fills this field; a reply keyed "dob"
     * would leave it null.
     */
    @SerializedName ( "DOB" )
    private String dateOfBirth;
    @SerializedName ( "uidToken" )
    private String uidToken;
    @SerializedName ( "state" )
    private String state;
    /**
     * Validity is stored as sent, with no date or number parsing, so its format is whatever the
     * server returns.
     */
    @SerializedName ( "validity" )
    private String validity;
    /**
     * userType is plain text; callers compare it as a string, and it is null when the key is
     * absent.
     */
    @SerializedName ( "userType" )
    private String userType;
    @SerializedName ( "sigFileName" )
    private String sigFileName;
    /**
     * Like DOB, this is filled only from the exact upper-case key PAN.
     */
    @SerializedName ( "PAN" )
    private String pan;

    public String getAadhaarLast4Digit ( ) {
        return aadhaarLast4Digit;
    }

    public String getAddress ( ) {
        return address;
    }

    public String getApplicantName ( ) {
        return applicantName;
    }

    public String getCertificateTypeName ( ) {
        return certificateTypeName;
    }

    public String getClassofCertificate ( ) {
        return classofCertificate;
    }

    public String getDateOfBirth ( ) {
        return dateOfBirth;
    }

    public String getEmailID ( ) {
        return emailID;
    }

    public String getGender ( ) {
        return gender;
    }

    public String getMobileNumber ( ) {
        return mobileNumber;
    }

    public String getPan ( ) {
        return pan;
    }

    public String getPincode ( ) {
        return pincode;
    }

    public String getResponseCode ( ) {
        return responseCode;
    }

    public String getSigFileName ( ) {
        return sigFileName;
    }

    public String getTransactionId ( ) {
        return transactionId;
    }

    public String getUidToken ( ) {
        return uidToken;
    }

    public String getUserType ( ) {
        return userType;
    }

    public String getValidity ( ) {
        return validity;
    }
}
