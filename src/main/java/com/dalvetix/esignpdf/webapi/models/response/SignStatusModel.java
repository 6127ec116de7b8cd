/*
 * Maps six reply attributes with Simple XML, and all six are required because none sets required =
 * false. The class carries no @Root annotation.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;

public class SignStatusModel {

    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "status")
    private String status;

    /**
     * The attribute name is Signstatus with a lower-case s, and matching is case-sensitive.
     */
    @Attribute(name = "Signstatus")
    private String signStatus;

    /**
     * The XML name is SignedURL, and this field has no getter here.
     */
    @Attribute(name = "SignedURL")
    private String signedDocURL;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }


    public String getSignStatus() {
        return signStatus;
    }

    public String getStatus() {
        return status;
    }
}
