/*
 * Runs the one-time-password step of sign-in for the phone number passed in the launching intent's
 * extras. onCreate picks the starting mode: otpType "1" uses 4 boxes and a 60-second resend
 * countdown, and otpType "2" (T-OTP) uses 6 boxes plus a button to ask for a code by SMS instead.
 * The OtpView reports entered codes through onOtpCompleted, which checks the length for the
 * current otpType and then calls verifyOtp. The resend and get-by-SMS buttons both call
 * sendOtpRequest, and its success switches the screen back to type "1" and restarts the countdown.
 * A verified response stores encrypted account values in preferences and opens CreateAccount or
 * Home, while otpType, isTOtpEnabled, the dialog and the view references are shared by all of
 * these paths.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.helper.otphelper.OtpCompletionListener;
import com.dalvetix.esignpdf.helper.otphelper.OtpView;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.EsignService;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getotp.GetOtpRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getotp.MobileCredentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.verifyotp.DeviceInfo;
import com.dalvetix.esignpdf.webapi.models.requests.v4.verifyotp.OtpCredentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.verifyotp.VerifyOtpRequest;
import com.dalvetix.esignpdf.webapi.models.response.v4.resendotp.ResendOtpResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.verifyotp.VerifyOtpResponse;
import com.google.android.material.textfield.TextInputEditText;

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
 * Implements OtpCompletionListener so the OtpView registered in onCreate can hand entered codes to
 * onOtpCompleted.
 */
public class OTPVerification extends AppCompatActivity implements OtpCompletionListener {

    /**
     * otpType is "1" or "2" once onCreate has run, and it sets both the required code length in
     * onOtpCompleted and the "S"/"T" flag sent by verifyOtp; the string fields come from intent
     * extras and stay null if no extras were passed.
     */
    public String mobileNumber, isdCode, otpType = "", message;
    /**
     * isExistingUser decides whether T-OTP controls can appear and whether verification leads to
     * CreateAccount or Home; isTOtpEnabled only chooses the starting mode and whether tOtpActions
     * return after an SMS request.
     */
    public boolean isExistingUser, isTOtpEnabled;

    /**
     * One dialog is shared by both network calls: it is shown before each request and dismissed in
     * every callback branch and catch block.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept so that onDestroy and switchToTOtp can cancel the running countdown before its
     * callbacks touch the views.
     */
    public CountDownTimer resendCountDownTimer;

    public AppCompatTextView verifyOtp, otpTitle, otpMessage, resendTimer, resendOtp, smsOtpTitle, getOtpSms, useTOtp;

    public LinearLayoutCompat smsOtpActions, tOtpActions;

    public OtpView otpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws, so this
        // order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otp_verification);

        try {
            // Missing boolean extras read as false, so an intent without them takes the new-user
            // SMS path below.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mobileNumber = extras.getString("mobileNumber");
                isdCode = extras.getString("isdCode");
                isExistingUser = extras.getBoolean("isExistingUser");
                isTOtpEnabled = extras.getBoolean("isTOTPEnabled");
                message = extras.getString("message");

            }

            // Created once with a custom style and reused for every request this screen makes.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            AppCompatImageView ivToolbarBack = findViewById(R.id.iv_ov_toolbar_back);
            verifyOtp = findViewById(R.id.tv_ov_verify_otp);
            otpTitle = findViewById(R.id.tv_ov_otp_title);
            otpMessage = findViewById(R.id.tv_ov_otp_msg);
            otpView = findViewById(R.id.otpview_ov_otp);

            resendTimer = findViewById(R.id.tv_ov_resend_otp_timer);
            smsOtpActions = findViewById(R.id.ll_ov_sms_otp_actions);
            tOtpActions = findViewById(R.id.ll_ov_t_otp_actions);
            resendOtp = findViewById(R.id.tv_ov_resend_otp);
            smsOtpTitle = findViewById(R.id.tv_ov_sms_otp_title);
            getOtpSms = findViewById(R.id.tv_ov_get_otp_sms);
            useTOtp = findViewById(R.id.tv_ov_use_t_otp);

            // Joins the codes with no space, so isdCode "91" and mobileNumber "12345" display as
            // "+9112345".
            verifyOtp.setText("+" + isdCode + mobileNumber);

