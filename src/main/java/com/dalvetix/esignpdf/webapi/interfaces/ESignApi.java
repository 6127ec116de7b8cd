/*
 * Declares the HTTP calls the client makes for KYC enrolment, OTP requests, DSC issue and
 * revocation, plans and payments, document listings and signing, each as a Retrofit POST to a
 * relative path under a versioned prefix such as v4_0 or v7_0. Retrofit resolves each path against
 * the base URL of the instance that creates the implementation. Bodies come in three styles: a
 * prebuilt RequestBody sent unchanged, a typed request object serialized by the instance's
 * converter, or a multipart form built from named parts. Each method returns a Call, which does
 * nothing until it is executed or enqueued, and which can run only once, so a retry needs clone().
 * The interface holds no state and enforces no call order, so a flow such as asking for an OTP and
 * then submitting it is ordered by the caller.
 */
package com.dalvetix.esignpdf.webapi.interfaces;

import com.dalvetix.esignpdf.webapi.models.requests.AccountRequest;
import com.dalvetix.esignpdf.webapi.models.requests.CouponSubscriptionRequest;
import com.dalvetix.esignpdf.webapi.models.requests.PaymentStatusRequest;
import com.dalvetix.esignpdf.webapi.models.requests.PlanPurchaseRequest;
import com.dalvetix.esignpdf.webapi.models.requests.SimpleRequest;
import com.dalvetix.esignpdf.webapi.models.requests.SubscriptionRequest;
import com.dalvetix.esignpdf.webapi.models.requests.VoucherRedeemRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.AccountTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.EmailOtpVerifyRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.KycDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.PaginatedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.ShareDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.SignedByMeListRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getappbanners.GetAppBannersRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getuseraccounts.GetUserAccountsRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.logout.LogoutRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.reissuedsc.ReissueDscRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.revokedsc.RevokeDscRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.addressinfo.AddressInfoRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.basicuserdetails.BasicUserDetailsRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.documentlist.DocumentListRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.getmobileotp.GetMobileOtpRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.personalinfo.PersonalInfoRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.pushnotification.PushNotificationRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.totp.TotpRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.initiatedApplicationDetails.InitiatedApplicationRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.initiatequickAAform.InitiateQuickAaFormRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.qidauthesignaadharotp.QidAuthEsignAadhaarOtpRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.quickdsgetmobileotp.QuickDsGetMobileOtpRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v7.KycSessionDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v7.canceldsc.CancelDscRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v7.checksignstatusv2.CheckSignStatusV2Request;
import com.dalvetix.esignpdf.webapi.models.response.AuthAndSignModel;
import com.dalvetix.esignpdf.webapi.models.response.AuthenticateandeSignforHashModel;
import com.dalvetix.esignpdf.webapi.models.response.CancelPANRequestModel;
import com.dalvetix.esignpdf.webapi.models.response.ChangePINModel;
import com.dalvetix.esignpdf.webapi.models.response.CustomerAddressModel;
import com.dalvetix.esignpdf.webapi.models.response.DownloadInvoiceModel;
import com.dalvetix.esignpdf.webapi.models.response.DownloadSignedDocModel;
import com.dalvetix.esignpdf.webapi.models.response.EmailOTPModel;
import com.dalvetix.esignpdf.webapi.models.response.NonceModel;
import com.dalvetix.esignpdf.webapi.models.response.OTPModel;
import com.dalvetix.esignpdf.webapi.models.response.PANAndEmailModel;
import com.dalvetix.esignpdf.webapi.models.response.PaymentResponse;
import com.dalvetix.esignpdf.webapi.models.response.AspDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.PerformSignforHashModel;
import com.dalvetix.esignpdf.webapi.models.response.PriceDetails;
import com.dalvetix.esignpdf.webapi.models.response.RecheckPaymentResponse;
import com.dalvetix.esignpdf.webapi.models.response.SignStatusModel;
import com.dalvetix.esignpdf.webapi.models.response.TrialPlanStatus;
import com.dalvetix.esignpdf.webapi.models.response.UpdateEmailModel;
import com.dalvetix.esignpdf.webapi.models.response.UpdatePANModel;
import com.dalvetix.esignpdf.webapi.models.response.UploadRejectedDocsResp;
import com.dalvetix.esignpdf.webapi.models.response.VerifyEmailModel;
import com.dalvetix.esignpdf.webapi.models.response.UserDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.VoucherPlanDetails;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.aadhaar.AadhaarEnrolmentModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist.CityListModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.pan.EmailOTPPANModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist.StateListModel;
import com.dalvetix.esignpdf.webapi.models.response.esigntransaction.ESignTransactionResponse;
import com.dalvetix.esignpdf.webapi.models.response.paymennthistory.PaymentHistoryResponse;
import com.dalvetix.esignpdf.webapi.models.response.planlist.PlanList;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.RejectedDocs;
import com.dalvetix.esignpdf.webapi.models.response.v2.VideoSessionInfo;
import com.dalvetix.esignpdf.webapi.models.response.v2.documenttype.DocumentTypeList;
import com.dalvetix.esignpdf.webapi.models.response.v2.getdscdetails.DscDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.receiveddocs.ReceivedDocumentList;
import com.dalvetix.esignpdf.webapi.models.response.v2.shareddocs.SharedDocumentList;
import com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList;
import com.dalvetix.esignpdf.webapi.models.response.v4.AuthenticateandAadhaarSignResp;
import com.dalvetix.esignpdf.webapi.models.response.v4.ErrorStatusResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.OtpSendResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.OtpVerifyResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.UserValidationResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.currentplans.CurrentPlanResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.dashboard.DashboardResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp.BannerListResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.notificationlist.GetNotificationListResp;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.SwitchUserAccountsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseAttributes;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfoResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.documentlist.DocumentListResp;
import com.dalvetix.esignpdf.webapi.models.response.v5.totp.TotpResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.ApplyOnlineAadhaarDSCResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.AuthenticateAndEsignUsingAadhaarResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.initiatedapplicationdetailsresp.InitiatedApplicationDetailsResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.initiatequickesignform.QuickEsignFormResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.qidauthesignaadhaarotp.OtpResponse;
import com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2.CheckSignStatusResponse;
import com.dalvetix.esignpdf.webapi.models.response.v7.partnerinitiatedapplicantresp.DscRequestsResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the implementation as a dynamic proxy, so every method needs exactly one
 * HTTP-method annotation, and its Call return type is handled by Retrofit's built-in adapter with
 * no extra call adapter.
 */
