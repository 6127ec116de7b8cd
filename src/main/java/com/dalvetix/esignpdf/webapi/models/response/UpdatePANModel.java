/*
 * Reads the attributes of the UpdatePanResp root element through Simple XML, and strict = false
 * lets unknown ones pass.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "UpdatePanResp", strict = false)
public class UpdatePANModel {

    /**
     * The first four attributes must be present, or parsing fails, while txn and SuccessMessage
     * may be left out.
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
     * The XML name starts with a capital letter, and getSuccessMessage returns null when the
     * attribute is absent.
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
