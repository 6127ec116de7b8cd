/*
 * Reads a ValidatePANResp reply; all five attributes are required, so a reply missing
 * uidAddressProof or uidPAN fails to parse even when the status and error fields are present.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.pan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ValidatePANResp", strict = false)
public class ValidatePANStepOneModel {
    @Attribute(name ="errorCode")
    private String errorCode;
    @Attribute(name ="errorMessage")
    private String errorMessage;
    @Attribute(name ="status")
    private String status;
    @Attribute(name ="uidAddressProof")
    private String uidAddressProof;
    @Attribute(name ="uidPAN")
    private String uidPAN;
}