public interface ESignApi {

    /**
     * The static Accept header asks the server for XML. The RequestBody is sent as the caller
     * built it, so its Content-Type comes from that body's MediaType. The response is decoded into
     * ESignTransactionResponse by the instance's converter, which must understand the format the
     * server actually returns.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/eSignTransactionsListV4")
    Call<ESignTransactionResponse> getESignTransactions(@Body RequestBody body);

    /**
     * Follows the same header and raw-body pattern as getESignTransactions. The email OTP
     * request's fields and encoding are fixed entirely by the caller's RequestBody.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getEmailOTP")
    Call<EmailOTPModel> getEmailOtp(@Body RequestBody body);

    @Multipart
    @POST("v5_0/uploadDocumentV5")
    Call<MetaResponse> uploadKycDocuments(
            @Part("ver") RequestBody ver,
            @Part("ts") RequestBody ts,
            @Part("txn") RequestBody txn,
            @Part("accessToken") RequestBody accessToken,
            @Part("kycID") RequestBody kycID,
            @Part("userAccountID") RequestBody userAccountID,
            @Part("isRenewalRequest") RequestBody isRenewalRequest,
            @Part List<MultipartBody.Part> files
    );

    /**
     * Returning ResponseBody bypasses the converter. The caller gets the raw stream, can read it
     * only once, and must close it to release the connection.
     */
    @POST("v4_0/initiatePurchasePlan")
    Call<ResponseBody> requestPayment(@Body PlanPurchaseRequest request);

    /**
     * The fully qualified response type is the same CurrentPlanResponse class that is imported
     * above. It is compared with getPlanList, which takes a typed SubscriptionRequest and no XML
     * header.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/subscriptionplan")
    Call<com.dalvetix.esignpdf.webapi.models.response.v4.currentplans.CurrentPlanResponse> getSubscriptionPlan(
            @Body RequestBody body
    );

    /**
     * The fully qualified parameter type is the imported CouponSubscriptionRequest. Being a typed
     * object, it is serialized by the converter and not sent as a raw body.
     */
    @POST("v4_0/couponCodeVerification")
    Call<PriceDetails> applyCouponCode(@Body com.dalvetix.esignpdf.webapi.models.requests.CouponSubscriptionRequest body);

