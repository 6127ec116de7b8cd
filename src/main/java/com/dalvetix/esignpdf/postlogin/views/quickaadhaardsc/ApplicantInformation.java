/*
 * Prefills the form from the loaded quick DSC application and shows the masked Aadhaar. It then
 * runs two server calls in order: requestMobileOtp stores an OTP transaction id, and
 * applyForCertificate sends an XML application that needs that id and the typed OTP. Both calls
 * share progressDialog, which the click handlers show and every callback path dismisses. The
 * request draws on the inputs, preferences and the static eMudhraeSign fields, and a success
 * writes back into those static fields and finishes the screen. An invalid user, or either of two
 * error codes, resets high-security and restarts onboarding in a cleared task.
 */
package com.dalvetix.esignpdf.postlogin.views.quickaadhaardsc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.dalvetix.esignpdf.webapi.models.requests.v6.RequestMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v6.quickdsgetmobileotp.QuickDsGetMobileOtpDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v6.quickdsgetmobileotp.QuickDsGetMobileOtpRequest;
import com.dalvetix.esignpdf.webapi.models.response.v6.ApplyOnlineAadhaarDSCResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.initiatedapplicationdetailsresp.InitiatedApplicationDetails;
import com.dalvetix.esignpdf.webapi.models.response.v6.qidauthesignaadhaarotp.OtpResponse;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Second step of the quick DSC flow: the applicant's PAN, email and mobile number, prefilled from
 * the partner's application, with the mobile number confirmed by OTP. Submitting applies for the
 * certificate with the details of the first step; the application id, its display number and
 * whether a video is needed go into the shared fields the hub and AuthenticateEsign read, and
 * applicantInfoCompleted marks the step done.
 */
public class ApplicantInformation extends AppCompatActivity {

    //<editor-fold desc="Widgets">
    public TextInputEditText panInput, emailInput, mobileInput, mobileOtpInput;
    /**
     * Display only. It shows the masked Aadhaar or a not-available text.
     */
    public AppCompatTextView aadhaarNoText;
    public Button getOtpButton, submitButton;
    /**
     * One dialog serves both the OTP call and the submit call. It is made non-cancelable while
     * shown, so the user cannot start a second call over the first.
     */
    public ProgressDialog progressDialog;
    //</editor-fold>

    /**
     * Set by each successful OTP send, so submit always uses the latest transaction.
     */
    public String otpTxnId = "";
    /**
     * The Aadhaar of the partner's application, sent as a token (uid type "T").
     */
    public String uidToken = "";

