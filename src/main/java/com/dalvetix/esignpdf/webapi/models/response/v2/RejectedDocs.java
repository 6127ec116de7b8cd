/*
 * Gson binding for a payload whose rejectedDocs entry is held as a single string.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RejectedDocs {
    @SerializedName("rejectedDocs")
    @Expose
    private String rejectedDocs;

    public String getRejectedDocs() {
        return rejectedDocs;
    }
}
