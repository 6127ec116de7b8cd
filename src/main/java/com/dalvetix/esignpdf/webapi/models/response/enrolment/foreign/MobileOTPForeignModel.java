/*
 * Holds the three required attributes of a GetMobileOTPForeignResp root. Unmapped content is
 * ignored because the root is non-strict.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.foreign;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "GetMobileOTPForeignResp", strict = false)
public class MobileOTPForeignModel {
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "status")
    private String status;
}
