/*
 * Holds one document from a JSON document-list reply, read by Gson into five string fields. The
 * two setters let callers fill in a chosen file name and document type after parsing, while the
 * other three values stay as read.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5.documentlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentEntry {

    @SerializedName ( "documentID" )
    @Expose
    private String documentID;

    @SerializedName ( "documentName" )
    @Expose
    private String documentName;

    /**
     * Kept as text rather than a boolean, so callers compare the string, and a missing key leaves
     * it null.
     */
    @SerializedName ( "isDocumentTypeRequired" )
    @Expose
    private String isDocumentTypeRequired;

    @SerializedName ( "fileName" )
    @Expose
    private String fileName;

    @SerializedName ( "selectedDocType" )
    @Expose
    private String selectedDocType;

    public String getDocumentID ( ) {
        return documentID;
    }

    public String getDocumentName ( ) {
        return documentName;
    }

    public String getFileName ( ) {
        return fileName;
    }

    public String getIsDocumentTypeRequired ( ) {
        return isDocumentTypeRequired;
    }

    public String getSelectedDocType ( ) {
        return selectedDocType;
    }

    public void setFileName ( String fileName ) {
        this.fileName = fileName;
    }

    public void setSelectedDocType ( String selectedDocType ) {
        this.selectedDocType = selectedDocType;
    }

}
