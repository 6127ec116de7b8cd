/*
 * Runs a screen that gathers an email ID, email OTP, optional mobile OTP, a username, an optional
 * PIN and an optional PAN, and submits them to a server to finish the account's verification.
 * onCreate fills the form from a UserInfo passed in the intent and shows or hides the PIN and
 * mobile OTP sections from two flags. Each "get OTP" button sends an XML request and, on success,
 * records that the OTP was sent and starts a 60-second lockout on that button. Save checks the
 * form in a fixed order, then sends one JSON request. Success closes the screen; an invalid-user
 * reply sends the user back to onboarding on a cleared task. The three requests share one progress
 * dialog and read their credentials from preferences, decrypting them on every call.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.aadhaaronlineverification.AadhaarOnlineVerificationRequest;
import com.dalvetix.esignpdf.webapi.models.response.OTPModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.pan.EmailOTPPANModel;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity whose three click handlers each validate input, show the shared progress dialog and
 * start one asynchronous request; every callback of those requests dismisses the dialog before
 * doing anything else.
 */
public class AadhaarOnlineVerification extends AppCompatActivity {

    /**
     * Form inputs looked up in onCreate; the PIN field's layout and helper text are local to
     * onCreate because only their visibility is set there.
     */
    public TextInputEditText emailIdField, emailOtpField, mobileOtpField, desiredUsernameField, desiredPinField, panNumberField;
    public AppCompatTextView helperMobileOtpText;
    public Button emailOtpButton, mobileOtpButton, saveButton;
    public LinearLayoutCompat mobileOtpLayout;
    /**
     * One dialog shared by all three requests; each handler shows it before its request starts and
     * each request path dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept as fields so cancelCountdowns can stop them when the activity is destroyed.
     */
    public CountDownTimer emailOtpTimer, mobileOtpTimer;
    /**
     * Each flag becomes true only after the server reports a successful send and is never reset,
     * so the 4-digit length checks in onSaveClicked apply only once an OTP was actually sent.
     */
    public boolean emailOtpSent = false, mobileOtpSent = false;
    /**
     * Read from the "basicUserDetails" extra; it stays null when the intent has no extras.
     */
    public UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_online_verification);
        // Any exception in the setup below jumps straight to the catch, so every step after the
        // failing line is skipped, including attaching the three click listeners at the end.
        try {
            Intent i = getIntent();
            Bundle extras = i.getExtras();
            if (extras != null) {
                userInfo = extras.getParcelable("basicUserDetails");
            }
            Toolbar toolbar = findViewById(R.id.toolbar_aadhaar_online_verification);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText("Complete Verification");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            progressDialog = new ProgressDialog(AadhaarOnlineVerification.this, R.style.dalveTixProgressDialogStyle);
            emailIdField = findViewById(R.id.tie_aov_email_id);
            emailOtpField = findViewById(R.id.tie_aov_email_otp);
            emailOtpButton = findViewById(R.id.btn_aov_get_email_otp);
            mobileOtpLayout = findViewById(R.id.ll_aov_mobile_otp);
            mobileOtpField = findViewById(R.id.tie_aov_mobile_otp);
            mobileOtpButton = findViewById(R.id.btn_aov_get_mobile_otp);
            helperMobileOtpText = findViewById(R.id.tv_aov_helper_mobile_otp);
            desiredUsernameField = findViewById(R.id.tie_aov_desired_username);

            TextInputLayout til_desired_pin = findViewById(R.id.til_aov_desired_pin);
            desiredPinField = findViewById(R.id.tie_aov_desired_pin);
            AppCompatTextView tv_desired_pin = findViewById(R.id.tv_aov_helper_desired_pin);
            panNumberField = findViewById(R.id.tie_aov_pan_number);
            saveButton = findViewById(R.id.btn_aov_save);

            // Email, login ID and PAN are prefilled only when non-empty. The PAN is uppercased so
            // it agrees with the AllCaps filter added below.
            if (!userInfo.getEmailId().equalsIgnoreCase("")) {
                emailIdField.setText(userInfo.getEmailId());
            }
            if (!userInfo.getLoginId().equalsIgnoreCase("")) {
                desiredUsernameField.setText(userInfo.getLoginId());
            }
            if (!userInfo.getPan().equalsIgnoreCase("")) {
                panNumberField.setText(userInfo.getPan().toUpperCase());
            }

            // The PIN entry is shown only when pinGenerated is exactly "0" (ignoring case); a null
            // value or any other value hides it, and a hidden field stays empty, so
            // submitVerification sends "" for the PIN.
            if (userInfo.getPinGenerated() != null && userInfo.getPinGenerated().equalsIgnoreCase("0")) {
                til_desired_pin.setVisibility(View.VISIBLE);
                tv_desired_pin.setVisibility(View.VISIBLE);
            } else {
                til_desired_pin.setVisibility(View.GONE);
                tv_desired_pin.setVisibility(View.GONE);
            }

            // When mobile OTP is enabled, the username is locked to the prefilled login ID and the
            // mobile OTP section is shown; otherwise the username is editable and the section is
            // hidden.
            if (eMudhraeSign.mobileOtpEnabled) {
                desiredUsernameField.setEnabled(false);
                mobileOtpLayout.setVisibility(View.VISIBLE);
                helperMobileOtpText.setVisibility(View.VISIBLE);
            } else {
                desiredUsernameField.setEnabled(true);
                mobileOtpLayout.setVisibility(View.GONE);
                helperMobileOtpText.setVisibility(View.GONE);
            }

            // Limits the PAN field to 10 characters and uppercases what is typed; the filter only
            // affects text entered after this point.
            InputFilter[] FilterArray = new InputFilter[2];
            FilterArray[0] = new InputFilter.LengthFilter(10);
            FilterArray[1] = new InputFilter.AllCaps();
            panNumberField.setFilters(FilterArray);

            emailOtpButton.setOnClickListener(this::onGetEmailOtpClicked);
            mobileOtpButton.setOnClickListener(this::onGetMobileOtpClicked);
            saveButton.setOnClickListener(this::onSaveClicked);
        } catch (Exception ex) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Needs a non-blank email ID and a network connection before sending. setCancelable(false)
     * keeps the dialog open until a request callback dismisses it.
     */
    private void onGetEmailOtpClicked(View view) {
        if (Objects.requireNonNull(emailIdField.getText()).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.title_email_id_validation));
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                // The content view is set after show(), because a ProgressDialog builds its own
                // layout when it is first shown and would replace a view set earlier.
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                sendEmailOtp();
            } else
                EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Unlike the email handler, this checks no field, because the mobile OTP request is built
     * entirely from stored values and a resource string.
     */
    private void onGetMobileOtpClicked(View view) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            sendMobileOtp();
        } else
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_connect_to_internet));
    }

    /**
     * Checks run in this order and stop at the first failure, each with its own toast: email
     * present, email OTP present, email OTP length, mobile OTP present, mobile OTP length,
     * username present, username format, PAN format.
     */
    private void onSaveClicked(View view) {
        if (Objects.requireNonNull(emailIdField.getText()).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.title_email_id_validation));
        } else if (Objects.requireNonNull(emailOtpField.getText()).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.title_email_otp_validation));
        } else {
            // Length below 4 or above 4 means the trimmed OTP must be exactly 4 characters; "123"
            // and "12345" are rejected, while "1234" passes. The check runs only after a
            // successful email OTP send.
            if (emailOtpSent && (emailOtpField.getText().toString().trim().length() < 4 || emailOtpField.getText().toString().trim().length() > 4)) {
                EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Please enter a valid Email OTP. Email OTP should be of 4 digits.");
            } else {
                // Both mobile OTP checks need the feature flag and a successful send. If no mobile
                // OTP was ever sent, an empty mobile field passes and submitVerification sends ""
                // for it.
                if (eMudhraeSign.mobileOtpEnabled && mobileOtpSent && Objects.requireNonNull(mobileOtpField.getText()).toString().trim().equalsIgnoreCase("")) {
                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.title_mobile_otp_validation));
                } else {
                    if (eMudhraeSign.mobileOtpEnabled && mobileOtpSent && (mobileOtpField.getText().toString().trim().length() < 4 || mobileOtpField.getText().toString().trim().length() > 4)) {
                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Please enter a valid Mobile OTP. Mobile OTP should be of 4 digits.");
                    } else {
                        if (Objects.requireNonNull(desiredUsernameField.getText()).toString().trim().equalsIgnoreCase("")) {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.title_username_validation));
                        } else {
                            // The trimmed username must be alphanumeric and 6 to 25 characters
                            // long, both ends inclusive; "abc12" (5) fails, while "abc123" (6)
                            // passes.
                            if (!EsignUtils.isAlphanumeric(desiredUsernameField.getText().toString().trim())
                                    || (desiredUsernameField.getText().toString().trim().length() < 6 || desiredUsernameField.getText().toString().trim().length() > 25)) {
                                EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Please select valid desired Username with atleast 6 and not more than 25 alphanumeric characters.");
                            } else {
                                // PAN is optional: an empty field skips the check, and only
                                // non-empty text has to pass isValidPan.
                                if (!Objects.requireNonNull(panNumberField.getText()).toString().trim().equalsIgnoreCase("")
                                        && !EsignUtils.isValidPan(panNumberField.getText().toString().trim())) {
                                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Please enter valid PAN.");
                                } else {
                                    // Save is disabled before the network check, and every path
                                    // that does not end the activity turns it back on, which stops
                                    // a second submission while one is in flight.
                                    saveButton.setEnabled(false);
                                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                        progressDialog.show();
                                        progressDialog.setContentView(R.layout.component_progress_dialog);
                                        progressDialog.setCancelable(false);
                                        submitVerification();
                                    } else {
                                        saveButton.setEnabled(true);
                                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decrypts the stored name, access token, current KYC ID and account ID, builds an XML request
     * with the trimmed email and two timestamps, and posts it as application/xml.
     */
    public final void sendEmailOtp() {
        try {
            String encryptedRequest = XmlRequestBuilder.buildEmailOtpPanRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__NAME__", "")),
                    Objects.requireNonNull(emailIdField.getText()).toString().trim(),
                    EsignUtils.timestampIso(), EsignUtils.timestampCompact(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__ACCOUNTID__", ""))
            );
            // The service is built from the same request string that is sent as the body, together
            // with the API URL stored in preferences.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(encryptedRequest, PrefsHelper.getString(AadhaarOnlineVerification.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(ESignApi.class).getEmailOtpForPan(
                    RequestBody.create(encryptedRequest, MediaType.parse("application/xml"))
            ).enqueue(new Callback<EmailOTPPANModel>() {
                @Override
                public void onResponse(@NonNull Call<EmailOTPPANModel> call, @NonNull Response<EmailOTPPANModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // A status of "1" (ignoring case) means the OTP was sent; any other
                            // status shows the server's error message and leaves emailOtpSent and
                            // the button unchanged.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {// OTP Sent successfully
                                emailOtpSent = true;
                                // The button's current text, compared with the literal "Resend
                                // OTP", decides whether this is a first send or a resend; on a
                                // first send the label is switched to the resend string.
                                if (emailOtpButton.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Email OTP resent successfully");
                                } else {
                                    emailOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Email OTP sent successfully");
                                }
                                // Starts the 60-second lockout that disables the button until it
                                // expires.
                                startEmailOtpCountdown();
                            } else {
                                EsignUtils.showDarkToast(AadhaarOnlineVerification.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<EmailOTPPANModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        // NoConnectivityException gets the connect-to-internet message; every
                        // other failure is shown as a server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Builds the XML from the stored KYC ID, a purpose string from resources, a timestamp, the
     * access token and the account ID. Success handling matches sendEmailOtp but sets
     * mobileOtpSent and drives the mobile button.
     */
    public final void sendMobileOtp() {
        try {
            String requestXML = XmlRequestBuilder.buildGetOtpRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__CURRENTKYCID__", "")),
                    getResources().getString(R.string.title_sms_purpose_enrolment_verification),
                    EsignUtils.timestampIso(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__ACCOUNTID__", ""))
            );
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestXML, PrefsHelper.getString(AadhaarOnlineVerification.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(ESignApi.class).getMobileOtp(
                    RequestBody.create(requestXML, MediaType.parse("application/xml"))
            ).enqueue(new Callback<OTPModel>() {
                @Override
                public void onResponse(@NonNull Call<OTPModel> call, @NonNull Response<OTPModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Only status "1" sets mobileOtpSent, which is what turns on the
                            // mobile OTP checks in onSaveClicked.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {// OTP Sent successfully
                                mobileOtpSent = true;
                                if (mobileOtpButton.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Mobile OTP resent successfully");
                                } else {
                                    mobileOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Mobile OTP sent successfully");
                                }
                                startMobileOtpCountdown();
                            } else {
                                EsignUtils.showDarkToast(AadhaarOnlineVerification.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<OTPModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Gathers the form into an AadhaarOnlineVerificationRequest, wraps it in a versioned envelope,
     * serialises it to JSON and posts it. The email, PAN and username are sent untrimmed, while
     * the OTPs are trimmed before encryption.
     */
    public final void submitVerification() {
        try {
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__ACCESSTOKEN__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__ACCOUNTID__", ""));
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(AadhaarOnlineVerification.this, "__CURRENTKYCID__", ""));
            String emailId = Objects.requireNonNull(emailIdField.getText()).toString();
            // An empty OTP field is sent as "" rather than encrypted. The value is trimmed
            // before encryption.
            String emailOtp = Objects.requireNonNull(emailOtpField.getText()).toString().equalsIgnoreCase("") ? "" : EsignUtils.encryptPbe(Objects.requireNonNull(emailOtpField.getText()).toString().trim());
            String panNumber = Objects.requireNonNull(panNumberField.getText()).toString();
            String desiredUsername = Objects.requireNonNull(desiredUsernameField.getText()).toString();
            // With skipPinEntry set, or with the PIN field empty (as it is when hidden), the PIN is
            // sent as "". Otherwise the field text is hashed with SHA-256.
            String desiredPin = eMudhraeSign.skipPinEntry || Objects.requireNonNull(desiredPinField.getText()).toString().isEmpty() ? "" : EsignUtils.sha256Hex(desiredPinField.getText().toString());
            // Sent as "1" or "0" from the global mobile OTP flag, whether or not a mobile OTP was
            // actually requested.
            String isSendSmsOtp = eMudhraeSign.mobileOtpEnabled ? "1" : "0";
            // The mobile OTP is encrypted only when the feature is enabled and the field is not
            // empty; in every other case it is sent as "".
            String smsOtp = (eMudhraeSign.mobileOtpEnabled && !Objects.requireNonNull(mobileOtpField.getText()).toString().equalsIgnoreCase("")) ?
                    EsignUtils.encryptPbe(Objects.requireNonNull(mobileOtpField.getText()).toString().trim()) : "";

            AadhaarOnlineVerificationRequest body = new AadhaarOnlineVerificationRequest(accessToken, accountId, kycId, emailId, emailOtp, panNumber, desiredUsername, desiredPin, isSendSmsOtp, smsOtp);
            // The envelope carries the version text and two timestamps taken now, so they can
            // differ slightly from the timestamps used by any earlier OTP request.
            VersionedRequest<AadhaarOnlineVerificationRequest> versionedRequest = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), body);
            String jsonRequest = EsignUtils.toJson(versionedRequest);
            // The service is built from the raw JSON string, while the request body is the
            // URL-encoded form of that same string labelled application/json.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonRequest, PrefsHelper.getString(AadhaarOnlineVerification.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(ESignApi.class).updateAadhaarOtpVerification(
                    RequestBody.create(URLEncoder.encode(jsonRequest), MediaType.parse("application/json"))
            ).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // isValidUser is checked first: only a valid user with status 1 counts
                            // as success. A valid user with any other status sees the server's
                            // message and can retry.
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, "Verification Completed Successfully.");
                                    // Finishing here is the only success path; the button is left
                                    // disabled because the activity is going away.
                                    AadhaarOnlineVerification.this.finish(); // After Completing Verification Finish Current Activity.
                                } else {
                                    saveButton.setEnabled(true);
                                    EsignUtils.showDarkToast(AadhaarOnlineVerification.this, response.body().getMessage());
                                }
                            } else {
                                saveButton.setEnabled(true);
                                EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.title_device_revoked)); // Invalid User
                                // Clears the high-security preference, then starts onboarding with
                                // NEW_TASK and CLEAR_TASK, which removes every activity in the
                                // current task before this one finishes.
                                PrefsHelper.putString(AadhaarOnlineVerification.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(AadhaarOnlineVerification.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                AadhaarOnlineVerification.this.finish();
                            }
                        } else {
                            saveButton.setEnabled(true);
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        // An exception here may come after the dialog was already dismissed;
                        // dismissing again keeps the dialog from being left open if the throw
                        // happened first.
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            progressDialog.dismiss();
            saveButton.setEnabled(true);
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Each tick disables the button and shows the remaining time; onFinish turns the button back
     * on with the resend label. With a 60000 ms total and 1000 ms ticks, the button stays disabled
     * for about a minute.
     */
    public final void startEmailOtpCountdown() {
        try {
            emailOtpTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    emailOtpButton.setEnabled(false);
                    // Minutes are the whole minutes left and seconds are the remainder. For 60000
                    // ms that gives 1 and 0; for 59000 ms it gives 0 and 59. These are formatted
                    // into the inner string, which is then placed into the outer one.
                    emailOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value),
                            String.format(getResources().getString(R.string.title_otp_timer_for_resend),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                    ));
                }

                public void onFinish() {
                    if (emailOtpTimer != null)
                        emailOtpTimer.cancel();
                    emailOtpButton.setEnabled(true);
                    emailOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception ex) {
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Same countdown as startEmailOtpCountdown, applied to the mobile OTP button and stored in
     * mobileOtpTimer.
     */
    public final void startMobileOtpCountdown() {
        try {
            mobileOtpTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    mobileOtpButton.setEnabled(false);
                    mobileOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value),
                            String.format(getResources().getString(R.string.title_otp_timer_for_resend),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                    ));
                }

                public void onFinish() {
                    if (mobileOtpTimer != null)
                        mobileOtpTimer.cancel();
                    mobileOtpButton.setEnabled(true);
                    mobileOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception ex) {
            EsignUtils.showDarkToast(AadhaarOnlineVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Either timer may be null if its OTP was never sent successfully, hence the null checks.
     */
    public final void cancelCountdowns() {
        if (emailOtpTimer != null) {
            emailOtpTimer.cancel();
        }
        if (mobileOtpTimer != null) {
            mobileOtpTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops running timers so their onTick and onFinish no longer update buttons after the
        // activity is destroyed.
        cancelCountdowns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, which finishes this activity; the
        // super call still runs afterwards.
        if (id == android.R.id.home) {
            AadhaarOnlineVerification.this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AadhaarOnlineVerification.this.finish();
    }
}
