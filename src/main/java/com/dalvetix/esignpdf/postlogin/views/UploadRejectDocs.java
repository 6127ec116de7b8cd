/*
 * Lets the user send again only the KYC items that the server lists as rejected: a photo, a PAN
 * copy or ID proof, and an address proof. On start, fetchUploadRequirements gets the rejected
 * codes and stores them in the shared eMudhraeSign.rejectedDocTypes. It shows the matching
 * sections, then chains into fetchDocumentTypes to fill the document-type spinners before the form
 * is revealed. Picks start in showUploadChooser, pickFile or launchCamera and come back through
 * onActivityResult. Images are cropped with UCrop and compressed, while PDFs are copied to the
 * cache, after a password dialog if needed; each result lands in panFiles, addressProofFiles or
 * photoPath. onProceedClicked checks these against the rejected codes, and submitDocuments posts
 * them as one multipart request, closing the screen on success.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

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
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.KycDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.AccountTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.UploadRejectedDocsResp;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.RejectedDocs;
import com.dalvetix.esignpdf.webapi.models.response.v2.documenttype.DocumentType;
import com.dalvetix.esignpdf.webapi.models.response.v2.documenttype.DocumentTypeList;
import com.esign.text.pdf.PdfReader;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * UploadRejectDocs Activity includes the functionality of Allowing
 * the user to Upload Documents and Photo.
 */
public class UploadRejectDocs extends AppCompatActivity {
    /**
     * Shown only while the upload started by onProceedClicked is running; each outcome of that
     * upload (response, failure, or an exception while building it) dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Forms a three-way screen state with errorLayout and contentScrollView; setLoadingState
     * always leaves exactly one of spinner, error block or form visible.
     */
    public ContentLoadingProgressBar progressBar;
    /**
     * userPhotoLayout is shown only when the rejected codes include the photo code "3", as set in
     * fetchUploadRequirements.
     */
    public LinearLayoutCompat errorLayout, userPhotoLayout;
    /**
     * panIdProofTitle is relabelled for ID proof when the stored KYC type is "6" or a rejected
     * code string includes "4"; otherwise it asks for a PAN copy.
     */
    public AppCompatTextView errorText, uploadInfoText, panIdProofTitle;
    /**
     * Retry repeats the network check and the requirements load; setLoadingState hides it when the
     * server failed with an empty message.
     */
    public Button retryButton;
    public NestedScrollView contentScrollView;
    public AppCompatTextView idProofTitle;
    /**
     * The ID proof type row is visible only for KYC type "6" at start, and after loading only for
     * code strings that include "4".
     */
    public RelativeLayout idProofDocTypeLayout;
    public AppCompatSpinner idProofDocTypeSpinner;
    public RelativeLayout panLayout;
    public AppCompatTextView panFrontTitle;
    public AppCompatTextView panBackTitle;
    /**
     * addressProofLayout holds the address proof file slots; addressProofDocTypeLayout holds its
     * type spinner, and both are shown only for code strings that include "2".
     */
    public RelativeLayout addressProofDocTypeLayout, addressProofLayout;
    public AppCompatSpinner addressProofDocTypeSpinner;
    public AppCompatTextView addressProofTitle;
    /**
     * Front file at index 0 and optional back file at index 1. The same list serves the PAN
     * section and the ID proof section, so code "4" uploads these entries under the idProof part
     * names. Entries are what the pick handlers store, such as a compressed crop path or a cached
     * PDF copy path.
     */
    public final ArrayList<String> panFiles = new ArrayList<>();
    /**
     * Same layout as panFiles for the address proof: front at index 0, back at index 1, filled by
     * handleCropResult, onActivityResult and onPasswordSubmitted.
     */
    public final ArrayList<String> addressProofFiles = new ArrayList<>();
    /**
     * True in image mode and false in PDF mode, written only by onPanTypeChanged. submitDocuments
     * reads it, but it sends index 0 as the front part in either mode.
     */
    public boolean panFrontMode = true;
    public boolean addressFrontMode = true;
    /**
     * Holds the same value as panFrontMode in each shown write. It decides the pick route: true
     * opens the chooser and ends in a crop, false goes straight to the PDF picker.
     */
    public boolean panFrontSide = true;
    public boolean addressFrontSide = true;
    /**
     * Set just before a pick to say which slot the result fills: true for the back slot (index 1),
     * false for the front (index 0). submitDocuments overwrites it with panFiles.size() > 1 before
     * building parts.
     */
    public boolean panBackUploaded = false;
    public boolean addressBackUploaded = false;
    /**
     * Becomes true only after the ID proof list (type "5") has loaded. This stops the KYC type "6"
     * chain in fetchDocumentTypes from asking for that list a second time.
     */
    public boolean documentTypesLoaded = false;
    /**
     * Display name to server id for each document type. A repeated name keeps the id that came
     * last. The maps are never cleared, so a Retry merges new entries into the old ones.
     */
    public final Map<String,String> idProofTypeMap = new HashMap<>();
    public final Map<String,String> addressProofTypeMap = new HashMap<>();
    /**
     * Spinner labels, with "Select" at index 0 and the sorted names after it. The spinner
     * listeners index these arrays by position, which lines up because each adapter is built from
     * the same array.
     */
    public String[] idProofTypeNames = {"Select"};
    public String[] addressProofTypeNames = {"Select"};
    public AppCompatTextView addressFrontTitle;
    public AppCompatTextView addressBackTitle;
    /**
     * Written by launchCamera before the camera starts and read when request code 2 returns. The
     * camera writes its image into this file through EXTRA_OUTPUT and sends back no path of its
     * own.
     */
    public String cameraImagePath = "";
    /**
     * One of "Photo", "PAN" or "AddressProof", set by pickFile and showUploadChooser.
     * onActivityResult, applyCropOptions and handleCropResult all route on it, and any value other
     * than Photo or PAN takes the address proof branch.
     */
    public String uploadType;
    public AppCompatTextView addOrEditPhotoText;
    public CircleImageView userPhoto;
    /**
     * Each password stays empty unless a protected PDF was opened with it. submitDocuments always
     * sends all three as form fields, so an empty value stands for no password.
     */
    public String photoPath = "", idProofPassword = "", panPassword = "", addressProofPassword = "";
    /**
     * Server ids chosen through the spinners. An empty value means nothing valid is chosen, and
     * onProceedClicked refuses to go on when a rejected code needs that type.
     */
    public String idProofDocType = "", addressProofDocType = "";

    /**
     * Opens the chooser in Photo mode. No relabelling branch in showUploadChooser applies, so the
     * chooser's options appear as the layout defines them.
     */
    private void onAddPhotoClicked(View view) {
        showUploadChooser("Photo");
    }

