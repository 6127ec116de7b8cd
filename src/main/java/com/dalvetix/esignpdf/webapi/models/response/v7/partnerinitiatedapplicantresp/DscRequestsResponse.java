/*
 * Maps the reply that lists partner-started DSC applications, with the check results and the error
 * text next to the list. Gson sets every field from its key, and nothing is derived.
 */
package com.dalvetix.esignpdf.webapi.models.response.v7.partnerinitiatedapplicantresp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * status is the session check and resultCode the outcome; requests is null when the key is missing.
 */
public class DscRequestsResponse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    @SerializedName("requests")
    @Expose
    private List<DscRequestItem> requests;

    public String getStatus() {
        return status;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the deserialized list itself, not a copy, so any change a caller makes to it shows
     * in this object.
     */
    public List<DscRequestItem> getRequests() {
        return requests;
    }
}
