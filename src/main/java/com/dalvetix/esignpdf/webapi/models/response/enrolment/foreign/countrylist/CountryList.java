/*
 * Holds the country entries that are parsed from the CountryList element of a country list reply.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.foreign.countrylist;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class CountryList {
    @ElementList(name="CountryISDCodeItem", inline = true, required = false)
    private List<CountryListItem> countryListItem;
}
