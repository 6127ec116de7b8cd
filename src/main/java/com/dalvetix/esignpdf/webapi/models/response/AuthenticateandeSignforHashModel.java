/*
 * Reads the attributes of the AuthenticateandeSignforHashResp root element with Simple XML and
 * ignores any it does not declare.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "AuthenticateandeSignforHashResp", strict = false)
public class AuthenticateandeSignforHashModel {

    /**
     * errorCode, errorMessage, isValidAccessToken and status are required, so a reply lacking any
     * of them fails to parse.
     */
    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "txn", required = false)
    private String txn;

    /**
     * Optional PKCS7Data attribute; getPkcs7Data returns null when the reply omits it.
     */
    @Attribute(name = "PKCS7Data", required = false)
    private String pkcs7Data;

    @Attribute(name = "ts", required = false)
    private String ts;

    @Attribute(name = "status")
    private String status;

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
