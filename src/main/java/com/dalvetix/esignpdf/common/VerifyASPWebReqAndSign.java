/*
 * Runs one Aadhaar-based signing or face-KYC transaction whose reference arrives as query
 * parameters on the launching intent's data URI. After a version check with the server, it loads
 * either the signing transaction details (when the initiator is "ASP" or absent) or the
 * certificate product details (any other initiator). It then gathers the Aadhaar number or VID,
 * consent and a biometric capture from an external RD-service app, and posts the encrypted PID
 * blocks in a signing or face-authentication request. Public fields carry the state between steps:
 * the consent result fills the session key and consent text, capture handlers fill the device
 * fields and the skey, hmac and data blocks, and the submit methods read them. The steps run in
 * this order: onCreate, validateAppVersion, a details fetch, device selection and verification,
 * the sign click, the capture result, then a submit; cancel and back send a cancel request whose
 * reply closes the screen.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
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
import com.dalvetix.esignpdf.webapi.models.requests.v8.AuthDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v8.RequestEnvelope;
import com.dalvetix.esignpdf.webapi.models.requests.v8.MetaInfo;
import com.dalvetix.esignpdf.webapi.models.response.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v6.PerformeSignV2SigningResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.cancelsigning.CancelSigningResp;
import com.dalvetix.esignpdf.webapi.models.response.v6.esigntxndetails.EsignTxnDetailsResp;
import com.dalvetix.esignpdf.webapi.models.response.v8.DscProductDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseAttributes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Retrofit on Android delivers its callbacks on the main thread, so every callback below updates
 * views and the shared fields directly, without posting back to the UI thread.
 */
public class VerifyASPWebReqAndSign extends AppCompatActivity {
    public static final Log LOG = LogFactory.getLog(VerifyASPWebReqAndSign.class);

    public TextInputLayout aadhaarLayout;
    public TextInputEditText aadhaarInput;
    public AppCompatTextView aadhaarNoText;
    public TextInputEditText deviceSelectInput;
    public AppCompatCheckBox consentCheckBox;
    public Button signButton;
    public AppCompatTextView aadhaarNoHelper;
    public Button retryButton;

    public ProgressDialog progressDialog;
    public ContentLoadingProgressBar progressBar;
    public NestedScrollView scrollView;
    public LinearLayoutCompat errorLayout;
    public AppCompatTextView errorText;
    public LinearLayoutCompat deviceInfoLayout;
    public LinearLayoutCompat refreshDeviceLayout;
    public AppCompatTextView deviceInfoTitle;
    public AppCompatTextView deviceNameText;
    public AppCompatTextView deviceStatusText;
    public AppCompatImageView deviceStatusIcon;

    public AppCompatTextView aspNameText;
    public AppCompatTextView aspIdText;
    public AppCompatTextView txnIdText;
    public AppCompatTextView aadhaarNoHeader;
    public LinearLayoutCompat bioLayout;
    public LinearLayoutCompat dscDetailsHeader;
    public LinearLayoutCompat aspDetailsHeader;
    public LinearLayoutCompat faceAuthLayout;

    /**
     * Read from the "txnRef" query parameter in onCreate. Every request built here carries it, and
     * onCreate starts the version check only when it is non-empty.
     */
    public String txnRef;
    /**
     * Starts as the empty string, but onCreate overwrites it with the query parameter whenever a
     * data URI is present, and a missing parameter then gives null. hasEncryptedAadhaar is derived
     * from it.
     */
    public String aadhaarEncryptValue = "";
    /**
     * True only when aadhaarEncryptValue is non-null and non-empty. When set, the Aadhaar field is
     * disabled, onSignClick skips all entry checks, and submitSignRequest sends the encrypted
     * value in place of a plain number.
     */
    public boolean hasEncryptedAadhaar;
    /**
     * Holds the ekycId returned with the transaction details, or "" when the server sent none. The
     * request builders fall back to the typed field text only while this is empty.
     */
    public String aadhaarNumber = "";
    /**
     * Last four digits supplied by the initiator. When non-empty, a typed 12-digit number must end
     * with them; the comparison ignores case and uses substring(8).
     */
    public String aadhaarLast4Digits = "";
    /**
     * Selects the capture branch in onSignClick: "F" fingerprint, "I" iris, any other value face.
     * fetchTransactionDetails replaces it with the server's pidType, and onCreate sets "P" for
     * non-ASP initiators, which lands in the face branch.
     */
    public String authMode = "F";
    /**
     * "T" means the number came from the server and needs no entry checks, "A" a 12-digit Aadhaar
     * number, "V" a 16-digit VID. The text watcher in onCreate rewrites it to "A" or "V" on every
     * text change, including programmatic setText calls.
     */
    public String aadhaarInputType = "T";
    /**
     * "ASP" in any case, or null, leads to the signing flow. Any other value leads to the face-KYC
     * flow, with certificate details, a different cancel request and different titles.
     */
    public String initiatedFrom = "";

    public AppCompatTextView esignDescText;

    /**
     * Filled together with consentBase64 from the consent screen's result. The face branch puts
     * sessionKey into its PID options, and every submit sends both values.
     */
    public String sessionKey = "";
    public String consentBase64 = "";
    /**
     * These six device fields are copied from the DeviceInfo attributes of a parsed PID XML into
     * the signing or face-auth request. They stay null until a capture has been parsed.
     */
    public String dpId;
    public String rdsId;
    public String rdsVer;
    public String deviceCode;
    public String deviceModel;
    public String deviceMc;
    /**
     * Serialized Skey, Hmac and Data nodes of the last successful capture. The submit methods
     * Base64-encode them, so with no prior capture the encoding throws and the submit's catch
     * block handles it.
     */
    public String skey;
    public String hmac;
    public String pidData;
    public String txnId = "";
    /**
     * Takes the responseCode from the transaction details and is echoed back in each signing,
     * face-auth and face-eKYC request.
     */
    public String sessionData = "";
    /**
     * Device code chosen on the selection screen. 0 means none; 1 to 10 are fingerprint RD
     * services, each with its own package check, launcher and PID-options builder. The iris flow
     * always stores 1.
     */
    public int selectedDevice = 0;
    /**
     * Flipped on every checkbox change instead of being read from isChecked. It matches the
     * checkbox only as long as each state change fires the listener exactly once.
     */
    public boolean consentChecked = false;
    /**
     * Gate for fingerprint and iris capture. It is set through setDeviceStatus, or directly for
     * device code 10, and cleared at the start of each device refresh.
     */
    public boolean deviceReady = false;
    /**
     * Zero means unlimited. Otherwise onSignClick refuses capture once attemptCount equals this
     * value: with 3, the click after three completed submissions is blocked.
     */
    public int maxAttempts = 0;
    /**
     * Incremented in both the response and the failure callback of submitSignRequest, so network
     * errors use up attempts just as server rejections do.
     */
    public int attemptCount = 0;
    /**
     * Attempt log that cancelSigning sends as a header field. It is seeded from the server's
     * attempts message and extended by each rejected signing attempt. Pressing cancel or back
     * resets it to "" first, but the attempts-exceeded dialog sends it unchanged.
     */
    public String statusMessage = "";

    public AppCompatTextView certTypeText;
    public AppCompatTextView classTypeText;
    public AppCompatTextView certValidityText;
    public AppCompatTextView userTypeText;
    public int retryCount = 0;
    /**
     * Filled from the certificate product details: ownerName takes the certificate type and
     * certSubject the product name, which is later split for display. userType is always
     * "Individual".
     */
    public String ownerName = "";
    public String certSubject = "";
    public String userType = "";

    //activity launchers
    public ActivityResultLauncher<Intent> selectDeviceLauncher, consentLauncher, fingerprintInfoLauncher, aratekInfoLauncher, faceAuthLauncher, fingerprintCaptureLauncher, irisCaptureLauncher, irisInfoLauncher;


