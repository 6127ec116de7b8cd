/*
 * Lets a signed-in user attach the files a server asks for and send them in one multipart upload.
 * onCreate checks the network and calls loadDocumentList, whose reply decides whether a photo is
 * needed and fills a two-column grid of documents. Tapping a row may first open
 * DocumentTypeSelection, then a bottom sheet offers camera, selfie or file picker, and results
 * return through onActivityResult: images go through UCrop, and PDFs are copied to the cache, with
 * a password prompt when they are encrypted. Chosen files collect in selectedFiles and photoPath,
 * which validateAndSubmit checks before uploadDocuments posts them with the decrypted stored
 * credentials.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.CircleImageView;
import com.dalvetix.esignpdf.helper.FileUtils;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.UploadDocsAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v5.documentlist.DocumentListBody;
import com.dalvetix.esignpdf.webapi.models.requests.v5.documentlist.DocumentListRequest;
import com.dalvetix.esignpdf.webapi.models.response.v5.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.documentlist.DocumentEntry;
import com.dalvetix.esignpdf.webapi.models.response.v5.documentlist.DocumentListResp;
import com.esign.text.pdf.PdfReader;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UploadDocuments extends AppCompatActivity implements UploadDocsAdapter.OnItemClickListener {
    /**
     * Request codes that each launch passes so onActivityResult can route the returning result to
     * the right handler.
     */
    private static final int CAMERA_REQUEST = 2;
    private static final int PICK_FROM_EXTERNAL_STORAGE = 1;
    private static final int SELECT_DOCUMENT_TYPE = 3;
    /**
     * UCrop.start reports its result under request code 69, so crop output is matched against this
     * value.
     */
    private static final int UCROP_REQUEST = 69;
    private static final int UCROP_ERROR_REQUEST = 96;
    /**
     * Static reference to the last loaded list; loadDocumentList points documentList at the same
     * object, so changes made through either are seen by both.
     */
    public static ArrayList<DocumentEntry> documentItems;
    // form part name -> local file path of the chosen document
    public final Map<String, String> selectedFiles = new HashMap<>();
    /**
     * Shown by validateAndSubmit for the upload call and dismissed on every exit of
     * uploadDocuments and its callbacks.
     */
    public ProgressDialog progressDialog;
    public ContentLoadingProgressBar progressBar;
    public LinearLayoutCompat errorLayout;
    public AppCompatTextView errorMessageView;
    public Button retryButton;
    public NestedScrollView mainScrollView;
    public LinearLayoutCompat userPhotoLayout;
    public CircleImageView userPhotoView;
    public RecyclerView documentsRecyclerView;
    /**
     * uploadType is "Photo" while the profile photo is being chosen and "" for a document row, and
     * later picker and crop results branch on it. selectedFileName holds the current document's
     * display name until recordSelectedFile clears it.
     */
    public String uploadType, selectedFileName;
    /**
     * Rows in adapter order; selectedPosition indexes into it.
     */
    public ArrayList<DocumentEntry> documentList;
    public UploadDocsAdapter documentsAdapter;
    /**
     * True when the current choice came from the camera. A document picked while it is set is
     * treated as an image and cropped, and the picker then offers images instead of PDFs.
     */
    public boolean captureDocument = false;
    /**
     * File the camera app writes into. It is stored before launch because the capture handler
     * rebuilds the URI from this path rather than reading the returned intent.
     */
    public String cameraImagePath = "";
    /**
     * Compressed, cropped photo file. It stays empty until a photo is chosen, which
     * validateAndSubmit treats as missing.
     */
    public String photoPath = "";
    /**
     * Row index set by onItemClick and read when a file arrives, which may be after one or more
     * other activities have returned.
     */
    public int selectedPosition;
    /**
     * Type chosen on DocumentTypeSelection for the current row. Both are reset to "" once a file
     * is recorded, so they do not carry over to the next row.
     */
    public String selectedDocTypeName, selectedDocTypeId;
    /**
     * Server flag from the list response; "1" means a "photo" part must be sent. It stays "" until
     * the list loads, so the photo check passes before then.
     */
    public String photoRequired = "";
    /**
     * Set to the number of rows returned, so every listed document counts as required.
     */
    public int requiredDocumentCount = 0;

    /**
     * Opens the shared upload sheet in "Photo" mode.
     */
    private void showPhotoChooser(View view) {
        showUploadTypeDialog("Photo");
    }

    /**
     * The checks run in this order: missing photo, then too few files, then connectivity. Only
     * when all three pass does the progress dialog show and the upload start. With two rows and
     * one entry in selectedFiles, 1 < 2 stops at the second toast.
     */
    private void validateAndSubmit(View view) {
        if (photoRequired.equalsIgnoreCase("1") && photoPath.equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(UploadDocuments.this, "Please upload the Photo.");
        } else if (selectedFiles.size() < requiredDocumentCount) {
            EsignUtils.showDarkToast(UploadDocuments.this, "Please upload all the required Documents.");
        } else if (NetworkUtils.isNetworkAvailable(UploadDocuments.this)) {
            progressDialog.show();
            // The custom layout is set after show() because the dialog builds its own content on
            // first show, which would replace a layout set earlier.
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            uploadDocuments();
        } else {
            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Resets a captureDocument value left over from an earlier camera choice before opening the
     * picker.
     */
    private void onPhotoPicked(String mode, Dialog dialog, View v) {
        captureDocument = false;
        launchFilePicker(mode);
        dialog.dismiss();
    }

    /**
     * Marks the camera path; the capture is cropped in onActivityResult. It serves both the photo
     * and documents, since uploadType stays as the sheet set it.
     */
    private void onCaptureClicked(Dialog dialog, View v) {
        captureDocument = true;
        launchCamera(false);
        dialog.dismiss();
    }

    /**
     * With captureDocument cleared, launchFilePicker asks for PDFs for a document row.
     */
    private void onDocumentPicked(String mode, Dialog dialog, View v) {
        captureDocument = false;
        launchFilePicker(mode);
        dialog.dismiss();
    }

    /**
     * Same as a capture, but asks the camera app for the front lens.
     */
    private void onSelfieClicked(Dialog dialog, View v) {
        captureDocument = true;
        launchCamera(true);
        dialog.dismiss();
    }

    /**
     * Runs when the password dialog is submitted. The whole stream is read into pdfPassword (which
     * holds the file's bytes) and opened with PdfReader and the typed, trimmed password. On
     * success those bytes go to a new temp PDF that is recorded for the current row. A wrong
     * password arrives as an IOException with message "Bad user password", which shows a toast and
     * reopens the dialog for the same URI; any other IOException leaves nothing recorded.
     */
    private void verifyPdfPassword(Uri docUri, TextInputEditText passwordField, int requestCode, DialogInterface dialog, int which) {
        try {
            InputStream inputStream = UploadDocuments.this.getContentResolver().openInputStream(docUri);
            byte[] pdfPassword = null;
            if (inputStream != null) {
                pdfPassword = EsignUtils.readAllBytes(inputStream);
            }
            String password = passwordField.getText().toString().trim();
            // The reader is built only as a test; its constructor throws when the password does
            // not open the file, so nothing below runs in that case.
            new PdfReader(pdfPassword, password.getBytes());
            // The opened PDF is kept as a cache copy and recorded as an unprotected one is.
            File file = EsignUtils.createTempPdfFile(this);
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                bos.write(pdfPassword);
            }
            recordSelectedFile(file.getAbsolutePath());
            dialog.dismiss();
        } catch (IOException bex) {
            if (bex.getMessage().equalsIgnoreCase("Bad user password")) {
                EsignUtils.showDarkToast(UploadDocuments.this, "Please enter valid Password.");
                // Reopening keeps the same request code across retries: 1 from the picker path,
                // and 2 for any other value.
                if (requestCode == 1) {
                    showPasswordDialog(1, docUri);
                } else {
                    showPasswordDialog(2, docUri);
                }
            }
        }
    }

    /**
     * Records the file for the current list item and shows it on its row. The selectedFiles key is
     * the document ID with spaces removed, plus "_" and the chosen type ID when one was picked. For
     * example, "PAN Card" with type "12" gives "PANCard_12". The key is also sent as the multipart
     * field name. An earlier file for this item, under any type, is dropped, so picking again for
     * an item keeps only the latest file.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void recordSelectedFile(String outputFilePath) {
        String itemKey = documentList.get(selectedPosition).getDocumentID().replaceAll(" ", "");
        // Removing the bare key or any key starting with key plus "_" drops this row's earlier
        // file. A row whose ID only shares a prefix, such as "PANCard2" next to "PANCard", is
        // kept, because "PANCard2" does not start with "PANCard_".
        selectedFiles.keySet().removeIf(key -> key.equals(itemKey) || key.startsWith(itemKey + "_"));
        selectedFiles.put(selectedDocTypeId != null && !selectedDocTypeId.equalsIgnoreCase("") ? itemKey + "_" + selectedDocTypeId : itemKey, outputFilePath);
        documentList.get(selectedPosition).setFileName(selectedFileName);
        documentList.get(selectedPosition).setSelectedDocType(selectedDocTypeName);
        // Full refresh so the row shows its new file name and type.
        documentsAdapter.notifyDataSetChanged();
        selectedDocTypeName = "";
        selectedDocTypeId = "";
        selectedFileName = "";
    }

    /**
     * Passes the builder through untouched; startCrop calls it before configureCrop.
     */
    public final UCrop prepareCrop(@NonNull UCrop of) {
        return of;
    }

    /**
     * Output is JPEG, with the primary colour on the bars and grey for active widgets. The photo
     * is locked to a 4:5 frame with the bottom controls hidden and free resizing off. Documents
     * get free-form cropping with the controls shown.
     */
    public final UCrop configureCrop(@NonNull UCrop of) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setToolbarTitle("Crop Image");
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorGrey));

        if (uploadType.equalsIgnoreCase("Photo")) {
            options.withAspectRatio(4, 5);
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
        } else {
            options.setHideBottomControls(false);
            options.setFreeStyleCropEnabled(true);
        }
        return of.withOptions(options);
    }

    /**
     * Builds one multipart call: a "photo" part when photoRequired is "1", then one part per
     * selectedFiles entry named by its key. Plain text fields carry the version, the time, a new
     * transaction ID, the three decrypted stored credentials and the device security flag. Any
     * exception while building, such as a credential that decrypts to null and fails
     * requireNonNull, dismisses the dialog and shows the generic error toast.
     */
    public final void uploadDocuments() {
        try {
            List<MultipartBody.Part> parts = new ArrayList<>();
            if (photoRequired.equalsIgnoreCase("1")) {
                // photoPath is non-empty here, because validateAndSubmit does not reach the upload
                // without it when a photo is required.
                parts.add(createMultipartPart("photo", photoPath));
            }
            for (Map.Entry<String, String> entry : selectedFiles.entrySet()) {
                // HashMap iteration order is unspecified, so the document parts follow no fixed
                // order.
                parts.add(createMultipartPart(entry.getKey(), entry.getValue()));
            }
            // This request sends version4Text, while the list request sends version5Text.
            RequestBody version = RequestBody.create(EsignUtils.version4Text, MultipartBody.FORM);
            RequestBody timestamp = RequestBody.create(EsignUtils.timestampIso(), MultipartBody.FORM);
            RequestBody transactionID = RequestBody.create(EsignUtils.generateTransactionId(), MultipartBody.FORM);
            RequestBody accessToken = RequestBody.create((Objects.requireNonNull(EsignUtils.decryptWithKeystore(UploadDocuments.this.getPackageName(), PrefsHelper.getString(UploadDocuments.this, "__ACCESSTOKEN__", "")))), MultipartBody.FORM);
            RequestBody currentKycId  = RequestBody.create((Objects.requireNonNull(EsignUtils.decryptWithKeystore(UploadDocuments.this.getPackageName(), PrefsHelper.getString(UploadDocuments.this, "__CURRENTKYCID__", "")))), MultipartBody.FORM);
            RequestBody accountId = RequestBody.create((Objects.requireNonNull(EsignUtils.decryptWithKeystore(UploadDocuments.this.getPackageName(), PrefsHelper.getString(UploadDocuments.this, "__ACCOUNTID__", "")))), MultipartBody.FORM);
            // Sends "1" or "0" from the app-wide highSecurityEnabled flag.
            RequestBody deviceHighSecurity = RequestBody.create((eMudhraeSign.highSecurityEnabled ? "1" : "0"), MultipartBody.FORM);
            Retrofit retrofit;
            Call<MetaResponse> processDocs;

                retrofit = ApiClient.createGsonService(UploadDocuments.this.getApplicationContext(), PrefsHelper.getString(UploadDocuments.this, "__APIURL__", ""));
                processDocs = retrofit.create(ESignApi.class).uploadKycDocuments(version, timestamp, transactionID, accessToken, currentKycId, accountId, deviceHighSecurity, parts);


            // Retrofit runs the call in the background and, on Android, delivers these callbacks
            // on the main thread, so they can touch views directly.
            processDocs.enqueue(new Callback<MetaResponse>() {
                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Status is read only for a valid user; a success closes the screen,
                            // and a failure shows the server's message.
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    EsignUtils.showDarkToast(UploadDocuments.this, "Documents Uploaded Successfully.");
                                    UploadDocuments.this.finish();
                                } else {
                                    EsignUtils.showDarkToast(UploadDocuments.this, response.body().getMeta().getMessage());
                                }
                            } else {
                                // An invalid-user reply clears the stored high-security setting
                                // and restarts at onboarding in a fresh task, so Back cannot
                                // return here.
                                EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(UploadDocuments.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UploadDocuments.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                UploadDocuments.this.finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Requests the document list with a meta block (two timestamps and version5Text) and a body of
     * the three decrypted credentials. The request is also serialized to JSON and passed with the
     * base URL to the client factory that builds this call's Retrofit instance. On status "1" the
     * reply sets photoRequired, toggles the photo section, replaces the list and required count,
     * and installs the adapter before showing the content. Every other outcome shows the error
     * layout with Retry.
     */
    public void loadDocumentList() {
        try {
            TransactionMeta meta = new TransactionMeta(EsignUtils.timestampIso(), EsignUtils.timestampCompact(), EsignUtils.version5Text);
            DocumentListBody dListBody = new DocumentListBody(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UploadDocuments.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UploadDocuments.this, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(UploadDocuments.this, "__CURRENTKYCID__", "")));
            DocumentListRequest dListRequest = new DocumentListRequest(meta, dListBody);
            String requestAsJSON = EsignUtils.toJson(dListRequest);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(requestAsJSON, PrefsHelper.getString(UploadDocuments.this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit).create(ESignApi.class).getDocumentList(dListRequest).enqueue(new Callback<DocumentListResp>() {
                @Override
                public void onResponse(@NonNull Call<DocumentListResp> call, @NonNull Response<DocumentListResp> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                photoRequired = response.body().getMeta().getPhotoRequired();
                                if (photoRequired.equalsIgnoreCase("1")) {
                                    userPhotoLayout.setVisibility(View.VISIBLE);
                                } else {
                                    userPhotoLayout.setVisibility(View.GONE);
                                }
                                documentItems = response.body().getDocumentList();
                                documentList = documentItems;
                                requiredDocumentCount = documentList.size();
                                // A new adapter on each load means a retried load shows only the
                                // newly returned rows.
                                documentsAdapter = new UploadDocsAdapter(UploadDocuments.this, UploadDocuments.this);
                                documentsAdapter.addItems(documentList);
                                documentsRecyclerView.setAdapter(documentsAdapter);
                                showState(2, false, "");
                            } else {
                                showState(3, true, response.body().getMeta().getMessage());
                            }
                        } else {
                            showState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<DocumentListResp> call, @NonNull Throwable t) {
                    try {
                        if (t instanceof NoConnectivityException) {
                            showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            showState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Shows UCrop's own error message when the result carries one, otherwise the generic error.
     */
    public final void onCropError(@NonNull Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            EsignUtils.showDarkToast(UploadDocuments.this, cropError.getMessage());
        } else {
            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void onCropResult(@NonNull Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            try {
                String nPhotoPath = EsignUtils.compressImage(this, resultUri.getPath());
                if (uploadType.equalsIgnoreCase("Photo")) {
                    photoPath = nPhotoPath;
                    userPhotoView.setImageBitmap(BitmapFactory.decodeFile(nPhotoPath));
                } else {
                    selectedFileName = EsignUtils.getFileName(resultUri, UploadDocuments.this);
                    if (selectedFileName.equalsIgnoreCase("")) {
                        // Takes the text after the last slash, so a path ending in "/x123.jpg"
                        // gives "x123.jpg".
                        selectedFileName = nPhotoPath.substring(nPhotoPath.lastIndexOf("/") + 1);
                    }
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(resultUri);
                        // If the external cache is unavailable this is null, and createTempFile
                        // then falls back to the system temp directory.
                        File cacheDir = getExternalCacheDir();
                        if (cacheDir != null) {
                            if (!cacheDir.exists()) {
                                cacheDir.mkdir();
                            }
                        }
                        // The prefix runs up to the first dot and the suffix from the last dot, so
                        // "scan.front.jpg" gives "scan" and ".jpg", with random digits placed
                        // between them. A name with no dot makes substring throw, and a prefix
                        // under three characters makes createTempFile throw; both end in the inner
                        // catch's toast.
                        File file = File.createTempFile(selectedFileName.substring(0, selectedFileName.indexOf(".")),
                                selectedFileName.substring(selectedFileName.lastIndexOf(".")), cacheDir);
                        try (OutputStream outputStream = new FileOutputStream(file.getAbsolutePath())) {
                            byte[] buffer = new byte[1024]; // Adjust if you want
                            int bytesRead;
                            if (inputStream != null) {
                                // Copies the stream in 1 KB chunks until read returns -1 at end of
                                // stream.
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            }
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        recordSelectedFile(file.getAbsolutePath());
                    } catch (Exception e) {
                        EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
                    }
                }
            } catch (Exception e) {
                EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
            }
        } else {
            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_server_error));
        }
    }

    /**
     * Creates the target file first, then gives the camera a content URI for it from the app's
     * FileProvider, since a plain file URI cannot be handed to another app on recent Android. If
     * the file cannot be created, the error toast shows and no camera starts.
     */
    public final void launchCamera(boolean forSelfie) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = EsignUtils.createImageFile(UploadDocuments.this);
            cameraImagePath = photoFile.getAbsolutePath();
            Uri image_uri = FileProvider.getUriForFile(UploadDocuments.this, getPackageName() + ".fileprovider", photoFile);
            if (forSelfie) {
                // These extras are not part of the standard capture intent; each camera app
                // decides whether to honour them.
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
                cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } catch (IOException e) {
            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The crop output goes to a new JPEG in the external cache named after the current second, in
     * the form IMG_yyyyMMdd_HHmmss.jpg. The builder then passes through prepareCrop and
     * configureCrop, and UCrop returns its result to onActivityResult.
     */
    public final void startCrop(@NonNull Uri uri) {
        String destinationFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), destinationFileName)));
        uCrop = prepareCrop(uCrop);
        uCrop = configureCrop(uCrop);
        uCrop.start(UploadDocuments.this);
    }

    public final void launchFilePicker(String type) {
        uploadType = type;
        String[] mimeTypes = {};
        if (type.equalsIgnoreCase("Photo")) {
            mimeTypes = new String[]{"image/*"};
        } else {
            if (!captureDocument) {
                mimeTypes = new String[]{"application/pdf"};
            } else {
                mimeTypes = new String[]{"image/*"};
            }
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, PICK_FROM_EXTERNAL_STORAGE);
    }

    /**
     * Stores type in uploadType, then shows a full-width sheet anchored to the bottom. "Photo"
     * offers upload photo, capture and selfie; any other type offers capture and upload document.
     * Each option closes the sheet after starting its action.
     */
    public final void showUploadTypeDialog(String type) {
        uploadType = type;
        View view = getLayoutInflater().inflate(R.layout.fragment_dialog_choose_upload_type, null);

        TextView tvUploadPhoto = view.findViewById(R.id.tv_cut_bs_upload_photo);
        TextView tvCaptureDocument = view.findViewById(R.id.tv_cut_bs_capture_a_photo);
        TextView tvUploadDocument = view.findViewById(R.id.tv_cut_bs_upload_document);
        TextView tvTakeASelfie = view.findViewById(R.id.tv_cut_bs_take_a_selfie);
        if (type.equalsIgnoreCase("Photo")) {
            tvUploadPhoto.setVisibility(View.VISIBLE);
            tvCaptureDocument.setVisibility(View.VISIBLE);
            tvUploadDocument.setVisibility(View.GONE);
            tvTakeASelfie.setVisibility(View.VISIBLE);
            tvCaptureDocument.setText("Capture Photo");
        } else {
            tvUploadPhoto.setVisibility(View.GONE);
            tvCaptureDocument.setVisibility(View.VISIBLE);
            tvUploadDocument.setVisibility(View.VISIBLE);
            tvTakeASelfie.setVisibility(View.GONE);
            tvCaptureDocument.setText("Capture Document");
            tvUploadDocument.setText("Upload Document");
        }
        final Dialog dialog = new Dialog(this, R.style.dalveTixBottomSheetDialogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        tvUploadPhoto.setOnClickListener(v -> onPhotoPicked(type, dialog, v));
        tvCaptureDocument.setOnClickListener(v -> onCaptureClicked(dialog, v));
        tvUploadDocument.setOnClickListener(v -> onDocumentPicked(type, dialog, v));
        tvTakeASelfie.setOnClickListener(v -> onSelfieClicked(dialog, v));
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedPosition = position;
        if (documentsAdapter.getDocuments().get(position).getIsDocumentTypeRequired().equalsIgnoreCase("1")) {
            Intent intent = new Intent(UploadDocuments.this, DocumentTypeSelection.class);
            intent.putExtra("documentType", documentsAdapter.getDocuments().get(position).getDocumentID());
            startActivityForResult(intent, SELECT_DOCUMENT_TYPE);
        } else {
            showUploadTypeDialog("");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == CAMERA_REQUEST) {
                    // Rebuilds the capture URI from the path saved in launchCamera.
                    Uri fileUri = Uri.fromFile(new File(cameraImagePath));
                    Uri uri = fileUri;
                    startCrop(uri);
                } else if (requestCode == UCROP_REQUEST) {
                    onCropResult(data);
                } else if (requestCode == UCROP_ERROR_REQUEST) {
                    onCropError(data);
                } else if (requestCode == PICK_FROM_EXTERNAL_STORAGE) {
                    if (data.getData() != null) {
                        if (uploadType.equalsIgnoreCase("Photo")) {
                            Uri uri = Uri.parse(data.getData().toString());
                            startCrop(uri);
                        } else {
                            selectedFileName = EsignUtils.getFileName(data.getData(), UploadDocuments.this);
                            // With captureDocument set, the pick is an image, so it is cropped
                            // like a capture.
                            if (captureDocument) {
                                Uri uri = Uri.parse(data.getData().toString());
                                startCrop(uri);
                            } else {
                                try {
                                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                                    byte[] pdfPassword = null;
                                    if (inputStream != null) {
                                        pdfPassword = EsignUtils.readAllBytes(inputStream);
                                        // Opening without a password is the test: an encrypted PDF
                                        // throws "Bad user password", which leads to the password
                                        // dialog instead of recording the file.
                                        PdfReader pdfReader = new PdfReader(pdfPassword);
                                    }
                                    File cacheDir = getExternalCacheDir();
                                    if (cacheDir != null) {
                                        if (!cacheDir.exists()) {
                                            cacheDir.mkdir();
                                        }
                                    }
                                    String fName = FileUtils.getFileName(UploadDocuments.this, data.getData());
                                    // The original name minus ".pdf" becomes the prefix, so
                                    // "invoice.pdf" becomes "invoice" followed by random digits
                                    // and ".pdf". A prefix under three characters throws
                                    // IllegalArgumentException, which the outer catch turns into
                                    // the toast.
                                    File file = File.createTempFile(fName.replace(".pdf", ""), ".pdf", cacheDir);
                                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()))) {
                                        bos.write(pdfPassword);
                                    }
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    recordSelectedFile(file.getAbsolutePath());
                                } catch (IOException ex) {
                                    // Only the bad-password case is handled here; request code 1
                                    // marks that the prompt came from the picker.
                                    if (Objects.requireNonNull(ex.getMessage()).equalsIgnoreCase("Bad user password")) {
                                        showPasswordDialog(1, data.getData());
                                    }
                                }
                            }
                        }
                    }
                } else if (requestCode == SELECT_DOCUMENT_TYPE) {
                    // Reads the type name and ID returned by DocumentTypeSelection, then opens the
                    // document sheet for the same row.
                    if (data != null) {
                        selectedDocTypeName = data.getStringExtra("docTypeName");
                        selectedDocTypeId = data.getStringExtra("docTypeID");
                        showUploadTypeDialog("");
                    }
                }
            } catch (Exception e) {
                EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
            }
        }
    }

    @NonNull
    public final MultipartBody.Part createMultipartPart(String fileType, String fPath) {
        File documentFile = new File(fPath);

        RequestBody requestBody = RequestBody.create(documentFile, MediaType.parse("multipart/form-data"));
        return MultipartBody.Part.createFormData(fileType, documentFile.getName(), requestBody);
    }

    /**
     * Modal prompt that can only be left through Submit or Cancel. Submit hands the field and URI
     * to verifyPdfPassword; Cancel just dismisses, leaving the row without a file. A failure while
     * building the dialog shows the generic toast.
     */
    public final void showPasswordDialog(int requestCode, Uri docUri) {
        try {
            LayoutInflater inflater = LayoutInflater.from(UploadDocuments.this);
            View componentConfirmPasswordView = inflater.inflate(R.layout.component_password, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UploadDocuments.this);
            alertDialogBuilder.setView(componentConfirmPasswordView);
            TextInputEditText tiePdfPassword = componentConfirmPasswordView.findViewById(R.id.tie_pdf_password);
            alertDialogBuilder.setCancelable(false).setPositiveButton("Submit", (dialog, which) -> verifyPdfPassword(docUri, tiePdfPassword, requestCode, dialog, which))
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_documents);
        try {
            Toolbar toolbarUploadDocs = findViewById(R.id.toolbar_upload_docs);
            setSupportActionBar(toolbarUploadDocs);
            TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                tvToolbarTitle.setText(getResources().getString(R.string.title_upload_documents));
            }
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            progressBar = findViewById(R.id.pb_upload_documents);
            errorLayout = findViewById(R.id.ll_ud_error_msg);
            errorMessageView = findViewById(R.id.tv_ud_error_msg);
            retryButton = findViewById(R.id.btn_ud_retry);
            mainScrollView = findViewById(R.id.nsv_upload_documents_main);

            userPhotoLayout = findViewById(R.id.ll_ud_user_photo);
            userPhotoView = findViewById(R.id.civ_ud_user_photo);
            AppCompatTextView editPhotoTextView = findViewById(R.id.tv_ud_add_or_edit_photo);
            documentsRecyclerView = findViewById(R.id.rv_upload_docs);
            Button uploadButton = findViewById(R.id.btn_upload_docs);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(UploadDocuments.this, 2, RecyclerView.VERTICAL, false);
            documentsRecyclerView.setLayoutManager(gridLayoutManager);
            documentsRecyclerView.setItemAnimator(new DefaultItemAnimator());

            editPhotoTextView.setOnClickListener(v -> showPhotoChooser(v));
            uploadButton.setOnClickListener(v -> validateAndSubmit(v));

            if (NetworkUtils.isNetworkAvailable(UploadDocuments.this)) {
                showState(1, false, "");
                loadDocumentList();
            } else {
                showState(3, true, getResources().getString(R.string.msg_no_internet));
            }

            // Retry repeats the same check and load.
            retryButton.setOnClickListener(v -> {
                if (NetworkUtils.isNetworkAvailable(UploadDocuments.this)) {
                    showState(1, false, "");
                    loadDocumentList();
                } else {
                    showState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            });
        } catch (Exception e) {
            EsignUtils.showDarkToast(UploadDocuments.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * State 1 shows only the spinner and 2 only the content; any other value shows the error
     * layout with the message. The retry button is shown only in that error state, and only when
     * showRetryButton is true.
     */
    public final void showState(int state, boolean showRetryButton, String errorMessage) {
        if (state == 1) {
            EsignUtils.setViewsVisible(true, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, mainScrollView);
        } else if (state == 2) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, mainScrollView);
        } else {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, mainScrollView);
            EsignUtils.setGroupsVisible(true, errorLayout);
            errorMessageView.setText(errorMessage);
            EsignUtils.setViewsVisible(showRetryButton, retryButton);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the Back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
