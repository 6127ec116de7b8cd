/*
 * Maps the status, error, ts, txn and ver attributes of a VerifyPANInfoResp reply, all required;
 * unknown content is skipped because strict is off.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.pan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "VerifyPANInfoResp", strict = false)
public class ValidatePANStepTwoModel {
    @Attribute(name ="errorCode")
    private String errorCode;
    @Attribute(name ="errorMessage")
    private String errorMessage;
    @Attribute(name ="status")
    private String status;

    @Attribute(name ="ts")
    private String ts;

    @Attribute(name ="txn")
    private String txn;

    @Attribute(name ="ver")
    private String ver;
}