    /**
     * VersionedRequest wraps AccountTokenRequest. Retrofit passes the full generic return type,
     * ApiResponse<DscDetailsResponse>, to the converter, so the payload is decoded as
     * DscDetailsResponse and not as an untyped map.
     */
    @POST("v5_0/getDSCDetailsV5")
    Call<ApiResponse<DscDetailsResponse>> getDscDetails(
           @Body VersionedRequest<AccountTokenRequest> request
    );

    /**
     * It uses the same VersionedRequest<AccountTokenRequest> body as getDscDetails but posts under
     * v7_0, so the wrapper type does not tie a call to one path version.
     */
    @POST("v7_0/dashboardV7")
    Call<ApiResponse<DashboardResponse>> getDashboard(
            @Body VersionedRequest<AccountTokenRequest> request
    );

    /**
     * SimpleRequest is serialized by the converter. The response is decoded straight into
     * CustomerAddressModel with no ApiResponse envelope.
     */
    @POST("v4_0/getEnrolmentAddress")
    Call<CustomerAddressModel> getCustomerAddress(
            @Body SimpleRequest request
    );

    /**
     * The SignedByMeListRequest travels inside VersionedRequest, and the list comes back inside
     * ApiResponse, so callers unwrap the envelope before reading the documents.
     */
    @POST("v4_0/signedByMe")
    Call<ApiResponse<SignedByMeList>> listSignedByMe(
            @Body VersionedRequest<SignedByMeListRequest> request
    );

    @POST("v4_0/getAppBanners")
    Call<BannerListResponse> getAppBanners(
            @Body GetAppBannersRequest request
    );

    /**
     * listSharedDocs and listReceivedDocs take the same VersionedRequest<PaginatedRequest> body.
     * Only the path decides whether shared or received documents are listed.
     */
    @POST("v4_0/sharedDocs")
    Call<ApiResponse<SharedDocumentList>> listSharedDocs(
            @Body VersionedRequest<PaginatedRequest> request
    );

    /**
     * revokeDsc returns UserValidationResponse, like the reissue and CCA root calls below, but it
     * takes its own RevokeDscRequest body.
     */
    @POST("v4_0/revokeDSC")
    Call<UserValidationResponse> revokeDsc(
            @Body RevokeDscRequest request
    );

    /**
     * reissueDsc, issueCcaRoot2014 and issueCcaRoot2022 share ReissueDscRequest and
     * UserValidationResponse. The method called, not the body, selects the operation.
     */
    @POST("v4_0/reissueDSC")
    Call<UserValidationResponse> reissueDsc(
            @Body ReissueDscRequest request
    );

    @POST("v5_0/issueCCARoot2014")
    Call<UserValidationResponse> issueCcaRoot2014(
            @Body ReissueDscRequest request
    );

    @POST("v5_0/issueCCARoot2022")
    Call<UserValidationResponse> issueCcaRoot2022(
            @Body ReissueDscRequest request
    );

    /**
     * It takes the same paginated body as listSharedDocs. The response decodes into
     * ReceivedDocumentList inside ApiResponse.
     */
    @POST("v4_0/receivedDocs")
    Call<ApiResponse<ReceivedDocumentList>> listReceivedDocs(
            @Body VersionedRequest<PaginatedRequest> request
    );

    /**
     * The body type is VersionedRequest<ShareDocumentRequest>. The response is declared as plain
     * ApiResponse with no type argument.
     */
    @POST("v4_0/shareDocument")
    Call<ApiResponse> shareDocument(
            @Body VersionedRequest<ShareDocumentRequest> request
    );

    /**
     * Takes KycSessionDetails, like initiateVideoRecording, which returns the same response type
     * but posts to the v7_0 path.
     */
    @POST("v4_0/initVideoRecording")
    Call<ApiResponse<VideoSessionInfo>> initVideoRecording(
            @Body VersionedRequest<KycSessionDetails> request
    );

    /**
     * A typed v6_0 request. Its response is QuickEsignFormResp, decoded without the ApiResponse
     * envelope used by the v4_0 list calls.
     */
    @POST("v6_0/initiateQuickAadhaarApplicationForm")
    Call<QuickEsignFormResp> initiateQuickAaForm(
            @Body InitiateQuickAaFormRequest request
    );

