/*
 * Reads DownloadSignedDocRes through Simple XML. The status values are required root attributes,
 * while the document content is an optional DocBase64 child element.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DownloadSignedDocRes", strict = false)
public class DownloadSignedDocModel {

    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "status")
    private String status;

    /**
     * This is read as element text, not as an attribute. getDocBase64 returns null when the
     * element is absent, so check before use.
     */
    @Element(name = "DocBase64", required = false)
    private String docBase64;

    public String getDocBase64() {
        return docBase64;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getStatus() {
        return status;
    }
}
