package com.dalvetix.esignpdf.webapi.models.requests.v4.createaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountHolderDetails {
    /**
     * Serialized as "name", "emailID" and "kycPIN". When tracing a key, search for the annotation
     * string, since the Java field names differ in case.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("emailID")
    @Expose
    private String emailId;
    @SerializedName("kycPIN")
    @Expose
    private String kycPin;

    /**
     * Constructor for the request body using name, emailId and kycPin fields
     * @param name      user name
     * @param emailId   user email id
     * @param kycPin    user kyc pin
     */
    public AccountHolderDetails(String name, String emailId, String kycPin) {
        this.name       = name;
        this.emailId    = emailId;
        this.kycPin     = kycPin;
    }
}
