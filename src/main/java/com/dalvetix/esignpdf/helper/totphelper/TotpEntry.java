package com.dalvetix.esignpdf.helper.totphelper;

import com.dalvetix.esignpdf.webapi.models.common.AuthCredentials;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One account in the authenticator list: its TOTP secret, its label "issuer:kycID" and the code last
 * made from the secret.
 */
public class TotpEntry {

    private String secret;
    private String label;
    private String code;

    public TotpEntry(AuthCredentials credentials) {
        // AuthCredentials has a getter for the secret only; the issuer (username) and the KYC id are
        // read from its Gson form.
        JsonObject json = new Gson().toJsonTree(credentials).getAsJsonObject();
        secret = credentials.getSecretKey();
        label = text(json.get("username")) + ":" + text(json.get("kycID"));
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public String getSecret() {
        return secret;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
