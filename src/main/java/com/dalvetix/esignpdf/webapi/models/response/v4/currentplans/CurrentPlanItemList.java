/*
 * Holds the subscriptionHistoryDetails entries of a subscriptionHistory element as a list.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.currentplans;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class CurrentPlanItemList {

    /**
     * Inline means entries sit directly in the parent, with no wrapper. If none are present, the
     * list stays null.
     */
    @ElementList(inline = true, name = "subscriptionHistoryDetails", required = false)
    private List<CurrentPlanItem> currentPlanItems;

    public List<CurrentPlanItem> getCurrentPlanItems() {
        return currentPlanItems;
    }
}
