/*
 * Runs an Aadhaar face-authentication screen: it gathers an Aadhaar number or Virtual ID, or uses
 * a number the app already holds, gets consent from a separate screen, and can ask an external
 * face RD service app to check lighting and the device. Pressing submit sends a capture request to
 * that app. Its PID XML reply is parsed into fields on this activity, then posted with decrypted
 * session credentials to a liveness-check API. Consent, device and lighting flags, the consent key
 * and the captured values are shared between the click handlers, onActivityResult and the submit
 * step, so consent must come first and capture must finish before submission.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.dalvetix.esignpdf.webapi.models.response.v5.ResponseAttributes;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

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
 * Every launched screen or RD app call returns through onActivityResult, keyed by the EsignUtils
 * request codes, and each reply handler writes its results back into the public fields below.
 */
public class FaceAuthenticationUsingAadhaar extends AppCompatActivity {

    /*Variables*/
    public String aadhaarMode = "A";
    /**
     * consentKey and consentBase64 stay empty until the consent screen returns RESULT_OK; until
     * then every RD request XML is built with an empty consent key.
     */
    public String consentKey = "", consentBase64 = "", operatorCode = "";
    /**
     * Filled from the DeviceInfo attributes of a successful capture reply and copied unchanged
     * into the liveness request.
     */
    public String deviceId, rdsId, rdsVersion, deviceCode, deviceModel, deviceCertificate;
    /**
     * Raw text of the Skey, Hmac and Data nodes of the capture reply; submitFaceAuthentication
     * Base64-encodes each again before sending.
     */
    public String sessionKey, hmac, encryptedData;

    /*Views*/
    public TextInputEditText aadhaarNumberInput;
    public MaterialCheckBox agreementCheckBox, checkDeviceCheckBox, checkLightingCheckBox;
    public ProgressDialog progressDialog;
    public AppCompatTextView operatorCodeView;

    /*Flags*/
    public boolean consentShown = false;
    /**
     * Both start true, so the first consented click on either check box only clears its flag; the
     * RD check is launched on the next click, when the flag is false.
     */
    public boolean deviceVerified = true, lightingVerified = true;

