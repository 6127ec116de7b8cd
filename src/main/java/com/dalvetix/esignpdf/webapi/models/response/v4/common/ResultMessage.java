/*
 * Gson model wrapping one "message" string from a JSON response, with no accessor.
 */
package com.dalvetix.esignpdf.webapi.models.response.v4.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultMessage {
    @Expose
    @SerializedName("message")
    private String message;
}
