/*
 * Walks the user through linking an Aadhaar number or 16-digit VID for eSign. The typed length
 * sets authType, a radio group picks OTP or fingerprint mode, and a consent checkbox opens a
 * consent screen whose key and Base64 text are kept for the request. In OTP mode, requestOtp
 * stores a transaction id that submitSetup later sends with a PID block it encrypts on the device.
 * In fingerprint mode, the chosen device's RD service is queried through activity-result
 * launchers, the verdict lands in deviceReady, and Save launches a capture whose PID elements
 * processCapturedPid stores before calling submitSetup. The state shared between these
 * asynchronous steps lives in the public fields.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.common.SelectFingerprintDevice;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.CryptoUtils;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.OtpLimitHelper;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.response.v4.ErrorStatusResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.OtpSendResponse;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.w3c.dom.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Allows the user to link their Aadhaar for Aadhaar eSign.
 * The user supplies the Aadhaar number, authenticates with either
 * an OTP or fingerprint biometric, gives consent, and saves the
 * setup with the server.
 **/
public class SetupAadhaar extends AppCompatActivity {

    /**
     * Which way the user proved their identity for Aadhaar auth:
     * {@code "A"} for the 12-digit Aadhaar number and
     * {@code "V"} for the 16-digit virtual id (VID). Updated live
     * as the user types in the number field.
     **/
    public String authType = "A"; //Aadhaar
    /**
     * Which second factor the user chose:
     * {@code "O"} for an OTP sent to the linked mobile, or
     * {@code "F"} for a fingerprint capture on a paired device.
     **/
    public String authMode = "O"; //OTP
    /**
     * Transaction id returned when the OTP is requested.
     * Blank until the OTP has been sent; sent with the setup
     * request in OTP mode only.
     **/
    public String txnId = "";
    /**
     * Base 64 encoded consent returned by the consent screen.
     **/
    public String consentData = "";
    /**
     * Key returned by the consent screen once the user has agreed.
     **/
    public String consentKey = "";
    /**
     * Skey element captured from the fingerprint PID data.
     **/
    public String skey;
    /**
     * Data element captured from the fingerprint PID data.
     **/
    public String data;
    /**
     * Hmac element captured from the fingerprint PID data.
     **/
    public String hmac;
    /**
     * Device DPID.
     * Read from the fingerprint device info.
     **/
    public String deviceDpId;
    /**
     * Device Machine Code.
     * Read from the fingerprint device info.
     **/
    public String deviceMachineCode;
    /**
     * Device Code.
     * Read from the fingerprint device info.
     **/
    public String deviceCode;
    /**
     * Device Model.
     * Read from the fingerprint device info.
     **/
    public String deviceModel;
    /**
     * RD Service Version.
     * Read from the fingerprint device info.
     **/
    public String rdsVersion;
    /**
     * RD Service Id.
     * Read from the fingerprint device info.
     **/
    public String rdsId;
    /**
     * Identifies which fingerprint device the user selected
     * (see the device list in {@link #selectFingerprintDevice(int)}).
     **/
    public int selectedDevice = 0;
    /**
     * The Aadhaar/VID field is read by the OTP request, the setup request and both validators. The
     * OTP field is read only in OTP mode. The device field is display-only and opens the device
     * picker when tapped.
     */
    public TextInputEditText aadhaarInput, otpInput, deviceSelectInput;
    public AppCompatImageView deviceStatusIcon;
    /**
     * otpSuccessText is shown only after a successful OTP request and hidden again when the server
     * rejects it or the local attempt limit is hit.
     */
    public AppCompatTextView otpSuccessText, deviceNameText, deviceStatusText;
    public MaterialCheckBox consentCheckBox;
    /**
     * otpLayout and bioLayout are toggled opposite to each other by onAuthTypeChanged.
     * deviceInfoLayout is made visible by every updateDeviceStatus call and hidden when device 5
     * is chosen.
     */
    public LinearLayoutCompat otpLayout, bioLayout, deviceInfoLayout;
    /**
     * getOtpButton doubles as the resend button: its label and enabled state are driven by the OTP
     * response and the resend countdown. saveButton is disabled while a setup attempt is in
     * flight.
     */
    public Button getOtpButton, saveButton;
    /**
     * Tracks whether the fingerprint device has been verified ready
     * for capture.
     **/
    public boolean deviceReady = false;
    /**
     * Holds the running 60-second resend countdown so onDestroy can cancel it through
     * cancelResendTimer once the activity goes away.
     */
    public CountDownTimer resendTimer;
    /**
     * One dialog instance is shared by device selection, the OTP request and the setup request.
     * Each caller shows it non-cancellable and each callback dismisses or cancels it.
     */
    public ProgressDialog progressDialog;
    /**
     * Guards against the consent screen being opened more than once.
     **/
    public boolean consentOpened = false;

