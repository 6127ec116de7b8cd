/*
 * Lets a signed-in user finish account verification: choose a username and PIN if these are not
 * yet set, and verify an email address and a mobile number that are still unverified. onCreate
 * reads the user's details from the launching intent, hides each section that is already complete,
 * and sets the required flags that the click handlers use for validation. Each OTP button
 * validates the form, shows a progress dialog and requests a code, which starts a 60-second
 * lockout on success. Save validates every visible field, then posts the OTPs and the hashed PIN.
 * On success it closes the screen, and if the user is reported invalid it sends them back to
 * onboarding.
 */
package com.dalvetix.esignpdf.postlogin.views;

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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v5.getmobileotp.GetMobileOtpBody;
import com.dalvetix.esignpdf.webapi.models.requests.v5.getmobileotp.GetMobileOtpRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v5.verificationinfo.VerificationDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v5.verificationinfo.VerificationRequest;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.pan.EmailOTPPANModel;
import com.dalvetix.esignpdf.webapi.models.response.v5.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfo;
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

public class VerificationInformation extends AppCompatActivity {

    /**
     * Details passed in under the "basicUserDetails" extra. Its credential and verification status
     * strings, where "1" means done, decide which sections appear and which checks run. It stays
     * null when the intent has no extras.
     */
    public UserInfo userInfo;
    public TextInputEditText usernameField, pinField, confirmPinField, emailField, emailOtpField, mobileNoField, mobileOtpField;
    public Button emailOtpButton, mobileOtpButton, saveButton;
    /**
     * Countdowns started after a successful OTP request, kept in fields so that onDestroy can
     * cancel them.
     */
    public CountDownTimer emailTimer, mobileTimer;
    /**
     * Shared by all three requests. A click handler shows it, and that request's callback or error
     * path dismisses it. It is non-cancelable, so the user waits for the response.
     */
    public ProgressDialog progressDialog;
    /**
     * Set to true in onCreate only when the matching verification status is not "1", and they gate
     * the email and mobile checks in the click handlers. Both stay false if onCreate fails before
     * reaching them.
     */
    public boolean isEmailRequired = false, isMobileRequired = false;

