/*
 * Non-strict model of the VaalidateAadhaarResp root with three required attributes: errorCode,
 * errorMessage and status. Anything else in the reply is ignored.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.aadhaar;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "VaalidateAadhaarResp", strict = false)
public class ValidateAadhaarXmlStepTwoModel {
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "status")
    private String status;
}
