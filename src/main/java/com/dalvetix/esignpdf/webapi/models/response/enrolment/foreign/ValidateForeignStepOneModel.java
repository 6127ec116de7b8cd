/*
 * Reads the ValidateForiegnEnrolmentResp root without strict checking. The errorCode,
 * errorMessage, status, ts, txn and ver attributes are all required. The uidIDproof and
 * uidAddressProof attributes may be absent and then stay null.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.foreign;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ValidateForiegnEnrolmentResp", strict = false)
public class ValidateForeignStepOneModel {
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "ts")
    private String ts;
    @Attribute(name = "txn")
    private String txn;
    @Attribute(name = "ver")
    private String ver;
    @Attribute(name = "uidIDproof", required = false)
    private String uidIDproof;
    @Attribute(name = "uidAddressProof", required = false)
    private String uidAddressProof;

}
