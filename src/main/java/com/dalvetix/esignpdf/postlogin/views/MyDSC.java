/*
 * Shows the signed-in user's certificate list in a loading, data or error state, and lets the user
 * send one of four server-side actions on a certificate. Each resume, pull-to-refresh or retry
 * runs loadCertificates, which checks connectivity, shows the shimmer and calls fetchCertificates.
 * The response is sorted into the adapter or turned into an error message through updateViewState.
 * Tapping a row's options runs onOptionsClick, then onActionClick and onActionConfirmed.
 * performDscAction sends the request behind the shared progressDialog and reloads the list on
 * success. In either flow, a response flagging the user as invalid goes to onDeviceRevoked, which
 * restarts onboarding in a new task.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.DscListAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.AccountTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.dsc.DscRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.reissuedsc.ReissueDscRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.revokedsc.RevokeDscRequest;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.getdscdetails.DscDetail;
import com.dalvetix.esignpdf.webapi.models.response.v2.getdscdetails.DscDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.UserValidationResponse;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The user's certificates, newest application first. A row's options icon opens the actions the
 * server allows for that certificate (revoke, reissue, issue under CCA Root 2014 or 2022); each
 * action is confirmed, sent, and followed by a fresh load of the list.
 */
public class MyDSC extends AppCompatActivity {
    // Action codes for the row sheet
    public static final int ACTION_REVOKE = 1;
    /**
     * These codes travel from the sheet's click listeners through onActionClick and
     * onActionConfirmed to performDscAction. Only ACTION_REVOKE selects a different request type.
     * Any code other than 1, 2 or 3 falls into the last branch of each if-chain, so it behaves as
     * ACTION_ROOT_2022.
     */
    public static final int ACTION_REISSUE = 2;
    public static final int ACTION_ROOT_2014 = 3;
    public static final int ACTION_ROOT_2022 = 4;

