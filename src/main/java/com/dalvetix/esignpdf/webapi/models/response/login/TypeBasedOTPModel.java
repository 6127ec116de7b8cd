/*
 * Maps the GetTypeBasedOTPResp XML reply to its required status, errorCode and errorMessage
 * attributes, ignoring other content because strict is false.
 */
package com.dalvetix.esignpdf.webapi.models.response.login;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(
        name = "GetTypeBasedOTPResp",
        strict = false
)
public class TypeBasedOTPModel {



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
}
