/*
 * Simple XML model for the SubsciptionplanResp document. Status, token validity and error details
 * arrive as root attributes, and the subscriptionHistory child element is mapped through
 * CurrentPlanItemList to its entries.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.currentplans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SubsciptionplanResp")
public class CurrentPlanResponse {

    /**
     * All attributes and the child are optional, and a missing one leaves null. Callers therefore
     * null-check getCurrentPlanList() and its list before iterating.
     */
    @Attribute(name = "status", required = false)
    private String status;
    @Attribute(name = "isValidAccessToken", required = false)
    private String isValidAccessToken;
    @Attribute(name = "ver", required = false)
    private String ver;
    @Attribute(name = "ts", required = false)
    private String ts;
    @Attribute(name = "txn", required = false)
    private String txn;
    @Attribute(name = "errorCode", required = false)
    private String errorCode;
    @Attribute(name = "errorMessage", required = false)
    private String errorMessage;
    @Element(name = "subscriptionHistory", required = false)
    private CurrentPlanItemList currentPlanList;

    public CurrentPlanItemList getCurrentPlanList() {
        return currentPlanList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getStatus() {
        return status;
    }

}
