package com.dalvetix.esignpdf.webapi.models.requests.v4.createaccount;

import com.dalvetix.esignpdf.webapi.models.requests.v4.common.Credentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.SessionMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Uses the same meta and credentials types as AdditionalInfoRequest. The user data goes under
 * "userDetails" rather than "userAdditionalDetails", with a different nested type.
 */
public class CreateAccountRequest {
    @SerializedName("meta")
    @Expose
    private SessionMeta meta;
    @SerializedName("credentials")
    @Expose
    private Credentials credentials;
    @SerializedName("userDetails")
    @Expose
    private AccountHolderDetails userDetails;

    /**
     * Constructor for the request body using meta, credentials and userDetails fields
     *
     * @param meta      the session meta {@link SessionMeta}
     * @param credentials the credentials {@link Credentials}
     * @param userDetails the account holder details {@link AccountHolderDetails}
     */
    public CreateAccountRequest(SessionMeta meta, Credentials credentials, AccountHolderDetails userDetails) {
        this.meta               = meta;
        this.credentials        = credentials;
        this.userDetails = userDetails;
    }
}
