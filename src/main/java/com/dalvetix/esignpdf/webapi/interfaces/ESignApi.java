package com.dalvetix.esignpdf.webapi.interfaces;

import com.dalvetix.esignpdf.webapi.models.requests.AccountRequest;
import com.dalvetix.esignpdf.webapi.models.requests.CouponSubscriptionRequest;
import com.dalvetix.esignpdf.webapi.models.requests.PaymentStatusRequest;
import com.dalvetix.esignpdf.webapi.models.requests.PlanPurchaseRequest;
import com.dalvetix.esignpdf.webapi.models.requests.SimpleRequest;
import com.dalvetix.esignpdf.webapi.models.requests.SubscriptionRequest;
import com.dalvetix.esignpdf.webapi.models.requests.VoucherRedeemRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.AccountTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.DscAuthParams;
import com.dalvetix.esignpdf.webapi.models.requests.v2.EmailOtpVerifyRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.InitVideoRecordingRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.KycDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.PaginatedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.RejectedDocsRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.ShareDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.SharedDocsRequest;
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
import com.dalvetix.esignpdf.webapi.models.response.CheckSignStatusResponse;
import com.dalvetix.esignpdf.webapi.models.response.CouponVerificationResponse;
import com.dalvetix.esignpdf.webapi.models.response.DownloadInvoiceModel;
import com.dalvetix.esignpdf.webapi.models.response.DownloadSignedDocModel;
import com.dalvetix.esignpdf.webapi.models.response.EmailOTPModel;
import com.dalvetix.esignpdf.webapi.models.response.EnrolmentAddressResponse;
import com.dalvetix.esignpdf.webapi.models.response.KycDataResponse;
import com.dalvetix.esignpdf.webapi.models.response.NonceModel;
import com.dalvetix.esignpdf.webapi.models.response.OTPModel;
import com.dalvetix.esignpdf.webapi.models.response.PANAndEmailModel;
import com.dalvetix.esignpdf.webapi.models.response.PaymentStatusResponse;
import com.dalvetix.esignpdf.webapi.models.response.PerformESignResponse;
import com.dalvetix.esignpdf.webapi.models.response.PerformSignforHashModel;
import com.dalvetix.esignpdf.webapi.models.response.RecheckPaymentStatusResponse;
import com.dalvetix.esignpdf.webapi.models.response.TrialPlanResponse;
import com.dalvetix.esignpdf.webapi.models.response.UpdateEmailModel;
import com.dalvetix.esignpdf.webapi.models.response.UpdatePANModel;
import com.dalvetix.esignpdf.webapi.models.response.UploadRejectedDocsResp;
import com.dalvetix.esignpdf.webapi.models.response.VerifyEmailModel;
import com.dalvetix.esignpdf.webapi.models.response.VoucherCodeResponse;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist.CityListModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.pan.EmailOTPPANModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist.StateListModel;
import com.dalvetix.esignpdf.webapi.models.response.esigntransaction.ESignTransactionResponse;
import com.dalvetix.esignpdf.webapi.models.response.paymennthistory.PaymentHistoryResponse;
import com.dalvetix.esignpdf.webapi.models.response.planlist.PlanListResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.AadhaarInfoResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.RejectedDocsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.VideoRecordingResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.documenttype.DocumentTypeResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.getdscdetails.DscDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.receiveddocs.ReceivedDocsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.shareddocs.SharedDocsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.AadhaarOtpKycResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.AadhaarSigningOtpResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.AuthenticateandAadhaarSignResp;
import com.dalvetix.esignpdf.webapi.models.response.v4.DscActionResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.OtpV4Response;
import com.dalvetix.esignpdf.webapi.models.response.v4.SetUpAadhaarResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.currentplans.CurrentPlanResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.dashboard.DashboardResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp.AppBannersResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.notificationlist.GetNotificationListResp;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.UserAccountsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.CommonResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.LivenessCheckResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.BasicUserDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.documentlist.DocumentListResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.totp.TotpResponse;
import com.dalvetix.esignpdf.webapi.models.response.v6.ApplyOnlineAadhaarDSCResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.AuthenticateAndEsignUsingAadhaarResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.initiatedapplicationdetailsresp.InitiatedApplicationDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v6.initiatequickesignform.InitiateQuickEsignFormResponse;
import com.dalvetix.esignpdf.webapi.models.response.v6.qidauthesignaadhaarotp.AadhaarOtpForEsignResponse;
import com.dalvetix.esignpdf.webapi.models.response.v6.quickDSCgetmobileotp.QuickDscMobileOtpResponse;
import com.dalvetix.esignpdf.webapi.models.response.v7.CancelApplicationResponse;
import com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2.CheckSignStatusV2Response;
import com.dalvetix.esignpdf.webapi.models.response.v7.partnerinitiatedapplicantresp.PartnerInitiatedApplicationsResponse;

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
 * Retrofit service. Every path is relative and has no leading slash, so it is appended to the base
 * URL, which Retrofit requires to end in "/". A leading slash would drop any path segment of the
 * base URL. The version prefix (v4_0 to v7_0) belongs to each path and is chosen per endpoint, so
 * moving one method to a newer version does not move the others. Each returned Call can be
 * executed once; use clone() to retry it.
 */
