/*
 * Maps the paymentHistoryResp XML reply: status attributes, paging and token fields, and a nested
 * paymentHistory element holding PaymentHistoryList. Unlike the login models, every attribute here
 * is optional, so a reply of only the root element still parses with all fields null. The root
 * does not set strict=false, so under Simple's default strict reading an unmapped attribute or
 * element raises an error instead of being skipped.
 */
package com.dalvetix.esignpdf.webapi.models.response.paymennthistory;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(
        name = "paymentHistoryResp"
)
public class PaymentHistoryResponse {

    @Attribute(
            name = "txn",
            required = false
    )
    private String txn;
    @Attribute(
            name = "errorCode",
            required = false
    )
    private String errorCode;
    @Attribute(
            name = "errorMessage",
            required = false
    )
    private String errorMessage;
    @Attribute(
            name = "status",
            required = false
    )
    private String status;

    @Attribute(
            name = "totalCount",
            required = false
    )
    private String totalCount;

    @Attribute(
            name = "isValidAccessToken",
            required = false
    )
    private String isValidAccessToken;

    /**
     * To reach the entries, a caller goes through getPaymentHistoryList and then
     * getPaymentHistoryItem, checking for null at both steps because either element may be
     * missing.
     */
    @Element(
            name = "paymentHistory",
            required = false
    )
    private PaymentHistoryList paymentHistoryList;

    @Attribute(
            name = "ver",
            required = false
    )
    private String ver;

    @Attribute(
            name = "ts",
            required = false
    )
    private String ts;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public PaymentHistoryList getPaymentHistoryList() {
        return paymentHistoryList;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalCount() {
        return totalCount;
    }

}
