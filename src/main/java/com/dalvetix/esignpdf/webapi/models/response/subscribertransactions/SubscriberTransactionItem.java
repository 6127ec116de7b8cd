/*
 * Maps one Transaction element of the eSign transaction list reply to fourteen string attributes.
 */
package com.dalvetix.esignpdf.webapi.models.response.subscribertransactions;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(
        name = "Transaction"
)
public class SubscriberTransactionItem {


    /**
     * None of the attributes sets required=false, so each defaults to required. One Transaction
     * lacking, say, signedDocUrl makes the whole reply fail to deserialize rather than yielding a
     * null field.
     */
    @Attribute(
            name = "id"
    )

    private String id;


    @Attribute(
            name = "aspName"
    )

    private String aspName;


    @Attribute(
            name = "aspOrgName"
    )

    private String aspOrgName;

    /**
     * noOfDocURL is stored as the raw attribute text. No count is parsed from it or checked
     * against docUrl here.
     */
    @Attribute(
            name = "noOfDocURL"
    )

    private String noOfDocURL;


    @Attribute(
            name = "docUrl"
    )

    private String docUrl;


    @Attribute(
            name = "signedDocUrl"
    )

    private String signedDocUrl;

    @Attribute(
            name = "transactionDate"
    )

    private String transactionDate;

    @Attribute(
            name = "esignRequestDate"
    )

    private String esignRequestDate;


    @Attribute(
            name = "transactionStatus"
    )

    private String transactionStatus;


    @Attribute(
            name = "aspId"
    )

    private String aspId;

    @Attribute(
            name = "errCode"
    )

    private String errCode;

    @Attribute(
            name = "errMsg"
    )

    private String errMsg;


    /**
     * Names such as ResponseURL and EsignResponseCode differ in case from the camelCase ones and
     * must match the XML exactly.
     */
    @Attribute(
            name = "ResponseURL"
    )

    private String responseURL;


    @Attribute(
            name = "EsignResponseCode"
    )

    private String eSignResponseCode;


}
