/*
 * Gson target for the cancel-signing response body; the JSON key XMLBase64 fills the camel-case
 * xmlBase64 field, which is null when the key is absent.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.cancelsigning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelSigningPayload {

    @SerializedName ( "XMLBase64" )
    @Expose
    private String xmlBase64;

    public String getXMLBase64 ( ) {
        return xmlBase64;
    }

}
