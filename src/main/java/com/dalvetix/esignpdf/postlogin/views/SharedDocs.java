/*
 * Shows a paged list of documents shared with the user and lets them download a signed PDF for any
 * row, then view or share it. onResume calls loadSharedDocs, which clears the adapter and fetches
 * page 1 through a versioned JSON request. The scroll listener calls reloadSharedDocs for each
 * later page, and the two share pageNumber, pageCount, isLoading and lastPageReached to decide
 * when to stop. A row's menu sends an XML request whose Base64 body is written to a new PDF under
 * the app's external Documents folder, and a bottom sheet then offers to open or share it. An
 * invalid user or token sends the user to onboarding and finishes this screen, and the login
 * component is disabled while the file sheet is up and enabled again on back or destroy.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static com.dalvetix.esignpdf.helper.EsignUtils.decryptWithKeystore;
import static com.dalvetix.esignpdf.helper.EsignUtils.generateTransactionId;
import static com.dalvetix.esignpdf.helper.EsignUtils.setGroupsVisible;
import static com.dalvetix.esignpdf.helper.EsignUtils.setViewsVisible;
import static com.dalvetix.esignpdf.helper.EsignUtils.showDarkToast;
import static com.dalvetix.esignpdf.helper.EsignUtils.showToast;
import static com.dalvetix.esignpdf.helper.EsignUtils.timestampCompact;
import static com.dalvetix.esignpdf.helper.EsignUtils.timestampIso;
import static com.dalvetix.esignpdf.helper.EsignUtils.toJson;
import static com.dalvetix.esignpdf.helper.EsignUtils.version4Text;
import static com.dalvetix.esignpdf.helper.networkutils.NetworkUtils.isNetworkAvailable;
import static com.dalvetix.esignpdf.webapi.XmlRequestBuilder.buildDownloadSignedDocRequest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EndlessScrollListener;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.SharedDocsAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.PaginatedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.DownloadSignedDocModel;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.shareddocs.SharedDocument;
import com.dalvetix.esignpdf.webapi.models.response.v2.shareddocs.SharedDocumentList;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callbacks below use the views, adapter and progress dialog that onCreate assigns, so those
 * fields must be set before onResume makes the first request.
 */
public class SharedDocs extends AppCompatActivity {
    public ShimmerFrameLayout shimmerLayout;
    public AppCompatTextView errorText;
    public Button retryButton;
    public RecyclerView recyclerView;
    public SharedDocsAdapter adapter;
    public Dialog shareDialog;
    public ProgressDialog progressDialog;
    /**
     * isLoading becomes true in onLoadMore and goes back to false in every reloadSharedDocs
     * outcome. lastPageReached is recomputed after each page that loads.
     */
    public boolean isLoading = false, lastPageReached = false;
    /**
     * pageNumber is the last page shown, starting at 1. pageCount is derived from the server's
     * total count on the first load.
     */
    public int pageNumber, pageCount;

    /**
     * Row-menu callback given to the adapter. It reads the row's file name at itemPosition and
     * passes it, with the tapped row view, to the popup builder.
     */
    private void onItemMenuRequested(View anchor, int itemPosition) {
        String fileName = adapter.getItem(itemPosition)
                                 .getFileName();
        showItemOptions(anchor, itemPosition, fileName);
    }

