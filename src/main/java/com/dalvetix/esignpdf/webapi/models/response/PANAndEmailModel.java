/*
 * Reads the attributes of the GetPanAndEmailDetailsResp root element with Simple XML and ignores
 * undeclared ones. The first five attributes are required, while the PAN, the email and the update
 * flag are optional.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "GetPanAndEmailDetailsResp", strict = false)
public class PANAndEmailModel {

    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "txn")
    private String txn;

    @Attribute(name = "status")
    private  String status;

    /**
     * The XML name is panNo while the field is panNumber, and binding follows the annotation.
     */
    @Attribute(name = "panNo",required = false)
    private  String panNumber;

    @Attribute(name = "emailId",required = false)
    private  String emailID;

    /**
     * This is kept as a String and not parsed to a boolean. getPanUpdated returns null when the
     * attribute is absent, so comparisons must allow for null.
     */
    @Attribute(name = "panUpdated",required = false)
    private  String panUpdated;

    public String getEmailID() {
        return emailID;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getPanNumber() {
        return panNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getPanUpdated() {
        return panUpdated;
    }
}
