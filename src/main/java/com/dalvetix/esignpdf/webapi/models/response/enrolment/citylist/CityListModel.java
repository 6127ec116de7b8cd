/*
 * Models the GetCityListResp XML reply. The optional CityList element holds the entries, and every
 * root attribute is required, so a reply missing TotalNoOfCities or txn, for example, fails to
 * deserialize. When CityList is absent, getCityList returns null. Callers must also allow for a
 * null item list inside it.
 */
package com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetCityListResp")
public class CityListModel {
    @Element(name = "CityList", required = false)
    private CityList cityList;
    @Attribute(name = "errorCode")
    private String errorCode;
    @Attribute(name = "errorMessage")
    private String errorMessage;
    @Attribute(name = "isValidAccessToken")
    private String isValidAccessToken;
    @Attribute(name = "status")
    private String status;
    @Attribute(name = "ts")
    private String timeStamp;
    @Attribute(name = "TotalNoOfCities")
    private String totalNoOfCities;
    @Attribute(name = "txn")
    private String transactionID;

    public CityList getCityList() {
        return cityList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidAccessToken() {
        return isValidAccessToken;
    }

    public String getStatus() {
        return status;
    }
}
