/*
 * Maps the AuthenticateandeSignResp XML reply through Simple XML. Most values are attributes of
 * the root element, while the document content arrives as a child DocBase64 element. Because
 * strict = false, attributes and elements not declared here are ignored instead of failing the
 * parse.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AuthenticateandeSignResp", strict = false)
public class AuthAndSignModel {

    /**
     * Any attribute without required = false must be present, or Simple XML rejects the whole
     * response.
     */
    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "txn")
    private String txn;

    @Attribute(name = "ts")
    private String ts;

    @Attribute(name = "ver")
    private String ver;

    @Attribute(name = "status")
    private String status;

    /**
     * This is an optional child element, read as element text rather than as an attribute. When it
     * is absent, getDocBase64 returns null, so callers must check before use.
     */
    @Element(name = "DocBase64", required = false)
    private String docBase64;

    @Attribute(name = "transactionStatus", required = false)
    private String transactionStatus;

    @Attribute(name = "signedDocUrl", required = false)
    private String signedDocUrl;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getDocBase64() {
        return docBase64;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

}
