/*
 * Android screen that collects a KYC PIN and a one-time code, then sends them to a verification
 * endpoint to finish an authentication step. On creation it takes the user details from the
 * launching intent when requestType is 1, and otherwise fetches them over the network; in both
 * cases the KYC type decides whether the PIN slot or the OTP slot is marked required. Get OTP
 * posts an XML request for a mobile or an email OTP, and Proceed posts a JSON verification
 * request; both show the shared progress dialog PD, which their callbacks dismiss. showState
 * switches between the loading, content and error layouts, and a one-minute countdown holds the
 * Get OTP button after each successful send. A server reply whose isValidUser is not "1" clears
 * the task and restarts onboarding.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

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
import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v5.basicuserdetails.BasicUserDetailsBody;
import com.dalvetix.esignpdf.webapi.models.requests.v5.basicuserdetails.BasicUserDetailsRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.verificationinfo.VerificationDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v5.verificationinfo.VerificationRequest;
import com.dalvetix.esignpdf.webapi.models.response.OTPModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.pan.EmailOTPPANModel;
import com.dalvetix.esignpdf.webapi.models.response.v5.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfo;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfoResponse;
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
 * The screen closes in three ways, each through finish(): a successful Proceed, a revoked-device
 * reply, or the user backing out.
 */
public class ESignAuthentication extends AppCompatActivity
{
    /**
     * Shared by both OTP requests and the submit request. The click handlers show it before the
     * request starts, and every callback and catch path in those three methods dismisses it.
     * fetchBasicUserDetails does not use it and shows its loading through the progress bar
     * instead.
     */
    public ProgressDialog PD;

    /**
     * The progress bar, the scroll view below and the error group are the three areas showState
     * toggles, and only one of them is visible at a time.
     */
    public ProgressBar pb_esign_authentication;
    public NestedScrollView nsv_esign_authentication;

    /**
     * The error group holds the message text and the retry button. Retry is visible only when
     * showState is called with showRetry set to true.
     */
    public LinearLayoutCompat ll_esign_authentication_error_msg;
    public AppCompatTextView tv_esign_authentication_error_msg;
    public Button btn_esign_authentication_retry;

    public AppCompatTextView tv_ea_applicant_name;
    /**
     * On submit, the KYC PIN text is hashed with sha256Hex. The text of tie_ea_otp is encrypted
     * into whichever of the pin or otp slots is required.
     */
    public TextInputEditText tie_ea_kyc_pin, tie_ea_otp;
    public Button btn_ea_get_otp, btn_ea_proceed;

    /**
     * Kept in a field so onDestroy and onFinish can cancel it. startResendCountdown assigns a new
     * timer after each successful OTP send.
     */
    public CountDownTimer ResendOtpTimer;

    /**
     * Loaded from preferences under "__KYCTYPE__", with an empty string when the key is absent.
     */
    public String KYCType = "";
    /**
     * Both flags stay false until the user details are known. After that exactly one is true: KYC
     * types "2", "3", "4", "5", "8" and "9" set OTP as required, and any other type sets PIN as
     * required.
     */
    public boolean isPinRequired = false, isOTPRequired = false;

    /**
     * A value of 1 means the intent already carries the user details. Any other value, including
     * the 0 default, makes onCreate fetch the details from the server.
     */
    public int requestType = 0;

    /**
     * Filled from the intent extra or from the fetch response. onGetOtpClicked reads its KYC type
     * and sendEmailOtp reads its email id, so it must be set before Get OTP is used.
     */
    public UserInfo userInfo;