    /**
     * sendQidAuthEsignAadhaarOtp and getQuickDscMobileOtp return the same OtpResponse class but
     * take different request types and post to different paths, so the path chooses which OTP is
     * sent.
     */
    @POST("v6_0/getAadhaarOTPForAuthenticateAndEsign")
    Call<OtpResponse> sendQidAuthEsignAadhaarOtp(
            @Body QidAuthEsignAadhaarOtpRequest request
    );

    @POST("v6_0/getOTPV6")
    Call<OtpResponse> getQuickDscMobileOtp(
            @Body QuickDsGetMobileOtpRequest request
    );

    /**
     * The typed BasicUserDetailsRequest goes to the v6_0 path. The result decodes into
     * UserInfoResponse.
     */
    @POST("v6_0/getBasicUserDetailsV6")
    Call<UserInfoResponse> getBasicUserDetails(
            @Body BasicUserDetailsRequest request
    );

    /**
     * InitiatedApplicationRequest is serialized by the converter. The result comes back as
     * InitiatedApplicationDetailsResp.
     */
    @POST("v6_0/getInitiatedApplicationDetails")
    Call<InitiatedApplicationDetailsResp> getInitiatedApplicationDetails(
            @Body InitiatedApplicationRequest request
    );

    /**
     * updatePersonalInformationRenewal and updatePersonalInformation take the same
     * PersonalInfoRequest and return MetaResponse. The path alone separates the renewal update
     * from the first-time update.
     */
    @POST("v5_0/updatePersonalInformationRenewalV5")
    Call<MetaResponse> updatePersonalInformationRenewal(
            @Body PersonalInfoRequest request
    );

    /**
     * It saves AddressInfoRequest to the v5_0 address path and gets only a MetaResponse back.
     */
    @POST("v5_0/updateAddressInfoV5")
    Call<MetaResponse> saveAddressInformation(
            @Body AddressInfoRequest request
    );

    @POST("v5_0/updatePersonalInformationV5")
    Call<MetaResponse> updatePersonalInformation(
            @Body PersonalInfoRequest request
    );

    @POST("v4_0/updateAadhaarOTPVerification")
    Call<ApiResponse> updateAadhaarOtpVerification(
            @Body RequestBody request
    );

    /**
     * It is another raw-body call with no declared headers, returning MetaResponse.
     */
    @POST("v5_0/updateVerificationInfoV5")
    Call<MetaResponse> updateVerificationInfo(
            @Body RequestBody request
    );

    /**
     * getOtpV5, getOtpV4 and getMobileOtp each post to a different OTP path with a different
     * response type. A caller picks one by the path it needs, not by a shared contract.
     */
    @POST("v5_0/getOTPV5")
    Call<MetaResponse> getOtpV5(
            @Body GetMobileOtpRequest request
    );

    /**
     * PushNotificationRequest is serialized by the converter. Only the MetaResponse status comes
     * back.
     */
    @POST("v5_0/updatePushNotification")
    Call<MetaResponse> updatePushNotificationSetting(
            @Body PushNotificationRequest request
    );

    /**
     * DocumentListRequest returns DocumentListResp directly, without the VersionedRequest and
     * ApiResponse wrappers used by the older list calls.
     */
    @POST("v5_0/getDocumentListV5")
    Call<DocumentListResp> getDocumentList(
            @Body DocumentListRequest request
    );

    /**
     * VoucherRedeemRequest is sent as a typed body. The activated plan details decode into
     * VoucherPlanDetails.
     */
    @POST("v4_0/activateVoucherCodeV4")
    Call<VoucherPlanDetails> activateVoucherCode(@Body VoucherRedeemRequest body);

    /**
     * getPlanList, activateTrialPlan and activateVoucherCode all send typed bodies and declare no
     * headers, so their request format is set by the converter.
     */
    @POST("v4_0/getPlanList")
    Call<PlanList> getPlanList(@Body SubscriptionRequest request);

    @POST("v4_0/activateTrialPlan")
    Call<TrialPlanStatus> activateTrialPlan(@Body AccountRequest request);

    /**
     * GetUserAccountsRequest returns SwitchUserAccountsResponse, which is decoded by the
     * converter.
     */
    @POST("v4_0/getAccountList")
    Call<SwitchUserAccountsResponse> getAccountList(
            @Body GetUserAccountsRequest request
    );

