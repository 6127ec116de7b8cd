/*
 * Holds request metadata that Gson writes as a JSON object, with one string per key named by each
 * @SerializedName. Values are set once in the constructor, and the class has no setters or
 * getters.
 */
package com.dalvetix.esignpdf.webapi.models.requests.v8;

import com.google.gson.annotations.SerializedName;

public class MetaInfo {

    @SerializedName("ver")
    private String ver;

    @SerializedName("clientCode")
    private String clientCode;

    @SerializedName("clientToken")
    private String clientToken;

    @SerializedName("txn")
    private String txn;

    @SerializedName("validateLoginRespCode")
    private String validateLoginRespCode;

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("ts")
    private String ts;

    /**
     * All seven arguments are positional Strings, so two swapped arguments still compile. Under
     * Gson's default settings, a null argument leaves its key out of the JSON.
     */
    public MetaInfo(
            String ver,
            String clientCode,
            String clientToken,
            String txn,
            String validateLoginRespCode,
            String accessToken,
            String ts) {

        this.ver = ver;
        this.clientCode = clientCode;
        this.clientToken = clientToken;
        this.txn = txn;
        this.validateLoginRespCode = validateLoginRespCode;
        this.accessToken = accessToken;
        this.ts = ts;
    }
}
