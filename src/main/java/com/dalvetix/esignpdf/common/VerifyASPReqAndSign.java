/*
 * Runs one Aadhaar eSign transaction on screen, from an app-version check through identity capture
 * to a signed or cancelled result that is handed back to the calling activity. onCreate reads the
 * transaction reference and an optional encrypted Aadhaar value from the launching intent.
 * validateAppVersion then chains into fetchTransactionDetails, whose reply sets authMode,
 * inputType, maxAttempts and which input panel is visible. The user then gets an OTP, picks and
 * checks a fingerprint or iris device, or runs face capture; the biometric and face handlers copy
 * the captured PID parts into the shared device* fields and call submitSigningRequest. A
 * successful signing, a completed cancellation and fatal setup errors reach finishWithResult,
 * which returns responseXML, status and errorMsg with RESULT_FIRST_USER. Almost all state lives in
 * mutable fields shared by click handlers, activity-result callbacks and Retrofit callbacks, so
 * the order in which they run decides what each request carries.
 */
package com.dalvetix.esignpdf.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.CryptoUtils;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.OtpLimitHelper;
import com.dalvetix.esignpdf.helper.PasswordMaskTransformation;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.postlogin.views.AadhaarConsent;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.EsignApiService;
import com.dalvetix.esignpdf.webapi.interfaces.EsignService;
import com.dalvetix.esignpdf.webapi.models.requests.RequestHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateversion.AppVersionInfo;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateversion.ValidateVersionRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.cancelsigning.CancelSigningDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v6.cancelsigning.CancelSigningRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v6.esigntxndetails.EsignTxnDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v6.esigntxndetails.EsignTxnRequest;
import com.dalvetix.esignpdf.webapi.models.response.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v6.OtpTransactionResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.PerformeSignV2SigningResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.cancelsigning.CancelSigningResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.esigntxndetails.EsignTxnDetailsResp;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All listeners, activity-result callbacks and Retrofit enqueue callbacks here are delivered on
 * the main thread, and none of the shared fields is locked. A field written by one callback is
 * simply what the next request-building method reads, so the order of calls matters.
 */
public class VerifyASPReqAndSign extends AppCompatActivity {

    public static final Log LOG = LogFactory.getLog(VerifyASPReqAndSign.class);

    /**
     * Blocking dialog used around each network call and device hand-off. Every show is followed by
     * setContentView with the custom layout and setCancelable(false), so the user cannot dismiss
     * it. The matching callback dismisses it once a reply, failure or exception arrives.
     */
    public ProgressDialog progressDialog;
    public ContentLoadingProgressBar progressBar;
    /**
     * Bound once in onCreate. After fetchTransactionDetails succeeds, exactly one of otpLayout,
     * fingerprintLayout and faceAuthLayout is visible, according to authMode.
     */
    public LinearLayoutCompat errorLayout, refreshDeviceInfoLayout, otpLayout, fingerprintLayout, faceAuthLayout, deviceInfoLayout;
    public AppCompatTextView errorText, aspNameText, aspIdText, txnIdText, deviceNameText, deviceStatusText, aadhaarHeaderText, aadhaarNoText, aadhaarHelperText, successOtpText, deviceInfoTitle;
    public Button retryButton, getOtpButton, signButton;
    public AppCompatImageView deviceStatusIcon;
    public TextInputEditText aadhaarInput, otpInput, selectDeviceInput;
    public TextInputLayout aadhaarInputLayout;
    public MaterialCheckBox consentCheckBox;
    public NestedScrollView contentScrollView;

    //variables
    public int selectedDevice = 0;
    /**
     * authMode is "F" fingerprint, "I" iris, "O" OTP, and any other value means face; it stays "F"
     * until the server reply replaces it. inputType is "T" when the server supplied the number,
     * "A" for a 12-digit Aadhaar entry and "V" for a 16-digit VID. aadhaarTxnId comes from the OTP
     * reply, authKey and consentBase64 from the consent screen, and authData from the server's
     * responseCode.
     */
    public String aadhaarNumber = "", authMode = "F", inputType = "T", aadhaarTxnId = "", authKey = "", consentBase64 = "", txnStatusText = "", authData = "", aspValue = "";
    /**
     * The device fields hold the parts of the last accepted biometric or face PID block and are
     * read by submitSigningRequest. In OTP mode, the six device attribute fields are overwritten
     * with empty strings. aadhaarTxnRef and aadhaarEncryptValue come from the launching intent.
     */
    public String deviceSkey, deviceHmac, deviceData, deviceRdsId, deviceRdsVer, deviceDpId, deviceDc, deviceMi, deviceMc, aadhaarTxnRef, aadhaarEncryptValue = "";
    /**
     * isAadhaarEncrypted is true when the intent carried a non-empty encrypted value; it disables
     * number entry and skips every check on typed digits. deviceReady turns true only through
     * updateDeviceStatus(1) or device index 10, and a refresh clears it first.
     */
    public boolean isAadhaarEncrypted, consentChanging = false, deviceReady = false;

    /**
     * Zero means no limit. Otherwise the counters are compared with == against this value from the
     * server's userMaxAuthAttempt; for example, with 3, the fourth request is refused once the
     * counter reads 3.
     */
    public int maxAttempts = 0;
    /**
     * Raised on every OTP reply and on every OTP network failure, so failed calls also use up
     * attempts.
     */
    public int otpAttemptCount = 0;
    /**
     * One counter for signing attempts in all auth modes, raised on each signing reply or failure.
     * It is checked before OTP, fingerprint, iris and face signing alike.
     */
    public int esignAttemptCount = 0;
    public CountDownTimer resendTimer;
    /**
     * Running text of OTP and eSign outcomes, seeded from the server's attemptsErrorMsg. Each
     * outcome is appended as "OTP Attempt 1-No Action Send OTP | " or "eSign Attempt 2-<server
     * message> | ". cancelSigningRequest sends it as the error message.
     */
    public String attemptLog = "";
    /**
     * Base64 XML from a successful signing or cancellation reply. It is returned to the caller
     * only after the user taps OK in the dialog that showAlertThenFinish raises.
     */
    public String signedResponseXml;

    /**
     * Taken from the intent extra aadhaarLast4Digits. When it is non-empty, a typed 12-digit
     * number must end with these four characters before an OTP or a signature is requested.
     */
    public String aadhaarLast4;
    //Launchers
    public ActivityResultLauncher<Intent> selectDeviceLauncher, consentLauncher,
            fingerprintInfoLauncher, irisInfoLauncher, aratekInfoLauncher, faceAuthLauncher, fingerprintCaptureLauncher, irisCaptureLauncher;

