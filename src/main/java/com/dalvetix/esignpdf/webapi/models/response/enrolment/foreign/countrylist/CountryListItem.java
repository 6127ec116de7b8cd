/*
 * Maps the attributes of one CountryISDCodeItem element onto strings; every attribute is optional,
 * so any absent one leaves its field null.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.foreign.countrylist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "CountryISDCodeItem")
public class CountryListItem {
    @Attribute(name ="id", required = false)
    private String id;

    @Attribute(name ="CountryName", required = false)
    private String countryName;

    @Attribute(name ="CountryCode", required = false)
    private String countryCode;

    @Attribute(name ="ISDCode", required = false)
    private String isdCode;

}
