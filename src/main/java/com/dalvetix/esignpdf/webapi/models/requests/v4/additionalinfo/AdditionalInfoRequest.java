package com.dalvetix.esignpdf.webapi.models.requests.v4.additionalinfo;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.Credentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.SessionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for AdditionalInfoRequest
 */
public class AdditionalInfoRequest {
    @SerializedName("meta")
    @Expose
    private SessionMeta meta;
    @SerializedName("credentials")
    @Expose
    private Credentials credentials;
    @SerializedName("userAdditionalDetails")
    @Expose
    private UserAdditionalDetails userAdditionalDetails;

    /**
     * Constructor for the request body using meta, credentials and userAdditionalDetails fields
     *
     * @param sessionMeta       the session meta {@link SessionMeta}
     * @param credentials        the credentials {@link Credentials}
     * @param additionalDetails the additional details {@link UserAdditionalDetails}
     */
    public AdditionalInfoRequest(SessionMeta sessionMeta, Credentials credentials, UserAdditionalDetails additionalDetails) {
        // Arguments are stored as given, with no null check. Default Gson leaves null fields out
        // of the JSON rather than sending null.
        this.meta               = sessionMeta;
        this.credentials        = credentials;
        this.userAdditionalDetails = additionalDetails;
    }
}
