/*
 * Wraps the States entries that sit directly inside the StateList element, with no wrapper
 * element, and exposes them as a list.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class StateList {
    @ElementList(name="States", inline = true, required = false)
    private List<StateListItem> stateListItem;

    /**
     * Null when no States entries were read.
     */
    public List<StateListItem> getStateListItem() {
        return stateListItem;
    }
}
