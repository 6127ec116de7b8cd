/*
 * Carries the session fields together with one address, all as strings, for Gson to write under
 * the keys shown. The constructor stores its eleven arguments in field order, and the class offers
 * no way to read or change them afterwards.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.addressinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "request" object of AddressInfoRequest. hasBeenUpdated is sent as "1" or "0".
 */
public class AddressInfoDetails {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("kycID")
    @Expose
    private String kycID;

    @SerializedName("userAccountID")
    @Expose
    private String usID;

    /**
     * The Java name isdCode is sent as ISDCode, in upper case.
     */
    @SerializedName("ISDCode")
    @Expose
    private String isdCode;

    @SerializedName("category")
    @Expose
    private String category;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * pincode is a String, so any leading zeros survive serialization.
     */
    @SerializedName("pincode")
    @Expose
    private String pincode;

    @SerializedName("country")
    @Expose
    private String country;

    /**
     * Because this flag is a String, it is written in quotes rather than as a JSON boolean or
     * number.
     */
    @SerializedName("hasBeenUpdated")
    @Expose
    private String hasBeenUpdated;

    public AddressInfoDetails(String accessToken, String kycID, String usID, String isdCode, String category, String address, String city, String state, String pincode, String country, String hasBeenUpdated) {
        this.accessToken = accessToken;
        this.kycID = kycID;
        this.usID = usID;
        this.isdCode = isdCode;
        this.category = category;
        this.address = address;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.country = country;
        this.hasBeenUpdated = hasBeenUpdated;
    }
}
