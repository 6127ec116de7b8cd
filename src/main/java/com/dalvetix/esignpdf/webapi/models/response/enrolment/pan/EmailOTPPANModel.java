/*
 * Reads the status and error attributes of an EmailOTPPANResp reply; strict = false lets extra
 * attributes or elements through without failing the read.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.pan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "EmailOTPPANResp", strict = false)
public class EmailOTPPANModel {

    @Attribute(name ="errorCode")
    private String errorCode;

    @Attribute(name ="errorMessage")
    private String errorMessage;

    @Attribute(name ="status")
    private String status;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatus() {
        return status;
    }
}
