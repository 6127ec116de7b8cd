package com.dalvetix.esignpdf.webapi.models.requests.v4.additionalinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for additional user details
 */
public class UserAdditionalDetails {
    /**
     * All four values are plain strings sent exactly as passed. This class does no formatting or
     * validation, so the caller decides the date-of-birth and gender format.
     */
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("pan")
    @Expose
    private String pan;
    @SerializedName("dateOfBirth")
    @Expose
    private String dateOfBirth;
    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * Constructor for the request body using username, pan, dateOfBirth and gender fields
     * @param username      user name
     * @param pan           user pan
     * @param dateOfBirth   user date of birth
     * @param gender        user gender
     */
    public UserAdditionalDetails(String username, String pan, String dateOfBirth, String gender) {
        this.username       = username;
        this.pan            = pan;
        this.dateOfBirth    = dateOfBirth;
        this.gender         = gender;
    }
}
