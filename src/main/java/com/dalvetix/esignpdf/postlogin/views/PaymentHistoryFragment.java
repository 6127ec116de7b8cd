/*
 * Shows the user's payment history as a paged list, fetched from an authenticated XML endpoint,
 * with a popup menu on each row to download its invoice or recheck its payment. A full reload
 * starts each time the fragment becomes visible and whenever retry is pressed. loadFirstPage
 * clears the adapter and fetches page 1, and an endless scroll listener then raises page and calls
 * loadNextPage while the loading and hasMore flags allow it. Every request carries identifiers and
 * an access token read from preferences and decrypted with the keystore helper, and an
 * invalid-token reply sends the user back to onboarding. The page, loading, hasMore, totalPages
 * and userVisible fields are shared between the scroll listener and the network callbacks, and
 * most callback branches update the UI only while isAdded and userVisible both hold.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.EndlessScrollListener;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.adapters.PaymentHistoryAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.PaymentStatusRequest;
import com.dalvetix.esignpdf.webapi.models.response.DownloadInvoiceModel;
import com.dalvetix.esignpdf.webapi.models.response.RecheckPaymentResponse;
import com.dalvetix.esignpdf.webapi.models.response.paymennthistory.PaymentHistoryItem;
import com.dalvetix.esignpdf.webapi.models.response.paymennthistory.PaymentHistoryResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The progress dialog, layout manager and adapter are all built from the context field, so
 * onAttach must have stored it before onCreateView runs.
 */
public class PaymentHistoryFragment extends Fragment {

    /**
     * Stored in onAttach and used by every request builder, preference read and toast below; it is
     * null until the fragment is attached.
     */
    public Context context;
    /**
     * Holds the loaded rows plus, while more pages remain, one trailing progress footer row
     * managed through addProgress and removeProgress.
     */
    public PaymentHistoryAdapter adapter;
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public AppCompatTextView errorMessage;
    public Button retryButton;

    /**
     * Set by onLoadMore and cleared by the next-page callbacks or the offline branch, and reported
     * to the scroll listener through isLoading.
     */
    public boolean loading = false;
    // true once the last page has been loaded
    public boolean hasMore = false;
    /**
     * Computed only from the first page's total count, and compared with page after each later
     * page.
     */
    public int totalPages;
    /**
     * One-based page number sent in the request, raised before a next-page request and lowered
     * again on most failures, so it names the last page that loaded.
     */
    public int page;

    /**
     * Mirrors the latest setUserVisibleHint value, and callbacks that find it false drop their
     * results, so a reply that arrives after the user has left this page changes nothing on
     * screen.
     */
    public boolean userVisible = false;

