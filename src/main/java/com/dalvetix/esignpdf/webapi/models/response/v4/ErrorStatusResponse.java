/*
 * Maps an XML error-status reply. Simple XML reads each field from the attribute named in its
 * @Attribute, and only the status, token-validity and error fields have getters.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4;

import org.simpleframework.xml.Attribute;

public class ErrorStatusResponse {
    /**
     * Simple XML treats these attributes as required by default, so a reply lacking any of them
     * fails to parse.
     */
    @Attribute(name = "ver")
    private String ver;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;
    @Attribute(name = "txn")
    private String txn;
    @Attribute(name = "ts")
    private String ts;
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getStatus() {
        return status;
    }
}