            // Three starting modes: an existing user without T-OTP gets type "1" with the
            // countdown, an existing user with T-OTP gets type "2" with no countdown and the SMS
            // option shown, and a new user always gets type "1".
            if (isExistingUser) {
                if (!isTOtpEnabled) {
                    otpType = "1";

                    // Only the title depends on the dialling code: "91" reads "SMS OTP" and any
                    // other code reads "Email OTP", while the type and the 4-box length stay the
                    // same.
                    if (isdCode.equalsIgnoreCase("91")) {
                        otpTitle.setText("SMS OTP");
                    } else {
                        otpTitle.setText("Email OTP");
                    }
                    otpMessage.setVisibility(View.VISIBLE);
                    otpMessage.setText(message);

                    resendTimer.setVisibility(View.VISIBLE);
                    resendOtp.setVisibility(View.GONE);

                    smsOtpActions.setVisibility(View.GONE);
                    tOtpActions.setVisibility(View.GONE);

                    // The 4 boxes match the exact 4-character check that onOtpCompleted applies to
                    // otpType "1".
                    otpView.setItemCount(4);
                    otpView.setItemSpacing(25);

                    // The resend button stays hidden until this countdown's onFinish reveals it.
                    startResendTimer();
                } else {
                    otpType = "2";
                    otpTitle.setText("T-OTP");
                    otpMessage.setVisibility(View.VISIBLE);
                    otpMessage.setText(getResources().getString(R.string.title_t_otp_msg));

                    resendTimer.setVisibility(View.GONE);
                    // Shows the SMS option so the user can tap getOtpSms, which leads through
                    // requestOtpBySms to sendOtpRequest.
                    smsOtpActions.setVisibility(View.VISIBLE);
                    tOtpActions.setVisibility(View.GONE);
                    resendOtp.setVisibility(View.GONE);

                    // The 6 boxes match the exact 6-character check that onOtpCompleted applies to
                    // otpType "2".
                    otpView.setItemCount(6);
                    otpView.setItemSpacing(18);
                }
            } else {
                // A new user gets type "1" with the "SMS OTP" title whatever the dialling code is.
                otpType = "1";

                otpTitle.setText("SMS OTP");
                otpMessage.setVisibility(View.VISIBLE);
                otpMessage.setText(message);

                resendTimer.setVisibility(View.VISIBLE);
                resendOtp.setVisibility(View.GONE);

                smsOtpActions.setVisibility(View.GONE);
                tOtpActions.setVisibility(View.GONE);

                otpView.setItemCount(4);
                otpView.setItemSpacing(25);

                startResendTimer();

                tOtpActions.setVisibility(View.GONE);
            }

            // Focus and the completion listener are set only after the box count is fixed for the
            // chosen mode.
            otpView.requestFocus();
            otpView.setOtpCompletionListener(this);

