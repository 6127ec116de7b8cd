/*
 * Shows a just-signed PDF and lets the user open it in another app, share it, or email it through
 * the server, and start a new signing from a PDF file, a gallery image or a camera photo. onCreate
 * reads the document path, transaction id, response code and signing mode from the launching
 * intent and wires every button; the floating button toggles a panel holding the three new-signing
 * sources. Those sources run only when the shared subscription flags allow it. A picked PDF goes
 * straight to PreviewActivity, while an image is cropped with UCrop, drawn onto a single A4 PDF
 * page in a temp file, and that path is sent to PreviewActivity. Email sharing shows a progress
 * dialog, posts a versioned request built from stored credentials on a background call, and
 * dismisses the dialog in every outcome.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.FileUtils;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.ShareDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.esign.text.Document;
import com.esign.text.DocumentException;
import com.esign.text.Image;
import com.esign.text.PageSize;
import com.esign.text.pdf.PdfWriter;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ViewSignedDocument extends AppCompatActivity {

    /**
     * Read once when the class loads; handleCropResult compares it with two brand names to decide
     * whether the image rotation is applied to the PDF page.
     */
    public static final String deviceBrand = Build.BRAND;
    /**
     * Rebound each time showShareDialog inflates a new dialog, so onEmailDialogConfirmed and
     * shareDocumentViaEmail must only run after that dialog exists.
     */
    public TextInputEditText emailInput;
    /**
     * File path from the intent extras. It stays null when no extras arrive; new File(null) then
     * throws, and the view and share handlers catch it and show the exception toast.
     */
    public String signedDocPath;
    /**
     * Sent back to the server unchanged in the share request.
     */
    public String txnId, responseCode;
    /**
     * A value of 1 hides the email-share button; missing extras leave it at 0.
     */
    public int signingMode;
    /**
     * Loaded from preferences in onCreate and compared case-insensitively with code strings to
     * pick the no-subscription message; an unlisted value, including this empty default, shows no
     * message at all.
     */
    public String kycType = "";

    /**
     * Plain file URI of the camera's target image in the external cache. It is kept in instance
     * state so the camera result can still find the file if the activity is recreated while the
     * camera is open.
     */
    public Uri outputUri;
    /**
     * The single record of whether the action panel is open; expand and collapse set it first, and
     * the collapse animation listener reads it.
     */
    public boolean actionsExpanded = false;


    public ExtendedFloatingActionButton fabNewSignature;
    public LinearLayoutCompat esignActionsLayout;
    public View fabBackground;
    /**
     * Created in onCreate, shown before the share request and dismissed in every callback and in
     * the synchronous catch.
     */
    public ProgressDialog progressDialog;

    /**
     * Only opens the dialog; the request is sent later, when the dialog's Share button passes
     * validation.
     */
    private void onShareViaEmailClicked(View view) {
        showShareDialog();
    }

    /**
     * Sends the signed PDF through a chooser with ACTION_SEND. Any exception, for example a null
     * path or a path that getUriForFile cannot map to a configured provider path, ends in the
     * exception toast.
     */
    private void onShareClicked(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The authority is the package name plus ".fileprovider" and must match the
                // provider declared for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(ViewSignedDocument.this, getPackageName() + ".fileprovider", new File(signedDocPath));

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                sharingIntent.setType("application/pdf");
                startActivity(Intent.createChooser(sharingIntent, "Share via..."));
            } else {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // Below API 23 the stored path is exposed as a file URI.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(signedDocPath)));
                sharingIntent.setType("application/pdf");
                startActivity(Intent.createChooser(sharingIntent, "Share via..."));
            }
        } catch (Exception ex) {
            Toast.makeText(ViewSignedDocument.this, getResources().getString(R.string.msg_exception), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the panel based on actionsExpanded, so the same button both opens and closes it.
     */
    private void onFabClicked(View view) {
        if (!actionsExpanded) {
            expandFabActions();
        } else {
            collapseFabActions();
        }
    }

    /**
     * Allowed when any subscription flag is set, or a credit or trial plan still has signatures
     * left; a trial plan with 0 remaining fails the gate and falls to the kycType messages. Type
     * "1" opens the PDF picker.
     */
    private void onBrowseClicked(View view) {
        if (eMudhraeSign.hasOnlineSubscription || eMudhraeSign.hasOrganizationSubscription || (eMudhraeSign.isCreditPlan && eMudhraeSign.remainingSignatures > 0) || (eMudhraeSign.isTrialPlan && eMudhraeSign.remainingSignatures > 0)) {
            openDocumentPicker("1");
        } else {
            // The message depends only on kycType; a value outside the listed codes leaves the tap
            // with no feedback.
            if (kycType.equalsIgnoreCase("1") ||
                    kycType.equalsIgnoreCase("2") ||
                    kycType.equalsIgnoreCase("8") ||
                    kycType.equalsIgnoreCase("9")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.");
            } else if (kycType.equalsIgnoreCase("3") ||
                    kycType.equalsIgnoreCase("4") ||
                    kycType.equalsIgnoreCase("5")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please contact your Organization for subscription.");
            } else if (kycType.equalsIgnoreCase("6")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please subscribe to a plan using ExampleSign Web App and proceed.");
            }
        }
    }

    /**
     * Same gate as browsing, but type "2" opens the picker restricted to images.
     */
    private void onPhotoClicked(View view) {
        if (eMudhraeSign.hasOnlineSubscription || eMudhraeSign.hasOrganizationSubscription || (eMudhraeSign.isCreditPlan && eMudhraeSign.remainingSignatures > 0) || (eMudhraeSign.isTrialPlan && eMudhraeSign.remainingSignatures > 0)) {
            openDocumentPicker("2");
        } else {
            if (kycType.equalsIgnoreCase("1") ||
                    kycType.equalsIgnoreCase("2") ||
                    kycType.equalsIgnoreCase("8") ||
                    kycType.equalsIgnoreCase("9")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.");
            } else if (kycType.equalsIgnoreCase("3") ||
                    kycType.equalsIgnoreCase("4") ||
                    kycType.equalsIgnoreCase("5")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please contact your Organization for subscription.");
            } else if (kycType.equalsIgnoreCase("6")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please subscribe to a plan using ExampleSign Web App and proceed.");
            }
        }
    }

    /**
     * Same gate again. On success it names a timestamped PNG in the external cache, records it in
     * outputUri and asks the camera app to write there, returning with request code 102.
     */
    private void onCameraClicked(View view) {
        if (eMudhraeSign.hasOnlineSubscription || eMudhraeSign.hasOrganizationSubscription || (eMudhraeSign.isCreditPlan && eMudhraeSign.remainingSignatures > 0) || (eMudhraeSign.isTrialPlan && eMudhraeSign.remainingSignatures > 0)) {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Second-level timestamps give a new name for each capture, so an earlier photo is not
            // overwritten unless two captures start within the same second.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File dir = getExternalCacheDir();
            // A null cache directory only skips the mkdir; the file is still built from it.
            if (null != dir) {
                if (!dir.exists()) dir.mkdir();
            }
            String fName = "IMG_" + timeStamp + ".png";
            // The file URI is stored, not the content URI, because onActivityResult rebuilds the
            // crop source from it and does not read the camera's result intent.
            outputUri = Uri.fromFile(new File(dir, fName));
            // From API 24 a file URI handed to another app throws FileUriExposedException, so the
            // camera gets a FileProvider content URI; older versions get the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(Objects.requireNonNull(outputUri.getPath()));
                Uri photoURI = FileProvider.getUriForFile(ViewSignedDocument.this, getPackageName() + ".fileprovider", file);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            startActivityForResult(intentCamera, 102);
        } else {
            if (kycType.equalsIgnoreCase("1") ||
                    kycType.equalsIgnoreCase("2") ||
                    kycType.equalsIgnoreCase("8") ||
                    kycType.equalsIgnoreCase("9")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.");
            } else if (kycType.equalsIgnoreCase("3") ||
                    kycType.equalsIgnoreCase("4") ||
                    kycType.equalsIgnoreCase("5")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please contact your Organization for subscription.");
            } else if (kycType.equalsIgnoreCase("6")) {
                EsignUtils.showDarkToast(ViewSignedDocument.this, "You don't have any online subscription to perform signing. Please subscribe to a plan using ExampleSign Web App and proceed.");
            }
        }
    }

    /**
     * Checks run in order: empty text, then email format, then network. The empty check does not
     * trim, so spaces only reach the format check. The alert's positive button closes the dialog
     * whatever the outcome, so after a rejected entry the user must reopen it.
     */
    private void onEmailDialogConfirmed(DialogInterface dialog, int which) {
        if (Objects.requireNonNull(emailInput.getText()).toString().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(ViewSignedDocument.this, "Please enter Email ID.");
        } else if (!EsignUtils.isValidEmail(emailInput.getText().toString())) {
            EsignUtils.showDarkToast(ViewSignedDocument.this, "Please enter a valid Email ID.");
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The custom layout is set after show because the progress dialog installs its own
                // content when it is first shown, which would replace a layout set earlier.
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                // Made non-cancelable so the spinner stays until a callback or the synchronous
                // catch dismisses it.
                progressDialog.setCancelable(false);
                shareDocumentViaEmail();
            } else
                EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Opens the signed PDF with ACTION_VIEW through a chooser. resolveActivity is checked on the
     * inner intent, so with no PDF handler installed a toast appears instead of an empty chooser.
     */
    private void onViewClicked(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri photoURI = FileProvider.getUriForFile(ViewSignedDocument.this, getPackageName() + ".fileprovider", new File(signedDocPath));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(photoURI);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The read grant lets the chosen viewer open the content URI that FileProvider
                // issued.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooserIntent);
                } else {
                    Toast.makeText(this, "Please install the PDF viewer app to preview the document", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Below API 23 the path is turned into a file URI and given the PDF type explicitly.
                intent.setDataAndType(Uri.fromFile(new File(signedDocPath)), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // On older versions NEW_TASK is added to the flags, next to CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooserIntent);
                } else {
                    Toast.makeText(this, "Please install the PDF viewer app to preview the document", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(ViewSignedDocument.this, getResources().getString(R.string.msg_exception), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "1" restricts the picker to PDFs and any other value to images. Both use request code 101,
     * so onActivityResult tells them apart by the picked file's extension, not by the code.
     */
    public final void openDocumentPicker(String type) {
        if (type.equalsIgnoreCase("1")) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The broad type plus EXTRA_MIME_TYPES lets the document picker filter to the listed
            // MIME types.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf"});
            startActivityForResult(intent, 101);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Sets the flag before animating, swaps the icon to close, extends the button, shows the panel
     * and its background, then slides the panel up by the standard_100 dimension.
     */
    public final void expandFabActions() {
        actionsExpanded = true;
        fabNewSignature.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_close_white, null));
        fabNewSignature.extend();
        esignActionsLayout.setVisibility(View.VISIBLE);
        fabBackground.setVisibility(View.VISIBLE);

        esignActionsLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
    }

    /**
     * Clears the flag first, hides the background at once and slides the panel back to 0. The
     * panel itself is hidden only when the floating button's animation ends.
     */
    public final void collapseFabActions() {
        actionsExpanded = false;
        fabNewSignature.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_add_white, null));
        fabNewSignature.shrink();
        fabBackground.setVisibility(View.GONE);

        esignActionsLayout.animate().translationY(0);

        // The listener hangs on the button's animator, not the panel's, and uses the ending of
        // that animation as the moment to hide the panel.
        fabNewSignature.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hide the actions only if they were not expanded again meanwhile
                if (!actionsExpanded) {
                    esignActionsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_signed_pdf);
        // Restores the camera target saved in onSaveInstanceState so a recreated activity can
        // still crop the captured photo.
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable("outputUri");
        }

        try {
            // Without extras the path, id and code stay null and signingMode stays 0.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                signedDocPath = bundle.getString("signedDocPath");
                txnId = bundle.getString("txnId");
                responseCode = bundle.getString("responseCode");
                signingMode = bundle.getInt("signingMode", 0);
            }

            Toolbar myToolbar = findViewById(R.id.toolbar_view_signed_pdf);
            setSupportActionBar(myToolbar);
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_home);
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_signed_document);
            }

            // Lowers the shared remaining-signature count each time this screen is created, only
            // when it is at least 1, so it never goes below 0; for example 3 becomes 2.
            if (eMudhraeSign.remainingSignatures >= 1) {
                eMudhraeSign.remainingSignatures -= 1;
            }

            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            // An empty default makes every kycType comparison false, so the gated actions show no
            // message.
            kycType = PrefsHelper.getString(ViewSignedDocument.this, "__KYCTYPE__", "");

            Button btnViewPdf = findViewById(R.id.btn_vsp_view_document);
            Button btnShareViaEmail = findViewById(R.id.btn_vsp_share_via_email);
            Button btnShare = findViewById(R.id.btn_vsp_share);
            fabNewSignature = findViewById(R.id.fab_vsp_new_signature);
            esignActionsLayout = findViewById(R.id.ll_vsp_esign_actions);
            LinearLayoutCompat llBrowse = findViewById(R.id.ll_vsp_browse);
            LinearLayoutCompat llPhoto = findViewById(R.id.ll_vsp_photo);
            LinearLayoutCompat llCamera = findViewById(R.id.ll_vsp_camera);
            fabBackground = findViewById(R.id.vw_vsp_fab_background);

            btnViewPdf.setOnClickListener(this::onViewClicked);
            btnShareViaEmail.setOnClickListener(this::onShareViaEmailClicked);
            btnShare.setOnClickListener(this::onShareClicked);
            fabNewSignature.setOnClickListener(this::onFabClicked);
            llBrowse.setOnClickListener(this::onBrowseClicked);
            llPhoto.setOnClickListener(this::onPhotoClicked);
            llCamera.setOnClickListener(this::onCameraClicked);

            // Only signing mode 1 hides email sharing; every other value shows it.
            if (signingMode == 1) {
                btnShareViaEmail.setVisibility(View.GONE);
            } else {
                btnShareViaEmail.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; a null URI is saved as null.
        outState.putParcelable("outputUri", outputUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still shows the options menu, which holds only the
        // home arrow handled below.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so both exits reach Home the same
        // way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it opens Home with CLEAR_TOP and finishes this screen instead
        // of returning to the previous one.
        Intent intent = new Intent(ViewSignedDocument.this, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        PackageManager pm = getApplicationContext().getPackageManager();
        // Builds the Login component name from the package name and marks it enabled;
        // DONT_KILL_APP keeps the running process alive after the change.
        ComponentName componentName = new ComponentName(getPackageName(), getPackageName() + ".prelogin.views.Login");
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public final void showShareDialog() {
        // A fresh dialog view is inflated on every call, and emailInput is pointed at its field.
        View dialogView = LayoutInflater.from(ViewSignedDocument.this).inflate(R.layout.dialog_share_via_email, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewSignedDocument.this);
        builder.setView(dialogView);

        emailInput = dialogView.findViewById(R.id.tie_sve_email_id);

        // Back and outside taps cannot close it; only Share or Cancel do.
        builder.setCancelable(false);
        builder.setPositiveButton("Share", (dialog, which) -> onEmailDialogConfirmed(dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the stored credentials, builds the payload, wraps it in a versioned request with the
     * version text and two timestamps, builds an authenticated client for the stored API URL, and
     * enqueues the call. Retrofit on Android delivers the callbacks on the main thread, so they
     * can update the UI directly.
     */
    public void shareDocumentViaEmail() {
        try {
            String packageName = getPackageName();
            String accessToken = PrefsHelper.getString(ViewSignedDocument.this, "__ACCESSTOKEN__", "");
            String kycId = PrefsHelper.getString(ViewSignedDocument.this, "__CURRENTKYCID__", "");
            String accountId = PrefsHelper.getString(ViewSignedDocument.this, "__ACCOUNTID__", "");

            // Access token, KYC id and account id are decrypted from storage with the package
            // name as the first argument. The transaction id and response code are sent as
            // received, and the email is trimmed.
            ShareDocumentRequest payload = new ShareDocumentRequest(EsignUtils.decryptWithKeystore(packageName, accessToken), EsignUtils.decryptWithKeystore(packageName, kycId), EsignUtils.decryptWithKeystore(packageName, accountId), txnId, responseCode, Objects.requireNonNull(emailInput.getText()).toString().trim());
            VersionedRequest<ShareDocumentRequest> requestObj = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), payload);

            // The same request object is serialized for client setup and sent as the body below,
            // so both must come from this one instance.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(requestObj), PrefsHelper.getString(ViewSignedDocument.this, "__APIURL__", ""));
            // A null Retrofit instance throws here and lands in the outer catch, which dismisses
            // the dialog.
            ESignApi request = Objects.requireNonNull(retrofit).create(ESignApi.class);

            Call<ApiResponse> call = request.shareDocument(requestObj);

            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    try {
                        // Dismissed first so every branch below, including the exception branch,
                        // hides the spinner.
                        progressDialog.dismiss();
                        // isValidUser 1 means the request was accepted. Status 1 is a successful share,
                        // and any other status shows the server's own message. Any isValidUser other
                        // than 1 is handled as a revoked device.
                        if (null != response.body()) {
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.title_document_share_success));
                                } else {
                                    EsignUtils.showDarkToast(ViewSignedDocument.this, response.body().getMessage());
                                }
                            } else {
                                EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.title_device_revoked));
                                // Resets the high-security preference to "false" before sending
                                // the user to onboarding; CLEAR_TASK removes the whole back stack.
                                PrefsHelper.putString(ViewSignedDocument.this, "__ISHIGHSECURITYENABLED__", "false");

                                Intent intent = new Intent(ViewSignedDocument.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Retrofit returns a null body for unsuccessful HTTP responses, so
                            // those are reported as a server error.
                            EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                        // A NoConnectivityException raised during the call gets the connectivity
                        // message. Every other failure is reported as a server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            // Catches synchronous failures while building or enqueuing the request, for example a
            // failed decryption, and hides the dialog the caller showed.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Crops the given image into a new timestamped file in the external cache. The builder passes
     * through prepareCrop and then applyCropOptions, and the result returns to onActivityResult
     * under UCrop.REQUEST_CROP.
     */
    public final void startCrop(Uri uri) {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fName = "IMG_" + timeStamp + ".png";
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), fName)));
            uCrop = prepareCrop(uCrop);
            uCrop = applyCropOptions(uCrop);
            uCrop.start(ViewSignedDocument.this);
        } catch (Exception ex) {
            EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Returns the builder unchanged; every crop setting comes from applyCropOptions.
     */
    public final UCrop prepareCrop(UCrop uCrop) {
        return uCrop;
    }

    /**
     * Sets JPEG output at quality 75, uses the app colors for the toolbar, status bar and active
     * widgets, keeps the bottom controls, and allows a free-form crop rectangle.
     */
    public final UCrop applyCropOptions(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setToolbarColor(ContextCompat.getColor(ViewSignedDocument.this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(ViewSignedDocument.this, R.color.colorPrimary));
        options.setToolbarTitle("Crop Image");
        options.setActiveWidgetColor(ContextCompat.getColor(ViewSignedDocument.this, R.color.colorAccent));
        options.setCompressionQuality(75);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An error result is checked before OK, so a failed crop never reaches the request-code
        // switch.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, camera and crop screens fall through silently; a failed crop shows
        // its error.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        } else if (resultCode == Activity.RESULT_OK) {
            try {
                Bundle intentBundle = new Bundle();
                switch (requestCode) {
                    case 102:
                        // The camera's result intent is not read; the image comes from the saved
                        // outputUri, and a null value throws into the catch below.
                        Uri imageUri = Objects.requireNonNull(outputUri);
                        startCrop(imageUri);
                        break;
                    case UCrop.REQUEST_CROP:
                        handleCropResult(data);
                        break;
                    case 101:
                        // The picked URI goes to EsignUtils.getFileName before the null check on
                        // the next line.
                        String fileName = EsignUtils.getFileName(data.getData(), ViewSignedDocument.this);
                        if (data.getData() != null) {
                            // The extension is the text after the last dot, compared
                            // case-insensitively: "contract.PDF" gives "PDF" and matches. A name
                            // with no dot gives the whole name. Anything that is not a PDF, as
                            // from the image picker, goes to cropping.
                            if (fileName.substring(fileName.lastIndexOf('.') + 1).equalsIgnoreCase("pdf")) {
                                if (!data.getData().toString().equalsIgnoreCase("") && !fileName.equalsIgnoreCase("")) {
                                    Intent intent = new Intent(ViewSignedDocument.this, PreviewActivity.class);
                                    // The content URI is sent as a string, with path type "Uri"
                                    // telling PreviewActivity it is a URI and not a file path;
                                    // handleCropResult sends "Path" instead.
                                    intent.putExtra("documentPath", data.getData().toString());
                                    intent.putExtra("documentName", fileName);
                                    intent.putExtra("documentPathType", "Uri");
                                    startActivity(intent);
                                } else {
                                    EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_server_error));
                                }
                            } else {
                                startCrop(data.getData());
                            }
                        }
                        break;
                }
            } catch (Exception ex) {
                // Any failure while routing the result shows the exception toast.
                try {
                    EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
                } catch (Exception e) {
                    EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
                }
            }
        }
    }

    public final void handleCropError(Intent result) {
        // UCrop.getError reads the error from the result intent; a null error still gets a generic
        // message.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            EsignUtils.showDarkToast(ViewSignedDocument.this, cropError.getMessage());
        } else {
            EsignUtils.showDarkToast(ViewSignedDocument.this, "Something went wrong,please try again later");
        }
    }

    /**
     * Decodes the cropped file into a bitmap, writes it to a one-page PDF and opens the preview
     * with path type "Path". An empty path or name from a failed save shows the server-error
     * toast. An IOException while opening the image is only logged, so the user sees nothing.
     */
    public final void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        Bundle intentBundle = new Bundle();
        String fName = "";
        String documentPath = "";
        if (resultUri != null) {
            try {
                Bitmap bitmap;
                // Try-with-resources closes the stream once decoding finishes.
                try (InputStream inputStream = getContentResolver().openInputStream(resultUri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                // On Samsung and Google devices the image rotation is applied to the PDF page
                if (deviceBrand.equalsIgnoreCase("samsung") || deviceBrand.equalsIgnoreCase("google")) {
                    int degree = EsignUtils.getImageRotation(this, resultUri);
                    // The brand check chooses between the rotating and the plain save; other
                    // brands never read the rotation.
                    documentPath = saveRotatedBitmapAsPdf(bitmap, degree);
                    fName = FileUtils.getFileNameFromPath(documentPath);
                } else {
                    documentPath = saveBitmapAsPdf(bitmap);
                    fName = FileUtils.getFileNameFromPath(documentPath);
                }

                if (!documentPath.equalsIgnoreCase("") && !fName.equalsIgnoreCase("")) {
                    Intent intent = new Intent(ViewSignedDocument.this, PreviewActivity.class);
                    intent.putExtra("documentPath", documentPath);
                    intent.putExtra("documentName", fName);
                    intent.putExtra("documentPathType", "Path");
                    startActivity(intent);
                } else {
                    EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_server_error));
                }
            } catch (IOException e) {

                e.printStackTrace();
            }

        } else {
            EsignUtils.showDarkToast(ViewSignedDocument.this, getResources().getString(R.string.msg_exception));
        }
    }


    /**
     * Lays the bitmap out on one A4 page with 24-point margins, about 547 by 794 points of usable
     * area given A4's roughly 595 by 842 points. The bitmap is recompressed to JPEG at quality 50
     * and scaled to fit that area. It returns the temp file's absolute path, or "" when the PDF
     * library or file I/O fails, which callers test for.
     */
    public final String saveBitmapAsPdf(Bitmap bitmap) {
        try {
            Document document = new Document(PageSize.A4, 24f, 24f, 24f, 24f);
            File file = EsignUtils.createTempPdfFile(ViewSignedDocument.this);
            String filePath = file.getAbsolutePath();
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            // The writer is opened before the document and closed after it, so the document can
            // flush its content first.
            writer.open();
            document.open();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            Image image = Image.getInstance(stream.toByteArray());
            // Usable width and height are the page size minus the left/right and top/bottom
            // margins.
            image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(), document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());
            document.newPage();
            image.setAlignment(5);
            document.add(image);
            document.close();
            writer.close();
            return filePath;
        } catch (DocumentException | IOException e) {
            return "";
        }
    }

    /**
     * Same layout and return values as saveBitmapAsPdf, except that a rotation is set on the image
     * before it is scaled into the margins.
     */
    public final String saveRotatedBitmapAsPdf(Bitmap bitmap, int degree) {
        try {
            Document document = new Document(PageSize.A4, 24f, 24f, 24f, 24f);
            File file = EsignUtils.createTempPdfFile(ViewSignedDocument.this);

            String filePath = file.getAbsolutePath();

            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            writer.open();
            document.open();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

            Image image = Image.getInstance(stream.toByteArray());

            // 90, 180 and 270 are mapped; a source rotation of 90 is applied to the image as 270,
            // and 270 as 90. Any other value, including 0, leaves the image unrotated.
            if (degree == 90) {
                image.setRotationDegrees(270);
            } else if (degree == 180) {
                image.setRotationDegrees(180);
            } else if (degree == 270) {
                image.setRotationDegrees(90);
            }

            // Scaling runs after the rotation is set, so the fit is worked out for the image as
            // rotated.
            image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(), document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());

            document.newPage();
            image.setAlignment(5);
            document.add(image);
            document.close();
            writer.close();
            return filePath;
        } catch (DocumentException | IOException e) {
            return "";
        }
    }
}
