/*
 * Holds a signed-by-me JSON response: Gson fills totalCount and builds SignedByMeTransaction
 * objects from the "transactionList" array.
 */
package com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignedByMeList {
    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;
    /**
     * Null when the key is absent; totalCount is a separate JSON value, not derived from this
     * list's size.
     */
    @SerializedName("transactionList")
    @Expose
    private List<SignedByMeTransaction> transactionList = null;

    public List<SignedByMeTransaction> getTransactionList() {
        return transactionList;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

}
