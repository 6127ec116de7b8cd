/*
 * Captures the required status and error attributes of a SaveVideoResp reply and ignores anything
 * else in it.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.videorecording;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SaveVideoResp", strict = false)
public class SaveVideoModel {
    @Attribute(name ="errorCode")
    private String errorCode;
    @Attribute(name ="errorMessage")
    private String errorMessage;
    @Attribute(name ="status")
    private String status;
}