    /**
     * Retry checks connectivity first. Offline, it redraws the error state with the retry button
     * visible again, so the user can tap it again later.
     */
    private void onRetryClicked(View anchor) {
        if (isNetworkAvailable(this)) {
            loadSharedDocs();
        } else {
            setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * Opens the downloaded PDF in an outside viewer. The sheet is dismissed after the try/catch,
     * so it closes whether the viewer started, no viewer was found or an exception was toasted.
     */
    private void openFile(File file, View anchor) {
        try {
            // From API 23 up the file goes out as a content URI from FileProvider. The authority
            // is the package name plus ".fileprovider", and getUriForFile throws if no provider
            // matches, which lands in the catch and shows the generic message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri fileUri = FileProvider.getUriForFile(SharedDocs.this, getPackageName() + ".fileprovider", file);
                Intent openDocumentIntent = new Intent(Intent.ACTION_VIEW);
                openDocumentIntent.setData(fileUri);
                openDocumentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openDocumentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent intentChooser = Intent.createChooser(openDocumentIntent, "Open File");
                // The check is made on the inner view intent, not on the chooser, so the install
                // hint shows when no app can display the URI.
                if (openDocumentIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intentChooser);
                } else {
                    showToast(this, "Please install the PDF viewer app to preview the document");
                }
            } else {
                Intent openDocumentIntent = new Intent(Intent.ACTION_VIEW);
                // Below API 23 a file URI built from the file is used, and the PDF type is set
                // explicitly.
                openDocumentIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                openDocumentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is added only on this older branch, on top of CLEAR_TOP.
                openDocumentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent intentChooser = Intent.createChooser(openDocumentIntent, "Open File");
                if (openDocumentIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intentChooser);
                } else {
                    showToast(this, "Please install the PDF viewer app to preview the document");
                }
            }
        } catch (Exception ignored) {
            showToast(this, getResources().getString(R.string.msg_exception));
        }
        // shareDialog is the dialog that showFileOptions built most recently.
        shareDialog.dismiss();
    }

    /**
     * Sends the PDF through ACTION_SEND with the file in EXTRA_STREAM and the type set to
     * application/pdf. The URI is built the same way as in openFile on each API branch. Any
     * exception becomes a generic toast, and the sheet is dismissed afterwards in every case.
     */
    private void shareFile(File file, View anchor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri fileUri = FileProvider.getUriForFile(SharedDocs.this, getPackageName() + ".fileprovider", file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("application/pdf");
                startActivity(Intent.createChooser(shareIntent, "Share via..."));
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.setType("application/pdf");
                startActivity(Intent.createChooser(shareIntent, "Share via..."));
            }
        } catch (Exception ignored) {
            showToast(this, getResources().getString(R.string.msg_exception));
        }
        shareDialog.dismiss();
    }

    /**
     * Builds a new bottom sheet each time it is called and stores it in shareDialog, which
     * openFile and shareFile then dismiss. The window is widened to full width with wrap-content
     * height and pinned to the bottom. Because it is cancelable, back or a tap outside closes it
     * without either action running.
     */
    public final void showFileOptions(File file) {
        try {
            View view = getLayoutInflater().inflate(R.layout.component_view_and_share, null);
            shareDialog = new Dialog(this, R.style.dalveTixDialogSheet);
            shareDialog.setContentView(view);
            shareDialog.setCancelable(true);
            shareDialog.getWindow()
                       .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            shareDialog.getWindow()
                       .setGravity(Gravity.BOTTOM);
            // The sheet is shown before its two text views are looked up and wired. The views come
            // from the inflated layout, so they exist either way.
            shareDialog.show();
            AppCompatTextView viewDocument = view.findViewById(R.id.tv_vas_view_document);
            AppCompatTextView shareDocument = view.findViewById(R.id.tv_vas_share_document);
            // Login is disabled here with DONT_KILL_APP, and onBackPressed and onDestroy enable it
            // again. The calls build the component name as package name plus
            // ".prelogin.views.Login", so the strings must stay equal.
            getApplicationContext().getPackageManager()
                                   .setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".prelogin.views.Login"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // Both listeners capture the same File, so View and Share always act on the PDF just
            // written.
            viewDocument.setOnClickListener(anchor -> openFile(file, anchor));
            shareDocument.setOnClickListener(anchor -> shareFile(file, anchor));
        } catch (Exception ignored) {
            showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Downloads the signed PDF for one shared row. The XML request combines the decrypted stored
     * KYC id, access token and account id with a fresh timestamp and transaction id, plus the two
     * row values passed in as accountId and docType. The caller must already have shown
     * progressDialog, and every path dismisses it. If the service factory returns null,
     * requireNonNull throws into the outer catch, which dismisses the dialog and shows a generic
     * toast.
     */
    public final void downloadDocument(String accountId, String docType) {
        try {
            // Creating request XML
            String xml = buildDownloadSignedDocRequest(decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), timestampIso(), decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), generateTransactionId(), accountId, docType, decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));
            // Web API call
            Objects.requireNonNull(ApiClient.createAuthenticatedXmlService(xml, PrefsHelper.getString(this, "__APIURL__", "")))
                     .create(ESignApi.class)
                     .downloadSignedDoc(RequestBody.create(xml, MediaType.parse("application/xml")))
                     .enqueue(new Callback<DownloadSignedDocModel>() {
                         // NoConnectivityException is told apart from other failures so that an
                         // offline device gets the no-internet message rather than a server error.
                         @Override
                         public void onFailure(@NonNull Call<DownloadSignedDocModel> call, @NonNull Throwable t) {
                             try {
                                 progressDialog.dismiss();
                                 if (t instanceof NoConnectivityException) {
                                     showToast(SharedDocs.this, getResources().getString(R.string.msg_no_internet));
                                 } else {
                                     showToast(SharedDocs.this, getResources().getString(R.string.msg_server_error));
                                 }
                             } catch (Exception ignored) {
                                 progressDialog.dismiss();
                                 showToast(SharedDocs.this, getResources().getString(R.string.msg_exception));
                             }
                         }

                         @Override
                         public void onResponse(@NonNull Call<DownloadSignedDocModel> call, @NonNull Response<DownloadSignedDocModel> response) {
                             // Dismissed before the body is examined, so every branch below,
                             // including a redirect, leaves no progress dialog on screen.
                             progressDialog.dismiss();
                             try {
                                 DownloadSignedDocModel data = response.body();
                                 if (data != null) {
                                     // The flags are compared as strings. A missing flag makes
                                     // equals throw a NullPointerException, which the catch turns
                                     // into the generic message.
                                     if (data.getIsValidAccessToken()
                                             .equals("1")) {
                                         if (data.getStatus()
                                                 .equals("1")) {
                                             // The file name is a new transaction id, so each
                                             // download writes a separate PDF inside the "Signed
                                             // PDF" folder of the app-specific Documents
                                             // directory.
                                             String base64PDF = data.getDocBase64();
                                             String signedPdf = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Signed PDF" + File.separator + generateTransactionId() + ".pdf";
                                             // If the target folder can't be opened for writing,
                                             // the constructor throws and the catch shows the
                                             // generic message without opening the sheet.
                                             FileOutputStream pdfAsBytes = new FileOutputStream(signedPdf);
                                             try {
                                                 // NO_WRAP matches a Base64 body with no line breaks.
                                                 // Input that isn't valid Base64 throws
                                                 // IllegalArgumentException, which reaches the same
                                                 // catch.
                                                 pdfAsBytes.write(Base64.decode(base64PDF, Base64.NO_WRAP));
                                             } finally {
                                                 // The stream is closed in finally, so a failed write
                                                 // still releases the file handle before the
                                                 // exception moves on.
                                                 pdfAsBytes.close();
                                             }
                                             // The sheet opens only after the bytes have been
                                             // written and the stream closed.
                                             showFileOptions(new File(signedPdf));
                                         } else {
                                             // These two server error codes are handled like a
                                             // revoked device. The user is sent to onboarding and
                                             // this screen finishes. Any other error code only
                                             // toasts the server's message.
                                             if (data.getErrorCode()
                                                     .equalsIgnoreCase("EMS-430") || data.getErrorCode()
                                                                                         .equalsIgnoreCase("EMS-230")) {
                                                 showDarkToast(SharedDocs.this, getResources().getString(R.string.title_device_revoked));
                                                 // The high-security preference is reset to "false"
                                                 // before moving to onboarding, in this branch and in
                                                 // the invalid-token branch below.
                                                 PrefsHelper.putString(SharedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                                 Intent previousActivity = new Intent(SharedDocs.this, OnboardUsingMobileNo.class);
                                                 // CLEAR_TOP with NEW_TASK here, while the list
                                                 // callbacks use NEW_TASK with CLEAR_TASK, which
                                                 // empties the whole task.
                                                 previousActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                 startActivity(previousActivity);
                                                 finish();
                                             } else {
                                                 showToast(SharedDocs.this, data.getErrorMessage());
                                             }
                                         }
                                     } else {
                                         // An access token that isn't valid toasts the server's
                                         // message and then leaves for onboarding in the same way.
                                         showToast(SharedDocs.this, data.getErrorMessage());
                                         PrefsHelper.putString(SharedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                         Intent previousActivity = new Intent(SharedDocs.this, OnboardUsingMobileNo.class);
                                         previousActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                         startActivity(previousActivity);
                                         finish();
                                     }
                                 }
                             } catch (Exception ignored) {
                                 progressDialog.dismiss();
                                 showToast(SharedDocs.this, getResources().getString(R.string.msg_exception));
                             }
                         }
                     });
        } catch (Exception ignored) {
            progressDialog.dismiss();
            showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Switches among three layouts: 1 shows the shimmer placeholder, 2 shows the list, and any
     * other value shows the error text and retry button. message is used only in the error layout,
     * and showRetry only decides the retry button there.
     */
    public final void setViewState(int state, boolean showRetry, String message) {
        if (state == 1) { // 1 SHOW SHIMMER
            setGroupsVisible(true, shimmerLayout);
            setViewsVisible(false, errorText);
            setViewsVisible(false, retryButton);
            setGroupsVisible(false, recyclerView);
        } else if (state == 2) { // 2 SHOW RECYCLER VIEW FEED
            // The shimmer animation is stopped before it is hidden, both here and in the error
            // layout.
            shimmerLayout.stopShimmer();
            setGroupsVisible(false, shimmerLayout);
            setViewsVisible(false, errorText);
            setViewsVisible(false, retryButton);
            setGroupsVisible(true, recyclerView);
        } else { // 3 ERROR MESSAGE
            shimmerLayout.stopShimmer();
            setGroupsVisible(false, shimmerLayout);
            setGroupsVisible(false, recyclerView);
            setViewsVisible(true, errorText);
            setViewsVisible(true, retryButton);
            errorText.setText(message);
            // This call sets the final retry visibility, so with showRetry false the button shown
            // two lines above ends up hidden.
            setViewsVisible(showRetry, retryButton);
        }
    }

    /**
     * The popup is anchored to the options icon inside the tapped row view, not to the whole row.
     * The listener captures itemPosition, so the selection acts on the row that was tapped.
     */
    public final void showItemOptions(View anchor, int itemPosition, String fileName) {
        PopupMenu popupMenu = new PopupMenu(this, anchor.findViewById(R.id.iv_sd_item_options));
        popupMenu.inflate(R.menu.menu_received_shared_docs);
        popupMenu.setOnMenuItemClickListener(item -> onDocMenuItemSelected(itemPosition, item));
        popupMenu.show();
    }

    /**
     * Only the download item starts work here, and the method always returns false. Offline, a
     * toast appears and no request is sent.
     */
    private boolean onDocMenuItemSelected(int itemPosition, MenuItem item) {
        if (item.getItemId() == R.id.menu_download_doc) //when select download
        {
            if (isNetworkAvailable(this)) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                // Not cancelable, so the dialog stays until a downloadDocument callback or its
                // catch dismisses it.
                progressDialog.setCancelable(false);
                SharedDocument selectedDocument = adapter.getItem(itemPosition);
                // The row's document id and response code go in as downloadDocument's accountId
                // and docType arguments.
                downloadDocument(selectedDocument.getDocumentId(), selectedDocument.getResponseCode());
            } else {
                showToast(this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
        return false;
    }

    /**
     * Reloads the list from page 1. pageNumber is reset, and the request carries the decrypted
     * access token, KYC id and account id wrapped in a VersionedRequest with two timestamps. The
     * service is built from that request's JSON. Every failure replaces the list with the error
     * layout, unlike reloadSharedDocs, which only toasts.
     */
    public void loadSharedDocs() {
        try {
            // The adapter is emptied at once, so old rows are gone even if the request then fails
            // and the error layout appears.
            adapter.clear();
            pageNumber = 1; //In case of loading reset to first page
            PaginatedRequest requestBody = new PaginatedRequest(decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), decryptWithKeystore(getPackageName(), PrefsHelper.getString(SharedDocs.this, "__CURRENTKYCID__", "")), String.valueOf(pageNumber), decryptWithKeystore(getPackageName(), PrefsHelper.getString(SharedDocs.this, "__ACCOUNTID__", "")));
            VersionedRequest<PaginatedRequest> apiVersion = new VersionedRequest<>(version4Text, timestampIso(), timestampCompact(), requestBody);
            // Web API call
            Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(toJson(apiVersion), PrefsHelper.getString(this, "__APIURL__", "")))
                     .create(ESignApi.class)
                     .listSharedDocs(apiVersion)
                     .enqueue(new Callback<ApiResponse<SharedDocumentList>>() {
                         @Override
                         public void onFailure(@NonNull Call<ApiResponse<SharedDocumentList>> call, @NonNull Throwable t) {
                             try {
                                 if (t instanceof NoConnectivityException) {
                                     // An offline failure shows the connect-to-internet message,
                                     // and other failures show the server error. Both keep the
                                     // retry button.
                                     setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                                 } else {
                                     setViewState(3, true, getResources().getString(R.string.msg_server_error));
                                 }
                             } catch (Exception ignored) {
                                 setViewState(3, true, getResources().getString(R.string.msg_exception));
                             }
                         }

                         @Override
                         public void onResponse(@NonNull Call<ApiResponse<SharedDocumentList>> call, @NonNull Response<ApiResponse<SharedDocumentList>> response) {
                             try {
                                 if (response.body() != null) {
                                     if (response.body()
                                                 .getIsValidUser() == 1) {
                                         if (response.body()
                                                     .getStatus() == 1) {
                                             if (response.body()
                                                         .getResponse()
                                                         .getTransactionList() != null) {
                                                 if (response.body()
                                                             .getResponse()
                                                             .getTotalCount() == 0) {
                                                     // A total count of zero shows the no-records message
                                                     // with the retry button hidden.
                                                     setViewState(3, false, getResources().getString(R.string.title_no_records));
                                                 } else {
                                                     // Ten rows per page are assumed. For example, 23
                                                     // total gives 23 / 10.0 = 2.3, rounded up to 3
                                                     // pages, and exactly 10 gives 1 page.
                                                     pageCount = (int) Math.ceil(response.body()
                                                                                         .getResponse()
                                                                                         .getTotalCount() / 10.0F);
                                                     // Cleared again right before adding, so if two
                                                     // page-1 responses arrive, the later one replaces
                                                     // the rows instead of appending a second copy.
                                                     adapter.clear();
                                                     adapter.addAll(response.body()
                                                                            .getResponse()
                                                                            .getTransactionList());
                                                     // Setting the adapter again makes the list rebind
                                                     // all rows from scratch.
                                                     recyclerView.setAdapter(adapter);
                                                     // The shared static count is taken before any footer
                                                     // row is added, so it counts documents only.
                                                     // reloadSharedDocs updates it the same way.
                                                     eMudhraeSign.sharedDocsCount = adapter.getItemCount();
                                                     // A progress footer row is added only while more
                                                     // pages remain. On page 1 of 1 no footer is added,
                                                     // and lastPageReached becomes true, which the scroll
                                                     // listener reads through isLastPage().
                                                     if (pageNumber < pageCount) {
                                                         lastPageReached = false;
                                                         adapter.addProgressItem();
                                                     } else {
                                                         lastPageReached = true;
                                                     }
                                                     setViewState(2, false, "");
                                                 }
                                             } else {
                                                 // Status 1 with a null transaction list is treated
                                                 // as a server error, and the retry button is kept.
                                                 setViewState(3, true, getResources().getString(R.string.msg_server_error));
                                             }
                                         } else {
                                             // A status other than 1 shows the server's own
                                             // message with no retry button.
                                             setViewState(3, false, response.body()
                                                                            .getMessage());
                                         }
                                     } else {
                                         // A user flagged as not valid gets the device-revoked
                                         // notice. The high-security preference is reset,
                                         // onboarding starts in a cleared task and this activity
                                         // finishes.
                                         showDarkToast(SharedDocs.this, getResources().getString(R.string.title_device_revoked));
                                         PrefsHelper.putString(SharedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                         Intent previousActivity = new Intent(SharedDocs.this, OnboardUsingMobileNo.class);
                                         previousActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                         startActivity(previousActivity);
                                         finish();
                                     }
                                 } else {
                                     // A null body shows the server error with retry. Retrofit
                                     // returns a null body for a non-2xx response.
                                     setViewState(3, true, getResources().getString(R.string.msg_server_error));
                                 }
                             } catch (Exception ignored) {
                                 setViewState(3, true, getResources().getString(R.string.msg_exception));
                             }
                         }
                     });
        } catch (Exception ignored) {
            setViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Fetches the page after pageNumber and appends it to the existing rows. The list is not
     * reset here. Errors show a toast and remove the footer instead of replacing the list with an
     * error view.
     */
    public void reloadSharedDocs() {
        // pageNumber stays as it was until a page arrives, so after a failure the next scroll asks
        // for the same page again.
        try {
            // Creating API request body
            PaginatedRequest requestBody = new PaginatedRequest(decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), decryptWithKeystore(getPackageName(), PrefsHelper.getString(SharedDocs.this, "__CURRENTKYCID__", "")), String.valueOf(pageNumber + 1), decryptWithKeystore(getPackageName(), PrefsHelper.getString(SharedDocs.this, "__ACCOUNTID__", "")));
            VersionedRequest<PaginatedRequest> apiVersion = new VersionedRequest<>(version4Text, timestampIso(), timestampCompact(), requestBody);
            // Web API call
            Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(toJson(apiVersion), PrefsHelper.getString(this, "__APIURL__", "")))
                     .create(ESignApi.class)
                     .listSharedDocs(apiVersion)
                     .enqueue(new Callback<ApiResponse<SharedDocumentList>>() {
                         @Override
                         public void onFailure(@NonNull Call<ApiResponse<SharedDocumentList>> call, @NonNull Throwable t) {
                             // isLoading is reset before any other step, so an exception later in
                             // this callback still lets the listener ask for more.
                             isLoading = false;
                             try {
                                 // The footer is removed on every failure path, and
                                 // lastPageReached is left unchanged.
                                 adapter.removeProgressItem();
                                 if (t instanceof NoConnectivityException) {
                                     showToast(SharedDocs.this, getResources().getString(R.string.msg_connect_to_internet));
                                 } else {
                                     showToast(SharedDocs.this, getResources().getString(R.string.msg_server_error));
                                 }
                             } catch (Exception ignored) {
                                 adapter.removeProgressItem();
                                 showToast(SharedDocs.this, getResources().getString(R.string.msg_exception));
                             }
                         }

                         @Override
                         public void onResponse(@NonNull Call<ApiResponse<SharedDocumentList>> call, @NonNull Response<ApiResponse<SharedDocumentList>> response) {
                             isLoading = false;
                             try {
                                 if (response.body() != null) {
                                     if (response.body()
                                                 .getIsValidUser() == 1) {
                                         if (response.body()
                                                     .getStatus() == 1) {
                                             if (response.body()
                                                         .getResponse()
                                                         .getTransactionList() != null) {
                                                 // The footer is removed before appending so that, if
                                                 // it is added back, it stays as the last row.
                                                 adapter.removeProgressItem();
                                                 adapter.addAll(response.body()
                                                                        .getResponse()
                                                                        .getTransactionList());
                                                 eMudhraeSign.sharedDocsCount = adapter.getItemCount();
                                                 // pageNumber becomes the page just received. The
                                                 // footer comes back for as long as that page is
                                                 // below pageCount.
                                                 pageNumber++;
                                                 // With pageCount 3, the first load leaves pageNumber
                                                 // at 1 with a footer. The next reply makes it 2,
                                                 // still below 3, so the footer returns. The reply
                                                 // after that makes it 3, which sets lastPageReached
                                                 // and leaves no footer.
                                                 if (pageNumber < pageCount) {
                                                     lastPageReached = false;
                                                     adapter.addProgressItem();
                                                 } else {
                                                     lastPageReached = true;
                                                 }
                                             } else {
                                                 // A null transaction list here keeps the rows
                                                 // already shown and only toasts a server error.
                                                 adapter.removeProgressItem();
                                                 showToast(SharedDocs.this, getResources().getString(R.string.msg_server_error));
                                             }
                                         } else {
                                             adapter.removeProgressItem();
                                             // A status other than 1 toasts the server's message
                                             // and keeps the loaded rows.
                                             showToast(SharedDocs.this, response.body()
                                                                                .getMessage());
                                         }
                                     } else {
                                         // An invalid user is handled as in loadSharedDocs. The
                                         // footer isn't removed here because the activity
                                         // finishes.
                                         showDarkToast(SharedDocs.this, getResources().getString(R.string.title_device_revoked));
                                         PrefsHelper.putString(SharedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                         Intent previousActivity = new Intent(SharedDocs.this, OnboardUsingMobileNo.class);
                                         previousActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                         startActivity(previousActivity);
                                         finish();
                                     }
                                 } else {
                                     // A null body removes the footer and toasts a server error,
                                     // and pageNumber is left unchanged.
                                     adapter.removeProgressItem();
                                     showToast(SharedDocs.this, getResources().getString(R.string.msg_server_error));
                                 }

                             } catch (Exception ignored) {
                                 adapter.removeProgressItem();
                                 showToast(SharedDocs.this, getResources().getString(R.string.msg_exception));
                             }
                         }
                     });
        } catch (Exception ignored) {
            // The outer catch also resets isLoading and removes the footer, because the callback
            // that would do so was never enqueued.
            isLoading = false;
            adapter.removeProgressItem();
            showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Finishes without calling super, then enables the login component that showFileOptions
     * disabled, using the same component name string.
     */
    @Override
    public void onBackPressed() {
        finish();
        getApplicationContext().getPackageManager()
                               .setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".prelogin.views.Login"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_docs);
        try {
            setSupportActionBar(findViewById(R.id.toolbar_shared_docs));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_shared_docs));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            shimmerLayout = findViewById(R.id.shimmer_shared_docs);
            errorText = findViewById(R.id.tv_sd_error_msg);
            retryButton = findViewById(R.id.btn_sd_retry);
            recyclerView = findViewById(R.id.rv_shared_docs);
            // Fixed size tells the recycler that adding or removing rows doesn't change its own
            // dimensions.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter is created once here and reused by every load, which clears and refills
            // it.
            adapter = new SharedDocsAdapter(this, (anchor, itemPosition) -> onItemMenuRequested(anchor, itemPosition));
            recyclerView.setAdapter(adapter);
            retryButton.setOnClickListener(this::onRetryClicked);
            // The listener decides when to call onLoadMore through isLastPage and
            // isLoading, which are backed by the activity's fields.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                // Connectivity is checked when the delayed call runs, not when the scroll
                // happened. Offline, it undoes the loading flag and footer so a later scroll can
                // try again.
                private void reloadData() {
                    if (isNetworkAvailable(SharedDocs.this)) {
                        reloadSharedDocs();
                    } else {
                        isLoading = false;
                        adapter.removeProgressItem();
                        showToast(SharedDocs.this, getResources().getString(R.string.msg_server_error));
                    }
                }

                @Override
                public void onLoadMore() {
                    // isLoading is set before the delayed call; the request built in
                    // reloadSharedDocs asks for the next page. For example, page 2 follows a
                    // first load of page 1.
                    isLoading = true;
                    // The fetch runs 150 ms later on this thread's looper. Because isLoading is
                    // already true, scroll events in that window see a load in progress.
                    new Handler().postDelayed(this::reloadData, 150);
                }

                @Override
                public boolean isLastPage() {
                    // Backed by the activity field, which each page load updates.
                    return lastPageReached;
                }

                @Override
                public boolean isLoading() {
                    // Backed by the activity field, which onLoadMore sets and every reload outcome
                    // clears.
                    return isLoading;
                }
            });
        } catch (Exception ignored) {
            showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().getPackageManager()
                               .setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".prelogin.views.Login"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNetworkAvailable(this)) {
            loadSharedDocs();
        } else {
            setViewState(3, false, getResources().getString(R.string.msg_no_internet));
        }
    }
}
