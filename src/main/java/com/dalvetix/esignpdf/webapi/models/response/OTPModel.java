/*
 * Reads the attributes of the GetOTPResp root element with Simple XML. errorCode, errorMessage and
 * status are required, SuccessMessage is optional, and only errorMessage and status have getters.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "GetOTPResp", strict = false)
public class OTPModel {

    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "status")
    private String status;

    @Attribute(name = "SuccessMessage", required = false)
    private String successMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatus() {
        return status;
    }
}
