/*
 * Loads a DSC application summary from the server, shows it in two collapsible sections, and lets
 * the signer request an Aadhaar OTP and then submit it with encrypted PID data to authenticate and
 * eSign. onCreate binds the views and, when online, calls loadApplicationDetails, whose response
 * fills the labels and stores the signer keys and uid token in fields. requestAadhaarOtp sends
 * those fields and keeps the returned transaction id, which submitEsign later reads along with the
 * consent key and Base64 text that onActivityResult stores. showUiState switches between loading,
 * content and error views. A response flagging an invalid user or token clears the task and
 * returns to mobile onboarding.
 */
package com.dalvetix.esignpdf.postlogin.views.quickaadhaardsc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.CryptoUtils;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.postlogin.views.AadhaarConsent;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v6.RequestMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v6.initiatequickAAform.InitiateQuickAaFormDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v6.initiatequickAAform.InitiateQuickAaFormRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.qidauthesignaadharotp.QidAuthEsignAadhaarOtpDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v6.qidauthesignaadharotp.QidAuthEsignAadhaarOtpRequest;
import com.dalvetix.esignpdf.webapi.models.response.v6.AuthenticateAndEsignUsingAadhaarResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.initiatequickesignform.QuickEsignFormResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.qidauthesignaadhaarotp.OtpResponse;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.skydoves.expandablelayout.ExpandableLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AuthenticateEsign extends AppCompatActivity implements View.OnClickListener {
    /**
     * Decides what the next change of the Aadhaar consent checkbox does: false means the change
     * opens the consent screen, true means the change only resets this flag.
     */
    private boolean consentGiven = false;
    /**
     * Filled only when the consent screen returns RESULT_OK and sent unchanged in submitEsign;
     * both stay empty until then.
     */
    private String consentKey = "";
    private String consentBase64 = "";
    /**
     * Holds the uid token from the form response. When it is empty, the OTP and eSign requests
     * fall back to the masked text of the Aadhaar label.
     */
    private String aadhaarNumber = "";
    /**
     * Empty until an OTP request succeeds; each later successful send or resend overwrites it, so
     * submitEsign always uses the newest transaction id.
     */
    private String otpTxnId = "";
    /**
     * These three keys are filled from the form response by getResponseCode, getTransactionId and
     * getSigFileName. They are reused by the OTP request and the eSign request.
     */
    private String signerMobileKey = "";
    private String signerEmailKey = "";
    private String signerPanKey = "";
    /**
     * submitEsign resets these six fields to empty before it builds the XML request, and then
     * passes them to the builder through locals.
     */
    private String pidBlock = "";
    private String hmacBlock = "";
    private String pidSessionKey = "";
    private String skeyBlock = "";
    private String dataBlock = "";
    private String ekycSessionId = "";
    /**
     * Passed as the sign type in the eSign XML request and never changed in this activity.
     */
    private String signType = "O";
    /**
     * Time of the last accepted header click, on the SystemClock.elapsedRealtime clock, used by
     * the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Created once in onCreate. It is shown before the OTP and eSign calls and dismissed in every
     * response, failure and exception path of those calls.
     */
    private ProgressDialog progressDialog;
    private ContentLoadingProgressBar loadingProgressBar;
    private LinearLayoutCompat errorMessageLayout;
    private AppCompatTextView errorMessageText;
    private Button retryButton;
    private NestedScrollView contentScrollView;
    private AppCompatTextView applicationNoText;
    private AppCompatTextView newApplicationIdText;
    private AppCompatTextView certClassText;
    private AppCompatTextView userTypeText;
    private AppCompatTextView certTypeText;
    private AppCompatTextView certValidityText;
    private AppCompatTextView applicantNameText;
    private AppCompatTextView applicantDobText;
    private AppCompatTextView applicantGenderText;
    private AppCompatTextView mobileNoText;
    private AppCompatTextView emailIdText;
    private AppCompatTextView mobileIsdCodeText;
    private AppCompatTextView applicantPanText;
    private AppCompatTextView applicantAddressText;
    private AppCompatTextView aadhaarNoText;
    private AppCompatImageView certDetailsArrow;
    private AppCompatImageView applicantDetailsArrow;
    /**
     * These two flags are set by the expand/collapse methods. The next direction is chosen by the
     * arrow's rotation, not by these flags.
     */
    private boolean certDetailsExpanded = true;
    private boolean applicantDetailsExpanded = true;
    private ExpandableLayout certDetailsLayout, applicantDetailsLayout;
    private MaterialCheckBox subscriberAgreementCheckBox, aadhaarAgreementCheckBox;
    private TextInputEditText aadhaarOtpInput;
    private Button getOtpButton, submitButton;
    /**
     * Replaced by each successful OTP send. onDestroy cancels it so ticks don't update the button
     * after the activity is gone.
     */
    private CountDownTimer resendOtpTimer;

    /**
     * Called for every checked-state change, including ones made in code. Example: the user ticks
     * the box while consentGiven is false, so the flag becomes true and AadhaarConsent starts. If
     * the result is RESULT_CANCELED, setChecked(false) fires this again and resets the flag to
     * false. If the result is RESULT_OK, setChecked(true) changes nothing, so the listener does
     * not fire again.
     */
    private void onConsentToggled(CompoundButton buttonView, boolean isChecked) {
        if (consentGiven) {
            consentGiven = false;
        } else {
            consentGiven = true;
            Intent intent = new Intent(AuthenticateEsign.this, AadhaarConsent.class);
            startActivityForResult(intent, EsignUtils.codeNumber1);
        }
    }

    /**
     * The dialog is made non-cancelable and gets a custom layout after show(). This keeps it on
     * screen until a callback of requestAadhaarOtp dismisses it. Offline, only a toast is shown
     * and no request is made.
     */
    private void onGetOtpClicked(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            requestAadhaarOtp();
        } else {
            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Loads the form again after a failed load, as onCreate does.
     */
    private void onRetryClicked(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // State 1 shows the spinner and hides both the error layout and the content while the
            // request runs.
            showUiState(1, false, "");
            loadApplicationDetails();
        } else {
            showUiState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Checks run in a fixed order, so only the first failure shows a toast. Example: "12345" is
     * non-empty but has five characters, so the user sees the "valid OTP" message and the
     * checkboxes are not checked at all. Only when all four checks pass is the blocking dialog
     * shown and submitEsign called.
     */
    private void onSubmitClicked(View view) {
        if (Objects.requireNonNull(aadhaarOtpInput.getText()).toString().equals("")) {
            EsignUtils.showDarkToast(AuthenticateEsign.this, "Please enter the Aadhaar OTP");
        } else if (aadhaarOtpInput.getText().toString().length() != 6) {
            EsignUtils.showDarkToast(AuthenticateEsign.this, "Please enter a valid Aadhaar OTP");
        } else if (!aadhaarAgreementCheckBox.isChecked()) {
            EsignUtils.showDarkToast(AuthenticateEsign.this, "Please agree to the Aadhaar Consent to proceed.");
        } else if (!subscriberAgreementCheckBox.isChecked()) {
            EsignUtils.showDarkToast(AuthenticateEsign.this, "Please agree to the Subscriber Agreement to proceed.");
        } else {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            submitEsign();
        }
    }

    /**
     * Builds the encrypted PID block from the entered OTP, wraps it into an XML signing request
     * and posts it. A fresh AES key encrypts the PID and its SHA-256 digest. The certificate named
     * by eMudhraeSign.encryptionCertificate wraps that key with RSA. Any exception before enqueue
     * dismisses the dialog and shows the generic error toast.
     */
    private void submitEsign() {
        try {
            String enteredAadhaarOtp = Objects.requireNonNull(aadhaarOtpInput.getText()).toString();
            // This single ts value goes into the Pid element and also feeds encryptWithPrefix,
            // trailingBytes12 and trailingBytes16. It must be computed once and reused everywhere
            // rather than read again.
            String ts = CryptoUtils.currentIstTimestamp();
            String pv = "<Pv otp=\"" + enteredAadhaarOtp + "\"/>";
            // The certificate expiry value becomes the ci attribute of the Skey element, next to
            // the key wrapped with the same certificate.
            String ciValue = CryptoUtils.getCertExpiry(AuthenticateEsign.this, eMudhraeSign.encryptionCertificate);

            // PID Block Encryption

            byte[] aesKey = CryptoUtils.generateAesKey();
            // A new AES key is generated on every submit, so each request carries its own
            // RSA-wrapped session key.
            byte[] encryptedSessionKey = CryptoUtils.encryptWithRsa(aesKey, AuthenticateEsign.this, eMudhraeSign.encryptionCertificate);
            String encryptedSessionKeyBase64 = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedSessionKey));

            // The OTP is the only content of the Pid element. getBytes() with no charset uses the
            // platform default, which is UTF-8 on Android.
            byte[] pidPlain = ("<Pid xmlns=\"http://www.uidai.gov.in/authentication/uid-auth-request-data/2.0\" ts=\"" + ts + "\" ver=\"2.0\" wadh=\"\">" + pv + "</Pid>").getBytes();
            byte[] encryptedPidBlock = CryptoUtils.encryptWithPrefix(pidPlain, aesKey, ts);
            String encryptedPidBlockBase64 = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedPidBlock));

            // The Hmac value is the SHA-256 digest of the plaintext PID passed through
            // aesGcmProcess with the same AES key. Its IV and AAD are both taken from ts.
            byte[] pidDigest = CryptoUtils.sha256(pidPlain);
            byte[] iv = CryptoUtils.trailingBytes12(ts);
            byte[] aad = CryptoUtils.trailingBytes16(ts);
            byte[] encryptedHmac = CryptoUtils.aesGcmProcess(true, aesKey, iv, aad, pidDigest);
            String encryptedHmacBase64 = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedHmac));

            // Each encrypted part is put into an XML element, and then the whole element is
            // Base64-encoded again. The payload inside each element is therefore Base64 text
            // within Base64 text.
            String encryptedSkeyXml = "<Skey ci=\"" + ciValue + "\">" + encryptedSessionKeyBase64 + "</Skey>";
            String encryptedDataXml = "<Data type=\"X\">" + encryptedPidBlockBase64 + "</Data>";
            String encryptedHmacXml = "<Hmac>" + encryptedHmacBase64 + "</Hmac>";

            String encodedSkey = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedSkeyXml.getBytes(StandardCharsets.UTF_8)));
            String encodedData = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedDataXml.getBytes(StandardCharsets.UTF_8)));
            String encodedHmac = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedHmacXml.getBytes(StandardCharsets.UTF_8)));

            // These fields are cleared on every submit, so values left from an earlier attempt
            // never reach the request.
            pidBlock = "";
            hmacBlock = "";
            pidSessionKey = "";
            skeyBlock = "";
            dataBlock = "";
            ekycSessionId = "";

            String requestTs = EsignUtils.timestampIso();
            // The credentials are read from preferences and decrypted with the keystore on each
            // call. A missing key is read as an empty string and then decrypted.
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String applicationId = eMudhraeSign.dscApplicationId;
            String currentKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));
            String signTypeStr = signType;
            String requestId = EsignUtils.generateRequestId();
            // When no uid token was stored, the masked label text (for example "XXXX XXXX 1234")
            // is sent instead.
            String signerAadhaarNumber = aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoText.getText()).toString() : aadhaarNumber;
            String aadhaarOtpReceiver = "T";
            String aadhaarOtpTxnId = otpTxnId;
            String aadhaarEmailKey = signerEmailKey;
            String aadhaarMobileKey = signerMobileKey;
            String panKey = signerPanKey;
            String aadhaarConsentBase64 = consentBase64;
            String aadhaarConsentKey = consentKey;
            String version = "1.0";
            String aadhaarSessionKey = skeyBlock;
            String pidVersion = pidSessionKey;
            String sessionKeyAes = ekycSessionId;
            String dataBlockVal = dataBlock;
            String hmacBlockVal = pidBlock;
            // The builder takes positional arguments. This local list must stay in the same order
            // as the parameters of buildAuthenticateAadhaarSigningRequest, because it has no names
            // to catch a swap.
            String pvOtpBlock = hmacBlock;

            String xmlData = XmlRequestBuilder.buildAuthenticateAadhaarSigningRequest(accessToken, applicationId, currentKycId, accountId, signTypeStr, requestTs, requestId, signerAadhaarNumber, aadhaarOtpReceiver, aadhaarOtpTxnId, aadhaarEmailKey, aadhaarMobileKey, panKey, aadhaarConsentBase64, aadhaarConsentKey, version, aadhaarSessionKey, pidVersion, sessionKeyAes, dataBlockVal, hmacBlockVal, pvOtpBlock, encodedSkey, encodedData, encodedHmac);

            // The service factory gets the XML payload as well as the base URL that is stored
            // under the preference key.
            Retrofit xmlRetrofitClient = ApiClient.createAuthenticatedXmlService(xmlData, PrefsHelper.getString(AuthenticateEsign.this, "__APIURL__", ""));
            Objects.requireNonNull(xmlRetrofitClient);
            ESignApi eSignApi = xmlRetrofitClient.create(ESignApi.class);
            // The one-argument URLEncoder.encode uses the platform default charset. The body
            // therefore carries URL-encoded XML labelled as application/xml.
            RequestBody body = RequestBody.create(URLEncoder.encode(xmlData), MediaType.parse("application/xml"));
            Call<AuthenticateAndEsignUsingAadhaarResp> call = eSignApi.authenticateAndEsignUsingAadhaar(body);
            call.enqueue(new Callback<AuthenticateAndEsignUsingAadhaarResp>() {
                // Checks run in order: body present, then token valid ("1"), then status ("1").
                // Error codes EMS-430 and EMS-230 are handled exactly like an invalid token. Any
                // other error shows the server message. A null getter value makes equals throw,
                // which ends in the generic error toast.
                @Override
                public void onResponse(@NonNull Call<AuthenticateAndEsignUsingAadhaarResp> call, @NonNull Response<AuthenticateAndEsignUsingAadhaarResp> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equals("1")) {
                                if (response.body().getStatus().equals("1")) {
                                    // The shared static flag is set before finish(), so it is
                                    // already true when this activity closes.
                                    eMudhraeSign.authEsignCompleted = true;
                                    EsignUtils.showDarkToast(AuthenticateEsign.this, "Authenticate & eSign completed successfully.");
                                    finish();
                                } else if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                    EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.title_device_revoked));
                                    // Turning off the high-security preference happens before the
                                    // onboarding screen starts.
                                    PrefsHelper.putString(AuthenticateEsign.this, "__ISHIGHSECURITYENABLED__", "false");
                                    Intent intent = new Intent(AuthenticateEsign.this, OnboardUsingMobileNo.class);
                                    // NEW_TASK with CLEAR_TASK removes every activity in the task,
                                    // so back cannot return to this screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    EsignUtils.showDarkToast(AuthenticateEsign.this, response.body().getErrorMessage());
                                }
                            } else {
                                // The same revocation handling is used when isValidAccessToken is
                                // not "1", whatever the status field says.
                                EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(AuthenticateEsign.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(AuthenticateEsign.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A response with no parsed body, such as an HTTP error, only shows a
                            // toast. The dialog has already been dismissed at the top.
                            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
                        }
                    } catch (Exception exception) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AuthenticateAndEsignUsingAadhaarResp> call, @NonNull Throwable throwable) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // NoConnectivityException gets the "connect to internet" message. Every
                        // other transport failure is reported as a server error.
                        if (throwable instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * On each ACTION_DOWN outside the focused TextInputEditText, the keyboard is hidden and focus
     * is cleared. The event still goes to super, so the tap also reaches the view it landed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentView = getCurrentFocus();
            if (currentView instanceof TextInputEditText) {
                Rect editTextRect = new Rect();
                currentView.getGlobalVisibleRect(editTextRect);
                if (!editTextRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    }
                    currentView.clearFocus();
                }
            }
        }
        // Returning super's result keeps normal touch delivery for every event, including the ones
        // that closed the keyboard.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Requests the quick Aadhaar form for the current DSC application as JSON. A successful
     * response fills every label, stores the signer keys and uid token, and then shows the
     * content. Failures go to the error state with retry. An invalid user is sent back to
     * onboarding.
     */
    private void loadApplicationDetails() {
        try {
            String requestDateTime = EsignUtils.timestampIso();
            String appRequestId = EsignUtils.generateRequestId();
            String timeStamp = requestDateTime;
            String requestId = appRequestId;
            String version = EsignUtils.version4Text;
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AuthenticateEsign.this, "__ACCESSTOKEN__", ""));

            // The meta block carries version, timestamp, request id and the decrypted access
            // token. A new timestamp and request id are made on each load, including retries.
            RequestMeta requestMeta = new RequestMeta(version, timeStamp, requestId, accessToken);
            String applicationId = eMudhraeSign.dscApplicationId;
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AuthenticateEsign.this, "__ACCOUNTID__", ""));
            String currentKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AuthenticateEsign.this, "__CURRENTKYCID__", ""));
            InitiateQuickAaFormDetails initiateQuickAaFormDetails = new InitiateQuickAaFormDetails(applicationId, accountId, currentKycId);
            InitiateQuickAaFormRequest initiateQuickAaFormRequest = new InitiateQuickAaFormRequest(requestMeta, initiateQuickAaFormDetails);

            Retrofit jsonRetrofitClient = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(initiateQuickAaFormRequest), PrefsHelper.getString(AuthenticateEsign.this, "__APIURL__", ""));
            Objects.requireNonNull(jsonRetrofitClient);
            ESignApi eSignApi = jsonRetrofitClient.create(ESignApi.class);
            // The request object goes into the JSON client factory (as JSON text) and into the API
            // call itself.
            Call<QuickEsignFormResp> call = eSignApi.initiateQuickAaForm(initiateQuickAaFormRequest);
            call.enqueue(new Callback<QuickEsignFormResp>() {
                @Override
                public void onResponse(@NonNull Call<QuickEsignFormResp> call, @NonNull Response<QuickEsignFormResp> response) {
                    try {
                        if (response.body() != null) {
                            // An invalid user is checked before status. A user that is not valid
                            // always ends in onboarding, whatever the status says.
                            if (response.body().getMeta().getIsValidUser().equals("1")) {
                                if (response.body().getMeta().getStatus().equals("1")) {
                                    String newApplicationId = eMudhraeSign.newApplicationId;
                                    // A non-empty newApplicationId takes precedence over
                                    // dscApplicationId for both labels.
                                    if (newApplicationId != null && !newApplicationId.equalsIgnoreCase("")) {
                                        applicationNoText.setText("DSC Application ID: #" + eMudhraeSign.newApplicationId);
                                        newApplicationIdText.setText(eMudhraeSign.newApplicationId);
                                    } else {
                                        applicationNoText.setText("DSC Application ID: #" + eMudhraeSign.dscApplicationId);
                                        newApplicationIdText.setText(eMudhraeSign.dscApplicationId);
                                    }
                                    certClassText.setText(response.body().getApplicationDetails().getClassofCertificate());
                                    certTypeText.setText(response.body().getApplicationDetails().getCertificateTypeName());
                                    certValidityText.setText(response.body().getApplicationDetails().getValidity());
                                    // The address and pincode are joined with one space into a
                                    // single label.
                                    applicantAddressText.setText(response.body().getApplicationDetails().getAddress() + " " + response.body().getApplicationDetails().getPincode());
                                    applicantDobText.setText(response.body().getApplicationDetails().getDateOfBirth());
                                    emailIdText.setText(response.body().getApplicationDetails().getEmailID());
                                    applicantGenderText.setText(response.body().getApplicationDetails().getGender());
                                    mobileNoText.setText(response.body().getApplicationDetails().getMobileNumber());
                                    applicantNameText.setText(response.body().getApplicationDetails().getApplicantName());
                                    userTypeText.setText(response.body().getApplicationDetails().getUserType());
                                    // The ISD prefix is fixed and does not come from the response.
                                    mobileIsdCodeText.setText("+91 - ");
                                    if (!response.body().getApplicationDetails().getPan().equals("")) {
                                        // Mask the first five and the last character of the PAN
                                        String pan = response.body().getApplicationDetails().getPan();
                                        String textToReplace = pan.substring(0, 5);
                                        // Example: "ABCDE1234F" becomes "XXXXX" + "1234" + "X" =
                                        // "XXXXX1234X". Characters after index 9 are dropped. A
                                        // PAN shorter than ten characters throws
                                        // StringIndexOutOfBoundsException, which the outer catch
                                        // turns into the error state. An empty PAN skips masking
                                        // and leaves the label unchanged.
                                        String result = pan.substring(0, 5).replace(textToReplace, "XXXXX") + pan.substring(5, 9) + pan.substring(9, 10).replace(pan.substring(9, 10), "X");
                                        applicantPanText.setText(result);
                                    }
                                    // Only the last four digits from the response are shown. This
                                    // masked text is also the fallback Aadhaar value when no uid
                                    // token is stored.
                                    aadhaarNoText.setText("XXXX XXXX " + response.body().getApplicationDetails().getAadhaarLast4Digit());
                                    // These values must be set before the user can send an OTP.
                                    // The OTP and eSign requests read them from the fields, not
                                    // from the labels.
                                    signerMobileKey = response.body().getApplicationDetails().getResponseCode();
                                    signerEmailKey = response.body().getApplicationDetails().getTransactionId();
                                    signerPanKey = response.body().getApplicationDetails().getSigFileName();
                                    aadhaarNumber = response.body().getApplicationDetails().getUidToken();
                                    // The content is shown only after every field above is set. An
                                    // exception partway through leads to state 3 instead, so the
                                    // form is never shown half-filled.
                                    showUiState(2, false, "");
                                } else {
                                    // A valid user with a failed status gets the server message,
                                    // and the retry button stays visible.
                                    showUiState(3, true, response.body().getMeta().getMessage());
                                }
                            } else {
                                // The application context is used for the toast because finish()
                                // follows right after.
                                EsignUtils.showDarkToast(getApplicationContext(), response.body().getMeta().getMessage());
                                PrefsHelper.putString(AuthenticateEsign.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(AuthenticateEsign.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A missing body, such as an HTTP error with no parsed payload, is
                            // shown as a server error with retry.
                            showUiState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showUiState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<QuickEsignFormResp> call, @NonNull Throwable throwable) {
                    try {
                        if (throwable instanceof NoConnectivityException) {
                            showUiState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showUiState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showUiState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            showUiState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Sends an OTP request for the stored Aadhaar value and signer keys. On success it keeps the
     * transaction id and starts the 60-second resend lockout. It dismisses the blocking dialog on
     * every path, and sends an invalid user back to onboarding.
     */
    private void requestAadhaarOtp() {
        try {
            String requestDateTime = EsignUtils.timestampIso();
            String appRequestId = EsignUtils.generateRequestId();
            String timeStamp = requestDateTime;
            String requestId = appRequestId;
            String version = EsignUtils.version4Text;
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AuthenticateEsign.this, "__ACCESSTOKEN__", ""));

            RequestMeta requestMeta = new RequestMeta(version, timeStamp, requestId, accessToken);
            // Uses the same fallback as submitEsign: the masked label text when no uid token is
            // stored.
            String aadhaarNo = aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarNoText.getText()).toString() : aadhaarNumber;
            String receiver = "T";
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AuthenticateEsign.this, "__ACCOUNTID__", ""));
            String currentKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AuthenticateEsign.this, "__CURRENTKYCID__", ""));
            String emailId = signerEmailKey;
            String mobileNo = signerMobileKey;
            QidAuthEsignAadhaarOtpDetails qidAuthEsignAadhaarOtpDetails = new QidAuthEsignAadhaarOtpDetails(aadhaarNo, receiver, accountId, currentKycId, emailId, mobileNo);
            QidAuthEsignAadhaarOtpRequest qidAuthEsignAadhaarOtpRequest = new QidAuthEsignAadhaarOtpRequest(requestMeta, qidAuthEsignAadhaarOtpDetails);

            Retrofit jsonRetrofitClient = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(qidAuthEsignAadhaarOtpRequest), PrefsHelper.getString(AuthenticateEsign.this, "__APIURL__", ""));
            Objects.requireNonNull(jsonRetrofitClient);
            ESignApi eSignApi = jsonRetrofitClient.create(ESignApi.class);
            Call<OtpResponse> call = eSignApi.sendQidAuthEsignAadhaarOtp(qidAuthEsignAadhaarOtpRequest);
            call.enqueue(new Callback<OtpResponse>() {
                @Override
                public void onResponse(@NonNull Call<OtpResponse> call, @NonNull Response<OtpResponse> response) {
                    try {
                        // The dialog is dismissed first, so any later exception still leaves the
                        // screen usable.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            // A user that is not valid goes to onboarding. A valid user with a
                            // failed status only sees the server message, and the button stays
                            // enabled.
                            if (response.body().getResponseStatus().getIsValidUser().equals("1")) {
                                if (response.body().getResponseStatus().getStatus().equals("1")) {
                                    // The button text decides between a first send and a resend.
                                    // The first success relabels the button with title_resend_otp.
                                    // After that, the resend toast appears only if that resource
                                    // matches "Resend OTP", ignoring case.
                                    if (getOtpButton.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                        EsignUtils.showDarkToast(AuthenticateEsign.this, "Aadhaar OTP resent successfully.");
                                    } else {
                                        getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                        EsignUtils.showDarkToast(AuthenticateEsign.this, "Aadhaar OTP sent successfully.");
                                    }
                                    // Each successful send replaces the transaction id, so an OTP
                                    // from an earlier send no longer matches the id sent on
                                    // submit.
                                    otpTxnId = response.body().getOtpDetails().getTxnId();
                                    // The timer disables the button at each tick, which stops a
                                    // new OTP request until onFinish enables it again.
                                    startResendTimer();
                                } else {
                                    EsignUtils.showDarkToast(AuthenticateEsign.this, response.body().getResponseStatus().getMessage());
                                }
                            } else {
                                EsignUtils.showDarkToast(AuthenticateEsign.this, response.body().getResponseStatus().getMessage());
                                PrefsHelper.putString(AuthenticateEsign.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(AuthenticateEsign.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<OtpResponse> call, @NonNull Throwable throwable) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (throwable instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks, keeps the OTP button disabled and shows the
     * minutes and seconds left. onFinish enables the button again with the resend label. A failure
     * to create or start the timer only shows a toast.
     */
    private void startResendTimer() {
        try {
            resendOtpTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getOtpButton.setEnabled(false);
                    // Minutes are the whole minutes left, and seconds are the remainder. Example:
                    // 59000 ms gives 0 minutes and 59 - 0 = 59 seconds, and 60000 ms gives 1 and
                    // 0. Both numbers are put into title_otp_timer_for_resend, and that result
                    // into title_resend_otp_timer_value.
                    getOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }

                @Override
                public void onFinish() {
                    // Cancelling here has no effect on a timer that has already finished, and the
                    // field keeps its reference.
                    if (resendOtpTimer != null) {
                        resendOtpTimer.cancel();
                    }
                    getOtpButton.setEnabled(true);
                    getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception exception) {
            EsignUtils.showDarkToast(AuthenticateEsign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * State 1 shows only the spinner, state 2 shows only the content, and every other value shows
     * the error layout. showRetry and errorText are used only in that error branch, so callers can
     * pass any values for states 1 and 2.
     */
    private void showUiState(int state, boolean showRetry, String errorText) {
        switch (state) {
            case 1:
                EsignUtils.setViewsVisible(true, loadingProgressBar);
                EsignUtils.setGroupsVisible(false, errorMessageLayout);
                EsignUtils.setGroupsVisible(false, contentScrollView);
                break;
            case 2:
                EsignUtils.setViewsVisible(false, loadingProgressBar);
                EsignUtils.setGroupsVisible(false, errorMessageLayout);
                EsignUtils.setGroupsVisible(true, contentScrollView);
                break;
            default:
                EsignUtils.setViewsVisible(false, loadingProgressBar);
                EsignUtils.setGroupsVisible(false, contentScrollView);
                EsignUtils.setGroupsVisible(true, errorMessageLayout);
                EsignUtils.setViewsVisible(true, errorMessageText);
                EsignUtils.setViewsVisible(true, retryButton);
                errorMessageText.setText(errorText);
                // The retry button is first made visible and then set from showRetry, so the final
                // visibility always follows the argument.
                EsignUtils.setViewsVisible(showRetry, retryButton);
                break;
        }
    }

    /**
     * Handles clicks on the two section headers registered in onCreate. The 500 ms window is
     * measured from the last accepted click.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Ignore clicks that follow the previous one within 500 ms
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500L) {
            return;
        }
        // The time is updated only for accepted clicks. Example: clicks at 1000, 1300 and 1600 ms
        // accept 1000, drop 1300 (300 ms later) and accept 1600 (600 ms later).
        lastClickTime = SystemClock.elapsedRealtime();
        // Only the two header ids are handled. Clicks on any other view that uses this listener do
        // nothing, although they still update the debounce time.
        switch (v.getId()) {
            case R.id.ll_qid_ans_applicant_details_header:
                expandCollapseApplicantDetails();
                break;
            case R.id.ll_qid_ans_cert_details_header:
                expandCollapseCertDetails();
                break;
        }
    }

    /**
     * The arrow's current rotation picks the direction: 0 turns it to 180, and anything else turns
     * it back to 0. The layout is toggled in both cases, so arrow and layout change together.
     */
    private void expandCollapseCertDetails() {
        if (certDetailsArrow.getRotation() == 0) {
            certDetailsArrow.animate().rotation(180).start();
            certDetailsExpanded = true;
        } else {
            certDetailsArrow.animate().rotation(0).start();
            certDetailsExpanded = false;
        }
        // toggleLayout flips the layout's own state. If the arrow and the layout ever disagree,
        // this toggle will not bring them back in line.
        certDetailsLayout.toggleLayout();
    }

    /**
     * Works like the certificate section, but here a rotation of 0 sets the flag to false and
     * anything else sets it to true.
     */
    private void expandCollapseApplicantDetails() {
        if (applicantDetailsArrow.getRotation() == 0) {
            applicantDetailsExpanded = false;
            applicantDetailsArrow.animate().rotation(180).start();
        } else {
            applicantDetailsExpanded = true;
            applicantDetailsArrow.animate().rotation(0).start();
        }
        applicantDetailsLayout.toggleLayout();
    }

    /**
     * Binds every view and wires the listeners before the first load, so the callbacks of
     * loadApplicationDetails always find their labels. Offline, it goes straight to the error
     * state with retry instead of making a request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_esign);
        Toolbar myToolbar = findViewById(R.id.toolbar_qid_auth_n_sign_info);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
            toolbarTitle.setText("Authenticate & eSign");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The dialog is created once here and reused for every OTP and eSign request.
        progressDialog = new ProgressDialog(AuthenticateEsign.this, R.style.dalveTixProgressDialogStyle);
        loadingProgressBar = findViewById(R.id.pb_qid_auth_n_sign);
        errorMessageLayout = findViewById(R.id.ll_qid_ans_error_msg);
        errorMessageText = findViewById(R.id.tv_qid_ans_error_msg);
        retryButton = findViewById(R.id.btn_qid_ans_retry);
        contentScrollView = findViewById(R.id.nsv_qid_auth_n_sign);
        applicationNoText = findViewById(R.id.tv_qid_ans_application_no);
        newApplicationIdText = findViewById(R.id.tv_qid_ans_cert_new_application_id_result);
        certClassText = findViewById(R.id.tv_qid_ans_cert_class_result);
        userTypeText = findViewById(R.id.tv_qid_ans_cert_user_type_result);
        certTypeText = findViewById(R.id.tv_qid_ans_cert_type_result);
        certValidityText = findViewById(R.id.tv_qid_ans_cert_validity_result);
        applicantNameText = findViewById(R.id.tv_qid_ans_applicant_name_result);
        applicantDobText = findViewById(R.id.tv_qid_ans_applicant_dob_result);
        applicantGenderText = findViewById(R.id.tv_qid_ans_applicant_gender_result);
        mobileNoText = findViewById(R.id.tv_qid_ans_applicant_mobile_no_result);
        emailIdText = findViewById(R.id.tv_qid_ans_applicant_email_id_result);
        applicantPanText = findViewById(R.id.tv_qid_ans_applicant_pan_result);
        applicantAddressText = findViewById(R.id.tv_qid_ans_applicant_address_result);
        aadhaarNoText = findViewById(R.id.tv_qid_ans_aadhaar_no);
        mobileIsdCodeText = findViewById(R.id.tv_qid_ans_applicant_mobile_no_isd_code_result);
        subscriberAgreementCheckBox = findViewById(R.id.chkbox_qid_ans_subscriber_agreement);
        aadhaarAgreementCheckBox = findViewById(R.id.chkbox_qid_ans_aadhaar_agreement);
        LinearLayoutCompat certDetailsHeaderContainer = findViewById(R.id.ll_qid_ans_cert_details_header);
        LinearLayoutCompat applicantDetailsHeaderContainer = findViewById(R.id.ll_qid_ans_applicant_details_header);
        certDetailsArrow = findViewById(R.id.img_qid_ans_cert_details);
        applicantDetailsArrow = findViewById(R.id.img_qid_ans_applicant_details);
        certDetailsLayout = findViewById(R.id.erl_qid_ans_cert_details);
        applicantDetailsLayout = findViewById(R.id.ell_qid_ans_applicant_details);
        aadhaarOtpInput = findViewById(R.id.tie_qid_ans_aadhaar_otp);
        getOtpButton = findViewById(R.id.btn_qid_ans_aadhaar_get_otp);
        submitButton = findViewById(R.id.btn_qid_ans_esign_submit);
        // This listener also fires for setChecked calls made in code. That is how
        // onActivityResult's setChecked(false) resets consentGiven.
        aadhaarAgreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onConsentToggled(buttonView, isChecked));
        getOtpButton.setOnClickListener(view -> onGetOtpClicked(view));
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
        retryButton.setOnClickListener(view -> onRetryClicked(view));
        // Both headers share the activity's onClick, so the debounce covers them together.
        certDetailsHeaderContainer.setOnClickListener(this);
        applicantDetailsHeaderContainer.setOnClickListener(this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showUiState(1, false, "");
            loadApplicationDetails();
        } else {
            showUiState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * The home arrow goes through onBackPressed, which finishes the activity, and the item is then
     * also passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls finish() directly instead of super, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only calls super. Nothing is reloaded when the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels a running resend countdown before the views are destroyed.
     */
    @Override
    protected void onDestroy() {
        if (resendOtpTimer != null) {
            resendOtpTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only the consent request code is handled. RESULT_OK stores the key and Base64 consent, and a
     * null data intent throws from requireNonNull. RESULT_CANCELED unchecks the box. Any other
     * result code leaves the checkbox and consentGiven as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EsignUtils.codeNumber1) {
            if (resultCode == RESULT_OK) {
                // Both extras may be null if the consent screen did not set them. They are stored
                // as they arrive.
                consentKey = Objects.requireNonNull(data).getStringExtra("key");
                consentBase64 = data.getStringExtra("consentBase64");
                aadhaarAgreementCheckBox.setChecked(true);
            }
            // Unchecking here runs onConsentToggled, which sets consentGiven back to false. A
            // later tick then opens the consent screen again.
            if (resultCode == RESULT_CANCELED) {
                aadhaarAgreementCheckBox.setChecked(false);
            }
        }
    }
}
