/*
 * Reads a VideoInitResp reply: the status and error attributes are required, while the token, KYC
 * type, video URL and transaction id are optional and stay null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.videorecording;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "VideoInitResp", strict = false)
public class InitiateVideoRecordingModel {
    @Attribute(name ="errorCode")
    private String errorCode;
    @Attribute(name ="errorMessage")
    private String errorMessage;
    @Attribute(name ="status")
    private String status;

    /**
     * Filled from the token attribute, despite the field name responseCode.
     */
    @Attribute(name ="token", required = false)
    private String responseCode;
    @Attribute(name ="KYCType", required = false)
    private String kycType;
    @Attribute(name ="VideoURL", required = false)
    private  String videoURL;
    @Attribute(name ="transactionId", required = false)
    private String transactionId;
}