    //<editor-fold desc="Life-cycle Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applicant_information);
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_quickdsc_applicant_info));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_applicant_details));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            progressDialog = new ProgressDialog(ApplicantInformation.this, R.style.dalveTixProgressDialogStyle);

            panInput = findViewById(R.id.tie_quickdsc_ai_pan);
            emailInput = findViewById(R.id.tie_quickdsc_ai_email_id);
            mobileInput = findViewById(R.id.tie_quickdsc_ai_mobile_no);
            mobileOtpInput = findViewById(R.id.tie_quickdsc_ai_mobile_otp);
            aadhaarNoText = findViewById(R.id.tv_quickdsc_ai_aadhaar_no);
            getOtpButton = findViewById(R.id.btn_quickdsc_ai_get_mobile_otp);
            submitButton = findViewById(R.id.bt_submit_quickdsc_ai);

            // Runs before the listeners are set, so each input's enabled state is decided from its
            // prefilled value.
            fillApplicantDetails();

            getOtpButton.setOnClickListener(this::onGetOtpClicked);
            submitButton.setOnClickListener(this::validateAndSubmit);
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow goes through onBackPressed. The method still returns the superclass result
        // rather than true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A touch down outside the focused text field hides the keyboard and drops focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();
            // Only TextInputEditText fields are handled; any other focused view keeps its focus.
            if (view instanceof TextInputEditText) {
                Rect textViewRect = new Rect();
                view.getGlobalVisibleRect(textViewRect);
                // The touch's raw position is compared with the field's visible rectangle. For
                // example, a tap on the submit button counts as outside and closes the keyboard.
                if (!textViewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(event);
    }
    //</editor-fold>

    //<editor-fold desc="Event Listeners">
    private void onGetOtpClicked(View view) {
        // The number is validated before any request, so an OTP is never requested for an invalid
        // number.
        if (!EsignUtils.isValidMobile(textOf(mobileInput))) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_applicant_mobile_validation));
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            // The custom progress layout replaces the dialog's default content after it is shown.
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            requestMobileOtp();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Checks run in order and only the first failure is reported.
     */
    private void validateAndSubmit(View v) {
        if (!EsignUtils.isValidPan(textOf(panInput))) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_applicant_pan_validation));
        } else if (!EsignUtils.isValidEmail(textOf(emailInput))) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_applicant_email_validation));
        } else if (!EsignUtils.isValidMobile(textOf(mobileInput))) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_applicant_mobile_validation));
        } else if (otpTxnId.equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_applicant_get_otp_validation));
        } else if (textOf(mobileOtpInput).equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_applicant_otp_validation));
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            applyForCertificate();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_no_internet));
        }
    }
    //</editor-fold>

    //<editor-fold desc="Helper Methods">

    /**
     * Prefills from the application the hub loaded. While the application is editable every field
     * can be changed; otherwise only the fields the partner left empty.
     */
    private void fillApplicantDetails() {
        // Null when the hub has no response loaded. The fields then stay empty and editable, and
        // the Aadhaar shows as not available.
        InitiatedApplicationDetails details = eMudhraeSign.quickDscResponse != null ? eMudhraeSign.quickDscResponse.getResponse() : null;
        boolean editable = true;
        if (details != null) {
            panInput.setText(textOf(details.getPannumber()));
            emailInput.setText(textOf(details.getEmailID()));
            mobileInput.setText(textOf(details.getMobileNo()));
            uidToken = textOf(details.getUidToken());
            // Only the last four digits are shown. For example, "1234" is displayed as "XXXX XXXX
            // 1234".
            if (!textOf(details.getAadhaarLast4Digit()).equalsIgnoreCase("")) {
                aadhaarNoText.setText("XXXX XXXX " + textOf(details.getAadhaarLast4Digit()));
            } else {
                aadhaarNoText.setText(getResources().getString(R.string.title_not_available));
            }
            // Any value other than "1", null included, locks the prefilled fields.
            editable = textOf(details.getIsEditable()).equalsIgnoreCase("1");
        } else {
            aadhaarNoText.setText(getResources().getString(R.string.title_not_available));
        }
        // With editable false, a field that has a value is locked and an empty one stays open. For
        // example, a prefilled PAN with a blank email lets only the email be typed.
        panInput.setEnabled(editable || textOf(panInput).equalsIgnoreCase(""));
        emailInput.setEnabled(editable || textOf(emailInput).equalsIgnoreCase(""));
        mobileInput.setEnabled(editable || textOf(mobileInput).equalsIgnoreCase(""));
    }

    /**
     * Both textOf overloads trim and map null to "", so every comparison in this class works on
     * trimmed, non-null text.
     */
    private static String textOf(TextInputEditText input) {
        return input.getText() == null ? "" : input.getText().toString().trim();
    }

    private static String textOf(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Shared by both API callbacks. It resets the high-security flag and clears the task so that
     * back cannot return here.
     */
    private void onDeviceRevoked() {
        EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.title_device_revoked));
        PrefsHelper.putString(ApplicantInformation.this, "__ISHIGHSECURITYENABLED__", "false");
        Intent intent = new Intent(ApplicantInformation.this, OnboardUsingMobileNo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    //</editor-fold>

    //<editor-fold desc="API Methods">

    /**
     * Sends an OTP to the applicant's mobile number. The caller shows progressDialog first, and
     * every outcome dismisses it.
     */
    private void requestMobileOtp() {
        try {
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            // Each send gets a fresh timestamp and request id, so a resend is a separate request.
            RequestMeta requestMeta = new RequestMeta(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.generateRequestId(), accessToken);
            QuickDsGetMobileOtpDetails otpDetails = new QuickDsGetMobileOtpDetails(getResources().getString(R.string.title_sms_purpose_enrolment_verification),
                    textOf(mobileInput), "91",
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")));
            QuickDsGetMobileOtpRequest otpRequest = new QuickDsGetMobileOtpRequest(requestMeta, otpDetails);

            // A null client is turned into a NullPointerException here, so the outer catch
            // dismisses the dialog and shows the generic error.
            Retrofit jsonRetrofitClient = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(otpRequest), PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(jsonRetrofitClient);
            jsonRetrofitClient.create(ESignApi.class).getQuickDscMobileOtp(otpRequest).enqueue(new Callback<OtpResponse>() {
                @Override
                public void onResponse(@NonNull Call<OtpResponse> call, @NonNull Response<OtpResponse> response) {
                    try {
                        // Dismissed first so that every branch below, the catch included, leaves
                        // no dialog behind.
                        progressDialog.dismiss();
                        if (response.body() != null && response.body().getResponseStatus() != null) {
                            if (textOf(response.body().getResponseStatus().getIsValidUser()).equalsIgnoreCase("1")) {
                                if (textOf(response.body().getResponseStatus().getStatus()).equalsIgnoreCase("1")) {
                                    // getOtpDetails() is not null-checked, so a reply without that
                                    // block throws and ends in the catch. The button label then
                                    // switches to resend.
                                    otpTxnId = textOf(response.body().getOtpDetails().getTxnId());
                                    getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                    EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.title_applicant_otp_sent));
                                } else {
                                    // The server's own message is shown, and otpTxnId keeps any
                                    // earlier value.
                                    EsignUtils.showDarkToast(ApplicantInformation.this, response.body().getResponseStatus().getMessage());
                                }
                            } else {
                                onDeviceRevoked();
                            }
                        } else {
                            EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<OtpResponse> call, @NonNull Throwable throwable) {
                    // Dismissed before the message so the toast is not covered by the dialog.
                    progressDialog.dismiss();
                    if (throwable instanceof NoConnectivityException) {
                        EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                    } else {
                        EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_server_error));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Applies for the certificate with the first step's type, validity and challenge code and the
     * applicant's details. The Aadhaar is authenticated later, in AuthenticateEsign, so no PID,
     * consent or device data go with this request. The caller shows progressDialog first.
     */
    private void applyForCertificate() {
        try {
            // Arguments are positional, and the empty strings fill fields this step does not send.
            // The PAN is upper-cased with Locale.ROOT so that the device locale cannot change
            // letters, as the Turkish dotless i would.
            String xmlData = XmlRequestBuilder.buildApplyOnlineAadhaarDscRequest(EsignUtils.timestampIso(), EsignUtils.generateRequestId(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    textOf(panInput).toUpperCase(Locale.ROOT), eMudhraeSign.challengeCode, textOf(emailInput), "",
                    textOf(mobileInput), textOf(mobileOtpInput), otpTxnId, "", uidToken, "T",
                    eMudhraeSign.applicationCategory, eMudhraeSign.certificateType, eMudhraeSign.certificateValidity, eMudhraeSign.applicationType,
                    "", "", "",
                    "", "", "", "", "", "",
                    "", "", "", eMudhraeSign.applicationReference);

            // The service factory receives the same XML string that is sent below as the
            // application/xml body.
            Retrofit xmlRetrofitClient = ApiClient.createAuthenticatedXmlService(xmlData, PrefsHelper.getString(this, "__APIURL__", ""));
            // A null client becomes an exception here and is handled by the outer catch.
            Objects.requireNonNull(xmlRetrofitClient);
            RequestBody body = RequestBody.create(xmlData, MediaType.parse("application/xml"));
            xmlRetrofitClient.create(ESignApi.class).applyOnlineAadhaarDsc(body).enqueue(new Callback<ApplyOnlineAadhaarDSCResp>() {
                @Override
                public void onResponse(@NonNull Call<ApplyOnlineAadhaarDSCResp> call, @NonNull Response<ApplyOnlineAadhaarDSCResp> response) {
                    try {
                        // Dismissed before any branch so that the dialog never outlives the reply.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (textOf(response.body().getStatus()).equalsIgnoreCase("1")) {
                                // These four fields are this step's output; the hub redraws from
                                // them when it resumes.
                                eMudhraeSign.dscApplicationId = textOf(response.body().getDscApplicationID());
                                eMudhraeSign.applicationNumber = textOf(response.body().getDisplayApplicationID());
                                // A video is needed unless the server says "0".
                                eMudhraeSign.videoRecordingRequired = !textOf(response.body().getIsVideoRequired()).equalsIgnoreCase("0");
                                eMudhraeSign.applicantInfoCompleted = true;
                                EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.title_applicant_details_saved));
                                finish();
                            } else if (textOf(response.body().getErrorCode()).equalsIgnoreCase("EMS-430") || textOf(response.body().getErrorCode()).equalsIgnoreCase("EMS-230")) {
                                onDeviceRevoked();
                            } else {
                                // Other failures show the server's message and leave the form as
                                // typed, so the user can correct it and submit again.
                                EsignUtils.showDarkToast(ApplicantInformation.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApplyOnlineAadhaarDSCResp> call, @NonNull Throwable throwable) {
                    // Both failure kinds keep the form and the OTP id, so the same submit can be
                    // retried.
                    progressDialog.dismiss();
                    if (throwable instanceof NoConnectivityException) {
                        EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                    } else {
                        EsignUtils.showDarkToast(ApplicantInformation.this, getResources().getString(R.string.msg_server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Reached if building the XML or the client fails, before any call is queued.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }
    //</editor-fold>
}