    /**
     * Validates the form before requesting an email OTP. The username, PIN and confirmation checks
     * apply only while credentials are not yet set up, so a user who already has them needs just
     * an email address. The first failing check shows its message and stops.
     */
    private void onEmailOtpClick(View v) {
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(usernameField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_username_validation));
                return;
            }
        }
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(pinField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_login_pin_validation));
                return;
            }
        }
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(confirmPinField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_validation));
                return;
            }
        }
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            // The PIN and its confirmation must match after trimming, compared without regard to
            // case; for example " 1234" and "1234 " pass.
            if (!Objects.requireNonNull(confirmPinField.getText()).toString().trim().equalsIgnoreCase(Objects.requireNonNull(pinField.getText()).toString().trim())) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_and_pin_validation));
                return;
            }
        }
        // Only the address is needed to ask for a code; the OTP field itself is checked later by
        // Save.
        if (isEmailRequired) {
            if (Objects.requireNonNull(emailField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_email_id_validation));
                return;
            }
        }
        // Connectivity is checked after validation, so an offline user still sees field errors
        // first. The dialog is shown before its content view is replaced with the custom progress
        // layout.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            sendEmailOtp();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Same checks as the email handler, except that the mobile number takes the place of the email
     * address, and it ends in a mobile OTP request.
     */
    private void onMobileOtpClick(View v) {
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(usernameField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_username_validation));
                return;
            }
        }
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(pinField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_login_pin_validation));
                return;
            }
        }
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(confirmPinField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_validation));
                return;
            }
        }
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (!Objects.requireNonNull(confirmPinField.getText()).toString().trim().equalsIgnoreCase(Objects.requireNonNull(pinField.getText()).toString().trim())) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_and_pin_validation));
                return;
            }
        }
        if (isMobileRequired) {
            if (Objects.requireNonNull(mobileNoField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_mobile_no_validation));
                return;
            }
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            sendMobileOtp();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Runs every check of both OTP handlers plus the two OTP fields, in this order: credentials,
     * email, email OTP, mobile, mobile OTP. Each group is skipped when its section is hidden, so a
     * user who only needs mobile verification is asked for nothing else.
     */
    private void onSaveClick(View v) {

        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(usernameField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_username_validation));
                return;
            }
        }
        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(pinField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_login_pin_validation));
                return;
            }
        }

        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(confirmPinField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_validation));
                return;
            }
        }

        if (!userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (!Objects.requireNonNull(confirmPinField.getText()).toString().trim().equalsIgnoreCase(Objects.requireNonNull(pinField.getText()).toString().trim())) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_and_pin_validation));
                return;
            }
        }

        if (isEmailRequired) {
            if (Objects.requireNonNull(emailField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_email_id_validation));
                return;
            }
        }

        // Only emptiness is checked here; the server response decides whether the code is correct.
        if (isEmailRequired) {
            if (Objects.requireNonNull(emailOtpField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_email_otp_validation));
                return;
            }
        }

        if (isMobileRequired) {
            if (Objects.requireNonNull(mobileNoField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_mobile_no_validation));
                return;
            }
        }

        if (isMobileRequired) {
            if (Objects.requireNonNull(mobileOtpField.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_mobile_otp_validation));
                return;
            }
        }

        // Disabled before the request so a second tap cannot submit twice. Every failure path
        // below and in submitVerification turns it back on, while success closes the screen.
        saveButton.setEnabled(false);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            submitVerification();
        } else {
            // Re-enabled here because no request was sent.
            saveButton.setEnabled(true);
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Loads the user details, binds the views and shows only the sections still pending. Any
     * exception is caught and shown as a generic error, including a null userInfo when the intent
     * carried no extras. In that case no click listeners are attached, so the buttons do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_or_email_verification);

        try {
            // getParcelable gives null when the key is absent, and the first userInfo access below
            // then throws into the catch.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                userInfo = bundle.getParcelable("basicUserDetails");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_m_and_e_verification);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                // The action bar's own title is blanked, and the text is set on the layout's title
                // view instead.
                getSupportActionBar().setTitle("");
                AppCompatTextView toolbarTitleText = findViewById(R.id.tv_toolbar_title);
                toolbarTitleText.setText(getResources().getString(R.string.title_verification_information));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Created once with the app's style and reused by every request.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            LinearLayoutCompat setupCredentialsLayout = findViewById(R.id.ll_mev_setup_credentials);
            usernameField = findViewById(R.id.tie_mev_desired_username);
            pinField = findViewById(R.id.tie_mev_pin);
            confirmPinField = findViewById(R.id.tie_mev_confirm_pin);

            LinearLayoutCompat emailLayout = findViewById(R.id.ll_mev_email_id);
            emailField = findViewById(R.id.tie_mev_email_id);
            emailOtpField = findViewById(R.id.tie_mev_email_otp);
            emailOtpButton = findViewById(R.id.btn_mev_get_email_otp);

            LinearLayoutCompat mobileLayout = findViewById(R.id.ll_mev_mobile_no);
            mobileNoField = findViewById(R.id.tie_mev_mobile_no);
            mobileOtpField = findViewById(R.id.tie_mev_mobile_otp);
            mobileOtpButton = findViewById(R.id.btn_mev_get_mobile_otp);

            saveButton = findViewById(R.id.btn_mev_save);

            // Prefills the username when the server already has a login id; a null or empty id
            // leaves the field blank.
            if (userInfo.getLoginId() != null && !userInfo.getLoginId().equalsIgnoreCase("")) {
                usernameField.setText(userInfo.getLoginId());
            }

            // A status of "1" hides the email section. Otherwise the section is shown, prefilled
            // when an address is known, and marked required. The mobile block below follows the
            // same rule.
            if (userInfo.getEmailVerificationStatus().equalsIgnoreCase("1")) {
                emailLayout.setVisibility(View.GONE);
            } else {
                emailLayout.setVisibility(View.VISIBLE);

                if (userInfo.getEmailId() != null && !userInfo.getEmailId().equalsIgnoreCase("")) {
                    emailField.setText(userInfo.getEmailId());
                }

                isEmailRequired = true;
            }

            if (userInfo.getMobileVerificationStatus().equalsIgnoreCase("1")) {
                mobileLayout.setVisibility(View.GONE);
            } else {
                mobileLayout.setVisibility(View.VISIBLE);

                if (userInfo.getMobileNo() != null && !userInfo.getMobileNo().equalsIgnoreCase("")) {
                    mobileNoField.setText(userInfo.getMobileNo());
                }

                isMobileRequired = true;
            }

            // Hides the username and PIN section once credentials are complete; the click handlers
            // skip those checks under the same condition.
            if (userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
                setupCredentialsLayout.setVisibility(View.GONE);
            } else {
                setupCredentialsLayout.setVisibility(View.VISIBLE);
            }

            // With all three steps done there is nothing to save, so Save is hidden and the
            // username is locked; otherwise both are enabled. For example, email "1", mobile "0"
            // and credentials "1" keep Save visible.
            if (userInfo.getEmailVerificationStatus().equalsIgnoreCase("1") &&
                    userInfo.getMobileVerificationStatus().equalsIgnoreCase("1") &&
                    userInfo.getCredentialCompleted().equalsIgnoreCase("1")) {
                saveButton.setVisibility(View.GONE);
                usernameField.setEnabled(false);
            } else {
                saveButton.setVisibility(View.VISIBLE);
                usernameField.setEnabled(true);
            }

            // Listeners are attached last, only after every view lookup and status check has
            // succeeded.
            emailOtpButton.setOnClickListener(this::onEmailOtpClick);
            mobileOtpButton.setOnClickListener(this::onMobileOtpClick);
            saveButton.setOnClickListener(this::onSaveClick);

        } catch (Exception exception) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Just closes the activity; the toolbar's up arrow also ends here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stops any running countdowns, whose ticks would otherwise keep updating buttons of the
     * destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimers();
    }

    /**
     * The up arrow closes the screen, and the call still goes on to the superclass for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Requests an email OTP. It reads stored values from preferences, decrypts each with the
     * keystore helper keyed by the package name, and builds an XML request from them, the typed
     * email and two timestamps. The same XML text is passed with the stored API URL to the client
     * factory and sent as the application/xml body. The dialog shown by the caller is dismissed on
     * every outcome.
     */
    public final void sendEmailOtp() {
        try {
            String credentialDid = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__NAME__", ""));
            String emailId = Objects.requireNonNull(emailField.getText()).toString().trim();
            String pureTimestamp = EsignUtils.timestampIso();
            String timestampNano = EsignUtils.timestampCompact();
            String token = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));
            String xmlRequest = XmlRequestBuilder.buildEmailOtpPanRequest(credentialDid, emailId, pureTimestamp, timestampNano, token, kycId, accountId);
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xmlRequest, PrefsHelper.getString(this, "__APIURL__", ""));
            ESignApi apiInterface = Objects.requireNonNull(retrofit).create(ESignApi.class);
            apiInterface.getEmailOtpForPan(RequestBody.create(xmlRequest, MediaType.parse("application/xml"))).enqueue(new Callback<EmailOTPPANModel>() {
                @Override
                public void onResponse(@NonNull Call<EmailOTPPANModel> call, @NonNull Response<EmailOTPPANModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Status "1" means the code was sent. The first success relabels the
                            // button as resend, and every success starts the countdown; any other
                            // status shows the server's error message.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                // Comparing the label with the literal "Resend OTP" tells a repeat
                                // request from the first one.
                                if (emailOtpButton.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                    EsignUtils.showDarkToast(VerificationInformation.this, "Email OTP resent successfully.");
                                } else {
                                    emailOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                    EsignUtils.showDarkToast(VerificationInformation.this, "Email OTP sent successfully.");
                                }
                                startEmailCountdown();
                            } else {
                                EsignUtils.showDarkToast(VerificationInformation.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<EmailOTPPANModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        // A NoConnectivityException is reported as being offline; any other
                        // failure is reported as a server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            // Building the request can fail before anything is sent, so the dialog is dismissed
            // here too.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Requests a mobile OTP through the JSON API. The request holds a transaction meta of two
     * timestamps and the version text, plus the decrypted access token, kycId, account id and a
     * purpose string. Unlike the email call, the request is passed to the API method as an object,
     * while its JSON text goes to the client factory.
     */
    public final void sendMobileOtp() {
        try {
            String pureTimestamp = EsignUtils.timestampIso();
            String timestampNano = EsignUtils.timestampCompact();
            String version = EsignUtils.version4Text;
            // The same three-part meta is built again in submitVerification, with fresh timestamps
            // for each request.
            TransactionMeta transactionMeta = new TransactionMeta(pureTimestamp, timestampNano, version);
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));
            String purpose = getResources().getString(R.string.title_sms_purpose_enrolment_verification);
            GetMobileOtpBody getMobileOtpBody = new GetMobileOtpBody(accessToken, kycId, accountId, purpose);
            GetMobileOtpRequest getMobileOtpRequest = new GetMobileOtpRequest(transactionMeta, getMobileOtpBody);
            String json = EsignUtils.toJson(getMobileOtpRequest);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(json, PrefsHelper.getString(this, "__APIURL__", ""));
            ESignApi eSignApi = Objects.requireNonNull(retrofit).create(ESignApi.class);
            eSignApi.getOtpV5(getMobileOtpRequest).enqueue(new Callback<MetaResponse>() {
                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Success is read from the nested meta status rather than a top-level
                            // field; otherwise the handling matches the email flow.
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                if (mobileOtpButton.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                    EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.title_otp_resent_success));
                                } else {
                                    mobileOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                    EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.title_otp_sent_success));
                                }
                                startMobileCountdown();
                            } else {
                                EsignUtils.showDarkToast(VerificationInformation.this, response.body().getMeta().getMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Submits everything in one request. The transaction meta and stored ids are built as for the
     * mobile OTP, then the OTPs, username, PIN digest and two device values are added. A section
     * the user never saw contributes empty strings.
     */
    public final void submitVerification() {
        try {
            String pureTimestamp = EsignUtils.timestampIso();
            String timestampNano = EsignUtils.timestampCompact();
            String version = EsignUtils.version4Text;
            TransactionMeta transactionMeta = new TransactionMeta(pureTimestamp, timestampNano, version);

            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));

            // Each OTP is PBE-encrypted only when something was typed; an empty field is sent as
            // "". Unlike the validation checks, the text here is not trimmed before encryption.
            String emailOtp = Objects.requireNonNull(emailOtpField.getText()).toString().equalsIgnoreCase("") ? "" : EsignUtils.encryptPbe(Objects.requireNonNull(emailOtpField.getText()).toString());
            String mobileOtp = Objects.requireNonNull(mobileOtpField.getText()).toString().equalsIgnoreCase("") ? "" : EsignUtils.encryptPbe(Objects.requireNonNull(mobileOtpField.getText()).toString());
            String loginId = Objects.requireNonNull(usernameField.getText()).toString();
            // Only the SHA-256 hex digest of the PIN goes into the request, never the PIN text.
            // An empty field, as when the credentials section is hidden, is sent as "".
            String loginPin = Objects.requireNonNull(pinField.getText()).toString().isEmpty() ? "" : EsignUtils.sha256Hex(pinField.getText().toString());
            // The shared high-security flag becomes "1" or "0".
            String highSecurityFlow = eMudhraeSign.highSecurityFlow ? "1" : "0";
            // A null or empty dId is sent as "".
            String dId = (eMudhraeSign.dId != null && !eMudhraeSign.dId.equalsIgnoreCase("")) ? eMudhraeSign.dId : "";

            VerificationDetails verificationDetails = new VerificationDetails(accessToken, kycId, accountId, emailOtp, mobileOtp, loginId, loginPin, highSecurityFlow, dId);
            VerificationRequest verificationRequest = new VerificationRequest(transactionMeta, verificationDetails);
            String json = EsignUtils.toJson(verificationRequest);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(json, PrefsHelper.getString(this, "__APIURL__", ""));
            ESignApi eSignApi = Objects.requireNonNull(retrofit).create(ESignApi.class);
            // The body is the URL-encoded JSON text, labelled as application/json.
            eSignApi.updateVerificationInfo(RequestBody.create(URLEncoder.encode(json), MediaType.parse("application/json"))).enqueue(new Callback<MetaResponse>() {
                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // anything but "1" here means the device has been revoked
                            if(response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                // For a valid user, status "1" means the verification was accepted
                                // and the screen closes. Any other status re-enables Save and
                                // shows the server message so the user can correct the form and
                                // retry.
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    EsignUtils.showDarkToast(VerificationInformation.this, "Verification Completed Successfully.");
                                    finish();
                                } else {
                                    saveButton.setEnabled(true);
                                    EsignUtils.showDarkToast(VerificationInformation.this, response.body().getMeta().getMessage());
                                }
                            } else {
                                saveButton.setEnabled(true);
                                EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.title_device_revoked));
                                // Resets the high-security preference before restarting at
                                // mobile-number onboarding.
                                PrefsHelper.putString(VerificationInformation.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(VerificationInformation.this, OnboardUsingMobileNo.class);
                                // NEW_TASK together with CLEAR_TASK removes every existing
                                // activity of the task, so back cannot return to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            saveButton.setEnabled(true);
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        // Dismissing a dialog that is already dismissed has no effect, so
                        // repeating it here is harmless.
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            progressDialog.dismiss();
            saveButton.setEnabled(true);
            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Starts a 60-second countdown that ticks once per second. While it runs, the email button
     * stays disabled and shows the time left; when it ends, the button is re-enabled and reads
     * resend again.
     */
    public final void startEmailCountdown() {
        try {
            emailTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long timeMillis) {
                    emailOtpButton.setEnabled(false);
                    // Splits the remaining time into whole minutes and leftover seconds: 59999 ms
                    // gives 0 minutes and 59 seconds, and 60000 ms gives 1 minute and 0 seconds.
                    // The inner format fills in those two numbers, and the outer one embeds the
                    // result in the button text.
                    emailOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(timeMillis), TimeUnit.MILLISECONDS.toSeconds(timeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis)))));
                }

                @Override
                public void onFinish() {
                    // Cancelling a timer that has already finished has no effect; the real work is
                    // restoring the button.
                    if (emailTimer != null) {
                        emailTimer.cancel();
                    }
                    emailOtpButton.setEnabled(true);
                    emailOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception exception) {
            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Same 60-second countdown as the email one, driving the mobile button and the mobileTimer
     * field instead.
     */
    public final void startMobileCountdown() {
        try {
            mobileTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long timeMillis) {
                    mobileOtpButton.setEnabled(false);
                    mobileOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(timeMillis), TimeUnit.MILLISECONDS.toSeconds(timeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis)))));
                }

                @Override
                public void onFinish() {
                    if (mobileTimer != null) {
                        mobileTimer.cancel();
                    }
                    mobileOtpButton.setEnabled(true);
                    mobileOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception exception) {
            EsignUtils.showDarkToast(VerificationInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Cancels whichever timers exist; a timer never started is still null and is skipped.
     */
    public final void cancelTimers() {
        if (emailTimer != null) {
            emailTimer.cancel();
        }
        if (mobileTimer != null) {
            mobileTimer.cancel();
        }
    }
}
