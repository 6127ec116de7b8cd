/*
 * Maps a SavePANDetailsResp reply: the status, error, ts, txn and ver attributes must be present,
 * while paymentType and signerID may be missing.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.pan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SavePANDetailsResp", strict = false)
public class PANEnrolmentModel {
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

    /**
     * Left null when the reply omits it, as is signerID below.
     */
    @Attribute(name ="paymentType",required = false)
    private String paymentType;

    @Attribute(name ="signerID", required = false)
    private String signerID;

}
