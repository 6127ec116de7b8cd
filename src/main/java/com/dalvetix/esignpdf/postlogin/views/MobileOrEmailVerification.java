/*
 * Runs a screen that can collect a username and PIN and then verifies either an email address or a
 * mobile number by one-time code. The choice comes from the user details parcel passed in the
 * launching intent. onCreate reads that parcel, sets the toolbar title and the mode flags, shows
 * or hides the sections, and binds three buttons. Each button handler checks its fields in a fixed
 * order, stops at the first failure with a toast, checks the network, and shows a non-cancelable
 * progress dialog. It then calls sendEmailOtp, sendMobileOtp or submitVerification, each of which
 * posts a Retrofit request and closes the dialog in its callbacks. The mode flags set in onCreate
 * decide later which fields are validated and which success message appears.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.KycVerificationRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.OTPModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.pan.EmailOTPPANModel;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Public fields hold the views and state shared by onCreate, the click handlers and the request
 * callbacks. Retrofit delivers those callbacks on the Android main thread, so they can touch these
 * views directly.
 */
public class MobileOrEmailVerification extends AppCompatActivity {

    /**
     * Section holding the username, PIN and confirm PIN inputs; visible only while the user
     * details report credentials as not completed.
     */
    public LinearLayoutCompat setupCredentialsLayout;

    /**
     * Read by all three validators and by submitVerification; PIN and confirm PIN must match after
     * trimming, compared without regard to case.
     */
    public TextInputEditText usernameInput, pinInput, confirmPinInput;

    public LinearLayoutCompat emailLayout;
    public TextInputLayout emailInputLayout;
    public TextInputEditText emailInput;
    public TextInputEditText emailOtpInput;
    /**
     * Starts validateAndRequestEmailOtp; the mobile button does the same for the mobile flow.
     */
    public Button emailOtpButton;

    public LinearLayoutCompat mobileLayout;
    public TextInputLayout mobileInputLayout;
    public TextInputEditText mobileInput;
    public TextInputEditText mobileOtpInput;
    public Button mobileOtpButton;

    public Button saveButton;
    /**
     * One dialog instance shared by all three requests: a validator shows it just before a
     * request, and every callback and catch path in the request methods dismisses it.
     */
    public ProgressDialog progressDialog;

    /**
     * Filled from the intent extras in onCreate; every handler dereferences it, so it must be set
     * before any button is clicked.
     */
    public UserInfo userDetails;

    // true when the email address is the one being verified
    public boolean emailVerificationMode = false;

    // true when the mobile number is the one being verified
    public boolean mobileVerificationMode = false;


