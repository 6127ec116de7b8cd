/*
 * Reads the VaalidateAadhaarxmlResp root in non-strict mode. It requires errorCode, errorMessage
 * and status, and leaves the optional isEmailsent flag null when it is missing.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.aadhaar;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "VaalidateAadhaarxmlResp", strict = false)
public class ValidateAadhaarXmlStepOneModel {
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "isEmailsent", required = false)
    private String isEmailSent;
    @Attribute(name = "status")
    private String status;
}
