/*
 * Reads the attributes of the DownloadInvoiceRes root element with Simple XML and ignores
 * undeclared ones.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "DownloadInvoiceRes", strict = false)
public class DownloadInvoiceModel {

    /**
     * errorCode, isValidAccessToken, status and errorMessage are required and must all appear.
     */
    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "status")
    private String status;

    /**
     * The invoice content comes as an optional attribute, not an element, and getInvoicePDF
     * returns null when it is missing.
     */
    @Attribute(name = "InvoicePDF", required = false)
    private String invoicePDF;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getInvoicePDF() {
        return invoicePDF;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getStatus() {
        return status;
    }
}