    /**
     * The view fields below are assigned once in onCreate and read without null checks by every
     * later method.
     */
    public LinearLayoutCompat mainLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ShimmerFrameLayout shimmerLayout;
    public AppCompatTextView errorText;
    public Button retryButton;
    public RecyclerView recyclerView;
    /**
     * Holds the displayed rows. fetchCertificates clears and refills it, and onOptionsClick reads
     * a row from it by position.
     */
    public DscListAdapter adapter;
    /**
     * One instance is reused for every action request. onActionConfirmed shows it, and each
     * outcome in performDscAction dismisses it.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below can find its views.
        setContentView(R.layout.activity_my_dsc);
        // Any exception during setup ends in a generic toast; the activity stays open.
        try {
            Toolbar myToolbar = findViewById(R.id.toolbar_my_dsc);
            setSupportActionBar(myToolbar);
            if (getSupportActionBar() != null) {
                // The action bar title is blanked because the layout's own TextView carries the
                // visible title.
                getSupportActionBar().setTitle("");
                AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setText(getResources().getString(R.string.title_my_dsc));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_my_dsc);
            shimmerLayout = findViewById(R.id.shimmer_view_my_dsc);
            errorText = findViewById(R.id.tv_my_dsc_error_msg);
            retryButton = findViewById(R.id.btn_my_dsc_retry);
            recyclerView = findViewById(R.id.rv_my_dsc);
            mainLayout = findViewById(R.id.ll_my_dsc_main);

            // Pull-to-refresh and retry both end in loadCertificates, differing only in whether
            // the swipe spinner must be stopped.
            swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
            retryButton.setOnClickListener(this::onRetryClick);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter receives a callback, so a tap on a row's options icon reaches
            // onOptionsClick with that row's position.
            adapter = new DscListAdapter(this, this::onOptionsClick);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home arrow, enabled in onCreate, is handled like the back key; the item still passes
        // to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including the first start after onCreate and any
        // return from another screen. Passing false leaves the swipe spinner alone.
        loadCertificates(false);
    }

    private void onRefresh() {
        // Passing true makes each result path stop the spinner the swipe gesture started.
        loadCertificates(true);
    }

    private void onRetryClick(View view) {
        loadCertificates(false);
    }

    /**
     * Opens the sheet with the actions the server marks as allowed for the tapped certificate.
     */
    private void onOptionsClick(View view, int position) {
        try {
            // The row is read once and captured by the listeners below, so the sheet acts on this
            // certificate even if the list reloads while it is open.
            DscDetail item = adapter.getItem(position);
            // The sheet is inflated without a parent because it becomes the dialog's whole
            // content.
            View sheetView = getLayoutInflater().inflate(R.layout.component_my_dsc_options, null);
            Dialog optionsSheet = new Dialog(MyDSC.this, R.style.dalveTixDialogSheet);
            optionsSheet.setContentView(sheetView);
            optionsSheet.setCancelable(true);
            // Full width, wrap-content height and bottom gravity make a plain Dialog sit like a
            // bottom sheet. requireNonNull turns a missing window into an exception that the catch
            // below reports.
            Objects.requireNonNull(optionsSheet.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionsSheet.getWindow().setGravity(Gravity.BOTTOM);

            AppCompatTextView applicationIdView = sheetView.findViewById(R.id.tv_mdo_application_id);
            TextInputEditText remarksInput = sheetView.findViewById(R.id.tie_mdo_remarks);
            AppCompatTextView revokeOption = sheetView.findViewById(R.id.tv_mdo_revoke);
            AppCompatTextView reissueOption = sheetView.findViewById(R.id.tv_mdo_reissue);
            AppCompatTextView root2014Option = sheetView.findViewById(R.id.tv_mdo_issue_root_2014);
            AppCompatTextView root2022Option = sheetView.findViewById(R.id.tv_mdo_issue_root_2022);
            AppCompatImageView closeButton = sheetView.findViewById(R.id.iv_mdo_close);

            applicationIdView.setText(String.format(getResources().getString(R.string.title_application_id_with_value), item.getApplicationId()));
            // Each option is visible only when its own server flag is "1".
            EsignUtils.setViewsVisible(isAllowed(item.getIsRevokable()), revokeOption);
            EsignUtils.setViewsVisible(isAllowed(item.getIsReissuable()), reissueOption);
            EsignUtils.setViewsVisible(isAllowed(item.getIsIssueRoot2014()), root2014Option);
            EsignUtils.setViewsVisible(isAllowed(item.getIsIssueRoot2022()), root2022Option);

            // When no flag is "1", the dialog built above is never shown; the user gets a toast
            // instead.
            if (!isAllowed(item.getIsRevokable()) && !isAllowed(item.getIsReissuable())
                    && !isAllowed(item.getIsIssueRoot2014()) && !isAllowed(item.getIsIssueRoot2022())) {
                EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.title_no_dsc_actions));
                return;
            }

            // All four listeners share remarksInput, so the remarks are read when an option is
            // tapped, not when the sheet opens.
            revokeOption.setOnClickListener(v -> onActionClick(optionsSheet, remarksInput, item, ACTION_REVOKE));
            reissueOption.setOnClickListener(v -> onActionClick(optionsSheet, remarksInput, item, ACTION_REISSUE));
            root2014Option.setOnClickListener(v -> onActionClick(optionsSheet, remarksInput, item, ACTION_ROOT_2014));
            root2022Option.setOnClickListener(v -> onActionClick(optionsSheet, remarksInput, item, ACTION_ROOT_2022));
            closeButton.setOnClickListener(v -> optionsSheet.dismiss());
            optionsSheet.show();
        } catch (Exception e) {
            EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Only the exact string "1" allows an action. null, "0", "" or "true" all count as not
     * allowed. Ignoring case changes nothing for a digit.
     */
    private static boolean isAllowed(String flag) {
        return flag != null && flag.equalsIgnoreCase("1");
    }

    /**
     * Remarks are required. The action is confirmed before anything is sent.
     */
    private void onActionClick(Dialog optionsSheet, TextInputEditText remarksInput, DscDetail item, int action) {
        // Trimming makes whitespace-only remarks count as empty, and the trimmed text is what gets
        // sent.
        String remarks = Objects.requireNonNull(remarksInput.getText()).toString().trim();
        // On empty remarks the sheet stays open, so the user can type and tap the option again.
        if (remarks.equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.title_dsc_remarks_validation));
            return;
        }
        // The sheet closes only after the remarks pass, before the confirmation appears.
        optionsSheet.dismiss();
        String confirmation;
        // Each confirmation string is later formatted with the certificate's application id.
        if (action == ACTION_REVOKE) {
            confirmation = getResources().getString(R.string.title_revoke_dsc_confirmation);
        } else if (action == ACTION_REISSUE) {
            confirmation = getResources().getString(R.string.title_reissue_dsc_confirmation);
        } else if (action == ACTION_ROOT_2014) {
            confirmation = getResources().getString(R.string.title_issue_root_2014_confirmation);
        } else {
            confirmation = getResources().getString(R.string.title_issue_root_2022_confirmation);
        }
        try {
            View dialogView = LayoutInflater.from(MyDSC.this).inflate(R.layout.dialog_alert_message, findViewById(R.id.ll_alert_dialog_main));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            AppCompatTextView alertMsgTextView = dialogView.findViewById(R.id.tv_alert_msg);
            alertMsgTextView.setText(String.format(confirmation, item.getApplicationId()));
            // Not cancelable, so only Yes or No closes it. Yes forwards the remarks and action
            // captured here.
            builder.setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.title_yes), (dialog, which) -> onActionConfirmed(dialog, item, remarks, action))
                    .setNegativeButton(getResources().getString(R.string.title_no), (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } catch (Exception e) {
            EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_exception));
        }
    }

    private void onActionConfirmed(DialogInterface dialog, DscDetail item, String remarks, int action) {
        // The confirmation is dismissed before the connectivity check, so it closes even when
        // nothing is sent.
        dialog.dismiss();
        // Connectivity is checked again because time has passed since the list loaded. When
        // offline, only a toast appears and the progress dialog is never shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            // Set after show(), so the custom layout replaces the one the dialog installs when it
            // is first shown.
            progressDialog.setContentView(R.layout.component_progress_dialog);
            // Made non-cancelable so the user cannot dismiss it while the request runs;
            // performDscAction's callbacks close it.
            progressDialog.setCancelable(false);
            performDscAction(item, remarks, action);
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Called when the server flags the user as invalid. The clear-task flags with a new task
     * remove every activity in the current task, so back cannot return here after onboarding
     * starts.
     */
    public final void onDeviceRevoked() {
        EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.title_device_revoked));
        // The flag is stored as the string "false", not as a boolean.
        PrefsHelper.putString(MyDSC.this, "__ISHIGHSECURITYENABLED__", "false");
        Intent deviceRevoked = new Intent(MyDSC.this, OnboardUsingMobileNo.class);
        deviceRevoked.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(deviceRevoked);
        finish();
    }

    /**
     * Connectivity is checked before any request. When offline, nothing is sent and the error
     * state offers retry.
     */
    public final void loadCertificates(boolean isFromSwiping) {
        if (NetworkUtils.isNetworkAvailable(MyDSC.this)) {
            // The loading state ignores the retry and message arguments.
            updateViewState(1, false, "");
            fetchCertificates(isFromSwiping);
        } else {
            // The swipe spinner is stopped only when a swipe started it.
            if (isFromSwiping) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Offline gives the error state with retry visible, without any request or adapter
            // clear.
            updateViewState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    public final void fetchCertificates(final boolean isFromSwiping) {
        // Cleared before the request, so a failed or empty fetch never leaves old rows on screen.
        adapter.clear();
        try {
            // Three stored values are decrypted with a keystore key tied to the package name.
            // Their order here is token, KYC id, account id, while DscRequest in performDscAction
            // takes token, account id, KYC id.
            AccountTokenRequest accountTokenRequest = new AccountTokenRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyDSC.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyDSC.this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyDSC.this, "__ACCOUNTID__", "")));
            // Each fetch gets its own timestamp and a freshly generated transaction id.
            VersionedRequest<AccountTokenRequest> requestBody = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), accountTokenRequest);
            // The serialized JSON of the body goes to createAuthenticatedGsonService along with
            // the stored API URL. requireNonNull turns a null Retrofit into an exception that the
            // outer catch shows as the error state.
            Call<ApiResponse<DscDetailsResponse>> call = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(requestBody), PrefsHelper.getString(MyDSC.this, "__APIURL__", "")))
                    .create(ESignApi.class)
                    .getDscDetails(requestBody);
            // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
            // thread, so views are updated directly.
            call.enqueue(new Callback<ApiResponse<DscDetailsResponse>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<DscDetailsResponse>> call, @NonNull Response<ApiResponse<DscDetailsResponse>> response) {
                    try {
                        // Each branch below stops the swipe spinner before changing state.
                        if (isFromSwiping)
                            swipeRefreshLayout.setRefreshing(false);
                        // A null body, as Retrofit gives for non-2xx replies, shows a server error
                        // with retry.
                        if (response.body() != null) {
                            // Here the validity flag is compared as a number. Any value but 1
                            // signs the user out through onDeviceRevoked.
                            if (response.body().getIsValidUser() == 1) {
                                // A status other than 1 shows the server's own message, with retry
                                // visible.
                                if (response.body().getStatus() == 1) {
                                    // A null response or null list is handled like an empty list:
                                    // a no-records message without retry.
                                    if (response.body().getResponse() != null && response.body().getResponse().getDscDetails() != null) {
                                        if (response.body().getResponse().getDscDetails().size() == 0) {
                                            updateViewState(3, false, getResources().getString(R.string.title_no_records));
                                        } else {
                                            // Newest application first, by DscDetail's own order.
                                            List<DscDetail> certificates = new ArrayList<>(response.body().getResponse().getDscDetails());
                                            // Sorting relies on DscDetail's natural ordering,
                                            // sorting a new ArrayList rather than the parsed list.
                                            Collections.sort(certificates);
                                            // Cleared again because two loads can overlap, such as
                                            // a resume and a swipe. This keeps only the latest
                                            // response's rows instead of appending both.
                                            adapter.clear();
                                            adapter.addAll(certificates);
                                            updateViewState(2, false, "");
                                        }
                                    } else {
                                        updateViewState(3, false, getResources().getString(R.string.title_no_records));
                                    }
                                } else {
                                    updateViewState(3, true, response.body().getMessage());
                                }
                            } else {
                                onDeviceRevoked();
                            }
                        } else {
                            updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (isFromSwiping)
                            swipeRefreshLayout.setRefreshing(false);
                        updateViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse<DscDetailsResponse>> call, @NonNull Throwable t) {
                    try {
                        if (isFromSwiping)
                            swipeRefreshLayout.setRefreshing(false);
                        // NoConnectivityException gets a connect-to-internet message; every other
                        // failure counts as a server error.
                        if (t instanceof NoConnectivityException) {
                            updateViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        updateViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            if (isFromSwiping)
                swipeRefreshLayout.setRefreshing(false);
            updateViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Revoke and the three issue actions share one request body; the endpoint called selects the
     * operation. The caller shows progressDialog first, and every outcome dismisses it.
     */
    public final void performDscAction(DscDetail item, String remarks, int action) {
        try {
            // Unlike the list fetch, this header uses generateRequestId, with the timestamp first
            // and the version last.
            TxnHeader txnHeader = new TxnHeader(EsignUtils.timestampIso(), EsignUtils.generateRequestId(), EsignUtils.version4Text);
            DscRequest dscRequest = new DscRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyDSC.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyDSC.this, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyDSC.this, "__CURRENTKYCID__", "")),
                    remarks, item.getApplicationId());

            // Every branch below assigns call, so it is never left unset before enqueue.
            Call<UserValidationResponse> call;
            if (action == ACTION_REVOKE) {
                // Revoke has its own wrapper type. Reissue and both root issues reuse
                // ReissueDscRequest and differ only in the API method called.
                RevokeDscRequest revokeDscRequest = new RevokeDscRequest(txnHeader, dscRequest);
                // A Retrofit instance is built per request from this body's JSON, so the JSON must
                // be of the exact object that is sent.
                Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(revokeDscRequest), PrefsHelper.getString(MyDSC.this, "__APIURL__", ""));
                call = Objects.requireNonNull(retrofit).create(ESignApi.class).revokeDsc(revokeDscRequest);
            } else {
                ReissueDscRequest reissueDscRequest = new ReissueDscRequest(txnHeader, dscRequest);
                Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(reissueDscRequest), PrefsHelper.getString(MyDSC.this, "__APIURL__", ""));
                ESignApi eSignApi = Objects.requireNonNull(retrofit).create(ESignApi.class);
                // Example: ACTION_ROOT_2014 (3) skips the revoke branch, builds a
                // ReissueDscRequest and calls issueCcaRoot2014.
                if (action == ACTION_REISSUE) {
                    call = eSignApi.reissueDsc(reissueDscRequest);
                } else if (action == ACTION_ROOT_2014) {
                    call = eSignApi.issueCcaRoot2014(reissueDscRequest);
                } else {
                    call = eSignApi.issueCcaRoot2022(reissueDscRequest);
                }
            }
            call.enqueue(new Callback<UserValidationResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserValidationResponse> call, @NonNull Response<UserValidationResponse> response) {
                    try {
                        // Dismissed first, so the dialog closes whichever branch follows.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Here the validity flag is a string. Only "1" counts as valid, and
                            // null or anything else signs the user out.
                            if (response.body().getIsValidUser() != null && response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                // The server's message tells the outcome; the reloaded list shows
                                // the certificate's new status.
                                EsignUtils.showDarkToast(MyDSC.this, response.body().getMessage());
                                // Reloading with false leaves the swipe spinner untouched, since
                                // no swipe started this.
                                loadCertificates(false);
                            } else {
                                onDeviceRevoked();
                            }
                        } else {
                            // A null body shows only a toast; the list stays as it was.
                            EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserValidationResponse> call, @NonNull Throwable t) {
                    // No catch is needed here because these calls only dismiss and toast.
                    progressDialog.dismiss();
                    if (t instanceof NoConnectivityException) {
                        EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_connect_to_internet));
                    } else {
                        EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Setup failures before enqueue still close the dialog the caller opened.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(MyDSC.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * State 1 is loading, 2 is data, and any other value is error. In the error state
     * isRetryVisible decides whether retry shows.
     */
    public final void updateViewState(int state, boolean isRetryVisible, String errorMsg) {
        // Loading: the shimmer runs and everything else is hidden.
        if (state == 1) {
            shimmerLayout.startShimmer();
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, mainLayout);
        } else if (state == 2) {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, mainLayout);
        } else {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, mainLayout);
            EsignUtils.setViewsVisible(true, errorText);
            // errorMsg may come straight from the server's message field.
            errorText.setText(errorMsg);
            EsignUtils.setViewsVisible(isRetryVisible, retryButton);
        }
    }
}
