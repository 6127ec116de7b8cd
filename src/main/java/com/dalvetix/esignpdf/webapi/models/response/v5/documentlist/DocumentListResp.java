/*
 * Top level of the JSON document-list reply, pairing a list of DocumentEntry items with a meta
 * block typed from the requests package.
 */
package com.dalvetix.esignpdf.webapi.models.response.v5.documentlist;

import com.dalvetix.esignpdf.webapi.models.requests.v5.documentlist.DocumentListResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DocumentListResp {

    /**
     * Stays null when the reply has no documentList key, and the getter hands back this same list
     * rather than a copy.
     */
    @SerializedName ( "documentList" )
    @Expose
    private ArrayList < DocumentEntry > documentList = null;

    @SerializedName ( "meta" )
    @Expose
    private DocumentListResponse meta;

    public ArrayList < DocumentEntry > getDocumentList ( ) {
        return documentList;
    }

    public DocumentListResponse getMeta ( ) {
        return meta;
    }

}
