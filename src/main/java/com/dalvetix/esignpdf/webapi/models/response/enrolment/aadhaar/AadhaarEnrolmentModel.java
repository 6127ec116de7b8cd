/*
 * Captures the attributes of an AdharEnrolmentResp XML root. With strict = false, Simple XML skips
 * attributes and elements that are not mapped here. The errorCode, errorMessage and status
 * attributes must be present, and the other four stay null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.aadhaar;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "AdharEnrolmentResp", strict = false)
public class AadhaarEnrolmentModel {
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "paymentType", required = false)
    private String paymentType;
    @Attribute(name = "signerID", required = false)
    private String signerID;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "ts", required = false)
    private String ts;
    @Attribute(name = "ver", required = false)
    private String ver;
}
