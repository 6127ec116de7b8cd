/*
 * Lets a signed-in user change the account email in two steps: request a one-time code for the
 * typed address, then submit that address with the 4-digit code. Both buttons check the email
 * field first, and the update button also checks the code; each then sends its request
 * asynchronously through Retrofit while a non-cancelable progress dialog covers the screen. The
 * code request goes as XML and the update as a versioned JSON body. Both use identifiers and an
 * access token read from the same preference keys. A successful code send starts a 60-second
 * countdown that keeps the resend button disabled, and some invalid-user or invalid-token replies
 * clear a preference flag and restart onboarding in a fresh task.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.dalvetix.esignpdf.webapi.models.requests.v2.EmailOtpVerifyRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.EmailOTPModel;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateEmailID extends AppCompatActivity {

    /**
     * Shared by both request flows: each click handler shows it before calling the server, and
     * each callback path dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * The update button is disabled once an update is about to be sent and is re-enabled on every
     * failure path; on success it stays disabled because the activity finishes.
     */
    public Button resendOtpButton, updateButton;
    /**
     * Holds the most recent countdown so that onDestroy can cancel it; it stays null until the
     * first successful code send.
     */
    public CountDownTimer resendTimer;
    public TextInputEditText emailInput, otpInput;

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so callers get no data back from this screen.
        finish();
    }

    /**
     * The checks run in order, and the first one that fails shows a toast and stops, so at most
     * one message appears per tap.
     */
    private void onUpdateClick(View view) {
        if (Objects.requireNonNull(emailInput.getText()).toString().trim().equalsIgnoreCase("")) {
            emailInput.requestFocus();
            EsignUtils.showDarkToast(UpdateEmailID.this, "Please enter the Email ID.");
        } else {
            if (!EsignUtils.isValidEmail(Objects.requireNonNull(emailInput.getText()).toString().trim())) {
                emailInput.requestFocus();
                EsignUtils.showDarkToast(UpdateEmailID.this, "Please enter a valid Email.");
            } else {
                if (Objects.requireNonNull(otpInput.getText()).toString().trim().equalsIgnoreCase("")) {
                    otpInput.requestFocus();
                    EsignUtils.showDarkToast(UpdateEmailID.this, "Please enter the Email OTP.");
                } else {
                    // The code must be exactly 4 characters after trimming: "123" and "12345" are
                    // both rejected, and "0123" passes. Only the length is checked here.
                    if (otpInput.getText().toString().trim().length() < 4 || otpInput.getText().toString().trim().length() > 4) {
                        EsignUtils.showDarkToast(UpdateEmailID.this, "Please enter a valid OTP. OTP should be of 4 digits.");
                    } else {
                        // Disabled before the network check so a second tap cannot send a second
                        // update while one is pending; the no-network branch below turns it back
                        // on.
                        updateButton.setEnabled(false);
                        if (NetworkUtils.isNetworkAvailable(UpdateEmailID.this)) {
                            progressDialog.show();
                            // ProgressDialog installs its own layout when it is first shown, so
                            // the custom layout is set after show() to replace it.
                            progressDialog.setContentView(R.layout.component_progress_dialog);
                            progressDialog.setCancelable(false);
                            submitEmailUpdate();
                        } else {
                            updateButton.setEnabled(true);
                            EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_connect_to_internet));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the email is checked before requesting a code; the code field may be empty. The button
     * is not disabled here, because the countdown started after a successful send does that.
     */
    private void onResendOtpClick(View view) {
        if (Objects.requireNonNull(emailInput.getText()).toString().trim().equalsIgnoreCase("")) {
            emailInput.requestFocus();
            EsignUtils.showDarkToast(UpdateEmailID.this, "Please enter the Email ID.");
        } else {
            if (!EsignUtils.isValidEmail(Objects.requireNonNull(emailInput.getText()).toString().trim())) {
                emailInput.requestFocus();
                EsignUtils.showDarkToast(UpdateEmailID.this, "Please enter a valid Email.");
            } else {
                if (NetworkUtils.isNetworkAvailable(UpdateEmailID.this)) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    requestEmailOtp();
                } else {
                    EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            }
        }
    }

    public final void startResendTimer() {
        try {
            // Runs for 60,000 ms in total and ticks every 1,000 ms. The countdown is created and
            // started in one expression, and the result is kept in resendTimer.
            resendTimer = new CountDownTimer(60000, 1000) {
                @SuppressLint("DefaultLocale")
                public void onTick(long millisUntilFinished) {
                    // The button is disabled again on every tick, so it stays off for the whole
                    // countdown.
                    resendOtpButton.setEnabled(false);
                    // The remaining time is split into whole minutes and leftover seconds. At
                    // 60,000 ms this gives 1 and 0, and at 59,000 ms it gives 0 and 59 (59 −
                    // 0×60). These fill title_otp_timer_for_resend, and that text is then placed
                    // into title_resend_otp_timer_value.
                    resendOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    )
                    )));
                }

                // Re-enables the button and resets its label to title_resend_otp; the code-send
                // callback later compares this label to decide between the "sent" and "resent"
                // messages.
                public void onFinish() {
                    if (resendTimer != null)
                        resendTimer.cancel();
                    resendOtpButton.setEnabled(true);
                    resendOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception e) {
            // If the countdown cannot be built or started, only the generic message is shown, and
            // the button keeps whatever state and label it had.
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    public final void cancelResendTimer() {
        // The null check covers an activity closed before any code was sent, when no countdown
        // exists yet.
        if (resendTimer != null)
            resendTimer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email_id);
        // Any failure while binding views shows the generic message, and the remaining fields and
        // listeners may be left unset.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_update_email_id);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The action-bar title is blanked because the custom TextView in the toolbar
                // carries the screen title.
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_update_email_id);
            }
            // One dialog is created here and reused by both requests for the activity's lifetime.
            progressDialog = new ProgressDialog(UpdateEmailID.this, R.style.dalveTixProgressDialogStyle);
            emailInput = (TextInputEditText) findViewById(R.id.tie_ue_email_id);
            otpInput = (TextInputEditText) findViewById(R.id.tie_ue_email_otp);
            resendOtpButton = (Button) findViewById(R.id.btn_ue_get_email_otp);
            updateButton = (Button) findViewById(R.id.btn_ue_update_email_id);
            resendOtpButton.setOnClickListener(view -> onResendOtpClick(view));
            updateButton.setOnClickListener(view -> onUpdateClick(view));
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the resend button after the activity is
        // destroyed.
        cancelResendTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed and finishes the screen; the superclass
        // result is still returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the KYC id, access token and account id from preferences (an empty string if a key is
     * absent) and passes each through decryptWithKeystore. It builds an EmailOtpVerifyRequest and
     * wraps it in a VersionedRequest, then enqueues the update call. Results come back on the
     * callbacks below, not from this method.
     */
    public final void submitEmailUpdate() {
        try {
            String currentKYCID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UpdateEmailID.this, "__CURRENTKYCID__", ""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UpdateEmailID.this, "__ACCESSTOKEN__", ""));
            String emailID = Objects.requireNonNull(emailInput.getText()).toString().trim();
            // Only the OTP is encrypted before sending. The email and OTP are trimmed as in the checks.
            String emailOTPEncrypted = EsignUtils.encryptPbe(Objects.requireNonNull(otpInput.getText()).toString().trim());
            String accountID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UpdateEmailID.this, "__ACCOUNTID__", ""));

            EmailOtpVerifyRequest getEmailOTPVerifyRequest = new EmailOtpVerifyRequest(currentKYCID, accessToken, emailID, emailOTPEncrypted, accountID);
            // The envelope carries a fixed service id, an ISO timestamp as the transaction date,
            // and a compact timestamp as the transaction id.
            String serviceId = EsignUtils.version4Text;
            String transactionDate = EsignUtils.timestampIso();
            String transactionId = EsignUtils.timestampCompact();

            VersionedRequest<EmailOtpVerifyRequest> versionedRequest =
                    new VersionedRequest<>(serviceId, transactionDate, transactionId, getEmailOTPVerifyRequest);

            String getEmailOTPVerifyRequestJson = EsignUtils.toJson(versionedRequest);

            // The serialized JSON is passed to ApiClient together with the base URL from
            // preferences, while the call below sends the request object itself through Retrofit's
            // converter.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(getEmailOTPVerifyRequestJson, PrefsHelper.getString(UpdateEmailID.this, "__APIURL__", ""));
            // A null Retrofit becomes a NullPointerException here, so the outer catch dismisses
            // the dialog and re-enables the button.
            Objects.requireNonNull(retrofit);
            ESignApi eSignApi = retrofit.create(ESignApi.class);

            Call<ApiResponse> call = eSignApi.updateEmailId(versionedRequest);

            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    try {
                        // Dismissed before any branch so every outcome below leaves the dialog
                        // closed.
                        progressDialog.dismiss();

                        // Retrofit leaves the body null for non-2xx replies or an empty body, and
                        // that case is reported as a server error.
                        if (response.body() != null) {

                            if (response.body().getIsValidUser() == 1) { // Device is Active
                                if (response.body().getStatus() == 1) { // Request Processed
                                    // The isProfileUpdated flag is set before the toast and
                                    // finish, and only on a processed request from a valid user.
                                    eMudhraeSign.isProfileUpdated = true;
                                    EsignUtils.showDarkToast(UpdateEmailID.this, response.body().getMessage());
                                    UpdateEmailID.this.finish();
                                } else {
                                    updateButton.setEnabled(true);
                                    EsignUtils.showDarkToast(UpdateEmailID.this, response.body().getMessage());
                                }
                            } else {
                                updateButton.setEnabled(true);
                                EsignUtils.showDarkToast(
                                        UpdateEmailID.this, getResources().getString(R.string.title_device_revoked));
                                // When the user is not valid, the flag is cleared to "false" and
                                // onboarding starts with NEW_TASK and CLEAR_TASK. Together these
                                // flags remove the activities already in the task, so back cannot
                                // return to this screen.
                                PrefsHelper.putString(UpdateEmailID.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UpdateEmailID.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                UpdateEmailID.this.startActivity(intent);
                                UpdateEmailID.this.finish();
                            }
                        } else {
                            updateButton.setEnabled(true);
                            EsignUtils.showDarkToast(
                                    UpdateEmailID.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        // This cleanup repeats the outer handler's, because an exception thrown
                        // inside the callback is not seen by the try around enqueue.
                        progressDialog.dismiss();
                        updateButton.setEnabled(true);
                        EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        updateButton.setEnabled(true);
                        // A NoConnectivityException failure gets the "connect to internet"
                        // message, and every other failure is reported as a server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        progressDialog.dismiss();
                        updateButton.setEnabled(true);
                        EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            // Catches failures before the request is queued, such as reading preferences or
            // building the request, and undoes the dialog and button state set by the click
            // handler.
            progressDialog.dismiss();
            updateButton.setEnabled(true);
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Sends the code request as an XML document built from the stored ids and token and the
     * trimmed email. The account type is fixed at "1", and the transaction id comes from
     * generateTransactionId instead of a timestamp. Like the update, the result arrives on the
     * callbacks.
     */
    public final void requestEmailOtp() {
        try {
            String currentKycIdTemp = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UpdateEmailID.this, "__CURRENTKYCID__", ""));
            String transactionDateTemp = EsignUtils.timestampIso();
            String emailIDTemp = Objects.requireNonNull(emailInput.getText()).toString().trim();
            String transactionIDTemp = EsignUtils.generateTransactionId();
            String accessTokenTemp = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UpdateEmailID.this, "__ACCESSTOKEN__", ""));
            String accountTypeTemp = "1";
            String accountIDTemp = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UpdateEmailID.this, "__ACCOUNTID__", ""));
            String requestXML = XmlRequestBuilder.buildGetEmailOtpRequest(currentKycIdTemp, transactionDateTemp, emailIDTemp, transactionIDTemp, accessTokenTemp, accountTypeTemp, accountIDTemp);

            String baseURL = PrefsHelper.getString(UpdateEmailID.this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestXML, baseURL);
            Objects.requireNonNull(retrofit);
            ESignApi eSignApi = retrofit.create(ESignApi.class);
            // The same XML string is given to ApiClient and sent as the body. With no charset in
            // the media type, OkHttp encodes the text as UTF-8.
            Call<EmailOTPModel> getEmailOTP = eSignApi.getEmailOtp(RequestBody.create(requestXML, MediaType.parse("application/xml")));

            getEmailOTP.enqueue(new Callback<EmailOTPModel>() {
                @Override
                public void onResponse(@NonNull Call<EmailOTPModel> call, @NonNull Response<EmailOTPModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // The server's flags are strings compared case-insensitively to "1".
                            // If a field is null, the call throws, and the catch below shows the
                            // generic message.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) { // Account Active
                                if (response.body().getStatus().equalsIgnoreCase("1")) { // Request Processed
                                    // Any label other than "Get OTP" (ignoring case) is treated as
                                    // a resend. The first send relabels the button to
                                    // title_resend_otp, so later sends take the "resent" branch.
                                    if (!resendOtpButton.getText().toString().equalsIgnoreCase("Get OTP"))
                                        EsignUtils.showDarkToast(UpdateEmailID.this, "Email OTP resent successfully.");
                                    else {
                                        resendOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                        EsignUtils.showDarkToast(UpdateEmailID.this, "Email OTP sent successfully.");
                                    }
                                    // The countdown starts only after a processed request, so a
                                    // failed send leaves the resend button usable at once.
                                    startResendTimer();
                                } else {
                                    // These two error codes take the same sign-out path as an
                                    // invalid token, but with the device-revoked message. Any
                                    // other code shows the server's error text and keeps the user
                                    // on this screen.
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(UpdateEmailID.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(UpdateEmailID.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        UpdateEmailID.this.startActivity(intent);
                                        UpdateEmailID.this.finish();
                                    } else
                                        EsignUtils.showDarkToast(UpdateEmailID.this, response.body().getErrorMessage());
                                }
                            } else {
                                // An invalid token shows the server's own error message instead of
                                // the device-revoked string, then clears the flag and restarts
                                // onboarding.
                                EsignUtils.showDarkToast(UpdateEmailID.this, response.body().getErrorMessage());
                                PrefsHelper.putString(UpdateEmailID.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UpdateEmailID.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                UpdateEmailID.this.startActivity(intent);
                                UpdateEmailID.this.finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        // This handler does not dismiss the dialog again, because onResponse
                        // already dismissed it on its first line.
                        EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<EmailOTPModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            // Dismisses the dialog that onResendOtpClick showed, since no callback will run when
            // the request was never queued.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(UpdateEmailID.this, getResources().getString(R.string.msg_exception));
        }
    }

}
