/*
 * Maps an XML user-details reply through Simple XML. Status, error and token flags come from
 * attributes on the root, and profile, organisation, bank and TOTP data come from child elements.
 * Each value is kept as its raw string, and getters return it unchanged. The errorCode,
 * errorMessage, status and isValidAccessToken attributes are required, so a reply missing one of
 * them fails to deserialize. An absent element, or an absent ts or KYCType attribute, just leaves
 * the field null.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class UserDetailsResponse{
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "KYCType", required = false)
    private String kycType;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "ts", required = false)
    private String ts;
    /**
     * Required here, unlike in the ASP details reply, so even an error reply must carry this
     * attribute to parse.
     */
    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;
    /**
     * The "Adress" element and the "Address" element below are separate mappings, and each getter
     * returns only its own element. A caller that wants whichever one is present must check both.
     */
    @Element(name = "Adress", required = false)
    private String adress;
    @Element(name = "AuthorizedSignaoryName", required = false)
    private String authorizedSignatoryName;
    @Element(name = "BankName", required = false)
    private String bankName;
    @Element(name = "City", required = false)
    private String city;
    /**
     * Element names match by exact case, so this reads a lowercase "country" element.
     */
    @Element(name = "country", required = false)
    private String countryName;
    /**
     * Left as the text sent, with no date parsing or format check.
     */
    @Element(name = "DateofBirth", required = false)
    private String dateofBirth;
    @Element(name = "EmailID", required = false)
    private String emailId;
    @Element(name = "Gender", required = false)
    private String gender;
    @Element(name = "IFSCCode", required = false)
    private String ifscCode;
    /**
     * A string flag rather than a boolean, so callers compare the text themselves.
     */
    @Element(name = "isTOTPEnabled", required = false)
    private String isTOTPEnabled;
    @Element(name = "isdCode", required = false)
    private String isdCode;
    @Element(name = "loginId", required = false)
    private String loginId;
    @Element(name = "MobileNo", required = false)
    private String mobileNo;
    @Element(name = "Name", required = false)
    private String name;
    @Element(name = "OrgAdress", required = false)
    private String orgAdress;
    @Element(name = "OrgName", required = false)
    private String orgName;
    @Element(name = "PANNumber", required = false)
    private String panNumber;
    /**
     * The photo content is kept as the element's text and is not decoded.
     */
    @Element(name = "Photo", required = false)
    private String photo;
    @Element(name = "Pincode", required = false)
    private String pincode;
    @Element(name = "referenceNo", required = false)
    private String referenceNo;
    @Element(name = "State", required = false)
    private String state;
    @Element(name = "Address", required = false)
    private String address;
    /**
     * The account number and the IFSC code are separate optional elements, and either may be
     * present without the other.
     */
    @Element(name = "AccountNumber", required = false)
    private String accountNumber;
    @Element(name = "unitName", required = false)
    private String unitName;
    /**
     * Text of the TOTPSecretKey element, null when absent and returned as-is by its getter.
     */
    @Element(name = "TOTPSecretKey", required = false)
    private String TOTPSecretKey;

    public String getTOTPSecretKey() {
        return TOTPSecretKey;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the "Adress" element; getAddress returns the "Address" element.
     */
    public String getAdress() {
        return adress;
    }

    public String getAuthorizedSignatoryName() {
        return authorizedSignatoryName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCity() {
        return city;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDateofBirth() {
        return dateofBirth;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getGender() {
        return gender;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getIsTOTPEnabled() {
        return isTOTPEnabled;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getKycType() {
        return kycType;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getName() {
        return name;
    }

    public String getOrgAdress() {
        return orgAdress;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPanNumber() {
        return panNumber;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPincode() {
        return pincode;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }
}
