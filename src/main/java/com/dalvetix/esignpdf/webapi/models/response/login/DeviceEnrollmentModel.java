/*
 * Maps the RegisterDeviceResp XML reply with the Simple XML framework. strict=false lets unknown
 * elements and attributes pass without failing the parse.
 */
package com.dalvetix.esignpdf.webapi.models.response.login;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(
        name = "RegisterDeviceResp",
        strict = false
)
public class DeviceEnrollmentModel {

    /**
     * status, errorCode and errorMessage keep the default required=true, so a reply missing any of
     * them fails to deserialize. The child elements below are optional and stay null when absent.
     */
    @Attribute(
            name = "status"
    )
    private String status;
    @Attribute(
            name = "errorCode"
    )
    private String errorCode;
    @Attribute(
            name = "errorMessage"
    )
    private String errorMessage;

    @Element(
            name = "SignerId",
            required = false
    )
    private String signerId;

    @Element(
            name = "loginId",
            required = false
    )
    private String loginId;


    @Element(
            name = "accessToken",
            required = false
    )
    private String accessToken;



}
