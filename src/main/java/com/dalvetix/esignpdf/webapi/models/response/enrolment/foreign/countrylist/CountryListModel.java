/*
 * Root model for a GetCountryResp reply, combining status and error attributes with an optional
 * nested list of countries.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.foreign.countrylist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetCountryResp")
public class CountryListModel {
    /**
     * This attribute is required by default, like every attribute here not marked required =
     * false, so reading a reply that lacks it fails.
     */
    @Attribute(name ="TotalNoOfCountries")
    private String totalNoOfCountries;

    @Attribute(name ="txn", required = true)
    private String transactionID;
    @Attribute(name ="ts", required = true)
    private String timeStamp;

    @Attribute(name ="errorCode")
    private String errorCode;

    @Attribute(name ="errorMessage")
    private String errorMessage;

    @Attribute(name ="status")
    private String status;

    @Element(name = "CountryList", required = false)
    private CountryList countryList;
}