    /**
     * setContentView must run before the findViewById calls, and userDetails must be read before
     * the title and visibility logic that depends on it. The whole body sits in one try, so an
     * exception anywhere shows the generic toast and leaves the remaining steps, such as the click
     * bindings, undone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_or_email_verification);

        try {

            Intent i = getIntent();
            if (i.getExtras() != null) {
                Bundle bundle = i.getExtras();
                // Bundle key "basicUserDetails"; if the intent carries no extras, userDetails
                // stays null.
                userDetails = bundle.getParcelable("basicUserDetails");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_m_and_e_verification);
            setSupportActionBar(toolbar);
            // The mode flags are assigned only inside this block, so both stay false when there is
            // no support action bar.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView tvToolbarTitle =
                        findViewById(R.id.tv_toolbar_title);

                // Credential status "1" hides credential setup. Either way, KYC types 2 to 5
                // select email mode, and every other type selects mobile mode. Exactly one mode
                // flag is true after this block.
                if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
                    // The smaller text size is applied only to the longer combined titles that
                    // mention credential setup.
                    tvToolbarTitle.setTextSize(16);
                    if (userDetails.getKycType().equalsIgnoreCase("2")
                            || userDetails.getKycType().equalsIgnoreCase("3")
                            || userDetails.getKycType().equalsIgnoreCase("4")
                            || userDetails.getKycType().equalsIgnoreCase("5")) {
                        tvToolbarTitle.setText("Setup Credentials & Email Verification");
                        emailVerificationMode = true;
                        mobileVerificationMode = false;
                    } else {
                        tvToolbarTitle.setText("Setup Credentials & Mobile Verification");
                        emailVerificationMode = false;
                        mobileVerificationMode = true;
                    }
                } else {
                    if (userDetails.getKycType().equalsIgnoreCase("2")
                            || userDetails.getKycType().equalsIgnoreCase("3")
                            || userDetails.getKycType().equalsIgnoreCase("4")
                            || userDetails.getKycType().equalsIgnoreCase("5")) {
                        tvToolbarTitle.setText(getResources().getString(R.string.title_email_verification));
                        emailVerificationMode = true;
                        mobileVerificationMode = false;
                    } else {
                        tvToolbarTitle.setText(getResources().getString(R.string.title_mobile_verification));
                        emailVerificationMode = false;
                        mobileVerificationMode = true;
                    }
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Created once here with the app's dialog style and reused by every request method.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            PrefsHelper.getString(this, "__KYCTYPE__", "");

            // These lookups must follow setContentView; each id refers to a view in the layout
            // inflated above.
            setupCredentialsLayout = findViewById(R.id.ll_mev_setup_credentials);
            usernameInput = findViewById(R.id.tie_mev_desired_username);

            TextInputLayout pinInputLayout = findViewById(R.id.til_mev_pin);
            pinInput = findViewById(R.id.tie_mev_pin);

            TextInputLayout confirmPinInputLayout = findViewById(R.id.til_mev_confirm_pin);
            confirmPinInput = findViewById(R.id.tie_mev_confirm_pin);

            emailLayout = findViewById(R.id.ll_mev_email_id);
            emailInputLayout = findViewById(R.id.til_mev_email_id);
            emailInput = findViewById(R.id.tie_mev_email_id);
            emailOtpInput = findViewById(R.id.tie_mev_email_otp);
            emailOtpButton = findViewById(R.id.btn_mev_get_email_otp);

            mobileLayout = findViewById(R.id.ll_mev_mobile_no);
            mobileInputLayout = findViewById(R.id.til_mev_mobile_no);
            mobileInput = findViewById(R.id.tie_mev_mobile_no);
            mobileOtpInput = findViewById(R.id.tie_mev_mobile_otp);
            mobileOtpButton = findViewById(R.id.btn_mev_get_mobile_otp);

            saveButton = findViewById(R.id.btn_mev_save);

            // The same KYC type test as the title logic picks the section to show. For example,
            // type "3" hides the mobile section and works on the email section.
            if (userDetails.getKycType().equalsIgnoreCase("2")
                    || userDetails.getKycType().equalsIgnoreCase("3")
                    || userDetails.getKycType().equalsIgnoreCase("4")
                    || userDetails.getKycType().equalsIgnoreCase("5")) {

                mobileLayout.setVisibility(View.GONE);

                // An email status of "1" hides the email section. Otherwise the section shows the
                // stored address, and its input layout is disabled so the address stays as given
                // in the user details.
                if (userDetails.getEmailVerificationStatus().equalsIgnoreCase("1")) {
                    emailLayout.setVisibility(View.GONE);
                } else {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailInputLayout.setEnabled(false);
                    emailInput.setText(userDetails.getEmailId());
                }

                // Credential section visibility follows the credential status: "1" hides it, any
                // other value shows it.
                if (userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
                    setupCredentialsLayout.setVisibility(View.GONE);
                } else {
                    setupCredentialsLayout.setVisibility(View.VISIBLE);
                }

            } else {
                emailLayout.setVisibility(View.GONE);
                // Mobile counterpart: status "1" hides the section, otherwise the stored number is
                // shown in a disabled input.
                if (userDetails.getMobileVerificationStatus().equalsIgnoreCase("1")) {
                    mobileLayout.setVisibility(View.GONE);
                } else {
                    mobileLayout.setVisibility(View.VISIBLE);
                    mobileInputLayout.setEnabled(false);
                    mobileInput.setText(userDetails.getMobileNo());
                }

                if (userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
                    setupCredentialsLayout.setVisibility(View.GONE);
                } else {
                    setupCredentialsLayout.setVisibility(View.VISIBLE);
                }
            }

            // Method references bind the buttons; each handler receives the clicked View but does
            // not use it.
            emailOtpButton.setOnClickListener(this::validateAndRequestEmailOtp);
            mobileOtpButton.setOnClickListener(this::validateAndRequestMobileOtp);
            saveButton.setOnClickListener(this::validateAndSubmitVerification);

        } catch (Exception ex) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Checks run in this order: username, PIN, confirm PIN, PIN match, then email address; the
     * first failure shows its toast and returns. The four credential checks apply only when
     * credential status is not "1".
     */
    private void validateAndRequestEmailOtp(View v) {
        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(usernameInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_username_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(pinInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_login_pin_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(confirmPinInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            // Both sides are trimmed and compared ignoring case, so "1234 " and "1234" count as
            // equal.
            if (!confirmPinInput.getText().toString().trim()
                    .equalsIgnoreCase(pinInput.getText().toString().trim())) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_and_pin_validation));
                return;
            }
        }

