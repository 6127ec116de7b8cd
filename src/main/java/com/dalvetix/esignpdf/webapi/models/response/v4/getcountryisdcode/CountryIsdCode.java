/*
 * Gson model for one country entry, mapping the capitalised JSON keys ISDCode, CountryName, ID and
 * CountryCode onto string fields.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryIsdCode {
    @Expose
    @SerializedName("ISDCode")
    private String isdCode;
    @Expose
    @SerializedName("CountryName")
    private String countryName;
    /**
     * The "ID" key lands in countryId as a string, so ids compare as text, not numbers. Any absent
     * key leaves null.
     */
    @Expose
    @SerializedName("ID")
    private String countryId;
    @Expose
    @SerializedName("CountryCode")
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public String getCountryId() {
        return countryId;
    }
}
