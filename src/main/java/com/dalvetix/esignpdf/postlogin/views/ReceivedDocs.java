/*
 * Lists the documents returned by the eSign API's received-documents call, page by page in a
 * RecyclerView, and lets the user download a row's signed PDF, then view or share it. onResume
 * calls fetchDocuments, which resets to page 1 and fills the adapter. Scrolling then drives
 * onLoadMore, loadNextPage and fetchNextPage, which share isLoading, isLastPage, currentPage and
 * totalPages to add one page at a time behind a footer progress row. The download path sends an
 * XML request, decodes the base64 PDF into app-specific storage and opens the view/share bottom
 * sheet. Responses that reject the user or token clear the high-security preference and send the
 * user to onboarding.
 */
package com.dalvetix.esignpdf.postlogin.views;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EndlessScrollListener;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.adapters.ReceivedDocsAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.PaginatedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.DownloadSignedDocModel;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.receiveddocs.ReceivedDocument;
import com.dalvetix.esignpdf.webapi.models.response.v2.receiveddocs.ReceivedDocumentList;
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
 * Every field below is used by lifecycle methods and by Retrofit callbacks, which Retrofit runs on
 * the main thread on Android, so one thread reads and writes them.
 */
public class ReceivedDocs extends AppCompatActivity {

    /**
     * Screen states passed to showState. SHOW_RCV_SHR_DOCS shows the list. Any value other than
     * the first two, SHOW_ERROR_MSG included, takes the default branch, which shows the error
     * message.
     */
    private static final int SHOW_RCV_SHIMMER = 1;
    private static final int SHOW_RCV_SHR_DOCS = 2;
    private static final int SHOW_ERROR_MSG = 3;

    /**
     * Shown by onItemMenuClick before a download. downloadSignedDoc dismisses it in onResponse, in
     * onFailure and in its outer catch, so every outcome of the request closes it.
     */
    public ProgressDialog progressDialog;
    public ShimmerFrameLayout shimmerLayout;
    public AppCompatTextView errorMessage;
    public Button retryButton;
    public RecyclerView recyclerView;
    public ReceivedDocsAdapter adapter;

    /**
     * True from onLoadMore until fetchNextPage's request ends, or until loadNextPage finds no
     * network. The scroll listener reads it through isLoading(), so only one next-page request is
     * in flight at a time.
     */
    public boolean isLoading = false;
    /**
     * Both fetch methods set this by comparing currentPage with totalPages. The scroll listener
     * reads it through isLastPage().
     */
    public boolean isLastPage = false;


