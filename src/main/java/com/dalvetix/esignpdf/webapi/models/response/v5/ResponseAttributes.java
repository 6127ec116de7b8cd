/*
 * Maps the status, transaction, timestamp, version, error and token-validity attributes of an XML
 * reply with Simple XML.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5;

import org.simpleframework.xml.Attribute;

public class ResponseAttributes {


    /**
     * These attributes do not set required = false, so Simple treats each one as required, and
     * reading fails if any is missing from the element.
     */
    @Attribute(name = "status")
    private String status;

    @Attribute(name = "txn")
    private String txn;

    @Attribute(name = "ts")
    private String ts;

    @Attribute(name = "ver")
    private String ver;

    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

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
