/*
 * Collects the Transaction elements listed directly under a TransactionList element, with no
 * wrapper between them, and lets callers read or replace that list.
 */
package com.dalvetix.esignpdf.webapi.models.response.esigntransaction;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TransactionList", strict = false)
public class ESignTransaction {

    /**
     * Stays null when no Transaction elements are present, because the list is not required.
     */
    @ElementList(inline = true, required = false)
    private List<ESignTransactionItem> ESignTransactionItem = null;

    public List<ESignTransactionItem> getESignTransactionItem() {
        return ESignTransactionItem;
    }

    public void setESignTransactionItem(List<ESignTransactionItem> ESignTransactionItem) {
        this.ESignTransactionItem = ESignTransactionItem;
    }


}
