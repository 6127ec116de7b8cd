/*
 * Reads the attributes of the PerformSignforHashResp root element through Simple XML. Only
 * errorCode, errorMessage, isValidAccessToken and status are required. The timestamp, transaction
 * id, ASP fields, response URL and resCode may each be missing, and then their getters return
 * null.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "PerformSignforHashResp", strict = false)
public class PerformSignforHashModel {


    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "txn",required = false)
    private String txn;

    @Attribute(name = "ts",required = false)
    private String ts;

    @Attribute(name = "status")
    private String status;

    @Attribute(name = "aspOrgName", required = false)
    private String aspOrgName;

    @Attribute(name = "aspId", required = false)
    private String aspId;


    /**
     * responseURL is stored as a plain String, and nothing here checks its form.
     */
    @Attribute(name = "responseURL", required = false)
    private String responseURL;

    /**
     * resCode is optional as well, so a reply can carry a status without a resCode.
     */
    @Attribute(name = "resCode",required = false)
    private String resCode;

    public String getAspId() {
        return aspId;
    }

    public String getAspOrgName() {
        return aspOrgName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResponseURL() {
        return responseURL;
    }

    public String getStatus() {
        return status;
    }
}
