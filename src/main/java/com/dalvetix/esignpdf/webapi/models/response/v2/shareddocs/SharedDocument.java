/*
 * Carries one shared-document record that Gson builds from JSON, with each field bound to the key
 * in its @SerializedName. With only getters, the values come solely from deserialization, and a
 * missing key leaves its field null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.shareddocs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SharedDocument {

    @SerializedName("ID")
    @Expose
    private String documentId;
    @SerializedName("filename")
    @Expose
    private String fileName;
    /**
     * Filled from the key "emailID", whose capital letters must match the JSON exactly, because
     * Gson matches keys case-sensitively.
     */
    @SerializedName("emailID")
    @Expose
    private String emailId;

    @SerializedName("createddate")
    @Expose
    private String createdDate;
    @SerializedName("esignResponseCode")
    @Expose
    private String responseCode;

    public String getCreatedDate() {
        return createdDate;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDocumentId() {
        return documentId;
    }
}
