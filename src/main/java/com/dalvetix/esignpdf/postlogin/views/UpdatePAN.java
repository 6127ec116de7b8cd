/*
 * Lets the user see the PAN state of the current account, submit a new PAN after SMS OTP
 * verification, or cancel a pending request. onCreate calls fetchPanStatus when the static
 * CA-approval flag is set and the network is up, and its reply shows one of three panels: updated
 * message, pending request, or PAN entry form. The first valid submit calls requestOtp(false),
 * whose success sets otpRequired and reveals the OTP field, so later submits call submitPanUpdate.
 * Each request is built from decrypted preference values and stored in pendingCall for onDestroy
 * to cancel. A rejected token or a revoked-device code sends the user back to onboarding.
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
import androidx.core.widget.ContentLoadingProgressBar;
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
import com.dalvetix.esignpdf.webapi.models.response.CancelPANRequestModel;
import com.dalvetix.esignpdf.webapi.models.response.OTPModel;
import com.dalvetix.esignpdf.webapi.models.response.PANAndEmailModel;
import com.dalvetix.esignpdf.webapi.models.response.UpdatePANModel;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity hosting the PAN update flow; its public view fields are bound once in onCreate and stay
 * null until those lookups have run.
 */
public class UpdatePAN extends AppCompatActivity {

    // Views

    public ContentLoadingProgressBar progressBar;
    /**
     * Modal spinner used by the button-driven requests (cancel, OTP, submit) and dismissed in
     * their callbacks, in their outer catch blocks and in onDestroy; the initial status fetch uses
     * progressBar instead.
     */
    public ProgressDialog progressDialog;
    /**
     * Full-screen error panel shown in place of scrollView when the status fetch cannot run or
     * fails; errorMsgText carries the reason.
     */
    public LinearLayoutCompat errorMsgLayout;
    /**
     * Shown only when the status reply reports panUpdated "1", with the masked PAN in
     * updatedMsgText.
     */
    public LinearLayoutCompat updatedMsgLayout;
    public LinearLayoutCompat updatePanLayout;
    /**
     * Holds the OTP field and resend button; hidden until the first successful OTP reply and
     * hidden again after a successful cancel.
     */
    public LinearLayoutCompat otpLayout;
    /**
     * Shown when the status reply reports "2" or after a successful update submit; its cancel
     * button leads to cancelPanRequest.
     */
    public LinearLayoutCompat requestPendingLayout;

    public AppCompatTextView errorMsgText;
    public AppCompatTextView updatedMsgText;

    /**
     * Wraps the three status panels; the only place that makes it visible is the successful status
     * reply, after a panel has been chosen.
     */
    public NestedScrollView scrollView;

    /**
     * Limited to 10 characters and upper-cased by the filters set in onCreate.
     */
    public TextInputEditText panInput;
    public TextInputEditText otpInput;

    /**
     * Disabled with a countdown label while resendTimer runs and re-enabled when it finishes.
     */
    public Button resendOtpButton;
    public Button submitButton;
    /**
     * Re-runs the status fetch. It is hidden for the CA-not-approved state and for a server error
     * reply, and no code in this class sets it visible again.
     */
    public Button retryButton;

    /**
     * Selects the submit path: false sends an OTP request, true checks the OTP and sends the
     * update. Set true by the first successful OTP reply, reset to false by a successful cancel.
     */
    public boolean otpRequired = false;
    /**
     * True until the first successful OTP reply of the current form session; it guards the
     * one-time reveal of the OTP panel so a resend does not repeat it. Reset to true by a
     * successful cancel.
     */
    public boolean initialOtpPending = true;

    // Resend Timer
    public CountDownTimer resendTimer;

    // Request currently running, cancelled when the screen is destroyed
    private Call<?> pendingCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated outside the try, so the view lookups below run against it; any
        // failure in the lookups or listener setup only shows the generic error toast and leaves
        // the screen as far as it got.
        setContentView(R.layout.activity_update_pan);
        try {

            // Defining Toolbar
            Toolbar toolbar = findViewById(R.id.toolbar_update_pan);
            setSupportActionBar(toolbar);
            // The support ActionBar can be null, so it is checked before use; its own title is
            // blanked and the screen title goes into the toolbar's text view instead.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatTextView)findViewById(R.id.tv_toolbar_title)).setText(R.string.title_update_pan);
            }

            // Built once here and reused for every button-driven request; each use shows it and
            // then swaps in a custom layout.
            progressDialog=new ProgressDialog(this,R.style.dalveTixProgressDialogStyle);

