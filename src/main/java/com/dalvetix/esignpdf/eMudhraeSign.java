package com.dalvetix.esignpdf;

import android.app.Application;

import com.dalvetix.esignpdf.webapi.models.response.v6.initiatedapplicationdetailsresp.InitiatedApplicationDetailsResp;

/**
 * The Application class. It holds the app-wide state that screens and adapters share through
 * static fields. Each field starts at the value its readers need before any writer runs: text
 * starts empty, flags false and counts zero unless noted.
 */
public class eMudhraeSign extends Application {

    // Client credentials sent in the request meta with a SHA-256 digest of the secret, read from the
    // settings when the app starts.
    public static String clientId = "";
    public static String clientSecret = "";

    // Name of the Aadhaar encryption certificate in the assets, which wraps the PID session key.
    public static String encryptionCertificate = "uidai_encryption.cer";

    // Signing request handed over by another app through the launch extras.
    public static String signingReqType = "";
    public static String txnId = "";
    public static String responseCode = "";
    public static String responseUrl = "";
    public static String initiatedFrom = "";
    public static String aspId = "";
    public static String aspName = "";
    public static String actionName = "";
    public static String noOfDocUrl = "";
    public static String userName = "";
    public static String aadhaarNumber = "";
    public static String aadhaarLastDigits = "";
    public static boolean aadhaarMasked = false;
    public static boolean isExternalRequest = false;
    public static String externalReference = "";
    public static boolean authRequestFlag = false;

    // Signing files and defaults
    public static String tempFileName = "";
    public static String signedFileName = "";
    public static String defaultLocation = "";

    // Session and profile
    public static String accountStatus = "";
    public static String userPhotoBase64 = "";
    public static String notificationStatus = "";
    public static String appId = "";
    public static String issuerName = "";
    public static String dId = "";
    public static boolean highSecurityEnabled = false;
    public static boolean highSecurityFlow = false;
    public static boolean isAccountExpired = false;
    public static boolean isKycExpired = false;
    public static boolean isEmailIdUpdateEnabled = false;
    public static boolean isEmailVerified = false;
    public static boolean isProfileUpdated = false;
    public static boolean isCaApproved = false;
    public static boolean isExpiryRenewal = false;
    public static boolean hasBeenUpdated = false;
    public static boolean mobileOtpEnabled = false;
    public static boolean skipPinEntry = false;
    public static boolean isFaceAuthenticated = false;

    // Plans and credits
    public static boolean hasOnlineSubscription = false;
    public static boolean hasOrganizationSubscription = false;
    public static boolean isCreditPlan = false;
    public static boolean isTrialPlan = false;
    public static int remainingSignatures = 0;
    public static boolean aadhaarEsignAllowed = false;
    public static boolean aadhaarEsignWithCredits = false;
    public static boolean esignAllowed = false;
    public static boolean esignWithCredits = false;
    public static int signCredits = 0;
    public static boolean applicableEsignRate = false;
    public static String subscriptionMode = "";
    public static String planValidTillDate = "";
    public static String secondaryPlanValidTillDate = "";
    public static String planPurchaseEnabled = "";
    public static String secondaryPlanPurchaseEnabled = "";
    public static String userKey = "";
    public static String planFlag = "";
    public static String activePlan = "";

    // Lists: page sizes the adapters compare against, and the item counts the screens record
    public static int pageSize = 10;
    public static int minListSize = 10;
    public static int receivedDocsPageStart = 10;
    public static int paymentHistoryPageStart = 5;
    public static int transactionCount = 0;
    public static int documentCount = 0;
    public static int sharedDocsCount = 0;
    public static int signedByMeCount = 0;
    public static int paymentHistoryCount = 0;

    // KYC documents, notifications and DSC requests
    public static String rejectedDocTypes = "";
    public static String selectedDscApplicationId = "";
    public static String redirectUrl = "";
    public static String selectedDocId = "";
    public static String documentUrl = "";
    public static boolean hidePendingDscOptions = false;

    // Quick DSC application. A new application needs a video recording until the server says
    // otherwise.
    public static InitiatedApplicationDetailsResp quickDscResponse;
    public static String dscApplicationId = "";
    public static String newApplicationId = "";
    public static String applicationNumber = "";
    public static String applicationReference = "";
    public static String applicationCategory = "";
    public static String applicationType = "";
    public static String certificateType = "";
    public static String certificateValidity = "";
    public static String quickDscStage = "";
    public static String challengeCode = "";
    public static String challengeCodeStatus = "";
    public static boolean certificateInfoCompleted = false;
    public static boolean applicantInfoCompleted = false;
    public static boolean authEsignCompleted = false;
    public static boolean videoRecordingRequired = true;
    public static boolean videoRecordingCompleted = false;
    public static boolean videoStatusFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        clientId = getString(R.string.api_client_id);
        clientSecret = getString(R.string.api_client_secret);
    }
}