    /**
     * updateEmailId sends a typed VersionedRequest<EmailOtpVerifyRequest>, while updateEmail
     * further down sends a raw XML-annotated body. The two reach different paths with different
     * response types.
     */
    @POST("v4_0/updateEmailID")
    Call<ApiResponse> updateEmailId(
            @Body VersionedRequest<EmailOtpVerifyRequest> request
    );

    /**
     * Call<Object> gives the converter no target class, so the decoded value's runtime type is
     * whatever the converter produces for an untyped result.
     */
    @POST("v4_0/logout")
    Call<Object> logout(@Body LogoutRequest request);

    /**
     * The invoice request is a raw body. The result decodes into DownloadInvoiceModel under the
     * same XML Accept header.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/downloadInvoice")
    Call<DownloadInvoiceModel> downloadInvoice(@Body RequestBody body);

    /**
     * Despite the method name, this posts to saveVideoRecording. The RequestBody is sent as built
     * and the reply decodes into ApiResponse.
     */
    @POST("v4_0/saveVideoRecording")
    Call<ApiResponse> getVideoStatus(
            @Body RequestBody request
    );

    /**
     * There are fourteen named parts plus one document part. Part names such as "PAN" and
     * "emailID" are sent exactly as written, case included, so changing a string changes the field
     * the server receives, while renaming a Java parameter does not. A null part argument is
     * skipped by Retrofit.
     */
    @Multipart
    @POST("v4_0/updateAadhaarInfo")
    Call<ApiResponse> updateAadhaarInfo(
            @Part("ver") RequestBody ver,
            @Part("ts") RequestBody ts,
            @Part("txn") RequestBody txn,
            @Part("accessToken") RequestBody accessToken,
            @Part("kycID") RequestBody kycID,
            @Part("aadhaarShareCode") RequestBody aadhaarShareCode,
            @Part("mobileNumber") RequestBody mobileNumber,
            @Part("emailID") RequestBody emailID,
            @Part("emailOTP") RequestBody emailOTP,
            @Part("username") RequestBody username,
            @Part("PAN") RequestBody PAN,
            @Part("userAccountID") RequestBody userAccountID,
            @Part("isRenewalRequest") RequestBody isRenewalRequest,
            @Part("pinHash") RequestBody pinHash,
            @Part MultipartBody.Part document
    );

    /**
     * There are thirteen named parts and then the documents list. This endpoint uses "requestTxn"
     * and "requestTs" where uploadKycDocuments uses "txn" and "ts", and the names keep their exact
     * case, as in "addressproofDocType" beside "addressProofPassword".
     */
    @Multipart
    @POST("v4_0/uploadDocumentV4")
    Call<UploadRejectedDocsResp> uploadRejectedDocs(
            @Part("ver") RequestBody ver,
            @Part("kycID") RequestBody kycID,
            @Part("accessToken") RequestBody accessToken,
            @Part("requestTxn") RequestBody requestTxn,
            @Part("requestTs") RequestBody requestTs,
            @Part("CAstatus") RequestBody CAstatus,
            @Part("panPassword") RequestBody panPassword,
            @Part("idProofPassword") RequestBody idProofPassword,
            @Part("addressProofPassword") RequestBody addressProofPassword,
            @Part("idProofDocType") RequestBody idProofDocType,
            @Part("addressproofDocType") RequestBody addressproofDocType,
            @Part("userAccountID") RequestBody userAccountID,
            @Part("isRenewalRequest") RequestBody isRenewalRequest,
            @Part List<MultipartBody.Part> documents
    );

    /**
     * Eighteen named parts are followed by the document part. Numeric values such as totalNoPages
     * and maxWaitPeriod still have to be wrapped as RequestBody by the caller, since every named
     * part here is a RequestBody. performESignForHash instead sends a single raw body.
     */
    @Multipart
    @POST("v4_0/performeSign")
    Call<AspDetailsResponse> performESign(
            @Part("ver") RequestBody ver,
            @Part("kycID") RequestBody kycID,
            @Part("accessToken") RequestBody accessToken,
            @Part("ts") RequestBody ts,
            @Part("redirectUrl") RequestBody redirectUrl,
            @Part("hashAlgorithm") RequestBody hashAlgorithm,
            @Part("docName") RequestBody docName,
            @Part("maxWaitPeriod") RequestBody maxWaitPeriod,
            @Part("signingAlgorithm") RequestBody signingAlgorithm,
            @Part("coordinators") RequestBody coordinators,
            @Part("signerReason") RequestBody signerReason,
            @Part("signerLocation") RequestBody signerLocation,
            @Part("responseSigType") RequestBody responseSigType,
            @Part("totalNoPages") RequestBody totalNoPages,
            @Part("signaturePresence") RequestBody signaturePresence,
            @Part("userAccountID") RequestBody userAccountID,
            @Part("signingType") RequestBody signingType,
            @Part("pidType") RequestBody pidType,
            @Part MultipartBody.Part document
    );

