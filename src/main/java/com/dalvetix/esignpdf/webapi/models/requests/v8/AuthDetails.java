/*
 * Carries the single uniqueId value that Gson writes under the "uniqueId" key of a request body.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v8;

import com.google.gson.annotations.SerializedName;

public class AuthDetails {

    @SerializedName("uniqueId")
    private String uniqueId;

    public AuthDetails(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
