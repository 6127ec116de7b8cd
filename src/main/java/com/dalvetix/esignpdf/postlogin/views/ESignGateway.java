/*
 * Runs the user-authentication step of a signing transaction and turns the server's answer into a
 * signed PDF, a success screen or a hand-off to the calling app. onCreate reads the transaction
 * from the launching Intent and shows either a 6-digit PIN form (signingType "1") or an Aadhaar
 * form, where pidType picks OTP ("O"), fingerprint ("F") or face capture ("P"). The PIN path runs
 * requestNonce and then authenticateEsign or authenticateEsignForHash, chosen by signingMode. The
 * Aadhaar paths collect a PID block from a typed OTP, an RD service fingerprint capture or a face
 * capture, and then call submitAadhaarAuth. Device picker, consent, RD service and face screens
 * report back through ActivityResultLaunchers whose handlers write shared fields (selectedDevice,
 * deviceReady, sessionKey, consentBase64, the PID and device attributes) that later requests read.
 * When the server returns only a PKCS#7 signature, signDocument embeds it into a prepared local
 * PDF.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.common.SelectFingerprintDevice;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.CryptoUtils;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.OtpLimitHelper;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.helper.otphelper.OtpCompletionListener;
import com.dalvetix.esignpdf.helper.otphelper.OtpView;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.response.AuthAndSignModel;
import com.dalvetix.esignpdf.webapi.models.response.AuthenticateandeSignforHashModel;
import com.dalvetix.esignpdf.webapi.models.response.NonceModel;
import com.dalvetix.esignpdf.webapi.models.response.v4.AuthenticateandAadhaarSignResp;
import com.dalvetix.esignpdf.webapi.models.response.v4.OtpVerifyResponse;
import com.esign.text.pdf.PdfDictionary;
import com.esign.text.pdf.PdfReader;
import com.esign.text.pdf.security.ExternalSignatureContainer;
import com.esign.text.pdf.security.MakeSignature;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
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
 * Also registered as otpView's OtpCompletionListener, but the PIN is read only when the sign
 * button is pressed, not when entry completes.
 */
public class ESignGateway extends AppCompatActivity implements OtpCompletionListener {

    /**
     * Flipped on every change event of consentCheckBox. The consent screen is launched only on
     * events where the flag was false. Example: user checks the box (false→true, launch), consent
     * is cancelled so the code unchecks it (true→false, no launch), user checks again (false→true,
     * launch). This keeps programmatic setChecked calls from reopening the consent screen.
     */
    public boolean consentLaunched = false;
    /**
     * Created in onCreate. Each network step shows it with the custom layout and makes it
     * non-cancelable, and that step's callback dismisses it. requestNonce leaves it showing on
     * success because the following authenticate call dismisses it.
     */
    public ProgressDialog progressDialog;

    /**
     * screenName "InitializeESign" or "ASPMobileApp" selects back navigation and where the
     * unsigned PDF is found. tempDocumentPath is the PDF that signDocument reads. pdfPassword is
     * handed to signDocument unchanged.
     */
    public String screenName, tempDocumentPath, pdfPassword;
    /**
     * 0 means the server returns the whole signed document or just a success result. Any other
     * value means hash mode: the server returns PKCS#7 data that is embedded locally, and Back
     * asks for confirmation first. The Aadhaar request sends it as "0" or "1".
     */
    public int signingMode;

    /**
     * signingType "1" selects the PIN form; any other value selects the Aadhaar form. pidType
     * starts as "O" but onCreate overwrites it from the "pidType" extra whenever extras exist.
     */
    public String signingType, pidType = "O";
    /**
     * Copied from the launching Intent and passed back into the request XML. txnId also names the
     * cached source PDF (txnId + ".pdf") and is matched against PDF signature field names.
     */
    public String aspId, aspName, txnId;
    public String responseUrl, responseCode, noOfDocUrl;
    public String initiatedFrom, username;
    /**
     * "T" until the Aadhaar field is first edited; from then on the watcher sets "V" for exactly
     * 16 characters and "A" otherwise. While it is still "T", onPerformSignClick skips the empty
     * and length checks, which suits the masked case where eMudhraeSign.aadhaarNumber supplies the
     * number.
     */
    public String aadhaarInputType = "T";
    public TextInputEditText aadhaarInput;
    /**
     * OTP transaction id taken from a successful OTP response. It stays empty until one arrives
     * and is sent with the Aadhaar authentication request.
     */
    public String referenceId = "";
    /**
     * The "key" returned by the consent screen. It is used in the face PID options and in the
     * Aadhaar sign request. submitAadhaarAuth declares a local byte[] with the same name inside
     * its OTP branch, but the request builder there still receives this field.
     */
    public String sessionKey = "";

    public AppCompatTextView otpSuccessText;
    /**
     * Consent document returned by the consent screen, forwarded unchanged in the Aadhaar sign
     * request.
     */
    public String consentBase64 = "";
    public Button aadhaarOtpButton, performSignButton;
    public TextInputEditText otpInput;
    public MaterialCheckBox consentCheckBox;
    /**
     * Resend countdown started after each successful OTP request. onDestroy cancels it so no tick
     * touches views after the activity is gone.
     */
    public CountDownTimer otpTimer;
    public OtpView otpView;
    public SwitchCompat agreementSwitch;


    public LinearLayoutCompat otpLayout, bioLayout, faceAuthLayout, deviceInfoLayout;
    public TextInputEditText deviceSelectInput;
    public AppCompatImageView deviceStatusIcon, refreshDeviceButton;
    public AppCompatTextView deviceNameText, deviceStatusText;

    /**
     * Codes returned by the device picker in the "deviceSelected" extra; 0 means no device.
     * setDeviceStatus also receives a literal 1, but there it means "ready" and is unrelated to
     * IDEMIA_MORPHO_L0.
     */
    final int DEVICE_NA = 0;
    final int IDEMIA_MORPHO_L0 = 1;
    final int MANTRA_FINGERPRINT_MFS100 = 2;
    final int EVOLUTE_IDENTI5_L0 = 3;
    final int PB_510 = 4;
    final int ARATEK_A600_L0 = 5;
    final int IDEMIA_MORPHO_L1 = 6;
    final int TITLE_MANTRA_FINGERPRINT_MFS110 = 7;
    final int TITLE_PB_1000 = 8;
    final int TITLE_ACPL_L1 = 9;

    /**
     * Current device code. onDeviceSelectResult sets it, onDeviceSelected reasserts it, and the
     * capture and INFO handlers read it to interpret the RD service reply.
     */
    public int selectedDevice = DEVICE_NA;

    /**
     * String forms of the Skey, Hmac and Data nodes from the last successful fingerprint or face
     * PidData. submitAadhaarAuth Base64-encodes them when pidType is not "O".
     */
    public String pidHmac, pidSkey, pidData;
    /**
     * DeviceInfo attributes (dpId, rdsId, rdsVer, dc, mi, mc) from the last capture. The OTP
     * branch of submitAadhaarAuth clears them to "" so the OTP request carries no device data.
     */
    public String dpId, rdsId, rdsVer, deviceCode, deviceModel, deviceMc;
    /**
     * Only setDeviceStatus(1, ...) makes this true, any other call makes it false, and
     * onRefreshDeviceClick clears it first. A fingerprint capture is started only while it is
     * true.
     */
    public boolean deviceReady = false;


