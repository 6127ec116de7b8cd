/*
 * Maps the XML reply to a combined authenticate-and-sign request, which Simple XML reads from the
 * root element named in @Root. Seven attributes are required. The signed-document URL, the PKCS7
 * data and the DocBase64 element are optional and stay null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the root carry attributes or child elements not mapped here without failing
 * the parse.
 */
@Root(name = "authenticateandAadhaarSignResp", strict = false)
public class AuthenticateandAadhaarSignResp {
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
    @Attribute(name = "signedDocUrl", required = false)
    private String signedDocUrl;
    @Attribute(name = "PKCS7Data", required = false)
    private String pkcs7Data;
    /**
     * Unlike the other fields, this value is read from the text of a child element, not from an
     * attribute.
     */
    @Element(name = "DocBase64", required = false)
    private String DocBase64;

    public String getDocBase64() {
        return DocBase64;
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

    public String getPkcs7Data() {
        return pkcs7Data;
    }

    public String getStatus() {
        return status;
    }
}
