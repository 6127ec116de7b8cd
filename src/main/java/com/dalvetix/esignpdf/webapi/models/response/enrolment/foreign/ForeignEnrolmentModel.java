/*
 * Non-strict model of the SaveDetailsForiegnResp root. Only signerID is optional, so ts, txn and
 * ver must appear along with errorCode, errorMessage and status for the reply to parse.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.foreign;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SaveDetailsForiegnResp", strict = false)
public class ForeignEnrolmentModel {
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "signerID", required = false)
    private String signerID;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "ts")
    private String ts;
    @Attribute(name = "txn")
    private String txn;
    @Attribute(name = "ver")
    private String ver;
}
