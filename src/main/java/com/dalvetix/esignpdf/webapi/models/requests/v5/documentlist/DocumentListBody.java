/*
 * Sends the same three identifying strings as the basic user details payload (access token,
 * userAccountID and kycID), here as the request part of a document list call.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v5.documentlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentListBody {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    @SerializedName("userAccountID")
    @Expose
    private String userAccountId;

    @SerializedName("kycID")
    @Expose
    private String kycId;

    /**
     * The access token travels inside the JSON body rather than in a header, so it appears in the
     * serialized output.
     */
    public DocumentListBody(String accessToken, String userAccountId, String kycId) {
        this.accessToken = accessToken;
        this.userAccountId = userAccountId;
        this.kycId = kycId;
    }
}