    /**
     * Any switch clears panFiles, so a file chosen in the other mode is never sent. Image mode
     * restores both side titles and shows the second slot. PDF mode shows one generic title, hides
     * the second slot and resets the back flag, because a PDF is held as a single front entry.
     */
    private void onPanTypeChanged(RelativeLayout layout, RadioGroup group, int checkedId) {
        panFiles.clear();
        if (checkedId == R.id.rb_urd_pan_ft_image) {
            panFrontMode = true;
            panFrontSide = true;
            panFrontTitle.setText(getResources().getString(R.string.title_upload_document_front_side));
            panBackTitle.setText(getResources().getString(R.string.title_upload_document_back_side));
            layout.setVisibility(View.VISIBLE);
        } else {
            panFrontMode = false;
            panFrontSide = false;
            panBackUploaded = false;
            panFrontTitle.setText(getResources().getString(R.string.title_upload_document));
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks for the front slot. In image mode it opens the chooser, which leads to camera or
     * gallery and then a crop; in PDF mode it goes straight to the PDF picker.
     */
    private void onPanFileOneClicked(View view) {
        // The pick goes to the front side.
        panBackUploaded = false;
        if (panFrontSide)
            showUploadChooser("PAN");
        else
            pickFile("PAN");
    }

    /**
     * Refuses the back slot while the front title still reads the literal "Upload Document (Front
     * Side)", compared ignoring case. After a front pick, handleCropResult replaces that title
     * with the file name, so this check then passes.
     */
    private void onPanFileTwoClicked(View view) {
        if (panFrontTitle.getText().toString().equalsIgnoreCase("Upload Document (Front Side)")) {
            EsignUtils.showDarkToast(this, "Please upload front side of PAN.");
        } else {
            // Set before the pick, so handleCropResult or onActivityResult writes the result into
            // index 1 instead of replacing the front.
            panBackUploaded = true;
            if (panFrontSide)
                showUploadChooser("PAN");
            else
                pickFile("PAN");
        }
    }

    /**
     * Mirrors onPanTypeChanged for the address proof: clears its list, then restores two side
     * slots in image mode or hides the second slot and resets the back flag in PDF mode.
     */
    private void onAddressTypeChanged(RelativeLayout layout, RadioGroup group, int checkedId) {
        addressProofFiles.clear();
        if (checkedId == R.id.rb_urd_ap_ft_image) {
            addressFrontMode = true;
            addressFrontSide = true;
            addressFrontTitle.setText(getResources().getString(R.string.title_upload_document_front_side));
            addressBackTitle.setText(getResources().getString(R.string.title_upload_document_back_side));
            layout.setVisibility(View.VISIBLE);
        } else {
            addressFrontMode = false;
            addressFrontSide = false;
            addressBackUploaded = false;
            addressFrontTitle.setText(getResources().getString(R.string.title_upload_document));
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors onPanFileOneClicked for the address proof: clears the back flag so the result
     * replaces index 0, then routes by image or PDF mode.
     */
    private void onAddressFileOneClicked(View view) {
        addressBackUploaded = false;
        if (addressFrontSide)
            showUploadChooser("AddressProof");
        else
            pickFile("AddressProof");
    }

    /**
     * Mirrors onPanFileTwoClicked: the back slot stays blocked until the front title no longer
     * reads the front-side prompt.
     */
    private void onAddressFileTwoClicked(View view) {
        if (addressFrontTitle.getText().toString().equalsIgnoreCase("Upload Document (Front Side)")) {
            EsignUtils.showDarkToast(this, "Please upload front side of Address Proof.");
        } else {
            // Marks the coming result for index 1 of addressProofFiles.
            addressBackUploaded = true;
            if (addressFrontSide)
                showUploadChooser("AddressProof");
            else
                pickFile("AddressProof");
        }
    }

    /**
     * contains is a substring test on the comma-separated code string, so "2,3,4" passes
     * contains("4"). The checks run in a fixed order and stop at the first failure, giving one
     * toast per tap. Code "4" checks panFiles because ID proof shares the PAN slot. The address
     * type is checked before the address files. Example: codes "1,3" with a photo but no PAN file
     * show the PAN toast.
     */
    private void onProceedClicked(View view) {
        if (eMudhraeSign.rejectedDocTypes.contains("3") && photoPath.equalsIgnoreCase(""))
            EsignUtils.showDarkToast(this, "Please Upload the Photo.");
        else if (eMudhraeSign.rejectedDocTypes.contains("1") && panFiles.isEmpty())
            EsignUtils.showDarkToast(this, "Please Upload the PAN.");
        else if (eMudhraeSign.rejectedDocTypes.contains("4") && panFiles.isEmpty())
            EsignUtils.showDarkToast(this, "Please Upload the ID Proof.");
        else if (eMudhraeSign.rejectedDocTypes.contains("4") && idProofDocType.equalsIgnoreCase(""))
            EsignUtils.showDarkToast(this, "Please Select the ID Proof Document Type.");
        else if (eMudhraeSign.rejectedDocTypes.contains("2") && addressProofDocType.equalsIgnoreCase(""))
            EsignUtils.showDarkToast(this, "Please Select the Address Proof Document Type.");
        else if (eMudhraeSign.rejectedDocTypes.contains("2") && addressProofFiles.isEmpty())
            EsignUtils.showDarkToast(this, "Please Upload the Address Proof.");
        else if (NetworkUtils.isNetworkAvailable(this)) {
            // setCancelable(false) stops the back key from closing the dialog while the upload
            // runs, so only the upload callbacks or the catch in submitDocuments close it.
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            // Only builds and queues the request; the outcome arrives later in the Retrofit
            // callbacks.
            submitDocuments();
        } else
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
    }

    /**
     * Goes to pickFile with the chooser's type; the MIME types offered depend on that type and the
     * section's front-side flag.
     */
    private void onUploadDocumentChosen(String type, Dialog dialog, View view) {
        pickFile(type);
        dialog.dismiss();
    }

    /**
     * Opens the camera with front-facing hints, then closes the chooser.
     */
    private void onSelfieChosen(Dialog dialog, View view) {
        launchCamera(true);
        dialog.dismiss();
    }

    /**
     * Same route as the document option: pickFile with the chooser's type, then the chooser is
     * closed.
     */
    private void onUploadPhotoChosen(String type, Dialog dialog, View view) {
        pickFile(type);
        dialog.dismiss();
    }

    /**
     * Opens the camera with no facing hints, then closes the chooser.
     */
    private void onCaptureChosen(Dialog dialog, View view) {
        launchCamera(false);
        dialog.dismiss();
    }

    /**
     * Reads the picked URI again and opens it with the typed password, trimmed, as bytes. On
     * success it writes the original bytes unchanged to a temp PDF, so the cached copy is still
     * protected and the stored password is sent with the upload. Slot 1 fills the PAN or ID proof
     * section, and any other slot fills the address proof.
     */
    private void onPasswordSubmitted(Uri uri, TextInputEditText passwordInput, int slot, DialogInterface dialog, int which) {
        File pdfCopy;
        // The try-with-resources closes the input stream even when PdfReader throws.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            byte[] content = null;
            if (inputStream != null)
                content = EsignUtils.readAllBytes(inputStream);
            // Opening the PDF validates the entered password
            PdfReader pdfReader = new PdfReader(content, passwordInput.getText().toString().trim().getBytes());
            pdfCopy = EsignUtils.createTempPdfFile(this);
            try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(pdfCopy))) {
                outputStream.write(content);
            }
        } catch (IOException exception) {
            // Only a failure whose message is "Bad user password", compared ignoring case, counts
            // as a wrong password. It shows a toast and opens a fresh dialog for the same section,
            // and this repeats until the password opens the file or the user cancels. Any other
            // IOException only returns.
            if (exception.getMessage().equalsIgnoreCase("Bad user password")) {
                EsignUtils.showDarkToast(this, "Please enter valid Password.");
                // Slot 1 opens again as slot 1, and any other slot value opens again as slot 2.
                if (slot == 1) {
                    showPasswordDialog(1,uri);
                } else {
                    showPasswordDialog(2,uri);
                }
            }
            // Returning here leaves the lists, titles and password fields exactly as
            // onActivityResult left them, so a failed attempt stores nothing.
            return;
        }
        // The stored entry is a cache copy, as in the unprotected-PDF path of onActivityResult.
        if (slot == 1) {
            // A KYC type of "6" (ID proof in this section) stores the password as the ID proof
            // password, and every other type stores it as the PAN password.
            if (PrefsHelper.getString(this, "__KYCTYPE__", "").equalsIgnoreCase("6")) {
                idProofPassword = passwordInput.getText().toString().trim();
            } else {
                panPassword = passwordInput.getText().toString().trim();
            }
            // Appends rather than inserts. onActivityResult already removed the old front entry
            // before the open failed, and PDF mode never fills a back entry, so the copy lands at
            // index 0.
            panFiles.add(pdfCopy.getAbsolutePath());
            // The title shows the picked document's display name, not the name of the temp copy.
            panFrontTitle.setText(FileUtils.getFileName(this, uri));
        } else {
            // Slot 2 is the address proof: its password, cached copy and title are stored
            // together.
            addressProofPassword = passwordInput.getText().toString().trim();
            addressProofFiles.add(pdfCopy.getAbsolutePath());
            addressFrontTitle.setText(FileUtils.getFileName(this, uri));
        }
        dialog.dismiss();
    }

    /**
     * Cancelling stores nothing. The front entry that onActivityResult removed stays removed, so
     * the section counts as empty until another pick.
     */
    private static void onPasswordCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Wraps the file at filePath in a form part with content type multipart/form-data, using the
     * file's own name as the part's filename. OkHttp reads the file only when the request body is
     * written, so the file must still exist when the queued call runs.
     */
    @NonNull
    public final MultipartBody.Part createMultipartPart(String name, String filePath) {
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(file, MediaType.parse("multipart/form-data"));
        return MultipartBody.Part.createFormData(name, file.getName(), requestFile);
    }

    /**
     * Slot 1 is the PAN or ID proof section and slot 2 is the address proof. It is called first
     * from onActivityResult when a picked PDF is protected, and again from onPasswordSubmitted
     * after a wrong password. Any exception while building the dialog shows the generic error
     * toast.
     */
    public final void showPasswordDialog(int slot,Uri uri) {
        try {
            View passwordDialogView = LayoutInflater.from(this).inflate(R.layout.component_password, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(passwordDialogView);
            TextInputEditText passwordInput = passwordDialogView.findViewById(R.id.tie_pdf_password);
            // The dialog cannot be dismissed from outside, so it closes only through Submit, which
            // runs onPasswordSubmitted, or Cancel.
            dialogBuilder.setCancelable(false).setPositiveButton("Submit", (dialog, which) -> onPasswordSubmitted(uri,passwordInput,slot,dialog,which)).setNegativeButton("Cancel", (dialog, which) -> onPasswordCancelled(dialog,which));
            dialogBuilder.create().show();
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Builds the file parts by matching the exact rejected code string, then adds the text fields
     * and queues one multipart call. Any exception while building, such as a null from keystore
     * decryption or a missing list entry, is caught at the end. That catch closes the progress
     * dialog and shows the generic error, and nothing is sent.
     */
    public final void submitDocuments() {
        try {
            // A back part only where a back file is held: a cancelled back pick leaves none.
            panBackUploaded = panFiles.size() > 1;
            addressBackUploaded = addressProofFiles.size() > 1;
            // Parts are sent in the order they are added to this list.
            List<MultipartBody.Part> multipartFile = new ArrayList<>();
            // Each test compares the whole string, ignoring case, so the order of the codes
            // matters. A string such as "2,1" or "1,4" matches no branch and adds no file part.
            // Example for "1" with panFiles [front.jpg, back.jpg]: PanFront front.jpg, then
            // PanBack back.jpg.
            if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1")) {
                // The first entry is sent as PanFront whichever mode is active.
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("PanBack", panFiles.get(1)));
                }

            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2")) {
                if (addressFrontMode) {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                }
                if (addressBackUploaded) {
                    multipartFile.add(createMultipartPart("AddressProofBack", addressProofFiles.get(1)));
                }
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("3")) {
                // The photo goes as the Profile part from photoPath, which handleCropResult set to
                // the compressed crop.
                multipartFile.add(createMultipartPart("Profile", photoPath));
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,2")) {
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("PanBack", panFiles.get(1)));
                }
                if (addressFrontMode) {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                }
                if (addressBackUploaded) {
                    multipartFile.add(createMultipartPart("AddressProofBack", addressProofFiles.get(1)));
                }
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,3")) {
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("PanBack", panFiles.get(1)));
                }
                multipartFile.add(createMultipartPart("Profile", photoPath));
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,3")) {
                if (addressFrontMode) {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                }
                if (addressBackUploaded) {
                    multipartFile.add(createMultipartPart("AddressProofBack", addressProofFiles.get(1)));
                }
                multipartFile.add(createMultipartPart("Profile", photoPath));
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,2,3")) {
                multipartFile.add(createMultipartPart("Profile", photoPath));
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("PanFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("PanBack", panFiles.get(1)));
                }
                if (addressFrontMode) {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                }
                if (addressBackUploaded) {
                    multipartFile.add(createMultipartPart("AddressProofBack", addressProofFiles.get(1)));
                }
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("4")) {
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("idProofBack", panFiles.get(1)));
                }
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,4")) {
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("idProofBack", panFiles.get(1)));
                }
                if (addressFrontMode) {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                }
                if (addressBackUploaded) {
                    multipartFile.add(createMultipartPart("AddressProofBack", addressProofFiles.get(1)));
                }
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("3,4")) {
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("idProofBack", panFiles.get(1)));
                }
                multipartFile.add(createMultipartPart("Profile", photoPath));
            } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,3,4")) {
                multipartFile.add(createMultipartPart("Profile", photoPath));
                if (panFrontMode) {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("idProofFront", panFiles.get(0)));
                }
                if (panBackUploaded) {
                    multipartFile.add(createMultipartPart("idProofBack", panFiles.get(1)));
                }
                if (addressFrontMode) {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                } else {
                    multipartFile.add(createMultipartPart("AddressProofFront", addressProofFiles.get(0)));
                }
                if (addressBackUploaded) {
                    multipartFile.add(createMultipartPart("AddressProofBack", addressProofFiles.get(1)));
                }
            }

            // Plain text form fields go with the file parts. The version text is taken from
            // EsignUtils.version4Text.
            RequestBody signVersion = RequestBody.create(EsignUtils.version4Text, MultipartBody.FORM);
            // Stored identifiers are decrypted with a keystore key named by the package. If
            // decryption returns null, requireNonNull throws, and the outer catch closes the
            // dialog before any request is sent.
            RequestBody kycId = RequestBody.create(
                    Objects.requireNonNull(EsignUtils.decryptWithKeystore(UploadRejectDocs.this.getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""))), MultipartBody.FORM);
            RequestBody accessTokenBody = RequestBody.create(
                    Objects.requireNonNull(EsignUtils.decryptWithKeystore(UploadRejectDocs.this.getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""))), MultipartBody.FORM);
            // appId carries a fresh EsignUtils.generateTransactionId() value and osType carries
            // EsignUtils.timestampIso(), both created for each submit.
            RequestBody appId = RequestBody.create(EsignUtils.generateTransactionId(), MultipartBody.FORM);
            RequestBody osType = RequestBody.create(EsignUtils.timestampIso(), MultipartBody.FORM);
            // The rejected-code string goes unchanged as CAstatus: the codes this upload answers.
            RequestBody kycType = RequestBody.create(eMudhraeSign.rejectedDocTypes, MultipartBody.FORM);
            // All three passwords are sent on every submit; a section whose PDF had no password
            // sends an empty string.
            RequestBody idProofPass = RequestBody.create(idProofPassword, MultipartBody.FORM);
            RequestBody panPass = RequestBody.create(panPassword, MultipartBody.FORM);
            RequestBody addressPass = RequestBody.create(addressProofPassword, MultipartBody.FORM);
            // These carry the server ids chosen in the spinners; they are empty when no type was
            // needed or chosen.
            RequestBody idProofDocumentType = RequestBody.create(idProofDocType, MultipartBody.FORM);
            RequestBody addressProofDocumentType = RequestBody.create(addressProofDocType, MultipartBody.FORM);
            RequestBody account = RequestBody.create(
                    Objects.requireNonNull(EsignUtils.decryptWithKeystore(UploadRejectDocs.this.getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""))), MultipartBody.FORM);
            // The renewal flag is sent as "1" or "0".
            RequestBody renewalRequest = RequestBody.create(eMudhraeSign.isExpiryRenewal ? "1" : "0", MultipartBody.FORM);

            // The client is built from the application context and the API base URL stored in
            // preferences.
            ESignApi apiInterface = ApiClient.createXmlService(getApplicationContext(), PrefsHelper.getString(this, "__APIURL__", "")).create(ESignApi.class);
            // Java passes these arguments by position, so this order decides which value fills
            // each slot of ESignApi.uploadRejectedDocs. Note that panPass comes before idProofPass
            // here.
            apiInterface.uploadRejectedDocs(signVersion, kycId, accessTokenBody, appId, osType, kycType, panPass, idProofPass, addressPass, idProofDocumentType,addressProofDocumentType, account, renewalRequest, multipartFile
            ).enqueue(new Callback<UploadRejectedDocsResp>() {
                @Override
                public void onResponse(@NonNull Call<UploadRejectedDocsResp> call, @NonNull Response<UploadRejectedDocsResp> response) {
                    try {
                        // Dismissing first means every branch below ends with the progress dialog
                        // closed.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Success is the string status "1". The two fetch methods, by
                            // contrast, compare integer status fields.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                // Picks the toast from the exact code string: "3" alone gets the
                                // photo message, the listed strings that include "3" get the
                                // photo-and-document message, and all others get the documents
                                // message.
                                if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("3")) {
                                    EsignUtils.showDarkToast(UploadRejectDocs.this, "Photo Uploaded Successfully.");
                                } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,3") || eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,3") || eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,2,3") || eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("3,4") || eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,3,4")) {
                                    EsignUtils.showDarkToast(UploadRejectDocs.this, "Photo and Document Uploaded Successfully.");
                                } else {
                                    EsignUtils.showDarkToast(UploadRejectDocs.this, "Documents Uploaded Successfully.");
                                }
                                // Clearing the shared string means later reads, such as the
                                // toolbar title choice in onCreate, find no pending codes until
                                // the next fetch stores new ones.
                                eMudhraeSign.rejectedDocTypes = "";
                                finish();
                            } else if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.title_device_revoked));
                                // The high-security preference is set to "false" before the user
                                // is sent to onboarding.
                                PrefsHelper.putString(UploadRejectDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UploadRejectDocs.this, OnboardUsingMobileNo.class);
                                // Unlike the fetch methods, which use CLEAR_TASK, this path uses
                                // CLEAR_TOP with NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other failure shows the server's message and keeps the
                                // screen and its picks, so the user can tap Proceed again.
                                EsignUtils.showDarkToast(UploadRejectDocs.this, response.body().getErrorMessage());
                            }
                        } else {
                            // Retrofit gives a null body for non-success HTTP responses, and that
                            // case lands here with the server-error message.
                            EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        // An exception while reading the response, such as a null status or error
                        // code, still closes the dialog and shows the generic error.
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UploadRejectedDocsResp> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        // A NoConnectivityException failure gets the connect-to-internet message,
                        // and any other throwable gets the server-error message.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, so the progress dialog opened by
            // onProceedClicked does not stay on screen.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Crops into a JPEG in the external cache named IMG_ plus a timestamp to the second, so two
     * crops within one second share a file name. UCrop returns through onActivityResult with
     * UCrop.REQUEST_CROP, where handleCropResult stores the output.
     */
    public final void startImageCrop(@NonNull Uri sourceUri) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File destinationFile = new File(getExternalCacheDir(), imageFileName);
        Uri destinationUri = Uri.fromFile(destinationFile);
        // keepCrop runs first, then applyCropOptions adds the options, and the crop screen starts
        // with this activity as the receiver of the result.
        applyCropOptions(keepCrop(UCrop.of(sourceUri, destinationUri))).start(UploadRejectDocs.this);
    }

    /**
     * Reads uploadType, so pickFile or showUploadChooser must have set it before a crop starts.
     * The photo gets a fixed 4:5 frame with the bottom controls hidden and no freestyle resizing.
     * Documents get a free frame with the controls shown.
     */
    public final UCrop applyCropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setToolbarTitle("Crop Image");
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorGrey));
        if (uploadType.equalsIgnoreCase("Photo")) {
            // With a 4:5 frame, a crop 800 pixels wide comes out 1000 pixels tall.
            options.withAspectRatio(4, 5);
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
        } else {
            options.setHideBottomControls(false);
            options.setFreeStyleCropEnabled(true);
        }
        return uCrop.withOptions(options);
    }

    /**
     * Returns the builder as given; startImageCrop passes it through here before the options are
     * applied.
     */
    public final UCrop keepCrop(@NonNull UCrop uCrop) {
        return uCrop;
    }

    /**
     * Shows UCrop's error message when one is attached to the result, and the generic error text
     * otherwise.
     */
    public final void handleCropError(@NonNull Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            EsignUtils.showDarkToast(UploadRejectDocs.this, cropError.getMessage());
        } else {
            EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Compresses the cropped image and stores the compressed path by uploadType. A back pick
     * replaces any non-empty entry at index 1 and appends, while a front pick replaces index 0 in
     * place. Example: panFiles [a, b] with a new front c becomes [b] after the remove, then [c, b]
     * after the insert at 0. Titles show the new file's name, which also lifts the front-side gate
     * in the file-two handlers.
     */
    public final void handleCropResult(@NonNull Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            try {
                String croppedImagePath = null;
                // The compressed file's path is what gets stored and uploaded, not the crop output
                // itself.
                croppedImagePath = EsignUtils.compressImage(UploadRejectDocs.this, resultUri.getPath());
                if (uploadType.equalsIgnoreCase("Photo")) {
                    photoPath = croppedImagePath;
                    Bitmap bitmap = BitmapFactory.decodeFile(croppedImagePath);
                    userPhoto.setImageBitmap(bitmap);
                } else if (uploadType.equalsIgnoreCase("PAN")) {
                    // This assumes a front entry already exists. The file-two handlers block back
                    // picks until the front title changes, so in the normal flow index 0 is filled
                    // and the append lands at index 1.
                    if (panBackUploaded) {
                        if (panFiles.size() > 1 && !panFiles.get(1).isEmpty()) {
                            panFiles.remove(1);
                        }
                        panFiles.add(croppedImagePath);
                        panBackTitle.setText(FileUtils.getFileNameFromPath(croppedImagePath));
                    } else {
                        // Removing and then inserting at 0 keeps an existing back entry at index
                        // 1.
                        if (!panFiles.isEmpty()) {
                            panFiles.remove(0);
                        }
                        panFiles.add(0, croppedImagePath);
                        panFrontTitle.setText(FileUtils.getFileNameFromPath(croppedImagePath));
                    }
                } else {
                    // Any type other than Photo or PAN is handled here as the address proof, with
                    // the same slot rules as PAN.
                    if (addressBackUploaded) {
                        if (addressProofFiles.size() > 1 && !addressProofFiles.get(1).isEmpty()) {
                            addressProofFiles.remove(1);
                        }
                        addressProofFiles.add(croppedImagePath);
                        addressBackTitle.setText(FileUtils.getFileNameFromPath(croppedImagePath));
                    } else {
                        if (!addressProofFiles.isEmpty()) {
                            addressProofFiles.remove(0);
                        }
                        addressProofFiles.add(0, croppedImagePath);
                        addressFrontTitle.setText(FileUtils.getFileNameFromPath(croppedImagePath));
                    }
                }
            } catch (Exception e) {
                EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
            }
        } else {
            // A result with no output URI shows the server-error message.
            EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_server_error));
        }
    }

    // state 1 = loading, 2 = content, anything else = error message
    public final void setLoadingState(int state, boolean showRetry, String message) {
        // Callers in this class pass 3 for the error case. showRetry and message are read only in
        // that case, so the loading and content calls pass false and an empty string.
        if (state == 1) {
            EsignUtils.setViewsVisible(true, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, contentScrollView);
        } else if (state == 2) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, contentScrollView);
        } else {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, contentScrollView);
            EsignUtils.setGroupsVisible(true, errorLayout);
            errorText.setText(message);
            // Retry is hidden when the caller passes false, which the fetches do when the server
            // reports failure with an empty message.
            EsignUtils.setViewsVisible(showRetry, retryButton);
        }
    }

    // requestCode 1 = document picker, 2 = camera capture
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: 2 is a camera capture sent on to cropping; UCrop.REQUEST_CROP
        // stores a crop; 1 is a picked document that is either cropped or, in PDF mode, checked
        // and copied. Any exception along the way shows the generic error toast.
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, skips storing entirely, so the lists
        // and titles keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == 2) {
                    // A camera capture returns no data URI; the image is read from the path
                    // launchCamera saved in cameraImagePath.
                    startImageCrop(Uri.fromFile(new File(cameraImagePath)));
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    handleCropResult(data);
                } else if (requestCode == UCrop.RESULT_ERROR) {
                    handleCropError(data);
                } else if (requestCode == 1 && data.getData() != null) {
                    if (uploadType.equalsIgnoreCase("Photo")) {
                        startImageCrop(Uri.parse(data.getData().toString()));
                    } else if (uploadType.equalsIgnoreCase("PAN")) {
                        // Image mode always goes through a crop; the chosen file is stored later
                        // by handleCropResult.
                        if (panFrontSide) {
                            startImageCrop(Uri.parse(data.getData().toString()));
                        } else if (panBackUploaded) {
                            if (panFiles.size() > 1 && !panFiles.get(1).isEmpty()) {
                                panFiles.remove(1);
                            }
                            panFiles.add(data.getData().toString());
                            panBackTitle.setText(FileUtils.getFileName(this, data.getData()));
                        } else {
                            // The old front entry is removed before the new file is opened, so if
                            // the open fails the front slot stays empty.
                            if (!panFiles.isEmpty()) {
                                panFiles.remove(0);
                            }
                            if (panFrontSide) {
                                panFiles.add(data.getData().toString());
                                panFrontTitle.setText(FileUtils.getFileName(this, data.getData()));
                            } else {
                                // The file is opened with no password here; a protected file fails
                                // and falls into the password-dialog path below.
                                try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                                    byte[] content = null;
                                    if (inputStream != null) {
                                        content = EsignUtils.readAllBytes(inputStream);
                                        // The reader object is not used again. Building it makes
                                        // an unreadable or protected file throw before any copy is
                                        // written.
                                        PdfReader pdfReader = new PdfReader(content);
                                    }
                                    // mkdir creates only the last directory level and is skipped
                                    // when the cache directory already exists.
                                    File cacheDir = getExternalCacheDir();
                                    if (cacheDir != null && !cacheDir.exists()) {
                                        cacheDir.mkdir();
                                    }
                                    // The prefix is the display name with every ".pdf" removed,
                                    // case-sensitive, so "scan.PDF" keeps its suffix.
                                    // createTempFile adds a unique part, so picking the same file
                                    // twice makes two copies. A prefix under three characters,
                                    // such as "id" from "id.pdf", makes createTempFile throw
                                    // IllegalArgumentException, which the outer catch turns into
                                    // the generic error toast.
                                    File tempPdfFile = File.createTempFile(FileUtils.getFileName(this, data.getData()).replace(".pdf", ""), ".pdf", cacheDir);
                                    try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempPdfFile.getAbsolutePath()))) {
                                        outputStream.write(content);
                                    }
                                    // After the earlier remove, the copy becomes the only entry at
                                    // index 0.
                                    panFiles.add(tempPdfFile.getAbsolutePath());
                                    panFrontTitle.setText(FileUtils.getFileName(this, data.getData()));
                                } catch (IOException exception) {
                                    // This message, compared ignoring case, opens the password
                                    // dialog for slot 1; any other IOException shows the generic
                                    // error.
                                    if (exception.getMessage().equalsIgnoreCase("Bad user password")) {
                                        showPasswordDialog(1,data.getData());
                                    } else {
                                        EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
                                    }
                                }
                            }
                        }
                    } else {
                        // Same routing as the PAN branch, for the address proof list and titles.
                        if (addressFrontSide) {
                            startImageCrop(Uri.parse(data.getData().toString()));
                        } else if (addressBackUploaded) {
                            if (addressProofFiles.size() > 1 && !addressProofFiles.get(1).isEmpty()) {
                                addressProofFiles.remove(1);
                            }
                            addressProofFiles.add(data.getData().toString());
                            addressBackTitle.setText(FileUtils.getFileName(this, data.getData()));
                        } else {
                            // Removes the old front entry first, matching the PAN branch.
                            if (!addressProofFiles.isEmpty()) {
                                addressProofFiles.remove(0);
                            }
                            if (addressFrontSide) {
                                addressProofFiles.add(data.getData().toString());
                                addressFrontTitle.setText(FileUtils.getFileName(this, data.getData()));
                            } else {
                                try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                                    byte[] content = null;
                                    if (inputStream != null) {
                                        content = EsignUtils.readAllBytes(inputStream);
                                        // As in the PAN branch, this open fails for a protected
                                        // file, which is sent on to the slot 2 password dialog.
                                        PdfReader pdfReader = new PdfReader(content);
                                    }
                                    File cacheDir = getExternalCacheDir();
                                    if (cacheDir != null && !cacheDir.exists()) {
                                        cacheDir.mkdir();
                                    }
                                    // The same prefix rules as in the PAN branch apply, including
                                    // the three-character minimum.
                                    File tempPdfFile = File.createTempFile(FileUtils.getFileName(this, data.getData()).replace(".pdf", ""), ".pdf", cacheDir);
                                    try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempPdfFile.getAbsolutePath()))) {
                                        outputStream.write(content);
                                    }
                                    addressProofFiles.add(tempPdfFile.getAbsolutePath());
                                    addressFrontTitle.setText(FileUtils.getFileName(this, data.getData()));
                                } catch (IOException exception) {
                                    if (exception.getMessage().equalsIgnoreCase("Bad user password")) {
                                        // Slot 2 sends the entered password and the cached copy to
                                        // the address proof fields.
                                        showPasswordDialog(2,data.getData());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in this routing shows the generic error toast and leaves the lists
                // in whatever state the failed branch reached.
                EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            // Handles a crop that returned an error result code; UCrop's attached message is shown
            // when there is one.
            handleCropError(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below.
        setContentView(R.layout.activity_upload_rejected_docs);

        // An exception anywhere in setup shows the generic error toast and skips the initial load.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_upload_rejected_docs);
            setSupportActionBar(toolbar);
            AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Uses the shared code string as it stands when the screen opens, before
                // fetchUploadRequirements stores a fresh value.
                if(eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("3")){
                    toolbarTitle.setText(getResources().getString(R.string.title_upload_reject_photo));
                }else{
                    toolbarTitle.setText(getResources().getString(R.string.title_upload_reject_docs));
                }
            }
            // Created here but shown only by onProceedClicked.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            progressBar = findViewById(R.id.pb_upload_rejected_documents);
            errorLayout = findViewById(R.id.ll_urd_error_msg);
            errorText = findViewById(R.id.tv_urd_error_msg);
            retryButton = findViewById(R.id.btn_urd_retry);
            contentScrollView = findViewById(R.id.nsv_upload_rejected_documents);
            uploadInfoText = findViewById(R.id.tv_urd_upload_information);
            userPhoto = findViewById(R.id.civ_urd_user_photo);
            addOrEditPhotoText = findViewById(R.id.tv_urd_add_or_edit_photo);
            idProofTitle = findViewById(R.id.tv_urd_id_proof_title);
            idProofDocTypeLayout = findViewById(R.id.rl_urd_id_proof_doc_type);
            idProofDocTypeSpinner = findViewById(R.id.spinner_urd_id_proof_doc_type);
            panIdProofTitle = findViewById(R.id.tv_urd_upload_pan_id_proof);
            RadioGroup panTypeGroup = findViewById(R.id.rg_urd_pan_type);
            RelativeLayout panFileOne = findViewById(R.id.rl_urd_pan_file_one);
            panFrontTitle = findViewById(R.id.tv_urd_pan_file_one_title);
            RelativeLayout panFileTwo = findViewById(R.id.rl_urd_pan_file_two);
            panBackTitle = findViewById(R.id.tv_urd_pan_file_two_title);
            addressProofTitle = findViewById(R.id.tv_urd_address_proof_title);
            addressProofDocTypeLayout = findViewById(R.id.rl_urd_address_proof_doc_type);
            addressProofDocTypeSpinner = findViewById(R.id.spinner_urd_address_proof_doc_type);
            RadioGroup addressProofGroup = findViewById(R.id.rg_urd_ap_type);
            RelativeLayout addressFileOne = findViewById(R.id.rl_urd_ap_file_one);
            addressFrontTitle = findViewById(R.id.tv_urd_ap_file_one_title);
            RelativeLayout addressFileTwo = findViewById(R.id.rl_urd_ap_file_two);
            addressBackTitle = findViewById(R.id.tv_urd_ap_file_two_title);
            Button proceedButton = findViewById(R.id.btn_urd_proceed);
            userPhotoLayout = findViewById(R.id.ll_urd_user_photo);
            panLayout = findViewById(R.id.rl_urd_pan);
            addressProofLayout = findViewById(R.id.rl_urd_address_proof);

            // KYC type "6" starts with the ID proof rows shown. fetchUploadRequirements later sets
            // those rows for each listed code string, overriding this starting state.
            if (PrefsHelper.getString(this, "__KYCTYPE__", "").equalsIgnoreCase("6")) {
                idProofTitle.setVisibility(View.VISIBLE);
                idProofDocTypeLayout.setVisibility(View.VISIBLE);
                panIdProofTitle.setText(getResources().getString(R.string.title_upload_your_id_proof));
            } else {
                idProofTitle.setVisibility(View.GONE);
                idProofDocTypeLayout.setVisibility(View.GONE);
                panIdProofTitle.setText(getResources().getString(R.string.title_upload_your_pan_copy));
            }

            addOrEditPhotoText.setOnClickListener(this::onAddPhotoClicked);

            // "Select" and "Not available" both clear the choice. Any other label is looked up in
            // the name-to-id map, and the id found becomes idProofDocType.
            idProofDocTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(idProofTypeNames[position].equalsIgnoreCase("Select") || idProofTypeNames[position].equalsIgnoreCase("Not available")){
                        idProofDocType = "";
                    }else{
                        idProofDocType = idProofTypeMap.get(idProofTypeNames[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The second file slot is passed in so that PDF mode can hide it.
            panTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onPanTypeChanged(panFileTwo, group, checkedId));

            panFileOne.setOnClickListener(this::onPanFileOneClicked);

            panFileTwo.setOnClickListener(this::onPanFileTwoClicked);

            // Same rule as the ID proof spinner: a placeholder clears addressProofDocType, and any
            // other label maps to its server id.
            addressProofDocTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(addressProofTypeNames[position].equalsIgnoreCase("Select") || addressProofTypeNames[position].equalsIgnoreCase("Not available")){
                        addressProofDocType = "";
                    }else{
                        addressProofDocType = addressProofTypeMap.get(addressProofTypeNames[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The address proof's second slot is passed in so that PDF mode can hide it.
            addressProofGroup.setOnCheckedChangeListener((group, checkedId) -> onAddressTypeChanged(addressFileTwo, group, checkedId));

            addressFileOne.setOnClickListener(this::onAddressFileOneClicked);

            addressFileTwo.setOnClickListener(this::onAddressFileTwoClicked);

            // Proceed runs the validation and, when it passes, starts the upload.
            proceedButton.setOnClickListener(this::onProceedClicked);

            // Retry repeats the same check and load.
            retryButton.setOnClickListener(v -> {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The loading state hides the error block before the new request is sent.
                    setLoadingState(1, false, "");
                    fetchUploadRequirements();
                } else {
                    setLoadingState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            });

            // The first load works like Retry: offline shows the no-internet error with Retry
            // visible, and online shows the spinner and starts the requirements fetch.
            if (NetworkUtils.isNetworkAvailable(this)) {
                setLoadingState(1, false, "");
                fetchUploadRequirements();
            } else {
                setLoadingState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        } catch (Exception e) {
            EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button; the item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the output file first and remembers its path in cameraImagePath, because the result
     * reads the image from that path. An IOException while creating the file shows the generic
     * error toast and the camera is not started.
     */
    public final void launchCamera(boolean frontCamera) {
        try {
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            File photoFile = EsignUtils.createImageFile(UploadRejectDocs.this);
            cameraImagePath = photoFile.getAbsolutePath();
            // A FileProvider URI lets the camera app write into the app's own file. The authority
            // is the package name plus ".fileprovider".
            Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
            if (frontCamera) {
                // These facing hints are ordinary extras, so whether the front camera opens
                // depends on whether the camera app reads them.
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 2 is the one onActivityResult treats as a camera capture.
            startActivityForResult(cameraIntent, 2);
        } catch (IOException e) {
            EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Records the type for the result handlers. The photo always offers images. PAN and address
     * proof offer images in image mode and only PDFs in PDF mode, as chosen by the section's
     * front-side flag.
     */
    public final void pickFile(String type) {
        uploadType = type;
        String[] allowedTypes = null;
        if (type.equalsIgnoreCase("Photo")) {
            allowedTypes = new String[]{"image/*"};
        } else if (type.equalsIgnoreCase("PAN")) {
            if (panFrontSide)
                allowedTypes = new String[]{"image/*"};
            else
                allowedTypes = new String[]{"application/pdf"};
        } else {
            if (addressFrontSide)
                allowedTypes = new String[]{"image/*"};
            else
                allowedTypes = new String[]{"application/pdf"};
        }
        // The open-document picker with the wildcard type and EXTRA_MIME_TYPES narrows the choice
        // to the listed types; request code 1 marks the result as a picked document.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, allowedTypes);
        startActivityForResult(intent, 1);
    }

    /**
     * Records the type and shows a bottom sheet of pick options. PAN and AddressProof get their
     * own labels, with the selfie and photo-upload options hidden. Each option closes the sheet
     * after starting its pick.
     */
    public final void showUploadChooser(String type) {
        uploadType = type;
        View dialogView = getLayoutInflater().inflate(R.layout.fragment_dialog_choose_upload_type, null);
        TextView uploadPhotoOption = dialogView.findViewById(R.id.tv_cut_bs_upload_photo);
        TextView capturePhotoOption = dialogView.findViewById(R.id.tv_cut_bs_capture_a_photo);
        TextView uploadDocumentOption = dialogView.findViewById(R.id.tv_cut_bs_upload_document);
        TextView captureSelfieOption = dialogView.findViewById(R.id.tv_cut_bs_take_a_selfie);
        if (type.equalsIgnoreCase("PAN")) {
            uploadDocumentOption.setText(getResources().getString(R.string.title_upload_pan_card));
            capturePhotoOption.setText(getResources().getString(R.string.title_capture_pan_card));
            captureSelfieOption.setVisibility(View.GONE);
            uploadPhotoOption.setVisibility(View.GONE);
            uploadDocumentOption.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("AddressProof")) {
            uploadDocumentOption.setText(getResources().getString(R.string.title_upload_address_proof));
            capturePhotoOption.setText(getResources().getString(R.string.title_capture_address_proof));
            captureSelfieOption.setVisibility(View.GONE);
            uploadPhotoOption.setVisibility(View.GONE);
            uploadDocumentOption.setVisibility(View.VISIBLE);
        }
        // The sheet stretches to full width, sits at the bottom of the screen, and can be
        // dismissed without picking anything.
        Dialog dialog = new Dialog(this, R.style.dalveTixBottomSheetDialogTheme);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // The listeners close over the same type and dialog, so each option starts the pick for
        // the section that opened the sheet.
        uploadPhotoOption.setOnClickListener(view -> onUploadPhotoChosen(type, dialog, view));
        capturePhotoOption.setOnClickListener(view -> onCaptureChosen(dialog, view));
        uploadDocumentOption.setOnClickListener(view -> onUploadDocumentChosen(type, dialog, view));
        captureSelfieOption.setOnClickListener(view -> onSelfieChosen(dialog, view));
    }

    /**
     * Loads document types for one category. "2" fills the address proof spinner and "5" fills the
     * ID proof spinner; any other value updates no spinner. On success it either chains to "5" for
     * KYC type "6" or reveals the form, and every failure path sets the error state.
     */
    public final void fetchDocumentTypes(String kycType) {
        try {
            // The stored KYC type and the requested category are sent as separate fields, next to
            // the decrypted token, KYC id and account id.
            KycDocumentRequest body = new KycDocumentRequest(
                    EsignUtils.decryptWithKeystore(UploadRejectDocs.this.getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    PrefsHelper.getString(this, "__KYCTYPE__", ""),
                    kycType,
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""))
            );
            // The body is wrapped with the version text, an ISO timestamp and a compact timestamp.
            VersionedRequest<KycDocumentRequest> versionedRequest = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), body);
            String apiConfig = EsignUtils.toJson(versionedRequest);
            // The JSON form of the same request is passed to ApiClient when the client is built. A
            // null client throws at requireNonNull, and the catch at the end turns that into the
            // error state.
            Retrofit apiClient = ApiClient.createAuthenticatedGsonService(apiConfig, PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(apiClient);
            ESignApi apiInterface = apiClient.create(ESignApi.class);
            apiInterface.getDocumentTypes(versionedRequest).enqueue(new Callback<ApiResponse<DocumentTypeList>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<DocumentTypeList>> call, @NonNull Response<ApiResponse<DocumentTypeList>> response) {
                    try {
                        if (response.body() != null) {
                            // A user-validity flag other than 1 takes the revoked-device path
                            // further down.
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    if(kycType.equalsIgnoreCase("2")){
                                        for(DocumentType documentType : response.body().getResponse().getDocumentList())
                                            addressProofTypeMap.put(documentType.getName(),documentType.getId());
                                        // Copying into a TreeMap sorts the names. Example: names
                                        // "Beta" and "Alpha" become ["Select", "Alpha", "Beta"],
                                        // so the spinner positions match this array.
                                        Set<String> set1 = new TreeMap<String, String>(addressProofTypeMap).keySet();
                                        List<String> list = new ArrayList<String>(set1);
                                        list.add(0,"Select");
                                        addressProofTypeNames = list.toArray(new String[0]);

                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(UploadRejectDocs.this,android.R.layout.simple_spinner_item,addressProofTypeNames);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        addressProofDocTypeSpinner.setAdapter(adapter);
                                    } else if(kycType.equalsIgnoreCase("5")){
                                        for(DocumentType documentType : response.body().getResponse().getDocumentList())
                                            idProofTypeMap.put(documentType.getName(),documentType.getId());
                                        Set<String> set1 = new TreeMap<String, String>(idProofTypeMap).keySet();
                                        List<String> list = new ArrayList<String>(set1);
                                        list.add(0,"Select");
                                        idProofTypeNames = list.toArray(new String[0]);

                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(UploadRejectDocs.this,android.R.layout.simple_spinner_item,idProofTypeNames);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        idProofDocTypeSpinner.setAdapter(adapter);
                                        // Set only for the ID proof list, which ends the "6" chain
                                        // after the second call.
                                        documentTypesLoaded = true;
                                    }

                                    // For KYC type "6", the address call goes on to request the ID
                                    // proof list before the form is shown. Every other case
                                    // reveals the form after this response.
                                    if(PrefsHelper.getString(UploadRejectDocs.this, "__KYCTYPE__", "").equalsIgnoreCase("6") && !documentTypesLoaded){
                                        fetchDocumentTypes("5");
                                    }else{
                                        setLoadingState(2, false, "");
                                    }
                                } else {
                                    // An empty server message gives a server-error screen with
                                    // Retry hidden; a non-empty message is shown with Retry
                                    // available.
                                    if (response.body().getMessage().equalsIgnoreCase("")) {
                                        setLoadingState(3, false, getResources().getString(R.string.msg_server_error));
                                    } else {
                                        setLoadingState(3, true, response.body().getMessage());
                                    }
                                }
                            } else {
                                // An invalid user clears the high-security preference and restarts
                                // onboarding in a fresh task, closing this screen.
                                EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(UploadRejectDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UploadRejectDocs.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A null body, which Retrofit gives for non-success HTTP responses,
                            // shows the server-error screen with Retry.
                            setLoadingState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        setLoadingState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse<DocumentTypeList>> call, @NonNull Throwable t) {
                    // A connectivity exception gets its own message; any other failure shows the
                    // server error, and both keep Retry visible.
                    try {
                        if (t instanceof NoConnectivityException) {
                            setLoadingState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            setLoadingState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        setLoadingState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            setLoadingState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * First step of the screen load. It fetches the rejected code string, stores it in the shared
     * field and sets which sections are visible, then calls fetchDocumentTypes("2"). The spinner
     * stays up until that chain finishes, and failures end in the error state.
     */
    public final void fetchUploadRequirements() {
        try {
            // The request carries the decrypted access token, current KYC id and account id read
            // from preferences.
            AccountTokenRequest body = new AccountTokenRequest(
                    EsignUtils.decryptWithKeystore(UploadRejectDocs.this.getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""))
            );
            // The same version and timestamp wrapper as in fetchDocumentTypes is used here.
            VersionedRequest<AccountTokenRequest> versionedRequest = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), body);
            String apiConfig = EsignUtils.toJson(versionedRequest);
            Retrofit apiClient = ApiClient.createAuthenticatedGsonService(apiConfig, PrefsHelper.getString(this, "__APIURL__", ""));
            // A null client throws at requireNonNull, and the catch at the end sets the error
            // state with Retry.
            Objects.requireNonNull(apiClient);
            ESignApi apiInterface = apiClient.create(ESignApi.class);
            apiInterface.getRejectedDocs(versionedRequest).enqueue(new Callback<ApiResponse<RejectedDocs>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<RejectedDocs>> call, @NonNull Response<ApiResponse<RejectedDocs>> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    // Show only the sections for the rejected document codes
                                    eMudhraeSign.rejectedDocTypes = response.body().getResponse().getRejectedDocs();
                                    // Each branch matches the whole code string exactly, ignoring
                                    // case. A string not listed, such as "1,4", changes no section
                                    // visibility and keeps the layout as it was.
                                    if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1")) {
                                        userPhotoLayout.setVisibility(View.GONE);
                                        addressProofLayout.setVisibility(View.GONE);
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.GONE);
                                        idProofDocTypeLayout.setVisibility(View.GONE);
                                        addressProofTitle.setVisibility(View.GONE);
                                        addressProofDocTypeLayout.setVisibility(View.GONE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2")) {
                                        userPhotoLayout.setVisibility(View.GONE);
                                        panLayout.setVisibility(View.GONE);
                                        addressProofLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.GONE);
                                        idProofDocTypeLayout.setVisibility(View.GONE);
                                        addressProofTitle.setVisibility(View.VISIBLE);
                                        addressProofDocTypeLayout.setVisibility(View.VISIBLE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("3")) {
                                        panLayout.setVisibility(View.GONE);
                                        addressProofLayout.setVisibility(View.GONE);
                                        userPhotoLayout.setVisibility(View.VISIBLE);
                                        // Only the photo-only case replaces the upload information
                                        // text.
                                        uploadInfoText.setText(getResources().getString(R.string.title_msg_document_upload_two));
                                        idProofTitle.setVisibility(View.GONE);
                                        idProofDocTypeLayout.setVisibility(View.GONE);
                                        addressProofTitle.setVisibility(View.GONE);
                                        addressProofDocTypeLayout.setVisibility(View.GONE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,2")) {
                                        userPhotoLayout.setVisibility(View.GONE);
                                        addressProofLayout.setVisibility(View.VISIBLE);
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.GONE);
                                        idProofDocTypeLayout.setVisibility(View.GONE);
                                        addressProofTitle.setVisibility(View.VISIBLE);
                                        addressProofDocTypeLayout.setVisibility(View.VISIBLE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,3")) {
                                        addressProofLayout.setVisibility(View.GONE);
                                        userPhotoLayout.setVisibility(View.VISIBLE);
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.GONE);
                                        idProofDocTypeLayout.setVisibility(View.GONE);
                                        addressProofTitle.setVisibility(View.GONE);
                                        addressProofDocTypeLayout.setVisibility(View.GONE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,3")) {
                                        panLayout.setVisibility(View.GONE);
                                        userPhotoLayout.setVisibility(View.VISIBLE);
                                        addressProofLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.GONE);
                                        idProofDocTypeLayout.setVisibility(View.GONE);
                                        addressProofTitle.setVisibility(View.VISIBLE);
                                        addressProofDocTypeLayout.setVisibility(View.VISIBLE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("1,2,3")) {
                                        addressProofLayout.setVisibility(View.VISIBLE);
                                        userPhotoLayout.setVisibility(View.VISIBLE);
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.GONE);
                                        idProofDocTypeLayout.setVisibility(View.GONE);
                                        addressProofTitle.setVisibility(View.VISIBLE);
                                        addressProofDocTypeLayout.setVisibility(View.VISIBLE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("4")) {
                                        userPhotoLayout.setVisibility(View.GONE);
                                        addressProofLayout.setVisibility(View.GONE);
                                        // Code "4" reuses the PAN section, relabelled for ID
                                        // proof, and shows its document type row.
                                        panIdProofTitle.setText(getResources().getString(R.string.title_upload_your_id_proof));
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.VISIBLE);
                                        idProofDocTypeLayout.setVisibility(View.VISIBLE);
                                        addressProofTitle.setVisibility(View.GONE);
                                        addressProofDocTypeLayout.setVisibility(View.GONE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,4")) {
                                        userPhotoLayout.setVisibility(View.GONE);
                                        addressProofLayout.setVisibility(View.VISIBLE);
                                        panIdProofTitle.setText(getResources().getString(R.string.title_upload_your_id_proof));
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.VISIBLE);
                                        idProofDocTypeLayout.setVisibility(View.VISIBLE);
                                        addressProofTitle.setVisibility(View.VISIBLE);
                                        addressProofDocTypeLayout.setVisibility(View.VISIBLE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("3,4")) {
                                        addressProofLayout.setVisibility(View.GONE);
                                        userPhotoLayout.setVisibility(View.VISIBLE);
                                        panIdProofTitle.setText(getResources().getString(R.string.title_upload_your_id_proof));
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.VISIBLE);
                                        idProofDocTypeLayout.setVisibility(View.VISIBLE);
                                        addressProofTitle.setVisibility(View.GONE);
                                        addressProofDocTypeLayout.setVisibility(View.GONE);
                                    } else if (eMudhraeSign.rejectedDocTypes.equalsIgnoreCase("2,3,4")) {
                                        userPhotoLayout.setVisibility(View.VISIBLE);
                                        panIdProofTitle.setText(getResources().getString(R.string.title_upload_your_id_proof));
                                        addressProofLayout.setVisibility(View.VISIBLE);
                                        panLayout.setVisibility(View.VISIBLE);
                                        idProofTitle.setVisibility(View.VISIBLE);
                                        idProofDocTypeLayout.setVisibility(View.VISIBLE);
                                        addressProofTitle.setVisibility(View.VISIBLE);
                                        addressProofDocTypeLayout.setVisibility(View.VISIBLE);
                                    }
                                    // Always requests the address proof types next, even when the
                                    // address proof was not rejected. The form stays hidden until
                                    // that call finishes.
                                    fetchDocumentTypes("2");
                                } else {
                                    // An empty server message hides Retry; a non-empty message is
                                    // shown with Retry available.
                                    if (response.body().getMessage().equalsIgnoreCase("")) {
                                        setLoadingState(3, false, getResources().getString(R.string.msg_server_error));
                                    } else {
                                        setLoadingState(3, true, response.body().getMessage());
                                    }
                                }
                            } else {
                                // An invalid user clears the high-security preference and restarts
                                // onboarding in a fresh task, closing this screen.
                                EsignUtils.showDarkToast(UploadRejectDocs.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(UploadRejectDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(UploadRejectDocs.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A null body shows the server-error screen with Retry available.
                            setLoadingState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        setLoadingState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse<RejectedDocs>> call, @NonNull Throwable t) {
                    try {
                        // A connectivity exception gets its own message; any other failure shows
                        // the server error, and both keep Retry visible.
                        if (t instanceof NoConnectivityException) {
                            setLoadingState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            setLoadingState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        setLoadingState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            setLoadingState(3, true, getResources().getString(R.string.msg_exception));
        }
    }
}
