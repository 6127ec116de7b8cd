/*
 * Gson wrapper for the DocumentList array of DocumentType entries.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.documenttype;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentTypeList {

    /**
     * Stays null, not empty, when the key is absent, so getDocumentList can return null.
     */
    @SerializedName("DocumentList")
    @Expose
    private List<DocumentType> documentList = null;

    public List<DocumentType> getDocumentList() {
        return documentList;
    }

}
