/*
 * Simple XML binding for one Document element; its four attributes are required by default, so a
 * missing one fails the parse.
 */
package com.dalvetix.esignpdf.webapi.models.response.transactiondocuments;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Document")
public class TransactionDocumentListItem {
    @Attribute(name = "id")
    private String id;
    @Attribute(name = "docInfo")
    private String docInfo;
    @Attribute(name = "docUrl")
    private String docUrl;
    @Attribute(name = "DocumentHash")
    private String documentHash;
}
