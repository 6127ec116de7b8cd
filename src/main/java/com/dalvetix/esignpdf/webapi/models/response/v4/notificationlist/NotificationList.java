/*
 * Wraps notification items, skipping undeclared XML content because the root is not strict.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.notificationlist;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "NotificationDetails", strict = false)
public class NotificationList {

    /**
     * Items sit directly in this element with no list wrapper; when none are present the field
     * stays null, not an empty list.
     */
    @ElementList(inline = true, required = false)
    private List<NotificationListItem> notificationListItems = null;

    public List<NotificationListItem> getNotificationListItems() {
        return notificationListItems;
    }

}
