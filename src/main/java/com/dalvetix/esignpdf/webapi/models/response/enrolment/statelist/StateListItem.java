/*
 * Holds the optional id and StateName attributes of one state entry, which are read-only after
 * parsing.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "States")
public class StateListItem {
    @Attribute(name ="id", required = false)
    private String id;

    @Attribute(name ="StateName", required = false)
    private String stateName;

    /**
     * Null when the entry has no id attribute.
     */
    public String getId() {
        return id;
    }

    public String getStateName() {
        return stateName;
    }
}
