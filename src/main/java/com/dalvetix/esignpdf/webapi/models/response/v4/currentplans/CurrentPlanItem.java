/*
 * Simple XML model for one subscriptionHistoryDetails entry, whose description, type and validity
 * bounds all come from XML attributes.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.currentplans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "subscriptionHistoryDetails")
public class CurrentPlanItem {

    /**
     * Every attribute is optional, so an entry missing one still parses and the matching getter
     * returns null. Dates stay as raw text.
     */
    @Attribute(name = "description", required = false)
    private String description;
    @Attribute(name = "subscriptionType", required = false)
    private String subscriptionType;
    @Attribute(name = "validFrom", required = false)
    private String validFrom;
    @Attribute(name = "validTill", required = false)
    private String validTill;

    public String getDescription() {
        return description;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTill() {
        return validTill;
    }
}