public interface ESignApi {

    /**
     * These endpoints take a pre-built RequestBody, so no request converter runs and the caller
     * supplies both the bytes and the content type. The Accept header asks for XML, so the
     * Retrofit instance behind this interface needs a response converter that can read each
     * declared model from XML. Only methods carrying this annotation send these two headers.
     */
    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/eSignTransactionsListV4")
    Call<ESignTransactionResponse> listESignTransactions(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getEmailOTP")
    Call<EmailOTPModel> getEmailOtp(@Body RequestBody body);

    @Multipart
    @POST("v5_0/uploadDocumentV5")
    Call<CommonResponse> uploadDocumentV5(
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
     * The response comes back as a raw ResponseBody with no model conversion. Whoever reads it
     * must close it, or the underlying connection is not released.
     */
    @POST("v4_0/initiatePurchasePlan")
    Call<ResponseBody> initiatePurchasePlan(@Body PlanPurchaseRequest request);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/subscriptionplan")
    Call<com.dalvetix.esignpdf.webapi.models.response.v4.currentplans.CurrentPlanResponse> getSubscriptionPlan(
            @Body RequestBody body
    );

    @POST("v4_0/couponCodeVerification")
    Call<CouponVerificationResponse> verifyCouponCode(@Body com.dalvetix.esignpdf.webapi.models.requests.CouponSubscriptionRequest body);

    /**
     * VersionedRequest wraps the payload named by its type argument. Typed bodies in this
     * interface are serialized by the converter registered on the Retrofit instance, unlike the
     * RequestBody parameters, which are sent as given.
     */
    @POST("v5_0/getDSCDetailsV5")
    Call<ApiResponse<DscDetailsResponse>> getDscDetails(
           @Body VersionedRequest<DscAuthParams> request
    );

    /**
     * Dashboard and getPartnerInitiatedApplications take the same VersionedRequest of
     * AccountTokenRequest, so one request object can be built for both.
     */
    @POST("v7_0/dashboardV7")
    Call<ApiResponse<DashboardResponse>> getDashboard(
            @Body VersionedRequest<AccountTokenRequest> request
    );

    @POST("v4_0/getEnrolmentAddress")
    Call<EnrolmentAddressResponse> getEnrolmentAddress(
            @Body SimpleRequest request
    );

    @POST("v4_0/signedByMe")
    Call<ApiResponse<SignedByMeResponse>> listSignedByMe(
            @Body VersionedRequest<SignedByMeListRequest> request
    );

    @POST("v4_0/getAppBanners")
    Call<AppBannersResponse> getAppBanners(
            @Body GetAppBannersRequest request
    );

    @POST("v4_0/sharedDocs")
    Call<ApiResponse<SharedDocsResponse>> listSharedDocs(
            @Body VersionedRequest<SharedDocsRequest> request
    );

    @POST("v4_0/revokeDSC")
    Call<DscActionResponse> revokeDsc(
            @Body RevokeDscRequest request
    );

    /**
     * reissueDsc, issueCcaRoot2014 and issueCcaRoot2022 share ReissueDscRequest and
     * DscActionResponse. The method called, not the body, selects the operation.
     */
    @POST("v4_0/reissueDSC")
    Call<DscActionResponse> reissueDsc(
            @Body ReissueDscRequest request
    );

    @POST("v5_0/issueCCARoot2014")
    Call<DscActionResponse> issueCcaRoot2014(
            @Body ReissueDscRequest request
    );

    @POST("v5_0/issueCCARoot2022")
    Call<DscActionResponse> issueCcaRoot2022(
            @Body ReissueDscRequest request
    );

    @POST("v4_0/receivedDocs")
    Call<ApiResponse<ReceivedDocsResponse>> listReceivedDocs(
            @Body VersionedRequest<PaginatedRequest> request
    );

    /**
     * The raw ApiResponse declares no payload type, so the converter is not told to read the
     * payload as any particular model.
     */
    @POST("v4_0/shareDocument")
    Call<ApiResponse> shareDocument(
            @Body VersionedRequest<ShareDocumentRequest> request
    );

    /**
     * Takes an InitVideoRecordingRequest. initVideoRecordingV7 returns the same response type but
     * is built from KycSessionDetails and posts to the v7_0 path.
     */
    @POST("v4_0/initVideoRecording")
    Call<ApiResponse<VideoRecordingResponse>> initVideoRecording(
            @Body VersionedRequest<InitVideoRecordingRequest> request
    );

    @POST("v6_0/initiateQuickAadhaarApplicationForm")
    Call<InitiateQuickEsignFormResponse> initiateQuickAadhaarApplication(
            @Body InitiateQuickAaFormRequest request
    );

    @POST("v6_0/getAadhaarOTPForAuthenticateAndEsign")
    Call<AadhaarOtpForEsignResponse> getAadhaarOtpForAuthenticateAndEsign(
            @Body QidAuthEsignAadhaarOtpRequest request
    );

    @POST("v6_0/getOTPV6")
    Call<QuickDscMobileOtpResponse> getQuickDscMobileOtp(
            @Body QuickDsGetMobileOtpRequest request
    );

    @POST("v6_0/getBasicUserDetailsV6")
    Call<BasicUserDetailsResponse> getBasicUserDetails(
            @Body BasicUserDetailsRequest request
    );

    @POST("v6_0/getInitiatedApplicationDetails")
    Call<InitiatedApplicationDetailsResponse> getInitiatedApplicationDetails(
            @Body InitiatedApplicationRequest request
    );

    /**
     * Shares PersonalInfoRequest with updatePersonalInformation. Calling this method rather than
     * that one is what sends the data to the renewal endpoint.
     */
    @POST("v5_0/updatePersonalInformationRenewalV5")
    Call<CommonResponse> updatePersonalInformationRenewal(
            @Body PersonalInfoRequest request
    );

    @POST("v5_0//updateAddressInfoV5")
    Call<CommonResponse> updateAddressInfo(
            @Body AddressInfoRequest request
    );

    @POST("v5_0/updatePersonalInformationV5")
    Call<CommonResponse> updatePersonalInformation(
            @Body PersonalInfoRequest request
    );

    /**
     * Takes a pre-built body like the XML endpoints but sends no Accept header of its own. The
     * ApiResponse is read by whichever converter the Retrofit instance has registered.
     */
    @POST("v4_0/updateAadhaarOTPVerification")
    Call<ApiResponse> updateAadhaarOtpVerification(
            @Body RequestBody request
    );

    @POST("v5_0/updateVerificationInfoV5")
    Call<CommonResponse> updateVerificationInfo(
            @Body RequestBody request
    );

    @POST("v5_0/getOTPV5")
    Call<CommonResponse> getOtpV5(
            @Body GetMobileOtpRequest request
    );

    @POST("v5_0/updatePushNotification")
    Call<CommonResponse> updatePushNotification(
            @Body PushNotificationRequest request
    );

    @POST("v5_0/getDocumentListV5")
    Call<DocumentListResponse> getDocumentList(
            @Body DocumentListRequest request
    );

    @POST("v4_0/activateVoucherCodeV4")
    Call<VoucherCodeResponse> activateVoucherCode(@Body VoucherRedeemRequest body);

    @POST("v4_0/getPlanList")
    Call<PlanListResponse> getPlanList(@Body SubscriptionRequest request);

    @POST("v4_0/activateTrialPlan")
    Call<TrialPlanResponse> activateTrialPlan(@Body AccountRequest request);

    @POST("v4_0/getAccountList")
    Call<UserAccountsResponse> getAccountList(
            @Body GetUserAccountsRequest request
    );

    @POST("v4_0/updateEmailID")
    Call<ApiResponse> updateEmailId(
            @Body VersionedRequest<EmailOtpVerifyRequest> request
    );

    /**
     * Declared as Object, so the reply is not mapped to any model; callers can only rely on the
     * HTTP outcome.
     */
    @POST("v4_0/logout")
    Call<Object> logout(@Body LogoutRequest request);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/downloadInvoice")
    Call<DownloadInvoiceModel> downloadInvoice(@Body RequestBody body);

    @POST("v4_0/saveVideoRecording")
    Call<ApiResponse> saveVideoRecording(
            @Body RequestBody request
    );

    /**
     * Each argument becomes one form part named by its annotation, so "PAN", "emailID" and "kycID"
     * must keep their exact case. A null argument leaves that field out of the request rather than
     * sending an empty value. The unnamed document part must carry its own form name.
     */
    @Multipart
    @POST("v4_0/updateAadhaarInfo")
    Call<ApiResponse<AadhaarInfoResponse>> updateAadhaarInfo(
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
     * Part names are matched exactly, including mixed case such as "CAstatus" and lower-case
     * "addressproofDocType" beside "idProofDocType". Tidying them would send the fields under
     * names the server does not read. The documents list adds one part per element, each carrying
     * its own name and file name, and an empty list adds no file parts.
     */
    @Multipart
    @POST("v4_0/uploadDocumentV4")
    Call<UploadRejectedDocsResp> uploadDocumentV4(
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
     * The document part has no name in its annotation, so the MultipartBody.Part passed in must
     * carry its own form name and file name. Every other value is a RequestBody text part. Numeric
     * fields such as totalNoPages and maxWaitPeriod are sent as whatever text the caller encodes.
     */
    @Multipart
    @POST("v4_0/performeSign")
    Call<PerformESignResponse> performESign(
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

    @POST("v4_0/getRejectedDocs")
    Call<ApiResponse<RejectedDocsResponse>> listRejectedDocs(
            @Body VersionedRequest<RejectedDocsRequest> request
    );

    @POST("v7_0/getPartnerInitiatedApplications")
    Call<PartnerInitiatedApplicationsResponse> getPartnerInitiatedApplications(
            @Body VersionedRequest<AccountTokenRequest> request
    );

    @POST("v4_0/getDocumentType")
    Call<ApiResponse<DocumentTypeResponse>> getDocumentTypes(
            @Body VersionedRequest<KycDocumentRequest> request
    );

    @POST("v7_0/cancelPartnerInitiatedApplication")
    Call<CancelApplicationResponse> cancelPartnerInitiatedApplication(
            @Body CancelDscRequest request
    );

    /**
     * enableTotp and disableTotp share request and response types; only the path decides which
     * action happens.
     */
    @POST("v5_0/enableTOTP")
    Call<TotpResponse> enableTotp(@Body TotpRequest request);

    @POST("v5_0/disableTOTP")
    Call<TotpResponse> disableTotp(@Body TotpRequest request);

    @POST("v7_0/checkStatusForV2Signing")
    Call<CheckSignStatusV2Response> checkStatusForV2Signing(
            @Body com.dalvetix.esignpdf.webapi.models.requests.v7.checksignstatusv2.CheckSignStatusV2Request request
    );

    @POST("v7_0/initVideoRecordingV7")
    Call<ApiResponse<VideoRecordingResponse>> initVideoRecordingV7(
            @Body VersionedRequest<KycSessionDetails> request
    );

    /**
     * recheckPaymentStatus and getPaymentStatus take the same PaymentStatusRequest but post to
     * different endpoints and return different models.
     */
    @POST("v4_0/recheckPaymentStatus")
    Call<RecheckPaymentStatusResponse> recheckPaymentStatus(@Body PaymentStatusRequest request);

    @POST("v4_0/paymentStatus")
    Call<PaymentStatusResponse> getPaymentStatus(@Body PaymentStatusRequest request);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v7_0/getNotificationListV7")
    Call<GetNotificationListResp> getNotificationList(@Body RequestBody request);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getCityList")
    Call<CityListModel> getCityList(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getOTPV4")
    Call<OtpV4Response> getOtpV4(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/setUpAadhaar")
    Call<SetUpAadhaarResponse> setUpAadhaar(@Body RequestBody body);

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

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v5_0/getKYCDataV5")
    Call<KycDataResponse> getKycData(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v5_0/livenessCheckUsingFaceID")
    Call<LivenessCheckResponse> livenessCheckUsingFaceId(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/aadhaarOTPBasedEnrolment")
    Call<AadhaarOtpKycResponse> aadhaarOtpBasedEnrolment(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/aadhaarOTPBasedRenewal")
    Call<AadhaarOtpKycResponse> aadhaarOtpBasedRenewal(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getOTPAadhaarSigning")
    Call<AadhaarSigningOtpResponse> getOtpForAadhaarSigning(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/updatePAN")
    Call<UpdatePANModel> updatePan(@Body RequestBody body);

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

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/getPANandEmailID")
    Call<PANAndEmailModel> getPanAndEmail(@Body RequestBody body);

    @Headers({
            "Accept: application/xml",
            "User-Agent: DocSignClient"
    })
    @POST("v4_0/changePin")
    Call<ChangePINModel> changePin(@Body RequestBody body);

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

    /**
     * Same per-method XML headers as above, written on a single line; they still apply only to
     * this method.
     */
    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/checkSignStatusV4")
    Call<CheckSignStatusResponse> checkSignStatus(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/paymentHistory")
    Call<PaymentHistoryResponse> getPaymentHistory(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/verifyEmailV4")
    Call<VerifyEmailModel> verifyEmail(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v6_0/applyOnlineAadhaarDSC")
    Call<ApplyOnlineAadhaarDSCResp> applyOnlineAadhaarDsc(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/cancelChangePanrequest")
    Call<CancelPANRequestModel> cancelChangePanRequest(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/downloadSignedDoc")
    Call<DownloadSignedDocModel> downloadSignedDoc(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/authenticateandAadhaarSign")
    Call<AuthenticateandAadhaarSignResp> authenticateAndAadhaarSign(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/performeSignforHash")
    Call<PerformSignforHashModel> performESignForHash(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/getEmailOTPPAN")
    Call<EmailOTPPANModel> getEmailOtpForPan(@Body RequestBody body);

    @Headers({"Accept: application/xml", "User-Agent: DocSignClient"})
    @POST("v4_0/authenticateandeSignforHashV4")
    Call<AuthenticateandeSignforHashModel> authenticateAndESignForHash(@Body RequestBody body);
}
