/*
 * Maps the ForgotPINResp XML reply to three required attributes. strict=false ignores any other
 * content, while a missing status, errorCode or errorMessage fails the parse.
 */
package com.dalvetix.esignpdf.webapi.models.response.login;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(
        name = "ForgotPINResp",
        strict = false
)
public class ForgotPINModel {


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
