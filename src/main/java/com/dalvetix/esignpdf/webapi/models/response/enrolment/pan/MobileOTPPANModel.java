/*
 * Captures the status and error attributes of a GetOTPResp reply, each required, and ignores any
 * other content.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.pan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "GetOTPResp", strict = false)
public class MobileOTPPANModel {

    @Attribute(name ="errorCode")
    private String errorCode;
    @Attribute(name ="errorMessage")
    private String errorMessage;
    @Attribute(name ="status")
    private String status;
}