            progressBar = findViewById(R.id.pb_update_pan);
            errorMsgLayout = findViewById(R.id.ll_up_error_msg);
            errorMsgText= findViewById(R.id.tv_up_error_msg);
            retryButton=findViewById(R.id.btn_up_retry);

            scrollView = findViewById(R.id.sv_update_pan);
            updatedMsgLayout = findViewById(R.id.ll_up_updated_msg);
            updatedMsgText = findViewById(R.id.tv_up_updated_msg);

            requestPendingLayout = findViewById(R.id.ll_up_request_pending);
            Button cancelRequestButton= findViewById(R.id.btn_up_cancel_request);

            updatePanLayout = findViewById(R.id.ll_up_update_pan);
            panInput = findViewById(R.id.edt_up_pan);

            otpLayout=findViewById(R.id.ll_up_otp);
            otpInput=findViewById(R.id.edt_up_otp);
            resendOtpButton=findViewById(R.id.btn_up_otp);
            submitButton= findViewById(R.id.btn_up_submit);

            // The PAN field keeps at most 10 characters and upper-cases letters as typed, so
            // entering "abcde1234f" ends as "ABCDE1234F".
            InputFilter[] editFilters = { new InputFilter.LengthFilter(10), new InputFilter.AllCaps() };
            panInput.setFilters(editFilters);

