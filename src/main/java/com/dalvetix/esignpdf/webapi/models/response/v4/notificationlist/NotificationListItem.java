/*
 * Holds one notification entry read from XML attributes: application, operator and partner
 * identifiers, notification types, a video recording link and a type. Each is kept as the raw
 * string, or null when the attribute is missing, and nothing here parses or checks it.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.notificationlist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * This root keeps Simple's default strict matching, so an attribute not declared below makes
 * reading the item fail.
 */
@Root(name = "NotificationDetails")
public class NotificationListItem {

    @Attribute(name = "dscApplicationID", required = false)
    private String dscApplicationID;
    @Attribute(name = "notificationType", required = false)
    private String notificationType;
    @Attribute(name = "operatorCode", required = false)
    private String operatorCode;
    @Attribute(name = "partnerID", required = false)
    private String partnerID;

    /**
     * A separate attribute from notificationType; either may be absent independently of the other.
     */
    @Attribute(name = "responseNotificationType", required = false)
    private String responseNotificationType;

    @Attribute(name = "videorecordingURL", required = false)
    private String videorecordingURL;

    @Attribute(name = "type", required = false)
    private String type;

    @Attribute(name = "id", required = false)
    private String id;

    public String getDscApplicationID() {
        return dscApplicationID;
    }


    public String getNotificationType() {
        return notificationType;
    }


    public String getOperatorCode() {
        return operatorCode;
    }


    public String getPartnerID() {
        return partnerID;
    }


    public String getResponseNotificationType() {
        return responseNotificationType;
    }

    public String getVideorecordingURL() {
        return videorecordingURL;
    }

    public String getType() {
        return type;
    }
}
