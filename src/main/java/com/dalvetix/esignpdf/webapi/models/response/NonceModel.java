/*
 * Reads the attributes of the GetNonceResp root element through Simple XML, and nonce and authID
 * are the only optional ones.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "GetNonceResp", strict = false)
public class NonceModel {

    /**
     * This reply declares no isValidAccessToken attribute, and errorCode, errorMessage, txn,
     * status, ts and ver must all be present.
     */
    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "txn")
    private String txn;

    @Attribute(name = "status")
    private String status;

    @Attribute(name = "ts")
    private String ts;

    @Attribute(name = "ver")
    private String ver;

    /**
     * getNonce and getAuthID return null when the reply leaves these attributes out.
     */
    @Attribute(name = "nonce", required = false)
    private String nonce;

    @Attribute(name = "authID", required = false)
    private String authID;

    public String getAuthID() {
        return authID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getNonce() {
        return nonce;
    }

    public String getStatus() {
        return status;
    }
}
