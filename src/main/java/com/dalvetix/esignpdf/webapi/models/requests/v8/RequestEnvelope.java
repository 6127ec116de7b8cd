/*
 * Wraps a MetaInfo and an AuthDetails into one request body.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v8;

import com.google.gson.annotations.SerializedName;

public class RequestEnvelope {

    @SerializedName("meta")
    private MetaInfo meta;

    /**
     * The JSON key is capitalised, unlike "meta", and comes from this annotation rather than the
     * field name.
     */
    @SerializedName("AuthDetails")
    private AuthDetails authDetails;

    public RequestEnvelope(MetaInfo meta, AuthDetails authDetails) {
        this.meta = meta;
        this.authDetails = authDetails;
    }
}
