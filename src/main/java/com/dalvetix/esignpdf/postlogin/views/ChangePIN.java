/*
 * Lets a signed-in user set a new six-digit PIN after requesting a mobile OTP and an email OTP.
 * Each button builds an XML request from values kept in preferences, posts it asynchronously
 * through Retrofit and handles the reply in callbacks on this activity. The three requests share
 * one progress dialog: the click handlers show it and the callback paths dismiss it. A successful
 * OTP send starts a 60-second countdown that locks that button, and onDestroy cancels both
 * countdowns. Two error codes, or an access-token flag other than "1" on the PIN and email calls,
 * clear a preference flag and restart onboarding in a fresh task.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.dalvetix.esignpdf.webapi.models.response.ChangePINModel;
import com.dalvetix.esignpdf.webapi.models.response.EmailOTPModel;
import com.dalvetix.esignpdf.webapi.models.response.OTPModel;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose public fields are all assigned in onCreate and then read by the click handlers,
 * network callbacks and countdowns; they are null until onCreate has run.
 */
public class ChangePIN extends AppCompatActivity {
    /**
     * One non-cancelable dialog shown while any of the three requests is in flight; it is closed
     * by that request's callback or catch block, never by the user.
     */
    public ProgressDialog progressDialog;
    /**
     * Hold the running countdowns so that onFinish and cancelOtpTimers can stop them.
     */
    public CountDownTimer mobileOtpTimer, emailOtpTimer;
    /**
     * Read as plain text in onProceedClicked and changePin; the two PIN fields must hold equal
     * text of at least six characters before a change is sent.
     */
    public TextInputEditText newPinField, confirmPinField, mobileOtpField, emailOtpField;
    /**
     * The OTP buttons' labels double as state: their text is passed on as the action that picks
     * between the sent and resent messages, and the countdowns rewrite that text.
     */
    public Button mobileOtpButton, emailOtpButton, proceedButton;

