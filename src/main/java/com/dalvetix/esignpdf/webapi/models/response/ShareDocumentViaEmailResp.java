/*
 * Reads the required errorCode, errorMessage and status attributes of shareDocumentResp through
 * Simple XML, and it exposes no getters.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "shareDocumentResp", strict = false)
public class ShareDocumentViaEmailResp {

    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "status")
    private String status;

}
