/*
 * Gson binding for one document type entry with an id and a name; the JSON key for the id is the
 * uppercase ID.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.documenttype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentType {

    @SerializedName("ID")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
