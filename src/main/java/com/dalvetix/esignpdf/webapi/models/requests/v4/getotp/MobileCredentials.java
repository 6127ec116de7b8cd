package com.dalvetix.esignpdf.webapi.models.requests.v4.getotp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileCredentials {
    /**
     * The country code and number are separate strings. The constructor takes isdCode first, and
     * swapping the two still compiles.
     */
    @SerializedName("isdCode")
    @Expose
    private String isdCode;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;

    /**
     * Constructor for the request body using mobileNumber and isdCode fields
     *
     * @param isdCode      ISD Code
     * @param mobileNumber mobile number
     */
    public MobileCredentials(String isdCode, String mobileNumber) {
        this.isdCode                = isdCode;
        this.mobileNumber           = mobileNumber;
    }
}
