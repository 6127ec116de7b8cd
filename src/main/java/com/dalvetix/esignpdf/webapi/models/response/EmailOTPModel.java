/*
 * Reads the attributes of the GetEmailOTPResp root element with Simple XML and ignores unknown
 * ones.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "GetEmailOTPResp", strict = false)
public class EmailOTPModel {

    /**
     * errorCode, errorMessage, isValidAccessToken and status are required. txn and SuccessMessage
     * are optional and have no getters here.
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
}
