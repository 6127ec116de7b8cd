/*
 * One City entry. Its id and CityName attributes are both optional, so either getter may return
 * null, and the id stays a string.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "City")
public class CityListItem {
    @Attribute(name = "id", required = false)
    private String id;
    @Attribute(name = "CityName", required = false)
    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public String getId() {
        return id;
    }
}
