/*
 * Receives a customer profile and address as JSON through Gson, with each field's JSON key given
 * by @SerializedName. Every field is marked @Expose, so the mapping stays the same whether or not
 * the Gson instance is built to include only exposed fields. Keys absent from the JSON leave their
 * fields null, and the class has no setters.
 */
package com.dalvetix.esignpdf.webapi.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerAddressModel {

    @Expose
    @SerializedName("pincode")
    private String pincode;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("address")
    private String address;

    /**
     * This is Integer rather than int, so a missing or null stateID stays null instead of becoming
     * 0. Callers that unbox it must check for null first.
     */
    @Expose
    @SerializedName("stateID")
    private Integer stateID;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    /**
     * Boxed like stateID: an absent cityID stays null, and unboxing it without a check throws.
     */
    @Expose
    @SerializedName("cityID")
    private Integer cityID;

    @Expose
    @SerializedName("customerGSTIN")
    private String customerGSTIN;

    @Expose
    @SerializedName("subscriberName")
    private String subscriberName;

    @Expose
    @SerializedName("district")
    private String district;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("ts")
    private String ts;

    @Expose
    @SerializedName("isValidUser")
    private String isValidUser;

    @Expose
    @SerializedName("emailID")
    private String emailID;

    public String getAddress() {
        return address;
    }

    public Integer getCityID() {
        return cityID;
    }

    public String getCustomerGSTIN() {
        return customerGSTIN;
    }

    public String getDistrict() {
        return district;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIsValidUser() {
        return isValidUser;
    }

    public String getPincode() {
        return pincode;
    }

    public String getState() {
        return state;
    }

    public Integer getStateID() {
        return stateID;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscriberName() {
        return subscriberName;
    }
}
