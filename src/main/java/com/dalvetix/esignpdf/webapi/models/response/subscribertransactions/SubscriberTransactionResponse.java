/*
 * Maps the GetESignTansactionListResp XML reply: four required status attributes, optional txn, ts
 * and totalTransactionCount, and an optional TransactionList element parsed into
 * SubscriberTransactionList.
 */
package com.dalvetix.esignpdf.webapi.models.response.subscribertransactions;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(
        name = "GetESignTansactionListResp"
)
public class SubscriberTransactionResponse {


    @Attribute(
            name = "status",
            required = true
    )

    private String status;

    @Attribute(
            name = "errorCode",
            required = true
    )

    private String errorCode;

    /**
     * isValidAccessToken is required here, whereas PaymentHistoryResponse makes it optional, so a
     * reply without it fails this parse.
     */
    @Attribute(
            name = "isValidAccessToken",
            required = true
    )

    private String isValidAccessToken;

    @Attribute(
            name = "errorMessage",
            required = true
    )

    private String errorMessage;

    @Attribute(
            name = "txn",
            required = false

    )

    private String txn;


    @Attribute(
            name = "ts",
            required = false

    )

    private String ts;


    @Attribute(
            name = "totalTransactionCount",
            required = false

    )

    private String totalTransactionCount;


    /**
     * A missing TransactionList leaves this null. totalTransactionCount is kept as text and is not
     * compared with the item count.
     */
    @Element(
            name = "TransactionList",

            required = false

    )

    private SubscriberTransactionList subscriberTransaction;






}
