/*
 * Root model for a GetStateListResp reply: seven required attributes carry the count, token
 * validity, transaction details and status, and an optional StateList element carries the states.
 * Because strict is left at its default, unexpected attributes or elements make the read fail.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetStateListResp")
public class StateListModel {
    @Attribute(name = "TotalNoOfStates")
    private String totalNoOfStates;

    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;

    @Attribute(name = "txn")
    private String transactionID;

    @Attribute(name = "ts")
    private String timeStamp;

    @Attribute(name = "errorCode")
    private String errorCode;

    @Attribute(name = "errorMessage")
    private String errorMessage;

    @Attribute(name = "status")
    private String status;

    /**
     * Null when the reply has no StateList element.
     */
    @Element(name = "StateList", required = false)
    private StateList stateList;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    /**
     * May return null, so callers must check it before calling getStateListItem, which can itself
     * return null.
     */
    public StateList getStateList() {
        return stateList;
    }

    public String getStatus() {
        return status;
    }
}
