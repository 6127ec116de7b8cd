/*
 * Holds a shared-documents JSON response: Gson fills totalCount and builds SharedDocument objects
 * from the "transactionList" array.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.shareddocs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SharedDocumentList {
    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;
    /**
     * Null when the JSON lacks this key, so check before iterating.
     */
    @SerializedName("transactionList")
    @Expose
    private List<SharedDocument> transactionList = null;

    public List<SharedDocument> getTransactionList() {
        return transactionList;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