    /**
     * It uses the same account-token wrapper as getDscDetails. The rejected documents come back
     * typed as RejectedDocs inside ApiResponse.
     */
    @POST("v4_0/getRejectedDocs")
    Call<ApiResponse<RejectedDocs>> getRejectedDocs(
            @Body VersionedRequest<AccountTokenRequest> request
    );

    /**
     * It sends the account-token wrapper to a v7_0 path. The result decodes into
     * DscRequestsResponse with no ApiResponse envelope.
     */
    @POST("v7_0/getPartnerInitiatedApplications")
    Call<DscRequestsResponse> getPartnerInitiatedApplications(
            @Body VersionedRequest<AccountTokenRequest> request
    );

    /**
     * KycDocumentRequest is wrapped in VersionedRequest. The document types decode as
     * DocumentTypeList inside ApiResponse.
     */
    @POST("v4_0/getDocumentType")
    Call<ApiResponse<DocumentTypeList>> getDocumentTypes(
            @Body VersionedRequest<KycDocumentRequest> request
    );

    /**
     * CancelDscRequest posts to the partner-initiated cancellation path and gets back only
     * MetaResponse.
     */
    @POST("v7_0/cancelPartnerInitiatedApplication")
    Call<MetaResponse> cancelDscApplication(
            @Body CancelDscRequest request
    );

    /**
     * enableTotp and disableTotp share TotpRequest and TotpResp. The path alone decides whether
     * TOTP is switched on or off.
     */
    @POST("v5_0/enableTOTP")
    Call<TotpResp> enableTotp(@Body TotpRequest request);

    @POST("v5_0/disableTOTP")
    Call<TotpResp> disableTotp(@Body TotpRequest request);

    /**
     * The fully qualified parameter type is the same CheckSignStatusV2Request that is imported.
     * Compare checkSignStatus, which posts a raw body to the v4_0 path and returns
     * SignStatusModel.
     */
    @POST("v7_0/checkStatusForV2Signing")
    Call<CheckSignStatusResponse> checkSignStatusV2(
            @Body com.dalvetix.esignpdf.webapi.models.requests.v7.checksignstatusv2.CheckSignStatusV2Request request
    );

    /**
     * It takes the same body and returns the same response type as initVideoRecording, so swapping
     * one method for the other changes only the endpoint reached.
     */
    @POST("v7_0/initVideoRecordingV7")
    Call<ApiResponse<VideoSessionInfo>> initiateVideoRecording(
            @Body VersionedRequest<KycSessionDetails> request
    );

    /**
     * recheckPaymentStatus and getPaymentStatus take the same PaymentStatusRequest but decode into
     * different response classes, so a caller cannot treat their results interchangeably.
     */
    @POST("v4_0/recheckPaymentStatus")
    Call<RecheckPaymentResponse> recheckPaymentStatus(@Body PaymentStatusRequest request);

    @POST("v4_0/paymentStatus")
    Call<PaymentResponse> getPaymentStatus(@Body PaymentStatusRequest request);

