/*
 * Gathers the PaymentDetails entries inside paymentHistory as an inline list. With no entries, the
 * getter returns null, not an empty list.
 */
package com.dalvetix.esignpdf.webapi.models.response.paymennthistory;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class PaymentHistoryList {

    @ElementList(
            name = "PaymentDetails", inline = true, required = false
    )
    private List<PaymentHistoryItem> paymentHistoryItem;

    public List<PaymentHistoryItem> getPaymentHistoryItem() {
        return paymentHistoryItem;
    }

}
