/*
 * Lists DSC requests for the account in a vertical RecyclerView and opens a tapped request's
 * document URL in an external viewer. onResume, swipe-to-refresh and the retry button all go
 * through loadRequests. loadRequests checks connectivity, shows the loading state and calls
 * fetchDscRequests, passing a flag that says whether the swipe spinner must be stopped.
 * fetchDscRequests builds a versioned request from keystore-decrypted preference values, and its
 * callback fills the adapter or shows an error. A status other than "1" sends the user to
 * onboarding in a fresh task. updateViewState switches between loading, data and error states.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.DscRequestsAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.AccountTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.v7.partnerinitiatedapplicantresp.DscRequestItem;
import com.dalvetix.esignpdf.webapi.models.response.v7.partnerinitiatedapplicantresp.DscRequestsResponse;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewDSCRequests extends AppCompatActivity {
    public LinearLayoutCompat mainLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ShimmerFrameLayout shimmerLayout;
    public AppCompatTextView errorText;
    public Button retryButton;
    public RecyclerView recyclerView;
    /**
     * The adapter's constructor receives this same list instance, and the click handler reads from
     * it by position.
     */
    public List<DscRequestItem> dscRequests = new ArrayList<>();
    public DscRequestsAdapter adapter;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_dsc_requests);
        try {
            Toolbar myToolbar = findViewById(R.id.toolbar_dsc_requests);
            setSupportActionBar(myToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setText(getResources().getString(R.string.title_view_dsc_req));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_dsc_req);
            shimmerLayout = findViewById(R.id.shimmer_view_dsc_req);
            errorText = findViewById(R.id.tv_dsc_req_error_msg);
            retryButton = findViewById(R.id.btn_dsc_req_retry);
            recyclerView = findViewById(R.id.rv_dsc_requests);
            mainLayout = findViewById(R.id.ll_dsc_req_main);

            swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

            retryButton.setOnClickListener(this::onRetryClick);

            //Setting LayoutManager as list
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The position from the adapter is used to index dscRequests, so that list must hold
            // the items currently displayed.
            adapter = new DscRequestsAdapter(this, dscRequests, new DscRequestsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The selected id and the clicked request's URL are stored globally before
                    // the document URL is opened.
                    eMudhraeSign.selectedDocId = dscRequests.get(position).getDocId();
                    eMudhraeSign.documentUrl = dscRequests.get(position).getDocUrl();
                    String url = eMudhraeSign.documentUrl;
                    // ACTION_VIEW with the parsed URL lets the system choose an app to open the
                    // document; startActivity throws ActivityNotFoundException if none can handle
                    // it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            EsignUtils.showDarkToast(ViewDSCRequests.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A swipe passes true so every outcome of the load turns the refresh spinner off.
     */
    private void onRefresh() {
        loadRequests(true);
    }

    private void onRetryClick(View view) {
        loadRequests(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including when returning from the external document
        // viewer.
        loadRequests(false);
    }

    public final void fetchDscRequests(final boolean isFromSwiping) {
        // The list is emptied before the request and cleared again before results are added, so
        // earlier items never mix with new ones.
        adapter.clear();
        try {

            // The order here is access token, KYC id, account id. Each is read from preferences
            // with an empty default and decrypted through decryptWithKeystore using the package
            // name.
            AccountTokenRequest financialRequest = new AccountTokenRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ViewDSCRequests.this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ViewDSCRequests.this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(ViewDSCRequests.this, "__ACCOUNTID__", ""))
            );
            // The account fields are wrapped with version4Text, an ISO timestamp and a freshly
            // generated transaction id.
            VersionedRequest<AccountTokenRequest> requestBody = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), financialRequest);
            Call<DscRequestsResponse> getDSCRequestCall = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(requestBody), PrefsHelper.getString(ViewDSCRequests.this, "__APIURL__", "")))
                    .create(ESignApi.class)
                    .getPartnerInitiatedApplications(requestBody);
            Gson gson = new Gson();
            Log.d("TAG", "doCallGetDSCRequests");
            getDSCRequestCall.enqueue(new Callback<DscRequestsResponse>() {
                @Override
                public void onResponse(@NonNull Call<DscRequestsResponse> call, @NonNull Response<DscRequestsResponse> response) {
                    Log.d("TAG", "onResponse: " + gson.toJson(response.body()));
                    try {
                        // The spinner is stopped before any branch runs, so every response path
                        // ends the swipe refresh.
                        if (isFromSwiping)
                            swipeRefreshLayout.setRefreshing(false);
                        if (response.body() != null) {
                            // status is checked before resultCode, using case-sensitive equals. A
                            // status other than "1" starts the revoked path, and a resultCode
                            // other than "1" shows the server's message with retry. For example,
                            // status "1", resultCode "1" and an empty list shows "no records" with
                            // retry hidden.
                            if (response.body().getStatus().equals("1")) { //session valid
                                if (response.body().getResultCode().equals("1")) {
                                    if (response.body().getRequests() != null) {
                                        if (response.body().getRequests().size() == 0)
                                            updateViewState(3, false, getResources().getString(R.string.title_no_records));
                                        else {
                                            adapter.clear();
                                            adapter.addItems(response.body().getRequests());
                                            // notifyDataSetChanged is called after addItems so the
                                            // RecyclerView redraws with the new items.
                                            adapter.notifyDataSetChanged();
                                            updateViewState(2, false, "");
                                        }
                                    } else {
                                        updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                                    }
                                } else {
                                    updateViewState(3, true, response.body().getErrorMessage());
                                }
                            } else {
                                EsignUtils.showDarkToast(ViewDSCRequests.this, getResources().getString(R.string.title_device_revoked));
                                // The high-security flag is reset to "false", then NEW_TASK plus
                                // CLEAR_TASK removes existing activities, so back cannot return to
                                // this screen.
                                PrefsHelper.putString(ViewDSCRequests.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent deviceRevoked = new Intent(ViewDSCRequests.this, OnboardUsingMobileNo.class);
                                deviceRevoked.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(deviceRevoked);
                                finish();
                            }
                        } else {
                            updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        // The catch also stops the spinner, because the earlier call may not have
                        // run if the exception came first.
                        if (isFromSwiping)
                            swipeRefreshLayout.setRefreshing(false);
                        updateViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<DscRequestsResponse> call, @NonNull Throwable t) {
                    Log.d("TAG", "onFailure: " + t.getMessage());
                    try {
                        if (isFromSwiping)
                            swipeRefreshLayout.setRefreshing(false);
                        // Offline failures get a connection message, and every other failure is
                        // treated as a server error; both keep retry visible.
                        if (t instanceof NoConnectivityException) {
                            updateViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (isFromSwiping)
                            swipeRefreshLayout.setRefreshing(false);
                        updateViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers building the request or the service, and it must also end the
            // swipe spinner since no callback will run.
            if (isFromSwiping)
                swipeRefreshLayout.setRefreshing(false);
            updateViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }


    /**
     * The two branches differ only when offline. After a swipe, the spinner is turned off here
     * because no request will do it.
     */
    public final void loadRequests(boolean isFromSwiping) {
        if (isFromSwiping) {
            if (NetworkUtils.isNetworkAvailable(ViewDSCRequests.this)) {
                updateViewState(1, false, "");
                fetchDscRequests(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                updateViewState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(ViewDSCRequests.this)) {
                updateViewState(1, false, "");
                fetchDscRequests(false);
            } else {
                updateViewState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * State 1 starts the shimmer and hides the list, and 2 shows mainLayout. Every other value,
     * not just 3, shows the error text.
     */
    public final void updateViewState(int state, boolean isRetryVisible, String errorMsg) {
        if (state == 1) { //shimmer
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            shimmerLayout.startShimmer();
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, mainLayout);
        } else if (state == 2) { //valid data
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, mainLayout);
        } else { //error
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, mainLayout);
            EsignUtils.setViewsVisible(true, errorText);
            EsignUtils.setViewsVisible(true, retryButton);
            errorText.setText(errorMsg);
            // Retry was made visible two lines above, but this call gives isRetryVisible the final
            // say.
            EsignUtils.setViewsVisible(isRetryVisible, retryButton);
        }
    }
}