    {
        // registerForActivityResult must run before the activity reaches STARTED. An instance
        // initializer runs during construction, ahead of onCreate, which satisfies that rule. Each
        // launcher is tied to the one result method named beside it.
        selectDeviceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDeviceSelected);
        consentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onConsentResult);
        fingerprintInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFingerprintInfoResult);
        irisInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onIrisInfoResult);
        aratekInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAratekInfoResult);
        faceAuthLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFaceAuthResult);
        fingerprintCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFingerprintCaptured);
        irisCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onIrisCaptured);
    }

    /**
     * Reads the selector screen's reply: deviceName sets the label, and deviceSelected sets the
     * index. The progress dialog then stays up for one second before the fingerprint or iris
     * handler runs, and that handler cancels the dialog as its first step.
     */
    private void onDeviceSelected(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        if (data == null) return;

        String selectedDeviceName = data.getStringExtra("deviceName");
        // A missing extra gives 0, which the later handler reports as "please select a device"
        // rather than launching anything.
        selectedDevice = data.getIntExtra("deviceSelected", 0);

        if (selectedDeviceName != null) {
            selectDeviceInput.setText(String.format(selectedDeviceName));
        } else {
            // Without a name, the choice is treated as none, so the label falls back to the
            // placeholder and index 0 is passed on.
            selectedDevice = 0;
            selectDeviceInput.setText(getResources().getString(R.string.title_select_device));
        }
        progressDialog.show();
        progressDialog.setContentView(R.layout.component_progress_dialog);
        progressDialog.setCancelable(false);
        // Only "F" goes to the fingerprint handler. Every other mode, which in practice is "I"
        // because the selector sits in fingerprintLayout, goes to the iris handler.
        if (authMode.equalsIgnoreCase("F")) {
            // A Handler created here is bound to the main looper, so the delayed handler runs on
            // the UI thread, like the other callbacks.
            new Handler().postDelayed(() -> this.onFingerprintDeviceSelected(selectedDevice), 1000);
        } else {
            new Handler().postDelayed(() -> this.onIrisDeviceSelected(selectedDevice), 1000);
        }
    }

    /**
     * On RESULT_OK, the consent screen must return an intent; requireNonNull throws if it does
     * not, and nothing here catches that. authKey is later placed in the face PID options and in
     * the signing request, and consentBase64 goes into the signing request.
     */
    private void onConsentResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            authKey = Objects.requireNonNull(intent).getStringExtra("key");
            consentBase64 = intent.getStringExtra("consentBase64");
            // If the box was already checked by the tap, this call changes nothing and the
            // checked-change listener does not fire again.
            consentCheckBox.setChecked(true);
        }

        // Only an explicit cancel unchecks the box. Any other non-OK result code leaves it as the
        // tap left it.
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            consentCheckBox.setChecked(false);
        }
    }

    /**
     * Passes the RD service and device info XML to verifyFingerprintDevice. A non-OK result
     * returns silently, and so does a data intent without extras; after a refresh, deviceReady
     * then stays false.
     */
    private void onFingerprintInfoResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();

        try {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String deviceInfo = bundle.getString("DEVICE_INFO", "");
                    String rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "");
                    // The field selectedDevice is passed explicitly, so the verifier checks the
                    // index that was current when the reply arrived.
                    verifyFingerprintDevice(selectedDevice, rdServiceInfo, deviceInfo);
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
        }
    }

    /**
     * Same shape as the fingerprint info handler, but verifyIrisDevice looks only at the RD
     * service status and not at the model.
     */
    private void onIrisInfoResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();

        try {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String deviceInfo = bundle.getString("DEVICE_INFO", "");
                    String rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "");

                    verifyIrisDevice(rdServiceInfo, deviceInfo);
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_verify_iris_devices));
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_verify_iris_devices));
        }
    }

    /**
     * Used for device indices 5 and 8, whose info reply is checked by the device-info XML alone;
     * no RD service XML is read.
     */
    private void onAratekInfoResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();

        try {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String deviceInfo = bundle.getString("DEVICE_INFO", "");
                    verifyAratekDevice(selectedDevice, deviceInfo);
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        } catch (Exception e) {
            // Re-enables signing after a parse error, even though no signing attempt had started
            // here.
            signButton.setEnabled(true);
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
        }
    }

    /**
     * The face capture app returns its PID XML under the "response" extra. Parsing, the error-code
     * check and submission happen in handleFaceAuthResponse.
     */
    private void onFaceAuthResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        try {
            Intent data = result.getData();
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String response = bundle.getString("response");
                    handleFaceAuthResponse(response);
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to complete the face authentication. Please try again.");
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * PID_DATA holds the capture XML. DNC and DNR are optional device error markers, forwarded
     * only when both are non-empty. For example, DNC "x" with DNR "" sends two empty strings, so
     * neither of the device-1 rejection branches in handleFingerprintCapture fires.
     */
    private void onFingerprintCaptured(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        try {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String response = bundle.getString("PID_DATA");
                    String deviceNormalCode = bundle.getString("DNC", "");
                    String deviceNormalRegister = bundle.getString("DNR", "");
                    if (deviceNormalCode != null && !deviceNormalCode.equalsIgnoreCase("") && deviceNormalRegister != null && !deviceNormalRegister.equalsIgnoreCase("")) {
                        handleFingerprintCapture(selectedDevice, response, deviceNormalCode, deviceNormalRegister);
                    } else {
                        handleFingerprintCapture(selectedDevice, response, "", "");
                    }
                }
            } else {
                // Any path that abandons a capture turns the sign button back on, so the user can
                // try again.
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_capture_fp_devices));
            }
        } catch (Exception e) {
            signButton.setEnabled(true);
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_capture_fp_devices));
        }
    }

    /**
     * Iris capture has no device error markers; only PID_DATA is read and passed to
     * handleIrisCapture.
     */
    private void onIrisCaptured(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        try {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String response = bundle.getString("PID_DATA");
                    handleIrisCapture(response);
                }
            } else {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_capture_iris_devices));
            }
        } catch (Exception e) {
            signButton.setEnabled(true);
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_error_capture_iris_devices));
        }
    }


    /**
     * Switches between the masked and plain display of the Aadhaar field. Changing the
     * transformation method resets the selection, so the cursor is put back at the end of the
     * current text.
     */
    private void togglePasswordVisibility(View v) {
        if (aadhaarInput.getTransformationMethod() instanceof PasswordMaskTransformation) {
            aadhaarInput.setTransformationMethod(null);
        } else {
            aadhaarInput.setTransformationMethod(new PasswordMaskTransformation());
        }
        aadhaarInput.setSelection(Objects.requireNonNull(aadhaarInput.getText()).length());
    }

    /**
     * The selector screen receives "Iris" only in mode "I"; every other mode asks for the
     * fingerprint list.
     */
    private void openDeviceSelector(View v) {
        Intent selectDeviceIntent = new Intent(VerifyASPReqAndSign.this, SelectFingerprintDevice.class);
        if (authMode.equalsIgnoreCase("I")) {
            selectDeviceIntent.putExtra("deviceMode", "Iris");
        } else {
            selectDeviceIntent.putExtra("deviceMode", "FingerPrint");
        }
        selectDeviceLauncher.launch(selectDeviceIntent);
    }

    /**
     * The consentChanging flag stops a repeat launch. A change that arrives while the flag is set
     * only clears it. Any other change, checked or unchecked, sets the flag and opens the consent
     * screen, whose result then decides the final checked state.
     */
    private void onConsentToggled(CompoundButton buttonView, boolean isChecked) {
        if (consentChanging) {
            consentChanging = false;
            return;
        }
        consentChanging = true;
        Intent intent = new Intent(VerifyASPReqAndSign.this, AadhaarConsent.class);
        consentLauncher.launch(intent);
    }

    /**
     * Checks the OTP attempt limit, validates the typed identifier unless the ASP sent an
     * encrypted value, then shows the progress dialog and calls requestOtp if a network is
     * available.
     */
    private void onGetOtpClicked(View v) {

        // With maxAttempts 3, the third OTP reply or failure makes otpAttemptCount 3, and the next
        // click shows the limit dialog. That dialog's OK button cancels the whole transaction.
        if (maxAttempts != 0) {
            if (otpAttemptCount == maxAttempts) {
                showAlert(this, "The Maximum allowed attempts(" + maxAttempts + ") has been exceeded. Please initiate a new transaction.");
                return;
            }
        }

        // With an encrypted Aadhaar value, the server already holds the identity, so no typed
        // input is checked.
        if (isAadhaarEncrypted) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                requestOtp();
            } else {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        } else {
            // Mode "T" means the server supplied the number and the input box is hidden, so an
            // empty box is expected there.
            if (!inputType.equalsIgnoreCase("T")) {
                if (Objects.requireNonNull(aadhaarInput.getText()).toString().trim().equalsIgnoreCase("")) {
                    aadhaarInput.requestFocus();
                    if (inputType.equalsIgnoreCase("A")) {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter the Aadhaar Number.");
                    } else {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter the Virtual ID (VID).");
                    }
                    return;
                }
            }

            // The text watcher sets "V" at exactly 16 characters and "A" otherwise, so this length
            // test catches every entry that is neither 12 nor 16 characters long.
            if (inputType.equalsIgnoreCase("A")) {
                if (Objects.requireNonNull(aadhaarInput.getText()).toString().length() != 12) {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter a valid Aadhaar Number.");
                    return;
                }
            }

            if (inputType.equalsIgnoreCase("A")) {
                if (aadhaarLast4 != null && !aadhaarLast4.isEmpty()) {
                    // substring(8, 12) takes the last four of the twelve digits. For example,
                    // "123456781234" yields "1234", which must equal aadhaarLast4.
                    if (!aadhaarLast4.equalsIgnoreCase(Objects.requireNonNull(aadhaarInput.getText()).toString().trim().substring(8, 12))) {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "The Aadhaar number entered does not match the one provided by ASP.");
                        return;
                    }
                }
            }

            if (inputType.equalsIgnoreCase("V")) {
                if (Objects.requireNonNull(aadhaarInput.getText()).toString().length() != 16) {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter a valid Virtual ID (VID).");
                    return;
                }
            }

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                requestOtp();
            } else {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    /**
     * Validates the identifier the same way as the OTP button, then branches on authMode. OTP mode
     * submits directly; fingerprint, iris and face modes launch a capture app whose result handler
     * submits. Validation is skipped entirely for encrypted Aadhaar input.
     */
    private void onSignClicked(View v) {

        // Trimmed once here; the checks that follow all use this trimmed value.
        String aadhaarValue = Objects.requireNonNull(aadhaarInput.getText()).toString().trim();
        if (!isAadhaarEncrypted) {
            if (!inputType.equalsIgnoreCase("T")) {
                if (aadhaarValue.isEmpty()) {
                    aadhaarInput.requestFocus();
                    if (inputType.equalsIgnoreCase("A")) {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter the Aadhaar Number.");
                    } else {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter the Virtual ID (VID).");
                    }
                    return;
                }
            }

            if (inputType.equalsIgnoreCase("A")) {
                if (aadhaarValue.length() != 12) {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter a valid Aadhaar Number.");
                    return;
                }

                if (aadhaarLast4 != null && !aadhaarLast4.isEmpty()) {
                    // The value is already known to be 12 characters, so substring(8) is the same
                    // last four digits that the OTP button compares.
                    if (!aadhaarLast4.equalsIgnoreCase(aadhaarValue.substring(8))) {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "The Aadhaar number entered does not match the one provided by ASP.");
                        return;
                    }
                }
            }

            if (inputType.equalsIgnoreCase("V")) {
                if (aadhaarValue.length() != 16) {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter a valid Virtual ID (VID).");
                    return;
                }
            }
        }

        // OTP signing needs the attempt limit not reached, a non-empty OTP and the consent box
        // checked, in that order. The OTP itself is read again inside submitSigningRequest.
        if (authMode.equalsIgnoreCase("O")) {
            if (maxAttempts != 0) {
                if (esignAttemptCount == maxAttempts) {
                    showAlert(this, "The Maximum allowed OTP attempts(" + maxAttempts + ") has been exceeded. Please initiate a new transaction.");
                    return;
                }
            }

            if (Objects.requireNonNull(otpInput.getText()).toString().trim().equalsIgnoreCase("")) {
                otpInput.requestFocus();
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please enter the Aadhaar OTP.");
            } else if (!consentCheckBox.isChecked()) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please agree to the Aadhaar Consent to proceed.");
            } else {
                // Disabling the button before the call blocks a second submission while one is in
                // flight. Every non-success outcome of the request turns it back on, and so does
                // the offline branch below.
                signButton.setEnabled(false);
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    submitSigningRequest();
                } else {
                    signButton.setEnabled(true);
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            }
        } else if (authMode.equalsIgnoreCase("F")) {
            if (maxAttempts != 0) {
                if (esignAttemptCount == maxAttempts) {
                    showAlert(this, "You have exceeded the maximum Fingerprint attempts (" + maxAttempts + "). Please initiate a new transaction");
                    return;
                }
            }

            // Fingerprint signing checks, in order: a device was chosen, consent is checked, and
            // the chosen device was verified as ready. Only then are PID options built and the
            // capture app launched.
            if (selectedDevice == 0) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please select the device to capture.");
            } else if (!consentCheckBox.isChecked()) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please agree to the Aadhaar Consent to proceed.");
            } else {
                if (deviceReady) {

                    MessageDigest digest;
                    String data = null;
                    try {
                        // The PID options carry a Base64 SHA-256 digest of a fixed mode string.
                        // java.util.Base64 is used only from API 26, so on older releases data
                        // stays null and null is passed to the builder.
                        digest = MessageDigest.getInstance("SHA-256");
                        byte[] encodedHash = digest.digest("2.5FYNNN".getBytes(StandardCharsets.UTF_8));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            data = Base64.getEncoder().encodeToString(encodedHash);
                        }

                        // verTxt is "P" when the stored API URL type is "1", and "PP" for every
                        // other value, including a missing preference.
                        String apiType = PrefsHelper.getString(this, "__APIURLTYPE__", "");

                        String verTxt = "PP";
                        if (apiType.equalsIgnoreCase("1")) {
                            verTxt = "P";
                        }
                        String wadh = "2";
                        String wadhVal;

                        // The option builder depends on the device: index 4 uses the GUI-required
                        // form with its XML declaration stripped, 8 the form without extra
                        // parameters, 10 the Bluetooth capture form, and the rest the standard
                        // fingerprint form.
                        if (selectedDevice == 4) {
                            wadhVal = XmlRequestBuilder.buildPidOptionsGuiRequired(data, verTxt, wadh);
                            wadhVal = wadhVal.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                        } else if (selectedDevice == 8) {
                            wadhVal = XmlRequestBuilder.buildFingerPidOptionsNoParams(data, verTxt, wadh);
                        } else if (selectedDevice == 10) {
                            wadhVal = XmlRequestBuilder.buildPidOptionsBtCapture(data, verTxt, wadh);
                        } else {
                            wadhVal = XmlRequestBuilder.buildFingerPidOptions(data, verTxt, wadh);
                        }

                        // Every index sends the same fingerprint CAPTURE action with the options
                        // in PID_OPTIONS. Index 1 is pinned to one package. Indices 3 and 10 first
                        // ask the package manager for a matching activity and stop with a message
                        // if none exists; the other indices launch without that check.
                        if (selectedDevice == 1) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.setPackage("com.scl.rdservice");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 2) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 3) {
                            try {
                                Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                // An empty result from queryIntentActivities means no installed RD
                                // service handles the capture action. The method returns before
                                // launch, and the sign button, never disabled on this path, stays
                                // usable.
                                if (getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "No RD Service Available");
                                    return;
                                }
                                i.putExtra("PID_OPTIONS", wadhVal);
                                fingerprintCaptureLauncher.launch(i);
                            } catch (Exception e) {
                                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                            }
                        } else if (selectedDevice == 4) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 5) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 6) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 7) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 8) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 9) {
                            Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            i.putExtra("PID_OPTIONS", wadhVal);
                            fingerprintCaptureLauncher.launch(i);
                        } else if (selectedDevice == 10) {
                            try {
                                Intent i = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                if (getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "No RD Service Available");
                                    return;
                                }
                                i.putExtra("PID_OPTIONS", wadhVal);
                                fingerprintCaptureLauncher.launch(i);
                            } catch (Exception e) {
                                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                    } catch (NoSuchAlgorithmException e) {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }

                } else {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Device is not ready for capture. Please disconnect and connect fingerprint device.");
                }
            }
        } else if (authMode.equalsIgnoreCase("I")) {
            if (maxAttempts != 0) {
                if (esignAttemptCount == maxAttempts) {
                    showAlert(this, "You have exceeded the maximum IRIS attempts (" + maxAttempts + "). Please initiate a new transaction");
                    return;
                }
            }

            if (deviceReady) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    String irisData = "2.5IYNNN";
                    byte[] encodedHash = digest.digest(irisData.getBytes(StandardCharsets.UTF_8));

                    String hashData = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        hashData = Base64.getEncoder().encodeToString(encodedHash);
                    }

                    String apiType = PrefsHelper.getString(this, "__APIURLTYPE__", "");
                    String verTxt = "PP";
                    if (apiType.equalsIgnoreCase("1")) {
                        verTxt = "P";
                    }

                    // The iris builder takes the digest and verTxt but no separate wadh argument,
                    // unlike the fingerprint builders.
                    String wadhVal = XmlRequestBuilder.buildIrisPidOptions(hashData, verTxt);

                    // No package is set, so the system resolves the iris CAPTURE action to
                    // whatever installed app handles it.
                    Intent i = new Intent();
                    i.setAction("in.gov.uidai.rdservice.iris.CAPTURE");
                    i.putExtra("PID_OPTIONS", wadhVal);
                    irisCaptureLauncher.launch(i);
                } catch (NoSuchAlgorithmException e) {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Device is not ready for capture. Please disconnect and connect iris device.");
            }
        } else {
            // Any authMode other than "O", "F" and "I" is handled as face authentication.
            if (maxAttempts != 0) {
                if (esignAttemptCount == maxAttempts) {
                    showAlert(this, "You have exceeded the maximum Face attempts (" + maxAttempts + "). Please initiate a new transaction");
                    return;
                }
            }

            if (!consentCheckBox.isChecked()) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please agree to the Aadhaar Consent to proceed.");
            } else {
                try {
                    String apiType = PrefsHelper.getString(this, "__APIURLTYPE__", "");
                    String verTxt = "PP";
                    if (apiType.equalsIgnoreCase("1")) {
                        verTxt = "P";
                    }
                    MessageDigest digest;
                    String data = null;
                    digest = MessageDigest.getInstance("SHA-256");
                    byte[] encodedHash = digest.digest("2.5PYNNN".getBytes(StandardCharsets.UTF_8));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        data = Base64.getEncoder().encodeToString(encodedHash);
                    }

                    // Face options embed a fresh request id from generateRequestId and the authKey
                    // from the consent screen, so consent has to be given before this point; the
                    // consent check above enforces that.
                    String wadhVal = XmlRequestBuilder.buildAuthPidOptions(data, EsignUtils.generateRequestId(), authKey, verTxt);

                    try {
                        Intent i = new Intent("in.gov.uidai.rdservice.face.CAPTURE");
                        // The face app reads its options from the "request" extra, not
                        // PID_OPTIONS. If no activity handles the action, launch throws
                        // ActivityNotFoundException, which is shown as the face RD app error.
                        i.putExtra("request", wadhVal);
                        faceAuthLauncher.launch(i);
                    } catch (ActivityNotFoundException e) {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_face_rd_app_not_found_error));
                    }
                } catch (NoSuchAlgorithmException e) {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                }
            }
        }
    }

    /**
     * Clearing attemptLog before cancelling makes the cancel request carry an empty error message
     * for a cancel the user chose.
     */
    private void onCancelClicked(View v) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            attemptLog = "";
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            cancelSigningRequest();
        } else {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Only reachable from the error panel. It shows the loading state and restarts the chain at
     * the version check, which then fetches the transaction again.
     */
    private void onRetryClicked(View v) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            updateViewState(1, false, "");
            validateAppVersion();
        } else {
            updateViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Re-runs the device info query for the already chosen index without changing it. deviceReady
     * is cleared first, so a query that fails or is never answered leaves signing blocked. Index 0
     * launches nothing.
     */
    private void onRefreshDeviceInfo(View v) {

        deviceReady = false;

        // Iris mode handles only index 1, which is the only value onIrisDeviceSelected stores.
        if (authMode.equalsIgnoreCase("I")) {
            if (selectedDevice == 1) {
                if (isPackageInstalled("com.mantra.mis100v2.rdservice")) {
                    Intent i = new Intent("in.gov.uidai.rdservice.iris.INFO");
                    irisInfoLauncher.launch(i);
                } else {
                    deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            }
        } else {
            if (selectedDevice == 1) {//Idemia_L0
                if (isPackageInstalled("com.scl.rdservice")) {
                    // For index 1, the broadcast to the RD service package is sent before its INFO
                    // request, in the same order as in onFingerprintDeviceSelected.
                    sendRdServiceOtpBroadcast();
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    i.setPackage("com.scl.rdservice");
                    fingerprintInfoLauncher.launch(i);
                } else {
                    deviceNameText.setText(R.string.idemia_morpho_l0);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 2) {//Mantra_MFS100
                if (isPackageInstalled("com.mantra.rdservice")) {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(i);
                } else {
                    deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 3) {//Evolute_Identi5
                if (isPackageInstalled("com.evolute.rdservice")) {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(i);
                } else {
                    deviceNameText.setText(R.string.evolute_identi5_l0);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 4) {//Evolute_PB510
                // Indices 4, 8 and 9 skip the package check and rely on launch throwing
                // ActivityNotFoundException when nothing handles INFO. The catch turns that into
                // the "RD app not found" status.
                try {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(i);
                } catch (Exception e) {
                    deviceNameText.setText(R.string.title_PB_510);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 5) {//Aratek_A600
                if (isPackageInstalled("co.aratek.asix_gms.rdservice")) {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    i.setPackage("co.aratek.asix_gms.rdservice");
                    aratekInfoLauncher.launch(i);
                } else {
                    deviceNameText.setText(R.string.title_aratek_l0);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 6) {//Idemia_L1
                if (isPackageInstalled("com.idemia.l1rdservice")) {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    i.setPackage("com.idemia.l1rdservice");
                    fingerprintInfoLauncher.launch(i);
                } else {
                    deviceNameText.setText(R.string.idemia_morpho_l1);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 7) {//Mfs110
                if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(i);
                } else {
                    deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 8) {//Evolute_PB1000
                try {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    aratekInfoLauncher.launch(i);
                } catch (Exception e) {
                    deviceNameText.setText(R.string.title_PB_1000);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 9) {
                try {
                    Intent i = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(i);
                } catch (Exception e) {
                    deviceNameText.setText(R.string.title_acpl_l1);
                    updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 10) {//Evolute_Identi5_L1
                // Index 10 is marked ready with no info query at all; the status update also shows
                // the ready alert.
                deviceReady = true;
                updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
            }
        }
    }

    /**
     * This is the OK action of showAlert, used when an attempt limit is reached, so acknowledging
     * the limit cancels the transaction. attemptLog is not cleared here, so the accumulated
     * attempt history goes out with the cancel. Offline, the dialog has already closed and the
     * activity stays open.
     */
    private void onRetryConfirmed(DialogInterface d, int w) {
        if (NetworkUtils.isNetworkAvailable(VerifyASPReqAndSign.this)) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            cancelSigningRequest();
        } else {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Maps the dialog status to the returned result. "0" returns an empty XML with the generic
     * exception text, "1" returns the signed XML with no error, and "2" returns the cancellation
     * XML with a fixed cancel message. Any other status closes the dialog and leaves the activity
     * open.
     */
    private void onErrorDialogOk(String status, DialogInterface d, int w) {
        if (status.equalsIgnoreCase("0")) {
            finishWithResult("", "0", getResources().getString(R.string.msg_exception));
        } else if (status.equalsIgnoreCase("1")) {
            finishWithResult(signedResponseXml, "1", "");
        } else if (status.equalsIgnoreCase("2")) {
            finishWithResult(signedResponseXml, "2", "User cancelled the eSign process.");
        }
    }

    /**
     * Runs one second after the selector returns and first cancels the progress dialog shown
     * there. Each index either starts an INFO query, whose result handler verifies the device, or
     * marks the device as not found when the expected RD service package is missing.
     */
    public final void onFingerprintDeviceSelected(int i) {
        progressDialog.cancel();
        // Index 0 only shows a prompt and leaves deviceReady unchanged.
        if (i == 0) {//Select
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please select the Fingerprint Device.");
        } else if (i == 1) {//Idemia_L0
            selectedDevice = 1;
            if (isPackageInstalled("com.scl.rdservice")) {
                // The broadcast goes to the RD service package before its INFO request is
                // launched.
                sendRdServiceOtpBroadcast();
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                i1.setPackage("com.scl.rdservice");
                fingerprintInfoLauncher.launch(i1);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 2) {//Mantra_MFS100
            selectedDevice = 2;
            if (isPackageInstalled("com.mantra.rdservice")) {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(i1);
            } else {
                deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 3) {//Evolute_Identi5
            selectedDevice = 3;
            if (isPackageInstalled("com.evolute.rdservice")) {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(i1);
            } else {
                deviceNameText.setText(R.string.evolute_identi5_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 4) {//Evolute_PB510
            selectedDevice = 4;
            try {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(i1);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_510);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 5) {//Aratek_A600
            selectedDevice = 5;
            if (isPackageInstalled("co.aratek.asix_gms.rdservice")) {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                i1.setPackage("co.aratek.asix_gms.rdservice");
                // Index 5 uses aratekInfoLauncher, so its reply is checked by verifyAratekDevice
                // from device info alone.
                aratekInfoLauncher.launch(i1);
            } else {
                deviceNameText.setText(R.string.title_aratek_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 6) {//Idemia_L1
            selectedDevice = 6;
            if (isPackageInstalled("com.idemia.l1rdservice")) {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                i1.setPackage("com.idemia.l1rdservice");
                fingerprintInfoLauncher.launch(i1);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 7) {//MFS110
            selectedDevice = 7;
            if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                i1.setAction("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(i1);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 8) {//Evolute_PB1000
            selectedDevice = 8;
            try {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                // Index 8 also goes through aratekInfoLauncher, but without a package filter or an
                // install check.
                aratekInfoLauncher.launch(i1);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_1000);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 9) {//acplL1
            selectedDevice = 9;
            try {
                Intent i1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(i1);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_acpl_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (i == 10) {//Evolute_Identi5_L1
            // Index 10 needs no RD service query; it is marked ready and labelled at once.
            selectedDevice = 10;
            updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
            deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
            deviceReady = true;
        }
    }

    /**
     * Builds the OTP request XML and posts it URL-encoded as application/xml. On status "1", it
     * stores the OTP transaction id that signing needs and starts the resend countdown. The
     * request hash is SHA-256 hex of clientSecret followed by the timestamp and the new request
     * id, so all three must be the same values that go into the XML.
     */
    public final void requestOtp() {
        try {
            String strTimestamp = EsignUtils.timestampIso();
            String strTxnId = EsignUtils.generateRequestId();
            String requestXml;
            // The encrypted path sends the encrypted value and an empty number. The plain path
            // sends an empty encrypted slot and either the server-supplied number or the typed
            // text when the server sent none.
            if (isAadhaarEncrypted) {
                requestXml = XmlRequestBuilder.buildGetOtpForESignV2Request(strTimestamp, strTxnId, eMudhraeSign.clientId, EsignUtils.sha256Hex(eMudhraeSign.clientSecret + strTimestamp + strTxnId), aadhaarTxnRef, "", inputType, "", aadhaarEncryptValue, authData);
            } else {
                String aadhaarNo;
                if (aadhaarNumber.equalsIgnoreCase("")) {
                    aadhaarNo = Objects.requireNonNull(aadhaarInput.getText()).toString();
                } else {
                    aadhaarNo = aadhaarNumber;
                }
                requestXml = XmlRequestBuilder.buildGetOtpForESignV2Request(strTimestamp, strTxnId, eMudhraeSign.clientId, EsignUtils.sha256Hex(eMudhraeSign.clientSecret + strTimestamp + strTxnId), aadhaarTxnRef, aadhaarNo, inputType, "", "", authData);
            }

            String apiUrl = PrefsHelper.getString(this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestXml, apiUrl);
            EsignApiService esignApiService = Objects.requireNonNull(retrofit).create(EsignApiService.class);
            esignApiService.getOtpForEsignV2(RequestBody.create(URLEncoder.encode(requestXml), MediaType.parse("application/xml"))).enqueue(new Callback<OtpTransactionResp>() {
                @Override
                public void onFailure(@NonNull Call<OtpTransactionResp> call, @NonNull Throwable t) {
                    // Failures count as attempts just as replies do, so a dropped connection uses
                    // up one of maxAttempts.
                    otpAttemptCount++;
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<OtpTransactionResp> call, @NonNull Response<OtpTransactionResp> response) {
                    otpAttemptCount++;
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                successOtpText.setVisibility(View.VISIBLE);
                                // The branch compares the button label with the literal text
                                // "Resend OTP". It therefore depends on the resource string that
                                // the label is set from having exactly that text; otherwise every
                                // reply takes the first-send branch.
                                if (getOtpButton.getText().toString().equalsIgnoreCase("Resend OTP")) {
                                    successOtpText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_resent_success), response.body().getMobileNumber()));
                                    attemptLog = attemptLog + String.format("OTP Attempt %d-%s", otpAttemptCount, "No Action ReSend OTP" + " | ");
                                } else {
                                    getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                    successOtpText.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_success), response.body().getMobileNumber()));
                                    attemptLog = attemptLog + String.format("OTP Attempt %d-%s", otpAttemptCount, "No Action Send OTP" + " | ");
                                }
                                // Records the attempt with OtpLimitHelper and then overwrites
                                // aadhaarTxnId. After a resend, signing uses the id of the most
                                // recent OTP.
                                OtpLimitHelper.recordAttempt();
                                aadhaarTxnId = response.body().getOtpTxnId();
                                // Starts a new 60-second countdown that disables the button until
                                // it ends.
                                startResendTimer();
                            } else {
                                // A refused OTP is logged with the server's message and hides the
                                // earlier success text.
                                attemptLog = attemptLog + String.format("OTP Attempt %d-%s", otpAttemptCount, response.body().getErrorMessage() + " | ");
                                successOtpText.setVisibility(View.GONE);
                                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, response.body().getErrorMessage());
                            }
                        } else {
                            // A reply with no parsed body is shown as a server error but still
                            // counted as an attempt above.
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Sends the transaction reference and encrypted value as URL-encoded JSON, using version5Text
     * in the client meta. It fills the screen and the shared mode fields from the reply. Only a
     * missing network keeps the activity open, as an error panel with Retry; every other failure
     * finishes with status "0".
     */
    public final void fetchTransactionDetails() {
        try {
            String strVersion = EsignUtils.version5Text;
            String strTimestamp = EsignUtils.timestampIso();
            String strTxnId = EsignUtils.generateRequestId();
            String strLicenseKey = eMudhraeSign.clientId;
            String strHash = EsignUtils.sha256Hex(eMudhraeSign.clientSecret + strTimestamp + strTxnId);
            ClientMeta clientMeta = new ClientMeta(strVersion, strTimestamp, strTxnId, strLicenseKey, strHash);
            EsignTxnDetails esignDetails = new EsignTxnDetails(aadhaarTxnRef, aadhaarEncryptValue);
            EsignTxnRequest esignTxnRequest = new EsignTxnRequest(clientMeta, esignDetails);

            String requestJson = EsignUtils.toJson(esignTxnRequest);

            String apiUrl = PrefsHelper.getString(this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(requestJson, apiUrl);
            EsignApiService esignApiService = Objects.requireNonNull(retrofit).create(EsignApiService.class);
            esignApiService.getEsignTransactionDetails(RequestBody.create(URLEncoder.encode(requestJson), MediaType.parse("application/xml"))).enqueue(new Callback<EsignTxnDetailsResp>() {
                @Override
                public void onFailure(@NonNull Call<EsignTxnDetailsResp> call, @NonNull Throwable t) {
                    try {
                        if (t instanceof NoConnectivityException) {
                            updateViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            finishWithResult("", "0", getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        finishWithResult("", "0", getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<EsignTxnDetailsResp> call, @NonNull Response<EsignTxnDetailsResp> response) {
                    try {
                        if (response.body() != null) {
                            // Both the user-valid flag and the status must be "1". A bad status
                            // returns the server's message, while an invalid user returns the
                            // generic exception text.
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    aspNameText.setText(response.body().getResponse().getAspName());
                                    aspIdText.setText(response.body().getResponse().getAspId());
                                    txnIdText.setText(response.body().getResponse().getTransactionId());

                                    // pidType becomes authMode, ekycId becomes the server-supplied
                                    // number, and responseCode becomes authData, which is sent
                                    // with the OTP and signing requests.
                                    authMode = response.body().getResponse().getPidType();
                                    aadhaarNumber = response.body().getResponse().getEkycId();
                                    txnStatusText = response.body().getResponse().getTransactionId();
                                    authData = response.body().getResponse().getResponseCode();
                                    if (response.body().getResponse().getUserMaxAuthAttempt() != null) {
                                        // A non-numeric value makes parseInt throw, and the catch
                                        // below finishes the activity with status "0". A null
                                        // value leaves maxAttempts at 0, which means no limit.
                                        maxAttempts = Integer.parseInt(response.body().getResponse().getUserMaxAuthAttempt());
                                    }
                                    if (response.body().getResponse().getAttemptsErrorMsg() != null) {
                                        // The server's earlier attempt history becomes the start
                                        // of attemptLog, so later entries are appended to it.
                                        attemptLog = response.body().getResponse().getAttemptsErrorMsg();
                                    }

                                    // When the server knows the number, only its last four digits
                                    // are shown and inputType becomes "T", which skips typed-input
                                    // checks. Otherwise the input box is shown and inputType
                                    // starts as "A".
                                    if (aadhaarNumber != null && !aadhaarNumber.equalsIgnoreCase("")) {
                                        aadhaarHeaderText.setVisibility(View.VISIBLE);
                                        aadhaarNoText.setVisibility(View.VISIBLE);
                                        aadhaarInputLayout.setVisibility(View.GONE);
                                        aadhaarHelperText.setVisibility(View.GONE);
                                        aadhaarNoText.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), response.body().getResponse().getAadhaarLast4Digit()));
                                        inputType = "T";
                                    } else {
                                        aadhaarHeaderText.setVisibility(View.GONE);
                                        aadhaarNoText.setVisibility(View.GONE);
                                        aadhaarInputLayout.setVisibility(View.VISIBLE);
                                        aadhaarHelperText.setVisibility(View.VISIBLE);
                                        inputType = "A";
                                    }

                                    // Fingerprint and iris share fingerprintLayout; only its title
                                    // text differs.
                                    if (authMode.equalsIgnoreCase("F") || authMode.equalsIgnoreCase("I")) {
                                        fingerprintLayout.setVisibility(View.VISIBLE);
                                        otpLayout.setVisibility(View.GONE);
                                        faceAuthLayout.setVisibility(View.GONE);
                                    } else if (authMode.equalsIgnoreCase("O")) {
                                        otpLayout.setVisibility(View.VISIBLE);
                                        fingerprintLayout.setVisibility(View.GONE);
                                        faceAuthLayout.setVisibility(View.GONE);
                                    } else {
                                        otpLayout.setVisibility(View.GONE);
                                        fingerprintLayout.setVisibility(View.GONE);
                                        faceAuthLayout.setVisibility(View.VISIBLE);
                                    }

                                    if (authMode.equalsIgnoreCase("I")) {
                                        deviceInfoTitle.setText("Iris Devices");
                                    } else if (authMode.equalsIgnoreCase("F")) {
                                        deviceInfoTitle.setText(R.string.title_fingerprint_devices);
                                    }

                                    if (isAadhaarEncrypted) {
                                        // The encrypted case shows the last-four text inside the
                                        // disabled input. The text watcher returns early for
                                        // encrypted input, so this text does not change inputType.
                                        aadhaarInput.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), response.body().getResponse().getAadhaarLast4Digit()));
                                    }
                                    updateViewState(2, false, "");
                                } else {
                                    finishWithResult("", "0", response.body().getMeta().getMessage());
                                }
                            } else {
                                finishWithResult("", "0", getResources().getString(R.string.msg_exception));
                            }
                        } else {
                            finishWithResult("", "0", getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        finishWithResult("", "0", getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            finishWithResult("", "0", getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Cancels the progress dialog from onDeviceSelected. Any non-zero choice is stored as index 1,
     * and a single iris RD service package is checked before the INFO query.
     */
    public final void onIrisDeviceSelected(int index) {
        progressDialog.cancel();
        if (index == 0) {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Please select the Iris Device.");
        } else {
            selectedDevice = 1;
            if (isPackageInstalled("com.mantra.mis100v2.rdservice")) {
                Intent i = new Intent("in.gov.uidai.rdservice.iris.INFO");
                irisInfoLauncher.launch(i);
            } else {
                deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        }
    }

    /**
     * First step after onCreate. It initialises EsignUtils, sends the fixed app version and device
     * type with a version4Text client meta, and calls fetchTransactionDetails only when the reply
     * status is "1". Unlike the other calls, this one passes the request object to the service and
     * lets the converter serialise it, while the same JSON is also handed to ApiClient.
     */
    public final void validateAppVersion() {
        try {
            EsignUtils.initialize(this);
            String strVersion = EsignUtils.version4Text;
            String strTimestamp = EsignUtils.timestampIso();
            String strTxnId = EsignUtils.generateRequestId();
            String strLicenseKey = eMudhraeSign.clientId;
            String strHash = EsignUtils.sha256Hex(eMudhraeSign.clientSecret + strTimestamp + strTxnId);
            ClientMeta clientMeta = new ClientMeta(strVersion, strTimestamp, strTxnId, strLicenseKey, strHash);
            AppVersionInfo appVersionInfo = new AppVersionInfo("4.8.12", getResources().getString(R.string.title_device_type));
            ValidateVersionRequest validateVersionRequest = new ValidateVersionRequest(clientMeta, appVersionInfo);
            String bodyJson = EsignUtils.toJson(validateVersionRequest);
            String apiUrl = PrefsHelper.getString(this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(bodyJson, apiUrl);
            EsignService service = Objects.requireNonNull(retrofit).create(EsignService.class);
            Call<MetaResponse> validateVersionCall = service.validateVersion(validateVersionRequest);
            validateVersionCall.enqueue(new Callback<MetaResponse>() {
                // Update opens the store page and closes the dialog, but the activity stays where
                // it was.
                private void onUpdateConfirmed(DialogInterface d, int which) {
                    openPlayStorePage();
                    d.dismiss();
                }

                // Close finishes without setting a result, so the caller receives RESULT_CANCELED
                // with no data rather than the RESULT_FIRST_USER bundle.
                private void onCloseConfirmed(DialogInterface d, int which) {
                    d.dismiss();
                    VerifyASPReqAndSign.this.finish();
                }

                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                    try {
                        // Offline, only the failure message is shown; the activity stays in its
                        // loading state until the user leaves or presses back.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, t.getMessage());
                        } else {
                            showAlertThenFinish(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception), "0");
                        }
                    } catch (Exception e) {
                        showAlertThenFinish(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception), "0");
                    }
                }

                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                fetchTransactionDetails();
                            } else {
                                // Any status other than "1" is treated as an outdated app, and the
                                // server's error text is shown in an Update or Close dialog.
                                try {
                                    View dialogView = LayoutInflater.from(VerifyASPReqAndSign.this).inflate(R.layout.dialog_alert_message, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyASPReqAndSign.this);
                                    builder.setView(dialogView);
                                    ((AppCompatTextView) dialogView.findViewById(R.id.tv_alert_msg)).setText(response.body().getMeta().getErrorMessage());
                                    builder.setCancelable(false).setPositiveButton("Update", (d, w) -> onUpdateConfirmed(d, w)).setNegativeButton("Close", (d, w) -> onCloseConfirmed(d, w));
                                    builder.create().show();
                                } catch (Exception ignored) {
                                    // If the dialog cannot be built, the store page is opened
                                    // directly and a fixed message is shown instead.
                                    openPlayStorePage();
                                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "This version of the Sample Signer app is out of date. Please update the app in Google Play Store.");
                                }
                            }
                        } else {
                            showAlertThenFinish(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception), "0");

                        }
                    } catch (Exception e) {
                        showAlertThenFinish(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception), "0");
                    }
                }
            });
        } catch (Exception e) {
            showAlertThenFinish(this, getResources().getString(R.string.msg_exception), "0");
        }
    }

    /**
     * Tries the market: scheme first and falls back to the HTTPS store page when no app handles
     * it. A failure of the fallback is not caught here.
     */
    public final void openPlayStorePage() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    /**
     * Sends an explicit broadcast, restricted to one RD service package, carrying a fixed OTP
     * extra; it is used only for device index 1. Any exception while sending is shown as an alert.
     */
    public final void sendRdServiceOtpBroadcast() {
        try {

            Intent AI = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
            AI.putExtra("OTP", "SCL-9999-8888-777");
            AI.setPackage("com.scl.rdservice");
            sendBroadcast(AI);
        } catch (Exception e) {
            EsignUtils.showAlertDialog(this, e.getMessage());
        }
    }

    /**
     * The single exit that returns data. The result code is RESULT_FIRST_USER for success, cancel
     * and failure alike, so the caller must read the status extra: "0" for failure, "1" for
     * signed, "2" for cancelled.
     */
    public final void finishWithResult(String responseXml, String status, String errorMsg) {
        Intent data = new Intent();
        data.putExtra("responseXML", responseXml);
        data.putExtra("status", status);
        data.putExtra("errorMsg", errorMsg);
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    /**
     * A 60-second countdown that ticks every second. Each tick disables the OTP button and shows
     * minutes and seconds: at 60000 ms that is 1 and 60 - 60 = 0, and at 59000 ms it is 0 and 59.
     * onFinish re-enables the button with the resend label.
     */
    public final void startResendTimer() {
        try {
            resendTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long l) {
                    getOtpButton.setEnabled(false);
                    getOtpButton.setText(String.format(getResources().getString(R.string.title_resend_otp_timer_value), String.format(getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(l), TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)))));
                }

                @Override
                public void onFinish() {
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    getOtpButton.setEnabled(true);
                    getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                }
            };
            resendTimer.start();
        } catch (Exception e) {
            EsignUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Shown when an attempt limit is reached and cannot be dismissed by touching outside. Its OK
     * action cancels the signing transaction on the server, so hitting the limit ends the session
     * once the user acknowledges it. If the dialog cannot be built, the message falls back to a
     * Toast with no action.
     */
    public void showAlert(Context context, String message) {
        try {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            AppCompatTextView alertMsgTextView = dialogView.findViewById(R.id.tv_alert_msg);
            alertMsgTextView.setText(message);
            builder.setCancelable(false).setPositiveButton("OK", (d, w) -> onRetryConfirmed(d, w));
            builder.create().show();
        } catch (Exception e) {
            // Fallback -> Toast
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a message that cannot be dismissed, whose OK action passes status to onErrorDialogOk,
     * so the activity finishes only after the user acknowledges. If inflation fails, only a Toast
     * appears and nothing finishes.
     */
    public final void showAlertThenFinish(Activity activity, String message, String status) {
        try {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);

            AppCompatTextView alertMsgTextView = dialogView.findViewById(R.id.tv_alert_msg);
            alertMsgTextView.setText(message);

            builder.setCancelable(false).setPositiveButton("OK", (d, w) -> onErrorDialogOk(status, d, w));

            builder.create().show();
        } catch (Exception e) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public final void cancelResendTimer() {
        if (resendTimer != null) resendTimer.cancel();
    }

    /**
     * State 1 shows only the progress bar (loading), 2 only the content, and 3 only the error
     * panel with errorMsg, with Retry shown when showRetry is true. Other values change nothing.
     */
    public final void updateViewState(int state, boolean showRetry, String errorMsg) {
        switch (state) {
            case 1:
                EsignUtils.setViewsVisible(true, progressBar);
                EsignUtils.setGroupsVisible(false, errorLayout);
                EsignUtils.setGroupsVisible(false, contentScrollView);
                break;

            case 2:
                EsignUtils.setViewsVisible(false, progressBar);
                EsignUtils.setGroupsVisible(false, errorLayout);
                EsignUtils.setGroupsVisible(true, contentScrollView);
                break;

            case 3:
                EsignUtils.setViewsVisible(false, progressBar);
                EsignUtils.setGroupsVisible(false, contentScrollView);
                EsignUtils.setGroupsVisible(true, errorLayout);

                errorText.setText(errorMsg);
                EsignUtils.setViewsVisible(showRetry, retryButton);
                break;
        }
    }

    /**
     * Status 1 marks the device ready and shows the connected icon; any other value clears
     * deviceReady. Both cases reveal the device info panel and show message as an alert, so every
     * status change also pops a dialog.
     */
    public final void updateDeviceStatus(int status, String message) {

        if (status == 1) {
            deviceReady = true;
            deviceStatusText.setText(R.string.connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            deviceReady = false;
            deviceStatusText.setText(R.string.not_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }

        deviceInfoLayout.setVisibility(View.VISIBLE);
        EsignUtils.showAlertDialog(this, message);
    }

    /**
     * Parses the face capture XML. A missing errCode or an errCode of "0" is treated as success,
     * in which case it copies the device attributes and the Skey, Hmac and Data nodes into the
     * shared fields and submits. The sign button is not touched on this path.
     */
    public final void handleFaceAuthResponse(String response) {
        try {
            Document doc = EsignUtils.parseXml(response);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (doc == null) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to complete the Face Authentication. Please try again");
            } else {
                String biometricFPRespCode = EsignUtils.evaluateXPath(xPath, "/PidData/Resp/@errCode", doc);
                if (biometricFPRespCode == null || (biometricFPRespCode.equalsIgnoreCase("0"))) {
                    deviceDpId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dpId", doc);
                    deviceRdsId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsId", doc);
                    deviceRdsVer = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsVer", doc);
                    deviceDc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dc", doc);
                    deviceMi = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mi", doc);
                    deviceMc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mc", doc);
                    android.util.Log.d("MC code:", "verifyBiometricFPResp: " + deviceMc);
                    // These strings, as returned by nodeToString, are later Base64-encoded
                    // unchanged by submitSigningRequest.
                    deviceSkey = EsignUtils.nodeToString(doc, "Skey");
                    deviceHmac = EsignUtils.nodeToString(doc, "Hmac");
                    deviceData = EsignUtils.nodeToString(doc, "Data");

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        submitSigningRequest();
                    } else {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to complete the Face Authentication. Please try again.");
                }
            }
        } catch (Exception e) {
            try {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to complete the Face Authentication. Please try again.");
            } catch (Exception x) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to complete the Face Authentication. Please try again.");
            }
        }
    }

    /**
     * The device counts as ready only when the RD service status is READY and the model text fits
     * the chosen index. For most indices the check is a substring of the mi attribute; index 3
     * checks dpId instead. Indices without a rule here, such as 5 and 8, report the
     * different-device error.
     */
    public final void verifyFingerprintDevice(int selectedDevice, String rdServiceInfo, String deviceInfo) {
        try {
            Document doc1 = EsignUtils.parseXml(rdServiceInfo);
            Document doc2 = EsignUtils.parseXml(deviceInfo);

            XPath xPath = XPathFactory.newInstance().newXPath();

            // parseXml may return null, which is shown as "device not found" without changing
            // deviceReady.
            if (doc1 == null || doc2 == null) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to find the device. Please try again.");
            } else {
                String rdServiceStatus = EsignUtils.evaluateXPath(xPath, "/RDService/@status", doc1);
                String rdServiceInfoResult = EsignUtils.evaluateXPath(xPath, "/RDService/@info", doc1);
                String deviceInfoMiResult = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@mi", doc2);
                String devicepIDResult = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@dpId", doc2);

                // A missing status attribute makes this call throw, and the catch below shows the
                // generic capture message.
                if (rdServiceStatus.equalsIgnoreCase("READY")) {
                    if (selectedDevice == 1 && deviceInfoMiResult.contains("MSO1300")) {
                        deviceNameText.setText(getResources().getString(R.string.idemia_morpho_l0));
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));

                    } else if (selectedDevice == 2 && deviceInfoMiResult.contains("MFS100")) {
                        deviceNameText.setText(getResources().getString(R.string.mantra_fingerprint_mfs100));
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));

                    } else if (selectedDevice == 3 && devicepIDResult.contains("EVOLUTE")) {
                        deviceNameText.setText(getResources().getString(R.string.evolute_identi5_l0));
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));

                    } else if (selectedDevice == 4 && deviceInfoMiResult.contains("PB510")) {
                        deviceNameText.setText(getResources().getString(R.string.title_PB_510));
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));

                    } else if (selectedDevice == 6 && deviceInfoMiResult.contains("CBME3RD")) {
                        deviceNameText.setText(getResources().getString(R.string.idemia_morpho_l1));
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                    } else if (selectedDevice == 7 && deviceInfoMiResult.contains("MFS110")) {
                        deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs110));
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                    } else if (selectedDevice == 9 && deviceInfoMiResult.contains("FM220U")) {
                        deviceNameText.setText(getResources().getString(R.string.title_acpl_l1));
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                    } else {
                        updateDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                    }
                } else {
                    // When not ready, the RD service's own info text is shown in the not-connected
                    // status alert.
                    updateDeviceStatus(0, rdServiceInfoResult);
                }
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Rejects a device-1 capture that came with a DNC or DNR marker. Otherwise it parses the PID
     * XML, and when errCode is absent or "0", copies the device attributes and the Skey, Hmac and
     * Data nodes into the shared fields before submitting. Every rejection re-enables the sign
     * button.
     */
    public final void handleFingerprintCapture(int selectedDevice, String response, String deviceNormalCode, String deviceNormalRegister) {
        try {

            // DNC is checked before DNR, so a capture carrying both reports the device-not-found
            // message.
            if (selectedDevice == 1 && ((deviceNormalCode != null) && (!deviceNormalCode.equalsIgnoreCase("")))) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to find the device. Please disconnect and connect the device again.");
            } else if (selectedDevice == 1 && (deviceNormalRegister != null) && (!deviceNormalRegister.equalsIgnoreCase(""))) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Device registration failed. Please disconnect and connect the device again.");
            } else {
                try {
                    Document doc = EsignUtils.parseXml(response);

                    XPath xPath = XPathFactory.newInstance().newXPath();

                    if (doc == null) {
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again");
                    } else {
                        String biometricFPRespCode = EsignUtils.evaluateXPath(xPath, "/PidData/Resp/@errCode", doc);

                        // An absent errCode is accepted, the same as "0".
                        if ((biometricFPRespCode != null) && (!biometricFPRespCode.equalsIgnoreCase("0"))) {
                            signButton.setEnabled(true);
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
                        } else {
                            deviceDpId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dpId", doc);
                            deviceRdsId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsId", doc);
                            deviceRdsVer = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsVer", doc);
                            deviceDc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dc", doc);
                            deviceMi = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mi", doc);
                            deviceMc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mc", doc);

                            deviceSkey = EsignUtils.nodeToString(doc, "Skey");
                            deviceHmac = EsignUtils.nodeToString(doc, "Hmac");
                            deviceData = EsignUtils.nodeToString(doc, "Data");

                            // Offline here leaves the sign button in whatever state it was in and
                            // submits nothing; the captured fields stay set for the next attempt.
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                progressDialog.show();
                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                progressDialog.setCancelable(false);
                                submitSigningRequest();
                            } else {
                                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                            }
                        }
                    }
                } catch (Exception e) {
                    signButton.setEnabled(true);
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
                }
            }
        } catch (Exception e) {
            signButton.setEnabled(true);
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Unlike the fingerprint check, iris readiness depends only on the RD service status being
     * READY; the device attributes are read but not compared.
     */
    public final void verifyIrisDevice(String rdServiceInfo, String deviceInfo) {
        try {
            Document doc1 = EsignUtils.parseXml(rdServiceInfo);
            Document doc2 = EsignUtils.parseXml(deviceInfo);

            XPath xPath = XPathFactory.newInstance().newXPath();

            if (doc1 == null || doc2 == null) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to find the device. Please try again.");
            } else {
                String rdServiceStatus = EsignUtils.evaluateXPath(xPath, "/RDService/@status", doc1);
                String rdServiceInfoResult = EsignUtils.evaluateXPath(xPath, "/RDService/@info", doc1);
                String deviceInfoMiResult = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@mi", doc2);
                String devicepIDResult = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@dpId", doc2);


                if (rdServiceStatus.equalsIgnoreCase("READY")) {
                    deviceNameText.setText(getResources().getString(R.string.title_mantra_iris_mis100v2));
                    updateDeviceStatus(1, getResources().getString(R.string.title_iris_device_ready_for_use));
                } else {
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.title_device_different_error));
                }
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Same parse, error-code check and field copy as the fingerprint path, without device markers.
     */
    public final void handleIrisCapture(String response) {
        try {
            Document doc = EsignUtils.parseXml(response);

            XPath xPath = XPathFactory.newInstance().newXPath();

            if (doc == null) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again");
            } else {
                String biometricFPRespCode = EsignUtils.evaluateXPath(xPath, "/PidData/Resp/@errCode", doc);

                if ((biometricFPRespCode != null) && (!biometricFPRespCode.equalsIgnoreCase("0"))) {
                    signButton.setEnabled(true);
                    EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
                } else {
                    deviceDpId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dpId", doc);
                    deviceRdsId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsId", doc);
                    deviceRdsVer = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsVer", doc);
                    deviceDc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dc", doc);
                    deviceMi = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mi", doc);
                    deviceMc = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mc", doc);
                    deviceSkey = EsignUtils.nodeToString(doc, "Skey");
                    deviceHmac = EsignUtils.nodeToString(doc, "Hmac");
                    deviceData = EsignUtils.nodeToString(doc, "Data");

                    android.util.Log.d("datapid", "verifyIrisResp: PID data captured");

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        submitSigningRequest();
                    } else {
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                }
            }
        } catch (Exception e) {
            try {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");

            } catch (Exception x) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
            }
        }
    }

    /**
     * Checks device info alone for indices 5 and 8, each against its own model substring in mi;
     * any other pairing reports the different-device error.
     */
    public final void verifyAratekDevice(int selectedDevice, String deviceInfo) {
        try {
            Document doc2 = EsignUtils.parseXml(deviceInfo);

            XPath xPath = XPathFactory.newInstance().newXPath();

            if (doc2 == null) {
                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to find the device. Please try again.");
            } else {
                String deviceInfoMiResult = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@mi", doc2);
                String devicepIDResult = EsignUtils.evaluateXPath(xPath, "/DeviceInfo/@dpId", doc2);

                if (selectedDevice == 5 && deviceInfoMiResult.contains("A600")) {
                    deviceNameText.setText(R.string.title_aratek_l0);
                    updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));

                } else if ((selectedDevice == 8 && deviceInfoMiResult.contains("PB1000"))) {
                    deviceNameText.setText(R.string.title_PB_1000);
                    updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    updateDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                }
            }
        } catch (Exception e) {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Back never closes the screen directly: it sends a cancel request with an emptied attemptLog,
     * and the reply decides how the activity finishes. Offline, it only shows a message and the
     * activity stays.
     */
    @Override
    public void onBackPressed() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            attemptLog = "";
            cancelSigningRequest();
        } else {
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the intent extras, binds views and listeners, and starts the version check when a
        // network is available. Any exception during setup shows the error panel with Retry.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_asp_req_n_sign);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                aadhaarTxnRef = bundle.getString("txnRef");
                aadhaarEncryptValue = bundle.getString("aadhaarEncryptValue");
                aadhaarLast4 = bundle.getString("aadhaarLast4Digits");
            }
            // A null or empty encrypted value means the user types the number.
            if (aadhaarEncryptValue != null && !aadhaarEncryptValue.equalsIgnoreCase("")) {
                isAadhaarEncrypted = true;
            } else {
                isAadhaarEncrypted = false;
            }

            Toolbar toolbar = findViewById(R.id.toolbar_verify_signing_req_info);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                AppCompatTextView toolTitle = findViewById(R.id.tv_toolbar_title);
                toolTitle.setText(R.string.title_vsri_info);
            }

            // One dialog instance is reused for every network call and device hand-off.
            progressDialog = new ProgressDialog(VerifyASPReqAndSign.this, R.style.dalveTixProgressDialogStyle);
            progressBar = findViewById(R.id.pb_verify_signing_req_info);
            errorLayout = findViewById(R.id.ll_vsri_error_msg);
            errorText = findViewById(R.id.tv_vsri_error_msg);
            retryButton = findViewById(R.id.btn_vsri_retry);
            AppCompatImageView refreshDeviceInfoIcon = findViewById(R.id.iv_vsri_refresh_device_info);
            contentScrollView = findViewById(R.id.nsv_verify_signing_req_info);

            aspNameText = findViewById(R.id.tv_vsri_asp_name_result);
            aspIdText = findViewById(R.id.tv_vsri_asp_id_result);
            txnIdText = findViewById(R.id.tv_vsri_txn_id_result);

            deviceNameText = findViewById(R.id.tv_vsri_asp_device_name);
            deviceStatusText = findViewById(R.id.tv_vsri_asp_device_status);
            deviceStatusIcon = findViewById(R.id.iv_vsri_asp_device_status);
            deviceInfoLayout = findViewById(R.id.ll_vsri_device_info);
            refreshDeviceInfoLayout = (LinearLayoutCompat) findViewById(R.id.ll_vsri_refresh_device_info);
            deviceInfoTitle = (AppCompatTextView) findViewById(R.id.tv_vsri_device_info_title);
            Button cancelButton = findViewById(R.id.btn_vsri_cancel);
            signButton = findViewById(R.id.btn_vsri_sign);

            aadhaarHeaderText = findViewById(R.id.tv_vsri_aadhaar_no_header);
            aadhaarNoText = findViewById(R.id.tv_vsri_aadhaar_no);

            selectDeviceInput = (TextInputEditText) findViewById(R.id.tie_vsri_select_device);
            TextInputLayout selectDeviceInputLayout = (TextInputLayout) findViewById(R.id.til_vsri_select_device);

            aadhaarInputLayout = findViewById(R.id.til_vsri_aadhaar_no);
            aadhaarInput = findViewById(R.id.tie_vsri_aadhaar_no);
            aadhaarHelperText = findViewById(R.id.tv_vsri_aadhaar_no_helper);

            otpLayout = findViewById(R.id.ll_vsri_otp);
            fingerprintLayout = findViewById(R.id.ll_vsri_fp);
            faceAuthLayout = findViewById(R.id.ll_vsri_face_auth);

            successOtpText = findViewById(R.id.tv_vsri_success_aadhaar_otp);
            otpInput = findViewById(R.id.tie_vsri_aadhaar_otp);
            consentCheckBox = findViewById(R.id.chkbox_vsri_aadhaar_agreement);
            getOtpButton = findViewById(R.id.btn_vsri_get_aadhaar_otp);

            // The Aadhaar field starts masked; the end icon toggles it.
            aadhaarInput.setTransformationMethod(new PasswordMaskTransformation());
            aadhaarInputLayout.setEndIconOnClickListener(this::togglePasswordVisibility);

            selectDeviceInput.setOnClickListener(this::openDeviceSelector);

            aadhaarInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Encrypted input never changes inputType. Otherwise the mode follows length
                    // alone: exactly 16 characters gives "V", anything else gives "A".
                    if (isAadhaarEncrypted) return;
                    // A 16-digit entry is treated as a Virtual ID, anything else as an Aadhaar number
                    if (editable.length() == 16) {
                        inputType = "V";
                    } else {
                        inputType = "A";
                    }
                }
            });

            consentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onConsentToggled(buttonView, isChecked));
            getOtpButton.setOnClickListener(this::onGetOtpClicked);
            signButton.setOnClickListener(this::onSignClicked);
            cancelButton.setOnClickListener(this::onCancelClicked);
            retryButton.setOnClickListener(this::onRetryClicked);

            refreshDeviceInfoIcon.setOnClickListener(this::onRefreshDeviceInfo);

            if (isAadhaarEncrypted) {
                aadhaarInput.setEnabled(false);
            } else {
                aadhaarInput.setEnabled(true);
            }

            if (NetworkUtils.isNetworkAvailable(this)) {
                updateViewState(1, false, "");
                // A null txnRef makes this call throw, and the catch shows the error panel. An
                // empty one leaves the loading state on screen with no request sent.
                if (!aadhaarTxnRef.equalsIgnoreCase("")) {
                    validateAppVersion();
                }
            } else {
                updateViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
            }

        } catch (Exception e) {
            updateViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running OTP countdown so its ticks do not touch views after the activity is
        // destroyed.
        cancelResendTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem actionMenuItem) {
        if (actionMenuItem.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through the same cancel flow as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(actionMenuItem);
    }


    /**
     * Builds the Skey, Data and Hmac parts, either locally from the OTP or from the last biometric
     * or face capture. It then wraps them with transaction, consent and device details into the
     * signing XML and posts it URL-encoded. On status "1", the returned XML is kept and the user
     * is led to finish with status "1".
     */
    public final void submitSigningRequest() {
        try {
            String deviceSkeyBase64Value, deviceDataBase64Value, deviceHmacBase64Value;

            // The OTP text is read in every mode but used only in mode "O".
            String strOtp = Objects.requireNonNull(otpInput.getText()).toString();

            if (authMode.equalsIgnoreCase("O")) {
                // Build and encrypt the OTP PID block locally
                String deviceAuthTs = CryptoUtils.currentIstTimestamp();
                String deviceAuthPv = "<Pv otp=\"" + strOtp + "\"/>";
                String deviceAuthCertIdentifier = CryptoUtils.getCertExpiry(VerifyASPReqAndSign.this, eMudhraeSign.encryptionCertificate);
                // A fresh session key per request. It is wrapped with RSA using the bundled
                // encryption certificate for Skey and used directly for the Data and Hmac parts.
                byte[] deviceAuthSessionKey = CryptoUtils.generateAesKey();
                byte[] deviceAuthEncryptedSessionKey = CryptoUtils.encryptWithRsa(deviceAuthSessionKey, VerifyASPReqAndSign.this, eMudhraeSign.encryptionCertificate);
                String deviceAuthSkeyString = new String(org.bouncycastle.util.encoders.Base64.encode(deviceAuthEncryptedSessionKey));
                // The PID block wraps only the OTP in a Pv element, with an empty wadh attribute.
                String deviceAuthPidString = "<Pid xmlns=\"http://www.uidai.gov.in/authentication/uid-auth-request-data/2.0\" ts=\"" + deviceAuthTs + "\" ver=\"2.0\" wadh=\"\">" + deviceAuthPv + "</Pid>";
                byte[] deviceAuthPidBytes = deviceAuthPidString.getBytes();

                byte[] deviceAuthEncryptedPidBytes = CryptoUtils.encryptWithPrefix(deviceAuthPidBytes, deviceAuthSessionKey, deviceAuthTs);
                deviceAuthPidString = new String(org.bouncycastle.util.encoders.Base64.encode(deviceAuthEncryptedPidBytes));

                // The Hmac part is the SHA-256 of the plain PID bytes, passed through
                // aesGcmProcess with the same session key and two values derived from the
                // timestamp.
                byte[] deviceAuthHashedPidBytes = CryptoUtils.sha256(deviceAuthPidBytes);
                deviceAuthHashedPidBytes = CryptoUtils.aesGcmProcess(true, deviceAuthSessionKey, CryptoUtils.trailingBytes12(deviceAuthTs), CryptoUtils.trailingBytes16(deviceAuthTs), deviceAuthHashedPidBytes);
                String deviceAuthPidHmacString = new String(org.bouncycastle.util.encoders.Base64.encode(deviceAuthHashedPidBytes));

                deviceSkeyBase64Value = "<Skey ci=\"" + deviceAuthCertIdentifier + "\">" + deviceAuthSkeyString + "</Skey>";
                deviceDataBase64Value = "<Data type=\"X\">" + deviceAuthPidString + "</Data>";
                deviceHmacBase64Value = "<Hmac>" + deviceAuthPidHmacString + "</Hmac>";

                // Each finished element is Base64-encoded once more, so the OTP parts end up in
                // the same form as the captured biometric parts in the other branch.
                deviceSkeyBase64Value = new String(org.bouncycastle.util.encoders.Base64.encode(deviceSkeyBase64Value.getBytes(StandardCharsets.UTF_8)));
                deviceDataBase64Value = new String(org.bouncycastle.util.encoders.Base64.encode(deviceDataBase64Value.getBytes(StandardCharsets.UTF_8)));
                deviceHmacBase64Value = new String(org.bouncycastle.util.encoders.Base64.encode(deviceHmacBase64Value.getBytes(StandardCharsets.UTF_8)));

                // OTP signing has no capture device, so every device attribute is sent as an empty
                // string.
                deviceRdsId = "";
                deviceRdsVer = "";
                deviceDpId = "";
                deviceDc = "";
                deviceMi = "";
                deviceMc = "";

            } else {
                // Biometric and face modes require that a capture handler has already filled
                // deviceSkey, deviceData and deviceHmac.
                deviceSkeyBase64Value = new String(org.bouncycastle.util.encoders.Base64.encode(deviceSkey.getBytes(StandardCharsets.UTF_8)));
                deviceDataBase64Value = new String(org.bouncycastle.util.encoders.Base64.encode(deviceData.getBytes(StandardCharsets.UTF_8)));
                deviceHmacBase64Value = new String(org.bouncycastle.util.encoders.Base64.encode(deviceHmac.getBytes(StandardCharsets.UTF_8)));
            }

            String strTimestamp = EsignUtils.timestampIso();
            String strTxnId = EsignUtils.generateRequestId();

            String requestXml;

            // The two calls differ only in the identity slots: the encrypted path sends an empty
            // number with the encrypted value, and the plain path sends the number with an empty
            // encrypted slot.
            if (isAadhaarEncrypted) {
                requestXml = XmlRequestBuilder.buildPerformESignV2SigningRequest(strTimestamp, strTxnId, eMudhraeSign.clientId, EsignUtils.sha256Hex(eMudhraeSign.clientSecret + strTimestamp + strTxnId), aadhaarTxnRef, "", aadhaarEncryptValue, inputType, authMode, aadhaarTxnId, consentBase64, authKey, "1.0", deviceSkeyBase64Value, deviceDataBase64Value, deviceHmacBase64Value, authData, "ASP", "1", deviceRdsId, deviceRdsVer, deviceDpId, deviceDc, deviceMi, deviceMc);
            } else {
                String aadhaarNo;
                if (aadhaarNumber.equalsIgnoreCase("")) {
                    aadhaarNo = Objects.requireNonNull(aadhaarInput.getText()).toString();
                } else {
                    aadhaarNo = aadhaarNumber;
                }
                requestXml = XmlRequestBuilder.buildPerformESignV2SigningRequest(strTimestamp, strTxnId, eMudhraeSign.clientId, EsignUtils.sha256Hex(eMudhraeSign.clientSecret + strTimestamp + strTxnId), aadhaarTxnRef, aadhaarNo, "", inputType, authMode, aadhaarTxnId, consentBase64, authKey, "1.0", deviceSkeyBase64Value, deviceDataBase64Value, deviceHmacBase64Value, authData, "ASP", "1", deviceRdsId, deviceRdsVer, deviceDpId, deviceDc, deviceMi, deviceMc);
            }

            String apiUrl = PrefsHelper.getString(this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestXml, apiUrl);
            EsignApiService esignApiService = Objects.requireNonNull(retrofit).create(EsignApiService.class);
            android.util.Log.d("Request", "doCallAadhaarESign: sending signing request");
            esignApiService.performEsignV2Signing(RequestBody.create(URLEncoder.encode(requestXml), MediaType.parse("application/xml"))).enqueue(new Callback<PerformeSignV2SigningResp>() {
                @Override
                public void onFailure(@NonNull Call<PerformeSignV2SigningResp> call, @NonNull Throwable t) {
                    esignAttemptCount++;
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<PerformeSignV2SigningResp> call, @NonNull Response<PerformeSignV2SigningResp> response) {
                    // Every reply counts as an attempt, whether or not the server accepted the
                    // signature.
                    esignAttemptCount++;
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                signedResponseXml = response.body().getXMLBase64();
                                // The server's message is shown in a dialog whose OK returns the
                                // signed XML with status "1". The sign button stays disabled from
                                // here on.
                                showAlertThenFinish(VerifyASPReqAndSign.this, response.body().getErrorMessage(), "1");
                            } else {
                                signButton.setEnabled(true);
                                EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, response.body().getErrorMessage());
                                // Refused signatures are appended to attemptLog so that a later
                                // cancel reports them.
                                attemptLog = attemptLog + String.format("eSign Attempt %d-%s", esignAttemptCount, response.body().getErrorMessage() + " | ");
                            }
                        } else {
                            signButton.setEnabled(true);
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            signButton.setEnabled(true);
            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }


    /**
     * Sends a JSON cancel for the transaction reference, with attemptLog as the error message and
     * a fixed response code. A confirmed cancel returns the server's XML with status "2" after the
     * user acknowledges; invalid replies and errors finish with status "0". Offline, only a
     * message is shown and the activity stays open.
     */
    public final void cancelSigningRequest() {
        try {
            String strVersion = EsignUtils.version5Text;
            String strTimestamp = EsignUtils.timestampIso();
            String strTxnId = EsignUtils.generateRequestId();
            String strLicenseKey = eMudhraeSign.clientId;
            String strHash = EsignUtils.sha256Hex(eMudhraeSign.clientSecret + strTimestamp + strTxnId);
            String resCode = "ESP-946";
            String errMsg = attemptLog;
            RequestHeader requestHeader = new RequestHeader(strVersion, strTimestamp, strTxnId, strLicenseKey, strHash, errMsg, resCode);
            CancelSigningDetails details = new CancelSigningDetails(aadhaarTxnRef);
            CancelSigningRequest cancelSigningRequest = new CancelSigningRequest(requestHeader, details);

            String requestJson = EsignUtils.toJson(cancelSigningRequest);

            String apiUrl = PrefsHelper.getString(this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(requestJson, apiUrl);
            EsignApiService esignApiService = Objects.requireNonNull(retrofit).create(EsignApiService.class);
            esignApiService.cancelEsignV2Signing(cancelSigningRequest).enqueue(new Callback<CancelSigningResp>() {
                @Override
                public void onFailure(@NonNull Call<CancelSigningResp> call, @NonNull Throwable t) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showAlertDialog(VerifyASPReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            finishWithResult("", "0", getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        finishWithResult("", "0", getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<CancelSigningResp> call, @NonNull Response<CancelSigningResp> response) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    // The cancel reply also carries response XML, which is
                                    // returned with status "2".
                                    signedResponseXml = response.body().getResponse().getXMLBase64();
                                    showAlertThenFinish(VerifyASPReqAndSign.this, "User cancelled the eSign process.", "2");
                                } else {
                                    finishWithResult("", "0", response.body().getMeta().getMessage());
                                }
                            } else {
                                finishWithResult("", "0", response.body().getMeta().getMessage());
                            }
                        } else {
                            finishWithResult("", "0", getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        finishWithResult("", "0", getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            finishWithResult("", "0", getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is reported
     * as not installed.
     */
    public final boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

}