        // The email address is checked only in email mode.
        if (emailVerificationMode) {
            if (Objects.requireNonNull(emailInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_email_id_validation));
                return;
            }
        }


        // The dialog's custom layout is set after show(), once the dialog's own view exists.
        // Making it non-cancelable keeps it on screen until a callback or catch dismisses it.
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
     * Same order as the email handler, ending with the mobile number instead of the email address.
     */
    private void validateAndRequestMobileOtp(View v) {
        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(usernameInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_username_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(pinInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_login_pin_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(confirmPinInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (!confirmPinInput.getText().toString().trim()
                    .equalsIgnoreCase(pinInput.getText().toString().trim())) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_and_pin_validation));
                return;
            }
        }

        // The mobile number is checked only in mobile mode.
        if (mobileVerificationMode) {
            if (Objects.requireNonNull(mobileInput.getText()).toString().trim().equalsIgnoreCase("")) {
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
     * Runs the same credential checks, then the address and OTP of the active mode only. For
     * example, in email mode with an empty email OTP it stops at the email OTP toast, and it never
     * looks at the mobile fields.
     */
    private void validateAndSubmitVerification(View v) {
        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(usernameInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_username_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(pinInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_login_pin_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (Objects.requireNonNull(confirmPinInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_validation));
                return;
            }
        }

        if (!userDetails.getCredentialCompleted().equalsIgnoreCase("1")) {
            if (!confirmPinInput.getText().toString().trim()
                    .equalsIgnoreCase(pinInput.getText().toString().trim())) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_confirm_pin_and_pin_validation));
                return;
            }
        }

        if (emailVerificationMode) {
            if (Objects.requireNonNull(emailInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_email_id_validation));
                return;
            }
        }

        if (emailVerificationMode) {
            if (Objects.requireNonNull(emailOtpInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_email_otp_validation));
                return;
            }
        }

        if (mobileVerificationMode) {
            if (Objects.requireNonNull(mobileInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_mobile_no_validation));
                return;
            }
        }

        if (mobileVerificationMode) {
            if (Objects.requireNonNull(mobileOtpInput.getText()).toString().trim().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_mobile_otp_validation));
                return;
            }
        }

        // Only after every check passes does the dialog appear and the submission start.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            submitVerification();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Reads the API URL as stored, plus name, access token, primary KYC id and account id, each
     * decrypted through the keystore. It builds an XML request holding the email field, both
     * timestamp formats and those values, and posts it as application/xml.
     */
    public final void sendEmailOtp() {
        try {
            String xmlString;
            String apiURL = PrefsHelper.getString(MobileOrEmailVerification.this, "__APIURL__", "");
            String name = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__NAME__", ""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            // The activation key here comes from the primary KYC id, while sendMobileOtp and
            // submitVerification use the current KYC id.
            String activationKey = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__PRIMARYKYCID__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));

            xmlString = XmlRequestBuilder.buildEmailOtpPanRequest(
                    name, Objects.requireNonNull(emailInput.getText()).toString().trim(),
                    EsignUtils.timestampIso(), EsignUtils.timestampCompact(),
                    accessToken, activationKey, accountId);

            // The same XML string is handed to the client factory and sent as the request body
            // below.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xmlString, apiURL);
            ESignApi apiService = Objects.requireNonNull(retrofit).create(ESignApi.class);
            Call<EmailOTPPANModel> call = apiService.getEmailOtpForPan(RequestBody.create(xmlString, MediaType.parse("application/xml")));
            call.enqueue(new Callback<EmailOTPPANModel>() {
                @Override
                public void onResponse(Call<EmailOTPPANModel> call, Response<EmailOTPPANModel> response) {
                    try {
                        // Dismissing first ensures that every response outcome closes the dialog.
                        MobileOrEmailVerification.this.progressDialog.dismiss();
                        // Retrofit returns a null body for non-2xx replies, which leads to the
                        // server error toast.
                        if (response.body() != null) {
                            // Status is compared as the text "1"; any other value shows the
                            // server's error message.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                EsignUtils.showDarkToast(MobileOrEmailVerification.this, "Email OTP sent successfully");
                            } else {
                                EsignUtils.showDarkToast(MobileOrEmailVerification.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(Call<EmailOTPPANModel> call, Throwable t) {
                    try {
                        MobileOrEmailVerification.this.progressDialog.dismiss();
                        // NoConnectivityException alone maps to the connect-to-internet message.
                        // Every other failure shows the server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });

        } catch (Exception ex) {
            // Reached when decryption, XML building or client creation throws before enqueue; no
            // callback will then run, so the dialog is dismissed here.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The mobile number field is not used in this request. The XML carries the decrypted current
     * KYC id, a purpose text from resources, the ISO timestamp only, the access token and the
     * account id.
     */
    public final void sendMobileOtp() {
        try {
            String xmlString;

            String activationKey = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String apiURL = PrefsHelper.getString(MobileOrEmailVerification.this, "__APIURL__", "");
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));

            xmlString = XmlRequestBuilder.buildGetOtpRequest(
                    activationKey, getResources().getString(R.string.title_sms_purpose_enrolment_verification),
                    EsignUtils.timestampIso(), accessToken, accountId);

            // Built the same way as the email OTP request, with the XML both given to the client
            // factory and sent as the body.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xmlString, apiURL);
            ESignApi apiService = Objects.requireNonNull(retrofit).create(ESignApi.class);
            Call<OTPModel> call = apiService.getMobileOtp(RequestBody.create(xmlString, MediaType.parse("application/xml")));
            call.enqueue(new Callback<OTPModel>() {
                @Override
                public void onResponse(Call<OTPModel> call, Response<OTPModel> response) {
                    try {
                        MobileOrEmailVerification.this.progressDialog.dismiss();
                        if (response.body() != null) {
                            // Same pattern as the email callback: status "1" shows the success
                            // text from resources, other statuses show the server's message.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.title_otp_sent_success));
                            } else {
                                EsignUtils.showDarkToast(MobileOrEmailVerification.this, response.body().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(Call<OTPModel> call, Throwable t) {
                    try {
                        MobileOrEmailVerification.this.progressDialog.dismiss();
                        // Only NoConnectivityException gets the connect-to-internet message; every
                        // other failure shows the server error.
                        if (t instanceof NoConnectivityException) {

                            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_connect_to_internet));

                        } else {

                            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_server_error));

                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });

        } catch (Exception ex) {
            // Closes the dialog when setup fails before the call is enqueued.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Decrypts the current KYC id and access token, PBE-encrypts any entered OTP, hashes the PIN,
     * and packs these with the username and account id into a KycVerificationRequest. That request
     * is wrapped in a VersionedRequest, serialised to JSON and posted; the reply decides whether
     * the screen finishes or the user is sent back to onboarding.
     */
    public final void submitVerification() {
        try {
            String jsonString;

            String activationKey = EsignUtils
                    .decryptWithKeystore(getPackageName(), PrefsHelper.getString(MobileOrEmailVerification.this, "__CURRENTKYCID__", ""));
            String accessToken = EsignUtils
                    .decryptWithKeystore(getPackageName(), PrefsHelper.getString(MobileOrEmailVerification.this, "__ACCESSTOKEN__", ""));

            // An empty OTP field is sent as "", so in email mode the mobile OTP is "" and the
            // reverse. This emptiness test is not trimmed, unlike validation, so any spaces typed
            // are encrypted with the code.
            String emailOtp = "";
            if (!emailOtpInput.getText().toString().equalsIgnoreCase("")) {
                emailOtp = EsignUtils.encryptPbe(Objects.requireNonNull(emailOtpInput.getText()).toString());
            }

            String mobileOtp = "";
            if (!mobileOtpInput.getText().toString().equalsIgnoreCase("")) {
                mobileOtp = EsignUtils.encryptPbe(Objects.requireNonNull(mobileOtpInput.getText()).toString());
            }
            // Taken untrimmed, although validation trimmed it before checking.
            String userName = Objects.requireNonNull(usernameInput.getText()).toString();

            // Only the SHA-256 hex of the PIN is sent, unlike the encrypted OTPs, while the username
            // is sent as plain text. An empty field, as when no credentials are asked, is sent as "".
            String pin = Objects.requireNonNull(pinInput.getText()).toString().isEmpty() ? "" : EsignUtils.sha256Hex(pinInput.getText().toString());

            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));

            // Arguments must follow the constructor's parameter order; several are Strings, so
            // swapping two of them would still compile.
            KycVerificationRequest kycVerificationRequest = new KycVerificationRequest(
                    activationKey, accessToken, emailOtp, mobileOtp,
                    userName, pin, accountId);

            // The payload is wrapped with the version text and the two timestamp formats.
            VersionedRequest<KycVerificationRequest> requestBean = new VersionedRequest<>(
                    EsignUtils.version4Text,
                    EsignUtils.timestampIso(),
                    EsignUtils.timestampCompact(),
                    kycVerificationRequest);

            jsonString = EsignUtils.toJson(requestBean);

            String apiURL = PrefsHelper.getString(MobileOrEmailVerification.this, "__APIURL__", "");
            // The client factory receives the plain JSON, while the body below carries its
            // URL-encoded form.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonString, apiURL);
            ESignApi apiService = Objects.requireNonNull(retrofit).create(ESignApi.class);

            // The single-argument URLEncoder.encode form-encodes the JSON, so for example a space
            // becomes "+" and "{" becomes "%7B", and the result is labelled application/json.
            Call<ApiResponse> call = apiService.updateAadhaarOtpVerification(
                    RequestBody.create(URLEncoder.encode(jsonString), MediaType.parse("application/json")));
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // A valid-user value other than 1 takes the device-revoked branch
                            // regardless of status. With a valid user, status 1 means success and
                            // any other status shows the server message.
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {

                                    // The success text depends on the mode flag, and finish() then
                                    // closes this screen without setting a result.
                                    if (emailVerificationMode) {
                                        EsignUtils.showDarkToast(MobileOrEmailVerification.this, "Email Verification Completed Successfully.");
                                    } else {
                                        EsignUtils.showDarkToast(MobileOrEmailVerification.this, "Mobile Verification Completed Successfully.");
                                    }
                                    finish();
                                } else {
                                    // The screen stays open, so the user can correct the OTP and
                                    // submit again.
                                    EsignUtils.showDarkToast(MobileOrEmailVerification.this, response.body().getMessage());
                                }
                            } else {
                                EsignUtils.showDarkToast(MobileOrEmailVerification.this,
                                        getResources().getString(R.string.title_device_revoked));

                                // Clears the high-security preference and then restarts at mobile
                                // onboarding. NEW_TASK together with CLEAR_TASK removes the
                                // existing task's activities, and finish() also ends this one.
                                PrefsHelper.putString(MobileOrEmailVerification.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(MobileOrEmailVerification.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        // Dismisses again in case the exception came before or during the first
                        // dismiss.
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {

                            EsignUtils.showDarkToast(MobileOrEmailVerification.this,
                                    getResources().getString(R.string.msg_connect_to_internet));

                        } else {

                            EsignUtils.showDarkToast(MobileOrEmailVerification.this,
                                    getResources().getString(R.string.msg_server_error));

                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(MobileOrEmailVerification.this,
                                getResources().getString(R.string.msg_exception));

                    }
                }
            });

        } catch (Exception ex) {
            // Reached only if the request could not be built or enqueued, so no callback will
            // dismiss the dialog.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(MobileOrEmailVerification.this, getResources().getString(R.string.msg_exception));
        }
    }


    /**
     * The up arrow is routed to onBackPressed, which finishes the activity. The switch has a
     * single case, and super is still called afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overridden to finish directly without calling super, so no other back handling runs for this
     * screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