    /**
     * It is a raw body with an XML Accept header under the v7_0 prefix, and the notifications
     * decode into GetNotificationListResp.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v7_0/getNotificationListV7")
    Call<GetNotificationListResp> getNotificationList(@Body RequestBody request);

    /**
     * getCityList and getStateList both take raw bodies and return separate list models,
     * CityListModel and StateListModel.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getCityList")
    Call<CityListModel> getCityList(@Body RequestBody body);

    /**
     * Returns OtpSendResponse, unlike getOtpV5, which returns MetaResponse.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getOTPV4")
    Call<OtpSendResponse> getOtpV4(@Body RequestBody body);

    /**
     * The result of the Aadhaar setup is read as ErrorStatusResponse, the only call here with that
     * response type.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/setUpAadhaar")
    Call<ErrorStatusResponse> setUpAadhaar(@Body RequestBody body);

    /**
     * The raw request goes to getNonceV4, and the nonce decodes into NonceModel.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getNonceV4")
    Call<NonceModel> getNonce(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getStateList")
    Call<StateListModel> getStateList(@Body RequestBody body);

    /**
     * Despite the method name, this posts to getKYCDataV5, and the result decodes into
     * UserDetailsResponse.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v5_0/getKYCDataV5")
    Call<UserDetailsResponse> getUserProfileDetails(@Body RequestBody body);

    /**
     * A raw body goes to the face-ID liveness path, and only ResponseAttributes are decoded from
     * the reply.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v5_0/livenessCheckUsingFaceID")
    Call<ResponseAttributes> livenessCheckUsingFaceId(@Body RequestBody body);

    /**
     * aadhaarOtpBasedEnrolment and aadhaarOtpBasedRenewal return the same AadhaarEnrolmentModel.
     * The path selects enrolment or renewal.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/aadhaarOTPBasedEnrolment")
    Call<AadhaarEnrolmentModel> aadhaarOtpBasedEnrolment(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/aadhaarOTPBasedRenewal")
    Call<AadhaarEnrolmentModel> aadhaarOtpBasedRenewal(@Body RequestBody body);

    /**
     * Despite the "Verify" in the response name, this posts to getOTPAadhaarSigning, and the reply
     * decodes into OtpVerifyResponse.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getOTPAadhaarSigning")
    Call<OtpVerifyResponse> getOtpForAadhaarSigning(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/updatePAN")
    Call<UpdatePANModel> updatePan(@Body RequestBody body);

    /**
     * The raw body goes to authenticateandeSignV4, and the result decodes into AuthAndSignModel.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/authenticateandeSignV4")
    Call<AuthAndSignModel> authenticateAndESign(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/updateEmail")
    Call<UpdateEmailModel> updateEmail(@Body RequestBody body);

    /**
     * A single raw request returns the PAN and email details together in PANAndEmailModel.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getPANandEmailID")
    Call<PANAndEmailModel> getPanAndEmailDetails(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/changePin")
    Call<ChangePINModel> changePin(@Body RequestBody body);

    /**
     * This is the v6_0 Aadhaar authenticate-and-sign call. It differs from
     * authenticateAndAadhaarSign by path and by response class.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v6_0/authenticateAndEsignUsingAadhaar")
    Call<AuthenticateAndEsignUsingAadhaarResp> authenticateAndEsignUsingAadhaar(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getMobileOTP")
    Call<OTPModel> getMobileOtp(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/checkSignStatusV4")
    Call<SignStatusModel> checkSignStatus(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/paymentHistory")
    Call<PaymentHistoryResponse> getPaymentHistory(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/verifyEmailV4")
    Call<VerifyEmailModel> verifyEmail(@Body RequestBody body);

    /**
     * The raw body goes to the v6_0 online Aadhaar DSC application path, and the reply decodes
     * into ApplyOnlineAadhaarDSCResp.
     */
    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v6_0/applyOnlineAadhaarDSC")
    Call<ApplyOnlineAadhaarDSCResp> applyOnlineAadhaarDsc(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/cancelChangePanrequest")
    Call<CancelPANRequestModel> cancelPanRequest(@Body RequestBody body);

    /**
     * The signed document reply is decoded into DownloadSignedDocModel by the converter and not
     * returned as a raw ResponseBody stream.
     */
    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/downloadSignedDoc")
    Call<DownloadSignedDocModel> downloadSignedDoc(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/authenticateandAadhaarSign")
    Call<AuthenticateandAadhaarSignResp> authenticateAndAadhaarSign(@Body RequestBody body);

    /**
     * Only a raw body is posted here, unlike performESign, which uploads the whole document as a
     * multipart part.
     */
    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/performeSignforHash")
    Call<PerformSignforHashModel> performESignForHash(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/getEmailOTPPAN")
    Call<EmailOTPPANModel> getEmailOtpForPan(@Body RequestBody body);

    /**
     * The raw body goes to the hash-based authenticate-and-sign path, and the result decodes into
     * AuthenticateandeSignforHashModel.
     */
    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/authenticateandeSignforHashV4")
    Call<AuthenticateandeSignforHashModel> authenticateAndESignForHash(@Body RequestBody body);
}
