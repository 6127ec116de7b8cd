/*
 * Shows the signed-in user's current plans in a vertical list, fetched from the server with an XML
 * request. onAttach stores the context, onCreateView binds the views and adapter and wires the
 * retry button, and onResume calls loadCurrentPlans when a network is available. loadCurrentPlans
 * sends the request asynchronously; its callback either fills CurrentPlansAdapter or calls
 * showState to show an error. On a rejected access token, the callback sends the user back to
 * mobile-number onboarding. Every UI update made from a callback first checks isAdded and
 * userVisible.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.adapters.CurrentPlansAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.response.v4.currentplans.CurrentPlanResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CurrentActivePlansFragment extends Fragment {

    /**
     * These view references are set only in onCreateView when the fragment is added, and showState
     * and loadCurrentPlans use them directly, so both must run after onCreateView.
     */
    public RecyclerView plansRecyclerView;
    public CurrentPlansAdapter planAdapter;
    public ShimmerFrameLayout shimmerLayout;
    public AppCompatTextView errorMessageView;
    public Button retryButton;
    /**
     * Host context saved in onAttach. Request building, the retry handler and toasts read it, so
     * it is null until the fragment is attached.
     */
    public Context context;
    /**
     * Holds the last value passed to setUserVisibleHint and starts false. A fragment that never
     * receives a true hint neither loads in onResume nor shows callback results.
     */
    public boolean userVisible = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_current_active_plans, container, false);
        try {
            // Views and the adapter are bound whenever the fragment is added at creation. Every
            // later UI step also checks that it is added and visible before touching them.
            if (isAdded()) {
                shimmerLayout = rootView.findViewById(R.id.shimmer_sd_cap);
                errorMessageView = rootView.findViewById(R.id.tv_sd_cap_error_msg);
                retryButton = rootView.findViewById(R.id.btn_sd_cap_retry);
                plansRecyclerView = rootView.findViewById(R.id.rv_sd_cap);

                plansRecyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                // The divider decoration uses the layout manager's orientation, so it matches the
                // vertical list.
                plansRecyclerView.addItemDecoration(new DividerItemDecoration(plansRecyclerView.getContext(), layoutManager.getOrientation()));
                plansRecyclerView.setLayoutManager(layoutManager);
                plansRecyclerView.setItemAnimator(new DefaultItemAnimator());
                planAdapter = new CurrentPlansAdapter(context);
                plansRecyclerView.setAdapter(planAdapter);
                // Retry reloads only when a connection is detected. Otherwise it shows the
                // connect-to-internet text with the retry button still visible, so the user can
                // tap again.
                retryButton.setOnClickListener(view -> {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadCurrentPlans();
                    } else {
                        showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while binding falls back to the generic exception text, but only if the
            // fragment is still attached and visible, because getResources needs an attached
            // fragment.
            if (isAdded() && userVisible) {
                showState(3, true, getResources().getString(R.string.msg_exception));
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches rather than reusing the last list, so returning to this screen
        // refreshes the plans. An offline resume shows the connection message with retry.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (isAdded() && userVisible) {
                loadCurrentPlans();
            }
        } else {
            if (isAdded() && userVisible) {
                showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only records the hint and starts no load. A fragment that becomes visible after it has
        // resumed waits for the next onResume or a retry tap.
        userVisible = isVisibleToUser;
    }

    /**
     * Builds the XML plan request from the stored KYC id, access token and account id, plus a
     * fresh timestamp and transaction id. Each stored value is read from preferences and passed
     * through decryptWithKeystore with the package name. The request is posted with media type
     * application/xml. The adapter is cleared first, so its old rows are dropped before the
     * request goes out. Any exception while building or enqueueing reaches the outer catch.
     */
    public void loadCurrentPlans() {
        try {
            planAdapter.clearItems();
            String currentPlansRequest = XmlRequestBuilder.buildSubscriptionPlanRequest(EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__CURRENTKYCID__", "")),
                    EsignUtils.timestampIso(), EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCESSTOKEN__", "")),
                    EsignUtils.generateTransactionId(), EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCOUNTID__", "")));
            // The service factory receives the same request string that is sent as the body,
            // together with the URL saved under __APIURL__. A null Retrofit makes requireNonNull
            // throw, and the outer catch turns that into the exception message.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(currentPlansRequest, PrefsHelper.getString(getContext(), "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            retrofit.create(ESignApi.class).getSubscriptionPlan(RequestBody.create(currentPlansRequest, MediaType.parse("application/xml")))
                    .enqueue(new Callback<>() {
                        @Override
                        public void onFailure(@NonNull Call<CurrentPlanResponse> call, @NonNull Throwable t) {
                            // NoConnectivityException gets the connect-to-internet text and any
                            // other throwable gets the server-error text. Both leave the retry
                            // button visible.
                            try {
                                if (t instanceof NoConnectivityException) {
                                    if (isAdded() && userVisible) {
                                        showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                                    }
                                } else {
                                    if (isAdded() && userVisible) {
                                        showState(3, true, getResources().getString(R.string.msg_server_error));
                                    }
                                }
                            } catch (Exception e) {
                                if (isAdded() && userVisible) {
                                    showState(3, true, getResources().getString(R.string.msg_exception));
                                }
                            }
                        }

                        @Override
                        public void onResponse(@NonNull Call<CurrentPlanResponse> call, @NonNull Response<CurrentPlanResponse> response) {
                            try {
                                // Checks run in this order: missing body, access-token flag,
                                // status, then the item list. Example: a body with
                                // isValidAccessToken "1", status "0" and error message "E" shows
                                // "E" in state 3 with retry hidden. Status "1" with null items
                                // shows the no-records title, also without retry.
                                if (response.body() != null) {
                                    if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            if (response.body().getCurrentPlanList().getCurrentPlanItems() != null) {
                                                if (isAdded() && userVisible) {
                                                    // Clearing again right before adding means that when
                                                    // two requests overlap, the response that arrives
                                                    // last replaces the rows instead of appending to
                                                    // them.
                                                    planAdapter.clearItems();
                                                    planAdapter.addItems(response.body().getCurrentPlanList().getCurrentPlanItems());
                                                    planAdapter.notifyDataSetChanged();
                                                    showState(2, false, "");
                                                }
                                            } else {
                                                if (isAdded() && userVisible) {
                                                    showState(3, false, getResources().getString(R.string.title_no_records));
                                                }
                                            }
                                        } else {
                                            if (isAdded() && userVisible) {
                                                showState(3, false, response.body().getErrorMessage());
                                            }
                                        }
                                    } else {
                                        // A rejected access token ends the session. The server's
                                        // message is toasted, the high-security preference is set
                                        // to "false", and onboarding starts in a new task that
                                        // clears the old one. The host activity is then finished.
                                        if (isAdded() && userVisible) {
                                            EsignUtils.showDarkToast(context, response.body().getErrorMessage());
                                            PrefsHelper.putString(context, "__ISHIGHSECURITYENABLED__", "false");
                                            Intent intent = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            CurrentActivePlansFragment.this.startActivity(intent);
                                            requireActivity().finish();
                                        }
                                    }
                                } else {
                                    if (isAdded() && userVisible) {
                                        showState(3, true, getResources().getString(R.string.msg_server_error));
                                    }
                                }
                            } catch (Exception e) {
                                if (isAdded() && userVisible) {
                                    showState(3, true, getResources().getString(R.string.msg_exception));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            if (isAdded() && userVisible) {
                showState(3, true, getResources().getString(R.string.msg_exception));
            }
        }
    }

    /**
     * State 1 shows only the shimmer, state 2 only the list, and any other value shows the error
     * text. The shimmer is stopped in state 2 and in the error branch but is not started in state
     * 1. Example: showState(3, false, "X") hides the shimmer and the list, sets the text to "X"
     * and ends with retry hidden.
     */
    public final void showState(int state, boolean showRetry, String errorMessage) {
        if (state == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessageView);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, plansRecyclerView);
        } else if (state == 2) {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessageView);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, plansRecyclerView);
        } else {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, plansRecyclerView);
            EsignUtils.setViewsVisible(true, errorMessageView);
            EsignUtils.setViewsVisible(true, retryButton);
            errorMessageView.setText(errorMessage);
            // The retry button was made visible two lines above and is now set to showRetry, so
            // its final visibility always equals showRetry.
            EsignUtils.setViewsVisible(showRetry, retryButton);
        }
    }

}
