/*
 * Sends personal details in the v5 meta/request envelope, reusing the UserAdditionalDetails model
 * from the v4 additionalinfo package as the request object. Any change to that v4 type also
 * changes this payload.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.personalinfo;

import com.dalvetix.esignpdf.webapi.models.requests.v4.additionalinfo.UserAdditionalDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonalInfoRequest {

    @SerializedName("meta")
    @Expose
    private TransactionMeta meta = null;

    @SerializedName("request")
    @Expose
    private UserAdditionalDetails request = null;

    public PersonalInfoRequest(TransactionMeta meta, UserAdditionalDetails request) {
        this.meta = meta;
        this.request = request;
    }
}
