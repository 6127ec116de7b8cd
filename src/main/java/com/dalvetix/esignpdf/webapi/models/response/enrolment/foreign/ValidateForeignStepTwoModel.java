/*
 * Maps the ForeignEnrolmentStepTwoResp root in non-strict mode. All six attributes (errorCode,
 * errorMessage, ver, ts, txn and status) are required for the reply to deserialize.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.foreign;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="ForeignEnrolmentStepTwoResp", strict = false)
public class ValidateForeignStepTwoModel {
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "ver")
    private String ver;
    @Attribute(name = "ts")
    private String ts;
    @Attribute(name = "txn")
    private String txn;
    @Attribute(name = "status")
    private String status;
}
