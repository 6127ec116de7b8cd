/*
 * Holds the Simple XML list of document entries found directly inside the DocList element.
 */
package com.dalvetix.esignpdf.webapi.models.response.transactiondocuments;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class TransactionDocumentList {
    @ElementList(inline = true, required = false)
    private List<TransactionDocumentListItem> TransactionDocumentListItem;

}