    /**
     * Shows the dialog and requests a mobile OTP only when a network is reported available;
     * otherwise a toast appears and nothing is sent.
     */
    private void onGetMobileOtpClicked(@SuppressWarnings("unused") @SuppressLint("UnknownNullness") final View v) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            // The custom layout is set after show() because a ProgressDialog installs its own
            // layout when it is first shown, which would replace a layout set earlier.
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            // The current label is the action: it reads "Get OTP" on first use and the resend text
            // after a success, and sendMobileOtp compares it to choose its message.
            sendMobileOtp(mobileOtpButton.getText().toString());
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    private void onGetEmailOtpClicked(@SuppressWarnings("unused") @SuppressLint("UnknownNullness") final View v) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            // Passes the email button's label as the action, so the first success swaps "Get OTP"
            // for the resend text and later successes report a resend.
            sendEmailOtp(emailOtpButton.getText().toString());
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which focuses the field at fault:
     * empty new PIN, empty confirm PIN, new PIN under six characters, confirm PIN under six,
     * mismatch, then empty mobile OTP. Empty fields get focus with no toast.
     */
    private void onProceedClicked(@SuppressWarnings("unused") @SuppressLint("UnknownNullness") final View v) {
        if (Objects.requireNonNull(newPinField.getText()).toString().equalsIgnoreCase("")) {
            newPinField.requestFocus();
        } else {
            if (Objects.requireNonNull(confirmPinField.getText()).toString().equalsIgnoreCase("")) {
                confirmPinField.requestFocus();
            } else {
                // Only lengths below six are rejected: "12345" fails here, while "123456" passes
                // on to the match check.
                if (Objects.requireNonNull(newPinField.getText()).toString().length() < 6) {
                    newPinField.requestFocus();
                    EsignUtils.showDarkToast(this, "New PIN should be 6 digits");
                } else {
                    if (Objects.requireNonNull(confirmPinField.getText()).toString().length() < 6) {
                        confirmPinField.requestFocus();
                        EsignUtils.showDarkToast(this, "Confirm PIN should be 6 digits");
                    } else {
                        // The two PINs are compared ignoring case. For "123456" against "123465"
                        // the texts differ, so focus goes back to the new PIN field.
                        if (!Objects.requireNonNull(confirmPinField.getText()).toString().equalsIgnoreCase(Objects.requireNonNull(newPinField.getText()).toString())) {
                            newPinField.requestFocus();
                            EsignUtils.showDarkToast(this, "New PIN and Confirm PIN didn't match");
                        } else {
                            if (Objects.requireNonNull(mobileOtpField.getText()).toString().equalsIgnoreCase("")) {
                                mobileOtpField.requestFocus();
                            } else {
                                // Disabled before the network check so that a second tap cannot
                                // send a second request. Every failure path in changePin and its
                                // callbacks enables it again, while success finishes the activity.
                                proceedButton.setEnabled(false);
                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    progressDialog.show();
                                    progressDialog.setContentView(R.layout.component_progress_dialog);
                                    progressDialog.setCancelable(false);
                                    changePin();
                                } else {
                                    // Enabled again at once because no request was started.
                                    proceedButton.setEnabled(true);
                                    EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the stored KYC id, access token and account id through EsignUtils.decryptWithKeystore.
     * It takes the SHA-256 hex of the new PIN, passes both OTP texts through EsignUtils.encryptPbe
     * and builds one XML body from them. Call it only after onProceedClicked has validated the
     * fields and shown the dialog, because every outcome here dismisses that dialog.
     */
    public void changePin() {
        try {
            // A missing preference falls back to an empty string, which is still passed to the
            // decrypt call. Any exception at this stage lands in the outer catch, which closes the
            // dialog and enables proceed again.
            String pbeEncKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            // The request carries only the hash of the PIN, not the digits that were typed.
            String hashPIN = EsignUtils.sha256Hex(Objects.requireNonNull(newPinField.getText()).toString());
            String pbeEncPhoneOTP = EsignUtils.encryptPbe(Objects.requireNonNull(mobileOtpField.getText()).toString());
            String pbeEncEmailOTP = EsignUtils.encryptPbe(Objects.requireNonNull(emailOtpField.getText()).toString());
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));
            String xmlRequest = XmlRequestBuilder.buildChangePinRequest(pbeEncKycId, accessToken, hashPIN, pbeEncPhoneOTP, pbeEncEmailOTP, accountId);

            // The same XML string goes to the client factory, together with the stored API URL,
            // and is also sent as the request body below.
            ESignApi api = ApiClient.createAuthenticatedXmlService(xmlRequest, PrefsHelper.getString(this, "__APIURL__", "")).create(ESignApi.class);
            String dataStr = xmlRequest;
            // Sent with the application/xml media type. enqueue returns at once, and the callbacks
            // run later.
            RequestBody requestBody = RequestBody.create(dataStr, MediaType.parse("application/xml"));
            api.changePin(requestBody).enqueue(new Callback<ChangePINModel>() {
                @Override
                public void onResponse(@NonNull final Call<ChangePINModel> call, @NonNull final Response<ChangePINModel> response) {
                    try {

                        // Dismissed first so that the dialog closes on every reply, whichever
                        // branch follows.
                        progressDialog.dismiss();

                        // Retrofit leaves the body null for a reply it could not parse or for a
                        // non-2xx status, and that case falls to the server-error toast.
                        if (response.body() != null) {
                            // Two levels apply. isValidAccessToken "1" with status "1" means success.
                            // isValidAccessToken "1" with another status shows the server message,
                            // unless the error code is one of the two listed below. Any other
                            // isValidAccessToken resets the device to onboarding.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // On success the screen closes and proceed is left disabled.
                                    finish();
                                    EsignUtils.showDarkToast(ChangePIN.this, "PIN changed successfully");

                                } else {
                                    // Enabled before branching so the user can retry if the
                                    // activity stays open.
                                    proceedButton.setEnabled(true);
                                    // Both codes take the same reset path. Any other code only
                                    // shows the server's message and keeps the user on this
                                    // screen.
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        // Device revoked: clear the high-security flag and restart onboarding
                                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(ChangePIN.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(ChangePIN.this, OnboardUsingMobileNo.class);
                                        // NEW_TASK together with CLEAR_TASK removes every activity
                                        // already in the task, so Back cannot return to a
                                        // signed-in screen.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else
                                        EsignUtils.showDarkToast(ChangePIN.this, response.body().getErrorMessage());
                                }
                            } else {
                                // Reached for any token flag other than "1": the server's message
                                // is shown first, then the same reset to onboarding runs.
                                proceedButton.setEnabled(true);
                                EsignUtils.showDarkToast(ChangePIN.this, response.body().getErrorMessage());

                                PrefsHelper.putString(ChangePIN.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(ChangePIN.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            }
                        } else {
                            proceedButton.setEnabled(true);
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        // Catches exceptions raised while reading the reply, such as a null status
                        // or error code making an equalsIgnoreCase call throw.
                        progressDialog.dismiss();
                        proceedButton.setEnabled(true);
                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull final Call<ChangePINModel> call, @NonNull final Throwable t) {
                    try {
                        progressDialog.dismiss();
                        proceedButton.setEnabled(true);
                        // A NoConnectivityException gets the connect-to-internet message; any
                        // other failure gets the generic server error.
                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        proceedButton.setEnabled(true);
                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when something fails before the call is queued, for example in decryption,
            // hashing, encryption or request building.
            progressDialog.dismiss();
            proceedButton.setEnabled(true);
            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Requests an email OTP using the stored KYC id, access token and account id, plus a fresh ISO
     * timestamp and transaction id. On success it relabels the button on first use and starts the
     * email countdown. Unlike changePin, it has no proceed button to restore on failure.
     */
    public final void sendEmailOtp(final String action) {
        try {
            String m_xmlRequest = XmlRequestBuilder.buildGetEmailOtpRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.timestampIso(), "", EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), "2", EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));

            ESignApi api = ApiClient.createAuthenticatedXmlService(m_xmlRequest, PrefsHelper.getString(this, "__APIURL__", "")).create(ESignApi.class);
            String dataStr = m_xmlRequest;
            RequestBody requestBody = RequestBody.create(dataStr, MediaType.parse("application/xml"));

            api.getEmailOtp(requestBody).enqueue(new Callback<EmailOTPModel>() {
                @Override
                public void onResponse(@NonNull final Call<EmailOTPModel> call, @NonNull final Response<EmailOTPModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // The action is the label captured at click time. "Get OTP"
                                    // produces the sent message and relabels the button; any other
                                    // label produces the resent message.
                                    if (action.equalsIgnoreCase("Get OTP")) {
                                        emailOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.title_email_otp_sent_success));
                                    } else {
                                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.title_email_otp_resent_success));
                                    }
                                    // Runs on every successful send, first or repeat, and keeps
                                    // the button disabled until the countdown ends.
                                    startEmailOtpTimer();
                                } else {
                                    // The same two codes and the same reset to onboarding as in
                                    // changePin.
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        // Device revoked: clear the high-security flag and restart onboarding
                                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(ChangePIN.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(ChangePIN.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else
                                        EsignUtils.showDarkToast(ChangePIN.this, response.body().getErrorMessage());
                                }
                            } else {
                                // A token flag other than "1" shows the server's message and then
                                // resets to onboarding.
                                EsignUtils.showDarkToast(getApplicationContext(), response.body().getErrorMessage());
                                PrefsHelper.putString(ChangePIN.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(ChangePIN.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            }
                        } else {
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        // A callback exception only shows a toast. The dialog was already
                        // dismissed at the top unless dismissing it was what threw.
                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull final Call<EmailOTPModel> call, @NonNull final Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when building the request fails before enqueue; the dialog the click handler
            // opened is closed here.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Requests an SMS OTP whose purpose text comes from a string resource. Its reply handling
     * checks only the status field, with no access-token or error-code branch. A failed status
     * just shows the server's message and never resets to onboarding.
     */
    public void sendMobileOtp(final String action) {
        try {
            String m_xmlRequest = XmlRequestBuilder.buildGetOtpRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ChangePIN.this, "__CURRENTKYCID__", "")),
                    getResources().getString(R.string.title_sms_purpose_pin_reset),
                    EsignUtils.timestampIso(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ChangePIN.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ChangePIN.this, "__ACCOUNTID__", "")));

            ESignApi api = ApiClient.createAuthenticatedXmlService(m_xmlRequest, PrefsHelper.getString(this, "__APIURL__", "")).create(ESignApi.class);
            String dataStr = m_xmlRequest;
            RequestBody requestBody = RequestBody.create(dataStr, MediaType.parse("application/xml"));
            api.getMobileOtp(requestBody).enqueue(new Callback<OTPModel>() {
                @Override
                public void onResponse(@NonNull final Call<OTPModel> call, @NonNull final Response<OTPModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                if (action.equalsIgnoreCase("Get OTP")) {
                                    mobileOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                    EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.title_otp_sent_success));
                                } else {
                                    EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.title_otp_resent_success));
                                }
                                // Starts the mobile countdown after every successful send, first
                                // or repeat.
                                startMobileOtpTimer();
                            } else {
                                EsignUtils.showDarkToast(ChangePIN.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull final Call<OTPModel> call, @NonNull final Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Builds and starts a 60-second countdown that ticks once a second. Each tick disables the
     * email button and writes the remaining minutes and seconds into two nested formatted string
     * resources.
     */
    public final void startEmailOtpTimer() {
        try {
            emailOtpTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    emailOtpButton.setEnabled(false);
                    // Seconds are what remains after whole minutes. With 59,000 ms left, minutes
                    // is 0 and seconds is 59 - 0 = 59; with 60,000 ms left, minutes is 1 and
                    // seconds is 60 - 60 = 0.
                    emailOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), "" + String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }

                public void onFinish() {
                    // The button is then enabled again with the resend label, so any later click
                    // is treated as a resend.
                    if (emailOtpTimer != null) {
                        emailOtpTimer.cancel();
                    }
                    emailOtpButton.setEnabled(true);
                    emailOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception ex) {
            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The same countdown for the mobile button. The two timers are independent, so both buttons
     * can count down at the same time.
     */
    public final void startMobileOtpTimer() {
        try {
            mobileOtpTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    mobileOtpButton.setEnabled(false);
                    mobileOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), "" + String.format(getResources().getString(R.string.title_otp_timer_for_resend),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }

                public void onFinish() {
                    if (mobileOtpTimer != null) {
                        mobileOtpTimer.cancel();
                    }
                    // After the countdown the label stays on the resend text, which sendMobileOtp
                    // reads as a resend.
                    mobileOtpButton.setEnabled(true);
                    mobileOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception ex) {
            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The null checks cover countdowns that never started because no OTP send succeeded.
     */
    public final void cancelOtpTimers() {
        if (emailOtpTimer != null)
            emailOtpTimer.cancel();
        if (mobileOtpTimer != null)
            mobileOtpTimer.cancel();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Acts only on touch-down while a text field has focus. A tap outside that field hides the
        // soft keyboard and clears the field's focus; taps inside the field change nothing here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                final Rect outRect = new Rect();
                // Compares the raw touch position with the focused field's global visible
                // rectangle, so a tap on any other view counts as outside.
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    v.clearFocus();
                }
            }
        }
        // Always forwards the event, so hiding the keyboard never consumes the tap.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        try {
            // Created once here and reused by all three requests.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            final Toolbar mToolBar = findViewById(R.id.toolbar_change_pin);
            setSupportActionBar(mToolBar);
            if (getSupportActionBar() != null) {
                // The action bar title is left blank, and the visible title text goes into a
                // separate toolbar TextView instead.
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_change_pin);
            }
            final AppCompatTextView pendingMessage = findViewById(R.id.tv_cp_email_pending_msg);
            final NestedScrollView mainView = findViewById(R.id.nsv_change_pin);
            newPinField = findViewById(R.id.edt_cp_new_pin);
            confirmPinField = findViewById(R.id.edt_cp_cnew_pin);
            mobileOtpField = findViewById(R.id.tie_cp_mobile_otp);
            emailOtpField = findViewById(R.id.tie_cp_email_otp);
            mobileOtpButton = findViewById(R.id.btn_cp_get_mobile_otp);
            emailOtpButton = findViewById(R.id.btn_cp_get_email_otp);
            proceedButton = findViewById(R.id.btn_cp_proceed);
            // The static isEmailVerified flag decides which view shows. Without it the whole form
            // stays hidden and only the pending message appears, so no request can be started.
            if (eMudhraeSign.isEmailVerified) {
                mainView.setVisibility(View.VISIBLE);
                pendingMessage.setVisibility(View.GONE);
            } else {
                pendingMessage.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
            }
            // Listeners are attached last, as method references to the private handlers, which
            // ignore their View argument.
            mobileOtpButton.setOnClickListener(this::onGetMobileOtpClicked);
            emailOtpButton.setOnClickListener(this::onGetEmailOtpClicked);
            proceedButton.setOnClickListener(this::onProceedClicked);
        } catch (
                Exception ex) {
            // A setup exception only shows a toast, and the activity stays open.
            EsignUtils.showDarkToast(ChangePIN.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdowns so their ticks do not touch the buttons of a destroyed activity.
        cancelOtpTimers();
    }

    @Override
    public boolean onOptionsItemSelected(@SuppressWarnings("unused") @SuppressLint("UnknownNullness") MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar's up arrow goes to onBackPressed, which only finishes; super is still
            // called afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen; the countdowns are stopped later by onDestroy.
        finish();
    }
}