    /**
     * Set both when the menu opens and again when one of its items is clicked.
     */
    public PaymentHistoryItem selectedItem;
    /**
     * Modal spinner shown by onMenuItemClicked while a download or recheck runs, and dismissed by
     * those requests' callbacks.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View paymentHistoryView = inflater.inflate(R.layout.fragment_payment_history, container, false);
        // If any setup step throws, a toast is shown and the view is returned with only the steps
        // before the failure wired up.
        try {
            progressDialog = new ProgressDialog(context, R.style.dalveTixProgressDialogStyle);
            shimmerLayout = paymentHistoryView.findViewById(R.id.shimmer_sd_payment_history);
            errorMessage = paymentHistoryView.findViewById(R.id.tv_sd_ph_error_msg);
            retryButton = paymentHistoryView.findViewById(R.id.btn_sd_ph_retry);
            recyclerView = paymentHistoryView.findViewById(R.id.rv_sd_payment_history);
            // The list's own size does not change with its contents, which lets the RecyclerView
            // skip re-measuring itself when items are added.
            recyclerView.setHasFixedSize(true);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter reports a click on a row's options icon together with the row position,
            // and that position is later used to look the item up again.
            adapter = new PaymentHistoryAdapter(context, (v, position) -> {
                onItemOptionsClicked(v, position);
            });
            recyclerView.setAdapter(adapter);
            retryButton.setOnClickListener(this::retry);
            // The listener asks isLastPage and isLoading before it calls onLoadMore, so the two
            // flags below decide when another page is requested.
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {

                // Runs after the short delay and checks connectivity at that moment, not when the
                // scroll happened.
                private void loadPage() {
                    if (NetworkUtils.isNetworkAvailable(requireContext())) {
                        loadNextPage();
                    } else {
                        // Without a connection the footer row is removed and a toast is shown.
                        // page goes back to the last loaded page.
                        loading = false;
                        page = page - 1;
                        adapter.removeProgress();
                        EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_server_error));
                    }
                }

                @Override
                public void onLoadMore() {
                    // loading is set before the delay, so isLoading already reports true during
                    // the 150 ms wait and page is raised only once per request.
                    loading = true;
                    page = page + 1;
                    // A Handler built without a Looper binds to the current thread's Looper, so
                    // loadPage runs on the same UI thread as the scroll callback.
                    new Handler().postDelayed(this::loadPage, 150);
                }

                @Override
                public boolean isLastPage() {
                    return hasMore;
                }

                @Override
                public boolean isLoading() {
                    return loading;
                }
            });
        } catch (Exception e) {
            // Uses the stored context rather than requireContext so that the toast still gets a
            // context while the view is only partly set up.
            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
        }
        return paymentHistoryView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the whole attachment, because callbacks arriving later use this field instead
        // of asking the fragment for its context.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                loadFirstPage();
            } else {
                showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    /**
     * Bound to the retry button, and follows the same path as becoming visible: reload page 1, or
     * show the offline message again with retry still available.
     */
    private void retry(View v) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadFirstPage();
        } else {
            showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    private void onItemOptionsClicked(View v, int position) {
        // Looks the item up by its current adapter position at the moment of the click.
        showItemMenu(v, position, adapter.getItem(position).getPaymentStatus());
    }

    /**
     * The menu is anchored to the row's options icon, and its download and recheck entries are
     * shown or hidden for the item at that position.
     */
    public final void showItemMenu(View itemView, int position, String paymentStatus) {
        PopupMenu optionsMenu = new PopupMenu(context, itemView.findViewById(R.id.iv_sd_item_options));
        optionsMenu.inflate(R.menu.menu_payment_history);

        selectedItem = adapter.getItem(position);

        // download is only offered when the item has invoice details
        if (selectedItem.getPaymentTxnID().equalsIgnoreCase("") && selectedItem.getInvoiceNo().equalsIgnoreCase("")) {
            optionsMenu.getMenu().findItem(R.id.menu_download).setVisible(false);
        } else {
            optionsMenu.getMenu().findItem(R.id.menu_download).setVisible(true);
        }

        // Status "0" shows the recheck entry, "1" and "2" hide it, and any other value, empty
        // included, leaves the visibility defined in the menu resource.
        if (!selectedItem.getPaymentStatus().equalsIgnoreCase("")) {
            switch (selectedItem.getPaymentStatus()) {
                case "0":
                    optionsMenu.getMenu().findItem(R.id.menu_recheck_payment).setVisible(true);
                    break;

                case "1":
                case "2":
                    optionsMenu.getMenu().findItem(R.id.menu_recheck_payment).setVisible(false);
                    break;
            }
        }


        // The listener captures the position, so the click handler reads the item at that same
        // position.
        optionsMenu.setOnMenuItemClickListener(item -> onMenuItemClicked(position, item));
        optionsMenu.show();
    }

    private boolean onMenuItemClicked(int position, MenuItem menuItem) {
        // The item is fetched again at click time, so it reflects the adapter's contents when the
        // entry is chosen.
        selectedItem = adapter.getItem(position);

        if (menuItem.getItemId() == R.id.menu_download) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // setContentView is called after show to replace the dialog's default content with
                // the custom layout, and cancelling is turned off so the dialog stays up until a
                // callback dismisses it.
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // Arguments follow downloadInvoice's order: invoice number, invoice serial number,
                // then transaction id.
                downloadInvoice(adapter.getItem(position).getInvoiceNo(), adapter.getItem(position).getInvoiceSlno(), adapter.getItem(position).getPaymentTxnID());
            } else {
                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_connect_to_internet));
            }
        } else if (menuItem.getItemId() == R.id.menu_recheck_payment) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // The item's invoice serial number is what goes in as recheckPayment's txnId
                // argument.
                recheckPayment(adapter.getItem(position).getInvoiceSlno());
            } else {
                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_connect_to_internet));
            }
        }

        // Returning false tells the popup menu that the click was not consumed.
        return false;
    }

    public void loadFirstPage() {
        try {
            // The adapter is cleared before page is reset, so page 1's results replace the list
            // instead of being appended to it.
            adapter.clear();
            page = 1;

            // The XML body combines the decrypted KYC id, access token and account id with an ISO
            // timestamp, a fresh transaction id and the page number; the same string is given to
            // the service factory and sent as the body.
            String paymentHistoryReqString = XmlRequestBuilder.buildPaymentHistoryRequest(EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__CURRENTKYCID__", "")), EsignUtils.timestampIso(),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCESSTOKEN__", "")), EsignUtils.generateTransactionId(),
                    String.valueOf(page), EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCOUNTID__", "")));
            // The base URL is read from preferences on every call, not stored in a field.
            ApiClient.createAuthenticatedXmlService(paymentHistoryReqString, PrefsHelper.getString(getContext(),"__APIURL__","")).create(ESignApi.class)
                    .getPaymentHistory(RequestBody.create(paymentHistoryReqString, MediaType.parse("application/xml")))
                    .enqueue(new Callback<PaymentHistoryResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<PaymentHistoryResponse> call, @NonNull Response<PaymentHistoryResponse> response) {
                            try {
                                // Checks run in order: a body exists, then the token flag is "1",
                                // then the status is "1"; each failed check has its own branch
                                // below.
                                if(response.body() != null){
                                    if(response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            // five records per page
                                            totalPages = (int) Math.ceil(Float.parseFloat(response.body().getTotalCount()) / 5.0F);
                                            // A missing item list is shown as the no-records
                                            // message without a retry button.
                                            if(response.body().getPaymentHistoryList().getPaymentHistoryItem() != null){
                                                if(isAdded() && userVisible){
                                                    adapter.addAll(response.body().getPaymentHistoryList().getPaymentHistoryItem());
                                                    // The same adapter is set on the list again after
                                                    // its items have been replaced.
                                                    recyclerView.setAdapter(adapter);
                                                    // The shared static count is read before
                                                    // addProgress, so it counts only real rows and not
                                                    // the footer.
                                                    eMudhraeSign.paymentHistoryCount = adapter.getItemCount();
                                                    // Page 1 of 3 adds the footer and leaves hasMore
                                                    // false so scrolling can fetch page 2, while page 1
                                                    // of 1 sets hasMore true and adds no footer.
                                                    if (page < totalPages) {
                                                        hasMore = false;
                                                        adapter.addProgress();
                                                    } else {
                                                        hasMore = true;
                                                    }
                                                    showState(2, false, "");
                                                }
                                            }else {
                                                if(isAdded() && userVisible){
                                                    showState(3, false, getResources().getString(R.string.title_no_records));
                                                }
                                            }
                                        } else {
                                            if(isAdded() && userVisible){
                                                // A reply whose status is not "1" shows the server's
                                                // own error text, with no retry button.
                                                showState(3, false, response.body().getErrorMessage());
                                            }
                                        }
                                    }else {
                                        // An invalid token shows the server message, turns off the
                                        // high-security preference, and starts onboarding with
                                        // NEW_TASK and CLEAR_TASK, which empties the back stack
                                        // before the hosting activity finishes.
                                        if(isAdded() && userVisible) {
                                            EsignUtils.showDarkToast(context, response.body().getErrorMessage());
                                            PrefsHelper.putString(context, "__ISHIGHSECURITYENABLED__", "false");
                                            Intent i = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            requireActivity().finish();
                                        }
                                    }
                                }else {
                                    // An empty body is treated as a server error, and retry is
                                    // offered.
                                    if(isAdded() && userVisible)
                                        showState(3, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                // Catches failures while reading the reply, such as a total count
                                // that does not parse.
                                if(isAdded() && userVisible)
                                    showState(3, true, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<PaymentHistoryResponse> call, @NonNull Throwable throwable) {
                            try {
                                // The connectivity layer raises NoConnectivityException when there
                                // is no network, which gets the connect-to-internet message; any
                                // other failure gets the server-error message.
                                if (throwable instanceof NoConnectivityException) {
                                    if(isAdded() && userVisible)
                                        showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    if(isAdded() && userVisible)
                                        showState(3, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                if(isAdded() && userVisible)
                                    showState(3, true, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches failures while building the request, such as key decryption, and shows the
            // exception message with retry.
            if(isAdded() && userVisible)
                showState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Requests the page number that onLoadMore has already raised, and reuses totalPages from the
     * first page without recomputing it.
     */
    public final void loadNextPage() {
        try {
            String paymentHistoryReqString = XmlRequestBuilder.buildPaymentHistoryRequest(EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__CURRENTKYCID__", "")), EsignUtils.timestampIso(),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCESSTOKEN__", "")), EsignUtils.generateTransactionId(), String.valueOf(page),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCOUNTID__", "")));

            ApiClient.createAuthenticatedXmlService(paymentHistoryReqString, PrefsHelper.getString(getContext(),"__APIURL__",""))
                    .create(ESignApi.class)
                    .getPaymentHistory(RequestBody.create(paymentHistoryReqString, MediaType.parse("application/xml")))
                    .enqueue(new Callback<PaymentHistoryResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<PaymentHistoryResponse> call, @NonNull Response<PaymentHistoryResponse> response) {
                            try {
                                // loading is cleared first, whatever the outcome, so the scroll
                                // listener may ask again once this reply has been handled.
                                loading = false;
                                if(response.body() != null){
                                    if(response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            if(isAdded() && userVisible){
                                                List<PaymentHistoryItem> responseList = response.body().getPaymentHistoryList().getPaymentHistoryItem();
                                                // The footer is removed before new rows are
                                                // appended, so it ends up at the bottom again or
                                                // disappears on the last page.
                                                adapter.removeProgress();
                                                adapter.addAll(responseList);
                                                eMudhraeSign.paymentHistoryCount = adapter.getItemCount();
                                                // On the last page, for example page 3 of 3, hasMore
                                                // becomes true and no footer row is added.
                                                if (page < totalPages) {
                                                    hasMore = false;
                                                    adapter.addProgress();
                                                } else {
                                                    hasMore = true;
                                                }
                                            }
                                        } else {
                                            if(isAdded() && userVisible){
                                                // These two error codes show the device-revoked
                                                // message and take the same exit to onboarding as an
                                                // invalid token.
                                                if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                                    EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.title_device_revoked));
                                                    PrefsHelper.putString(getActivity(), "__ISHIGHSECURITYENABLED__", "false");
                                                    Intent i = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(i);
                                                    requireActivity().finish();
                                                }else {
                                                    // Any other error removes the footer and steps page
                                                    // back, so the next scroll asks for the same page
                                                    // again.
                                                    adapter.removeProgress();
                                                    page = page - 1;
                                                    EsignUtils.showDarkToast(requireContext(), response.body().getErrorMessage());
                                                }
                                            }
                                        }
                                    }else {
                                        if(isAdded() && userVisible){
                                            EsignUtils.showDarkToast(requireContext(), response.body().getErrorMessage());
                                            PrefsHelper.putString(getActivity(), "__ISHIGHSECURITYENABLED__", "false");
                                            Intent i = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            requireActivity().finish();
                                        }
                                    }
                                }else {
                                    // An empty body is handled like a server error: the footer is
                                    // removed and page steps back.
                                    if(isAdded() && userVisible){
                                        adapter.removeProgress();
                                        page = page - 1;
                                        EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_server_error));
                                    }
                                }
                            } catch (Exception e) {
                                // A failure while reading the reply removes the footer and shows
                                // the exception toast.
                                if(isAdded() && userVisible){
                                    adapter.removeProgress();
                                    EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_exception));
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<PaymentHistoryResponse> call, @NonNull Throwable throwable) {
                            try {
                                // Network failures clear loading, remove the footer and step page
                                // back before choosing a message by failure type.
                                loading = false;
                                if(isAdded() && userVisible){
                                    adapter.removeProgress();
                                    page = page - 1;
                                    if (throwable instanceof NoConnectivityException) {
                                        EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_no_internet));
                                    } else {
                                        EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_server_error));
                                    }
                                }
                            } catch (Exception e) {
                                if(isAdded() && userVisible){
                                    adapter.removeProgress();
                                    EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_exception));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while building the request also clears loading and, when the fragment is
            // still shown, steps page back so the same page can be requested again.
            loading = false;
            if(isAdded() && userVisible) {
                adapter.removeProgress();
                page = page - 1;
                EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_exception));
            }
        }
    }

    /**
     * The caller shows the progress dialog before this runs; onResponse dismisses it first thing,
     * while the failure paths dismiss it only while the fragment is added and visible.
     */
    public final void downloadInvoice(String invoiceNo, String invoiceSerialNo, String txnId) {
        try {
            String reqString =
                    XmlRequestBuilder.buildDownloadInvoiceRequest(EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__CURRENTKYCID__", "")), EsignUtils.timestampIso(),
                            EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCESSTOKEN__", "")), EsignUtils.generateTransactionId(),
                            invoiceNo, txnId, invoiceSerialNo,EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCOUNTID__", "")));

            ApiClient.createAuthenticatedXmlService(reqString, PrefsHelper.getString(context,"__APIURL__","")).create(ESignApi.class)
                    .downloadInvoice(RequestBody.create(reqString, MediaType.parse("application/xml"))).enqueue(new Callback<DownloadInvoiceModel>() {
                @Override
                public void onResponse(@NonNull Call<DownloadInvoiceModel> call, @NonNull Response<DownloadInvoiceModel> response) {
                    // Dismissed before the reply is read, so the dialog closes whatever the reply
                    // contains.
                    progressDialog.dismiss();
                    try {
                        if(response.body() != null){
                            if(response.body().getIsValidAccessToken().equalsIgnoreCase("1")){
                                if(response.body().getStatus().equalsIgnoreCase("1")){
                                    if(isAdded() && userVisible) {
                                        // the invoice arrives as a Base64 encoded PDF
                                        String invoice_base64 = response.body().getInvoicePDF();
                                        // This directory is created here when it is absent.
                                        // The file name joins invoice number and
                                        // transaction id, e.g. "A1" and "T9" give
                                        // Invoice/A1_T9.pdf, and an existing file of that name is
                                        // overwritten.
                                        String dirpath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Invoice";
                                        new File(dirpath).mkdirs();
                                        String filepath = dirpath + File.separator + invoiceNo + "_" + txnId + ".pdf";
                                        // try-with-resources closes the stream even if the write
                                        // fails, and Base64 decoding with NO_WRAP throws on
                                        // malformed input, which ends in the exception toast
                                        // below.
                                        try (FileOutputStream fos = new FileOutputStream(filepath)) {
                                            fos.write(Base64.decode(invoice_base64, Base64.NO_WRAP));
                                        }
                                        // Existence is checked after the write, and a missing file
                                        // is reported as a server error.
                                        File file = new File(filepath);
                                        if (file.exists()) {
                                            // From API level 23 (Android M) on, the file is shared
                                            // as a content URI through FileProvider, whose
                                            // authority is the package name plus ".fileprovider";
                                            // getUriForFile throws if no provider with that
                                            // authority is configured.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                Uri path = FileProvider.getUriForFile(context,
                                                        context.getPackageName() + ".fileprovider", file);
                                                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                                                intentUrl.setData(path);
                                                intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // Gives the chosen viewer permission to read the
                                                // content URI.
                                                intentUrl.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                // The chooser lets the user pick which installed app
                                                // opens the invoice.
                                                Intent intent = Intent.createChooser(intentUrl, "Open File");
                                                // resolveActivity is checked on the inner view
                                                // intent, and when no app can handle it the
                                                // install-a-PDF-viewer toast is shown instead.
                                                if (intentUrl.resolveActivity(context.getPackageManager()) != null) {
                                                    startActivity(intent);
                                                } else {
                                                    EsignUtils.showDarkToast(context, getResources().getString(R.string.title_install_pdf_viewer));
                                                }
                                            } else {
                                                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                                                // Below Android M, the file is passed as a file
                                                // URI and typed as PDF.
                                                intentUrl.setDataAndType(Uri.fromFile(file), "application/pdf");
                                                intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // NEW_TASK is added on this branch when the viewer
                                                // activity is started.
                                                intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                Intent intent = Intent.createChooser(intentUrl, "Open File");
                                                if (intentUrl.resolveActivity(context.getPackageManager()) != null) {
                                                    startActivity(intent);
                                                } else {
                                                    EsignUtils.showDarkToast(context, getResources().getString(R.string.title_install_pdf_viewer));
                                                }
                                            }
                                        } else {
                                            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_server_error));
                                        }
                                    }
                                }else{
                                    if(isAdded() && userVisible){

                                        // A status other than "1" shows the server's error text,
                                        // and the file is left untouched.
                                        EsignUtils.showDarkToast(context, response.body().getErrorMessage());

                                    }
                                }
                            }else {
                                // On an invalid token this branch opens onboarding with CLEAR_TOP
                                // and NEW_TASK and finishes the activity, and it leaves the
                                // high-security preference as it is.
                                if(isAdded() && userVisible){
                                    EsignUtils.showDarkToast(context, response.body().getErrorMessage());
                                    Intent i = new Intent(context, OnboardUsingMobileNo.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    requireActivity().finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if(isAdded() && userVisible)
                            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<DownloadInvoiceModel> call, @NonNull Throwable throwable) {
                    try {
                        if(isAdded() && userVisible){
                            progressDialog.dismiss();
                            if (throwable instanceof NoConnectivityException) {
                                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_no_internet));
                            } else {
                                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_server_error));
                            }
                        }
                    } catch (Exception e) {
                        if(isAdded() && userVisible){
                            progressDialog.dismiss();
                            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
                        }
                    }
                }
            });
        } catch (Exception e) {
            if(isAdded() && userVisible){
                progressDialog.dismiss();
                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
            }

        }
    }

    /**
     * Unlike the list and invoice calls, this request is a JSON object sent through the Gson
     * service, and its JSON form is passed to the service factory as well.
     */
    public final void recheckPayment(String txnId) {
        try {
            // The request holds the version text constant, a timestamp, a fresh transaction id,
            // the decrypted KYC id and access token, the given id and the decrypted account id.
            PaymentStatusRequest paymentStatusReq = new PaymentStatusRequest(EsignUtils.version4Text,
                    EsignUtils.timestampIso(), EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCESSTOKEN__", "")),
                    txnId, EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCOUNTID__", "")));


            ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(paymentStatusReq), PrefsHelper.getString(context,"__APIURL__","")).create(ESignApi.class)
                    .recheckPaymentStatus(paymentStatusReq).enqueue(new Callback<RecheckPaymentResponse>() {
                @Override
                public void onResponse(@NonNull Call<RecheckPaymentResponse> call, @NonNull Response<RecheckPaymentResponse> response) {
                    try {
                        // Dismissed inside the try, so the exception branch below dismisses the
                        // dialog a second time.
                        progressDialog.dismiss();
                        if(response.body() != null){
                            // With status "1", the list reloads only when the recheck is "success"
                            // and the payment status is "1", and any other combination leaves the
                            // screen as it is without a message.
                            if(response.body().getStatus().equalsIgnoreCase("1")){
                                if(response.body().getRecheckStatus().equalsIgnoreCase("success")) {
                                    if (response.body().getPaymentStatus().equalsIgnoreCase("1")) {
                                        if(isAdded() && userVisible)
                                            loadFirstPage();
                                    }
                                }
                            }else {
                                // A status other than "1" still reloads the list from page 1 and
                                // then shows the server's error text.
                                if(isAdded() && userVisible) {
                                    loadFirstPage();
                                    EsignUtils.showDarkToast(context, response.body().getErrorMessage());
                                }
                            }
                        }else {
                            // An empty body only shows a toast, and the list is not reloaded.
                            if(isAdded() && userVisible)
                                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if(isAdded() && userVisible) {
                            progressDialog.dismiss();
                            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<RecheckPaymentResponse> call, @NonNull Throwable throwable) {
                    // Network failures close the dialog and pick a message by failure type, as the
                    // other requests do.
                    try {
                        if(isAdded() && userVisible){
                            progressDialog.dismiss();
                            if (throwable instanceof NoConnectivityException) {
                                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_no_internet));
                            } else {
                                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_server_error));
                            }
                        }
                    } catch (Exception e) {
                        if(isAdded() && userVisible){
                            progressDialog.dismiss();
                            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
                        }
                    }
                }
            });
        } catch (Exception e) {
            if(isAdded() && userVisible){
                progressDialog.dismiss();
                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
            }

        }
    }

    // state 1: loading shimmer, state 2: list, otherwise: error message with optional retry button
    public final void showState(int state, boolean button, String msg) {
        if (state == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessage);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, recyclerView);
        } else if (state == 2) {
            // shimmer stops on leaving the loading state; state 1 makes the shimmer visible but
            // does not start it itself.
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessage);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, recyclerView);
        } else {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, recyclerView);
            EsignUtils.setViewsVisible(true, errorMessage);
            EsignUtils.setViewsVisible(true, retryButton);
            // The message is set before the retry button's visibility is decided.
            errorMessage.setText(msg);
            // This last call overrides the visibility set two lines up, so the retry button shows
            // only when button is true.
            EsignUtils.setViewsVisible(button, retryButton);
        }
    }
}
