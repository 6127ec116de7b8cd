/*
 * Holds the parsed XML reply of a notification list call: status, error and token-validity
 * attributes on the root plus one wrapped element of items, with each absent value left null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.notificationlist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "getNotificationListResp")
public class GetNotificationListResp {

    @Attribute(name = "errorCode", required = false)
    private String errorCode;

    @Attribute(name = "errorMessage", required = false)
    private String errorMessage;

    @Attribute(name = "isValidAccessToken", required = false)
    private String isValidAccessToken;

    @Attribute(name = "txn", required = false)
    private String txn;

    /**
     * Matched by this child element name; when it is absent the getter returns null, so check it
     * before reading items.
     */
    @Element(name = "getNotificationList", required = false)
    private NotificationList notificationList;

    @Attribute(name = "status", required = false)
    private String status;

    public String getErrorMessage() {
        return errorMessage;
    }


    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }


    public NotificationList getNotificationList() {
        return notificationList;
    }


    public String getStatus() {
        return status;
    }
}
