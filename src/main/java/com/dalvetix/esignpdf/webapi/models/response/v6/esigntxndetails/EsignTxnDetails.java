/*
 * Gson target holding one eSign transaction's details as plain strings, each taken from the JSON
 * key of the same name. Nothing is converted on read, so counts, codes and digits reach callers
 * exactly as the server sent them.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6.esigntxndetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsignTxnDetails {
    @SerializedName ( "aspName" )
    @Expose
    private String aspName;

    @SerializedName ( "eSignResponseUrl" )
    @Expose
    private String eSignResponseUrl;

    /**
     * Text keeps leading zeros: a value sent as "0042" stays "0042", where a numeric field would
     * turn it into 42.
     */
    @SerializedName ( "aadhaarLast4Digit" )
    @Expose
    private String aadhaarLast4Digit;

    @SerializedName ( "aspId" )
    @Expose
    private String aspId;

    @SerializedName ( "docInfo" )
    @Expose
    private String docInfo;

    @SerializedName ( "pidType" )
    @Expose
    private String pidType;

    @SerializedName ( "ekycId" )
    @Expose
    private String ekycId;

    @SerializedName ( "transactionId" )
    @Expose
    private String transactionId;

    @SerializedName ( "responseCode" )
    @Expose
    private String responseCode;

    /**
     * A count sent as text, so callers must parse it; Integer.parseInt("3") gives 3, and a null or
     * non-numeric value throws NumberFormatException.
     */
    @SerializedName ( "userMaxAuthAttempt" )
    @Expose
    private String userMaxAuthAttempt;

    @SerializedName ( "attemptsErrorMsg" )
    @Expose
    private String attemptsErrorMsg;

    public String getAadhaarLast4Digit ( ) {
        return aadhaarLast4Digit;
    }

    public String getAspId ( ) {
        return aspId;
    }

    public String getAspName ( ) {
        return aspName;
    }

    public String getAttemptsErrorMsg ( ) {
        return attemptsErrorMsg;
    }

    public String getEkycId ( ) {
        return ekycId;
    }

    public String getPidType ( ) {
        return pidType;
    }

    public String getResponseCode ( ) {
        return responseCode;
    }

    public String getTransactionId ( ) {
        return transactionId;
    }

    public String getUserMaxAuthAttempt ( ) {
        return userMaxAuthAttempt;
    }
}
