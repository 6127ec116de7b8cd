/*
 * Collects a location and a reason for a PDF chosen on an earlier screen, lets the user pick a
 * signing type and an authentication mode where the settings flags allow it, and then starts a
 * remote signing request. A click on the sign button creates a transaction id and, depending on
 * signingMode from the launching intent, runs one of two background tasks. With mode 0,
 * CopyDocumentTask yields a local file and uploadSignedDocument posts the whole document as a
 * multipart form. Otherwise, SignHashTask writes a prepared copy with an empty signature field,
 * hashes its signed byte ranges, and submitSignHash posts that hash as XML. A successful reply on
 * either path opens ESignGateway, and a rejected access token sends the user back to onboarding.
 * The tasks and callbacks read the activity's shared fields, such as txnId, authMode,
 * aadhaarEsignEnabled and tempDocumentPath, as they stand when each one runs.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.FileRequestBody;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.response.AspDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.PerformSignforHashModel;
import com.esign.text.BaseColor;
import com.esign.text.Font;
import com.esign.text.Image;
import com.esign.text.Rectangle;
import com.esign.text.pdf.PdfName;
import com.esign.text.pdf.PdfReader;
import com.esign.text.pdf.PdfSignatureAppearance;
import com.esign.text.pdf.PdfStamper;
import com.esign.text.pdf.security.ExternalBlankSignatureContainer;
import com.esign.text.pdf.security.MakeSignature;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity also acts as FileRequestBody's progress listener for the multipart upload, and the
 * listener methods near the end receive those callbacks.
 */
public class InitializeESign extends AppCompatActivity implements FileRequestBody.ProgressListener {

    /**
     * Both fields are read again inside the background task and the upload, so the trimmed text
     * they hold at that moment is what gets signed and sent.
     */
    public TextInputEditText locationField, reasonField;
    /**
     * Values copied from the launching intent stay null when it carries no extras.
     * tempDocumentPath is filled only by SignHashTask and txnId by each accepted sign click.
     * authMode starts at "O" to match the OTP button, which is preselected whenever the auth group
     * is shown.
     */
    public String documentPath, documentPathType, signCoordinates, selectedSignTypeValue, totalNoPages,
            pdfPassword, documentName, tempDocumentPath = "", txnId = "", authMode = "O";
    /**
     * SignHashTask reads selectedSignType as 3 for a page list, 2 for a single page and 1 for
     * every page. A signingMode of 0 picks the full-document upload and any other value picks the
     * hash path. bufferSize sizes the reserved signature space as bufferSize * 2 + 2, which is
     * 16386 for 8192.
     */
    public int selectedSignType, signingMode, bufferSize = 8192;
    /**
     * Elapsed-realtime milliseconds of the last accepted sign click, used by the one-second guard.
     */
    public long lastClickTime = 0;
    /**
     * Shown on a sign click and dismissed on each result path that the callbacks and tasks handle:
     * task failure, server reply, network failure or an exception before the request is queued.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by SignHashTask from the file being signed, opened with or without the document
     * password.
     */
    public PdfReader pdfReader;
    /**
     * True sends signature type "2" to the server and to the gateway, and false sends "1".
     */
    public boolean aadhaarEsignEnabled = false;

