/*
 * Collects Transaction entries as an inline list with no wrapper, leaving the list null when the
 * reply holds none.
 */
package com.dalvetix.esignpdf.webapi.models.response.subscribertransactions;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class SubscriberTransactionList {

    @ElementList(
            inline = true,

            required = false

    )

    private List<SubscriberTransactionItem> subscriberTransactionItem;


}
