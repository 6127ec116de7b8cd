/*
 * Maps a CurrentPlanDetails element whose four attributes are all optional strings, so any absent
 * one stays null. Dates and price are kept as raw text.
 */
package com.dalvetix.esignpdf.webapi.models.response.paymennthistory;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(
        name = "CurrentPlanDetails"
)
public class SdCurrentPlanItem {


    @Attribute(name = "Description",required = false)
    private String description;


    @Attribute(name = "Price",required = false)
    private String price;


    @Attribute(name = "ValidFrom",required = false)
    private String validFrom;

    @Attribute(name = "ValidTill",required = false)
    private String validTill;
}
