/*
 * Holds a received-documents JSON response: Gson fills totalCount and turns the "transactionList"
 * array into ReceivedDocument objects.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.receiveddocs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReceivedDocumentList {

    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;
    /**
     * Null when the key is missing from the JSON, so check before iterating.
     */
    @SerializedName("transactionList")
    @Expose
    private List<ReceivedDocument> transactionList = null;

    public List<ReceivedDocument> getTransactionList() {
        return transactionList;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