    /**
     * The launchers are registered in the constructor because registerForActivityResult must run
     * before the activity reaches STARTED. Each one routes a different external activity's result
     * to its handler below.
     */
    public VerifyASPWebReqAndSign() {
        selectDeviceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onDeviceSelected);
        consentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onConsentResult);
        fingerprintInfoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onFingerprintVerifyResult);
        aratekInfoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onFingerprintDeviceResult);
        faceAuthLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onFaceAuthResult);
        fingerprintCaptureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onFingerprintCaptureResult);
        irisCaptureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onIrisCaptureResult);
        irisInfoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onIrisVerifyResult);
    }


    /**
     * Handles the result of the device picker. The code arrives in "deviceSelected" and falls back
     * to 0 when no "deviceName" came back. The matching INFO query then starts after a one-second
     * delay, behind a progress dialog that onFingerprintDeviceSelected or onIrisDeviceSelected
     * cancels.
     */
    private void onDeviceSelected(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String deviceName = data.getStringExtra("deviceName");
                selectedDevice = data.getIntExtra("deviceSelected", 0);
                if (deviceName != null) {
                    deviceSelectInput.setText(String.format(deviceName));
                } else {
                    selectedDevice = 0;
                    deviceSelectInput.setText(getResources().getString(R.string.title_select_device));
                }

                progressDialog.show();
                // The custom layout is set after show(), because the progress dialog installs its
                // own content when first shown and would replace a layout set earlier.
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // Every mode except "F" takes the iris path here, the face mode included.
                if (authMode.equalsIgnoreCase("F")) {
                    new Handler().postDelayed(() -> retryFingerprintCapture(), 1000);
                } else {
                    new Handler().postDelayed(() -> retryIrisCapture(), 1000);
                }
            }
        }
    }

    /**
     * Result of the consent screen. An OK result must carry data, since the key and the consent
     * text are read from it. setChecked(true) on a box that is already checked does not fire the
     * listener again.
     */
    private void onConsentResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Objects.requireNonNull(data);
            sessionKey = data.getStringExtra("key");
            consentBase64 = data.getStringExtra("consentBase64");
            consentCheckBox.setChecked(true);
        }
        // Unchecking fires onConsentToggled, which flips consentChecked back to false. A cancelled
        // consent therefore leaves both the box and the flag cleared.
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            consentCheckBox.setChecked(false);
        }
    }

    /**
     * Receives the RD-service INFO result for every fingerprint code except 5 and 8. Missing data
     * shows an error; data with no extras is ignored; non-OK results do nothing.
     */
    private void onFingerprintVerifyResult(ActivityResult result) {
        Intent data;
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String deviceInfo = bundle.getString("DEVICE_INFO", "");
                        String rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "");
                        verifyFingerprintDevice(selectedDevice, rdServiceInfo, deviceInfo);
                    }
                } else {
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            } catch (Exception e) {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    }

    /**
     * INFO result for device codes 5 and 8, which are checked from DEVICE_INFO alone, without any
     * RD-service status. Unlike the other INFO handlers, this one re-enables the sign button when
     * reading the result throws.
     */
    private void onFingerprintDeviceResult(ActivityResult result) {
        Intent data;
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String deviceInfo = bundle.getString("DEVICE_INFO", "");
                        verifyAratekOrPbDevice(selectedDevice, deviceInfo);
                    }
                } else {
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            } catch (Exception e) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_verify_fp_devices));
            }
        }
    }

    /**
     * Result of the face RD-service capture. The PID XML arrives in the "response" extra, and
     * handleFaceAuthResponse parses it and picks between the face-auth and the signing submit.
     */
    private void onFaceAuthResult(ActivityResult result) {
        Intent data;
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        handleFaceAuthResponse(response);
                    }
                } else {
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to complete the face authentication. Please try again.");
                }
            } catch (Exception e) {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
            }
        }
    }

    /**
     * Capture result for fingerprint devices. The "DNC" and "DNR" extras are passed on only when
     * both are non-empty. If just one is set, both arrive as "", and handleFingerprintCapture then
     * skips its DNC and DNR checks.
     */
    private void onFingerprintCaptureResult(ActivityResult result) {
        Intent data;
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pidData = bundle.getString("PID_DATA");
                        String dnc = bundle.getString("DNC", "");
                        String dnr = bundle.getString("DNR", "");
                        if (dnc != null && !dnc.equalsIgnoreCase("") && dnr != null && !dnr.equalsIgnoreCase("")) {
                            handleFingerprintCapture(selectedDevice, pidData, dnc, dnr);
                        } else {
                            handleFingerprintCapture(selectedDevice, pidData, "", "");
                        }
                    }
                } else {
                    signButton.setEnabled(true);
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_capture_fp_devices));
                }
            } catch (Exception e) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_capture_fp_devices));
            }
        }
    }

    /**
     * Iris capture result. The PID XML goes to handleIrisCapture; a missing intent re-enables the
     * sign button before the error alert.
     */
    private void onIrisCaptureResult(ActivityResult result) {
        Intent data;
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pidData = bundle.getString("PID_DATA");
                        handleIrisCapture(pidData);
                    }
                } else {
                    signButton.setEnabled(true);
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_capture_iris_devices));
                }
            } catch (Exception e) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_capture_iris_devices));
            }
        }
    }

    /**
     * Iris INFO result. Unlike the fingerprint path, the selected code is not passed on, because
     * verifyIrisDevice looks only at the RD-service status.
     */
    private void onIrisVerifyResult(ActivityResult result) {
        Intent data;
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String deviceInfo = bundle.getString("DEVICE_INFO", "");
                        String rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "");
                        verifyIrisDevice(rdServiceInfo, deviceInfo);
                    }
                } else {
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_verify_iris_devices));
                }
            } catch (Exception e) {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_error_verify_iris_devices));
            }
        }
    }

    /**
     * Opens the device picker and uses the "deviceMode" extra to ask for iris devices in mode "I"
     * and fingerprint devices in every other mode.
     */
    private void onSelectDeviceClick(View view) {
        Intent intent = new Intent(this, SelectFingerprintDevice.class);
        if (authMode.equalsIgnoreCase("I")) {
            intent.putExtra("deviceMode", "Iris");
        } else {
            intent.putExtra("deviceMode", "FingerPrint");
        }
        selectDeviceLauncher.launch(intent);
    }

    /**
     * Switches the Aadhaar field between masked and plain text, then puts the cursor back at the
     * end of the current text after the transformation is swapped.
     */
    private void toggleAadhaarVisibility(View view) {
        if (aadhaarInput.getTransformationMethod() instanceof PasswordMaskTransformation) {
            aadhaarInput.setTransformationMethod(null);
        } else {
            aadhaarInput.setTransformationMethod(new PasswordMaskTransformation());
        }
        aadhaarInput.setSelection(Objects.requireNonNull(aadhaarInput.getText()).length());
    }

    /**
     * Ignores isChecked and toggles consentChecked. When the flag goes from false to true, the
     * consent screen opens and its result decides the final box state; going from true to false
     * only clears the flag.
     */
    private void onConsentToggled(CompoundButton buttonView, boolean isChecked) {
        if (consentChecked) {
            consentChecked = false;
        } else {
            consentChecked = true;
            Intent intent = new Intent(this, AadhaarConsent.class);
            consentLauncher.launch(intent);
        }
    }

    /**
     * Validates the entered identifier. It then checks, for the active mode, the attempt limit,
     * the device selection, consent and device readiness before launching the RD-service capture.
     * The capture result continues in the matching launcher callback, which leads to a submit.
     */
    private void onSignClick(View view) {
        String aadhaarInputValue = Objects.requireNonNull(aadhaarInput.getText()).toString().trim();

        // Entry checks run only for a plain number. With an encrypted value the field is disabled
        // and holds the server's last-digits text.
        if (!hasEncryptedAadhaar) {
            // For type "T" an empty field is accepted, because the server already supplied the
            // number. For any other type an empty field is rejected, with a message naming Aadhaar
            // for "A" and the VID otherwise.
            if (!aadhaarInputType.equalsIgnoreCase("T") && aadhaarInputValue.isEmpty()) {
                aadhaarInput.requestFocus();
                if (aadhaarInputType.equalsIgnoreCase("A")) {
                    EsignUtils.showAlertDialog(this, "Please enter the Aadhaar Number.");
                } else {
                    EsignUtils.showAlertDialog(this, "Please enter the Virtual ID (VID).");
                }
                return;
            }

            if (aadhaarInputType.equalsIgnoreCase("A")) {
                if (aadhaarInputValue.length() != 12) {
                    EsignUtils.showAlertDialog(this, "Please enter a valid Aadhaar Number.");
                    return;
                }
                // Example: with last four digits "9012", the input "123456789012" passes because
                // substring(8) is "9012", while "123456789013" is rejected.
                if (aadhaarLast4Digits != null && !aadhaarLast4Digits.isEmpty()
                        && !aadhaarLast4Digits.equalsIgnoreCase(aadhaarInputValue.substring(8))) {
                    EsignUtils.showAlertDialog(this, "The Aadhaar number entered does not match the one provided by ASP.");
                    return;
                }
            }

            if (aadhaarInputType.equalsIgnoreCase("V") && aadhaarInputValue.length() != 16) {
                EsignUtils.showAlertDialog(this, "Please enter a valid Virtual ID (VID).");
                return;
            }
        }

        // The fixed string is hashed with SHA-256 and Base64-encoded into the PID options; the
        // iris and face branches hash their own fixed strings. java.util.Base64 exists from API 26
        // on, so on older releases hash stays null and null reaches the options builder.
        String dataaa = "2.5FYNNN";
        String pidOptions = "";
        String hash = null;
        // Starts as "P" and becomes "PP" below whenever the "__APIURLTYPE__" preference is
        // anything other than "1", a missing preference included.
        String stage = "P";
        if (authMode.equalsIgnoreCase("F")) {
            // The limit check uses equality. With maxAttempts 3 and attemptCount 3, capture is
            // refused, and the OK of the dialog cancels the transaction through
            // onRetryNetworkClick.
            if ((maxAttempts == 0) || attemptCount != maxAttempts) {
                if (selectedDevice != 0) {
                    if (consentCheckBox.isChecked()) {
                        if (deviceReady) {
                            try {
                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                byte[] encodedhash = digest.digest(dataaa.getBytes(StandardCharsets.UTF_8));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    hash = Base64.getEncoder().encodeToString(encodedhash);
                                }
                                if (!PrefsHelper.getString(VerifyASPWebReqAndSign.this, "__APIURLTYPE__", "").equalsIgnoreCase("1")) {
                                    stage = "PP";
                                }
                                // The PID options depend on the device code: 4 uses the
                                // GUI-required variant with its XML declaration stripped, 8 the
                                // variant without parameters, 10 the BtCapture variant, and every
                                // other code the default fingerprint options.
                                if (selectedDevice == 4) {
                                    pidOptions = XmlRequestBuilder.buildPidOptionsGuiRequired(hash, stage, "2");
                                    pidOptions = pidOptions.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                                } else if (selectedDevice == 8) {
                                    pidOptions = XmlRequestBuilder.buildFingerPidOptionsNoParams(hash, stage, "2");
                                } else if (selectedDevice == 10) {
                                    pidOptions = XmlRequestBuilder.buildPidOptionsBtCapture(hash, stage, "2");
                                } else {
                                    pidOptions = XmlRequestBuilder.buildFingerPidOptions(hash, stage, "2");
                                }

                            } catch (NoSuchAlgorithmException e) {
                                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                                return;
                            }
                            // Only code 1 pins the capture intent to a package. The other codes go
                            // to whichever installed RD service answers the shared capture action.
                            if (selectedDevice == 1) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.scl.rdservice");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 2) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 3) {
                                // Codes 3 and 10 first ask the package manager for a handler and
                                // stop with a message when none exists. The other codes launch
                                // directly.
                                try {
                                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                    if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "No RD Service Available");
                                        return;
                                    }
                                    intent.putExtra("PID_OPTIONS", pidOptions);
                                    fingerprintCaptureLauncher.launch(intent);
                                } catch (Exception e) {
                                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                                }
                            } else if (selectedDevice == 4) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 5) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 6) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 7) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 8) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 9) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } else if (selectedDevice == 10) {
                                try {
                                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                    if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "No RD Service Available");
                                        return;
                                    }
                                    intent.putExtra("PID_OPTIONS", pidOptions);
                                    fingerprintCaptureLauncher.launch(intent);
                                } catch (Exception e) {
                                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                                }
                            }
                        } else {
                            EsignUtils.showAlertDialog(this, "Device is not ready for capture. Please disconnect and connect fingerprint device.");
                        }
                    } else {
                        EsignUtils.showAlertDialog(this, "Please agree to the Aadhaar Consent to proceed.");
                    }
                } else {
                    EsignUtils.showAlertDialog(this, "Please select the device to capture.");
                }
            } else {
                showDialogMessage(this, "You have exceeded the maximum Fingerprint attempts (" + maxAttempts + "). Please initiate a new transaction");
            }
        } else if (authMode.equalsIgnoreCase("I")) {
            // Iris capture needs consent and a ready device but no check of the selected code,
            // because the iris flow only ever stores code 1.
            if ((maxAttempts == 0) || attemptCount != maxAttempts) {
                if (!consentCheckBox.isChecked()) {
                    EsignUtils.showAlertDialog(this, "Please agree to the Aadhaar Consent to proceed.");
                    return;
                }
                if (deviceReady) {
                    try {
                        String dataa = "2.5IYNNN";
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        byte[] encodedhash = digest.digest(dataa.getBytes(StandardCharsets.UTF_8));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            hash = Base64.getEncoder().encodeToString(encodedhash);
                        }
                        if (!PrefsHelper.getString(VerifyASPWebReqAndSign.this, "__APIURLTYPE__", "").equalsIgnoreCase("1")) {
                            stage = "PP";
                        }

                        // The iris capture action is set on an intent with no package, so any
                        // installed iris RD service may answer it.
                        pidOptions = XmlRequestBuilder.buildIrisPidOptions(hash, stage);
                        Intent intent = new Intent();
                        intent.setAction("in.gov.uidai.rdservice.iris.CAPTURE");
                        intent.putExtra("PID_OPTIONS", pidOptions);
                        irisCaptureLauncher.launch(intent);

                    } catch (NoSuchAlgorithmException e) {
                        EsignUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                    }
                } else {
                    EsignUtils.showAlertDialog(this, "Device is not ready for capture. Please disconnect and connect iris device.");
                }
            } else {
                showDialogMessage(this, "You have exceeded the maximum IRIS attempts (" + maxAttempts + "). Please initiate a new transaction");
            }
        } else {
            // The attempt limit is skipped only when initiatedFrom equals "PaperlessDSC". A null
            // initiator is still limited.
            if (initiatedFrom == null || !initiatedFrom.equalsIgnoreCase("PaperlessDSC")) {
                if (maxAttempts != 0 && attemptCount == maxAttempts) {
                    showDialogMessage(this, "You have exceeded the maximum Face attempts (" + maxAttempts + "). Please initiate a new transaction");
                    return;
                }
            }
            if (consentCheckBox.isChecked()) {

                try {
                    if (!PrefsHelper.getString(VerifyASPWebReqAndSign.this, "__APIURLTYPE__", "").equalsIgnoreCase("1")) {
                        stage = "PP";
                    }
                    // Face PID options also carry a fresh request id and the consent sessionKey.
                    // If hashing fails, the exception is only printed and the empty options string
                    // is still launched.
                    String timestampValue = "2.5PYNNN";
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] encodedhash = digest.digest(timestampValue.getBytes(StandardCharsets.UTF_8));
                    hash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Base64.getEncoder().encodeToString(encodedhash) : hash;
                    String requestId = EsignUtils.generateRequestId();
                    pidOptions = XmlRequestBuilder.buildAuthPidOptions(hash, requestId, sessionKey, stage);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                try {
                    // The face request goes in the "request" extra, not "PID_OPTIONS". A missing
                    // face RD app shows up as ActivityNotFoundException and gets its own message.
                    Intent faceIntent = new Intent("in.gov.uidai.rdservice.face.CAPTURE");
                    faceIntent.putExtra("request", pidOptions);
                    faceAuthLauncher.launch(faceIntent);
                } catch (ActivityNotFoundException exception) {
                    EsignUtils.showAlertDialog(this, getResources().getString(R.string.title_face_rd_app_not_found_error));
                }
            } else {
                EsignUtils.showAlertDialog(this, "Please agree to the Aadhaar Consent to proceed.");
            }
        }
    }

    /**
     * Does the same as the back button: shows the blocking spinner, clears the attempt log, then
     * cancels through submitFaceEkycRequest for non-ASP initiators and through cancelSigning
     * otherwise. Both replies end in an alert whose OK closes the screen.
     */
    private void onCancelClick(View view) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.component_progress_dialog);
        progressDialog.setCancelable(false);
        statusMessage = "";
        if (initiatedFrom != null && !initiatedFrom.equalsIgnoreCase("ASP")) {
            submitFaceEkycRequest();
        } else {
            cancelSigning();
        }

    }

    /**
     * Restarts the chain from the version check once the network is back. Without a network, the
     * error view stays with its retry button.
     */
    private void onRetryClick(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            setViewState(1, false, "");
            validateAppVersion();
        } else {
            setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Re-queries the already selected device without changing its code. deviceReady is cleared
     * first, so capture stays blocked until the INFO result passes verification. Code 10 is marked
     * ready at once, with no query.
     */
    private void onRefreshDeviceClick(View view) {
        deviceReady = false;
        if (authMode.equalsIgnoreCase("I")) {
            if (selectedDevice == 1) {
                if (isPackageInstalled("com.mantra.mis100v2.rdservice")) {
                    Intent intent = new Intent("in.gov.uidai.rdservice.iris.INFO");
                    irisInfoLauncher.launch(intent);
                } else {
                    deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            }
        } else {
            // Codes 4, 8 and 9 have no package check and show the not-found status only if
            // launching throws. The other codes check their RD package first.
            if (selectedDevice == 1) {
                if (isPackageInstalled("com.scl.rdservice")) {
                    // For code 1 the package-scoped broadcast goes out before the INFO request,
                    // the same order onFingerprintDeviceSelected uses.
                    sendSclOtpBroadcast();
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage("com.scl.rdservice");
                    fingerprintInfoLauncher.launch(intent);
                } else {
                    deviceNameText.setText(R.string.idemia_morpho_l0);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 2) {

                if (isPackageInstalled("com.mantra.rdservice")) {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(intent);
                } else {
                    deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 3) {
                if (isPackageInstalled("com.evolute.rdservice")) {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(intent);
                } else {
                    deviceNameText.setText(R.string.evolute_identi5_l0);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 4) {

                try {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(intent);
                } catch (Exception e) {
                    deviceNameText.setText(R.string.title_PB_510);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 5) {
                if (isPackageInstalled("co.aratek.asix_gms.rdservice")) {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage("co.aratek.asix_gms.rdservice");
                    aratekInfoLauncher.launch(intent);
                } else {
                    deviceNameText.setText(R.string.title_aratek_l0);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 6) {
                if (isPackageInstalled("com.idemia.l1rdservice")) {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage("com.idemia.l1rdservice");
                    fingerprintInfoLauncher.launch(intent);
                } else {
                    deviceNameText.setText(R.string.idemia_morpho_l1);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 7) {
                if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(intent);
                } else {
                    deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 8) {
                try {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    aratekInfoLauncher.launch(intent);
                } catch (Exception e) {
                    deviceNameText.setText(R.string.title_PB_1000);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 9) {
                try {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    fingerprintInfoLauncher.launch(intent);
                } catch (Exception e) {
                    deviceNameText.setText(R.string.title_acpl_l1);
                    setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                }
            } else if (selectedDevice == 10) {
                deviceReady = true;
                setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
            }
        }
    }

    /**
     * OK handler of the attempts-exceeded dialog, which closes either way. With a network, the
     * transaction is cancelled and the current attempt log is sent; without one, only a message
     * appears and the screen stays open.
     */
    private void onRetryNetworkClick(DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkAvailable(VerifyASPWebReqAndSign.this)) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            cancelSigning();
        } else {
            EsignUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Shows a message that cannot be dismissed by back or outside touches and whose OK finishes
     * the given activity, so each call ends the screen. If inflating the layout fails, a toast is
     * shown instead and the activity stays open.
     */
    public static void showAlert(Activity context, String message) {
        try {
            View alertView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(alertView);
            AppCompatTextView alertMessageTextView = alertView.findViewById(R.id.tv_alert_msg);
            alertMessageTextView.setText(message);
            builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> finishActivity(context, dialog, which));
            final AlertDialog dialog_alert = builder.create();
            dialog_alert.show();
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the OK button of showAlert and finishes the activity behind the dialog.
     */
    public static void finishActivity(Activity activity, DialogInterface dialog, int which) {
        activity.finish();
    }

    /**
     * Sends the captured biometric blocks for signing. It needs skey, pidData and hmac from a
     * prior capture handler and Base64-encodes each one with BouncyCastle. A fresh timestamp and
     * request id go in together with the SHA-256 hex of client secret, timestamp and request id,
     * concatenated in that order.
     */
    public final void submitSignRequest() {
        try {
            String skeyReq = new String(org.bouncycastle.util.encoders.Base64.encode(skey.getBytes(StandardCharsets.UTF_8)));
            String dataReq = new String(org.bouncycastle.util.encoders.Base64.encode(pidData.getBytes(StandardCharsets.UTF_8)));
            String hmacReq = new String(org.bouncycastle.util.encoders.Base64.encode(hmac.getBytes(StandardCharsets.UTF_8)));
            String timestampValue = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            String xmlRequestData = "";
            // With an encrypted value, the plain-number slot is "" and the encrypted slot is
            // filled. Otherwise the server's number is sent, or the typed text when the server
            // sent none.
            if (hasEncryptedAadhaar) {
                xmlRequestData = XmlRequestBuilder.buildPerformESignV2SigningRequest(timestampValue, requestId, eMudhraeSign.clientId,
                        EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId), txnRef, "", aadhaarEncryptValue, aadhaarInputType, authMode, "", consentBase64, sessionKey, "1.0",
                        skeyReq, dataReq, hmacReq, sessionData, "ASP", "1", rdsId, rdsVer, dpId, deviceCode, deviceModel, deviceMc);
            } else {
                xmlRequestData = XmlRequestBuilder.buildPerformESignV2SigningRequest(timestampValue, requestId, eMudhraeSign.clientId,
                        EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId), txnRef, aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarInput.getText()).toString() : aadhaarNumber, "", aadhaarInputType, authMode, "", consentBase64, sessionKey, "1.0",
                        skeyReq, dataReq, hmacReq, sessionData, "ASP", "1", rdsId, rdsVer, dpId, deviceCode, deviceModel, deviceMc);
            }
            // ApiClient receives the XML string when the service is built, and the call then sends
            // the same XML, URL-encoded, as an application/xml body.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xmlRequestData, PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(EsignApiService.class).performEsignV2Signing(RequestBody.create(URLEncoder.encode(xmlRequestData), MediaType.parse("application/xml"))).enqueue(new Callback<PerformeSignV2SigningResp>() {
                @Override
                public void onFailure(@NonNull Call<PerformeSignV2SigningResp> call, @NonNull Throwable t) {
                    // The attempt is counted before any other handling, so a timeout also moves
                    // attemptCount toward maxAttempts.
                    attemptCount += 1;
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<PerformeSignV2SigningResp> call, @NonNull Response<PerformeSignV2SigningResp> response) {
                    attemptCount += 1;
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            // Status "1" means success: the server's message is shown in an alert
                            // that closes the screen. Any other status re-enables signing and
                            // extends the attempt log; for example, attempt 2 with message M
                            // appends "eSign Attempt 2-M | ".
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                showAlert(VerifyASPWebReqAndSign.this, response.body().getErrorMessage());
                            } else {
                                signButton.setEnabled(true);
                                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, response.body().getErrorMessage());
                                statusMessage = statusMessage + String.format("eSign Attempt %d-%s", attemptCount, response.body().getErrorMessage() + " | ");
                            }
                        } else {
                            signButton.setEnabled(true);
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            // Errors thrown before the call is queued, such as capture blocks that were never set,
            // dismiss the spinner and keep the screen open for another try.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            signButton.setEnabled(true);
            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Face-authentication submit for the KYC flow, reached from handleFaceAuthResponse when
     * initiatedFrom is non-null and not "ASP". It uses the cancel-request builder with flags "0"
     * and "1", does not count attempts, and on status "1" shows a fixed success text in an alert
     * that closes the screen.
     */
    public final void submitFaceAuthRequest() {
        try {
            String skeyReq = new String(org.bouncycastle.util.encoders.Base64.encode(skey.getBytes(StandardCharsets.UTF_8)));
            String dataReq = new String(org.bouncycastle.util.encoders.Base64.encode(pidData.getBytes(StandardCharsets.UTF_8)));
            String hmacReq = new String(org.bouncycastle.util.encoders.Base64.encode(hmac.getBytes(StandardCharsets.UTF_8)));
            String timestampValue = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            String xmlRequestData = XmlRequestBuilder.buildPerformESignV2SigningCancelRequest(timestampValue, requestId, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId), txnRef, aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarInput.getText()).toString() : aadhaarNumber, "", aadhaarInputType, authMode, "", consentBase64, sessionKey, "1.0",
                    skeyReq, dataReq, hmacReq, sessionData, "ASP", "0", "1", rdsId, rdsVer, dpId, deviceCode, deviceModel, deviceMc);
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xmlRequestData, PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(EsignApiService.class).performFaceAuth(RequestBody.create(URLEncoder.encode(xmlRequestData), MediaType.parse("application/xml"))).enqueue(new Callback<ResponseAttributes>() {
                @Override
                public void onFailure(@NonNull Call<ResponseAttributes> call, @NonNull Throwable t) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<ResponseAttributes> call, @NonNull Response<ResponseAttributes> response) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                showAlert(VerifyASPWebReqAndSign.this, "Authenticated successfully");
                            } else {
                                signButton.setEnabled(true);
                                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, response.body().getErrorMessage());
                            }
                        } else {
                            signButton.setEnabled(true);
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            // Unlike the callback paths, an exception while building the request ends in
            // showAlert, so its OK closes the screen.
            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Cancels the transaction with a JSON body built from the version-5 header. The header carries
     * statusMessage, so the server receives the attempt log. Every outcome except a
     * no-connectivity failure ends in showAlert and so closes the screen on OK.
     */
    public final void cancelSigning() {
        try {
            String timestampValue = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            RequestHeader cancelRequestHeader = new RequestHeader(EsignUtils.version5Text, timestampValue, requestId, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId), statusMessage, "ESP-946");
            CancelSigningDetails cancelSigningDetails = new CancelSigningDetails(txnRef);
            CancelSigningRequest esignRequest = new CancelSigningRequest(cancelRequestHeader, cancelSigningDetails);
            // The serialized JSON goes to ApiClient when the service is built, while the request
            // object itself is sent as the call body.
            String xmlRequestData = EsignUtils.toJson(esignRequest);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(xmlRequestData, PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(EsignApiService.class).cancelEsignV2Signing(esignRequest).enqueue(new Callback<CancelSigningResp>() {
                @Override
                public void onFailure(@NonNull Call<CancelSigningResp> call, @NonNull Throwable t) {
                    progressDialog.dismiss();
                    try {
                        if (t instanceof NoConnectivityException) {
                            Toast.makeText(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception), Toast.LENGTH_SHORT).show();
                        } else {
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<CancelSigningResp> call, @NonNull Response<CancelSigningResp> response) {
                    try {
                        if (response.body() != null) {
                            // Success needs both isValidUser and status to equal "1". The message
                            // then depends on the initiator: "ASP" shows the server's message, any
                            // other value, null included, shows the fixed eKYC text.
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    if ("ASP".equalsIgnoreCase(initiatedFrom)) {
                                        progressDialog.dismiss();
                                        showAlert(VerifyASPWebReqAndSign.this, response.body().getMeta().getMessage());
                                    } else {
                                        progressDialog.dismiss();
                                        showAlert(VerifyASPWebReqAndSign.this, "User terminated eKYC process");
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } else {
                                progressDialog.dismiss();
                                showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                            }
                        } else {
                            progressDialog.dismiss();
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        progressDialog.dismiss();
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            progressDialog.dismiss();
            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Starts the RD-service INFO query for a fingerprint code after the picker returns. It cancels
     * the spinner from onDeviceSelected, stores the code, and either launches the INFO intent
     * through the launcher whose handler fits that device or reports the RD app as missing. Code 0
     * alerts, and codes above 10 do nothing.
     */
    public final void onFingerprintDeviceSelected(int selectedDevice) {
        progressDialog.cancel();
        if (selectedDevice == 0) {
            EsignUtils.showAlertDialog(this, "Please select the Fingerprint Device.");
        } else if (selectedDevice == 1) {
            this.selectedDevice = 1;
            // Code 1 pins both the OTP broadcast and the INFO request to its RD package.
            if (isPackageInstalled("com.scl.rdservice")) {
                sendSclOtpBroadcast();
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.scl.rdservice");
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l0);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 2) {
            this.selectedDevice = 2;
            if (isPackageInstalled("com.mantra.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 3) {
            this.selectedDevice = 3;
            if (isPackageInstalled("com.evolute.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.evolute_identi5_l0);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 4) {
            this.selectedDevice = 4;
            try {

                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_510);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 5) {
            this.selectedDevice = 5;
            // Codes 5 and 8 go through aratekInfoLauncher, whose handler verifies from DEVICE_INFO
            // alone. Code 5 is pinned to its package; code 8 is not.
            if (isPackageInstalled("co.aratek.asix_gms.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("co.aratek.asix_gms.rdservice");
                aratekInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_aratek_l0);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 6) {
            this.selectedDevice = 6;
            if (isPackageInstalled("com.idemia.l1rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.idemia.l1rdservice");
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.idemia_morpho_l1);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 7) {
            this.selectedDevice = 7;
            if (isPackageInstalled("com.mantra.mfs110.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 8) {
            this.selectedDevice = 8;
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                aratekInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_PB_1000);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }

        } else if (selectedDevice == 9) {
            this.selectedDevice = 9;
            try {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                fingerprintInfoLauncher.launch(intent);
            } catch (Exception e) {
                deviceNameText.setText(R.string.title_acpl_l1);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedDevice == 10) {
            // Code 10 gets no INFO query: it is named and marked ready at once, and deviceReady is
            // set again after setDeviceStatus has already set it.
            this.selectedDevice = 10;
            setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
            deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
            deviceReady = true;
        }
    }

    /**
     * Loads the certificate product shown in the KYC flow, sending txnRef with a version-4 meta
     * that carries the same secret digest as the other calls. On status "1" it fills the
     * certificate card, forces manual Aadhaar entry with face capture and reveals the content.
     * Other outcomes show an alert that closes the screen, except no connectivity, which switches
     * to the retry error view.
     */
    public final void fetchAadhaarDetails() {
        try {
            String timestampValue = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            MetaInfo dscInfoMetaInfo = new MetaInfo(EsignUtils.version4Text, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId), requestId, "", "", timestampValue);
            AuthDetails dscInfoAuthDetails = new AuthDetails(txnRef);
            RequestEnvelope esignRequestEnvelope = new RequestEnvelope(dscInfoMetaInfo, dscInfoAuthDetails);
            String xmlRequestData = EsignUtils.toJson(esignRequestEnvelope);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(xmlRequestData, PrefsHelper.getString(this, "__APIURL__", ""));
            // The body is the JSON serialized a second time, URL-encoded and labelled
            // application/xml, the same wrapping the XML calls use.
            Objects.requireNonNull(retrofit).create(EsignApiService.class).getDscProductDetails(RequestBody.create(URLEncoder.encode(EsignUtils.toJson(esignRequestEnvelope)), MediaType.parse("application/xml"))).enqueue(new Callback<DscProductDetailsResponse>() {
                @Override
                public void onFailure(@NonNull Call<DscProductDetailsResponse> call, @NonNull Throwable t) {
                    try {
                        if (t instanceof NoConnectivityException) {
                            Toast.makeText(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet), Toast.LENGTH_SHORT).show();
                            setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<DscProductDetailsResponse> call, @NonNull Response<DscProductDetailsResponse> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                // An empty product name hides the certificate header. The pattern
                                // below then runs on the empty string, finds no match, and the
                                // card texts stay unset.
                                if (response.body().getDetails().getProductName().equalsIgnoreCase("")) {
                                    dscDetailsHeader.setVisibility(View.GONE);
                                }
                                ownerName = response.body().getDetails().getCertificateType();
                                certSubject = response.body().getDetails().getProductName();
                                userType = "Individual";
                                // splits e.g. "<class> <n> <unit>" into the class and the validity
                                final Pattern secondRegEx
                                        = Pattern.compile("(.+?)\\s(\\d+\\s\\w+)$");

                                Matcher matcher = secondRegEx.matcher(certSubject);

                                // Example: "Class 3 2 Years" gives namePart "Class 3" and datePart
                                // "2 Years", because the lazy first group grows only until a
                                // number, a space and a final word end the string. A subject with
                                // no trailing number and word sets none of the four texts.
                                if (matcher.find()) {
                                    String namePart = matcher.group(1);
                                    String datePart = matcher.group(2);
                                    certTypeText.setText(ownerName);
                                    classTypeText.setText(namePart);
                                    certValidityText.setText(datePart);
                                    userTypeText.setText(userType);
                                }
                                // The KYC flow always asks for a typed 12-digit Aadhaar number and
                                // uses face capture, whatever the server returned.
                                aadhaarNoHeader.setVisibility(View.GONE);
                                aadhaarNoText.setVisibility(View.GONE);
                                aadhaarLayout.setVisibility(View.VISIBLE);
                                aadhaarNoHelper.setVisibility(View.VISIBLE);
                                aadhaarInputType = "A";
                                bioLayout.setVisibility(View.GONE);
                                faceAuthLayout.setVisibility(View.VISIBLE);

                                setViewState(2, false, "");
                            } else {
                                showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                            }
                        } else {
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                        }
                    } catch (Exception exception) {
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Loads the signing transaction for the ASP flow, sending txnRef with the encrypted value. On
     * success it fills the ASP summary and sets authMode, the server-side number, sessionData, the
     * attempt limit and the seed attempt log. It then chooses between a server-supplied number and
     * manual entry, and between the biometric and face layouts, before showing the content.
     */
    public final void fetchTransactionDetails() {
        try {
            String timestampValue = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            ClientMeta esignMetaInfo = new ClientMeta(EsignUtils.version5Text, timestampValue, requestId, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId));
            EsignTxnDetails esignTxnDetails = new EsignTxnDetails(txnRef, aadhaarEncryptValue);
            EsignTxnRequest esignTxnRequest = new EsignTxnRequest(esignMetaInfo, esignTxnDetails);
            String xmlRequestData = EsignUtils.toJson(esignTxnRequest);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(xmlRequestData, PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(EsignApiService.class).getEsignTransactionDetails(RequestBody.create(URLEncoder.encode(EsignUtils.toJson(esignTxnRequest)), MediaType.parse("application/xml"))).enqueue(new Callback<EsignTxnDetailsResp>() {
                @Override
                public void onFailure(@NonNull Call<EsignTxnDetailsResp> call, @NonNull Throwable t) {
                    try {
                        if (t instanceof NoConnectivityException) {
                            Toast.makeText(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet), Toast.LENGTH_SHORT).show();
                            setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<EsignTxnDetailsResp> call, @NonNull Response<EsignTxnDetailsResp> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    // eSign Web Transaction Details
                                    aspNameText.setText(response.body().getResponse().getAspName());
                                    aspIdText.setText(response.body().getResponse().getAspId());
                                    txnIdText.setText(response.body().getResponse().getTransactionId());

                                    // pidType decides the capture branch in onSignClick and the
                                    // layout choice below.
                                    authMode = response.body().getResponse().getPidType();
                                    // Objects.toString turns a null ekycId into "", which selects
                                    // the manual-entry branch below.
                                    aadhaarNumber = Objects.toString(response.body().getResponse().getEkycId(), "");
                                    txnId = response.body().getResponse().getTransactionId();
                                    sessionData = response.body().getResponse().getResponseCode();
                                    // A non-numeric limit throws NumberFormatException, which the
                                    // catch turns into an alert that closes the screen. A null
                                    // limit leaves maxAttempts at 0, which means unlimited.
                                    if (response.body().getResponse().getUserMaxAuthAttempt() != null) {
                                        maxAttempts = Integer.parseInt(response.body().getResponse().getUserMaxAuthAttempt());
                                    }
                                    if (response.body().getResponse().getAttemptsErrorMsg() != null)
                                        statusMessage = response.body().getResponse().getAttemptsErrorMsg();

                                    // A server-supplied number is shown only as its last four
                                    // digits, and entry is hidden. Type "T" makes onSignClick
                                    // accept the empty field, and the submit methods then send
                                    // aadhaarNumber.
                                    if (aadhaarNumber != null && !aadhaarNumber.equalsIgnoreCase("")) {
                                        aadhaarNoHeader.setVisibility(View.VISIBLE);
                                        aadhaarNoText.setVisibility(View.VISIBLE);
                                        aadhaarLayout.setVisibility(View.GONE);
                                        aadhaarNoHelper.setVisibility(View.GONE);
                                        aadhaarNoText.setText(String.format(getResources()
                                                .getString(R.string.title_aadhaar_4_digits_value), response.body().getResponse().getAadhaarLast4Digit()));
                                        aadhaarInputType = "T";
                                    } else {
                                        aadhaarNoHeader.setVisibility(View.GONE);
                                        aadhaarNoText.setVisibility(View.GONE);
                                        aadhaarLayout.setVisibility(View.VISIBLE);
                                        aadhaarNoHelper.setVisibility(View.VISIBLE);
                                        aadhaarInputType = "A";
                                    }

                                    // Fingerprint and iris both use the device section; every
                                    // other mode shows the face section.
                                    if (authMode.equalsIgnoreCase("F")
                                            || authMode.equalsIgnoreCase("I")) {
                                        bioLayout.setVisibility(View.VISIBLE);
                                        faceAuthLayout.setVisibility(View.GONE);
                                    } else {
                                        bioLayout.setVisibility(View.GONE);
                                        faceAuthLayout.setVisibility(View.VISIBLE);
                                    }
                                    // The device title is set only for iris and fingerprint; in
                                    // face mode the section is hidden anyway.
                                    if (authMode.equalsIgnoreCase("I")) {
                                        deviceInfoTitle.setText("Iris Devices");
                                    } else if (authMode.equalsIgnoreCase("F")) {
                                        deviceInfoTitle.setText(R.string.title_fingerprint_devices);
                                    }
                                    // Writing the last-digits text into the disabled field runs
                                    // the text watcher. The watcher sets aadhaarInputType to "V"
                                    // if the text is 16 characters long and to "A" otherwise,
                                    // replacing the value chosen above.
                                    if (hasEncryptedAadhaar) {
                                        aadhaarInput.setText(String.format(getResources()
                                                .getString(R.string.title_aadhaar_4_digits_value), response.body().getResponse().getAadhaarLast4Digit()));
                                    }
                                    setViewState(2, false, "");
                                } else {
                                    showAlert(VerifyASPWebReqAndSign.this, response.body().getMeta().getMessage());
                                }
                            } else {
                                showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                            }
                        } else {
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                        }
                    } catch (Exception exception) {
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Handles the iris picker result. Any nonzero code is stored as 1, the only iris RD service
     * queried here; the spinner is cancelled first, as in the fingerprint handler.
     */
    public final void onIrisDeviceSelected(int selectedDevice) {
        progressDialog.cancel();
        if (selectedDevice == 0) {
            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Please select the Iris Device.");
        } else {
            this.selectedDevice = 1;
            if (isPackageInstalled("com.mantra.mis100v2.rdservice")) {
                Intent intent = new Intent("in.gov.uidai.rdservice.iris.INFO");
                irisInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                setDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        }
    }

    /**
     * Reports whether the package manager knows the package; NameNotFoundException maps to false.
     */
    public final boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * First server call of the screen. It sends the fixed version name and the device-type string.
     * Status "1" continues with fetchAadhaarDetails for non-ASP initiators and
     * fetchTransactionDetails otherwise; any other status offers an update dialog whose Close
     * button finishes the screen.
     */
    public final void validateAppVersion() {
        try {
            String appVersionName = "4.8.12";
            EsignUtils.initialize(this);

            String timestampValue = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();

            ClientMeta esignClientMetaInfo = new ClientMeta(EsignUtils.version4Text, timestampValue, requestId, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId));
            AppVersionInfo appVersionInfo = new AppVersionInfo(appVersionName, getResources().getString(R.string.title_device_type));

            ValidateVersionRequest validateVersionRequest = new ValidateVersionRequest(esignClientMetaInfo, appVersionInfo);

            String xmlRequestData = EsignUtils.toJson(validateVersionRequest);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(xmlRequestData, PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(EsignService.class).validateVersion(validateVersionRequest).enqueue(new Callback<MetaResponse>() {
                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                    try {
                        if (t instanceof NoConnectivityException) {
                            // On no connectivity, the throwable's own message is shown and the
                            // view keeps the state it had.
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, t.getMessage());
                        } else {
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                        }
                    } catch (Exception exception) {
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                if (initiatedFrom != null && !initiatedFrom.equalsIgnoreCase("ASP")) {
                                    fetchAadhaarDetails();
                                } else {
                                    fetchTransactionDetails();
                                }
                            } else {
                                try {
                                    View alertView = LayoutInflater.from(VerifyASPWebReqAndSign.this).inflate(R.layout.dialog_alert_message, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyASPWebReqAndSign.this);
                                    builder.setView(alertView);
                                    AppCompatTextView alertMessageTextView = alertView.findViewById(R.id.tv_alert_msg);
                                    alertMessageTextView.setText(response.body().getMeta().getErrorMessage());
                                    builder.setCancelable(false).setPositiveButton("Update", (dialog, which) -> {
                                        openPlayStore();
                                        dialog.dismiss();
                                    }).setNegativeButton("Close", (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    });
                                    final AlertDialog dialog_alert = builder.create();
                                    dialog_alert.show();
                                } catch (Exception e) {
                                    // If the update dialog cannot be built, the store opens at
                                    // once and an alert explains that the app needs updating.
                                    openPlayStore();
                                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "This version of Acme Customer app is out of date. Please update the app in Google Play Store.");
                                }
                            }
                        } else {
                            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                        }
                    } catch (Exception exception) {
                        showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Cancel path for the KYC flow, run from cancel or back when initiatedFrom is not "ASP". It
     * sends the cancel-request builder with empty skey, data and hmac, so no capture is needed,
     * and passes "1" where submitFaceAuthRequest passes "0". On status "1" the fixed termination
     * text appears in an alert that closes the screen.
     */
    public final void submitFaceEkycRequest() {
        try {
            String timestampValue = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            String xmlRequestData = "";
            xmlRequestData = XmlRequestBuilder.buildPerformESignV2SigningCancelRequest(timestampValue, requestId, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestampValue + requestId), txnRef, aadhaarNumber.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarInput.getText()).toString() : aadhaarNumber, "", aadhaarInputType, authMode, "", consentBase64, sessionKey, "1.0",
                    "", "", "", sessionData, "ASP", "1", "1", "rdsId", "rdsVer", "dpId", "dc", "mi", "mc");
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xmlRequestData, PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(EsignApiService.class).performFaceAuth(RequestBody.create(URLEncoder.encode(xmlRequestData), MediaType.parse("application/xml"))).enqueue(new Callback<ResponseAttributes>() {
                @Override
                public void onFailure(@NonNull Call<ResponseAttributes> call, @NonNull Throwable t) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<ResponseAttributes> call, @NonNull Response<ResponseAttributes> response) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                showAlert(VerifyASPWebReqAndSign.this, "User terminated eKYC process");
                            } else {
                                signButton.setEnabled(true);
                                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, response.body().getErrorMessage());
                            }
                        } else {
                            signButton.setEnabled(true);
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            showAlert(VerifyASPWebReqAndSign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Opens this app's store page through the market scheme and falls back to the web page when no
     * app handles that scheme.
     */
    public final void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Sends a package-scoped broadcast with an OTP extra to the RD service of device code 1, ahead
     * of its INFO query. Any failure is shown as an alert with the exception's message.
     */
    public final void sendSclOtpBroadcast() {
        try {
            Intent scl_intent = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
            scl_intent.putExtra("OTP", "SCL-9999-8888-777");
            scl_intent.setPackage("com.scl.rdservice");
            sendBroadcast(scl_intent);
        } catch (Exception e) {
            EsignUtils.showAlertDialog(this, e.getMessage());
        }
    }

    /**
     * Works like showAlert, except that OK runs onRetryNetworkClick, which cancels the transaction
     * rather than just finishing. onSignClick uses it when the attempt limit is reached; if the
     * dialog fails, a toast appears and nothing is cancelled.
     */
    public void showDialogMessage(Context context, String message) {
        try {
            View alertView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(alertView);
            AppCompatTextView alertMessageTextView = alertView.findViewById(R.id.tv_alert_msg);
            alertMessageTextView.setText(message);
            builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> onRetryNetworkClick(dialog, which));
            final AlertDialog dialog_alert = builder.create();
            dialog_alert.show();
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * State 1 shows only the progress bar, 2 only the scroll content, and 3 only the error panel
     * with its message, plus a retry button when isErrorVisible is true. Any other code changes
     * nothing.
     */
    public final void setViewState(int stateCode, boolean isErrorVisible, String errorMessage) {
        if (stateCode == 1) {
            EsignUtils.setViewsVisible(true, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, scrollView);
        } else if (stateCode == 2) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, scrollView);
        } else if (stateCode == 3) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, scrollView);
            EsignUtils.setGroupsVisible(true, errorLayout);
            errorText.setText(errorMessage);
            EsignUtils.setViewsVisible((isErrorVisible ? true : false), retryButton);
        }
    }

    /**
     * Code 1 marks the device ready and shows it as connected; any other code marks it not ready.
     * The device panel is made visible, and the message is always shown as an alert, the ready
     * message included.
     */
    public final void setDeviceStatus(int stateCode, String errorMessage) {
        if (stateCode == 1) {
            deviceReady = true;
            deviceStatusText.setText(R.string.connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            deviceReady = false;
            deviceStatusText.setText(R.string.not_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }
        deviceInfoLayout.setVisibility(View.VISIBLE);
        EsignUtils.showAlertDialog(this, errorMessage);
    }

    /**
     * Checks an INFO result for fingerprint codes 1 to 4, 6, 7 and 9. The RD service must report
     * READY, and the DeviceInfo model attribute must contain the substring expected for the code;
     * code 3 checks dpId instead. A mismatch marks the device not ready with the different-device
     * message, and a status other than READY shows the service's own info text.
     */
    public final void verifyFingerprintDevice(int selectedDevice, String rdServiceInfo, String deviceInfo) {
        try {
            Document docRdServiceInfo = EsignUtils.parseXml(rdServiceInfo);
            Document docDeviceInfo = EsignUtils.parseXml(deviceInfo);
            String status, info, make, dpid;
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            if (docRdServiceInfo != null && docDeviceInfo != null) {
                status = EsignUtils.evaluateXPath(xpath, "/RDService/@status", docRdServiceInfo);
                info = EsignUtils.evaluateXPath(xpath, "/RDService/@info", docRdServiceInfo);
                make = EsignUtils.evaluateXPath(xpath, "/DeviceInfo/@mi", docDeviceInfo);
                dpid = EsignUtils.evaluateXPath(xpath, "/DeviceInfo/@dpId", docDeviceInfo);
                if (status.equalsIgnoreCase("READY")) {
                    // Example: with code 2 selected, a model text that holds only code 7's
                    // substring fails, because it does not contain code 2's substring, and the
                    // device is marked not ready. Codes 5, 8 and 10 never match in this method.
                    if (selectedDevice == 1 && make.contains("MSO1300")) {
                        deviceNameText.setText(R.string.idemia_morpho_l0);
                    } else if (selectedDevice == 2 && make.contains("MFS100")) {
                        deviceNameText.setText(R.string.mantra_fingerprint_mfs100);
                    } else if (selectedDevice == 3 && dpid.contains("EVOLUTE")) {
                        deviceNameText.setText(R.string.evolute_identi5_l0);
                    } else if (selectedDevice == 4 && make.contains("PB510")) {
                        deviceNameText.setText(R.string.title_PB_510);
                    } else if (selectedDevice == 6 && make.contains("CBME3RD")) {
                        deviceNameText.setText(R.string.idemia_morpho_l1);
                    } else if (selectedDevice == 7 && make.contains("MFS110")) {
                        deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                    } else if (selectedDevice == 9 && make.contains("FM220U")) {
                        deviceNameText.setText(R.string.title_acpl_l1);
                    } else {
                        setDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                        return;
                    }
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    setDeviceStatus(0, info);
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to find the device. Please try again.");
            }
        } catch (Exception ex) {
            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Parses the face capture's PID XML. A missing errCode or "0" counts as success: the device
     * attributes and the Skey, Hmac and Data nodes are stored. Then, with a network, the spinner
     * shows and the KYC flow calls submitFaceAuthRequest, while ASP or null initiators call
     * submitSignRequest.
     */
    public final void handleFaceAuthResponse(String response) {
        try {
            Document doc = EsignUtils.parseXml(response);
            String errCode;
            XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();
            if (doc != null) {
                errCode = EsignUtils.evaluateXPath(xpath, "/PidData/Resp/@errCode", doc);
                if (errCode == null || errCode.equalsIgnoreCase("0")) {
                    dpId = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@dpId", doc);
                    rdsId = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@rdsId", doc);
                    rdsVer = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@rdsVer", doc);
                    deviceCode = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@dc", doc);
                    deviceModel = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@mi", doc);
                    deviceMc = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@mc", doc);
                    skey = EsignUtils.nodeToString(doc, "Skey");
                    hmac = EsignUtils.nodeToString(doc, "Hmac");
                    pidData = EsignUtils.nodeToString(doc, "Data");

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        if (initiatedFrom != null && !initiatedFrom.equalsIgnoreCase("ASP")) {
                            submitFaceAuthRequest();
                        } else {
                            submitSignRequest();
                        }
                    } else {
                        EsignUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else {
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to complete the Face Authentication. Please try again.");
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to complete the Face Authentication. Please try again");
            }
        } catch (Exception exception) {
            try {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to complete the Face Authentication. Please try again.");
            } catch (Exception e) {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to complete the Face Authentication. Please try again.");
            }
        }
    }

    /**
     * Handles a fingerprint PID result. For code 1 only, a non-empty DNC is checked before DNR,
     * and either one stops with its own message. Otherwise the XML is parsed as in
     * handleFaceAuthResponse and always submitted for signing; every failure re-enables the sign
     * button.
     */
    public final void handleFingerprintCapture(int selectedDevice, String pidDataXml, String dnc, String dnr) {
        try {
            if (selectedDevice == 1 && dnc != null && !dnc.equalsIgnoreCase("")) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to find the device. Please disconnect and connect the device again.");
            } else if (selectedDevice == 1 && dnr != null && !dnr.equalsIgnoreCase("")) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Device registration failed. Please disconnect and connect the device again.");
            } else {
                try {
                    Document docFpInfo = EsignUtils.parseXml(pidDataXml);
                    String errCode;
                    XPathFactory xpathFactory = XPathFactory.newInstance();
                    XPath xpath = xpathFactory.newXPath();
                    if (docFpInfo != null) {
                        errCode = EsignUtils.evaluateXPath(xpath, "/PidData/Resp/@errCode", docFpInfo);
                        if (errCode == null || errCode.equalsIgnoreCase("0")) {
                            dpId = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@dpId", docFpInfo);
                            rdsId = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@rdsId", docFpInfo);
                            rdsVer = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@rdsVer", docFpInfo);
                            deviceCode = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@dc", docFpInfo);
                            deviceModel = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@mi", docFpInfo);
                            deviceMc = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@mc", docFpInfo);
                            skey = EsignUtils.nodeToString(docFpInfo, "Skey");
                            hmac = EsignUtils.nodeToString(docFpInfo, "Hmac");
                            pidData = EsignUtils.nodeToString(docFpInfo, "Data");

                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                progressDialog.show();
                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                progressDialog.setCancelable(false);
                                submitSignRequest();
                            } else {
                                EsignUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                            }
                        } else {
                            signButton.setEnabled(true);
                            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
                        }
                    } else {
                        signButton.setEnabled(true);
                        EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again");
                    }
                } catch (Exception ex) {
                    signButton.setEnabled(true);
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
                }
            }
        } catch (Exception ex) {
            signButton.setEnabled(true);
            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Verifies the iris RD service by its READY status alone and then names the device. A status
     * other than READY only shows an alert and leaves deviceReady as it was, which after a refresh
     * means false.
     */
    public final void verifyIrisDevice(String rdServiceInfo, String deviceInfo) {
        try {
            Document docRdServiceInfo = EsignUtils.parseXml(rdServiceInfo);
            Document docDeviceInfo = EsignUtils.parseXml(deviceInfo);
            String status, info, make, dpid;
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            if (docRdServiceInfo != null && docDeviceInfo != null) {
                status = EsignUtils.evaluateXPath(xpath, "/RDService/@status", docRdServiceInfo);
                info = EsignUtils.evaluateXPath(xpath, "/RDService/@info", docRdServiceInfo);
                make = EsignUtils.evaluateXPath(xpath, "/DeviceInfo/@mi", docDeviceInfo);
                dpid = EsignUtils.evaluateXPath(xpath, "/DeviceInfo/@dpId", docDeviceInfo);

                if (status.equalsIgnoreCase("READY")) {
                    deviceNameText.setText(getResources().getString(R.string.title_mantra_iris_mis100v2));
                    setDeviceStatus(1, getResources().getString(R.string.title_iris_device_ready_for_use));
                } else {
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, getResources().getString(R.string.title_device_different_error));
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to find the device. Please try again.");
            }
        } catch (Exception ex) {
            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the Iris. Please try again.");
        }
    }

    /**
     * Parses the iris PID XML the same way the fingerprint handler does and, with a network,
     * submits it for signing behind the spinner.
     */
    public final void handleIrisCapture(String pidDataXml) {
        try {
            Document docFpInfo = EsignUtils.parseXml(pidDataXml);
            String errCode;
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            if (docFpInfo != null) {
                errCode = EsignUtils.evaluateXPath(xpath, "/PidData/Resp/@errCode", docFpInfo);
                if (errCode == null || errCode.equalsIgnoreCase("0")) {
                    dpId = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@dpId", docFpInfo);
                    rdsId = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@rdsId", docFpInfo);
                    rdsVer = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@rdsVer", docFpInfo);
                    deviceCode = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@dc", docFpInfo);
                    deviceModel = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@mi", docFpInfo);
                    deviceMc = EsignUtils.evaluateXPath(xpath, "/PidData/DeviceInfo/@mc", docFpInfo);
                    skey = EsignUtils.nodeToString(docFpInfo, "Skey");
                    hmac = EsignUtils.nodeToString(docFpInfo, "Hmac");
                    pidData = EsignUtils.nodeToString(docFpInfo, "Data");
                    android.util.Log.d("datapid", "verifyIrisResp: ");

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        submitSignRequest();
                    } else {
                        EsignUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else {
                    signButton.setEnabled(true);
                    EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
                }
            } else {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again");
            }
        } catch (Exception ex) {
            try {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
            } catch (Exception myEx) {
                signButton.setEnabled(true);
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
            }
        }
    }

    /**
     * Verifies codes 5 and 8 from DEVICE_INFO alone, with no RD-service status: each code needs
     * its own model substring, and any other combination marks the device not ready.
     */
    public final void verifyAratekOrPbDevice(int selectedDevice, String deviceInfo) {
        try {
            Document docDeviceInfo = EsignUtils.parseXml(deviceInfo);
            String make, dpid;
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            if (docDeviceInfo != null) {
                make = EsignUtils.evaluateXPath(xpath, "/DeviceInfo/@mi", docDeviceInfo);
                dpid = EsignUtils.evaluateXPath(xpath, "/DeviceInfo/@dpId", docDeviceInfo);
                if (selectedDevice == 5 && make.contains("A600")) {
                    deviceNameText.setText(R.string.title_aratek_l0);
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else if (selectedDevice == 8 && make.contains("PB1000")) {
                    deviceNameText.setText(R.string.title_PB_1000);
                    setDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    setDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                }
            } else {
                EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to find the device. Please try again.");
            }
        } catch (Exception ex) {
            EsignUtils.showAlertDialog(VerifyASPWebReqAndSign.this, "Unable to capture the fingerprint. Please try again.");
        }
    }

    /**
     * Back never calls super, so the screen does not close directly. It runs the same cancel as
     * the cancel button and closes only through the OK of the resulting alert.
     */
    @Override
    public void onBackPressed() {
        progressDialog.show();
        progressDialog.setContentView(R.layout.component_progress_dialog);
        progressDialog.setCancelable(false);
        statusMessage = "";
        if (initiatedFrom != null && !initiatedFrom.equalsIgnoreCase("ASP")) {
            submitFaceEkycRequest();
        } else {
            cancelSigning();
        }
    }

    /**
     * Reads the transaction parameters from the data URI, wires views and listeners, then starts
     * the version check when a network exists and txnRef is non-empty. Any exception during setup
     * shows the error view with a retry button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_asp_web_req_n_sign);
        try {
            Intent intent = getIntent();
            // Parameters are read only from a data URI. Without one, txnRef stays null and
            // initiatedFrom keeps "".
            if (intent != null && intent.getData() != null) {
                Uri vsri = intent.getData();
                txnRef = vsri.getQueryParameter("txnRef");
                aadhaarEncryptValue = vsri.getQueryParameter("aadhaarEncryptValue");
                initiatedFrom = vsri.getQueryParameter("initiatedFrom");
                aadhaarLast4Digits = vsri.getQueryParameter("aadhaarLast4Digits");
            }

            // An empty or missing encrypted value means the user types a plain number or relies on
            // the server's ekycId.
            if (aadhaarEncryptValue != null && !aadhaarEncryptValue.equalsIgnoreCase("")) {
                hasEncryptedAadhaar = true;
            } else {
                hasEncryptedAadhaar = false;
            }

            Toolbar toolbar_verify_signing_req_info = findViewById(R.id.toolbar_verify_signing_req_info);
            setSupportActionBar(toolbar_verify_signing_req_info);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                AppCompatTextView toolbar_title = findViewById(R.id.tv_toolbar_title);
                if (initiatedFrom != null && !initiatedFrom.equalsIgnoreCase("ASP")) {
                    toolbar_title.setText("Verify KYC Face Authentication");
                } else {
                    toolbar_title.setText(R.string.title_vsri_info);
                }
            }

            // The progress dialog created here is shown and dismissed by the device, capture,
            // submit and cancel paths for the whole life of the screen.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            progressBar = findViewById(R.id.pb_verify_signing_req_info);
            errorLayout = findViewById(R.id.ll_vsri_error_msg);
            errorText = findViewById(R.id.tv_vsri_error_msg);
            retryButton = findViewById(R.id.btn_vsri_retry);

            deviceInfoLayout = findViewById(R.id.ll_vsri_device_info);
            refreshDeviceLayout = findViewById(R.id.ll_vsri_w_refresh_device_info);
            deviceInfoTitle = findViewById(R.id.tv_vsri_w_device_info_title);
            scrollView = findViewById(R.id.nsv_verify_signing_req_info);
            aspNameText = findViewById(R.id.tv_vsri_asp_name_result);
            aspIdText = findViewById(R.id.tv_vsri_asp_id_result);
            txnIdText = findViewById(R.id.tv_vsri_txn_id_result);
            aadhaarNoHeader = findViewById(R.id.tv_vsri_aadhaar_no_header);
            aadhaarNoText = findViewById(R.id.tv_vsri_aadhaar_no);
            aadhaarLayout = findViewById(R.id.til_vsri_aadhaar_no);
            aadhaarInput = findViewById(R.id.tie_vsri_aadhaar_no);
            aadhaarNoHelper = findViewById(R.id.tv_vsri_aadhaar_no_helper);
            bioLayout = findViewById(R.id.ll_vsri_bio);
            faceAuthLayout = findViewById(R.id.ll_vsriw_face_auth);

            TextInputLayout selectDeviceLayout = findViewById(R.id.til_vsri_select_device);
            esignDescText = findViewById(R.id.tv_vsri_aadhaar_esign_desc);

            certTypeText = findViewById(R.id.tv_vsri_dsc_certificate_type_result);
            certValidityText = findViewById(R.id.tv_vsri_cert_validity_result);
            classTypeText = findViewById(R.id.tv_vsri_class_type_result);
            userTypeText = findViewById(R.id.tv_vsri_user_type_result);

            aspDetailsHeader = findViewById(R.id.ll_vsri_asp_details_header);
            dscDetailsHeader = findViewById(R.id.ll_vsri_dsc_details_header);

            // Non-ASP initiators switch the screen to face KYC: mode "P" reaches the face branch
            // of onSignClick, and the certificate header replaces the ASP header.
            if (initiatedFrom != null) {
                if (!initiatedFrom.equalsIgnoreCase("ASP")) {
                    authMode = "P";
                    esignDescText.setText("We have received a request to compelete the KYC encrollment using Aadhaar Face Authentication");
                    aspDetailsHeader.setVisibility(View.GONE);
                    dscDetailsHeader.setVisibility(View.VISIBLE);
                }
            }

            consentCheckBox = findViewById(R.id.chkbox_vsri_aadhaar_agreement);
            deviceNameText = findViewById(R.id.tv_vsri_asp_device_name);
            deviceStatusText = findViewById(R.id.tv_vsri_asp_device_status);
            deviceStatusIcon = findViewById(R.id.iv_vsri_asp_device_status);
            AppCompatImageView refreshDeviceInfoIcon = findViewById(R.id.iv_vsri_refresh_device_info);

            deviceSelectInput = findViewById(R.id.tie_vsri_select_device);
            Button btn_vsri_cancel = findViewById(R.id.btn_vsri_cancel);
            signButton = findViewById(R.id.btn_vsri_sign);

            if (initiatedFrom != null) {
                if (!initiatedFrom.equalsIgnoreCase("ASP")) {
                    signButton.setText("Verify KYC");
                }
            }

            // A missing reference shows an alert whose OK closes the screen, but setup carries on
            // below.
            if (txnRef == null || txnRef.equalsIgnoreCase("")) {
                showAlert(VerifyASPWebReqAndSign.this, "Invalid Transaction Details.");
            }

            deviceSelectInput.setOnClickListener(this::onSelectDeviceClick);

            // The Aadhaar field starts masked; its end icon toggles the mask.
            aadhaarInput.setTransformationMethod(new PasswordMaskTransformation());
            aadhaarLayout.setEndIconOnClickListener(this::toggleAadhaarVisibility);
            aadhaarInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: 12 characters give "A", 16 give "V", and 15 or 17 also give "A", so
                    // a VID is recognised only at exactly 16 characters.
                    if (s.length() == 16) {
                        aadhaarInputType = "V";
                    } else
                        aadhaarInputType = "A";
                }
            });
            // Consent, sign, cancel, retry and refresh are the only user-driven entry points;
            // everything else follows from their callbacks.
            consentCheckBox.setOnCheckedChangeListener(this::onConsentToggled);
            signButton.setOnClickListener(this::onSignClick);
            btn_vsri_cancel.setOnClickListener(this::onCancelClick);
            retryButton.setOnClickListener(this::onRetryClick);
            refreshDeviceInfoIcon.setOnClickListener(this::onRefreshDeviceClick);

            // An encrypted number cannot be edited; the field later shows only the server's
            // last-digits text.
            if (hasEncryptedAadhaar) {
                aadhaarInput.setEnabled(false);
            } else {
                aadhaarInput.setEnabled(true);
            }

            if (NetworkUtils.isNetworkAvailable(this)) {
                setViewState(1, false, "");
                // An empty reference skips the version check and leaves the loading view showing.
                if (!txnRef.equalsIgnoreCase("")) {
                    validateAppVersion();
                }
            } else {
                setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
            }
        } catch (Exception ex) {
            setViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The toolbar's up arrow runs the same cancel as back, and the event still goes on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after the one-second delay posted in onDeviceSelected and re-enters fingerprint setup
     * with the stored code.
     */
    private void retryFingerprintCapture() {
        onFingerprintDeviceSelected(selectedDevice);
    }

    /**
     * Same delayed re-entry for every non-fingerprint mode; onIrisDeviceSelected stores code 1 for
     * any nonzero selection.
     */
    private void retryIrisCapture() {
        onIrisDeviceSelected(selectedDevice);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
