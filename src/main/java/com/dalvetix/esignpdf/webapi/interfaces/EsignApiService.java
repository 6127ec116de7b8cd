/*
 * Declares the eSign web API as Retrofit POST endpoints grouped by versioned path prefixes, each
 * returning a Call that the caller must execute or enqueue before any request is sent. Most
 * endpoints take a raw OkHttp RequestBody, so the caller builds the payload and its media type.
 * The two typed bodies are serialized by the Retrofit instance's converter, which also turns every
 * response into the declared response class.
 */
package com.dalvetix.esignpdf.webapi.interfaces;

import com.dalvetix.esignpdf.webapi.models.requests.MetaWrapperRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.cancelsigning.CancelSigningRequest;
import com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode.CountryListResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseAttributes;
import com.dalvetix.esignpdf.webapi.models.response.v6.OtpTransactionResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.PerformeSignV2SigningResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.cancelsigning.CancelSigningResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.esigntxndetails.EsignTxnDetailsResp;
import com.dalvetix.esignpdf.webapi.models.response.v8.DscProductDetailsResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit service interface for the eSign web API.
 * Every path below is relative to the configured base URL.
 */
public interface EsignApiService {

    // ── 6_0 folder ────────────────────────────────────────────────────────────

    @POST("v6_0/geteSignTransactionDetails")
    Call<EsignTxnDetailsResp> getEsignTransactionDetails(@Body RequestBody body);

    /**
     * The typed CancelSigningRequest body goes through the converter. If no registered converter
     * accepts this type, Retrofit throws when the method is first invoked rather than at compile
     * time.
     */
    @POST("v6_0/canceleSignV2Signing")
    Call<CancelSigningResp> cancelEsignV2Signing(@Body CancelSigningRequest body);

    /**
     * These fixed headers ask for an XML response, so the response converter must parse XML into
     * PerformeSignV2SigningResp. The Content-Type still comes from the caller's RequestBody.
     */
    @Headers({"Accept: application/xml", "User-Agent: SampleSignApp"})
    @POST("v6_0/performeSignV2Signing")
    Call<PerformeSignV2SigningResp> performEsignV2Signing(@Body RequestBody body);

    // ── 8_0 folder ────────────────────────────────────────────────────────────

    @POST("v8_0/getDSCProductDetails")
    Call<DscProductDetailsResponse> getDscProductDetails(@Body RequestBody body);

    /** Face authentication; the request body is sent as XML. */
    @Headers("Content-Type: application/xml")
    @POST("v8_0/PerformFaceAuth")
    Call<ResponseAttributes> performFaceAuth(@Body RequestBody bodyXml);

    // ── 4_0 folder ────────────────────────────────────────────────────────────

    @POST("v4_0/getCountryISDCodes")
    Call<CountryListResponse> getCountryIsdCodes(@Body MetaWrapperRequest meta);

    // ── 6_0 folder — OTP ──────────────────────────────────────────────────────

    @Headers({"Accept: application/xml", "User-Agent: SampleSignApp"})
    @POST("v6_0/getOTPForeSignV2")
    Call<OtpTransactionResp> getOtpForEsignV2(@Body RequestBody bodyXml);
}
