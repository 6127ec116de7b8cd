/*
 * Reads the attributes of the CancelChangePanResp root element through Simple XML and skips
 * undeclared ones, because strict is false.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "CancelChangePanResp", strict = false)
public class CancelPANRequestModel {

    /**
     * The first four attributes are required and a reply without one of them fails to parse, while
     * txn and SuccessMessage may be missing.
     */
    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "txn", required = false)
    private String txn;

    @Attribute(name = "status")
    private String status;

    /**
     * The attribute name is capitalised in the XML, and getSuccessMessage returns null when it is
     * absent.
     */
    @Attribute(name = "SuccessMessage", required = false)
    private String successMessage;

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

    public String getSuccessMessage() {
        return successMessage;
    }

}