            ivToolbarBack.setOnClickListener(view -> goBack(view));
            resendOtp.setOnClickListener(view -> requestResendOtp(view));
            getOtpSms.setOnClickListener(view -> requestOtpBySms(view));
            useTOtp.setOnClickListener(view -> switchToTOtp(view));
        } catch (Exception e) {
            // A failure anywhere in setup only shows a toast; the screen stays open with whatever
            // views and listeners were already assigned.
            EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens OnboardUsingMobileNo fresh and finishes this screen, instead of
        // returning to whatever is below it on the stack.
        startActivity(new Intent(this, OnboardUsingMobileNo.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home item takes the same route as the Back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating views after the activity is gone.
        cancelResendTimer();
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private void requestResendOtp(View view) {
        // Shares its whole body with requestOtpBySms; the response handler in sendOtpRequest
        // decides how the screen changes, and setCancelable(false) keeps the dialog up until a
        // callback dismisses it.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            sendOtpRequest();
        } else {
            EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    private void requestOtpBySms(View view) {
        // Offline taps show a toast and send nothing, leaving the current mode unchanged.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            sendOtpRequest();
        } else {
            EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Moves to T-OTP entry: 6 boxes, the SMS option shown, the countdown cancelled and the resend
     * controls hidden. isTOtpEnabled is cleared here, but a later successful SMS request computes
     * false || otpType "2", which is true, so for an existing user the T-OTP controls come back.
     */
    private void switchToTOtp(View view) {
        isTOtpEnabled = false;
        otpType = "2";

        otpTitle.setText("T-OTP");
        otpMessage.setVisibility(View.VISIBLE);
        otpMessage.setText(getResources().getString(R.string.title_t_otp_msg));

        smsOtpActions.setVisibility(View.VISIBLE);
        smsOtpTitle.setVisibility(View.VISIBLE);
        getOtpSms.setVisibility(View.VISIBLE);

        tOtpActions.setVisibility(View.GONE);

        resendTimer.setVisibility(View.GONE);
        resendOtp.setVisibility(View.GONE);

        otpView.setItemCount(6);
        otpView.setItemSpacing(18);

        cancelResendTimer();
    }

    public final void sendOtpRequest() {
        try {
            // Each request gets a fresh timestamp and id, and both go into the meta next to the
            // SHA-256 hex of the client secret followed by that timestamp and id.
            String REQUEST_TIMESTAMP = EsignUtils.timestampIso();
            String REQUEST_ID = EsignUtils.generateRequestId();

            ClientMeta meta = new ClientMeta(EsignUtils.version4Text, REQUEST_TIMESTAMP, REQUEST_ID, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + REQUEST_TIMESTAMP + REQUEST_ID));
            MobileCredentials credentials = new MobileCredentials(isdCode,
                    mobileNumber);

            GetOtpRequest request = new GetOtpRequest(meta, credentials);

            // The base URL comes from the "__APIURL__" preference, with "" as the default when it
            // was never stored; the serialized request JSON is also passed to the client factory.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request),
                    PrefsHelper.getString(OTPVerification.this, "__APIURL__", ""));
            // If the factory returns null, requireNonNull throws, and the outer catch dismisses
            // the dialog and shows the generic error toast.
            Objects.requireNonNull(retrofit).create(EsignService.class).resendOtp(request)
                    .enqueue(new Callback<ResendOtpResponse>() {
                        @Override
                        public void onFailure(@NonNull Call<ResendOtpResponse> call, @NonNull Throwable e) {
                            try {
                                progressDialog.dismiss();

                                // NoConnectivityException gets the "connect to internet" message,
                                // and every other failure gets the server-error message.
                                if (e instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e1) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onResponse(@NonNull Call<ResendOtpResponse> call, @NonNull Response<ResendOtpResponse> response) {
                            try {
                                // Dismissing first means the dialog closes on every branch below,
                                // success or error.
                                progressDialog.dismiss();

                                if (response.body() != null) {
                                    // Status "1" marks success; any other status shows the
                                    // server's own error message and leaves the mode unchanged.
                                    if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                        EsignUtils.showDarkToast(OTPVerification.this, response.body().getVerificationDetails().getMessage());

                                        // For example, a user who was on T-OTP (otpType "2") gets
                                        // isTOtpEnabled set to true, so the T-OTP controls below
                                        // can reappear; a flag that is already true stays true.
                                        isTOtpEnabled = isTOtpEnabled || otpType.equalsIgnoreCase("2");

                                        // Every successful send puts the screen back in type "1":
                                        // 4 boxes, the server's message shown, the SMS option
                                        // hidden and the countdown restarted.
                                        otpType = "1";
                                        if (isdCode.equalsIgnoreCase("91")) {
                                            otpTitle.setText("SMS OTP");
                                        } else {
                                            otpTitle.setText("Email OTP");
                                        }

                                        otpMessage.setVisibility(View.VISIBLE);
                                        otpMessage.setText(response.body().getVerificationDetails().getMessage());

                                        smsOtpActions.setVisibility(View.GONE);
                                        smsOtpTitle.setVisibility(View.GONE);
                                        getOtpSms.setVisibility(View.GONE);

                                        // isTOtpEnabled stays true for a user who has T-OTP, so for
                                        // such an existing user both tOtpActions and useTOtp become
                                        // visible here.
                                        if (isExistingUser) {
                                            if (isTOtpEnabled) {
                                                tOtpActions.setVisibility(View.VISIBLE);
                                            }
                                            useTOtp.setVisibility(View.VISIBLE);
                                        }

                                        resendTimer.setVisibility(View.VISIBLE);
                                        resendOtp.setVisibility(View.GONE);

                                        // The 4 boxes match the 4-character check that
                                        // onOtpCompleted applies to type "1".
                                        otpView.setItemCount(4);
                                        otpView.setItemSpacing(25);

                                        startResendTimer();
                                    } else {
                                        EsignUtils.showDarkToast(OTPVerification.this, response.body().getMeta().getErrorMessage());
                                    }
                                } else {
                                    EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onOtpCompleted(String otpCode) {
        // An empty or all-blank entry gets a prompt named after the current type; "1" asks for the
        // SMS OTP and anything else for the T-OTP.
        if (Objects.requireNonNull(otpView.getText()).toString().trim().equalsIgnoreCase("")) {
            if (otpType.equalsIgnoreCase("1"))
                EsignUtils.showDarkToast(OTPVerification.this, "Please enter the SMS OTP.");
            else
                EsignUtils.showDarkToast(OTPVerification.this, "Please enter the T-OTP.");
        } else {
            // The length must be exact: 4 for type "1" and 6 for type "2". For example, type "2"
            // with "12345" (5 characters) shows the T-OTP message, and only input that passes
            // these checks and the network check reaches verifyOtp.
            if ((otpType.equalsIgnoreCase("1")) && (otpView.getText().toString().trim().length() < 4
                    || otpView.getText().toString().trim().length() > 4)) {
                EsignUtils.showDarkToast(OTPVerification.this, "Please enter a valid SMS OTP. SMS OTP should be of 4 digits.");
            } else if ((otpType.equalsIgnoreCase("2")) && (otpView.getText().toString().trim().length() < 6
                    || otpView.getText().toString().trim().length() > 6)) {
                EsignUtils.showDarkToast(OTPVerification.this, "Please enter a valid T-OTP. T-OTP should be of 6 digits.");
            } else {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    verifyOtp();
                } else {
                    EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            }
        }
    }

    public final void verifyOtp() {
        try {
            // The device's ANDROID_ID is sent in DeviceInfo.
            String ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String REQUEST_TIMESTAMP = EsignUtils.timestampIso();
            String REQUEST_ID = EsignUtils.generateRequestId();

            // pushToken stays "" unless a non-empty token was stored under
            // "__PUSHNOTIFICATIONTOKEN__".
            String pushToken = "";
            if (!PrefsHelper.getString(OTPVerification.this, "__PUSHNOTIFICATIONTOKEN__", "").equalsIgnoreCase("")) {
                pushToken = PrefsHelper.getString(OTPVerification.this, "__PUSHNOTIFICATIONTOKEN__", "");
            }

            ClientMeta meta = new ClientMeta(EsignUtils.version4Text, REQUEST_TIMESTAMP, REQUEST_ID, eMudhraeSign.clientId,
                    (EsignUtils.sha256Hex(eMudhraeSign.clientSecret + REQUEST_TIMESTAMP + REQUEST_ID)));
            // The trimmed code goes through EsignUtils.encryptPbe before sending; the method flag
            // is "T" only for otpType "2" and "S" for anything else.
            OtpCredentials credentials = new OtpCredentials(isdCode, mobileNumber, EsignUtils.encryptPbe(Objects.requireNonNull(otpView.getText()).toString().trim()), otpType.equalsIgnoreCase("2")?"T":"S");
            // Sends a fixed version string, the device-type string resource, the ANDROID_ID,
            // "manufacturer model", the push token and the local IP address from
            // getLocalIpAddress(true).
            DeviceInfo deviceInfo = new DeviceInfo("4.8.12", getResources().getString(R.string.title_device_type),
                    ANDROID_ID, (Build.MANUFACTURER + " " + Build.MODEL),
                    pushToken, EsignUtils.getLocalIpAddress(true));

            VerifyOtpRequest request = new VerifyOtpRequest(meta, credentials, deviceInfo);

            // The JSON is built once and reused: the client factory gets it as is, and the body is
            // its URL-encoded form with an application/json media type, whereas sendOtpRequest
            // hands the request object to Retrofit to serialize.
            String httpPackage = EsignUtils.toJson(request);

            String API_URL = PrefsHelper.getString(OTPVerification.this, "__APIURL__", "");

            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(httpPackage, API_URL);
            Objects.requireNonNull(retrofit).create(EsignService.class)
                    .verifyOtp(RequestBody.create(URLEncoder.encode(httpPackage), MediaType.parse("application/json")))
                    .enqueue(new Callback<VerifyOtpResponse>() {
                        @Override
                        public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable e) {
                            try {
                                progressDialog.dismiss();

                                // Failure handling matches sendOtpRequest: a connectivity message
                                // or a server-error message, with the dialog always dismissed.
                                if (e instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e1) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> response) {
                            try {
                                progressDialog.dismiss();

                                if (response.body() != null) {
                                    // Only status "1" stores anything; other statuses show the
                                    // server's error message and leave the user on this screen to
                                    // try again.
                                    if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                        // Each stored value goes through
                                        // EsignUtils.encryptWithKeystore with the package name.
                                        // Readers must use the matching decrypt with the same
                                        // package name.
                                        PrefsHelper.putString(OTPVerification.this, "__ACCOUNTID__",
                                                EsignUtils.encryptWithKeystore(getPackageName(), response.body().getVerificationDetails().getAccountId()));
                                        PrefsHelper.putString(OTPVerification.this, "__PRIMARYKYCID__",
                                                EsignUtils.encryptWithKeystore(getPackageName(), response.body().getVerificationDetails().getPrimaryKycId()));

                                        // The check is made on the stored encrypted string; when
                                        // it is non-empty, the primary KYC id is decrypted and
                                        // encrypted again into "__CURRENTKYCID__", so both keys
                                        // start out holding the same id.
                                        if (PrefsHelper.getString(OTPVerification.this, "__PRIMARYKYCID__", "") != null
                                                && !PrefsHelper.getString(OTPVerification.this, "__PRIMARYKYCID__", "").equalsIgnoreCase("")) {
                                            PrefsHelper.putString(OTPVerification.this, "__CURRENTKYCID__",
                                                    EsignUtils.encryptWithKeystore(getPackageName(), EsignUtils.decryptWithKeystore(getPackageName(),
                                                            PrefsHelper.getString(OTPVerification.this, "__PRIMARYKYCID__", ""))));
                                        }

                                        PrefsHelper.putString(OTPVerification.this, "__ACCESSTOKEN__",
                                                EsignUtils.encryptWithKeystore(getPackageName(), response.body().getVerificationDetails().getAccessToken()));

                                        // Stored with a space, so isdCode "91" and mobileNumber
                                        // "12345" are saved as "+91 12345", unlike the unspaced
                                        // "+9112345" shown on screen.
                                        PrefsHelper.putString(OTPVerification.this, "__MOBILE_NO__",
                                                EsignUtils.encryptWithKeystore(getPackageName(), "+" + isdCode + " " + mobileNumber));

                                        // A new user goes to CreateAccount, which sets the
                                        // logged-in flag once the account is made. An existing
                                        // user gets __ISUSERLOGGEDIN__ set to "1", a stored name and
                                        // a profile here. Both paths finish this screen so Back
                                        // cannot return to it.
                                        if (!isExistingUser) {
                                            Intent intent = new Intent(OTPVerification.this, CreateAccount.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            PrefsHelper.putString(OTPVerification.this, "__ISUSERLOGGEDIN__", "1");
                                            PrefsHelper.putString(OTPVerification.this, "__NAME__",
                                                    EsignUtils.encryptWithKeystore(getPackageName(), response.body().getInfo().getName()));
                                            // The photo is kept only in memory in a shared static
                                            // field, not in preferences, so it does not outlive
                                            // the app process.
                                            eMudhraeSign.userPhotoBase64 = response.body().getInfo().getPhoto();

                                            Intent intent = new Intent(OTPVerification.this, Home.class);

                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(OTPVerification.this, response.body().getMeta().getErrorMessage());
                                    }
                                } else {
                                    EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });

        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    public final void startResendTimer() {
        try {
            // Runs for 60,000 ms and ticks every 1,000 ms, so the label updates about once a
            // second for one minute.
            resendCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into minutes and leftover seconds; for example,
                    // 59000 ms gives toMinutes 0 and 59 - 0 = 59 seconds, which fill the inner
                    // format, and its result then fills the outer format.
                    resendTimer.setText(String.format(getResources().getString(R.string.title_resend_otp_timer),
                            String.format(getResources().getString(R.string.title_otp_timer_for_resend),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                            )
                    ));
                }

                @Override
                public void onFinish() {
                    // When the minute is up, the timer label is swapped for the resend button
                    // under a "haven't received" title, and getOtpSms stays hidden because this
                    // path is type "1".
                    smsOtpActions.setVisibility(View.VISIBLE);

                    smsOtpTitle.setVisibility(View.VISIBLE);
                    smsOtpTitle.setText(getResources().getString(R.string.title_haven_t_received_your_otp_yet));

                    resendOtp.setVisibility(View.VISIBLE);
                    getOtpSms.setVisibility(View.GONE);

                    resendTimer.setVisibility(View.GONE);
                }
            }.start();
        } catch (Exception e) {
            // A failure to create the timer only shows a toast, leaving the timer label visible
            // and the resend button hidden.
            EsignUtils.showDarkToast(OTPVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    public final void cancelResendTimer() {
        // The field is null when no countdown was ever started, as for an existing user who opened
        // the screen in T-OTP mode.
        if (resendCountDownTimer != null) resendCountDownTimer.cancel();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // hide the keyboard if the user taps outside the focused TextInputEditText
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This acts only when the focused view is a TextInputEditText; the visible rect and
            // the raw touch point are both in screen coordinates, so they can be compared
            // directly.
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    v.clearFocus();
                }
            }
        }
        // The event is always passed on, so the tap that hides the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(event);
    }
}