            // Three start states: CA not approved shows a fixed message with retry hidden;
            // approved but offline shows the no-internet message with retry; approved and online
            // shows the progress bar and starts the status fetch.
            if (eMudhraeSign.isCaApproved) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorMsgLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    fetchPanStatus();
                } else {
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    errorMsgLayout.setVisibility(View.VISIBLE);
                    errorMsgText.setText(getResources().getString(R.string.msg_no_internet));
                }
            } else {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                errorMsgLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                errorMsgText.setText(getResources().getString(R.string.title_ca_approved_pending));
            }

            // Listeners are attached whatever start state was chosen above; the cancel button is
            // only a local because nothing else in the class touches it.
            retryButton.setOnClickListener(this::onRetryClick);

            cancelRequestButton.setOnClickListener(this::onCancelRequestClick);
            resendOtpButton.setOnClickListener(this::onResendOtpClick);

            submitButton.setOnClickListener(this::onSubmitClick);
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Uses the same visibility switches as the online and offline branches of onCreate, so a retry
     * repeats the initial load from the progress bar.
     */
    private void onRetryClick(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            errorMsgLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            fetchPanStatus();
        } else {
            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            errorMsgLayout.setVisibility(View.VISIBLE);
            errorMsgText.setText(getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Connectivity is checked before the dialog is shown, so an offline tap only toasts and never
     * leaves a dialog open.
     */
    private void onCancelRequestClick(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            // setContentView comes after show() so the custom layout replaces the content the
            // dialog builds when first shown; setCancelable(false) stops back presses and outside
            // taps from closing it while the call runs.
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            cancelPanRequest();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Sends a fresh OTP with isResendOtp true, which only changes the success toast; the button is
     * enabled again only when the resend timer finishes.
     */
    private void onResendOtpClick(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            requestOtp(true);
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Two-stage submit driven by otpRequired. Stage one checks the PAN and asks for an OTP; stage
     * two checks the PAN again, then the OTP, and sends the update. An empty PAN only moves focus
     * without a toast, while a non-empty PAN that fails isValidPan also shows a toast.
     */
    private void onSubmitClick(View view) {
        if (otpRequired) {

            // equalsIgnoreCase("") is a plain emptiness test; a run of spaces is not empty and
            // falls through to isValidPan.
            if (Objects.requireNonNull(panInput.getText()).toString().equalsIgnoreCase("")) {
                panInput.requestFocus();
            } else {
                if (!EsignUtils.isValidPan(panInput.getText().toString())) {
                    panInput.requestFocus();
                    EsignUtils.showDarkToast(this, "Please enter Valid PAN");
                } else {
                    // Only the OTP's emptiness is checked here; its length and format are left to
                    // the server.
                    if (Objects.requireNonNull(otpInput.getText()).toString().equalsIgnoreCase("")) {
                        otpInput.requestFocus();
                        EsignUtils.showDarkToast(this, "Please enter the OTP");
                    } else {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.component_progress_dialog);
                            progressDialog.setCancelable(false);
                            submitPanUpdate();
                        } else {
                            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
                        }
                    }
                }
            }
        } else {
            if (Objects.requireNonNull(panInput.getText()).toString().equalsIgnoreCase("")) {
                panInput.requestFocus();
            } else {
                if (!EsignUtils.isValidPan(panInput.getText().toString())) {
                    panInput.requestFocus();
                    EsignUtils.showDarkToast(this, "Please enter Valid PAN");
                } else {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        // The OTP request carries the KYC id and purpose string but not the typed
                        // PAN; the PAN is sent only later by submitPanUpdate.
                        requestOtp(false);
                    } else {
                        EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                }
            }
        }
    }

    /**
     * Asks the server to drop the pending PAN change. On success the form returns to its fresh
     * state, with both inputs cleared, the OTP panel hidden and both flags reset, so the next
     * submit starts again with an OTP request; the resend timer is left running.
     */
    public final void cancelPanRequest() {
        try {
            // KYC id, access token and account id are read from preferences and decrypted on every
            // call rather than cached, so values rewritten by a new onboarding are picked up on
            // the next request.
            String requestData = XmlRequestBuilder.buildCancelChangePanRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),EsignUtils.timestampIso(),EsignUtils.generateTransactionId(),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));
            // The XML body is handed to the service factory as well as being posted below; the
            // base URL also comes from preferences.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestData, PrefsHelper.getString(this, "__APIURL__", ""));
            // requireNonNull turns a null Retrofit instance into an exception caught by the outer
            // catch, which dismisses the dialog and shows the generic toast.
            ESignApi eSignApi = Objects.requireNonNull(retrofit).create(ESignApi.class);
            final Call<CancelPANRequestModel> cancelPANRequestModelCall = eSignApi.cancelPanRequest(RequestBody.create(requestData, MediaType.parse("application/xml")));
            // Replaces any earlier reference, so onDestroy cancels only the call stored last.
            pendingCall = cancelPANRequestModelCall;
            cancelPANRequestModelCall.enqueue(new Callback<CancelPANRequestModel>() {
                @Override
                public void onFailure(@NonNull Call<CancelPANRequestModel> call, @NonNull Throwable t) {
                    // A call cancelled by onDestroy arrives here; returning early keeps the
                    // callback off the views of a finishing activity.
                    if (call.isCanceled()) {
                        return;
                    }
                    try {
                        progressDialog.dismiss();
                        // NoConnectivityException gets the connect-to-internet message; any other
                        // throwable is reported as a server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<CancelPANRequestModel> call, @NonNull Response<CancelPANRequestModel> response) {
                    try {
                        // Dismissed first so every branch below, including the jump to onboarding,
                        // leaves no dialog up.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Checks run in order: body present, access token valid ("1"), then
                            // status "1"; an invalid token forces re-onboarding whatever the
                            // status says.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    panInput.setText("");
                                    otpInput.setText("");
                                    otpLayout.setVisibility(View.GONE);
                                    requestPendingLayout.setVisibility(View.GONE);
                                    updatePanLayout.setVisibility(View.VISIBLE);
                                    otpRequired = false;
                                    initialOtpPending = true;
                                    EsignUtils.showDarkToast(UpdatePAN.this, response.body().getSuccessMessage());
                                } else {
                                    // Error codes EMS-430 and EMS-230 are handled like an invalid
                                    // token, with the device-revoked toast, the high-security
                                    // preference set to "false" and onboarding restarted; any
                                    // other code just shows the server's message.
                                    if (!response.body().getErrorCode().equalsIgnoreCase("EMS-430") && !response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(UpdatePAN.this, response.body().getErrorMessage());
                                    } else {
                                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(UpdatePAN.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(UpdatePAN.this, OnboardUsingMobileNo.class);
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so
                                        // pressing back from onboarding cannot return to this
                                        // screen.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } else {
                                EsignUtils.showDarkToast(UpdatePAN.this, response.body().getErrorMessage());
                                PrefsHelper.putString(UpdatePAN.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UpdatePAN.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the request or the service throws before enqueue, so no
            // callback exists to dismiss the dialog.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }

    }

    /**
     * Requests an SMS OTP for the current KYC id with the enrolment-verification purpose string.
     * Unlike the other replies, this one is not checked for token validity or revocation codes:
     * status "1" starts the 60-second resend timer, anything else shows the server's message and
     * changes no state.
     */
    public final void requestOtp(boolean isResendOtp) {
        try {
            String requestData = XmlRequestBuilder.buildGetOtpRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), getResources().getString(R.string.title_sms_purpose_enrolment_verification),EsignUtils.timestampIso(),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestData, PrefsHelper.getString(this, "__APIURL__", ""));
            ESignApi eSignApi = Objects.requireNonNull(retrofit).create(ESignApi.class);
            final Call<OTPModel> otpModelCall = eSignApi.getMobileOtp(RequestBody.create(requestData, MediaType.parse("application/xml")));
            pendingCall = otpModelCall;
            otpModelCall.enqueue(new Callback<OTPModel>() {
                @Override
                public void onFailure(@NonNull Call<OTPModel> call, @NonNull Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<OTPModel> call, @NonNull Response<OTPModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                if (isResendOtp) {
                                    EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.title_otp_resent_success));
                                }
                                else {
                                    EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.title_otp_sent_success));
                                }
                                startResendTimer();
                                // Only the first success reveals the OTP panel and switches submit
                                // to the update path; later resends just restart the timer.
                                if(initialOtpPending){
                                    initialOtpPending=false;
                                    otpRequired = true;
                                    otpLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                EsignUtils.showDarkToast(UpdatePAN.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Loads the account's PAN state to pick the initial panel. Unlike the button-driven calls it
     * reports failures in the full-screen error panel instead of a toast and never touches
     * progressDialog.
     */
    public final void fetchPanStatus() {
        try {
            String requestData = XmlRequestBuilder.buildGetPanAndEmailDetailsRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),EsignUtils.timestampIso(),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),EsignUtils.generateTransactionId(),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestData, PrefsHelper.getString(this, "__APIURL__", ""));
            ESignApi eSignApi = Objects.requireNonNull(retrofit).create(ESignApi.class);
            final Call<PANAndEmailModel> panAndEmailModelCall = eSignApi.getPanAndEmailDetails(RequestBody.create(requestData, MediaType.parse("application/xml")));
            pendingCall = panAndEmailModelCall;
            panAndEmailModelCall.enqueue(new Callback<PANAndEmailModel>() {
                @Override
                public void onFailure(@NonNull Call<PANAndEmailModel> call, @NonNull Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    try {
                        // Retry keeps its visibility in this path, so a network or server failure
                        // can be retried from the error panel.
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        errorMsgLayout.setVisibility(View.VISIBLE);
                        if (t instanceof NoConnectivityException) {
                            errorMsgText.setText(getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            errorMsgText.setText(getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        errorMsgText.setText(getResources().getString(R.string.msg_exception));
                    }
                }
                @Override
                public void onResponse(@NonNull Call<PANAndEmailModel> call, @NonNull Response<PANAndEmailModel> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if(response.body().getStatus().equalsIgnoreCase("1")) {
                                    // panUpdated "1" shows the updated panel, "2" the pending
                                    // panel, and any other value the PAN entry form.
                                    if (response.body().getPanUpdated().equalsIgnoreCase("1")) {
                                        updatedMsgLayout.setVisibility(View.VISIBLE);
                                        // All but the last four characters are replaced with six
                                        // X's: for "ABCDE1234F" (length 10), substring(0, 6) is
                                        // "ABCDE1", so the text shown is "XXXXXX234F".
                                        updatedMsgText.setText(
                                                String.format(getResources().getString(R.string.title_pan_updated_msg),
                                                        response.body().getPanNumber().trim().toUpperCase().replace(response.body().getPanNumber().substring(0, response.body().getPanNumber().length() - 4), "XXXXXX"))
                                        );
                                        requestPendingLayout.setVisibility(View.GONE);
                                        updatePanLayout.setVisibility(View.GONE);
                                    } else {
                                        if (response.body().getPanUpdated().equalsIgnoreCase("2")) {
                                            updatedMsgLayout.setVisibility(View.GONE);
                                            requestPendingLayout.setVisibility(View.VISIBLE);
                                            updatePanLayout.setVisibility(View.GONE);
                                        } else {
                                            updatedMsgLayout.setVisibility(View.GONE);
                                            requestPendingLayout.setVisibility(View.GONE);
                                            updatePanLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Panels are set before the scroll view is shown, so it first
                                    // appears with only the chosen panel visible.
                                    errorMsgLayout.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                } else {
                                    // A non-revocation error hides retry, leaving the server's
                                    // message as the final state of the screen.
                                    if (!response.body().getErrorCode().equalsIgnoreCase("EMS-430") && !response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        progressBar.setVisibility(View.GONE);
                                        scrollView.setVisibility(View.GONE);
                                        errorMsgLayout.setVisibility(View.VISIBLE);
                                        retryButton.setVisibility(View.GONE);
                                        errorMsgText.setText(response.body().getErrorMessage());
                                    } else {
                                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(UpdatePAN.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(UpdatePAN.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } else {
                                // The toast is raised on the application context, which stays
                                // valid after finish() below ends this activity.
                                EsignUtils.showDarkToast(getApplicationContext(), response.body().getErrorMessage());
                                PrefsHelper.putString(UpdatePAN.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UpdatePAN.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A reply without a body, such as a non-2xx status for which
                            // Retrofit's body() is null, shows the server-error panel with retry
                            // still available.
                            progressBar.setVisibility(View.GONE);
                            scrollView.setVisibility(View.GONE);
                            errorMsgLayout.setVisibility(View.VISIBLE);
                            errorMsgText.setText(getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        errorMsgLayout.setVisibility(View.VISIBLE);
                        errorMsgText.setText(getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            progressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            errorMsgLayout.setVisibility(View.VISIBLE);
            errorMsgText.setText(getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Sends the entered PAN together with the OTP; success toasts the server's message and swaps
     * the entry form for the pending panel.
     */
    public final void submitPanUpdate() {
        try {
            // The OTP is trimmed and passed through encryptPbe before going into the XML; the PAN
            // is trimmed and sent as typed, already upper-cased by the input filter.
            String requestData = XmlRequestBuilder.buildUpdatePanRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),EsignUtils.timestampIso(),EsignUtils.encryptPbe(Objects.requireNonNull(otpInput.getText()).toString().trim()),Objects.requireNonNull(panInput.getText()).toString().trim(),EsignUtils.generateTransactionId(),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestData, PrefsHelper.getString(this, "__APIURL__", ""));
            ESignApi eSignApi = Objects.requireNonNull(retrofit).create(ESignApi.class);
            final Call<UpdatePANModel> updatePANModelCall = eSignApi.updatePan(RequestBody.create(requestData, MediaType.parse("application/xml")));
            pendingCall = updatePANModelCall;
            updatePANModelCall.enqueue(new Callback<UpdatePANModel>() {
                @Override
                public void onFailure(@NonNull Call<UpdatePANModel> call, @NonNull Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_exception));
                    }
                }
                @Override
                public void onResponse(@NonNull Call<UpdatePANModel> call, @NonNull Response<UpdatePANModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    EsignUtils.showDarkToast(UpdatePAN.this, response.body().getSuccessMessage());
                                    // Inputs and flags are left as they are here; cancelPanRequest
                                    // resets them if the user later cancels from the pending
                                    // panel.
                                    updatePanLayout.setVisibility(View.GONE);
                                    requestPendingLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (!response.body().getErrorCode().equalsIgnoreCase("EMS-430") && !response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(UpdatePAN.this, response.body().getErrorMessage());
                                    } else {
                                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(UpdatePAN.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(UpdatePAN.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } else {
                                EsignUtils.showDarkToast(getApplicationContext(), response.body().getErrorMessage());
                                PrefsHelper.putString(UpdatePAN.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UpdatePAN.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });

        } catch (Exception exception) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Starts a 60-second countdown that ticks every second; any running timer is cancelled first
     * so two timers never drive the button at once.
     */
    public final void startResendTimer() {
        try {
            cancelResendTimer();
            resendTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    resendOtpButton.setEnabled(false);
                    // The label shows minutes and leftover seconds: at 45500 ms remaining,
                    // toMinutes gives 0 and toSeconds gives 45, so 45 − 0 = 45 seconds; at 60000
                    // ms it gives 1 minute and 60 − 60 = 0 seconds.
                    resendOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }
                @Override
                public void onFinish() {
                    // Cancelling a timer that has already finished has no effect; the button is
                    // then re-enabled with its plain label.
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    resendOtpButton.setEnabled(true);
                    resendOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception e) {
            EsignUtils.showDarkToast(UpdatePAN.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The null check covers a screen where no OTP has been requested yet, so onDestroy can call
     * this unconditionally.
     */
    public final void cancelResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly rather than running the default back handling.
        finish();
    }

    @Override
    public void onDestroy(){
        // The timer is cancelled so onTick cannot update a destroyed view, the stored call so its
        // failure callback takes the isCanceled early return, and the dialog so its window does
        // not outlive the activity.
        super.onDestroy();
        cancelResendTimer();
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, which finishes the screen; the
        // super call still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
