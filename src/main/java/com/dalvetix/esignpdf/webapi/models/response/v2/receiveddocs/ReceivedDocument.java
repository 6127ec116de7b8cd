/*
 * Carries one received-document record that Gson builds from JSON. Each field is bound to the key
 * named in its @SerializedName. There are only getters, so fields are set only by deserialization,
 * and any key absent from the JSON leaves its field null.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.receiveddocs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceivedDocument {

    @SerializedName("ID")
    @Expose
    private String documentId;
    @SerializedName("filename")
    @Expose
    private String fileName;
    @SerializedName("createddate")
    @Expose
    private String createdDate;
    /**
     * Read from the key "esignResponseCode" and kept as text rather than a number.
     */
    @SerializedName("esignResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("name")
    @Expose
    private String docName;

    public String getCreatedDate() {
        return createdDate;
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

    public String getDocName() {
        return docName;
    }
}