    /**
     * Reads the document details from the intent, sets up the toolbar and text fields, decides
     * which signing and auth options to show, and wires the listeners. Missing individual extras
     * fall back to selectedSignType 1 and signingMode 0. When the intent has no extras at all,
     * nothing is read, so the strings stay null and selectedSignType stays 0. Any exception during
     * setup shows a toast and leaves the screen only partly wired.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize_esign);
        try {
            if (getIntent().getExtras() != null) {
                Intent detailsIntent = getIntent();
                documentPath = detailsIntent.getStringExtra("documentPath");
                documentPathType = detailsIntent.getStringExtra("documentPathType");
                selectedSignType = detailsIntent.getIntExtra("selectedSignType", 1);
                pdfPassword = detailsIntent.getStringExtra("pdfPassword");
                documentName = detailsIntent.getStringExtra("documentName");
                signCoordinates = detailsIntent.getStringExtra("signCoordinates");
                selectedSignTypeValue = detailsIntent.getStringExtra("selectedSignTypeValue");
                totalNoPages = detailsIntent.getStringExtra("totalNoPages");
                signingMode = detailsIntent.getIntExtra("signingMode",0);
            }

            // Created once with the app's dialog style and reused for every sign attempt on this
            // screen.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            Toolbar toolbar = findViewById(R.id.toolbar_initialize_esign);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_perform_esign);
            }

            locationField = findViewById(R.id.edt_ie_location);
            // The typeface is saved before the input type changes because the visible-password
            // variation makes the text view switch to a monospace face. Setting the saved face
            // back keeps the normal font while the field still behaves as plain text without a
            // masked password.
            Typeface typeface = locationField.getTypeface();
            locationField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            locationField.setTypeface(typeface);

            reasonField = findViewById(R.id.edt_ie_reason);
            // Uses the same input type and saved typeface as the location field.
            reasonField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            reasonField.setTypeface(typeface);

            LinearLayoutCompat llSigningType = findViewById(R.id.ll_ie_signing_type);
            RadioGroup rgSigningType = findViewById(R.id.rg_ie_signing_type);
            MaterialRadioButton rbAadhaarEsign = findViewById(R.id.rb_ie_st_aadhaar_esign);
            MaterialRadioButton rbNormalEsign = findViewById(R.id.rb_ie_st_esign);

            LinearLayoutCompat llAuthType = findViewById(R.id.ll_ie_st_auth_type);
            RadioGroup rgAuthType = findViewById(R.id.rg_ie_st_auth_type);
            MaterialRadioButton rbOtpOption = findViewById(R.id.rb_ie_st_at_otp);
            MaterialRadioButton rbBiometricOption = findViewById(R.id.rb_ie_st_at_biometric);
            MaterialRadioButton rbFaceAuthOption = findViewById(R.id.rb_ie_st_at_faceauth);
            // The touch listener runs before the radio button handles the tap, so a tap on its
            // right-hand area can show help without checking the option.
            rbBiometricOption.setOnTouchListener(((v, event) -> onFingerprintInfoTouch(rbBiometricOption, v, event)));

            // The location saved after a successful full-document upload is preferred. An empty or
            // missing value falls back to the default location held in the shared static settings.
            String lastLocation = PrefsHelper.getString(this, "__LASTLOCATION__", "");
            if (lastLocation == null || lastLocation.equalsIgnoreCase(""))
                locationField.setText(eMudhraeSign.defaultLocation);
            else
                locationField.setText(lastLocation);

            // When both kinds of signing are available, both groups are shown with Aadhaar and OTP
            // preselected. Example: with aadhaarEsignAllowed false, aadhaarEsignWithCredits true
            // and signCredits 0, this test fails and the next fails because a credits flag is set.
            // The third fails on the false flag and the fourth on the zero credits, so the last
            // branch hides both groups.
            if ((eMudhraeSign.aadhaarEsignAllowed || (eMudhraeSign.aadhaarEsignWithCredits && eMudhraeSign.signCredits > 0)) &&
                    (eMudhraeSign.esignAllowed || (eMudhraeSign.esignWithCredits && eMudhraeSign.signCredits > 0)) ) {
                llSigningType.setVisibility(View.VISIBLE);
                llAuthType.setVisibility(View.VISIBLE);
                rbAadhaarEsign.setChecked(true);
                rbOtpOption.setChecked(true);
                aadhaarEsignEnabled = true;
            } else if (!eMudhraeSign.aadhaarEsignAllowed && !eMudhraeSign.aadhaarEsignWithCredits) {
                llSigningType.setVisibility(View.GONE);
                llAuthType.setVisibility(View.GONE);
                aadhaarEsignEnabled = false;
            } else if (eMudhraeSign.aadhaarEsignAllowed){
                llSigningType.setVisibility(View.GONE);
                llAuthType.setVisibility(View.VISIBLE);
                rbAadhaarEsign.setChecked(true);
                rbOtpOption.setChecked(true);
                aadhaarEsignEnabled = true;
            } else if (eMudhraeSign.aadhaarEsignWithCredits && eMudhraeSign.signCredits > 0){
                llSigningType.setVisibility(View.GONE);
                llAuthType.setVisibility(View.VISIBLE);
                rbAadhaarEsign.setChecked(true);
                rbOtpOption.setChecked(true);
                aadhaarEsignEnabled = true;
            } else {
                llSigningType.setVisibility(View.GONE);
                llAuthType.setVisibility(View.GONE);
                aadhaarEsignEnabled = false;
            }

            // The preselections above run before these listeners are attached, so they do not
            // trigger them. From now on, a change of signing type also toggles the auth group.
            rgSigningType.setOnCheckedChangeListener((group, checkedId) ->
                    onSigningTypeChanged(llAuthType, group, checkedId));

            //Listener for auth mode radio group
            rgAuthType.setOnCheckedChangeListener(this::onAuthTypeChanged);

            findViewById(R.id.btn_ie_perform_sign).setOnClickListener(this::onPerformSignClick);

        } catch (Exception ex) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Consumes only an ACTION_UP whose raw x is at or to the right of the button's right edge
     * minus its total right padding, the space where a right-hand drawable sits. For example, with
     * getRight 600 and right padding 80, a release at x 560 shows the fingerprint help dialog and
     * returns true, so the option is not toggled. Any other touch returns false and the button
     * handles it normally.
     */
    private boolean onFingerprintInfoTouch(MaterialRadioButton rbBiometricOption, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getRawX() >= (rbBiometricOption.getRight() - rbBiometricOption.getTotalPaddingRight())) {
                EsignUtils.showAlertDialog(this,
                        getResources().getString(R.string.title_fingerprint_info));
                return true;
            }
        }

        return false;
    }

    /**
     * Checking the Aadhaar option enables Aadhaar signing and shows the auth group. Any other id
     * disables it and hides the group, while authMode keeps its last value and is still sent with
     * the request.
     */
    private void onSigningTypeChanged(LinearLayoutCompat llAuthType, RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_ie_st_aadhaar_esign:
                aadhaarEsignEnabled = true;
                llAuthType.setVisibility(View.VISIBLE);
                break;
            default:
                aadhaarEsignEnabled = false;
                llAuthType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps the checked auth button to the code that is sent as authMode and pidType: OTP gives
     * "O", biometric gives "F", and any other id, such as the face option, gives "P".
     */
    private void onAuthTypeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_ie_st_at_otp:
                authMode = "O";
                break;
            case R.id.rb_ie_st_at_biometric:
                authMode = "F";
                break;
            default:
                authMode = "P";
                break;
        }
    }

    /**
     * Validates both fields, checks the network and then starts the background task for the chosen
     * signing mode.
     */
    private void onPerformSignClick(View view) {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted clicks update the stored time. Taps within one second of an accepted one
        // are therefore dropped, so taps at 5000 ms and 5600 ms start only one signing.
        lastClickTime = SystemClock.elapsedRealtime();
        // A field holding only spaces counts as empty. It is cleared and focused, an alert names
        // the missing value, and nothing is sent.
        if (Objects.requireNonNull(locationField.getText()).toString().equalsIgnoreCase("")
                || locationField.getText().toString().trim().length() == 0) {
            locationField.requestFocus();
            locationField.setText("");
            EsignUtils.showAlertDialog(InitializeESign.this,
                    getResources().getString(R.string.msg_location_empty));
        } else if (Objects.requireNonNull(reasonField.getText()).toString().equalsIgnoreCase("")
                || reasonField.getText().toString().trim().length() == 0) {
            reasonField.requestFocus();
            reasonField.setText("");
            EsignUtils.showAlertDialog(InitializeESign.this,
                    getResources().getString(R.string.msg_reason_empty));
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                // The custom layout is set after show because the dialog installs its own content
                // when it is first shown, which would replace a layout set earlier. Making it
                // non-cancelable keeps it up until a result path dismisses it.
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // Each signing gets its own transaction id, which also names the prepared copy.
                txnId = EsignUtils.generateTransactionId();
                // The id goes into shared static state rather than into the task. SignHashTask
                // reads it back when building tempDocumentPath, so an id X yields a copy named
                // X.pdf under "Temp PDF".
                eMudhraeSign.tempFileName = txnId;
                // Mode 0 uploads the whole file, while any other value sends only a hash of a
                // prepared copy.
                if (signingMode == 0) {
                    new CopyDocumentTask().execute();
                } else {
                    new SignHashTask().execute();
                }
            } else {
                // Without a network connection only this alert appears, and the progress dialog is
                // never opened.
                EsignUtils.showAlertDialog(this,
                        getResources().getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * Resolves the document to a readable File off the main thread and hands it to
     * uploadSignedDocument.
     */
    public class CopyDocumentTask extends AsyncTask<String, String, File> {

        public CopyDocumentTask() {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A plain path is wrapped directly without checking that the file exists. A "Uri" path
         * type, matched ignoring case, is copied through the content resolver into a temp file in
         * the external cache dir. Returns null when anything other than an IOException is thrown.
         * For example, createTempFile throws IllegalArgumentException when the name without ".pdf"
         * is under three characters, so "A.pdf" gives prefix "A" and fails.
         */
        @Override
        public File doInBackground(String... strings) {
            File fileToBeUploaded = null;    // Temp PDF file path for upload
            try {
                InputStream inputStream = null;
                File file;
                if (!documentPathType.equalsIgnoreCase("Uri")) {
                    file = new File(documentPath);
                } else {
                    file = null;
                    try {
                        inputStream = getContentResolver().openInputStream(Uri.parse(documentPath));
                        File dest = getExternalCacheDir();
                        // The cache dir is created if it is absent. When getExternalCacheDir
                        // returns null, createTempFile falls back to the default temp directory.
                        if (dest != null && !dest.exists()) dest.mkdir();
                        file = File.createTempFile(documentName.replace(".pdf", ""), ".pdf", dest);
                        try (OutputStream out = new FileOutputStream(file.getAbsolutePath())) {
                            // Copies in 1 KB chunks until read returns -1. A null stream from the
                            // resolver leaves the temp file empty.
                            byte[] buf = new byte[1024];
                            int len;
                            if (inputStream != null) {
                                while ((len = inputStream.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                            }
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (final IOException ignored) {
                        // When the failure happens before the temp file exists, file stays null,
                        // so onPostExecute also dismisses the dialog and shows a toast.
                        final ProgressDialog progDialog = InitializeESign.this.progressDialog;
                        progDialog.dismiss();
                        EsignUtils.showAlertDialog(InitializeESign.this,
                                getResources().getString(R.string.msg_exception));
                    }
                }
                fileToBeUploaded = file;
            } catch (Exception ex) {
                // Any other exception, such as a null documentPathType or documentName, ends the
                // task with null.
                return null;
            }
            return fileToBeUploaded;
        }

        @Override
        public void onPostExecute(File fileToBeUploaded) {
            // A null result means the upload is skipped and the failure is shown.
            if (fileToBeUploaded != null) {
                // uploadSignedDocument leaves the progress dialog open and dismisses it in its own
                // callbacks.
                uploadSignedDocument(fileToBeUploaded);
            } else {
                InitializeESign.this.progressDialog.dismiss();
                Toast.makeText(InitializeESign.this, getResources().getString(R.string.msg_exception),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a signature-ready copy of the document and returns the hex SHA-256 hash of its signed
     * byte ranges, or an empty string on any failure.
     */
    public class SignHashTask extends AsyncTask<String, String, String> {

        public SignHashTask()
        {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The first block resolves the file in the same way as CopyDocumentTask. The second opens
         * it, reserves an empty signature in a copy at tempDocumentPath and hashes the bytes
         * around that reservation.
         */
        @Override
        public String doInBackground(String... strings) {
            String hashContent;
            File fileToBeUploaded = null;    // Temp PDF file path for upload
            try {
                InputStream inputStream = null;
                File file;
                if (!documentPathType.equalsIgnoreCase("Uri")) {
                    file = new File(documentPath);
                } else {
                    file = null;
                    try {
                        inputStream = getContentResolver().openInputStream(Uri.parse(documentPath));
                        File dest = getExternalCacheDir();
                        if (dest != null && !dest.exists()) dest.mkdir();
                        file = File.createTempFile(documentName.replace(".pdf", ""), ".pdf", dest);
                        try (OutputStream out = new FileOutputStream(file.getAbsolutePath())) {
                            byte[] buf = new byte[1024];
                            int len;
                            if (inputStream != null) {
                                while ((len = inputStream.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                            }
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (final IOException ignored) {
                        final ProgressDialog progDialog = InitializeESign.this.progressDialog;
                        progDialog.dismiss();
                        EsignUtils.showAlertDialog(InitializeESign.this,
                                getResources().getString(R.string.msg_exception));
                    }
                }
                fileToBeUploaded = file;
            } catch (Exception ex) {
                // Errors while resolving the file end the task with an empty hash rather than
                // null.
                return "";
            }
            try {
                // With tempFileName T, the copy goes to the external cache dir under "Temp
                // PDF/T.pdf".
                tempDocumentPath = getExternalCacheDir() + File.separator + "Temp PDF" +
                        File.separator + eMudhraeSign.tempFileName + ".pdf";

                // A null file left by a failed copy makes this constructor throw, so the task
                // returns "".
                FileInputStream fis = new FileInputStream(fileToBeUploaded);

                // The literal text "null" means no password. An actual null here throws, which the
                // catch below turns into an empty result.
                if (pdfPassword.equals("null")) {
                    pdfReader = new PdfReader(fis);
                } else {
                    pdfReader = new PdfReader(fis, pdfPassword.getBytes());
                }

                // This is a static flag on PdfReader, so once set it applies to every reader in
                // the process, not only this one.
                PdfReader.unethicalreading = true;

                // mkdirs creates the "Temp PDF" folder on first use, and the stream then creates
                // or truncates the copy.
                new File(tempDocumentPath).getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(tempDocumentPath);
                // The null char keeps the source PDF version. The final true opens the stamper in
                // append mode, so the signature is added as an incremental update after the
                // original bytes.
                PdfStamper stamper = PdfStamper.createSignature(pdfReader, os, '\0', null, true);
                PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
                appearance.setReason(Objects.requireNonNull(reasonField.getText()).toString().trim());
                appearance.setLocation(Objects.requireNonNull(locationField.getText()).toString().trim());
                // The date stored in the signature is the device time plus five minutes, so a
                // click at 10:00 records 10:05.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 5);
                appearance.setSignDate(calendar);
                // Graphic-and-description mode draws the logo image prepared below next to the
                // layer 2 text set later. NOT_CERTIFIED marks this as an ordinary signature rather
                // than a certification.
                appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
                appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);

                // The cast requires the resource to be a bitmap drawable. Its bitmap is re-encoded
                // as a full-quality PNG so the PDF library can load it as an Image.
                BitmapDrawable drawable1 = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_esign_background_logo);
                Bitmap bitmap = drawable1.getBitmap();
                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
                Image image = Image.getInstance(bStream.toByteArray());
                image.setAbsolutePosition(0f, 0f);
                appearance.setSignatureGraphic(image);
                appearance.setAcro6Layers(true);

                // The transaction id is used as the signature field name
                String fieldName = txnId;
                // signCoordinates must hold at least four comma-separated integers, so
                // "50,60,200,120" gives x1 50, y1 60, x2 200 and y2 120. A missing or non-integer
                // value throws and the task returns "". Because only commas are delimiters, a
                // space after a comma, as in " 60", also fails.
                Scanner scanner = new Scanner(signCoordinates);
                scanner.useDelimiter(",");
                float x1 = scanner.nextInt();
                float y1 = scanner.nextInt();
                float x2 = scanner.nextInt();
                float y2 = scanner.nextInt();

                org.json.JSONArray cord = new org.json.JSONArray();


                // Type 3 reads a page list: "1, 3, 5" gives pages {1, 3, 5}, each with the same
                // rectangle. An empty entry, as in "1,,3", fails to parse and the task returns "".
                if (selectedSignType == 3) {
                    String pages[] = selectedSignTypeValue.split(",");
                    int pageNumbers[] = new int[pages.length];
                    int k = 0;
                    ArrayList<Rectangle> signCords = new ArrayList<>();
                    for (String s : pages) {
                        // add signature visibility

                        pageNumbers[k] = Integer.parseInt(s.trim());
                        Rectangle rectangle = new Rectangle(x1, y1, x2, y2);
                        signCords.add(rectangle);
                        cord.put((x1 + "," + y1 + "," + x2 + "," + y2));
                        k++;
                    }
                    // The first rectangle, the page array and the full rectangle list go into a
                    // single call, with the transaction id as the field name.
                    appearance.setVisibleSignature(signCords.get(0), pageNumbers, fieldName, signCords);
                } else if (selectedSignType == 2) {
                    int pageNumbers[] = new int[1];
                    pageNumbers[0] = Integer.parseInt(selectedSignTypeValue);
                    List<Rectangle> rectangles = new ArrayList<>();
                    Rectangle rectangle = new Rectangle(x1, y1, x2, y2);
                    rectangles.add(rectangle);
                    cord.put((x1 + "," + y1 + "," + x2 + "," + y2));
                    appearance.setVisibleSignature(rectangles.get(0), pageNumbers, fieldName, rectangles);
                } else if (selectedSignType == 1) {
                    int pageNumbers[] = new int[Integer.parseInt(totalNoPages)];
                    int k = 0;
                    ArrayList<Rectangle> signCords = new ArrayList<>();
                    for (k = 0; k < Integer.parseInt(totalNoPages); k++) {
                        // add signature visibility

                        pageNumbers[k] = k + 1;
                        Rectangle rectangle = new Rectangle(x1, y1, x2, y2);
                        signCords.add(rectangle);
                        cord.put((x1 + "," + y1 + "," + x2 + "," + y2));
                    }
                    appearance.setVisibleSignature(signCords.get(0), pageNumbers, fieldName, signCords);
                }

                Map<PdfName, Integer> estimatedSize = new HashMap();
                estimatedSize.put(PdfName.CONTENTS, new Integer(bufferSize * 2 + 2));
                // The blank container writes the filter and subfilter names but no signature
                // bytes, leaving the reserved contents empty in the copy.
                ExternalBlankSignatureContainer external = new ExternalBlankSignatureContainer(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);


                // Builds four lines of appearance text. The signer's name is decrypted from
                // preferences, and the reason and location are read back from the appearance set
                // above.
                String layer2Text = "Signed by: " + EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(InitializeESign.this, "__NAME__", "")) + " \n" +
                        "Reason: " + appearance.getReason() + "\n" +
                        "Location: " + appearance.getLocation() + "\n" +
                        "Date: " + EsignUtils.timestampDisplay();


                appearance.setLayer2Text(layer2Text);
                appearance.setLayer2Font(new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL, BaseColor.BLACK));
                // Closes the copy with 8192 * 2 + 2 = 16386 reserved for the signature contents.
                // getRangeStream then gives the bytes the signature covers, which are hashed
                // below.
                MakeSignature.signExternalContainer(appearance, external, bufferSize * 2 + 2);
                InputStream data = appearance.getRangeStream();
                // readStream loads the whole signed range into memory in 1 KB steps.
                byte[] bytes = readStream(data);

                // addProvider does not add a provider whose name is already installed, so repeated
                // runs do not stack copies.
                Security.addProvider(new BouncyCastleProvider());

                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(bytes);
                bytes = digest.digest();
                // The 32-byte digest becomes 64 lowercase hex characters, and that string is what
                // gets sent to the server.
                bytes = org.bouncycastle.util.encoders.Hex.encode(bytes);

                hashContent = new String(bytes);
                return hashContent;

            } catch (Exception ignored) {
            }

            // Any failure during preparation or hashing falls through to this empty string.
            return "";
        }

        @Override
        public void onPostExecute(String hashedString) {
            // An empty hash means failure, so the dialog is closed and a toast is shown. Otherwise
            // submitSignHash takes over and closes the dialog in its own callbacks.
            if(!hashedString.equalsIgnoreCase("")) {
                submitSignHash(hashedString);
            }
            else
            {
                InitializeESign.this.progressDialog.dismiss();
                Toast.makeText(InitializeESign.this, getResources().getString(R.string.msg_exception),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns all the bytes. The stream is not
     * closed here.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = inputStream.read(buffer)) != -1; ) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * Sends the hex hash as an XML request together with the user's decrypted KYC id, access token
     * and account id. When the server accepts it, opens ESignGateway with the path of the prepared
     * copy.
     */
    public void submitSignHash(String hashedString)
    {
        try
        {
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(),
                    PrefsHelper.getString(InitializeESign.this,
                            "__CURRENTKYCID__", ""));
            // requireNonNull throws if decryption yields null, so the outer catch dismisses the
            // dialog and shows a toast before any request is made.
            Objects.requireNonNull(kycId);
            String ts = EsignUtils.timestampIso();
            String token = EsignUtils.decryptWithKeystore(getPackageName(),
                    PrefsHelper.getString(InitializeESign.this,
                            "__ACCESSTOKEN__", ""));
            Objects.requireNonNull(token);
            // This local bufferSize is the string "1440" placed in the XML. It is separate from
            // the int field that sized the reserved signature space.
            String msg, bufferSize = "1440";
            String tid = txnId;
            String alg = "SHA256";
            String encryptionAlgorithm = "ECDSA";
            String format = "pkcs7";
            // "2" is sent for Aadhaar signing and "1" otherwise, matching the signingType extra
            // passed to the gateway.
            String signatureType = aadhaarEsignEnabled ? "2" : "1";

            // The document name is sent unchanged as the document id.
            String docId = documentName;
            String productCode = EsignUtils.decryptWithKeystore(getPackageName(),
                    PrefsHelper.getString(InitializeESign.this,
                            "__ACCOUNTID__", ""));
            Objects.requireNonNull(productCode);

            msg = XmlRequestBuilder.buildPerformSignForHashRequest(kycId, ts, token, alg, bufferSize, encryptionAlgorithm,
                    format, tid, hashedString, docId, productCode, signatureType, authMode);


            Retrofit retrofit = Objects.requireNonNull(ApiClient.
                    createAuthenticatedXmlService(msg, PrefsHelper.getString(this,
                            "__APIURL__", "")));
            ESignApi eSignatureApi = retrofit.create(ESignApi.class);

            // The same XML string also goes out as the request body, with an application/xml media
            // type.
            RequestBody request = RequestBody.create(msg, MediaType.parse("application/xml"));
            Call<PerformSignforHashModel> call = eSignatureApi.performESignForHash(request);
            // Retrofit runs the call in the background and delivers these callbacks on the main
            // thread, where the dialog and toasts can be used.
            call.enqueue(new Callback<PerformSignforHashModel>() {
                @Override
                public void onResponse(@NonNull Call<PerformSignforHashModel> call, @NonNull Response<PerformSignforHashModel> response) {
                    // Every reply closes the dialog first. Status "2" with a valid token opens the
                    // gateway, and any other status shows the server's message and keeps this
                    // screen. An invalid token clears the high-security flag and restarts
                    // onboarding in a fresh task.
                    try {
                        final ProgressDialog progDialog = InitializeESign.this.progressDialog;
                        progDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("2")) {
                                    Intent i = new Intent(InitializeESign.this, ESignGateway.class);
                                    i.putExtra("fromScreen", "AuthenticateAndSign");
                                    i.putExtra("aspId", response.body().getAspId());
                                    i.putExtra("aspName", response.body().getAspOrgName());
                                    // The local txnId is passed on because the hash request used
                                    // it as both the transaction id and the signature field name.
                                    // tempDocumentPath tells the gateway where the prepared copy
                                    // lies.
                                    i.putExtra("txnId", InitializeESign.this.txnId);
                                    i.putExtra("responseURL", response.body().getResponseURL());
                                    i.putExtra("responseCode", response.body().getResCode());
                                    i.putExtra("noOfDocURL", "1");
                                    i.putExtra("initiatedFrom", "Subscriber");
                                    i.putExtra("screenName", "InitializeESign");
                                    i.putExtra("tempDocumentPath", tempDocumentPath);
                                    // The prepared copy keeps the document's password.
                                    i.putExtra("pdfPassword", pdfPassword);
                                    i.putExtra("signingMode", signingMode);
                                    i.putExtra("signingType", aadhaarEsignEnabled ? "2" : "1");
                                    i.putExtra("pidType", authMode);
                                    startActivity(i);
                                    finish();
                                } else {
                                    EsignUtils.showToast(InitializeESign.this, response.body().getErrorMessage());
                                }
                            } else {
                                EsignUtils.showToast(InitializeESign.this, response.body().getErrorMessage());
                                PrefsHelper.putString(InitializeESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(InitializeESign.this, OnboardUsingMobileNo.class);
                                // NEW_TASK with CLEAR_TASK removes this and every other activity
                                // in the task, so back cannot return here once the token is
                                // rejected.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A reply without a parsed body is reported as a server error.
                            EsignUtils.showToast(InitializeESign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showToast(InitializeESign.this, getResources().getString(R.string.msg_exception));
                    }
                }

                // A NoConnectivityException gets the connect-to-internet message, and any other
                // failure is shown as a server error.
                @Override
                public void onFailure(@NonNull Call<PerformSignforHashModel> call, @NonNull Throwable t) {
                    try {
                        final ProgressDialog progDialog = InitializeESign.this.progressDialog;
                        progDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showToast(InitializeESign.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showToast(InitializeESign.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showToast(InitializeESign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Reached when a value or the request cannot be built before the call is queued.
            progressDialog.dismiss();
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Posts the whole document as a multipart form together with the user's credentials and the
     * signing options. FileRequestBody streams the file and reports progress to this activity as
     * its listener.
     */
    public final void uploadSignedDocument(File fileToBeUploaded) {
        try {
            FileRequestBody fileRequestBody    = new FileRequestBody(fileToBeUploaded, this);
            // The file part's form name is "File" and it carries the file's own name.
            // CopyDocumentTask calls this only with a non-null file.
            final MultipartBody.Part partFile    = fileToBeUploaded != null
                    ? MultipartBody.Part.createFormData("File", fileToBeUploaded.getName(), fileRequestBody) : null;

            final RequestBody version          = RequestBody.create(EsignUtils.version4Text, MultipartBody.FORM);
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(),
                    PrefsHelper.getString(InitializeESign.this,
                            "__CURRENTKYCID__", ""));
            Objects.requireNonNull(kycId);
            final RequestBody checkUserId = RequestBody.create(kycId, MultipartBody.FORM);
            String token = EsignUtils.decryptWithKeystore(getPackageName(),
                    PrefsHelper.getString(InitializeESign.this,
                            "__ACCESSTOKEN__", ""));
            Objects.requireNonNull(token);
            final RequestBody accessToken       = RequestBody.create(token, MultipartBody.FORM);
            final RequestBody ts                = RequestBody.create(EsignUtils.timestampIso(), MultipartBody.FORM);
            // The hash field is sent empty because the server receives the whole file instead.
            final RequestBody hashContent       = RequestBody.create("", MultipartBody.FORM);
            final RequestBody algorithm         = RequestBody.create("SHA256", MultipartBody.FORM);
            // Spaces become underscores, and the name is cut at the last dot of the original name,
            // which has the same length. For example, "My Doc.pdf" gives "My_Doc". A name without
            // a dot throws, and the outer catch reports it.
            final RequestBody mDocumentName     = RequestBody.create(
                    documentName.replaceAll(" ","_").substring(0, documentName.lastIndexOf(".")), MultipartBody.FORM);
            // The buffer size form field here is the string "1140".
            final RequestBody mBufferSize       = RequestBody.create("1140", MultipartBody.FORM);
            final RequestBody mEncryptionAlg    = RequestBody.create("ECDSA", MultipartBody.FORM);
            // The coordinates, reason, location, page count and page selection travel as plain
            // form fields rather than being applied to the file locally.
            final RequestBody mSignCoordinates  = RequestBody.create(signCoordinates, MultipartBody.FORM);
            final RequestBody mReason           = RequestBody.create(Objects.requireNonNull(reasonField.getText()).toString().trim(),
                    MultipartBody.FORM);
            final RequestBody mLocation         = RequestBody.create(Objects.requireNonNull(locationField.getText()).toString().trim(),
                    MultipartBody.FORM);
            final RequestBody mSignatureFormat  = RequestBody.create("pkcs7", MultipartBody.FORM);
            final RequestBody mNumberOfPages    = RequestBody.create(totalNoPages, MultipartBody.FORM);
            final RequestBody mSignTypeValue    = RequestBody.create(selectedSignTypeValue, MultipartBody.FORM);
            String productCode = EsignUtils.decryptWithKeystore(getPackageName(),
                    PrefsHelper.getString(InitializeESign.this,
                            "__ACCOUNTID__", ""));
            Objects.requireNonNull(productCode);
            final RequestBody mProductCode      = RequestBody.create(productCode, MultipartBody.FORM);
            final RequestBody signType = RequestBody.create(aadhaarEsignEnabled ? "2" : "1", MultipartBody.FORM);
            final RequestBody pidType = RequestBody.create(authMode, MultipartBody.FORM);

            // Unlike the hash path, this service is built from the application context and the API
            // URL stored in preferences.
            Retrofit retrofit = ApiClient.createXmlService(getApplicationContext(),
                    PrefsHelper.getString(this, "__APIURL__", ""));
            ESignApi performESignInitService = retrofit.create(ESignApi.class);
            Call<AspDetailsResponse> call = performESignInitService.performESign(version, checkUserId,
                    accessToken, ts, hashContent, algorithm, mDocumentName, mBufferSize, mEncryptionAlg,
                    mSignCoordinates, mReason, mLocation, mSignatureFormat, mNumberOfPages, mSignTypeValue,
                    mProductCode, signType, pidType, partFile);

            call.enqueue(new Callback<AspDetailsResponse>() {
                @Override
                public void onResponse(@NonNull Call<AspDetailsResponse> call,
                                       @NonNull Response<AspDetailsResponse> response) {
                    try {
                        final ProgressDialog progDialog = InitializeESign.this.progressDialog;
                        progDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                // On status "2" with a valid token, the location is saved for the
                                // next time this screen opens. The whole external cache dir is
                                // then deleted, temp copies included, and the gateway opens with
                                // the transaction id returned by the server.
                                if (response.body().getStatus().equalsIgnoreCase("2")) {

                                    PrefsHelper.putString(InitializeESign.this,
                                            "__LASTLOCATION__", InitializeESign.this.locationField.getText().toString().trim());

                                    File externalCacheDir = getExternalCacheDir();
                                    Objects.requireNonNull(externalCacheDir);
                                    // Deletion runs before the gateway starts, so nothing from the
                                    // external cache, including the uploaded temp copy, remains
                                    // for later screens.
                                    DeleteRecursive(externalCacheDir);

                                    Intent i = new Intent(InitializeESign.this, ESignGateway.class);
                                    i.putExtra("fromScreen", "AuthenticateAndSign");
                                    i.putExtra("aspId", response.body().getAspId());
                                    i.putExtra("aspName", response.body().getAspOrgName());
                                    i.putExtra("txnId", response.body().getTxn());
                                    i.putExtra("responseURL", response.body().getResponseURL());
                                    i.putExtra("responseCode", response.body().getResCode());
                                    i.putExtra("noOfDocURL", "1");
                                    i.putExtra("initiatedFrom", "Subscriber");
                                    i.putExtra("screenName", "InitializeESign");
                                    i.putExtra("signingMode", signingMode);
                                    i.putExtra("signingType", aadhaarEsignEnabled ? "2" : "1");
                                    i.putExtra("pidType", authMode);
                                    startActivity(i);
                                    finish();
                                } else {
                                    // These two error codes show the device-revoked message, clear
                                    // the high-security flag and restart onboarding in a fresh
                                    // task. Any other error code only shows the server's message.
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430")
                                            || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(InitializeESign.this,
                                                InitializeESign.this.getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(InitializeESign.this,
                                                "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(InitializeESign.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else
                                        EsignUtils.showDarkToast(InitializeESign.this, response.body().getErrorMessage());
                                }
                            } else {
                                // A rejected token is handled as on the hash path: a message, the
                                // high-security flag set to "false", and onboarding restarted with
                                // the task cleared.
                                EsignUtils.showDarkToast(InitializeESign.this, response.body().getErrorMessage());
                                PrefsHelper.putString(InitializeESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(InitializeESign.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(InitializeESign.this, InitializeESign.this.getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(InitializeESign.this, InitializeESign.this.getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AspDetailsResponse> call, @NonNull Throwable t) {
                    try {
                        final ProgressDialog progDialog = InitializeESign.this.progressDialog;
                        progDialog.dismiss();
                        // Check if the error is because of no internet connection
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(InitializeESign.this,
                                    getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(InitializeESign.this,
                                    getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(
                                InitializeESign.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when a form part cannot be built before any request is queued, for example a
            // null decrypted value or a document name without a dot.
            final ProgressDialog progDialog = InitializeESign.this.progressDialog;
            progDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The upload progress callbacks from FileRequestBody do nothing here, so the dialog keeps its
     * layout unchanged during the upload.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onStart() {
        // This is also the activity's own onStart, which must call through to super.
        super.onStart();
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete removes a
     * directory only once it is empty. Entries whose delete returns false are skipped without
     * notice.
     */
    public final void DeleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    for (File child : files) {
                        if (child.isDirectory()) {
                            DeleteRecursive(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
            fileOrDirectory.delete();
        } catch (Exception ignored) {
            // Only a thrown exception, such as a security error, reaches this toast. A delete that
            // just returns false does not.
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, acts like the back button, and other items go
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