    /**
     * Launcher used to receive the fingerprint device selected by the user from SelectFingerprintDevice activity.
     **/
    public ActivityResultLauncher<Intent> deviceSelectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDeviceSelected(result));

    /**
     * Launcher that receives the consent agreed on AadhaarConsent activity.
     **/
    public ActivityResultLauncher<Intent> consentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onConsentResult(result));

    /**
     * Launcher that receives the RD service and device information.
     **/
    public ActivityResultLauncher<Intent> rdInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRdServiceInfo(result));

    /**
     * Launcher that receives the fingerprint device information.
     **/
    public ActivityResultLauncher<Intent> deviceInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDeviceInfo(result));

    /**
     * Launcher that receives the captured PID from the fingerprint device.
     **/
    public ActivityResultLauncher<Intent> captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCaptureResult(result));

    /**
     * Wires the toolbar and all views, then attaches listeners. Nothing is sent to the server
     * here: OTP, device checks and setup all start from user actions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_aadhaar);
        // Any exception while finding views or attaching listeners ends in a generic toast, which
        // leaves the screen partly wired rather than closing it.
        try {
            //----Set Toolbar-------
            setSupportActionBar(findViewById(R.id.toolbar_setup_aadhaar));
            //----Show Back Button--------
            if (getSupportActionBar() != null) {
                // The action bar's own title is blanked so that only the custom toolbar text view
                // shows the heading.
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_aadhaar_based_signing));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Created once here with a custom style. Callers set the content view only after
            // show(), because the dialog's window must exist before setContentView on it takes
            // effect.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            aadhaarInput = findViewById(R.id.tie_sa_aadhaar_no);
            RadioGroup authTypes = findViewById(R.id.rg_sa_aadhaar_auth_type);
            otpLayout = findViewById(R.id.ll_sa_at_otp);
            bioLayout = findViewById(R.id.ll_sa_at_bio);
            AppCompatImageView fingerprintInfo = findViewById(R.id.img_sa_at_biometric_info);
            otpSuccessText = findViewById(R.id.tv_sa_success_aadhaar_otp);
            otpInput = findViewById(R.id.tie_sa_aadhaar_otp);
            getOtpButton = findViewById(R.id.btn_sa_get_aadhaar_otp);
            deviceSelectInput = findViewById(R.id.tie_sa_select_device);
            TextInputLayout device = findViewById(R.id.til_sa_select_device);
            consentCheckBox = findViewById(R.id.chkbox_sa_aadhaar_agreement);
            saveButton = findViewById(R.id.btn_setup_aadhaar_save);

            AppCompatImageView refreshBtn = findViewById(R.id.iv_sa_refresh_device_info);
            deviceInfoLayout = findViewById(R.id.ll_sa_device_info);
            deviceNameText = findViewById(R.id.tv_sa_device_name);
            deviceStatusText = findViewById(R.id.tv_sa_device_status);
            deviceStatusIcon = findViewById(R.id.iv_sa_device_status);

            //----Fingerprint info click listener--------
            fingerprintInfo.setOnClickListener(view -> showFingerprintInfo(view));

            //-----Aadhaar no. edittext listener------------
            aadhaarInput.addTextChangedListener(new TextWatcher() {
                // A 16-character entry switches authType to "V" and any other length to "A". For
                // example, 12 digits give "A". A 14-digit entry also gives "A" and is then
                // rejected by the 12-digit length check as an invalid Aadhaar Number.
                @Override
                public void afterTextChanged(Editable s) {
                    //----set aadhaar auth type-----
                    if (s.length() == 16) {
                        authType = "V";
                    } else {
                        authType = "A";
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            //--------Authentication Type radio selected listener-----
            authTypes.setOnCheckedChangeListener((radioGroup, checkedId) -> onAuthTypeChanged(radioGroup, checkedId));
            //----Get Aadhaar Otp button click listener------------
            getOtpButton.setOnClickListener(view -> onGetOtpClicked(view));
            //--------Select Fingerprint Device click event-----
            deviceSelectInput.setOnClickListener(view -> onSelectDeviceClicked(view));
            //-----show Aadhaar Consent-------
            consentCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onConsentChanged(compoundButton, b));

            // Save validates everything first and then, depending on authMode, either submits
            // directly (OTP) or starts a fingerprint capture whose result later triggers the
            // submission.
            saveButton.setOnClickListener(view -> onSaveClicked(view));

            //--------Refresh button click event-----
            refreshBtn.setOnClickListener(view -> onRefreshDeviceClicked(view));
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Handles the fingerprint device selected from the SelectFingerprintDevice activity.
     **/
    private void onDeviceSelected(ActivityResult result) {
        // A cancelled picker leaves the previous selection and status untouched. Only RESULT_OK
        // with a data intent updates the device.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String deviceName = data.getStringExtra("deviceName");
                // The picker's index is stored first. If no display name came back, the selection
                // is reset to 0 so that Save's "select the device" check will block fingerprint
                // mode.
                selectedDevice = data.getIntExtra("deviceSelected", 0);
                if (deviceName != null) {
                    deviceSelectInput.setText(String.format(deviceName));
                } else {
                    selectedDevice = 0;
                    deviceSelectInput.setText(getResources().getString(R.string.title_select_device));
                }
                // The progress dialog covers the one-second wait below and is closed by
                // selectFingerprintDevice when verification starts.
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);

                // A 1000 ms delay on the main looper separates the picker's return from launching
                // the RD service INFO activity. The selectedDevice value is read only when the
                // delay fires.
                new Handler().postDelayed(() -> onDelayedSelect(), 1000);
            }
        }
    }

    /**
     * Starts device verification for the newly selected device after a short delay.
     **/
    private void onDelayedSelect() {
        // Passes the field to selectFingerprintDevice, which runs the per-device package checks
        // and the INFO request.
        selectFingerprintDevice(selectedDevice);
    }

    /**
     * Receives the consent agreed on AadhaarConsent activity.
     **/
    private void onConsentResult(ActivityResult result) {
        // consent agreed
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // A RESULT_OK consent result must carry data. A null intent throws here, which the
            // launcher callback does not catch.
            Objects.requireNonNull(data);
            consentKey = data.getStringExtra("key");
            consentData = data.getStringExtra("consentBase64");
            // Re-checking the box programmatically fires onConsentChanged only if the box state
            // actually changes. A box that is already checked stays as it is and nothing is
            // relaunched.
            consentCheckBox.setChecked(true);
        }
        // consent denied
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // Unchecking after a denial toggles consentOpened back to false through the change
            // listener, so the next tick by the user opens the consent screen again.
            consentCheckBox.setChecked(false);
        }
    }

    /**
     * Switches between OTP and fingerprint authentication based on the selected radio button.
     **/
    private void onAuthTypeChanged(RadioGroup radioGroup, int checkedId) {
        // Only the authMode string and layout visibility change. Previously entered OTP, txnId and
        // captured fingerprint fields are kept, and submitSetup picks the relevant set by
        // authMode.
        if (checkedId == R.id.rb_sa_at_otp) {
            authMode = "O";
            otpLayout.setVisibility(LinearLayoutCompat.VISIBLE);
            bioLayout.setVisibility(LinearLayoutCompat.GONE);
        } else if (checkedId == R.id.rb_sa_at_biometric) {
            authMode = "F";
            otpLayout.setVisibility(LinearLayoutCompat.GONE);
            bioLayout.setVisibility(LinearLayoutCompat.VISIBLE);
        }
    }

    /**
     * Validates the entered Aadhaar number and requests an OTP.
     **/
    private void onGetOtpClicked(View view) {
        // The same three checks run again in onSaveClicked: empty field, 12 characters for "A",
        // and 16 for "V". The wording of the empty-field message follows the current authType.
        if (Objects.requireNonNull(aadhaarInput.getText()).toString().trim().equalsIgnoreCase("")) {
            aadhaarInput.requestFocus();
            if (authType.equalsIgnoreCase("A")) {
                EsignUtils.showDarkToast(this, "Please enter the Aadhaar Number.");
            } else {
                EsignUtils.showDarkToast(this, "Please enter the Virtual ID (VID).");
            }
        } else if (authType.equalsIgnoreCase("A") && aadhaarInput.getText().toString().length() != 12) {
            // Only the length is checked here, so a 12-character entry with non-digits passes this
            // local validation.
            EsignUtils.showDarkToast(this, "Please enter a valid Aadhaar Number.");
        } else if (authType.equalsIgnoreCase("V") && aadhaarInput.getText().toString().length() != 16) {
            EsignUtils.showDarkToast(this, "Please enter a valid Virtual ID (VID).");
        } else {
            // The local attempt limit is checked per entered number before any network call. When
            // the limit is reached, the earlier success text is hidden so it does not suggest a
            // fresh OTP.
            if (!OtpLimitHelper.isWithinLimit(aadhaarInput.getText().toString())) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_enter_aadhaar_otp_limit_reached));
                otpSuccessText.setVisibility(TextView.GONE);
                return;
            }
            // The progress dialog is shown only when a request will actually be sent. requestOtp
            // dismisses it in every callback and catch path.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // Runs asynchronously. The OTP button and the timer are updated only in the
                // response callback.
                requestOtp();
            } else {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    /**
     * Opens the fingerprint device selector.
     **/
    private void onSelectDeviceClicked(View view) {
        // The picker's result comes back through deviceSelectLauncher to onDeviceSelected.
        Intent intent = new Intent(this, SelectFingerprintDevice.class);
        deviceSelectLauncher.launch(intent);
    }

    /**
     * Opens the Aadhaar consent screen the first time consent is ticked.
     **/
    private void onConsentChanged(CompoundButton compoundButton, boolean b) {
        // consentOpened flips on every change event. A change while it is set only clears it, so
        // the programmatic uncheck after a denied consent does not open the screen again. A change
        // while it is clear sets it and launches AadhaarConsent, whatever the new checked state
        // is.
        if (consentOpened) {
            consentOpened = false;
        } else {
            // The flag is set before launching, so the checkbox event caused by the consent result
            // is absorbed instead of reopening the screen.
            consentOpened = true;
            Intent intent = new Intent(this, AadhaarConsent.class);
            consentLauncher.launch(intent);
        }
    }

    /**
     * Validates all the required inputs and submits the Aadhaar setup with the server.
     **/
    private void onSaveClicked(View view) {
        // Filled only in fingerprint mode with the PID options XML that is handed to the RD
        // service capture intent.
        String pidXml = "";
        // The trimmed value is used only for the empty check. The length checks below use the
        // untrimmed text, so leading or trailing spaces count toward the 12 or 16 characters.
        String aadhaarNo = Objects.requireNonNull(aadhaarInput.getText()).toString().trim();
        if (aadhaarNo.equalsIgnoreCase("")) {
            aadhaarInput.requestFocus();
            if (authType.equalsIgnoreCase("A")) {
                EsignUtils.showDarkToast(this, "Please enter the Aadhaar Number.");
            } else {
                EsignUtils.showDarkToast(this, "Please enter the Virtual ID (VID).");
            }
        } else if (authType.equalsIgnoreCase("A") && aadhaarInput.getText().toString().length() != 12) {
            EsignUtils.showDarkToast(this, "Please enter a valid Aadhaar Number.");
        } else if (authType.equalsIgnoreCase("V") && aadhaarInput.getText().toString().length() != 16) {
            EsignUtils.showDarkToast(this, "Please enter a valid Virtual ID (VID).");
        } else if (authMode.equalsIgnoreCase("O") && Objects.requireNonNull(otpInput.getText()).toString().trim().equalsIgnoreCase("")) {
            otpInput.requestFocus();
            EsignUtils.showDarkToast(this, "Please enter the OTP to proceed.");
        } else if (authMode.equalsIgnoreCase("O") && !Objects.requireNonNull(otpInput.getText()).toString().trim().equalsIgnoreCase("") && (otpInput.getText().toString().length() < 6 || otpInput.getText().toString().length() > 6)) {
            otpInput.requestFocus();
            EsignUtils.showDarkToast(this, "Please enter a complete 6-digit OTP to authenticate.");
        } else if (authMode.equalsIgnoreCase("F") && selectedDevice == 0) {
            // Fingerprint mode needs a picked device. The index becomes 0 when the picker returned
            // no name.
            EsignUtils.showDarkToast(this, "Please select the device to capture.");
        } else if (!consentCheckBox.isChecked()) {
            EsignUtils.showDarkToast(this, "Please agree to the Aadhaar Consent to proceed.");
        } else {
            // Disabled here to block a second submission. Each failure path below or in the
            // callbacks re-enables it, and the success path finishes the activity.
            saveButton.setEnabled(false);

            //-------check auth mode------------
            if (authMode.equalsIgnoreCase("O")) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    // OTP mode sends the setup right away. txnId from the earlier OTP request is
                    // included by submitSetup.
                    submitSetup();
                } else {
                    saveButton.setEnabled(true);
                    EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
                }
            } else {
                // deviceReady is set only by updateDeviceStatus(1, …), after the RD service
                // reported the expected model. Selecting or refreshing a device resets it to
                // false.
                if (deviceReady) {
                    //-----Start -Use it When Biometric as Option---

                    //----generate sha 2 ci---------
                    MessageDigest digest;
                    try {
                        // A SHA-256 digest of a fixed string is computed and its Base64 form goes
                        // into the PID options as the first argument to the XmlRequestBuilder
                        // calls.
                        digest = MessageDigest.getInstance("SHA-256");
                        byte[] hash = digest.digest("2.5FYNNN".getBytes(StandardCharsets.UTF_8));

                        String encodeHexString = null;
                        // Base64 comes from java.util, which exists only from API 26 (O). Below
                        // that level the value stays null when it is passed to the builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            encodeHexString = Base64.getEncoder().encodeToString(hash);
                        }
                        String prod;
                        // A stored API URL type of "1" selects "P" and any other value, including
                        // the empty default, selects "PP" for the PID options.
                        String pref = PrefsHelper.getString(this, "__APIURLTYPE__","");

                        if (pref.equalsIgnoreCase("1")) {
                            prod = "P";
                        } else {
                            prod = "PP";
                        }

                        // Device 4 gets the GUI-required options with the XML declaration
                        // stripped, device 8 gets the no-params variant, and all other devices get
                        // the standard finger PID options.
                        if (selectedDevice == 4) {
                            pidXml = XmlRequestBuilder.buildPidOptionsGuiRequired(encodeHexString, prod, "2");
                            pidXml = pidXml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                        }else if (selectedDevice == 8) {
                            pidXml = XmlRequestBuilder.buildFingerPidOptionsNoParams(encodeHexString, prod, "2");
                        } else {
                            pidXml = XmlRequestBuilder.buildFingerPidOptions(encodeHexString, prod, "2");
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    //-----Start ExtCapture------
                    if (selectedDevice == 1) {
                        // Each capture uses the standard RD service CAPTURE action with the
                        // options under PID_OPTIONS. The result is returned to onCaptureResult
                        // through captureLauncher.
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.setPackage("com.scl.rdservice");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    } else if (selectedDevice == 2) {
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.setPackage("com.mantra.rdservice");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    } else if (selectedDevice == 3) {
                        // For device 3, the package is checked for a matching activity first. With
                        // no match, Save is re-enabled and an alert is shown instead of launching.
                        try {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.setPackage("com.evolute.rdservice");
                            List<ResolveInfo> list = getPackageManager()
                                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // queryIntentActivities with MATCH_DEFAULT_ONLY returns an empty list
                            // when no installed activity in that package handles the CAPTURE
                            // action.
                            if (list.isEmpty()) {
                                saveButton.setEnabled(true);
                                EsignUtils.showAlertDialog(this, "No RD Service Available");
                                return;
                            }
                            intent.putExtra("PID_OPTIONS", pidXml);
                            captureLauncher.launch(intent);
                        } catch (Exception e) {
                            EsignUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    } else if (selectedDevice == 4) {
                        // Devices 4, 5, 8 and 9 set no package, so the system resolves the CAPTURE
                        // action to any installed RD service, which may show a chooser when
                        // several are present.
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    } else if (selectedDevice == 5) {
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    } else if (selectedDevice == 6) {
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.setPackage("com.idemia.l1rdservice");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    } else if (selectedDevice == 7) {
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.setPackage("com.mantra.mfs110.rdservice");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    } else if (selectedDevice == 8) {
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    } else if (selectedDevice == 9) {
                        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.putExtra("PID_OPTIONS", pidXml);
                        captureLauncher.launch(intent);
                    }

                    //-----End ExtCapture----------
                } else {
                    // Reached when no device has been verified or the last check failed. The user
                    // has to refresh or reselect the device before capture.
                    saveButton.setEnabled(true);
                    EsignUtils.showDarkToast(this, "Device is not ready for capture. Please disconnect and connect fingerprint device.");
                }
            }
        }
    }

    /**
     * Refreshes the verification status of the currently selected fingerprint device.
     **/
    private void onRefreshDeviceClicked(View view) {
        // Re-runs the same per-device INFO request as selectFingerprintDevice, using the stored
        // selectedDevice and without touching the progress dialog. deviceReady stays false until a
        // new positive result arrives.
        deviceReady = false;
        if (selectedDevice == 1) {
            if (isPackageInstalled("com.scl.rdservice")) {
                // Device 1's RD service receives the fixed OTP broadcast before the INFO activity
                // is launched, as in selectFingerprintDevice.
                sendRdServiceOtp();
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.scl.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 2) {
            if (isPackageInstalled("com.mantra.rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.mantra.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 3) {
            if (isPackageInstalled("com.evolute.rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.evolute.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.evolute_identi5_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 4) {
            // Without a package, launching the implicit INFO intent throws when nothing can handle
            // it. The catch then reports the RD app as missing.
            try {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                rdInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_510);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 5) {
            // Device 5 is never queried: an alert is shown and the device info panel is hidden, so
            // deviceReady remains false.
            EsignUtils.showAlertDialog(this, "Currently Aratek (A600) - L0 device is not accessible. Please try again after sometime.");
            deviceInfoLayout.setVisibility(View.GONE);
        } else if (selectedDevice == 6) {
            if (isPackageInstalled("com.idemia.l1rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.idemia.l1rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 7) {
            if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.mantra.mfs110.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 8) {
            try {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                // Device 8 is routed to deviceInfoLauncher, so its reply goes through
                // checkDeviceInfo, which reads only DEVICE_INFO, instead of the two-document
                // verifyDeviceInfo.
                deviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_1000);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 9) {
            try {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                rdInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_acpl_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        }
    }

    /**
     * Receives the RD service and device information from the device RD service.
     **/
    private void onRdServiceInfo(ActivityResult result) {
        //-----Result received from device-------
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Only a RESULT_OK reply is processed. A cancelled INFO activity leaves the status as
            // it was, and deviceReady is already false.
            Intent data = result.getData();
            try {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Both extras default to empty strings. verifyDeviceInfo treats a document
                        // that cannot be parsed (null) as "device not found".
                        String deviceInfoResponse = bundle.getString("DEVICE_INFO", "");
                        String rdServiceInfoResponse = bundle.getString("RD_SERVICE_INFO", "");
                        // -------Fingerprint Device information verification-----------
                        verifyDeviceInfo(selectedDevice, rdServiceInfoResponse, deviceInfoResponse);
                    }
                } else {
                    EsignUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            } catch (Exception e) {
                EsignUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    }

    /**
     * Receives the fingerprint device information from device RD service.
     **/
    private void onDeviceInfo(ActivityResult result) {
        //-----Result received from device-------
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            try {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Only the DEVICE_INFO extra is used on this route. The model check is
                        // done in checkDeviceInfo.
                        String response = bundle.getString("DEVICE_INFO", "");
                        // -------Fingerprint Device information checking-----------
                        checkDeviceInfo(selectedDevice, response);
                    }
                } else {
                    EsignUtils.showAlertDialog(SetupAadhaar.this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            } catch (Exception e) {
                saveButton.setEnabled(true);
                EsignUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    }

    /**
     * Receives the PID captured by the device RD service to be processed.
     **/
    private void onCaptureResult(ActivityResult result) {
        //-----Result received from device-------
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Any non-OK result, including a cancelled capture, re-enables Save in the else branch
            // so the user can try again.
            Intent data = result.getData();
            try {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // PID_DATA has no default and can be null. processCapturedPid then fails
                        // to parse it and reports the capture as failed.
                        String response = bundle.getString("PID_DATA");
                        String dnc = bundle.getString("DNC", "");
                        String dnr = bundle.getString("DNR", "");
                        // DNC and DNR are passed on only when both are non-empty. Otherwise both
                        // become empty strings and the device-registration checks in
                        // processCapturedPid do not apply.
                        if (dnc != null && !dnc.equalsIgnoreCase("") && dnr != null && !dnr.equalsIgnoreCase("")) {
                            processCapturedPid(selectedDevice, response, dnc, dnr);
                        } else {
                            processCapturedPid(selectedDevice, response, "", "");
                        }
                    }

                } else {
                    saveButton.setEnabled(true);
                    EsignUtils.showAlertDialog(SetupAadhaar.this, getResources().getString(R.string.title_error_capture_fp_devices));
                }
            } catch (Exception e) {
                saveButton.setEnabled(true);
                EsignUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
            }
        } else {
            // Covers a cancelled or failed capture activity. Without it, Save would stay disabled
            // after the user backed out of the scanner.
            saveButton.setEnabled(true);
        }
    }

    /**
     * Records the selected fingerprint device and queries its RD service for device information.
     **/
    public final void selectFingerprintDevice(int selectedDevice) {
        // Closes the dialog shown by onDeviceSelected before any alert or INFO launch below.
        progressDialog.cancel();
        // Verification restarts from not-ready, so a device switch never inherits a previous
        // device's ready state.
        deviceReady = false;
        if (selectedDevice == 0) {
            EsignUtils.showAlertDialog(this, "Please select the Fingerprint Device.");
        } else if (selectedDevice == 1) {
            // The parameter shadows the field, so each branch writes the index back to the field
            // explicitly. The result callbacks read the field.
            this.selectedDevice = 1;
            if (isPackageInstalled("com.scl.rdservice")) {
                sendRdServiceOtp();
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.scl.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 2) {
            this.selectedDevice = 2;
            if (isPackageInstalled("com.mantra.rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.mantra.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 3) {
            this.selectedDevice = 3;
            if (isPackageInstalled("com.evolute.rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.evolute.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.evolute_identi5_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 4) {
            this.selectedDevice = 4;
            try {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                rdInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_510);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 5) {
            this.selectedDevice = 5;
            EsignUtils.showAlertDialog(this, "Currently Aratek (A600) - L0 device is not accessible. Please try again after sometime.");
            deviceInfoLayout.setVisibility(View.GONE);
        } else if (selectedDevice == 6) {
            this.selectedDevice = 6;
            if (isPackageInstalled("com.idemia.l1rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.idemia.l1rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 7) {
            this.selectedDevice = 7;
            if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                // setAction repeats the action already given to the constructor and has no further
                // effect.
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.mantra.mfs110.rdservice");
                rdInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 8) {
            this.selectedDevice = 8;
            try {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                // Device 8 is verified through deviceInfoLauncher and checkDeviceInfo, matching
                // the refresh path.
                deviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_1000);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 9) {
            this.selectedDevice = 9;
            try {
                //----RD Service Info Intent---------
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                rdInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_acpl_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        }
    }

    /**
     * Requests an Aadhaar OTP from the server.
     **/
    public final void requestOtp() {
        try {
            // The same request-building steps appear in submitSetup: an ISO timestamp, a fresh
            // request id, and the user id, access token and account id decrypted from preferences
            // with the keystore.
            String timestamp = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            String userPin = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SetupAadhaar.this, "__CURRENTKYCID__",""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SetupAadhaar.this, "__ACCESSTOKEN__",""));
            String account = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SetupAadhaar.this, "__ACCOUNTID__",""));

            // The last argument is passed empty. authType ("A" or "V") tells the server whether
            // the number is an Aadhaar Number or a VID.
            String requestData = XmlRequestBuilder.buildGetOtpRequestWithMode(timestamp, requestId, userPin, accessToken, account, Objects.requireNonNull(aadhaarInput.getText()).toString(), authType, "");


            // The Retrofit client is built from the request XML and the stored API URL. A null
            // client throws at the requireNonNull below and lands in the outer catch.
            Retrofit retrofitApiClient = ApiClient.createAuthenticatedXmlService(requestData, PrefsHelper.getString(SetupAadhaar.this, "__APIURL__",""));

            Objects.requireNonNull(retrofitApiClient);
            ESignApi request = retrofitApiClient.create(ESignApi.class);

            MediaType mediaType = MediaType.parse("application/xml");
            // The XML is URL-encoded before it is sent as the application/xml body.
            RequestBody body = RequestBody.create(URLEncoder.encode(requestData), mediaType);
            Call<OtpSendResponse> call = request.getOtpV4(body);
            call.enqueue(new Callback<OtpSendResponse>() {
                @Override
                public void onFailure(@NonNull Call<OtpSendResponse> call, @NonNull Throwable t) {
                    try {
                        //----Alert - Please connect to Internet Or Server Error
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<OtpSendResponse> call, @NonNull Response<OtpSendResponse> response) {
                    try {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            // An access token the server reports as invalid sends the user back to
                            // onboarding with high security switched off, in the else branch
                            // below.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                //---------On Success------------
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // Status "1" means the OTP was sent. The success text shows
                                    // the mobile number returned by the server, formatted into a
                                    // string resource.
                                    otpSuccessText.setVisibility(TextView.VISIBLE);
                                    //----aa otp sent successfully---
                                    if (getOtpButton.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                        // If the button already reads "Resend OTP", the resent
                                        // message is used. Otherwise the label switches to the
                                        // resend string and the first-send message is shown.
                                        otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_resent_success), response.body().getMobileNumber()));
                                    } else {
                                        getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                        otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_success), response.body().getMobileNumber()));
                                    }
                                    // Only successful sends are counted toward the limit checked
                                    // by OtpLimitHelper.isWithinLimit in onGetOtpClicked.
                                    OtpLimitHelper.recordAttempt();
                                    //---show resend timer---
                                    startResendTimer();
                                    //---get aadhaar txn id------
                                    txnId = response.body().getOtpTxnId();
                                } else {      //---we failed with error from server---
                                    // Error codes EMS-430 and EMS-230 are handled as a revoked
                                    // device. Any other code shows the server's error message as a
                                    // toast.
                                    otpSuccessText.setVisibility(TextView.GONE);
                                    //---see errorcode and show alert---
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        // The revoked-device path clears the high-security flag
                                        // and restarts at onboarding in a fresh task. CLEAR_TASK
                                        // removes this screen and everything beneath it.
                                        EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.title_device_revoked));
                                        //----need to disable high security preference value and start from onboarding screen
                                        PrefsHelper.putString(SetupAadhaar.this, "__ISHIGHSECURITYENABLED__","false");
                                        Intent intent = new Intent(SetupAadhaar.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        EsignUtils.showDarkToast(SetupAadhaar.this, response.body().getErrorMessage());
                                    }
                                }
                            } else {
                                // Same reset as the revoked-device case, used when the access
                                // token is not accepted.
                                EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_server_error));
                                PrefsHelper.putString(SetupAadhaar.this, "__ISHIGHSECURITYENABLED__","false");
                                Intent intent = new Intent(SetupAadhaar.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // An empty body, for example from a non-2xx reply that Retrofit does
                            // not convert, only shows a server-error toast.
                            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Encrypts the collected credentials and submits the Aadhaar setup request to the server.
     **/
    public final void submitSetup() {
        // Builds skey, data and hmac as Base64 of XML element strings. OTP mode encrypts a PID
        // locally, while fingerprint mode re-encodes the elements captured from the RD service.
        // The request itself is then sent asynchronously.
        try {
            String finalSKey = "";
            String finalData = "";
            String finalHmac = "";
            // The fixed version string is sent with every setup request in both modes.
            String ver = "1.0";
            String pidXml = "", timestamp = "";

            //-----check auth mode------------
            if (authMode.equalsIgnoreCase("O")) {
                //-------OTP auth---------------------------
                //-----current date and time----------------
                timestamp = CryptoUtils.currentIstTimestamp();
                //-----OTP element of the Pid---------------
                pidXml = "<Pv otp=\"" + Objects.requireNonNull(otpInput.getText()).toString() + "\"/>";
                //-----Aadhaar cert expiry date-------------
                String ci = CryptoUtils.getCertExpiry(this, eMudhraeSign.encryptionCertificate);
                //-----Random session key-------------------
                byte[] key = CryptoUtils.generateAesKey();
                //-----Session key encrypted with the certificate, base 64 encoded----
                byte[] skey = CryptoUtils.encryptWithRsa(key, this, eMudhraeSign.encryptionCertificate);
                // The random AES session key is encrypted with RSA using the bundled encryption
                // certificate and Base64 encoded as the Skey content. The certificate's expiry
                // (ci) is added as an attribute below.
                String certificateIdentifier = new String(org.bouncycastle.util.encoders.Base64.encode(skey));
                //-----Content Pid----------
                String pid = "<Pid xmlns=\"http://www.uidai.gov.in/authentication/uid-auth-request-data/2.0\" ts=\"" + timestamp + "\" ver=\"2.0\" wadh=\"\">" + pidXml + "</Pid>";
                //------encrypted pid value encoded in base 64-----------
                byte[] ep = CryptoUtils.encryptWithPrefix(pid.getBytes(), key, timestamp);
                // The PID XML, which holds the OTP and the same IST timestamp, is encrypted with
                // the session key. The timestamp is passed so the encrypting helper can derive its
                // parameters from it.
                String encryptedIdentity = new String(org.bouncycastle.util.encoders.Base64.encode(ep));
                //-----Generate hmac value----------------
                byte[] hash = CryptoUtils.sha256(pid.getBytes());
                //-----encrypted hmac value base 64 encoded-----------
                byte[] ewh = CryptoUtils.aesGcmProcess(true, key, CryptoUtils.trailingBytes12(timestamp), CryptoUtils.trailingBytes16(timestamp), hash);
                // The HMAC is the SHA-256 of the plain PID, processed with AES-GCM under the
                // session key. The parameters come from the timestamp's trailing 12 and 16 bytes,
                // so the timestamp used here must match the one inside the PID.
                String encryptedHmac = new String(org.bouncycastle.util.encoders.Base64.encode(ewh));

                //----Concat pid elements for sending to server----
                String uidSessionKey = "<Skey ci=\"" + ci + "\">" + certificateIdentifier + "</Skey>";
                // Each encrypted part is wrapped in the same element name the RD service uses
                // (Skey, Hmac, Data), so both modes send the same shape of XML.
                String uidHmac = "<Hmac>" + encryptedHmac + "</Hmac>";
                String uidPidData = "<Data type=\"X\">" + encryptedIdentity + "</Data>";
                //-------encrypted values encoded in base 64---------
                finalSKey = new String(org.bouncycastle.util.encoders.Base64.encode(uidSessionKey.getBytes(StandardCharsets.UTF_8)));

                // Each element string is Base64 encoded once more for the request, matching the
                // fingerprint branch, which Base64 encodes the captured element strings.
                finalData = new String(org.bouncycastle.util.encoders.Base64.encode(uidPidData.getBytes(StandardCharsets.UTF_8)));
                finalHmac = new String(org.bouncycastle.util.encoders.Base64.encode(uidHmac.getBytes(StandardCharsets.UTF_8)));
                // Device fields are cleared so that an OTP submission sends empty values even if a
                // fingerprint capture had filled them earlier in this screen.
                deviceMachineCode = "";
                deviceCode = "";
                deviceDpId = "";
                rdsId = "";
                rdsVersion = "";
                deviceModel = "";
            } else {
                //--other fields no need, because already captured from fingerprint----
                finalSKey = new String(org.bouncycastle.util.encoders.Base64.encode(skey.getBytes(StandardCharsets.UTF_8)));
                finalData = new String(org.bouncycastle.util.encoders.Base64.encode(data.getBytes(StandardCharsets.UTF_8)));
                finalHmac = new String(org.bouncycastle.util.encoders.Base64.encode(hmac.getBytes(StandardCharsets.UTF_8)));

            }

            // These locals shadow the fields of the same names. From here on, skey, data and hmac
            // mean the Base64-wrapped values built above.
            String hmac = finalHmac;
            String skey = finalSKey;
            String data = finalData;

            String t;
            // The timestamp is replaced by an ISO one for the request envelope. The IST timestamp
            // was needed only inside the PID encryption.
            timestamp = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            String userPin = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SetupAadhaar.this, "__CURRENTKYCID__",""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SetupAadhaar.this, "__ACCESSTOKEN__",""));
            String account = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SetupAadhaar.this, "__ACCOUNTID__",""));

            // txnId goes in only in OTP mode. Fingerprint requests carry the device and RD service
            // fields captured from the PID instead, and OTP requests carry them empty.
            t = XmlRequestBuilder.buildSetUpAadhaarRequest(timestamp, requestId, userPin, accessToken, account, Objects.requireNonNull(aadhaarInput.getText()).toString(), authType, authMode, (authMode.equalsIgnoreCase("O") ? txnId : ""), consentData, consentKey, ver, skey, data, hmac, rdsId, rdsVersion, deviceDpId, deviceCode, deviceModel, deviceMachineCode);


            Retrofit retrofitApiClient = ApiClient.createAuthenticatedXmlService(t,PrefsHelper.getString(SetupAadhaar.this, "__APIURL__",""));

            Objects.requireNonNull(retrofitApiClient);
            ESignApi request = retrofitApiClient.create(ESignApi.class);

            MediaType mediaType = MediaType.parse("application/xml");
            // The URL-encoded XML is sent as application/xml, the same way requestOtp sends it.
            RequestBody body = RequestBody.create(URLEncoder.encode(t), mediaType);
            Call<ErrorStatusResponse> call = request.setUpAadhaar(body);
            call.enqueue(new Callback<ErrorStatusResponse>() {
                @Override
                public void onFailure(@NonNull Call<ErrorStatusResponse> call, @NonNull Throwable t) {
                    try {
                        //----Alert - Please connect to Internet Or Server Error
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Network or server failure re-enables Save. The entered data and the
                        // captured fingerprint fields stay on screen for another try.
                        saveButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        saveButton.setEnabled(true);
                        EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<ErrorStatusResponse> call, @NonNull Response<ErrorStatusResponse> response) {
                    try {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                //---------On Success------------

                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // Status "1" ends the flow: a success toast is shown and the
                                    // activity finishes, so Save is not re-enabled.
                                    EsignUtils.showDarkToast(SetupAadhaar.this, "Aadhaar Setup successful. Aadhaar eSign is now enabled in your account.");
                                    SetupAadhaar.this.finish();

                                } else {
                                    // Save is re-enabled before the error-code branches. On the
                                    // revoked-device path the activity is closed anyway.
                                    saveButton.setEnabled(true);
                                    //---see errorcode and show alert---
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.title_device_revoked));
                                        //----need to disable high security preference value and start from onboarding screen
                                        PrefsHelper.putString(SetupAadhaar.this, "__ISHIGHSECURITYENABLED__","false");
                                        Intent intent = new Intent(SetupAadhaar.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        EsignUtils.showDarkToast(SetupAadhaar.this, response.body().getErrorMessage());
                                    }
                                }
                            } else {
                                // When the access token is rejected, the user goes back to
                                // onboarding exactly as in requestOtp.
                                saveButton.setEnabled(true);
                                EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_server_error));
                                PrefsHelper.putString(SetupAadhaar.this, "__ISHIGHSECURITYENABLED__","false");
                                Intent intent = new Intent(SetupAadhaar.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            saveButton.setEnabled(true);
                            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        saveButton.setEnabled(true);
                        EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            saveButton.setEnabled(true);
            EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Broadcasts the fixed OTP value to the SCL RD service.
     **/
    public final void sendRdServiceOtp() {
        try {
            // A broadcast, not an activity, is sent to device 1's RD service package with a fixed
            // OTP extra before its INFO request. Failures show the exception message.
            Intent intent = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
            intent.putExtra("OTP", "SCL-9999-8888-777");
            intent.setPackage("com.scl.rdservice");
            sendBroadcast(intent);
        } catch (Exception ex) {
            EsignUtils.showDarkToast(SetupAadhaar.this, ex.getMessage());
        }
    }

    /**
     * Shows the resend OTP countdown and re-enables the resend button once it elapses.
     **/
    public final void startResendTimer() {
        try {
            // A 60,000 ms countdown ticks every 1,000 ms, keeping the OTP button disabled and
            // showing the minutes and seconds left.
            resendTimer = new CountDownTimer(1000 * 60, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getOtpButton.setEnabled(false);
                    // Seconds are the remainder after whole minutes. For example, 45,000 ms gives
                    // 0 minutes and 45 − 0 = 45 seconds, and 60,000 ms gives 1 minute and 60 − 60
                    // = 0 seconds.
                    getOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the button is enabled again and labelled for
                    // resend. A new timer is created on each successful OTP send.
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    getOtpButton.setEnabled(true);
                    getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Cancels the resend OTP countdown if it is running.
     **/
    public final void cancelResendTimer() {
        // Called from onDestroy so that ticks do not keep updating the button of a destroyed
        // activity.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * Updates the device connected status label and icon along with the info dialog carrying
     * a details/error message.
     **/
    public final void updateDeviceStatus(int status, String message) {
        // Only status 1 marks the device ready. Any other value, for example 0, clears deviceReady
        // and shows the not-connected icon.
        if (status == 1) {
            deviceReady = true;
            deviceStatusText.setText(R.string.connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            deviceReady = false;
            deviceStatusText.setText(R.string.not_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }
        // The panel is shown and the message is raised as an alert in both cases, so every
        // verification outcome is reported to the user.
        deviceInfoLayout.setVisibility(LinearLayoutCompat.VISIBLE);
        // show alert - message
        EsignUtils.showAlertDialog(this, message);
    }

    /**
     * Parses the RD service and device info responses and reports whether the
     * device is ready for use.
     **/
    public final void verifyDeviceInfo(int selectedDevice, String rdServiceData, String status) {
        try {
            // The RD service info and device info arrive as two separate XML strings. If either
            // cannot be parsed, the method stops with a "not found" toast and deviceReady stays
            // false.
            Document rdService = EsignUtils.parseXml(rdServiceData);
            Document deviceInfo = EsignUtils.parseXml(status);
            XPath xPath = XPathFactory.newInstance().newXPath();

            // The parameter named status actually carries the DEVICE_INFO XML and is parsed above
            // as deviceInfo.
            if (rdService == null || deviceInfo == null) {
                //------RD Service Information not found---
                EsignUtils.showDarkToast(this, "Unable to find the device. Please try again.");
            } else {
                // The RDService status and info attributes and the DeviceInfo mi and dpId
                // attributes are read with XPath. Only a status of "READY" (any case) continues to
                // the model check.
                String rdServiceStatus = EsignUtils.evaluateXPath(xPath, "/RDService/@status", rdService);
                String rdServiceInfo = EsignUtils.evaluateXPath(xPath, "/RDService/@info", rdService);
                String miModel = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@mi", deviceInfo);
                String providerName = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@dpId", deviceInfo);

                // -------Show device as ready
                if (rdServiceStatus.equalsIgnoreCase("READY")) {

                    // The reported model must contain the substring expected for the selected
                    // index. For example, device 2 with mi "MFS100" passes, while device 2
                    // reporting another model gets the "different device" error. Device 3 is
                    // matched on dpId instead of mi.
                    String idemiaModel = "MSO1300";
                    if (selectedDevice == 1 && miModel.contains(idemiaModel)) {
                        deviceNameText.setText(getResources().getString(R.string.idemia_morpho_l0));
                    } else if (selectedDevice == 2 && miModel.contains("MFS100")) {
                        deviceNameText.setText(getResources().getString(R.string.mantra_fingerprint_mfs100));
                    } else if (selectedDevice == 3 && providerName.contains("EVOLUTE")) {
                        deviceNameText.setText(getResources().getString(R.string.evolute_identi5_l0));
                    } else if (selectedDevice == 4 && miModel.contains("PB510")) {
                        deviceNameText.setText(getResources().getString(R.string.title_PB_510));
                    } else if (selectedDevice == 6 && miModel.contains("CBME3RD")) {
                        deviceNameText.setText(getResources().getString(R.string.idemia_morpho_l1));
                    } else if (selectedDevice == 7 && miModel.contains("MFS110")) {
                        deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs110));
                    } else if (selectedDevice == 9 && miModel.contains("FM220U")) {
                        deviceNameText.setText(getResources().getString(R.string.title_acpl_l1));
                    } else {
                        // Any other pairing, including devices 5 and 8, which are not checked
                        // here, reports a different device and returns before the ready status is
                        // set.
                        updateDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                        return;
                    }
                    // Reached only after a match. This is where deviceReady becomes true for the
                    // RD-service route.
                    updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    // When the RD service is not READY, its own info attribute becomes the alert
                    // message.
                    updateDeviceStatus(0, rdServiceInfo);
                }
            }
        } catch (Exception ex) {
            EsignUtils.showDarkToast(this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Parses the captured PID response, stores the session key, data and
     * hmac values, and submits the Aadhaar setup.
     **/
    public final void processCapturedPid(int selectedDevice, String pidData, String dnc, String dnr) {
        // For device 1 only, a non-empty DNC or DNR value from the capture is reported as a device
        // problem, and the DNC check runs first. Other devices go straight to PID parsing.
        try {
            // --------if device registration failed---------
            if (selectedDevice == 1 && dnc != null && !dnc.equalsIgnoreCase("")) {
                saveButton.setEnabled(true);
                EsignUtils.showDarkToast(this, "Unable to find the device. Please disconnect and connect the device again.");
            } else if (selectedDevice == 1 && dnr != null && !dnr.equalsIgnoreCase("")) {
                saveButton.setEnabled(true);
                EsignUtils.showDarkToast(this, "Device registration failed. Please disconnect and connect the device again.");
            } else {
                try {

                    // If the PID XML cannot be parsed (null document), Save is re-enabled and the
                    // capture is reported as failed.
                    Document fprintDocument = EsignUtils.parseXml(pidData);
                    XPath xPath = XPathFactory.newInstance().newXPath();
                    // ------if Pid data document not found
                    if (fprintDocument == null) {
                        saveButton.setEnabled(true);
                        // --------show alert - pid data not found-------------
                        EsignUtils.showDarkToast(this, "Unable to capture the fingerprint. Please try again");
                    } else {
                        // A missing errCode (null) or "0" counts as a good capture. Any other code
                        // re-enables Save and asks the user to try again.
                        String err_code = EsignUtils.evaluateXPath(xPath, "/PidData/Resp/@errCode", fprintDocument);
                        if (err_code == null || err_code.equalsIgnoreCase("0")) {

                            // DeviceInfo attributes from the PID are stored in the fields that
                            // submitSetup sends in fingerprint mode.
                            deviceDpId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dpId", fprintDocument);
                            rdsId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsId", fprintDocument);
                            rdsVersion = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsVer", fprintDocument);
                            deviceCode = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dc", fprintDocument);
                            deviceModel = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mi", fprintDocument);
                            deviceMachineCode = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mc", fprintDocument);

                            // The Skey, Hmac and Data nodes are kept as XML strings. submitSetup
                            // Base64 encodes them without decrypting anything.
                            skey = EsignUtils.nodeToString(fprintDocument, "Skey");
                            hmac = EsignUtils.nodeToString(fprintDocument, "Hmac");
                            data = EsignUtils.nodeToString(fprintDocument, "Data");

                            // Submission needs connectivity. Offline, Save is re-enabled and the
                            // captured values stay in the fields, but pressing Save again starts a
                            // new capture.
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                progressDialog.show();
                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                progressDialog.setCancelable(false);
                                submitSetup();
                            } else {
                                saveButton.setEnabled(true);
                                EsignUtils.showDarkToast(SetupAadhaar.this, getResources().getString(R.string.msg_connect_to_internet));
                            }
                        } else {
                            //-------Err_code > 0, Something went wrong-------
                            saveButton.setEnabled(true);
                            EsignUtils.showDarkToast(this, "Unable to capture the fingerprint. Please try again.");
                        }
                    }
                } catch (Exception ex) {
                    saveButton.setEnabled(true);
                    EsignUtils.showDarkToast(this, "Unable to capture the fingerprint. Please try again.");
                }
            }
        } catch (Exception ex) {
            saveButton.setEnabled(true);
            EsignUtils.showDarkToast(this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Parses the device info response and reports whether the expected device
     * is ready for use.
     **/
    public final void checkDeviceInfo(int selectedDevice, String status) {
        try {
            // Used for the device-8 route: only the DEVICE_INFO document is parsed, and no RD
            // service status is checked.
            Document deviceInfo = EsignUtils.parseXml(status);
            XPath xPath = XPathFactory.newInstance().newXPath();
            // -------Check device Info ----------
            if (deviceInfo == null) {
                //-------- Device Info not Found
                EsignUtils.showAlertDialog(this, "Unable to find the device. Please try again.");
            } else {
                String miModel_exStart = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@mi", deviceInfo);

                // The model match is a substring test on mi. For example, device 8 with an mi
                // containing "PB1000" is marked ready, and any other combination reports a
                // different device.
                if (selectedDevice == 5 && miModel_exStart.contains("A600")) {
                    deviceNameText.setText(R.string.title_aratek_l0);
                    updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else if (selectedDevice == 8 && miModel_exStart.contains("PB1000")) {
                    deviceNameText.setText(R.string.title_PB_1000);
                    updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    // The "different device" error goes through updateDeviceStatus(0, …), which
                    // also clears deviceReady.
                    updateDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                }
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is stopped after the superclass teardown so its callbacks no longer touch
        // this screen's views.
        cancelResendTimer();
    }

    /**
     * Shows an info dialog about fingerprint authentication.
     **/
    private void showFingerprintInfo(View view) {
        EsignUtils.showAlertDialog(this, getResources().getString(R.string.title_fingerprint_info));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, which finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            //------Back Arrow pressed---
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks whether the given package is installed on the device.
     **/
    public final boolean isPackageInstalled (String packageName){
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes the false result.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen, dropping any entered number, OTP, consent or captured
        // data.
        finish();
    }
}
