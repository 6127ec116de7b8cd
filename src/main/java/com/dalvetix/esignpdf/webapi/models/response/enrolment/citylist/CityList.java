/*
 * Collects the City elements that sit directly inside CityList, since inline means there is no
 * extra wrapper. The list is null when no City elements appear.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class CityList {
    @ElementList(name = "City", inline = true, required = false)
    private List<CityListItem> cityListItem;

    public List<CityListItem> getCityListItem() {
        return cityListItem;
    }
}