    /**
     * currentPage is 1-based, the last page shown, and is compared against totalPages, which comes
     * from the server's total count. fetchNextPage asks for the page after it.
     */
    public int currentPage;
    /**
     * Set only by fetchDocuments as ceil(totalCount / 10.0f). For example, 25 documents give 3
     * pages, 20 give 2 and 1 gives 1. fetchNextPage reuses this value and does not recompute it.
     */
    public int totalPages;
    /**
     * Holds the latest sheet from showViewShareDialog. openDocument and shareDocument dismiss it
     * after they try to launch their chooser.
     */
    public Dialog viewShareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_docs);
        // Any exception during view setup only shows a toast, so the screen may be left partly
        // wired. No data loads here; the first page is requested in onResume.
        try {
            Toolbar toolbarReceivedDocs = findViewById(R.id.toolbar_received_docs);
            setSupportActionBar(toolbarReceivedDocs);

            if (getSupportActionBar() != null) {
                // The action bar's own title is blanked, and the visible title is set on a
                // separate TextView inside the toolbar layout.
                getSupportActionBar().setTitle("");
                AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setText(getResources().getString(R.string.title_received_docs));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            shimmerLayout = findViewById(R.id.shimmer_received_docs);
            errorMessage = findViewById(R.id.tv_rd_error_msg);
            retryButton = findViewById(R.id.btn_rd_retry);

            recyclerView = findViewById(R.id.rv_received_docs);
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The adapter reports clicks as (view, position). The lambda forwards both so the
            // popup can anchor inside the clicked row.
            adapter = new ReceivedDocsAdapter(this, (view, position) -> onItemClick(view, position));

            recyclerView.setAdapter(adapter);

            retryButton.setOnClickListener(this::onRetryClick);

            // The listener gets the same layoutManager the list uses. The two overrides below only
            // report this activity's flags, so fetchDocuments and fetchNextPage control when more
            // pages are requested.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // isLoading is set before the delay so the scroll listener stops firing
                    // onLoadMore while this page is pending. fetchNextPage clears it when the
                    // response or failure arrives. Page 1 is always
                    // loaded by fetchDocuments.
                    isLoading = true;
                    // The network check and the request in loadNextPage run when the 150 ms delay
                    // ends, not at the moment the scroll fires.
                    new Handler().postDelayed(() -> loadNextPage(), 150);
                }

                @Override
                public boolean isLastPage() {
                    return isLastPage;
                }

                @Override
                public boolean isLoading() {
                    return isLoading;
                }
            });
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    private void onItemClick(View view, int position) {
        // The clicked row's file name is passed as the popup's item argument. The menu action
        // itself is resolved from the captured position.
        String docName = adapter.getDoc(position).getFileName();
        showItemOptions(view, position, docName);
    }

    /**
     * Offline, the footer row is removed and the next scroll asks for the page again.
     */
    private void loadNextPage() {
        // Online, this hands off to fetchNextPage, which clears isLoading when its request ends.
        // Offline, isLoading is cleared here because no request will do it.
        if (NetworkUtils.isNetworkAvailable(ReceivedDocs.this)) {
            fetchNextPage();
        } else {
            isLoading = false;
            adapter.removeProgress();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_server_error));
        }
    }

    /**
     * Retry always reloads from page 1. When offline it keeps the retry button visible (true),
     * unlike the offline state set in onResume.
     */
    private void onRetryClick(View view) {
        if (NetworkUtils.isNetworkAvailable(ReceivedDocs.this)) {
            fetchDocuments();
        } else {
            showState(SHOW_ERROR_MSG, true, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    public final void showItemOptions(View anchor, int position, String item) {
        // The popup is anchored to the options icon found inside the clicked row, not to the row
        // as a whole.
        PopupMenu popup = new PopupMenu(this, anchor.findViewById(R.id.iv_rd_item_options));

        popup.inflate(R.menu.menu_received_shared_docs);

        // The row position is captured here, so the menu acts on the document the user tapped.
        popup.setOnMenuItemClickListener(menuItem -> onItemMenuClick(position, menuItem));

        popup.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1. This includes returning from the PDF viewer or the share
        // chooser, so pages loaded further down are replaced by a fresh first page.
        if (NetworkUtils.isNetworkAvailable(ReceivedDocs.this)) {
            fetchDocuments();
        } else {
            // Offline on resume, the message is shown without the retry button (false).
            showState(SHOW_ERROR_MSG, false, getResources().getString(R.string.msg_no_internet));
        }
    }

    private boolean onItemMenuClick(int position, MenuItem menuItem) {

        // Only the download entry does anything. Any other menu id falls through to the return.
        if (menuItem.getItemId() == R.id.menu_download_doc) {
            if (NetworkUtils.isNetworkAvailable(ReceivedDocs.this)) {
                // The dialog is shown before its layout is swapped for the custom progress view.
                // It is made non-cancelable, so it stays until downloadSignedDoc dismisses it.
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // The document id and response code come from the tapped row and are sent in the
                // download request.
                ReceivedDocument document = adapter.getDoc(position);
                String documentID = document.getDocumentId();
                String responseCode = document.getResponseCode();
                downloadSignedDoc(documentID, responseCode);
            } else {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
        // The listener returns false for every item, including the download entry it handled.
        return false;
    }

    public final void downloadSignedDoc(String documentID, String responseCode) {
        try {
            // The KYC id, access token and account id are kept encrypted in preferences. Each one
            // is decrypted with the keystore, keyed by the package name, before it goes into the
            // request.
            String decryptedKycID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));

            String timestamp = EsignUtils.timestampIso();

            String decryptedAccessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String transNo = EsignUtils.generateTransactionId();

            String decryptedAccountID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));

            // Each call builds a new XML body with a fresh ISO timestamp and a new transaction
            // number.
            String strReqXml = XmlRequestBuilder.buildDownloadSignedDocRequest(decryptedKycID, timestamp, decryptedAccessToken, transNo, documentID, responseCode, decryptedAccountID);

            // The same XML string goes to the service factory and is sent as an application/xml
            // body. If the factory returns null, requireNonNull throws, and the outer catch
            // dismisses the dialog and shows the exception toast.
            Objects.requireNonNull(ApiClient.createAuthenticatedXmlService(strReqXml, PrefsHelper.getString(this, "__APIURL__", "")))
                    .create(ESignApi.class).downloadSignedDoc(RequestBody.create(strReqXml, MediaType.parse("application/xml")))
                    .enqueue(new Callback<DownloadSignedDocModel>() {
                        @Override
                        public void onResponse(@NonNull Call<DownloadSignedDocModel> call, @NonNull Response<DownloadSignedDocModel> response) {
                            // The dialog is dismissed before any check, so every branch leaves no
                            // dialog. A null body does nothing else, so no message is shown.
                            progressDialog.dismiss();
                            try {
                                if (response.body() != null) {
                                    // Both flags are compared as the string "1". A null flag
                                    // throws a NullPointerException, which the catch below turns
                                    // into the generic exception toast.
                                    if (response.body().getIsValidAccessToken().equals("1")) {
                                        if (response.body().getStatus().equals("1")) {
                                            String base64Data = response.body().getDocBase64();
                                            String generatedFileName = EsignUtils.generateTransactionId();
                                            // The file goes under the app-specific external
                                            // Documents directory, in a "Signed PDF" subfolder. It
                                            // is named with a new transaction id plus ".pdf", so
                                            // each download creates a separate file and does not
                                            // overwrite an earlier one.
                                            String filepath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Signed PDF" + File.separator + generatedFileName + ".pdf";

                                            // The stream is closed in finally even when decoding
                                            // or writing throws. That exception then reaches the
                                            // catch below, so no sheet opens and a toast is shown.
                                            FileOutputStream fos = new FileOutputStream(filepath);
                                            try {
                                                // The data is decoded with NO_WRAP. Malformed base64
                                                // makes Base64.decode throw
                                                // IllegalArgumentException, which lands in the same
                                                // catch.
                                                byte[] input = Base64.decode(base64Data, Base64.NO_WRAP);
                                                fos.write(input);
                                            } finally {
                                                fos.close();
                                            }
                                            showViewShareDialog(new File(filepath));
                                        } else {
                                            // With status not "1", the codes EMS-430 and EMS-230,
                                            // matched without regard to case, get the
                                            // device-revoked message and the onboarding reset. Any
                                            // other code only shows the server's error message.
                                            if (response.body().getErrorCode().equalsIgnoreCase("EMS-430")
                                                    || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                                EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.title_device_revoked));

                                                // The high-security flag is cleared before
                                                // onboarding starts. The intent uses NEW_TASK |
                                                // CLEAR_TOP, and finish() removes this screen.
                                                PrefsHelper.putString(ReceivedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                                Intent intentOnboarding = new Intent(ReceivedDocs.this, OnboardUsingMobileNo.class);
                                                intentOnboarding.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intentOnboarding);
                                                finish();

                                            } else {
                                                EsignUtils.showDarkToast(ReceivedDocs.this, response.body().getErrorMessage());
                                            }
                                        }
                                    } else {
                                        // When the access token is reported invalid, the server's
                                        // message is shown, followed by the same preference reset
                                        // and move to onboarding as the revoked-device case.
                                        EsignUtils.showDarkToast(ReceivedDocs.this, response.body().getErrorMessage());

                                        PrefsHelper.putString(ReceivedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentOnboarding = new Intent(ReceivedDocs.this, OnboardUsingMobileNo.class);
                                        intentOnboarding.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intentOnboarding);
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<DownloadSignedDocModel> call, @NonNull Throwable t) {
                            try {
                                progressDialog.dismiss();
                                // NoConnectivityException gets the no-internet message. Any other
                                // throwable is reported as a server error.
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_no_internet));
                                } else {
                                    EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            // This catch covers failures before the call is queued: decryption, XML building and a
            // null service.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
        }
    }

    public void fetchDocuments() {
        try {
            // Rows are cleared and the page reset before the request is sent, so old rows
            // disappear at once. isLastPage and totalPages keep their previous values until a
            // successful response replaces them.
            adapter.clear();
            currentPage = 1;
            final String decryptedRDAccessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ReceivedDocs.this, "__ACCESSTOKEN__", ""));
            final String decryptedRDKycID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ReceivedDocs.this, "__CURRENTKYCID__", ""));
            final String decryptedRDAccountID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ReceivedDocs.this, "__ACCOUNTID__", ""));
            // The page number travels as a string; here it is always "1".
            PaginatedRequest paginatedRequest = new PaginatedRequest(
                    decryptedRDAccessToken, decryptedRDKycID, String.valueOf(currentPage), decryptedRDAccountID
            );
            // The paginated body is wrapped with the version text and two timestamp formats. The
            // JSON form of this wrapper is also handed to createAuthenticatedGsonService along
            // with the stored API URL.
            VersionedRequest<PaginatedRequest> request = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), paginatedRequest
            );
            Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request), PrefsHelper.getString(ReceivedDocs.this, "__APIURL__", "")))
                    .create(ESignApi.class).listReceivedDocs(request).enqueue(new Callback<ApiResponse<ReceivedDocumentList>>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResponse<ReceivedDocumentList>> call, @NonNull Response<ApiResponse<ReceivedDocumentList>> response) {
                            try {
                                if (response.body() != null) {
                                    // Branches in order: a null body shows an error with retry; an
                                    // invalid user triggers revoke and onboarding; a status other
                                    // than 1 shows the server message without retry; a null list
                                    // shows the message with retry; a total count of 0 shows "no
                                    // records" without retry.
                                    if (response.body().getIsValidUser() == 1) {
                                        if (response.body().getStatus() == 1) {
                                            if (response.body().getResponse().getTransactionList() != null) {
                                                if (response.body().getResponse().getTotalCount() == 0) {

                                                    showState(SHOW_ERROR_MSG, false, getResources().getString(R.string.title_no_records));
                                                } else {
                                                    // Dividing by the float 10.0f makes ceil round a
                                                    // partial page up. For example, a total count of 25
                                                    // gives 2.5, and ceil gives 3 pages.
                                                    totalPages = (int) Math.ceil((response.body().getResponse().getTotalCount()) / 10.0f);
                                                    // The adapter is cleared again, so it holds only
                                                    // this response's rows when they are added.
                                                    adapter.clear();
                                                    adapter.addAll(response.body().getResponse().getTransactionList());
                                                    recyclerView.setAdapter(adapter);
                                                    // The static count is read after the rows are added
                                                    // and before the footer row is appended.
                                                    eMudhraeSign.documentCount = adapter.getItemCount();
                                                    // With 3 pages, page 1 is below the total, so
                                                    // isLastPage stays false and the footer row is
                                                    // added. With a single page, isLastPage becomes true
                                                    // and no footer is shown.
                                                    if (currentPage < totalPages) {
                                                        isLastPage = false;
                                                        adapter.addProgress();
                                                    } else {
                                                        isLastPage = true;
                                                    }
                                                    showState(SHOW_RCV_SHR_DOCS, false, "");
                                                }
                                            } else {
                                                showState(SHOW_ERROR_MSG, true, response.body().getMessage());
                                            }
                                        } else {
                                            showState(SHOW_ERROR_MSG, false, response.body().getMessage());
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.title_device_revoked));

                                        PrefsHelper.putString(ReceivedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentOnboarding = new Intent(ReceivedDocs.this, OnboardUsingMobileNo.class);
                                        // setFlags with NEW_TASK | CLEAR_TASK starts onboarding in
                                        // a cleared task. The download path instead uses addFlags
                                        // with CLEAR_TOP.
                                        intentOnboarding.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intentOnboarding);
                                        finish();
                                    }
                                } else {
                                    // A response with no body shows the server-error text with
                                    // retry.
                                    showState(SHOW_ERROR_MSG, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                showState(SHOW_ERROR_MSG, true, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ApiResponse<ReceivedDocumentList>> call, @NonNull Throwable t) {
                            try {
                                // Transport failures replace the list with the error view.
                                // NoConnectivityException gets the connect-to-internet text;
                                // anything else gets the server-error text.
                                if (t instanceof NoConnectivityException) {
                                    showState(SHOW_ERROR_MSG, true, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    showState(SHOW_ERROR_MSG, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                showState(SHOW_ERROR_MSG, true, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            showState(SHOW_ERROR_MSG, true, getResources().getString(R.string.msg_exception));
        }
    }

    public void fetchNextPage() {
        try {
            // isLoading stays set until the request ends and is cleared on every outcome, so a
            // failed request does not block later scroll-triggered loads.
            final String decryptedRDAccessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ReceivedDocs.this, "__ACCESSTOKEN__", ""));
            final String decryptedRDKycID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ReceivedDocs.this, "__CURRENTKYCID__", ""));
            final String decryptedRDAccountID = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ReceivedDocs.this, "__ACCOUNTID__", ""));
            // The request asks for currentPage + 1, but currentPage advances only on a successful
            // list. A failed page is therefore requested again on the next scroll.
            final PaginatedRequest paginatedRequest = new PaginatedRequest(
                    decryptedRDAccessToken, decryptedRDKycID, String.valueOf(currentPage + 1), decryptedRDAccountID
            );
            VersionedRequest<PaginatedRequest> request = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), paginatedRequest
            );
            Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request), PrefsHelper.getString(ReceivedDocs.this, "__APIURL__", "")))
                    .create(ESignApi.class).listReceivedDocs(request).enqueue(new Callback<ApiResponse<ReceivedDocumentList>>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResponse<ReceivedDocumentList>> call, @NonNull Response<ApiResponse<ReceivedDocumentList>> response) {
                            isLoading = false;
                            try {
                                if (response.body() != null) {
                                    if (response.body().getIsValidUser() == 1) {
                                        if (response.body().getStatus() == 1) {
                                            if (response.body().getResponse().getTransactionList() != null) {
                                                // The footer row is removed before the new rows are
                                                // added. It is added back after them only while more
                                                // pages remain.
                                                adapter.removeProgress();
                                                adapter.addAll(response.body().getResponse().getTransactionList());
                                                eMudhraeSign.documentCount = adapter.getItemCount();
                                                // This is the only place currentPage advances. For
                                                // example, with totalPages 3, loading page 2 leaves
                                                // the footer in place, and loading page 3 sets
                                                // isLastPage to true.
                                                currentPage += 1;
                                                // As with the first page, later pages stop once
                                                // currentPage reaches totalPages.
                                                if (currentPage < totalPages) {
                                                    isLastPage = false;
                                                    adapter.addProgress();
                                                } else {
                                                    isLastPage = true;
                                                }
                                            } else {
                                                // A null list removes the footer and shows a toast.
                                                // currentPage is unchanged, so the same page is
                                                // asked for next time.
                                                adapter.removeProgress();
                                                EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_server_error));
                                            }
                                        } else {
                                            adapter.removeProgress();
                                            EsignUtils.showDarkToast(ReceivedDocs.this, response.body().getMessage());
                                        }
                                    } else {
                                        // An invalid user leads to onboarding without removing the
                                        // footer, since this activity finishes.
                                        EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.title_device_revoked));

                                        PrefsHelper.putString(ReceivedDocs.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentOnboarding = new Intent(ReceivedDocs.this, OnboardUsingMobileNo.class);
                                        intentOnboarding.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intentOnboarding);
                                        finish();
                                    }
                                } else {
                                    adapter.removeProgress();
                                    EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                adapter.removeProgress();
                                EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ApiResponse<ReceivedDocumentList>> call, @NonNull Throwable t) {
                            isLoading = false;
                            try {
                                // Unlike fetchDocuments, a failure here keeps the rows already
                                // loaded and only shows a toast.
                                adapter.removeProgress();
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                adapter.removeProgress();
                                EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures before the call is queued also clear isLoading and the footer, so later
            // scrolls can try again.
            isLoading = false;
            adapter.removeProgress();
            EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Shows the bottom sheet offering to view or share the saved PDF. Showing it also disables the
     * Login launcher component, and onBackPressed and onDestroy enable it again.
     */
    public final void showViewShareDialog(File file) {
        try {
            // The layout is inflated with no parent; the dialog supplies its window and the sizing
            // below.
            View viewShareDialogLayout = getLayoutInflater().inflate(R.layout.component_view_and_share, null);
            viewShareDialog = new Dialog(this, R.style.dalveTixDialogSheet);

            viewShareDialog.setContentView(viewShareDialogLayout);
            viewShareDialog.setCancelable(true);

            // The window is full width, as tall as its content and aligned to the bottom, giving a
            // bottom-sheet look. A null window throws, and the catch shows a toast.
            Window ddWindow = viewShareDialog.getWindow();
            ddWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ddWindow.setGravity(Gravity.BOTTOM);

            viewShareDialog.show();

            AppCompatTextView viewDocument = viewShareDialogLayout.findViewById(R.id.tv_vas_view_document);
            AppCompatTextView shareDocument = viewShareDialogLayout.findViewById(R.id.tv_vas_share_document);

            // Disable the Login component
            getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".prelogin.views.Login"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // Both listeners capture the file just written, so each sheet acts only on its own
            // download.
            viewDocument.setOnClickListener((view) -> openDocument(file, view));
            shareDocument.setOnClickListener((view) -> shareDocument(file, view));

        } catch (Exception e) {
            EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
        }
    }


    private void openDocument(File file, View v) {
        try {
            // From Marshmallow onward the file is shared through a FileProvider content URI, using
            // the package name plus ".fileprovider" as the authority. Older versions use a plain
            // file URI with an explicit application/pdf type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri uri = FileProvider.getUriForFile(ReceivedDocs.this, getPackageName() + ".fileprovider", file);

                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(uri);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(viewIntent, "Open File");

                // The check runs on the inner view intent. If no app can handle it, a toast is
                // shown and no chooser opens.
                if (viewIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    EsignUtils.showDarkToast(ReceivedDocs.this, "Please install the PDF viewer app to preview the document");
                }
            } else {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(viewIntent, "Open File");

                if (viewIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    EsignUtils.showDarkToast(ReceivedDocs.this, "Please install the PDF viewer app to preview the document");
                }
            }
        } catch (Exception e) {
            EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
        }

        // The sheet is dismissed after the try/catch, so it closes whether the chooser opened, a
        // toast was shown or an exception was caught.
        viewShareDialog.dismiss();
    }

    private void shareDocument(@NonNull File file, View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri uri = FileProvider.getUriForFile(ReceivedDocs.this, getPackageName() + ".fileprovider", file);

                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                // The strings are the ACTION_SEND action and the EXTRA_STREAM key. The attachment
                // is marked application/pdf, and the chooser lists apps that accept it.
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.setType("application/pdf");
                startActivity(Intent.createChooser(shareIntent, "Share via..."));
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                shareIntent.setType("application/pdf");
                startActivity(Intent.createChooser(shareIntent, "Share via..."));
            }
        } catch (Exception e) {
            EsignUtils.showDarkToast(ReceivedDocs.this, getResources().getString(R.string.msg_exception));
        }

        // As in openDocument, the sheet closes whatever happened above.
        viewShareDialog.dismiss();
    }


    /**
     * errorMsg is used only by the default error branch. showErrorBtn decides whether retry stays
     * visible there.
     */
    public final void showState(int screenState, boolean showErrorBtn, String errorMsg) {
        switch (screenState) {
            case SHOW_RCV_SHIMMER:
                setGroupsVisibleShimmer();
                break;

            case SHOW_RCV_SHR_DOCS:
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setViewsVisible(false, errorMessage);
                EsignUtils.setViewsVisible(false, retryButton);
                EsignUtils.setGroupsVisible(true, recyclerView);
                break;

            default:
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setGroupsVisible(false, recyclerView);
                EsignUtils.setViewsVisible(true, errorMessage);
                EsignUtils.setViewsVisible(true, retryButton);
                errorMessage.setText(errorMsg);
                // The retry button was just made visible; this call leaves it visible only when
                // showErrorBtn is true.
                EsignUtils.setViewsVisible(showErrorBtn, retryButton);
                break;
        }
    }

    private void setGroupsVisibleShimmer() {
        EsignUtils.setGroupsVisible(true, shimmerLayout);
        EsignUtils.setViewsVisible(false, errorMessage);
        EsignUtils.setViewsVisible(false, retryButton);
        EsignUtils.setGroupsVisible(false, recyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow goes through onBackPressed, so it also finishes the activity and
        // re-enables Login. super is still called and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the activity is finished directly. The Login
        // component is then set to enabled, and onDestroy repeats the same setting.
        this.finish();
        // Re-enable the Login component
        getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".prelogin.views.Login"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onDestroy() {
        // Re-enable the Login component however the screen is left
        getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName() + ".prelogin.views.Login"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // The Login component is enabled before super.onDestroy, with DONT_KILL_APP so the change
        // does not stop the app's process.
        super.onDestroy();
    }

}