    /**
     * The launchers are registered as field initialisers, so during construction and before the
     * activity starts, which the Activity Result API requires. Each one routes its result to the
     * handler method named here.
     */
    public ActivityResultLauncher<Intent> selectDeviceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onDeviceSelectResult);

    public ActivityResultLauncher<Intent> consentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onConsentResult);

    public ActivityResultLauncher<Intent> deviceInfoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onDeviceInfoResult);

    public ActivityResultLauncher<Intent> singleDeviceInfoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onSingleDeviceInfoResult);

    public ActivityResultLauncher<Intent> faceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onFaceResult);

    public ActivityResultLauncher<Intent> captureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCaptureResult);

    /**
     * Handles the RD service INFO reply for devices probed with two XML documents. Only RESULT_OK
     * is processed; other result codes are ignored silently. Missing extras default to "". A null
     * Intent raises an alert, and a null bundle does nothing.
     */
    private void onDeviceInfoResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            try {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String deviceInfo = bundle.getString("DEVICE_INFO", "");
                        String rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "");
                        // The reply carries no device code, so it is interpreted against whatever
                        // selectedDevice holds when the result arrives.
                        handleDeviceInfo(selectedDevice, rdServiceInfo, deviceInfo);
                    }
                } else {
                    EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            } catch (Exception e) {
                EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    }

    /**
     * Same as onDeviceInfoResult but reads only DEVICE_INFO, as TITLE_PB_1000 is probed through
     * singleDeviceInfoLauncher. It also re-enables the sign button when handling throws.
     */
    private void onSingleDeviceInfoResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            try {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String single = bundle.getString("DEVICE_INFO", "");
                        handleSingleDeviceInfo(selectedDevice, single);
                    }
                } else {
                    EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            } catch (Exception e) {
                performSignButton.setEnabled(true);
                EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    }

    /**
     * Receives the face capture app's reply in the "response" extra and hands the XML to
     * handleFaceResponse. A missing Intent or an exception only shows an alert; the sign button is
     * left as it is, because the face path never disabled it.
     */
    private void onFaceResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            try {
                if (data != null) {
                    Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        String respXml = bundle.getString("response");
                        handleFaceResponse(respXml);
                    }
                } else {
                    EsignUtils.showAlertDialog(ESignGateway.this, "Unable to complete the face authentication. Please try again.");
                }
            } catch (Exception e) {
                EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.msg_exception));
            }
        }
    }

    /**
     * Receives the fingerprint capture reply. PID_DATA carries the PidData XML; DNC and DNR
     * default to "" when absent.
     */
    private void onCaptureResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            try {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pidData = bundle.getString("PID_DATA");
                        String dnc = bundle.getString("DNC", "");
                        String dnr = bundle.getString("DNR", "");
                        // DNC and DNR are forwarded only when both are non-empty; otherwise both
                        // become "". Example: DNC "x" with DNR "" sends "" and "", so
                        // handleCaptureResult goes on to parse PID_DATA instead of reporting a
                        // device error.
                        if (dnc != null && !dnc.equalsIgnoreCase("") && dnr != null && !dnr.equalsIgnoreCase("")) {
                            handleCaptureResult(selectedDevice, pidData, dnc, dnr);
                        } else {
                            handleCaptureResult(selectedDevice, pidData, "", "");
                        }
                    }
                } else {
                    performSignButton.setEnabled(true);
                    EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.title_error_capture_fp_devices));
                }
            } catch (Exception e) {
                performSignButton.setEnabled(true);
                EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.title_error_capture_fp_devices));
            }
        } else {
            // Any non-OK result, such as the capture screen being backed out of, re-enables the
            // sign button that was disabled before the launch.
            performSignButton.setEnabled(true);
        }
    }

    /**
     * Takes the picker's "deviceName" and "deviceSelected" (default 0 = DEVICE_NA). A missing name
     * resets the choice to DEVICE_NA and restores the placeholder text, even when a code came
     * back.
     */
    private void onDeviceSelectResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String deviceNameStr = data.getStringExtra("deviceName");
                selectedDevice = data.getIntExtra("deviceSelected", 0);
                if (deviceNameStr != null) {
                    deviceSelectInput.setText(String.format(deviceNameStr));
                } else {
                    selectedDevice = DEVICE_NA;
                    deviceSelectInput.setText(getResources().getString(R.string.title_select_device));
                }
                // The dialog stays up for one second before the device is probed. onDeviceSelected
                // cancels it as its first step.
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // Handler() binds to the calling thread's looper. This runs in a result callback
                // on the main thread, so the delayed probe also runs on the main thread.
                new Handler().postDelayed(this::onDeviceSelectedDelayed, 1000);
            }
        }
    }

    /**
     * On RESULT_OK, stores the consent key and document and marks the box checked. requireNonNull
     * throws when the Intent is null. On RESULT_CANCELED the box is unchecked; any other result
     * code leaves everything unchanged.
     */
    private void onConsentResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            Objects.requireNonNull(intent);
            sessionKey = intent.getStringExtra("key");
            consentBase64 = intent.getStringExtra("consentBase64");
            // The user's tap has normally already checked the box, so setting it checked again
            // raises no change event and does not reopen the consent screen.
            consentCheckBox.setChecked(true);

        }
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // Unchecking does raise a change event. consentLaunched is true at that moment, so
            // onConsentToggled only flips it back and launches nothing.
            consentCheckBox.setChecked(false);
        }
    }

    /**
     * Listener for consentCheckBox covering both user taps and programmatic changes. The flag
     * logic is described on consentLaunched; the box's new state b is never read.
     */
    private void onConsentToggled(CompoundButton compoundButton, boolean b) {
        if (consentLaunched) {
            consentLaunched = false;
        } else {
            consentLaunched = true;
            Intent intent = new Intent(ESignGateway.this, AadhaarConsent.class);
            consentLauncher.launch(intent);
        }
    }

    /**
     * Requests an Aadhaar OTP after a limit and network check, showing the progress dialog while
     * requestAadhaarOtp runs.
     */
    private void onGetOtpClick(View view) {
        // The limit is checked only for a non-empty field. An empty field still proceeds, because
        // requestAadhaarOtp uses eMudhraeSign.aadhaarNumber when that is set. When OtpLimitHelper
        // reports the limit as reached, the success line is hidden and no request is sent.
        if (!Objects.requireNonNull(aadhaarInput.getText()).toString().equalsIgnoreCase("") && !OtpLimitHelper.isWithinLimit(aadhaarInput.getText().toString())) {
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_enter_aadhaar_otp_limit_reached));
            otpSuccessText.setVisibility(View.GONE);
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                requestAadhaarOtp();
            } else {
                EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    /**
     * Opens the fingerprint device picker; its answer arrives in onDeviceSelectResult.
     */
    private void onSelectDeviceClick(View view) {
        Intent intent = new Intent(ESignGateway.this, SelectFingerprintDevice.class);
        selectDeviceLauncher.launch(intent);
    }

    /**
     * Validates the visible form and starts the matching flow. PIN mode leads to requestNonce.
     * Aadhaar mode leads to submitAadhaarAuth for OTP, an RD service CAPTURE for fingerprint, or a
     * face CAPTURE for face. Every failed check returns with a toast or alert and sends nothing.
     */
    private void onPerformSignClick(View view) {
        if (signingType.equalsIgnoreCase("1")) {
            // The PIN must be exactly 6 characters. An empty PIN and a length of 5 or 7 both give
            // the same prompt.
            if (Objects.requireNonNull(otpView.getText()).toString().equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(ESignGateway.this, "Please enter the 6 digit PIN.");
                otpView.requestFocus();
            } else if (otpView.getText().toString().length() < 6 || otpView.getText().toString().length() > 6) {
                EsignUtils.showDarkToast(ESignGateway.this, "Please enter the 6 digit PIN.");
                otpView.requestFocus();
            } else if (!agreementSwitch.isChecked()) {
                EsignUtils.showDarkToast(ESignGateway.this, "Please agree to the Subscriber Agreement");
            } else {
                // The button is disabled so a second tap cannot start a parallel request. Every
                // failure path of this flow re-enables it.
                performSignButton.setEnabled(false);
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    requestNonce();
                } else {
                    performSignButton.setEnabled(true);
                    EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            }
        } else {
            // While aadhaarInputType is still "T" (field never edited), the empty and length
            // checks are skipped.
            if (!aadhaarInputType.equalsIgnoreCase("T")) {
                if (Objects.requireNonNull(aadhaarInput.getText()).toString().trim().equalsIgnoreCase("")) {
                    aadhaarInput.requestFocus();
                    if (aadhaarInputType.equalsIgnoreCase("A")) {
                        EsignUtils.showAlertDialog(ESignGateway.this, "Please enter the Aadhaar Number.");
                        return;
                    } else {
                        EsignUtils.showAlertDialog(ESignGateway.this, "Please enter the Virtual ID (VID).");
                        return;
                    }
                }
            }

            // "A" requires exactly 12 characters and "V" exactly 16. A 13-character entry is typed
            // "A" by the watcher and therefore rejected here.
            if (aadhaarInputType.equalsIgnoreCase("A")) {
                if (Objects.requireNonNull(aadhaarInput.getText()).toString().length() != 12) {
                    EsignUtils.showAlertDialog(ESignGateway.this, "Please enter a valid Aadhaar Number.");
                    return;
                }
            }
            if (aadhaarInputType.equalsIgnoreCase("V")) {
                if (Objects.requireNonNull(aadhaarInput.getText()).toString().length() != 16) {
                    EsignUtils.showAlertDialog(ESignGateway.this, "Please enter a valid Virtual ID (VID).");
                    return;
                }
            }

            // OTP mode needs a 6-character OTP and a checked consent box before submitAadhaarAuth
            // builds the PID block from the typed OTP.
            if (pidType.equalsIgnoreCase("O")) {
                if (Objects.requireNonNull(otpInput.getText()).toString().trim().equalsIgnoreCase("")) {
                    otpInput.requestFocus();
                    EsignUtils.showDarkToast(ESignGateway.this, "Please enter the OTP to proceed.");
                } else if (otpInput.getText().toString().length() < 6 || otpInput.getText().toString().length() > 6) {
                    otpInput.requestFocus();
                    EsignUtils.showDarkToast(ESignGateway.this, "Please enter a complete 6-digit OTP to authenticate.");
                } else if (!consentCheckBox.isChecked()) {
                    EsignUtils.showDarkToast(ESignGateway.this, "Please agree to the Aadhaar Consent to proceed.");
                } else {
                    performSignButton.setEnabled(false);
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        submitAadhaarAuth();
                    } else {
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                }
            } else if (pidType.equalsIgnoreCase("F")) {
                // Fingerprint mode needs a chosen device and consent. deviceReady must also be
                // true, which only a matching READY probe reply sets.
                if (selectedDevice == DEVICE_NA) {
                    EsignUtils.showDarkToast(ESignGateway.this, "Please select the device to capture.");
                } else if (!consentCheckBox.isChecked()) {
                    EsignUtils.showDarkToast(ESignGateway.this, "Please agree to the Aadhaar Consent to proceed.");
                } else {
                    performSignButton.setEnabled(false);
                    if (deviceReady) {
                        MessageDigest digest;
                        String xml = "";
                        try {
                            // A fixed string is hashed with SHA-256 and Base64-encoded for the PID
                            // options. java.util.Base64 exists only from API 26, so on older
                            // devices aspidHash stays null.
                            String uid = "2.5FYNNN";
                            digest = MessageDigest.getInstance("SHA-256");
                            byte[] hash = digest.digest(uid.getBytes(StandardCharsets.UTF_8));
                            String aspidHash = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                aspidHash = Base64.getEncoder().encodeToString(hash);
                            }
                            // The stored "__APIURLTYPE__" preference selects the otpBy value: "1"
                            // gives "P", and anything else, including the default "", gives "PP".
                            String otpBy = PrefsHelper.getString(ESignGateway.this, "__APIURLTYPE__", "");
                            if (otpBy.equalsIgnoreCase("1")) {
                                otpBy = "P";
                            } else {
                                otpBy = "PP";
                            }

                            // PB_510 gets the GUI-required options with the XML declaration
                            // removed, TITLE_PB_1000 gets the variant without extra parameters,
                            // and every other device gets the default builder. All of them pass
                            // "2".
                            if (selectedDevice == PB_510) {
                                xml = XmlRequestBuilder.buildPidOptionsGuiRequired(aspidHash, otpBy, "2").replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                            } else if (selectedDevice == TITLE_PB_1000) {
                                xml = XmlRequestBuilder.buildFingerPidOptionsNoParams(aspidHash, otpBy, "2");
                            } else {
                                xml = XmlRequestBuilder.buildFingerPidOptions(aspidHash, otpBy, "2");
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }

                        // IDEMIA_MORPHO_L0's CAPTURE intent is pinned to its RD service package.
                        // The other devices use the implicit action, so the system resolves which
                        // installed app receives it. The PidData returns in onCaptureResult.
                        if (selectedDevice == IDEMIA_MORPHO_L0) {
                            String packageId = "com.scl.rdservice";
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.setPackage(packageId);
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        } else if (selectedDevice == MANTRA_FINGERPRINT_MFS100) {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        } else if (selectedDevice == EVOLUTE_IDENTI5_L0) {
                            try {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                // This device checks that some activity can handle CAPTURE before
                                // launching. If none is found, it alerts and re-enables the
                                // button.
                                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resInfos.isEmpty()) {
                                    performSignButton.setEnabled(true);
                                    EsignUtils.showAlertDialog(ESignGateway.this, "No RD Service Available");
                                    return;
                                }
                                intent.putExtra("PID_OPTIONS", xml);
                                captureLauncher.launch(intent);
                            } catch (Exception e) {
                                performSignButton.setEnabled(true);
                                EsignUtils.showAlertDialog(ESignGateway.this, getResources().getString(R.string.msg_exception));
                            }
                        } else if (selectedDevice == PB_510) {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        } else if (selectedDevice == ARATEK_A600_L0) {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        } else if (selectedDevice == IDEMIA_MORPHO_L1) {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        } else if (selectedDevice == TITLE_MANTRA_FINGERPRINT_MFS110) {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        } else if (selectedDevice == TITLE_PB_1000) {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        } else if (selectedDevice == TITLE_ACPL_L1) {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            intent.putExtra("PID_OPTIONS", xml);
                            captureLauncher.launch(intent);
                        }
                    } else {
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, "Device is not ready for capture. Please disconnect and connect biometric device.");
                    }
                }
            } else if (pidType.equalsIgnoreCase("P")) {
                // Face mode checks only consent; it neither disables the sign button nor checks
                // the network before launching the capture.
                if (!consentCheckBox.isChecked()) {
                    EsignUtils.showDarkToast(ESignGateway.this, "Please agree to the Aadhaar Consent to proceed.");
                } else {
                    MessageDigest digest = null;
                    String xml = "";
                    try {
                        String otpBy = PrefsHelper.getString(ESignGateway.this, "__APIURLTYPE__", "");
                        if (otpBy.equalsIgnoreCase("1")) {
                            otpBy = "P";
                        } else {
                            otpBy = "PP";
                        }
                        // A different fixed string goes through the same SHA-256 and Base64 step;
                        // below API 26 the hash again stays null.
                        String uid = "2.5PYNNN";
                        digest = MessageDigest.getInstance("SHA-256");
                        byte[] hash = digest.digest(uid.getBytes(StandardCharsets.UTF_8));
                        String aspidHash = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            aspidHash = Base64.getEncoder().encodeToString(hash);
                        }
                        // The face options include a freshly generated request id and the
                        // sessionKey from the consent result.
                        xml = XmlRequestBuilder.buildAuthPidOptions(aspidHash, EsignUtils.generateRequestId(), sessionKey, otpBy);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Face capture uses the "request" extra rather than PID_OPTIONS. If no app
                        // handles the action, ActivityNotFoundException is caught and a toast
                        // explains it.
                        Intent intent = new Intent("in.gov.uidai.rdservice.face.CAPTURE");
                        intent.putExtra("request", xml);
                        faceLauncher.launch(intent);
                    } catch (ActivityNotFoundException e) {
                        // Face RD app not installed
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.title_face_rd_app_not_found_error));
                    }
                }
            }
        }
    }

    /**
     * Probes the selected device again through the same per-device branches as onDeviceSelected.
     */
    private void onRefreshDeviceClick(View view) {
        // Cleared first so capture stays blocked until a new INFO reply proves the device ready. A
        // failed probe or a missing RD app leaves it false.
        deviceReady = false;
        if (selectedDevice == IDEMIA_MORPHO_L0) {
            if (isPackageInstalled("com.scl.rdservice")) {
                // For this device a fixed OTP broadcast is sent to its RD service before the INFO
                // request, and the INFO intent is pinned to that package.
                sendOtpBroadcast();
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.scl.rdservice");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l0);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == MANTRA_FINGERPRINT_MFS100) {
            if (isPackageInstalled("com.mantra.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == EVOLUTE_IDENTI5_L0) {
            if (isPackageInstalled("com.evolute.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.evolute_identi5_l0);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == PB_510) {
            // No installed-package check here; an exception from launch, such as no app handling
            // INFO, is reported as a missing RD app.
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_510);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == ARATEK_A600_L0) {
            // This device is never probed: the layout is hidden and deviceReady stays false, so
            // fingerprint capture cannot start with it.
            EsignUtils.showAlertDialog(ESignGateway.this, "Currently Aratek (A600) - L0 device is not accessible. Please try again after sometime.");
            deviceInfoLayout.setVisibility(View.GONE);
        } else if (selectedDevice == IDEMIA_MORPHO_L1) {
            if (isPackageInstalled("com.idemia.l1rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.idemia.l1rdservice");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l1);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == TITLE_MANTRA_FINGERPRINT_MFS110) {
            if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == TITLE_PB_1000) {
            // TITLE_PB_1000 replies with a single DeviceInfo document, so it uses
            // singleDeviceInfoLauncher.
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                singleDeviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_1000);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == TITLE_ACPL_L1) {
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_acpl_l1);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        }
    }

    /**
     * Positive button of the quit dialog. "InitializeESign" returns to Home with CLEAR_TOP.
     * "ASPMobileApp" first clears the ASP request held in eMudhraeSign's static fields and then
     * returns to Home.
     */
    private void onQuitConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        if (screenName.equalsIgnoreCase("InitializeESign")) {
            Intent intent = new Intent(ESignGateway.this, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (screenName.equalsIgnoreCase("ASPMobileApp")) {
            eMudhraeSign.aspId = "";
            eMudhraeSign.aspName = "";
            eMudhraeSign.txnId = "";
            eMudhraeSign.responseUrl = "";
            eMudhraeSign.responseCode = "";
            eMudhraeSign.noOfDocUrl = "";
            eMudhraeSign.initiatedFrom = "";
            Intent intent = new Intent(ESignGateway.this, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Finishes for every screenName, including values matching neither branch, which therefore
        // only close this screen.
        finish();
    }

    /**
     * Negative button of the quit dialog; it only closes the dialog and keeps the signing screen.
     */
    public static void onQuitCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which maps to
     * false. On API 30 and later, visibility of other packages also depends on the app's
     * package-visibility declarations.
     */
    public final boolean isPackageInstalled(String pkgName) {
        try {
            getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void handleDeviceInfo(int deviceId, String rdService, String deviceInfo) {
        try {
            Document doc1 = EsignUtils.parseXml(rdService);
            Document doc2 = EsignUtils.parseXml(deviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (doc1 != null && doc2 != null) {
                String status = EsignUtils.evaluateXPath(xPath, "/RDService/@status", doc1);
                String info = EsignUtils.evaluateXPath(xPath, "/RDService/@info", doc1);
                String deviceModel = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@mi", doc2);
                String deviceManufacturer = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@dpId", doc2);
                if (status.equalsIgnoreCase("READY")) {
                    // Matching is by substring. With deviceId MANTRA_FINGERPRINT_MFS100 and mi
                    // "MFS100 v2", the contains check passes; a reply from another model falls
                    // through to the mismatch branch.
                    if (deviceId == IDEMIA_MORPHO_L0 && deviceModel.contains("MSO1300")) {
                        deviceNameText.setText(getResources().getString(R.string.idemia_morpho_l0));
                    } else if (deviceId == MANTRA_FINGERPRINT_MFS100 && deviceModel.contains("MFS100")) {
                        deviceNameText.setText(getResources().getString(R.string.mantra_fingerprint_mfs100));
                    } else if (deviceId == EVOLUTE_IDENTI5_L0 && deviceManufacturer.contains("EVOLUTE")) {
                        deviceNameText.setText(getResources().getString(R.string.evolute_identi5_l0));
                    } else if (deviceId == PB_510 && deviceModel.contains("PB510")) {
                        deviceNameText.setText(getResources().getString(R.string.title_PB_510));
                    } else if (deviceId == IDEMIA_MORPHO_L1 && deviceModel.contains("CBME3RD")) {
                        deviceNameText.setText(getResources().getString(R.string.idemia_morpho_l1));
                    } else if (deviceId == TITLE_MANTRA_FINGERPRINT_MFS110 && deviceModel.contains("MFS110")) {
                        deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs110));
                    } else if (deviceId == TITLE_ACPL_L1 && deviceModel.contains("FM220U")) {
                        deviceNameText.setText(getResources().getString(R.string.title_acpl_l1));
                    } else {
                        setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_device_different_error));
                        return;
                    }
                    // The literal 1 is setDeviceStatus's "connected" code, not a device constant.
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    // A non-READY status shows the RDService info attribute as the alert text and
                    // marks the device not ready.
                    setDeviceStatus(DEVICE_NA, info);
                }
            } else {
                // If either document fails to parse, only a toast appears and deviceReady keeps
                // its earlier value, which a refresh has already set to false.
                EsignUtils.showDarkToast(ESignGateway.this, "Unable to find the device. Please try again.");
            }
        } catch (Exception e) {
            EsignUtils.showDarkToast(ESignGateway.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Sends a fixed OTP extra as an explicit broadcast to one RD service package, so only that
     * package receives it. Any exception is shown as a toast carrying its message.
     */
    public final void sendOtpBroadcast() {
        try {
            Intent intent = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
            intent.putExtra("OTP", "SCL-9999-8888-777");
            intent.setPackage("com.scl.rdservice");

            sendBroadcast(intent);
        } catch (Exception e) {
            EsignUtils.showDarkToast(ESignGateway.this, e.getMessage());
        }
    }

    /**
     * Interprets the face app's PidData reply. On success it stores the device attributes and the
     * Skey, Hmac and Data nodes in fields, then starts submitAadhaarAuth if the network is
     * available.
     */
    public final void handleFaceResponse(String faceInfo) {
        try {
            Document doc = EsignUtils.parseXml(faceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (doc == null) {
                EsignUtils.showDarkToast(ESignGateway.this, "Unable to complete the Face Authentication. Please try again");
            } else {
                String errCode = EsignUtils.evaluateXPath(xPath, "/PidData/Resp/@errCode", doc);
                // A missing errCode or "0" counts as success; any other value, such as "1", fails
                // with a toast.
                if (errCode == null || errCode.equalsIgnoreCase("0")) {
                    dpId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dpId", doc);
                    rdsId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsId", doc);
                    rdsVer = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsVer", doc);
                    deviceCode = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dc", doc);
                    deviceModel = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mi", doc);
                    deviceMc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mc", doc);
                    // The node strings are later Base64-encoded in submitAadhaarAuth the same way
                    // its OTP branch encodes the Skey, Data and Hmac elements it builds.
                    pidSkey = EsignUtils.nodeToString(doc, "Skey");
                    pidHmac = EsignUtils.nodeToString(doc, "Hmac");
                    pidData = EsignUtils.nodeToString(doc, "Data");
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        submitAadhaarAuth();
                    } else {
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else {
                    EsignUtils.showDarkToast(ESignGateway.this, "Unable to complete the Face Authentication. Please try again.");
                }
            }
        } catch (Exception e) {
            try {
                EsignUtils.showDarkToast(ESignGateway.this, "Unable to complete the Face Authentication. Please try again.");
            } catch (Exception ex) {
                EsignUtils.showDarkToast(ESignGateway.this, "Unable to complete the Face Authentication. Please try again.");
            }
        }
    }

    /**
     * Interprets a fingerprint capture. The DNC and DNR flags are checked only for
     * IDEMIA_MORPHO_L0, with DNC winning when both are set. For every other device the PidData is
     * parsed as in handleFaceResponse, and each failure re-enables the sign button.
     */
    public final void handleCaptureResult(int deviceId, String deviceInfo, String dnc, String dnr) {
        try {
            if (deviceId == IDEMIA_MORPHO_L0 && dnc != null && !dnc.equalsIgnoreCase("")) {
                performSignButton.setEnabled(true);
                EsignUtils.showDarkToast(ESignGateway.this, "Unable to find the device. Please disconnect and connect the device again.");
            } else if (deviceId == IDEMIA_MORPHO_L0 && dnr != null && !dnr.equalsIgnoreCase("")) {
                performSignButton.setEnabled(true);
                EsignUtils.showDarkToast(ESignGateway.this, "Device registration failed. Please disconnect and connect the device again.");
            } else {
                try {
                    Document doc = EsignUtils.parseXml(deviceInfo);
                    XPath xPath = XPathFactory.newInstance().newXPath();
                    if (doc == null) {
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, "Unable to capture the fingerprint. Please try again");
                    } else {
                        String errCode = EsignUtils.evaluateXPath(xPath, "/PidData/Resp/@errCode", doc);
                        // Same success rule as the face path: a null errCode or "0" proceeds,
                        // anything else stops.
                        if (errCode == null || errCode.equalsIgnoreCase("0")) {
                            dpId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dpId", doc);
                            rdsId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsId", doc);
                            rdsVer = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsVer", doc);
                            deviceCode = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dc", doc);
                            deviceModel = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mi", doc);
                            deviceMc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mc", doc);
                            pidSkey = EsignUtils.nodeToString(doc, "Skey");
                            pidHmac = EsignUtils.nodeToString(doc, "Hmac");
                            pidData = EsignUtils.nodeToString(doc, "Data");
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                progressDialog.show();
                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                progressDialog.setCancelable(false);
                                // Fields must be filled before this call, because
                                // submitAadhaarAuth reads pidSkey, pidData and pidHmac directly.
                                submitAadhaarAuth();
                            } else {
                                performSignButton.setEnabled(true);
                                EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                            }
                        } else {
                            performSignButton.setEnabled(true);
                            EsignUtils.showDarkToast(ESignGateway.this, "Unable to capture the fingerprint. Please try again.");
                        }
                    }
                } catch (Exception e) {
                    performSignButton.setEnabled(true);
                    EsignUtils.showDarkToast(ESignGateway.this, "Unable to capture the fingerprint. Please try again.");
                }
            }
        } catch (Exception e) {
            performSignButton.setEnabled(true);
            EsignUtils.showDarkToast(ESignGateway.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * deviceType 1 marks the device ready and shows the connected icon; any other value marks it
     * not ready. Either way the info row is made visible and statusInfo appears in an alert,
     * including the success message.
     */
    public final void setDeviceStatus(int deviceType, String statusInfo) {
        if (deviceType == 1) {
            deviceReady = true;
            deviceStatusText.setText(R.string.connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            deviceReady = false;
            deviceStatusText.setText(R.string.not_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }
        deviceInfoLayout.setVisibility(View.VISIBLE);
        EsignUtils.showAlertDialog(ESignGateway.this, statusInfo);
    }

    /**
     * Probe handler for devices replying with a single DeviceInfo document. The mi substring must
     * match the selection, for example "PB1000" for TITLE_PB_1000, or the device is reported as
     * different and left not ready.
     */
    public final void handleSingleDeviceInfo(int deviceId, String singleDeviceInfo) {
        try {
            Document doc = EsignUtils.parseXml(singleDeviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (doc == null) {
                EsignUtils.showAlertDialog(ESignGateway.this, "Unable to find the device. Please try again.");
            } else {
                String deviceModel = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@mi", doc);
                EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@dpId", doc);
                if (deviceId == ARATEK_A600_L0 && deviceModel.contains("A600")) {
                    deviceNameText.setText(R.string.title_aratek_l0);
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else if (deviceId == TITLE_PB_1000 && deviceModel.contains("PB1000")) {
                    deviceNameText.setText(R.string.title_PB_1000);
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_device_different_error));
                }
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(ESignGateway.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Sends the get-OTP request for Aadhaar signing and handles its reply on the main thread
     * through Retrofit's enqueue. On success it updates the OTP status line and button label,
     * counts the attempt, starts the resend timer and keeps the OTP transaction id in referenceId.
     */
    public final void requestAadhaarOtp() {
        try {
            String ts = EsignUtils.timestampIso();
            // KYC id, access token and account id are stored encrypted in preferences and
            // decrypted through the keystore just before use. A decryption failure lands in the
            // outer catch.
            String kyc = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__CURRENTKYCID__", ""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCESSTOKEN__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCOUNTID__", ""));
            // The stored eMudhraeSign.aadhaarNumber wins whenever it is non-empty; the typed field
            // is used only when it is "".
            String xml = XmlRequestBuilder.buildGetOtpAadhaarSigningRequest(ts, txnId, kyc, accessToken, accountId, eMudhraeSign.aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarInput.getText()).toString() : eMudhraeSign.aadhaarNumber, aadhaarInputType, "", responseCode);
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xml, PrefsHelper.getString(ESignGateway.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            ESignApi api = retrofit.create(ESignApi.class);
            // The OTP and Aadhaar sign requests send the XML URL-encoded, while the nonce and PIN
            // requests send raw XML. Each body must keep the form its endpoint uses.
            RequestBody body = RequestBody.create(URLEncoder.encode(xml), MediaType.parse("application/xml"));
            Call<OtpVerifyResponse> call = api.getOtpForAadhaarSigning(body);
            call.enqueue(new Callback<OtpVerifyResponse>() {
                @Override
                public void onResponse(@NonNull Call<OtpVerifyResponse> call, @NonNull Response<OtpVerifyResponse> response) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            String isValidAccessToken = response.body().getIsValidAccessToken();
                            // An isValidAccessToken other than "1" resets
                            // "__ISHIGHSECURITYENABLED__" to "false" and restarts onboarding with
                            // a cleared task stack.
                            if (isValidAccessToken.equalsIgnoreCase("1")) {
                                String status = response.body().getStatus();
                                if (status.equalsIgnoreCase("1")) {
                                    otpSuccessText.setVisibility(View.VISIBLE);
                                    // The label is compared with the literal "Resend OTP". A match
                                    // shows the resent message; otherwise the label is switched to
                                    // the resend text and the first-sent message is shown.
                                    String buttonText = aadhaarOtpButton.getText().toString();
                                    if (buttonText.equalsIgnoreCase("Resend OTP")) {
                                        otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_resent_success), response.body().getMobileNumber()));
                                    } else {
                                        aadhaarOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                        otpSuccessText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_success), response.body().getMobileNumber()));
                                    }
                                    // The attempt is recorded only after the server confirms, so
                                    // failed or rejected requests do not count toward
                                    // OtpLimitHelper's limit.
                                    OtpLimitHelper.recordAttempt();
                                    startResendTimer();
                                    referenceId = response.body().getOtpTxnId();
                                } else {
                                    otpSuccessText.setVisibility(View.GONE);
                                    // Error codes EMS-430 and EMS-230 are treated as a revoked
                                    // device and lead to the same reset and onboarding as an
                                    // invalid token; other codes only show the server's message.
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(ESignGateway.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent1 = new Intent(ESignGateway.this, OnboardUsingMobileNo.class);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent1);
                                        finish();
                                    } else {
                                        EsignUtils.showDarkToast(ESignGateway.this, response.body().getErrorMessage());
                                    }
                                }
                            } else {
                                EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                                PrefsHelper.putString(ESignGateway.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent1 = new Intent(ESignGateway.this, OnboardUsingMobileNo.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<OtpVerifyResponse> call, @NonNull Throwable t) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Counts down 60 s in 1 s steps, keeping the OTP button disabled and showing minutes and
     * remaining seconds. Example: 45000 ms left gives 0 minutes and 45 − 0 = 45 seconds. onFinish
     * re-enables the button with the resend label.
     */
    public final void startResendTimer() {
        try {
            otpTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    aadhaarOtpButton.setEnabled(false);
                    aadhaarOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value),
                            String.format(getResources().getString(R.string.title_otp_timer_for_resend),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
                }

                public void onFinish() {
                    if (otpTimer != null) {
                        otpTimer.cancel();
                    }
                    aadhaarOtpButton.setEnabled(true);
                    aadhaarOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            }.start();
        } catch (Exception e) {
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Builds and sends the Aadhaar authenticate-and-sign request. For OTP mode it first assembles
     * and encrypts the PID block itself; for fingerprint and face it reuses the blocks captured
     * earlier. The reply is then handled according to signingMode and screenName.
     */
    public final void submitAadhaarAuth() {
        try {
            String skeyB64, dataB64, hmacB64;

            if (pidType.equalsIgnoreCase("O")) {
                // One timestamp feeds the Pid ts attribute, the data encryption and the derivation
                // of the IV and AAD used for the Hmac, so all of them share one value.
                String ts = CryptoUtils.currentIstTimestamp();
                String partnerId = "";
                // The typed OTP is placed in a Pv element; its 6-character length was checked by
                // onPerformSignClick.
                String otpBlock = "<Pv otp=\"" + otpInput.getText().toString() + "\"/>";
                String ci = CryptoUtils.getCertExpiry(ESignGateway.this, eMudhraeSign.encryptionCertificate);
                // A fresh random AES key is made for each submission. This local byte[] shadows
                // the sessionKey field only inside this branch.
                byte[] sessionKey = CryptoUtils.generateAesKey();

                // The AES key is encrypted with RSA under eMudhraeSign.encryptionCertificate. Its
                // ci attribute is the certificate expiry that CryptoUtils reads from the same
                // certificate.
                byte[] encSkeyBytes = CryptoUtils.encryptWithRsa(sessionKey, ESignGateway.this, eMudhraeSign.encryptionCertificate);
                String skeyEncB64 = new String(org.bouncycastle.util.encoders.Base64.encode(encSkeyBytes));

                // The PID XML uses an empty wadh and is turned into bytes with getBytes(), the
                // platform default charset. The same bytes are both encrypted and hashed.
                byte[] pidXmlBytes = ("<Pid xmlns=\"http://www.uidai.gov.in/authentication/uid-auth-request-data/2.0\" ts=\"" + ts + "\" ver=\"2.0\" wadh=\"" + partnerId + "\">" + otpBlock + "</Pid>").getBytes();
                byte[] dataWithPrefix = CryptoUtils.encryptWithPrefix(pidXmlBytes, sessionKey, ts);
                String dataEncB64 = new String(org.bouncycastle.util.encoders.Base64.encode(dataWithPrefix));

                byte[] pidHash = CryptoUtils.sha256(pidXmlBytes);
                byte[] iv12 = CryptoUtils.trailingBytes12(ts);
                byte[] aad16 = CryptoUtils.trailingBytes16(ts);

                // The Hmac value is the SHA-256 of the plain PID XML, encrypted with AES-GCM under
                // the session key using the 12-byte IV and 16-byte AAD that CryptoUtils derives
                // from ts.
                byte[] hmacBytes = CryptoUtils.aesGcmProcess(true, sessionKey, iv12, aad16, pidHash);
                String hmacB64Local = new String(org.bouncycastle.util.encoders.Base64.encode(hmacBytes));

                // Each value is wrapped in its element (Skey with ci, Data with type "X", Hmac).
                // The whole element string is then Base64-encoded again for the request builder.
                String skeyXml = "<Skey ci=\"" + ci + "\">" + skeyEncB64 + "</Skey>";
                String dataXml = "<Data type=\"X\">" + dataEncB64 + "</Data>";
                String hmacXml = "<Hmac>" + hmacB64Local + "</Hmac>";

                skeyB64 = new String(org.bouncycastle.util.encoders.Base64.encode(skeyXml.getBytes(StandardCharsets.UTF_8)));
                dataB64 = new String(org.bouncycastle.util.encoders.Base64.encode(dataXml.getBytes(StandardCharsets.UTF_8)));
                hmacB64 = new String(org.bouncycastle.util.encoders.Base64.encode(hmacXml.getBytes(StandardCharsets.UTF_8)));
                dpId = "";
                rdsId = "";
                rdsVer = "";
                deviceCode = "";
                deviceModel = "";
                deviceMc = "";
            } else {
                // Fingerprint and face modes reuse the node strings stored by the capture
                // handlers; a capture must have succeeded first or these fields are still null.
                skeyB64 = new String(org.bouncycastle.util.encoders.Base64.encode(pidSkey.getBytes(StandardCharsets.UTF_8)));
                dataB64 = new String(org.bouncycastle.util.encoders.Base64.encode(pidData.getBytes(StandardCharsets.UTF_8)));
                hmacB64 = new String(org.bouncycastle.util.encoders.Base64.encode(pidHmac.getBytes(StandardCharsets.UTF_8)));

            }

            String ts = EsignUtils.timestampIso();
            // txnId is copied into a local before the request is built; the response handlers
            // below read the field itself.
            String capturedTxnId = txnId;
            String kyc = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__CURRENTKYCID__", ""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCESSTOKEN__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCOUNTID__", ""));

            String aadhaarNumber;
            if (eMudhraeSign.aadhaarNumber.equalsIgnoreCase("")) {
                aadhaarNumber = Objects.requireNonNull(aadhaarInput.getText()).toString();
            } else {
                aadhaarNumber = eMudhraeSign.aadhaarNumber;
            }

            // signingMode 0 goes out as "0" and every other value as "1". In OTP mode the device
            // fields are the empty strings set above.
            String xml = XmlRequestBuilder.buildAuthenticateAndAadhaarSignRequest(ts, capturedTxnId, kyc, accessToken, accountId, aadhaarNumber, aadhaarInputType, pidType, referenceId, consentBase64, sessionKey, "1.0", skeyB64, dataB64, hmacB64, responseCode, initiatedFrom, signingMode == 0 ? "0" : "1", rdsId, rdsVer, dpId, deviceCode, deviceModel, deviceMc);

            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xml, PrefsHelper.getString(ESignGateway.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            ESignApi api = retrofit.create(ESignApi.class);
            RequestBody body = RequestBody.create(URLEncoder.encode(xml), MediaType.parse("application/xml"));
            Call<AuthenticateandAadhaarSignResp> call = api.authenticateAndAadhaarSign(body);
            call.enqueue(new Callback<AuthenticateandAadhaarSignResp>() {
                @Override
                public void onResponse(@NonNull Call<AuthenticateandAadhaarSignResp> call, @NonNull Response<AuthenticateandAadhaarSignResp> response) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (response.body() != null) {
                            String isValidAccessToken = response.body().getIsValidAccessToken();
                            if (isValidAccessToken.equalsIgnoreCase("1")) {
                                String status = response.body().getStatus();
                                if (status.equalsIgnoreCase("1")) {
                                    // Mode 0 with initiatedFrom "Subscriber" saves the returned
                                    // document and opens the viewer. Mode 0 from any other
                                    // initiator shows ESignSuccessful. Any other mode receives
                                    // PKCS#7 data to embed locally.
                                    if (signingMode == 0) {
                                        if (initiatedFrom.equalsIgnoreCase("Subscriber")) {
                                            String docBase64 = response.body().getDocBase64();
                                            // The file lands in Documents/Signed PDF as
                                            // signedFileName + "_signed.pdf", for example
                                            // "T100_signed.pdf" for transaction "T100". The Signed
                                            // PDF folder is not created here, so it must already
                                            // exist.
                                            String customFileName = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) + File.separator + "Signed PDF" + File.separator + eMudhraeSign.signedFileName + "_signed.pdf";
                                            try (FileOutputStream fileOutputStream = new FileOutputStream(customFileName)) {
                                                // NO_WRAP decoding expects the document Base64 in
                                                // one line without line breaks.
                                                byte[] pdfAsBytes = android.util.Base64.decode(docBase64, android.util.Base64.NO_WRAP);
                                                fileOutputStream.write(pdfAsBytes);
                                            }
                                            Intent intent = new Intent(ESignGateway.this, ViewSignedDocument.class);
                                            intent.putExtra("signedDocPath", customFileName);
                                            intent.putExtra("responseCode", responseCode);
                                            intent.putExtra("txnId", txnId);
                                            intent.putExtra("signingMode", signingMode);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(ESignGateway.this, ESignSuccessful.class);
                                            intent.putExtra("screenName", screenName);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        // For the ASP app flow the PKCS#7 data goes back to the
                                        // calling app through eMudhraeSign.actionName with status
                                        // "1". The static request fields are cleared first, and
                                        // the method returns before any local PDF work.
                                        if (screenName.equalsIgnoreCase("ASPMobileApp")) {
                                            eMudhraeSign.aspId = "";
                                            eMudhraeSign.aspName = "";
                                            eMudhraeSign.txnId = "";
                                            eMudhraeSign.responseUrl = "";
                                            eMudhraeSign.responseCode = "";
                                            eMudhraeSign.noOfDocUrl = "";
                                            eMudhraeSign.initiatedFrom = "";
                                            Intent intent = new Intent(eMudhraeSign.actionName);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("status", "1");
                                            intent.putExtra("respPkcs7", response.body().getPkcs7Data());
                                            startActivity(intent);
                                            finish();
                                            return;
                                        }
                                        File inFile;
                                        // The source PDF is tempDocumentPath for
                                        // "InitializeESign". Otherwise the cache folder "Temp PDF"
                                        // is scanned for txnId + ".pdf" ignoring case; the last
                                        // match wins and also replaces tempDocumentPath.
                                        if (screenName.equalsIgnoreCase("InitializeESign")) {
                                            inFile = new File(tempDocumentPath);
                                        } else {
                                            inFile = null;
                                            File folder = new File(getExternalCacheDir() + File.separator + "Temp PDF");
                                            File[] listOfFiles = folder.listFiles();

                                            for (File file : listOfFiles) {
                                                if (file.getName().equalsIgnoreCase(txnId + ".pdf")) {
                                                    inFile = new File(file.getAbsolutePath());
                                                    tempDocumentPath = file.getAbsolutePath();
                                                }
                                            }
                                        }

                                        // signDocument reads tempDocumentPath, so the scan above
                                        // must run first for non-InitializeESign screens.
                                        byte[] signedPdf = signDocument(response.body().getPkcs7Data(), tempDocumentPath, txnId, pdfPassword);
                                        // The output name is the source name without its last
                                        // extension plus "_signed.pdf". Example: "ABC123.pdf"
                                        // gives "ABC123" and then "ABC123_signed.pdf" in
                                        // Documents/Signed PDF.
                                        String customFileName = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) + File.separator + "Signed PDF" + File.separator + inFile.getName().substring(0, inFile.getName().lastIndexOf(".")) + "_signed.pdf";

                                        try (OutputStream out = new FileOutputStream(customFileName)) {
                                            out.write(signedPdf);
                                        }

                                        // The temporary source PDF is deleted only after the
                                        // signed copy has been written; the boolean result of
                                        // delete is not checked.
                                        File deleteTempFile = new File(tempDocumentPath);
                                        deleteTempFile.delete();


                                        Intent intent = new Intent(ESignGateway.this, ViewSignedDocument.class);
                                        intent.putExtra("signedDocPath", customFileName);
                                        intent.putExtra("responseCode", responseCode);
                                        intent.putExtra("txnId", txnId);
                                        intent.putExtra("signingMode", signingMode);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // Any non-success status re-enables the button before the
                                    // error is shown.
                                    performSignButton.setEnabled(true);
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(ESignGateway.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent1 = new Intent(ESignGateway.this, OnboardUsingMobileNo.class);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent1);
                                        finish();
                                    } else {
                                        EsignUtils.showDarkToast(ESignGateway.this, response.body().getErrorMessage());
                                    }
                                }
                            } else {
                                // An invalid token also resets the high-security flag and restarts
                                // onboarding, just as the OTP request does.
                                performSignButton.setEnabled(true);
                                EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                                PrefsHelper.putString(ESignGateway.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent1 = new Intent(ESignGateway.this, OnboardUsingMobileNo.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                finish();
                            }
                        } else {
                            performSignButton.setEnabled(true);
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AuthenticateandAadhaarSignResp> call, @NonNull Throwable t) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        performSignButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            performSignButton.setEnabled(true);
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * First step of the PIN flow: fetches a nonce and an auth id, then continues with
     * authenticateEsign for signingMode 0 or authenticateEsignForHash otherwise. The progress
     * dialog shown by onPerformSignClick stays up through the second call.
     */
    public void requestNonce() {
        try {
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__CURRENTKYCID__", ""));
            // Both the request id and the auth transaction id come from the current time, in ISO
            // and compact forms.
            String reqId = EsignUtils.timestampIso();
            String authTxnId = EsignUtils.timestampCompact();
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCOUNTID__", ""));
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCESSTOKEN__", ""));
            String xml = XmlRequestBuilder.buildGetNonceRequest(kycId, reqId, authTxnId, accountId, accessToken);
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xml, PrefsHelper.getString(ESignGateway.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            ESignApi api = retrofit.create(ESignApi.class);
            RequestBody body = RequestBody.create(xml, MediaType.parse("application/xml"));
            Call<NonceModel> call = api.getNonce(body);
            call.enqueue(new Callback<NonceModel>() {
                @Override
                public void onResponse(@NonNull Call<NonceModel> call, @NonNull Response<NonceModel> response) {
                    try {
                        if (response.body() != null) {
                            String status = response.body().getStatus();
                            if (status.equalsIgnoreCase("1")) {
                                // On success the dialog is deliberately left showing; the chained
                                // call's callback dismisses it. Every failure branch here
                                // dismisses it and re-enables the button.
                                if (signingMode == 0) {
                                    authenticateEsign(response.body().getNonce(), response.body().getAuthID());
                                } else {
                                    authenticateEsignForHash(response.body().getNonce(), response.body().getAuthID());
                                }
                            } else {
                                progressDialog.dismiss();
                                performSignButton.setEnabled(true);
                                EsignUtils.showDarkToast(ESignGateway.this, response.body().getErrorMessage());
                            }
                        } else {
                            progressDialog.dismiss();
                            performSignButton.setEnabled(true);
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<NonceModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            performSignButton.setEnabled(true);
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Sends the PIN authentication for signingMode 0 and acts on the server's transaction status.
     * A completed signing either saves the returned PDF or shows ESignSuccessful, chosen by
     * initiatedFrom as in submitAadhaarAuth.
     */
    public final void authenticateEsign(String nonce, String authId) {
        try {
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__CURRENTKYCID__", ""));
            String capturedAspId = aspId;
            String timestamp = EsignUtils.timestampIso();
            String currentTxnId = txnId;
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCESSTOKEN__", ""));
            String currentResponseCode = responseCode;
            String pin = Objects.requireNonNull(otpView.getText()).toString();
            // The PIN itself is never sent: it is SHA-256 hex-hashed, and that hex string plus the
            // nonce is hashed again. A new nonce therefore yields a new value even for the same
            // PIN.
            String hex32 = EsignUtils.sha256Hex(pin);
            String pinHex = EsignUtils.sha256Hex(hex32 + nonce);
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCOUNTID__", ""));

            // The final "1" is passed as a fixed value; noOfDocUrl and responseUrl come from the
            // launching Intent.
            String xml = XmlRequestBuilder.buildAuthenticateESignRequest(kycId, capturedAspId, timestamp, currentTxnId, accessToken, currentResponseCode, pinHex, nonce, authId, noOfDocUrl, responseUrl, initiatedFrom, accountId, "1");
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xml, PrefsHelper.getString(ESignGateway.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            ESignApi api = retrofit.create(ESignApi.class);
            RequestBody body = RequestBody.create(xml, MediaType.parse("application/xml"));
            Call<AuthAndSignModel> call = api.authenticateAndESign(body);
            call.enqueue(new Callback<AuthAndSignModel>() {
                @Override
                public void onResponse(@NonNull Call<AuthAndSignModel> call, @NonNull Response<AuthAndSignModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            String isValidAccessToken = response.body().getIsValidAccessToken();
                            if (isValidAccessToken.equalsIgnoreCase("1")) {
                                String status = response.body().getStatus();
                                if (status.equalsIgnoreCase("1")) {
                                    String txnStatus = response.body().getTransactionStatus();
                                    // txnStatus "1" is success. "2" means the transaction was
                                    // already signed, and any other value is a failure; both of
                                    // those show a toast and close the screen.
                                    if (txnStatus.equals("1")) {
                                        if (initiatedFrom.equalsIgnoreCase("Subscriber")) {
                                            String docBase64 = response.body().getDocBase64();

                                            String customFileName = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) + File.separator + "Signed PDF" + File.separator + eMudhraeSign.signedFileName + "_signed.pdf";
                                            try (FileOutputStream fileOutputStream = new FileOutputStream(customFileName)) {
                                                byte[] pdfAsBytes = android.util.Base64.decode(docBase64, android.util.Base64.NO_WRAP);
                                                fileOutputStream.write(pdfAsBytes);
                                            }

                                            Intent i = new Intent(ESignGateway.this, ViewSignedDocument.class);
                                            i.putExtra("signedDocPath", customFileName);
                                            i.putExtra("responseCode", responseCode);
                                            i.putExtra("txnId", txnId);
                                            i.putExtra("signingMode", signingMode);
                                            startActivity(i);
                                            finish();

                                        } else {
                                            Intent intent = new Intent(ESignGateway.this, ESignSuccessful.class);
                                            intent.putExtra("screenName", screenName);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else if (txnStatus.equals("2")) {
                                        performSignButton.setEnabled(true);
                                        EsignUtils.showDarkToast(ESignGateway.this, "Signing is already completed for this transaction.");
                                        finish();
                                    } else {
                                        performSignButton.setEnabled(true);
                                        EsignUtils.showDarkToast(ESignGateway.this, "Transaction failed. Signing couldn't be completed.");
                                        finish();
                                    }
                                } else {
                                    performSignButton.setEnabled(true);
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(ESignGateway.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent1 = new Intent(ESignGateway.this, OnboardUsingMobileNo.class);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent1);
                                        finish();
                                    } else {
                                        EsignUtils.showDarkToast(ESignGateway.this, response.body().getErrorMessage());
                                    }
                                }
                            } else {
                                // An invalid token here shows the server's own error message
                                // rather than the generic server error, then resets onboarding.
                                performSignButton.setEnabled(true);
                                EsignUtils.showDarkToast(ESignGateway.this, response.body().getErrorMessage());
                                PrefsHelper.putString(ESignGateway.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent1 = new Intent(ESignGateway.this, OnboardUsingMobileNo.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                finish();
                            }
                        } else {
                            performSignButton.setEnabled(true);
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AuthAndSignModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            performSignButton.setEnabled(true);
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Hash-mode counterpart of authenticateEsign. The reply carries PKCS#7 data, which is embedded
     * into the local PDF with the same source-file lookup, naming and temp-file deletion as
     * submitAadhaarAuth.
     */
    public void authenticateEsignForHash(String nonce, String authId) {
        try {
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__CURRENTKYCID__", ""));
            String capturedAspId = aspId;
            String timestamp = EsignUtils.timestampIso();
            String currentTxnId = txnId;
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCESSTOKEN__", ""));
            String currentResponseCode = responseCode;
            String pin = Objects.requireNonNull(otpView.getText()).toString();
            String hex32 = EsignUtils.sha256Hex(pin);
            // Same double SHA-256 over the PIN and then hex plus nonce as in authenticateEsign.
            String pinHashForAuth = EsignUtils.sha256Hex(hex32 + nonce);
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__ACCOUNTID__", ""));

            String xml = XmlRequestBuilder.buildAuthenticateESignForHashRequest(kycId, capturedAspId, timestamp, currentTxnId, accessToken, currentResponseCode, pinHashForAuth, responseUrl, initiatedFrom, nonce, authId, accountId);
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xml, PrefsHelper.getString(ESignGateway.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            ESignApi api = retrofit.create(ESignApi.class);
            RequestBody body = RequestBody.create(xml, MediaType.parse("application/xml"));
            Call<AuthenticateandeSignforHashModel> call = api.authenticateAndESignForHash(body);

            call.enqueue(new Callback<AuthenticateandeSignforHashModel>() {
                @Override
                public void onResponse(@NonNull Call<AuthenticateandeSignforHashModel> call, @NonNull Response<AuthenticateandeSignforHashModel> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            String isValidAccessToken = response.body().getIsValidAccessToken();
                            if (isValidAccessToken.equalsIgnoreCase("1")) {
                                String status = response.body().getStatus();
                                // Unlike authenticateEsign, there is no transaction status check
                                // and no ASP app shortcut; any status other than "1" only shows
                                // the server message.
                                if (status.equalsIgnoreCase("1")) {
                                    File inFile;
                                    if (screenName.equalsIgnoreCase("InitializeESign")) {
                                        inFile = new File(tempDocumentPath);
                                    } else {
                                        inFile = null;
                                        File folder = new File(getExternalCacheDir() + File.separator + "Temp PDF");
                                        File[] listOfFiles = folder.listFiles();

                                        for (File file : listOfFiles) {
                                            if (file.getName().equalsIgnoreCase(txnId + ".pdf")) {
                                                inFile = new File(file.getAbsolutePath());
                                                tempDocumentPath = file.getAbsolutePath();
                                            }
                                        }
                                    }

                                    byte[] signedPdf = signDocument(response.body().getPkcs7Data(), tempDocumentPath, txnId, pdfPassword);
                                    // Example: source "T100.pdf" becomes "T100_signed.pdf"; the
                                    // Signed PDF folder must already exist.
                                    String customFileName = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)) + File.separator + "Signed PDF" + File.separator + inFile.getName().substring(0, inFile.getName().lastIndexOf(".")) + "_signed.pdf";

                                    try (OutputStream out = new FileOutputStream(customFileName)) {
                                        out.write(signedPdf);
                                    }

                                    File deleteTempFile = new File(tempDocumentPath);
                                    deleteTempFile.delete();


                                    Intent i = new Intent(ESignGateway.this, ViewSignedDocument.class);
                                    i.putExtra("signedDocPath", customFileName);
                                    i.putExtra("responseCode", responseCode);
                                    i.putExtra("txnId", txnId);
                                    i.putExtra("signingMode", signingMode);
                                    startActivity(i);
                                    finish();
                                } else {
                                    performSignButton.setEnabled(true);
                                    EsignUtils.showDarkToast(ESignGateway.this, response.body().getErrorMessage());
                                }
                            } else {
                                performSignButton.setEnabled(true);
                                EsignUtils.showDarkToast(ESignGateway.this, response.body().getErrorMessage());
                                PrefsHelper.putString(ESignGateway.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent1 = new Intent(ESignGateway.this, OnboardUsingMobileNo.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                finish();
                            }
                        } else {
                            performSignButton.setEnabled(true);
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AuthenticateandeSignforHashModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        performSignButton.setEnabled(true);
                        EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            performSignButton.setEnabled(true);
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Posted one second after the picker returns. It reads selectedDevice when it runs, not when
     * it was posted.
     */
    private void onDeviceSelectedDelayed() {
        onDeviceSelected(selectedDevice);
    }

    /**
     * Probes the chosen device with its RD service INFO request. The parameter shadows the field,
     * which each branch sets again explicitly. DEVICE_NA only alerts; a missing RD app or a launch
     * exception marks the device not ready.
     */
    public final void onDeviceSelected(int selectedDevice) {
        // Closes the dialog opened in onDeviceSelectResult before any alert or probe can appear.
        progressDialog.cancel();
        if (selectedDevice == DEVICE_NA) {
            EsignUtils.showAlertDialog(ESignGateway.this, "Please select the Fingerprint Device.");
        } else if (selectedDevice == IDEMIA_MORPHO_L0) {
            this.selectedDevice = IDEMIA_MORPHO_L0;
            // As in onRefreshDeviceClick, this device gets the OTP broadcast before an INFO intent
            // pinned to its package.
            if (isPackageInstalled("com.scl.rdservice")) {
                sendOtpBroadcast();
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.scl.rdservice");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l0);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == MANTRA_FINGERPRINT_MFS100) {
            this.selectedDevice = MANTRA_FINGERPRINT_MFS100;
            if (isPackageInstalled("com.mantra.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == EVOLUTE_IDENTI5_L0) {
            this.selectedDevice = EVOLUTE_IDENTI5_L0;
            if (isPackageInstalled("com.evolute.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.evolute_identi5_l0);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == PB_510) {
            this.selectedDevice = PB_510;
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_510);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == ARATEK_A600_L0) {
            this.selectedDevice = ARATEK_A600_L0;
            EsignUtils.showAlertDialog(ESignGateway.this, "Currently Aratek (A600) - L0 device is not accessible. Please try again after sometime.");
            deviceInfoLayout.setVisibility(View.GONE);
        } else if (selectedDevice == IDEMIA_MORPHO_L1) {
            this.selectedDevice = IDEMIA_MORPHO_L1;
            if (isPackageInstalled("com.idemia.l1rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.idemia.l1rdservice");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l1);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == TITLE_MANTRA_FINGERPRINT_MFS110) {
            this.selectedDevice = TITLE_MANTRA_FINGERPRINT_MFS110;
            if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == TITLE_PB_1000) {
            this.selectedDevice = TITLE_PB_1000;
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                singleDeviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_1000);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == TITLE_ACPL_L1) {
            this.selectedDevice = TITLE_ACPL_L1;
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                deviceInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_acpl_l1);
                setDeviceStatus(DEVICE_NA, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        }
    }

    /**
     * Builds the agreement line as one spannable string. The first span flips agreementSwitch
     * without an underline; the second opens the subscriber agreement document through
     * ACTION_VIEW, drawn as an underlined link. The spans are placed relative to the builder's
     * length just after each append.
     */
    public final void applySubscriberAgreementLinks(TextView tv, String agreementText, String subscriberAgreement) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append(agreementText).append(" ");
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    agreementSwitch.setChecked(!agreementSwitch.isChecked());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, builder.length() - agreementText.length(), builder.length(), 0);

            // The second span runs from the total length minus subscriberAgreement's length to the
            // end. Example: total 30 with a 12-character label covers positions 18 to 30.
            builder.append(subscriberAgreement);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent viewLink = new Intent(Intent.ACTION_VIEW);
                    viewLink.setData(Uri.parse("http://esign-provider.example/Repository/cps/eKYC-Subscriber-Agreement.pdf"));
                    startActivity(viewLink);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // linkColor comes from the TextView's link text color, so the document label
                    // follows the theme.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
            }, builder.length() - subscriberAgreement.length(), builder.length(), 0);

            // LinkMovementMethod is what delivers taps to ClickableSpans; without it neither span
            // reacts.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(builder, TextView.BufferType.SPANNABLE);
        } catch (Exception ignored) {
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Embeds a precomputed Base64 PKCS#7 signature into an existing signature field of the PDF at
     * filePath and returns the resulting bytes. Nothing is written to disk here, and the reader is
     * closed even when signing throws.
     */
    public static byte[] signDocument(final String signature, String filePath, String txnId, String password) throws Exception
    {
        String sigName = "";
        byte[] signedPdf;
        PdfReader reader = null;
        try {
            // "null" (or none) means the document has no password, as InitializeESign sends it.
            reader = password == null || password.equals("null") ? new PdfReader(filePath) : new PdfReader(filePath, password.getBytes());

            // The first signature field whose name contains txnId is used. Example: with txnId
            // "T100", fields "sig_T100" and "sig_T200" select "sig_T100". With no match, sigName
            // stays "".
            ArrayList<String> al = reader.getAcroFields().getSignatureNames();
            for(String tmpStr: al)
            {
                if(tmpStr.contains(txnId))
                {
                    sigName = tmpStr;
                    break;
                }
            }

            // Decoded with Bouncy Castle's Base64, so it works on every API level, unlike
            // java.util.Base64.
            final byte[] sigBytes = org.bouncycastle.util.encoders.Base64.decode(signature);

            FixedSignatureContainer external = new FixedSignatureContainer(sigBytes);

            ByteArrayOutputStream baosSignedPdf = new ByteArrayOutputStream();
            // signDeferred fills the chosen field's reserved signature space with the bytes from
            // the container and writes the full PDF into the byte stream.
            MakeSignature.signDeferred(reader, sigName, baosSignedPdf, external);

            signedPdf = baosSignedPdf.toByteArray();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return signedPdf;
    }

    /**
     * In hash mode (signingMode 1) Back asks for confirmation through showQuitDialog. Otherwise it
     * closes the screen, first starting Home with CLEAR_TOP when screenName is "InitializeESign".
     */
    @Override
    public void onBackPressed() {
        if (signingMode == 1) {
            showQuitDialog();
        } else {
            if (screenName.equalsIgnoreCase("InitializeESign")) {
                Intent intent = new Intent(ESignGateway.this, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Shows a non-cancelable confirmation built from dialog_alert_message, so only its buttons
     * close it: Quit goes to onQuitConfirmed, Cancel to onQuitCancelled. If building it throws, a
     * long toast shows a similar warning and the screen stays open.
     */
    public final void showQuitDialog() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(ESignGateway.this);
            View dialogAlert = layoutInflater.inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(ESignGateway.this);
            materialAlertDialogBuilder.setView(dialogAlert);
            AppCompatTextView textResult = dialogAlert.findViewById(R.id.tv_alert_msg);
            textResult.setText("Are you sure do you want to quit the Signing process? As you have opted for Offline Storage, If you sign this transaction later from different eSign platform your signed document may not be accessible.");
            materialAlertDialogBuilder.setCancelable(false).setPositiveButton("Quit Process", (dialog, which) -> onQuitConfirmed(dialog, which)).setNegativeButton("Cancel", (dialog, which) -> onQuitCancelled(dialog, which));
            AlertDialog dialog = materialAlertDialogBuilder.create();
            dialog.show();
        } catch (Exception ignored) {
            Toast.makeText(ESignGateway.this, "Are you sure do you want quit the Signing process ? As you have opted for Offline Storage, If you sign later from different eSign platform you may loose the signed document.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the transaction from the Intent, binds views, chooses the PIN or Aadhaar form and the
     * OTP, fingerprint or face sub-layout, and wires the listeners. The whole body is in one try,
     * so any failure shows a generic toast and skips the remaining setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esign_gateway);

        try {
            // Without extras every field keeps its initial value, so signingType stays null and
            // the later signingType check throws into the catch.
            if (getIntent().getExtras() != null) {
                aspId = getIntent().getStringExtra("aspId");
                aspName = getIntent().getStringExtra("aspName");
                txnId = getIntent().getStringExtra("txnId");
                responseUrl = getIntent().getStringExtra("responseURL");
                responseCode = getIntent().getStringExtra("responseCode");
                noOfDocUrl = getIntent().getStringExtra("noOfDocURL");
                initiatedFrom = getIntent().getStringExtra("initiatedFrom");
                screenName = getIntent().getStringExtra("screenName");
                tempDocumentPath = getIntent().getStringExtra("tempDocumentPath");
                pdfPassword = getIntent().getStringExtra("pdfPassword");
                // signingMode defaults to 0, the server-signed mode, when the extra is absent.
                signingMode = getIntent().getIntExtra("signingMode", 0);
                signingType = getIntent().getStringExtra("signingType");
                pidType = getIntent().getStringExtra("pidType");
                username = getIntent().getStringExtra("username");
            }
            // A file signed on the server is saved as <transaction id>_signed.pdf.
            eMudhraeSign.signedFileName = txnId;

            // The dialog must exist before any listener is wired, since every click handler and
            // callback shows or dismisses it.
            progressDialog = new ProgressDialog(ESignGateway.this, R.style.dalveTixProgressDialogStyle);

            Toolbar toolbar = findViewById(R.id.toolbar_esign_gateway);
            setSupportActionBar(toolbar);

            AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                toolbarTitle.setText(getResources().getString(R.string.title_esign_user_auth));
            }

            TextView aspNameResult = findViewById(R.id.tv_eg_asp_name_result);
            TextView kycIdResult = findViewById(R.id.tv_eg_kyc_id_result);
            TextView usernameResult = findViewById(R.id.tv_eg_username_result);
            TextView txnIdResult = findViewById(R.id.tv_eg_txn_id_result);

            LinearLayoutCompat otpEsignLayout = findViewById(R.id.ll_eg_esign);
            otpView = findViewById(R.id.pin_view_main);
            agreementSwitch = findViewById(R.id.sc_eg_agreement);
            TextView agreementResult = findViewById(R.id.tv_eg_agreement);

            LinearLayoutCompat aadhaarEsignLayout = findViewById(R.id.ll_eg_aadhaar_esign);
            TextView aadhaarNoHeader = findViewById(R.id.tv_eg_ae_aadhaar_no_header);
            TextView aadhaarNo = findViewById(R.id.tv_eg_ae_aadhaar_no);
            TextInputLayout aadhaarNoInputLayout = findViewById(R.id.til_eg_ae_aadhaar_no);
            aadhaarInput = findViewById(R.id.tie_eg_ae_aadhaar_no);
            TextView aadhaarHelperText = findViewById(R.id.tv_eg_ae_aadhaar_no_helper);
            otpLayout = findViewById(R.id.ll_eg_ae_at_otp);
            bioLayout = findViewById(R.id.ll_eg_ae_at_bio);
            faceAuthLayout = findViewById(R.id.ll_eg_ae_at_face_auth);
            deviceSelectInput = findViewById(R.id.tie_eg_ae_select_device);
            TextInputLayout deviceSelectInputLayout = findViewById(R.id.til_eg_ae_select_device);
            otpSuccessText = findViewById(R.id.tv_eg_ae_success_aadhaar_otp);
            otpInput = findViewById(R.id.tie_eg_ae_aadhaar_otp);
            consentCheckBox = findViewById(R.id.chkbox_eg_ae_aadhaar_agreement);
            aadhaarOtpButton = findViewById(R.id.btn_eg_ae_get_aadhaar_otp);
            refreshDeviceButton = findViewById(R.id.iv_eg_ae_refresh_device_info);
            deviceInfoLayout = findViewById(R.id.ll_eg_ae_device_info);
            deviceNameText = findViewById(R.id.tv_eg_ae_device_name);
            deviceStatusText = findViewById(R.id.tv_eg_ae_device_status);
            deviceStatusIcon = findViewById(R.id.iv_eg_ae_device_status);

            aspNameResult.setText(aspName);
            // The KYC id is decrypted from preferences only for display here; the requests decrypt
            // it again when they are built.
            kycIdResult.setText(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ESignGateway.this, "__CURRENTKYCID__", "")));
            // eMudhraeSign.userName takes priority; the Intent's username is shown only when it is
            // null or "".
            if (eMudhraeSign.userName == null || eMudhraeSign.userName.equalsIgnoreCase("")) {
                usernameResult.setText(username);
            } else {
                usernameResult.setText(eMudhraeSign.userName);
            }
            txnIdResult.setText(txnId);

            // The PIN form also installs the agreement text spans and registers this activity as
            // the PIN completion listener.
            if (signingType.equalsIgnoreCase("1")) {
                aadhaarEsignLayout.setVisibility(View.GONE);
                otpEsignLayout.setVisibility(View.VISIBLE);
                otpView.requestFocus();

                applySubscriberAgreementLinks(agreementResult, getResources().getString(R.string.title_esign_agreement), getResources().getString(R.string.title_subscriber_agreement));
                otpView.setOtpCompletionListener(this);
            } else {
                aadhaarEsignLayout.setVisibility(View.VISIBLE);
                otpEsignLayout.setVisibility(View.GONE);

                // A masked number or known last digits hides the input and shows a masked label.
                // For example, last digits "1234" display as "XXXX XXXX 1234". In that case the
                // typed field stays empty and aadhaarInputType stays "T".
                if (eMudhraeSign.aadhaarMasked || !eMudhraeSign.aadhaarLastDigits.equalsIgnoreCase("")) {
                    aadhaarNoInputLayout.setVisibility(View.GONE);
                    aadhaarHelperText.setVisibility(View.GONE);

                    aadhaarNoHeader.setVisibility(View.VISIBLE);
                    aadhaarNo.setVisibility(View.VISIBLE);
                    aadhaarNo.setText("XXXX XXXX " + eMudhraeSign.aadhaarLastDigits);
                } else {
                    aadhaarNoHeader.setVisibility(View.GONE);
                    aadhaarNo.setVisibility(View.GONE);

                    aadhaarNoInputLayout.setVisibility(View.VISIBLE);
                    aadhaarHelperText.setVisibility(View.VISIBLE);
                }
            }

            // The type is recomputed after every edit. A 16-character VID shortened to 15 becomes
            // "A" and then fails the 12-character check in onPerformSignClick.
            aadhaarInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // 16 digits is a Virtual ID, anything else is treated as an Aadhaar number
                    if (editable.length() == 16) {
                        aadhaarInputType = "V";
                    } else {
                        aadhaarInputType = "A";
                    }
                }
            });

            // Registered after the form is set up, so no consent screen is launched while onCreate
            // configures the views.
            consentCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onConsentToggled(compoundButton, isChecked));

            // "F" shows the device picker layout and "O" the OTP layout; any other value shows the
            // face layout, though only "P" starts a face capture.
            if (pidType.equalsIgnoreCase("F")) {
                bioLayout.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
                faceAuthLayout.setVisibility(View.GONE);
            } else if (pidType.equalsIgnoreCase("O")) {
                otpLayout.setVisibility(View.VISIBLE);
                bioLayout.setVisibility(View.GONE);
                faceAuthLayout.setVisibility(View.GONE);
            } else {
                otpLayout.setVisibility(View.GONE);
                bioLayout.setVisibility(View.GONE);
                faceAuthLayout.setVisibility(View.VISIBLE);
            }

            aadhaarOtpButton.setOnClickListener(v -> onGetOtpClick(v));

            deviceSelectInput.setOnClickListener(v -> onSelectDeviceClick(v));

            // The sign button is bound last, after the fields its handler reads have been bound.
            performSignButton = findViewById(R.id.btn_eg_perform_sign);
            performSignButton.setOnClickListener(v -> onPerformSignClick(v));

            refreshDeviceButton.setOnClickListener(v -> onRefreshDeviceClick(v));
        } catch (Exception ignored) {
            EsignUtils.showDarkToast(ESignGateway.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The toolbar's up arrow behaves like Back, including the hash-mode quit confirmation; the
     * super result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the resend countdown so its callbacks do not update the OTP button after the activity
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelOtpTimer();
    }

    /**
     * Safe to call before any OTP was requested, since the timer is null until the first
     * successful OTP response.
     */
    public final void cancelOtpTimer() {
        if (otpTimer != null) {
            otpTimer.cancel();
        }
    }

    /**
     * Completing the PIN triggers nothing; onPerformSignClick reads otpView's text when the button
     * is pressed.
     */
    @Override
    public void onOtpCompleted(String otp) {
    }

    /**
     * ExternalSignatureContainer that returns signature bytes produced elsewhere, letting
     * signDocument fill a deferred signature field with the server's PKCS#7 data.
     */
    public static class FixedSignatureContainer implements ExternalSignatureContainer {
        public final byte[] signature;

        /**
         * Keeps the given array reference as it is, without copying it.
         */
        public FixedSignatureContainer(byte[] signature) {
            this.signature = signature;
        }

        @Override
        public byte[] sign(InputStream data) throws GeneralSecurityException {
            // The signature is already computed; the data is not used
            return signature;
        }

        /**
         * Any caller that asks this container to edit the signature dictionary gets an
         * UnsupportedOperationException instead.
         */
        @Override
        public void modifySigningDictionary(PdfDictionary signDic) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