    /**
     * The views must be looked up before showState or any listener touches them, which is why the
     * branch on requestType comes after all the findViewById calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esign_authentication);

        try
        {
            // get data from intent
            Bundle extras = getIntent().getExtras();
            // Without extras, requestType stays 0 and userInfo stays null, so control goes to the
            // fetch branch.
            if (extras != null)
            {
                // Bundle.getInt returns 0 when the key is missing, so a missing extra also selects
                // the fetch branch.
                requestType = extras.getInt("requestType");
                userInfo = extras.getParcelable("basicUserDetails");
            }

            // set Toolbar and Toolbar Title
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_esign_authentication));

            if (getSupportActionBar() != null)
            {
                // The action bar's own title is blanked so that only the custom tv_toolbar_title
                // view shows the title. The home arrow is handled in onOptionsItemSelected.
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_esign_authentication));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Created once here and reused for every OTP and submit request on this screen.
            PD = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            KYCType = PrefsHelper.getString(ESignAuthentication.this, "__KYCTYPE__", "");

            // initializing all the UI controls
            pb_esign_authentication = findViewById(R.id.pb_esign_authentication);
            ll_esign_authentication_error_msg = findViewById(R.id.ll_esign_authentication_error_msg);
            tv_esign_authentication_error_msg = findViewById(R.id.tv_esign_authentication_error_msg);
            btn_esign_authentication_retry = findViewById(R.id.btn_esign_authentication_retry);
            nsv_esign_authentication = findViewById(R.id.nsv_esign_authentication);

            tv_ea_applicant_name = findViewById(R.id.tv_ea_applicant_name);
            tie_ea_kyc_pin = findViewById(R.id.tie_ea_kyc_pin);
            tie_ea_otp = findViewById(R.id.tie_ea_otp);
            btn_ea_get_otp = findViewById(R.id.btn_ea_get_otp);
            btn_ea_proceed = findViewById(R.id.btn_ea_proceed);

            // On the intent path no network call is made, so the content layout appears at once.
            // For example, a kycType of "3" sets isOTPRequired, while "1" or "7" sets
            // isPinRequired.
            if (requestType == 1)
            {
                // show Name, and necessary UIs in screen
                if (userInfo.getName() != null)
                    tv_ea_applicant_name.setText(userInfo.getName());

                // Check which authentication should be requested based on KYCType
                if (userInfo.getKycType().equalsIgnoreCase("2")
                        || userInfo.getKycType().equalsIgnoreCase("3")
                        || userInfo.getKycType().equalsIgnoreCase("4")
                        || userInfo.getKycType().equalsIgnoreCase("5")
                        || userInfo.getKycType().equalsIgnoreCase("8")
                        || userInfo.getKycType().equalsIgnoreCase("9"))
                {
                    isPinRequired = false;
                    isOTPRequired = true;
                }
                else {
                    isPinRequired = true;
                    isOTPRequired = false;
                }

                // show the parent layout on screen
                showState(2, false, "");
            }
            else
            {
                // check internet connectivity and bind the authentication details in screen
                if (NetworkUtils.isNetworkAvailable(ESignAuthentication.this)) {
                    // State 1 shows only the progress bar. The fetch callback later switches to
                    // state 2 on success or to state 3 on any error.
                    showState(1, false, "");
                    fetchBasicUserDetails();
                } else
                    showState(3, true, getResources().getString(R.string.msg_no_internet));
            }

            // Retry repeats the same check and fetch.
            btn_esign_authentication_retry.setOnClickListener(v -> {
                if (NetworkUtils.isNetworkAvailable(ESignAuthentication.this)) {
                    showState(1, false, "");
                    fetchBasicUserDetails();
                } else
                    showState(3, true, getResources().getString(R.string.msg_no_internet));
            });

            // Both buttons delegate to private handlers that validate the input and check
            // connectivity before any request is made.
            btn_ea_get_otp.setOnClickListener(v -> onGetOtpClicked(v));

            btn_ea_proceed.setOnClickListener(v -> onProceedClicked(v));
        }
        catch (Exception e) {
            // Any setup exception only produces a toast. Views already initialised keep whatever
            // visibility they had before the failure.
            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer change the Get OTP button after the activity
        // is gone.
        cancelResendCountdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home arrow closes the screen through onBackPressed. The superclass result is
        // still returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * A blank KYC PIN stops the request with a toast. The OTP channel follows the same KYC type
     * list as onCreate: types "2", "3", "4", "5", "8" and "9" get a mobile OTP, and all others get
     * an email OTP.
     */
    private void onGetOtpClicked(View view)
    {
        if (Objects.requireNonNull(tie_ea_kyc_pin.getText()).toString().trim().equalsIgnoreCase(""))
            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.title_kyc_pin_validation));
        else
        {
            if (NetworkUtils.isNetworkAvailable(ESignAuthentication.this))
            {
                // The custom layout is set after show(), once the dialog has been created. Turning
                // off cancel keeps the user from closing the dialog while the request runs, so
                // only the callbacks dismiss it.
                PD.show();
                PD.setContentView(R.layout.component_progress_dialog);
                PD.setCancelable(false);

                if (userInfo.getKycType().equalsIgnoreCase("2")
                        || userInfo.getKycType().equalsIgnoreCase("3")
                        || userInfo.getKycType().equalsIgnoreCase("4")
                        || userInfo.getKycType().equalsIgnoreCase("5")
                        || userInfo.getKycType().equalsIgnoreCase("8")
                        || userInfo.getKycType().equalsIgnoreCase("9"))
                    sendMobileOtp();
                else
                    sendEmailOtp();
            }
            else
                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Both fields must be non-blank, and a blank PIN is reported before a blank OTP. From this
     * point the button stays disabled until an error path re-enables it or the screen finishes.
     */
    private void onProceedClicked(View view)
    {
        if (Objects.requireNonNull(tie_ea_kyc_pin.getText()).toString().trim().equalsIgnoreCase(""))
            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.title_kyc_pin_validation));
        else
        {
            if (Objects.requireNonNull(tie_ea_otp.getText()).toString().trim().equalsIgnoreCase(""))
                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.title_otp_validation));
            else
            {
                // disable the button so that on multiple click request is not sending to the server
                btn_ea_proceed.setEnabled(false);
                // Connectivity is checked only after the button is disabled, so the offline branch
                // must re-enable it or Proceed would stay unusable.
                if (NetworkUtils.isNetworkAvailable(ESignAuthentication.this))
                {
                    // PD is set up the same way as in onGetOtpClicked, and submitAuthentication's
                    // callbacks are responsible for dismissing it.
                    PD.show();
                    PD.setContentView(R.layout.component_progress_dialog);
                    PD.setCancelable(false);

                    submitAuthentication();
                }
                else
                {
                    // if no active internet connection is available, then enable the button after validation
                    btn_ea_proceed.setEnabled(true);
                    EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            }
        }
    }

    /**
     * Runs for 60 seconds with one tick per second. Each tick keeps Get OTP disabled and writes
     * the time left into its text.
     */
    public final void startResendCountdown()
    {
        try {
            // Minutes and leftover seconds come from millisUntilFinished. At 59,400 ms, minutes is
            // 0 and seconds is 59 minus 0, so 59. At 60,000 ms it would be 1 minute and 60 minus
            // 60, so 0 seconds.
            ResendOtpTimer = new CountDownTimer(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Disable the Get OTP Button
                    btn_ea_get_otp.setEnabled(false);
                    // Change the button hint
                    btn_ea_get_otp.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value),
                        String.format(getResources().getString(R.string.title_otp_timer_for_resend),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }

                @Override
                public void onFinish() {
                    // On finish the button is re-enabled and gets the resend title back. The OTP
                    // callbacks later compare the button text to decide between the sent and
                    // resent toasts.
                    if (ResendOtpTimer != null)
                        ResendOtpTimer.cancel();
                    btn_ea_get_otp.setEnabled(true);
                    btn_ea_get_otp.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception e) {
            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
        }
    }

    public final void cancelResendCountdown()
    {
        // Does nothing when no timer has been started yet.
        if (ResendOtpTimer != null)
            ResendOtpTimer.cancel();
    }

    /**
     * Reads the access token, account id and current KYC id from preferences, passes each through
     * decryptWithKeystore with the package name, and wraps them with a transaction meta. The
     * serialized JSON and the stored API URL go to createAuthenticatedGsonService, and the request
     * object itself is then sent through the resulting client.
     */
    public final void fetchBasicUserDetails()
    {
        try {
            // The transaction meta holds two timestamps from EsignUtils plus
            // EsignUtils.version4Text.
            TransactionMeta transactionMeta = new TransactionMeta(EsignUtils.timestampIso(), EsignUtils.timestampCompact(), EsignUtils.version4Text);
            BasicUserDetailsBody basicUserDetailsBody = new BasicUserDetailsBody(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__CURRENTKYCID__", "")));
            BasicUserDetailsRequest basicUserDetailsRequest = new BasicUserDetailsRequest(transactionMeta, basicUserDetailsBody);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(basicUserDetailsRequest), PrefsHelper.getString(ESignAuthentication.this, "__APIURL__", ""));
            // A null client becomes an exception here, and the outer catch turns it into the
            // exception error state with retry.
            Objects.requireNonNull(retrofit);
            // enqueue runs the call in the background. Retrofit on Android delivers these
            // callbacks on the main thread, which is why they can update views directly.
            retrofit.create(ESignApi.class).getBasicUserDetails(basicUserDetailsRequest)
                .enqueue( new Callback<UserInfoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UserInfoResponse> call, @NonNull retrofit2.Response<UserInfoResponse> response) {
                        try {
                            // A null body, as Retrofit returns for a non-2xx reply, shows the
                            // server-error state with retry.
                            if (response.body() != null) {
                                // Any isValidUser other than "1" is treated as a revoked device. That
                                // path turns off high security and restarts onboarding. An isValidUser
                                // of "1" with status other than "1" only shows the server
                                // message.
                                if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                    // if request is success
                                    if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                        // The fetched details replace userInfo, which the later
                                        // OTP requests read. The same KYC type rule as in onCreate
                                        // then chooses between PIN and OTP.
                                        userInfo = response.body().getUserInfo();
                                        tv_ea_applicant_name.setText(userInfo.getName());

                                        if (userInfo.getKycType().equalsIgnoreCase("2")
                                                || userInfo.getKycType().equalsIgnoreCase("3")
                                                || userInfo.getKycType().equalsIgnoreCase("4")
                                                || userInfo.getKycType().equalsIgnoreCase("5")
                                                || userInfo.getKycType().equalsIgnoreCase("8")
                                                || userInfo.getKycType().equalsIgnoreCase("9"))
                                        {
                                            isPinRequired = false;
                                            isOTPRequired = true;
                                        }
                                        else {
                                            isPinRequired = true;
                                            isOTPRequired = false;
                                        }

                                        // show the parent layout in screen
                                        showState(2, false, "");
                                    } else
                                        // show error msg in screen
                                        showState(3, false, response.body().getMeta().getMessage());
                                } else {
                                    EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.title_device_revoked));

                                    // turn off high security
                                    PrefsHelper.putString(ESignAuthentication.this, "__ISHIGHSECURITYENABLED__", "false");

                                    Intent intent = new Intent(ESignAuthentication.this, OnboardUsingMobileNo.class);
                                    // NEW_TASK combined with CLEAR_TASK removes every activity in
                                    // the current task, so Back from onboarding cannot return
                                    // here. finish() still ends this instance.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            } else
                                // show error msg in screen
                                showState(3, true, getResources().getString(R.string.msg_server_error));
                        } catch (Exception e) {
                            // show error msg in screen
                            showState(3, true, getResources().getString(R.string.msg_exception));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserInfoResponse> call, @NonNull Throwable t) {
                        try {
                            // Only NoConnectivityException gets the connectivity message. Any
                            // other failure, such as a timeout, shows the server-error state. Both
                            // cases offer retry.
                            if (t instanceof NoConnectivityException)
                                // show error msg in screen
                                showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                            else
                                // show error msg in screen
                                showState(3, true, getResources().getString(R.string.msg_server_error));
                        } catch (Exception e) {
                            // show error msg in screen
                            showState(3, true, getResources().getString(R.string.msg_exception));
                        }
                    }
                });
        } catch (Exception e) {
            // show error msg in screen
            showState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Builds an XML email-OTP request from the stored name, the user's email id, two timestamps,
     * and the stored access token, KYC id and account id, then posts it as application/xml.
     * onGetOtpClicked has already shown PD, and every exit here dismisses it.
     */
    public final void sendEmailOtp()
    {
        try {
            String EmailOTPpanRequest = XmlRequestBuilder.buildEmailOtpPanRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__NAME__", "")),
                    userInfo.getEmailId(), EsignUtils.timestampIso(), EsignUtils.timestampCompact(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCOUNTID__", "")));
            // The same XML string goes to the client factory and, wrapped in a RequestBody, to the
            // call itself.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(EmailOTPpanRequest, PrefsHelper.getString(ESignAuthentication.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            retrofit.create(ESignApi.class).getEmailOtpForPan(RequestBody.create(EmailOTPpanRequest, MediaType.parse("application/xml")))
                .enqueue( new Callback<EmailOTPPANModel>() {
                    @Override
                    public void onResponse(@NonNull Call<EmailOTPPANModel> call, @NonNull retrofit2.Response<EmailOTPPANModel> response) {
                        try {
                            // PD is dismissed first so the dialog closes whatever the body
                            // contains.
                            PD.dismiss();
                            if (response.body() != null) {
                                // if request is success
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // The toast depends on whether the button text already equals
                                    // "Resend OTP", ignoring case. The first success sets the
                                    // resend title, the countdown then overwrites the text on
                                    // every tick, and onFinish restores the resend title.
                                    if (!btn_ea_get_otp.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                        btn_ea_get_otp.setText(getResources().getString(R.string.title_resend_otp));
                                        EsignUtils.showDarkToast(ESignAuthentication.this, "Email OTP sent successfully.");
                                    } else
                                        EsignUtils.showDarkToast(ESignAuthentication.this, "Email OTP resent successfully.");

                                    // The countdown starts only when the status is "1". A failed
                                    // send leaves Get OTP enabled so the user can try again at
                                    // once.
                                    startResendCountdown();
                                } else
                                    // display error msg in toast
                                    EsignUtils.showDarkToast(ESignAuthentication.this, response.body().getErrorMessage());
                            } else
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_server_error));
                        } catch (Exception e) {
                            // display error msg in toast
                            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EmailOTPPANModel> call, @NonNull Throwable t) {
                        try {
                            // Failures only show a toast. The form stays visible, and Get OTP
                            // stays enabled because no countdown starts.
                            PD.dismiss();
                            if (t instanceof NoConnectivityException)
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_connect_to_internet));
                            else
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_server_error));
                        } catch (Exception e) {
                            // display error msg in toast
                            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
                        }
                    }
                });
        } catch (Exception e) {
            // Reached when building the request or the client throws, before any callback could
            // dismiss PD.
            PD.dismiss();
            // display error msg in toast
            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Mobile counterpart of sendEmailOtp with the same callback handling. Its XML carries the
     * current KYC id, the enrolment-verification purpose string, one timestamp, the access token
     * and the account id.
     */
    public final void sendMobileOtp()
    {
        try {
            String sendOTPRequest = XmlRequestBuilder.buildGetOtpRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__CURRENTKYCID__", "")),
                    getResources().getString(R.string.title_sms_purpose_enrolment_verification), EsignUtils.timestampIso(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCOUNTID__", "")));
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(sendOTPRequest, PrefsHelper.getString(ESignAuthentication.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            retrofit.create(ESignApi.class).getMobileOtp(RequestBody.create(sendOTPRequest, MediaType.parse("application/xml")))
                .enqueue( new Callback<OTPModel>() {
                    @Override
                    public void onResponse(@NonNull Call<OTPModel> call, @NonNull retrofit2.Response<OTPModel> response) {
                        try {
                            PD.dismiss();
                            if (response.body() != null) {
                                // if request is success
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // Same sent-or-resent choice as the email flow, based on the
                                    // button text.
                                    if (!btn_ea_get_otp.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                        btn_ea_get_otp.setText(getResources().getString(R.string.title_resend_otp));
                                        EsignUtils.showDarkToast(ESignAuthentication.this, "Mobile OTP sent successfully.");
                                    } else
                                        EsignUtils.showDarkToast(ESignAuthentication.this, "Mobile OTP resent successfully.");

                                    startResendCountdown();
                                } else
                                    // display error msg in toast
                                    EsignUtils.showDarkToast(ESignAuthentication.this, response.body().getErrorMessage());
                            } else
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_server_error));
                        } catch (Exception e) {
                            // display error msg in toast
                            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<OTPModel> call, @NonNull Throwable t) {
                        try {
                            // As in the email flow, a failure leaves the button enabled and only
                            // reports the cause in a toast.
                            PD.dismiss();
                            if (t instanceof NoConnectivityException)
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_connect_to_internet));
                            else
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_server_error));
                        } catch (Exception e) {
                            // display error msg in toast
                            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
                        }
                    }
                });
        } catch (Exception e) {
            PD.dismiss();
            // display error msg in toast
            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Collects the stored token, KYC id and account id, the entered code encrypted with
     * encryptPbe, a SHA-256 hex of the KYC PIN, and the external flag and reference. For example,
     * when isOTPRequired is true the pin slot is "" and the otp slot holds the encrypted code. The
     * third slot of VerificationDetails is always "".
     */
    public final void submitAuthentication()
    {
        try {
            TransactionMeta transactionMeta = new TransactionMeta(EsignUtils.timestampIso(), EsignUtils.timestampCompact(), EsignUtils.version4Text);
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCESSTOKEN__", ""));
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__CURRENTKYCID__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignAuthentication.this, "__ACCOUNTID__", ""));
            // the entered OTP goes into the slot matching the active authentication type
            String pinValue = isPinRequired ? EsignUtils.encryptPbe(Objects.requireNonNull(tie_ea_otp.getText()).toString()) : "";
            String otpValue = isOTPRequired ? EsignUtils.encryptPbe(Objects.requireNonNull(tie_ea_otp.getText()).toString()) : "";
            String kycPinHash = EsignUtils.sha256Hex(Objects.requireNonNull(tie_ea_kyc_pin.getText()).toString());
            // The flag is "1" or "0" from the static isExternalRequest. A null or empty external
            // reference is sent as "".
            String externalFlag = eMudhraeSign.isExternalRequest ? "1" : "0";
            String externalReference = eMudhraeSign.externalReference;
            String reference = externalReference != null && !externalReference.equalsIgnoreCase("") ? eMudhraeSign.externalReference : "";
            VerificationDetails verificationDetails = new VerificationDetails(accessToken, kycId, accountId, pinValue, otpValue, "", kycPinHash, externalFlag, reference);
            // The JSON goes to the client factory unencoded, while the request body gets the
            // URLEncoder.encode form of it, labelled application/json.
            String json = EsignUtils.toJson(new VerificationRequest(transactionMeta, verificationDetails));
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(json, PrefsHelper.getString(ESignAuthentication.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            retrofit.create(ESignApi.class).updateVerificationInfo(RequestBody.create(URLEncoder.encode(json), MediaType.parse("application/json")))
                .enqueue(new Callback<MetaResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                        try {
                            // Success shows a toast and finishes with Proceed still disabled. A
                            // status other than "1", a null body and every error path re-enable
                            // Proceed so the user can submit again.
                            PD.dismiss();
                            if (response.body() != null) {
                                // As in fetchBasicUserDetails, an isValidUser other than "1" means a
                                // revoked device, and status decides between finishing and
                                // showing the server message.
                                if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                    // if request is success
                                    if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                        EsignUtils.showDarkToast(ESignAuthentication.this, "eSign Authentication completed successfully.");
                                        finish();
                                    } else {
                                        // enable the button so that submission can happen multiple times
                                        btn_ea_proceed.setEnabled(true);
                                        // display the message obtained from the server in toast
                                        EsignUtils.showDarkToast(ESignAuthentication.this, response.body().getMeta().getMessage());
                                    }
                                } else {
                                    // enable the button so that submission can happen multiple times
                                    btn_ea_proceed.setEnabled(true);

                                    EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.title_device_revoked));

                                    // turn off high security
                                    PrefsHelper.putString(ESignAuthentication.this, "__ISHIGHSECURITYENABLED__", "false");

                                    Intent intent = new Intent(ESignAuthentication.this, OnboardUsingMobileNo.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // enable the button so that submission can happen multiple times
                                btn_ea_proceed.setEnabled(true);
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_server_error));
                            }
                        } catch (Exception e) {
                            // Repeats the dismiss and the re-enable so the screen is usable
                            // whichever step threw. Calling dismiss on a dialog that is no longer
                            // showing does nothing.
                            PD.dismiss();
                            // enable the button so that submission can happen multiple times
                            btn_ea_proceed.setEnabled(true);
                            // display error msg in toast
                            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                        try {
                            PD.dismiss();
                            // enable the button so that submission can happen multiple times
                            btn_ea_proceed.setEnabled(true);

                            // As in the other callbacks, only NoConnectivityException gets the
                            // connectivity message.
                            if (t instanceof NoConnectivityException)
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_connect_to_internet));
                            else
                                // display error msg in toast
                                EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_server_error));
                        } catch (Exception e) {
                            PD.dismiss();
                            // enable the button so that submission can happen multiple times
                            btn_ea_proceed.setEnabled(true);

                            // display error msg in toast
                            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
                        }
                    }
                });
        } catch (Exception e) {
            // Reached when reading preferences, encrypting, hashing, serializing or building the
            // client throws. The button disabled in onProceedClicked has to be re-enabled here.
            PD.dismiss();
            // enable the button so that submission can happen multiple times
            btn_ea_proceed.setEnabled(true);
            // display error msg in toast
            EsignUtils.showDarkToast(ESignAuthentication.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * State 1 is loading (progress bar only), state 2 is content (form only), and any other value
     * shows the error layout with errorMessage. showRetry matters only in the error state. For
     * example, showState(3, false, message) after a status other than "1" shows the server message
     * without a retry button.
     */
    public final void showState(int state, boolean showRetry, String errorMessage)
    {
        if (state == 1)
        {
            // show progress bar
            EsignUtils.setViewsVisible(true, pb_esign_authentication);

            // hide other layouts
            EsignUtils.setGroupsVisible(false, ll_esign_authentication_error_msg);
            EsignUtils.setGroupsVisible(false, nsv_esign_authentication);
        }
        else if (state == 2)
        {
            // hide progress bar
            EsignUtils.setViewsVisible(false, pb_esign_authentication);

            // hide other layouts
            EsignUtils.setGroupsVisible(false, ll_esign_authentication_error_msg);

            // Show the layout
            EsignUtils.setGroupsVisible(true, nsv_esign_authentication);
        }
        else {
            // hide progress bar
            EsignUtils.setViewsVisible(false, pb_esign_authentication);

            // hide other layouts
            EsignUtils.setGroupsVisible(false, nsv_esign_authentication);

            // show error layout
            EsignUtils.setGroupsVisible(true, ll_esign_authentication_error_msg);
            EsignUtils.setViewsVisible(true, btn_esign_authentication_retry);
            // Only the error state writes the message. Calls with states 1 and 2 pass "", which is
            // never shown.
            tv_esign_authentication_error_msg.setText(errorMessage);

            // based on error display retry button
            EsignUtils.setViewsVisible(showRetry, btn_esign_authentication_retry);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen directly instead of calling the superclass handler. The toolbar
        // home arrow also ends up here.
        finish();
    }
}
