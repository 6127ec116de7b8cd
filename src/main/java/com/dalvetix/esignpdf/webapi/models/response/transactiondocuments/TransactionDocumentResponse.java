/*
 * Simple XML binding for the eSignDocumentListResp root: errorCode, errorMessage, status and
 * isValidAccessToken attributes must be present or parsing fails, while ts and the DocList child
 * may be absent and then stay null.
 */
package com.dalvetix.esignpdf.webapi.models.response.transactiondocuments;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "eSignDocumentListResp")
public class TransactionDocumentResponse {
    @Attribute(name = "errorCode")
    private String  errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;
    @Attribute(name = "ts", required = false)
    private String ts;

    @Element(name = "DocList", required = false)
    private TransactionDocumentList transactionDocumentsList;
}
