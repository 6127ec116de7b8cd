/*
 * Maps the XML reply to an OTP verify request, with Simple XML reading every field from an
 * attribute. The first seven attributes are required by default, so a reply missing one fails to
 * parse. otpTxnId, mobileNumber and emailID are marked optional and stay null when absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4;

import org.simpleframework.xml.Attribute;

public class OtpVerifyResponse {
    @Attribute(name = "ver")
    private String ver;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;
    @Attribute(name = "txn")
    private String txn;
    @Attribute(name = "ts")
    private String ts;
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    /**
     * Optional, so check for null before use, for example on a reply that carries only the
     * required attributes.
     */
    @Attribute(name = "otpTxnId",required = false)
    private String otpTxnId;
    @Attribute(name = "mobileNumber",required = false)
    private String mobileNumber;
    @Attribute(name = "emailID",required = false)
    private String emailID;


    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getOtpTxnId() {
        return otpTxnId;
    }

    public String getStatus() {
        return status;
    }

}