    /*Variables to hold intent data*/
    public String dscApplicationId = "", partnerId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_authentication_using_aadhaar);
        // Any failure while wiring the views lands in the catch below, which shows a generic toast
        // and leaves the screen partly set up.
        try {

            /*Intent Data*/
            Bundle extras = getIntent().getExtras();
            // Missing extras leave partnerId and dscApplicationId as empty strings; a present
            // bundle without a key sets the field to null, which the display checks below allow
            // for.
            if (extras != null) {
                dscApplicationId = extras.getString("dscApplicationID");
                partnerId = extras.getString("partnerID");
                operatorCode = extras.getString("operatorCode");
            }

            /*Toolbar*/
            Toolbar toolbar = findViewById(R.id.toolbar_fa_using_aadhaar);
            setSupportActionBar(toolbar);
            // The default title is cleared and a custom TextView inside the toolbar carries the
            // title.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView toolBarTitle = findViewById(R.id.tv_toolbar_title);
                toolBarTitle.setText(getResources().getString(R.string.title_face_authentication));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            /*Progress Dialog*/
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            /*Views*/
            AppCompatTextView aadhaarNoHeader = findViewById(R.id.tv_faua_aadhaar_no_header);
            AppCompatTextView aadhaarNoView = findViewById(R.id.tv_faua_aadhaar_no);
            TextInputLayout aadhaarNumberInputParent = findViewById(R.id.til_faua_aadhaar_no);
            aadhaarNumberInput = findViewById(R.id.tie_faua_aadhaar_no);
            AppCompatTextView aadhaarNumberHelperText = findViewById(R.id.tv_faua_aadhaar_no_helper);
            operatorCodeView = findViewById(R.id.tv_faua_operator_code);
            AppCompatTextView partnerNameView = findViewById(R.id.tv_faua_partner_name);
            agreementCheckBox = findViewById(R.id.chkbox_faua_aadhaar_agreement);
            checkDeviceCheckBox = findViewById(R.id.chkbox_faua_check_device);
            checkLightingCheckBox = findViewById(R.id.chkbox_faua_check_lighting);
            Button submitButton = findViewById(R.id.btn_faua_submit);


            /*Event Handler to detect text change of aadhaar number entry*/
            aadhaarNumberInput.addTextChangedListener(new TextWatcher() {
                // Switches to VID mode "V" only at exactly 16 characters; any other length,
                // including 12, falls back to Aadhaar mode "A".
                public void afterTextChanged(Editable editable) {
                    if (editable.length() == 16)
                        aadhaarMode = "V";
                    else
                        aadhaarMode = "A";
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            /*Display Aadhaar Number*/
            if (eMudhraeSign.aadhaarNumber != null && !eMudhraeSign.aadhaarNumber.equalsIgnoreCase("") && eMudhraeSign.aadhaarLastDigits != null && !eMudhraeSign.aadhaarLastDigits.equalsIgnoreCase("")) {
                // When the app already holds a full number and its last digits, only a masked
                // value is shown and typing is hidden; otherwise the input field is shown.
                aadhaarNoHeader.setVisibility(View.VISIBLE);
                aadhaarNoView.setVisibility(View.VISIBLE);
                aadhaarNumberInputParent.setVisibility(View.GONE);
                aadhaarNumberHelperText.setVisibility(View.GONE);
                aadhaarNoView.setText("XXXX XXXX " + eMudhraeSign.aadhaarLastDigits);
                // Mode "T" skips the typed-number checks in startFaceCapture, and
                // submitFaceAuthentication then sends the stored number instead of the input.
                aadhaarMode = "T";
            } else {
                aadhaarNoHeader.setVisibility(View.GONE);
                aadhaarNoView.setVisibility(View.GONE);
                aadhaarNumberInputParent.setVisibility(View.VISIBLE);
                aadhaarNumberHelperText.setVisibility(View.VISIBLE);
                aadhaarMode = "A";
            }

            /*Display Partner Name*/
            if (partnerId != null && !partnerId.equalsIgnoreCase(""))
                partnerNameView.setText(partnerId);

            /*Display Operator Code*/
            if (operatorCode != null && !operatorCode.equalsIgnoreCase(""))
                operatorCodeView.setText(operatorCode);

            /*Click Handlers*/
            agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChanged(buttonView, isChecked));
            // Plain click listeners are used here, so the box has already toggled by the time the
            // handler runs.
            checkLightingCheckBox.setOnClickListener(this::onCheckLightingClick);
            checkDeviceCheckBox.setOnClickListener(this::onCheckDeviceClick);
            submitButton.setOnClickListener(this::startFaceCapture);

        } catch (Exception ex) {
            // Any exception while building the screen ends here with a generic message instead of
            // crashing.
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /*Action will be taken when checkbox for the aadhaar agreement is checked/unchecked*/
    private void onAgreementChanged(CompoundButton buttonView, boolean isChecked) {
        // consentShown toggles on every state change. Example: tapping an unchecked box sets it
        // true and opens consent; on RESULT_CANCELED setChecked(false) fires this listener again
        // and resets it to false, so the next tap reopens consent.
        if (consentShown) {
            consentShown = false;
        } else {
            consentShown = true;
            Intent consentScreen = new Intent(FaceAuthenticationUsingAadhaar.this, AadhaarConsent.class);
            // The consent reply arrives in onActivityResult under codeNumber1.
            startActivityForResult(consentScreen, EsignUtils.codeNumber1);
        }
    }

    /*Action will be taken when check lighting checkbox is clicked and it is unchecked*/
    private void onCheckLightingClick(View view) {
        try {
            // Without consent the click is undone at once, since the lighting request needs the
            // consent key.
            if (!agreementCheckBox.isChecked()) {
                checkLightingCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Please agree to the Aadhaar Consent to proceed.");
            } else {
                // A true flag means this click only clears it and sends no request; the RD app is
                // asked only when the flag is already false.
                if (lightingVerified) {
                    lightingVerified = false;
                } else {
                    // The request carries a fresh request id and the current consent key; the
                    // reply comes back under codeNumber9.
                    String currentRequestId = EsignUtils.generateRequestId();
                    String requestXml = XmlRequestBuilder.buildCheckLightingRequest(currentRequestId, consentKey);
                    Intent checkLightingIntent = new Intent("in.gov.uidai.rdservice.face.CHECK_LIGHTING");
                    checkLightingIntent.putExtra("request", requestXml);
                    startActivityForResult(checkLightingIntent, EsignUtils.codeNumber9);
                }
            }
        } catch (ActivityNotFoundException ex) {
            // Reached when no installed app handles the face RD lighting action.
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.title_face_rd_app_not_found_error));
        }
    }

    /*Action will be taken when check device checkbox is clicked and it is unchecked*/
    private void onCheckDeviceClick(View view) {
        try {
            if (!agreementCheckBox.isChecked()) {
                checkDeviceCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Please agree to the Aadhaar Consent to proceed.");
            } else {
                // Same toggle as the lighting check: a true flag is only cleared, and a false one
                // starts a device check.
                if (deviceVerified) {
                    deviceVerified = false;
                } else {
                    String tempApiUrlType = PrefsHelper.getString(this, "__APIURLTYPE__", "");
                    // A stored API URL type of "1" maps to "P"; any other value, including the
                    // empty default, maps to "PP".
                    String apiUrlType = tempApiUrlType.equalsIgnoreCase("1") ? "P" : "PP";
                    String currentRequestId = EsignUtils.generateRequestId();
                    String requestXml = XmlRequestBuilder.buildCheckDeviceRequest(currentRequestId, apiUrlType, consentKey);
                    Intent checkDeviceIntent = new Intent("in.gov.uidai.rdservice.face.CHECK_DEVICE");
                    checkDeviceIntent.putExtra("request", requestXml);
                    // The device check reply is handled in onActivityResult under codeNumber8.
                    startActivityForResult(checkDeviceIntent, EsignUtils.codeNumber8);
                }
            }
        } catch (ActivityNotFoundException ex) {
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.title_face_rd_app_not_found_error));
        }
    }

    /*Action will be taken when face capture submit button is pressed*/
    private void startFaceCapture(View view) {
        /*Aadhaar Number Validation*/
        if (!aadhaarMode.equalsIgnoreCase("T")) {
            // The empty check uses trimmed text, so input of only spaces counts as empty and focus
            // moves back to the field.
            if (Objects.requireNonNull(aadhaarNumberInput.getText()).toString().trim().equalsIgnoreCase("")) {
                aadhaarNumberInput.requestFocus();
                if (aadhaarMode.equalsIgnoreCase("A"))
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Please enter the Aadhaar Number.");
                else
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Please enter the Virtual ID (VID).");
                return;
            }
        }
        
        // The length checks use untrimmed text. Example: 14 digits leaves mode "A" and fails here;
        // 16 digits switched mode to "V" and passes the next check.
        if (aadhaarMode.equalsIgnoreCase("A") && Objects.requireNonNull(aadhaarNumberInput.getText()).toString().length() != 12) {
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Please enter a valid Aadhaar Number.");
            return;
        }

        if (aadhaarMode.equalsIgnoreCase("V") && Objects.requireNonNull(aadhaarNumberInput.getText()).toString().length() != 16) {
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Please enter a valid Virtual ID (VID).");
            return;
        }

        /*Aadhaar Consent Check*/
        if (!agreementCheckBox.isChecked()) {
            // Consent is checked after the number so number errors are reported first; the device
            // and lighting boxes are not required here.
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Please agree to the Aadhaar Consent to proceed.");
            return;
        }

        /*Real Face Capture*/
        try {
            String xmlData = "";
            String tempApiUrlType = PrefsHelper.getString(this, "__APIURLTYPE__", "");
            // Same "1" to "P", otherwise "PP" mapping as the device check, passed into the capture
            // options.
            String apiUrlType = tempApiUrlType.equalsIgnoreCase("1") ? "P" : "PP";

            try {
                // A fixed string is hashed with SHA-256 and the 32-byte digest Base64-encoded to
                // give the location value for the capture options.
                String staticLocation = "2.5PYNNN";
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                String encodedLoc = null;
                byte[] locBytes = md.digest(staticLocation.getBytes(StandardCharsets.UTF_8));
                // java.util.Base64 exists only from Android O, so on older versions encodedLoc
                // stays null when passed to the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    encodedLoc = Base64.getEncoder().encodeToString(locBytes);
                }

                String currentRequestId = EsignUtils.generateRequestId();
                // If SHA-256 is unavailable the catch leaves xmlData empty, and the capture intent
                // is still sent with an empty request.
                xmlData = XmlRequestBuilder.buildAuthPidOptions(encodedLoc, currentRequestId, consentKey, apiUrlType);
            } catch (NoSuchAlgorithmException ex1) {
                ex1.printStackTrace();
            }

            // The capture reply returns in onActivityResult under codeNumber10 with the PID XML in
            // the "response" extra.
            Intent mupKycIntent = new Intent("in.gov.uidai.rdservice.face.CAPTURE");
            mupKycIntent.putExtra("request", xmlData);
            startActivityForResult(mupKycIntent, EsignUtils.codeNumber10);
        } catch (ActivityNotFoundException ex) {
            // Shown when no installed app handles the face capture action.
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.title_face_rd_app_not_found_error));
        }
    }

    /*Handles the results returned by the consent screen and the face RD service*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Each request code maps to one flow; a result with some other code is ignored.
            if (requestCode == EsignUtils.codeNumber1) {     /*Aadhaar Consent Check*/
                if (resultCode == Activity.RESULT_OK) {
                    // requireNonNull makes a RESULT_OK with no data throw, which the outer catch
                    // turns into a generic toast.
                    consentKey = Objects.requireNonNull(data).getStringExtra("key");
                    consentBase64 = data.getStringExtra("consentBase64");
                    agreementCheckBox.setChecked(true);
                }

                // Unchecking here fires onAgreementChanged once more, which resets consentShown so
                // the next tap opens consent again.
                if (resultCode == Activity.RESULT_CANCELED)
                    agreementCheckBox.setChecked(false);
            } else if (requestCode == EsignUtils.codeNumber9) { /*Check Device Lighting*/
                try {
                    // With data but no extras nothing happens and the lighting box keeps its
                    // state; only missing data is treated as failure.
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null)
                            handleLightingCheckResponse(bundle.getString("response"));
                    } else {
                        // No reply counts as a failed check: the flag and box are cleared so the
                        // next click retries at once.
                        lightingVerified = false;
                        checkLightingCheckBox.setChecked(false);
                        EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to check the device lighting. Please try again.");
                    }
                } catch (Exception ex) {
                    lightingVerified = false;
                    checkLightingCheckBox.setChecked(false);
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_exception));
                }
            } else if (requestCode == EsignUtils.codeNumber8) { /*Check Device Capabilities*/
                try {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null)
                            handleDeviceCheckResponse(bundle.getString("response"));

                    } else {
                        deviceVerified = false;
                        checkDeviceCheckBox.setChecked(false);
                        EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to verify the device. Please try again.");
                    }
                } catch (Exception ex) {
                    deviceVerified = false;
                    checkDeviceCheckBox.setChecked(false);
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_exception));
                }
            } else if (requestCode == EsignUtils.codeNumber10) { /*Face Capture*/
                // As with the checks, a null extras bundle is silently ignored; only missing data
                // gives a failure message.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                        handleFaceCaptureResponse(bundle.getString("response"));

                } else {
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to complete the face authentication. Please try again.");
                }
            }
        }  catch (Exception ex) {
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Parses the lighting reply and sets lightingVerified and the check box together, so the flag
     * always matches the box after this returns. Parsing and XPath failures land in the catch and
     * clear both.
     */
    public final void handleLightingCheckResponse(String response) {
        try {
            Document xmlDoc = EsignUtils.parseXml(response);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (xmlDoc != null) {
                String errCodeStr = EsignUtils.evaluateXPath(xPath, "/checkLightingResponse/@errCode", xmlDoc);
                // Error code "0" and "778" both count as passing, with different messages; a
                // missing errCode falls to the failure branch and shows errInfo.
                if (errCodeStr != null && errCodeStr.equalsIgnoreCase("0")) {
                    lightingVerified = true;
                    checkLightingCheckBox.setChecked(true);
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Device Lighting is good to proceed.");
                } else if (errCodeStr != null && errCodeStr.equalsIgnoreCase("778")) {
                    lightingVerified = true;
                    checkLightingCheckBox.setChecked(true);
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Device Lighting is moderate to proceed.");
                } else {
                    lightingVerified = false;
                    checkLightingCheckBox.setChecked(false);
                    String errInfoStr = EsignUtils.evaluateXPath(xPath, "/checkLightingResponse/@errInfo", xmlDoc);
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, errInfoStr);
                }
            } else {
                lightingVerified = false;
                checkLightingCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to check the Device Lighting. Please try again.");
            }

        } catch (Exception ignored) {
            // The fallback repeats the same reset; an exception in it as well leaves the inner
            // catch to reset again with no further guard.
            try {
                lightingVerified = false;
                checkLightingCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to check the Device Lighting. Please try again.");
            } catch (Exception ignored1) {
                lightingVerified = false;
                checkLightingCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to check the Device Lighting. Please try again.");
            }
        }
    }

    /**
     * Mirrors handleLightingCheckResponse for the device check, keeping deviceVerified and the
     * device box in step.
     */
    public final void handleDeviceCheckResponse(String response) {
        try {
            Document xmlDoc = EsignUtils.parseXml(response);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (xmlDoc != null) {
                String errCodeStr = EsignUtils.evaluateXPath(xPath, "/checkDeviceResponse/@errCode", xmlDoc);
                // A missing errCode is treated as success here, unlike the lighting check, where
                // it counts as failure.
                if (errCodeStr == null || errCodeStr.equalsIgnoreCase("0")) {
                    deviceVerified = true;
                    checkDeviceCheckBox.setChecked(true);
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Device Verified successfully.");
                } else {
                    deviceVerified = false;
                    checkDeviceCheckBox.setChecked(false);
                    String errInfoStr = EsignUtils.evaluateXPath(xPath, "/checkDeviceResponse/@errInfo", xmlDoc);
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, errInfoStr);
                }
            } else {
                deviceVerified = false;
                checkDeviceCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to verify the Device. Please try again.");
            }

        } catch (Exception ignored) {
            try {
                deviceVerified = false;
                checkDeviceCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to verify the Device. Please try again.");
            } catch (Exception ignored1) {
                deviceVerified = false;
                checkDeviceCheckBox.setChecked(false);
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to verify the Device. Please try again.");
            }
        }
    }

    /**
     * Turns a capture reply into field values and, when the network is up, starts the liveness
     * submission; any other outcome only shows a toast and leaves the fields as they were.
     */
    public final void handleFaceCaptureResponse(String response) {
        try {
            Document xmlDoc = EsignUtils.parseXml(response);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if(xmlDoc != null) {

                /*Stop the process if the errCode is not 0*/
                String errCode = EsignUtils.evaluateXPath(xPath, "/PidData/Resp/@errCode", xmlDoc);
                // A missing errCode is taken as success, so only an explicit non-zero code stops
                // processing.
                if(errCode != null && !errCode.equalsIgnoreCase("0"))
                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to complete the Face Authentication. Please try again.");
                else {
                    /*Extract required data and save in global variables*/
                    deviceId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dpId", xmlDoc);
                    // These attributes and the nodes below are stored in fields because
                    // submitFaceAuthentication reads them rather than taking parameters.
                    rdsId = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsId", xmlDoc);
                    rdsVersion = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@rdsVer", xmlDoc);
                    deviceCode = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@dc", xmlDoc);
                    deviceModel = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mi", xmlDoc);
                    deviceCertificate = EsignUtils.evaluateXPath(xPath, "/PidData/DeviceInfo/@mc", xmlDoc);

                    // nodeToString is given the local names Skey, Hmac and Data, matching the PID
                    // payload nodes that the liveness request needs.
                    sessionKey = EsignUtils.nodeToString(xmlDoc, "Skey");
                    hmac = EsignUtils.nodeToString(xmlDoc, "Hmac");
                    encryptedData = EsignUtils.nodeToString(xmlDoc, "Data");

                    /*Submit Face Auth to the Api*/
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // The dialog is shown before its layout is set, so the custom layout
                        // replaces the one ProgressDialog installs when first shown; it stays
                        // non-cancelable until the API callback dismisses it.
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        submitFaceAuthentication();
                    } else
                        EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_connect_to_internet));

                }
            }
            else
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to complete the Face Authentication. Please try again");
        } catch(Exception ignored) {
            try {
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to complete the Face Authentication. Please try again.");
            }
            catch(Exception ignored1) {
                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Unable to complete the Face Authentication. Please try again.");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed, so both paths just finish the
        // activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only finishes, with no extra cleanup or result set for the caller.
        finish();
    }

    /*Action will be taken while submitting the face authentication to the API*/
    public final void submitFaceAuthentication() {
        // Any exception before the call is queued ends in the last catch, which dismisses the
        // dialog opened by handleFaceCaptureResponse.
        try {
            // Each captured value is encoded again with Bouncy Castle Base64 over its UTF-8 bytes;
            // a null sessionKey, encryptedData or hmac throws here and goes to the catch.
            String bioPosition = "P",
                    sessKey = new String(org.bouncycastle.util.encoders.Base64.encode(sessionKey.getBytes(StandardCharsets.UTF_8))),
                    biometricData = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedData.getBytes(StandardCharsets.UTF_8))),
                    hMac = new String(org.bouncycastle.util.encoders.Base64.encode(hmac.getBytes(StandardCharsets.UTF_8))),
                    aadhaarNumber = "";

            // Uses the same test as onCreate, so mode "T" sends the stored full number and other
            // modes send the trimmed typed value.
            if (eMudhraeSign.aadhaarNumber != null && !eMudhraeSign.aadhaarNumber.equalsIgnoreCase("") && eMudhraeSign.aadhaarLastDigits != null && !eMudhraeSign.aadhaarLastDigits.equalsIgnoreCase(""))
                aadhaarNumber = eMudhraeSign.aadhaarNumber;
            else
                aadhaarNumber = Objects.requireNonNull(aadhaarNumberInput.getText()).toString().trim();

            String apiUrl = PrefsHelper.getString(FaceAuthenticationUsingAadhaar.this, "__APIURL__", "");
            String timeStamp = EsignUtils.timestampIso();
            String currentRequestId = EsignUtils.generateRequestId();
            // The KYC id, access token and account id are kept encrypted in preferences and are
            // decrypted with the keystore under the package name just before use.
            String currentKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(FaceAuthenticationUsingAadhaar.this, "__CURRENTKYCID__", ""));
            String accessTokenStr = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(FaceAuthenticationUsingAadhaar.this, "__ACCESSTOKEN__", ""));
            String accountIdStr = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(FaceAuthenticationUsingAadhaar.this, "__ACCOUNTID__", ""));

            // Carries the operator code as shown on screen, a fixed version "1.0", and the
            // app-wide auth request flag as "1" or "0".
            String xml = XmlRequestBuilder.buildLivenessCheckRequest(timeStamp, currentRequestId, currentKycId, accessTokenStr,
                    accountIdStr, dscApplicationId, Objects.requireNonNull(operatorCodeView.getText()).toString().trim(), aadhaarNumber, aadhaarMode,
                    bioPosition, consentBase64, consentKey, "1.0", sessKey, biometricData, hMac, rdsId, rdsVersion, deviceId, deviceCode, deviceModel, deviceCertificate,
                    eMudhraeSign.authRequestFlag ? "1" : "0");

            // The service is created from the XML and the URL; a null result is stopped by
            // requireNonNull and reported through the outer catch.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(xml, apiUrl);
            Objects.requireNonNull(retrofit);
            ESignApi apiService = retrofit.create(ESignApi.class);
            // The XML is URL-encoded before it becomes the body, though the media type is still
            // application/xml.
            RequestBody xmlBody = RequestBody.create(URLEncoder.encode(xml), MediaType.parse("application/xml"));
            Call<ResponseAttributes> call = apiService.livenessCheckUsingFaceId(xmlBody);
            // Callbacks run after the method returns, so each path dismisses the progress dialog
            // itself.
            call.enqueue(new Callback<ResponseAttributes>() {

                @Override
                public void onResponse(@NonNull Call<ResponseAttributes> call, @NonNull Response<ResponseAttributes> response) {
                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if (response.body() != null) {

                            // A null token flag or status throws inside this try and ends in the
                            // generic exception toast.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {

                                // Status "1" marks the app-wide face-authenticated flag and closes
                                // the screen; any other status is checked against the two error
                                // codes below.
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    eMudhraeSign.isFaceAuthenticated = true;
                                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, "Face Authentication completed successfully.");
                                    finish();
                                } else if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") ||
                                        response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.title_device_revoked));
                                    // For either error code, high security is turned off and the
                                    // user is sent back to onboarding in a fresh task.
                                    PrefsHelper.putString(FaceAuthenticationUsingAadhaar.this, "__ISHIGHSECURITYENABLED__", "false");
                                    Intent onboardIntent = new Intent(FaceAuthenticationUsingAadhaar.this, OnboardUsingMobileNo.class);
                                    // NEW_TASK with CLEAR_TASK drops every activity in the current
                                    // task, so back cannot return to this screen.
                                    onboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(onboardIntent);
                                    finish();
                                } else
                                    EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, response.body().getErrorMessage());

                            } else {
                                // An invalid access token takes the same reset path as a revoked
                                // device, but with the generic server error message.
                                EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_server_error));
                                PrefsHelper.putString(FaceAuthenticationUsingAadhaar.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent onboardIntent = new Intent(FaceAuthenticationUsingAadhaar.this, OnboardUsingMobileNo.class);
                                onboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(onboardIntent);
                                finish();
                            }
                        } else {
                            // An empty body, such as a response that could not be converted, is
                            // reported as a server error and the screen stays open.
                            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAttributes> call, @NonNull Throwable t) {
                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // NoConnectivityException gets the connect-to-internet message; every
                        // other failure gets the server error message.
                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception ex) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        }
        catch(Exception ignored) {
            // Dismisses the dialog shown in handleFaceCaptureResponse, since no callback will run
            // when building or queuing the call fails.
            if(progressDialog != null)
                progressDialog.dismiss();
            EsignUtils.showDarkToast(FaceAuthenticationUsingAadhaar.this, getResources().getString(R.string.msg_exception));
        }
    }

}
