/*
 * Combines TransactionMeta and DocumentListBody into the meta/request layout of a document list
 * call. The object has no getters, so it is only built and serialized, never read back.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.documentlist;

import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentListRequest {

    @SerializedName("meta")
    @Expose
    private TransactionMeta meta = null;

    @SerializedName("request")
    @Expose
    private DocumentListBody request = null;

    public DocumentListRequest(TransactionMeta meta, DocumentListBody request) {
        this.meta = meta;
        this.request = request;
    }
}
