/*
 * Gson model pairing the shared ResponseMeta with the "countryList" array of CountryIsdCode
 * entries.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode;

import com.dalvetix.esignpdf.webapi.models.response.v4.common.ResponseMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryListResponse {
    @Expose
    @SerializedName("meta")
    private ResponseMeta meta;
    /**
     * Without a "countryList" key the list stays null, so callers check it and meta's status
     * before use.
     */
    @Expose
    @SerializedName("countryList")
    private List<CountryIsdCode> countryList = null;

    public List<CountryIsdCode> getCountryList() {
        return countryList;
    }

    public ResponseMeta getMeta() {
        return meta;
    }
}
