/*
 * Wraps address details with transaction metadata in the meta-plus-request layout the v5 calls
 * use; AddressInfoDetails supplies the JSON of the request object.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.addressinfo;

import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressInfoRequest {

    @SerializedName("meta")
    @Expose
    private TransactionMeta meta = null;

    @SerializedName("request")
    @Expose
    private AddressInfoDetails request = null;

    public AddressInfoRequest(TransactionMeta meta, AddressInfoDetails request) {
        this.meta = meta;
        this.request = request;
    }
}
