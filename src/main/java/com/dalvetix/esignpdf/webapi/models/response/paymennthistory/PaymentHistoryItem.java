/*
 * One PaymentDetails entry of a payment history reply. Simple XML reads every annotated field
 * wherever it is declared. All attributes are optional, so any that is not sent stays null, and
 * the getters return the raw text without parsing dates or prices.
 */
package com.dalvetix.esignpdf.webapi.models.response.paymennthistory;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(
        name = "PaymentDetails"
)
public class PaymentHistoryItem {


    /**
     * required=false on each field means a sparse entry still deserializes. Callers of getPrice or
     * getPaymentDate must expect null.
     */
    @Attribute(name = "InvoiceNo",required = false)
    private String invoiceNo;

    @Attribute(name = "Description",required = false)
    private String description;


    @Attribute(name = "InvoiceSlno",required = false)
    private String invoiceSlno;

    @Attribute(name = "PaymentDate",required = false)
    private String paymentDate;

    @Attribute(name = "PaymentStatus",required = false)
    private String paymentStatus;

    @Attribute(name = "PaymentTxnID" ,required = false)
    private String paymentTxnID;

    @Attribute(name = "Price",required = false)
    private String price;

    @Attribute(name = "Validity",required = false)
    private String validity;



    public String getDescription() {
        return description;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceSlno() {
        return invoiceSlno;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentTxnID() {
        return paymentTxnID;
    }

    public String getPrice() {
        return price;
    }

    public String getValidity() {
        return validity;
    }

    /**
     * These three attributes are mapped like the rest even though they follow the getters. Simple
     * reads them by annotation, not by field position.
     */
    @Attribute(name = "subscriptionType",required = false)
    private String subscriptionType;

    @Attribute(name = "PaymentID",required = false)
    private String paymentID;

    @Attribute(name = "id",required = false)
    private String id;







}
