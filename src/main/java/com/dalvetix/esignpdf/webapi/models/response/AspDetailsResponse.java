/*
 * Holds the attributes of an XML reply read by the Simple XML framework, and each getter returns
 * one of them as the raw string with no parsing or default. The status, errorCode and errorMessage
 * attributes are required, so a reply that lacks any of them fails to deserialize. The other
 * attributes are optional and stay null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;

public class AspDetailsResponse {
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "responseURL", required = false)
    private String responseURL;
    @Attribute(name = "aspId", required = false)
    private String aspId;
    @Attribute(name = "txn", required = false)
    private String txn;
    @Attribute(name = "resCode", required = false)
    private String resCode;
    @Attribute(name = "aspOrgName", required = false)
    private String aspOrgName;
    /**
     * Kept as the attribute's text rather than a boolean, so callers compare the string
     * themselves.
     */
    @Attribute(name = "isValidAccessToken", required = false)
    private String isValidAccessToken;
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;

    public String getAspId() {
        return aspId;
    }

    public String getAspOrgName() {
        return aspOrgName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResponseURL() {
        return responseURL;
    }

    public String getStatus() {
        return status;
    }

    public String getTxn() {
        return txn;
    }
}
