/*
 * Shows a horizontal list of subscription plans fetched from the server and hands the chosen plan
 * to the PaymentInformation screen. onCreate reads fromScreen and paymentType from the arguments,
 * onCreateView binds the views and builds the adapter, and onResume decides whether to fetch plans
 * or show only the plan-status layout. loadPlans sends an authenticated request built from
 * keystore-decrypted preference values, and its Retrofit callback either fills the adapter or
 * calls updateViewState. updateViewState switches the screen between loading, data, error and
 * plan-status states. The retry button repeats the network check and fetch, and the voucher button
 * opens a shared dialog.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.PlanListAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.SubscriptionRequest;
import com.dalvetix.esignpdf.webapi.models.response.planlist.PlanList;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AadhaarSubscriptionsFragment extends Fragment {

    /**
     * Both values come from the fragment arguments and are passed unchanged to the payment screen;
     * they stay null when no arguments were set.
     */
    public String fromScreen, paymentType;
    public PlanListAdapter adapter;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;
    public AppCompatTextView errorText;
    public MaterialButton retryButton;
    public ProgressDialog progressDialog;
    public LinearLayoutCompat plansStatusLayout, voucherLayout;
    public Button applyVoucherButton;

    /**
     * Price, id and description are read from the adapter at pos, so pos must index the adapter's
     * current list. The host activity is finished after the launch, so pressing back on the
     * payment screen does not return here.
     */
    private void openPaymentScreen(View view, int pos) {
        Intent paymentIntent = new Intent(getActivity(), PaymentInformation.class);
        paymentIntent.putExtra("planCost", adapter.getPlan(pos).getFinalPrice());
        paymentIntent.putExtra("planID", adapter.getPlan(pos).getPlanId());
        paymentIntent.putExtra("planDesc", adapter.getPlan(pos).getDescription());
        paymentIntent.putExtra("fromScreen", fromScreen);
        paymentIntent.putExtra("paymentType", paymentType);
        startActivity(paymentIntent);
        getActivity().finish();
    }

    private void onRetryClick(View view) {
        // The same connectivity gate as onResume. When offline, no request is made and the error
        // state keeps retry visible, so the user can press it again.
        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
            updateViewState(1, false, "");
            loadPlans();
        } else {
            updateViewState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fromScreen and paymentType remain null and are forwarded as null
        // extras.
        if (getArguments() != null) {
            fromScreen = getArguments().getString("fromScreen");
            paymentType = getArguments().getString("paymentType");
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View abaSubscriptionsView=inflater.inflate(R.layout.fragment_aadhaar_based_subscriptions, container, false);
        // Any exception while binding is reported only as a toast, and the inflated view is still
        // returned.
        try {
            progressDialog = new ProgressDialog(getContext(), R.style.dalveTixProgressDialogStyle);
            plansStatusLayout=abaSubscriptionsView.findViewById(R.id.ll_aadhaar_based_subscription_plan_status);
            shimmerLayout=abaSubscriptionsView.findViewById(R.id.shimmer_aadhaar_based_subscriptions);
            errorText=abaSubscriptionsView.findViewById(R.id.tv_aadhaar_based_subscription_error_msg);
            retryButton=abaSubscriptionsView.findViewById(R.id.btn_aadhaar_based_subscription_retry);
            recyclerView=abaSubscriptionsView.findViewById(R.id.rv_aadhaar_based_subscriptions);
            voucherLayout=abaSubscriptionsView.findViewById(R.id.ll_abs_apply_voucher);
            applyVoucherButton=abaSubscriptionsView.findViewById(R.id.btn_abs_apply_voucher);

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter is not attached to the RecyclerView here. loadPlans attaches it once
            // plan details arrive, and each item click forwards its position to openPaymentScreen.
            adapter = new PlanListAdapter(getContext(), (view, pos) -> openPaymentScreen(view,pos));

            retryButton.setOnClickListener(this::onRetryClick);

            applyVoucherButton.setOnClickListener(this::onApplyVoucherClick);
        } catch (Exception e) {
            EsignUtils.showDarkToast(Objects.requireNonNull(getContext()), getResources().getString(R.string.msg_exception));
        }
        return abaSubscriptionsView;
    }

    private void onApplyVoucherClick(View view) {
        showVoucherDialog();
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onResume() {
        super.onResume();
        // Nothing is loaded unless the fragment is currently visible, so a hidden fragment makes
        // no request on resume.
        if (this.isVisible()) {
            // With a non-empty userKey, plans are fetched only when planFlag equals "1", ignoring
            // case. Any other planFlag hides the voucher row and selects state 4. With a null or
            // empty userKey, the fetch depends only on connectivity.
            if (eMudhraeSign.userKey != null && !eMudhraeSign.userKey.equalsIgnoreCase("")) {
                if (eMudhraeSign.planFlag.equalsIgnoreCase("1")) {
                    if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                        updateViewState(1, false, "");
                        loadPlans();
                    } else {
                        updateViewState(3, true, getResources().getString(R.string.msg_no_internet));
                    }
                }else {
                    voucherLayout.setVisibility(View.GONE);
                    updateViewState(4, false, "");
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                    updateViewState(1, false, "");
                    loadPlans();
                } else {
                    updateViewState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            }

        }
    }

    public void loadPlans() {
        try {
            // Clearing first means an earlier list is not shown while the new request is in
            // flight.
            adapter.clear();
            // The arguments are version text, an ISO timestamp and a fresh request id, then the
            // KYC id, access token and account id. Each of these three is read from preferences,
            // defaults to an empty string, and is decrypted through decryptWithKeystore using the
            // package name. The literals "0" and "6" are passed as given.
            SubscriptionRequest subscriptionRequest = new SubscriptionRequest(EsignUtils.version1Text, EsignUtils.timestampIso(), EsignUtils.generateRequestId(),
                    EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__ACCESSTOKEN__", "")), "0",
                    EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__ACCOUNTID__", "")), "6");
            // The JSON form of the same request object is passed with the stored API URL when the
            // service is built. If the service is null, requireNonNull throws into the outer
            // catch, which shows the exception error.
            Call<PlanList> abaPlanCall = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(subscriptionRequest), PrefsHelper.getString(getContext(), "__APIURL__", "")))
                    .create(ESignApi.class)
                    .getPlanList(subscriptionRequest);
            abaPlanCall.enqueue(new Callback<PlanList>() {
                @Override
                public void onResponse(@NonNull Call<PlanList> call, @NonNull Response<PlanList> response) {
                    try {
                        // The response may arrive after the fragment is hidden, so the UI is
                        // touched only while isVisible() is true.
                        if (isVisible()) {
                            if (response.body() != null) {
                                // The checks run in this order: body present, isValidUser "1",
                                // status "1", planDetails non-null. For example, isValidUser "1"
                                // with status "0" shows the server's error message with retry
                                // hidden.
                                if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                                        if (response.body().getPlanDetails() != null) {
                                            adapter.clear();
                                            adapter.addAll(response.body().getPlanDetails());
                                            // The adapter is attached only on a successful load,
                                            // after its contents are replaced.
                                            recyclerView.setAdapter(adapter);
                                            // The voucher row is shown only after plans load
                                            // successfully.
                                            voucherLayout.setVisibility(View.VISIBLE);
                                            updateViewState(2, false, "");
                                        } else {
                                            updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                                        }
                                    } else {
                                        updateViewState(3, false, response.body().getErrorMessage());
                                    }
                                } else {
                                    // An isValidUser other than "1" means a revoked session. The user is
                                    // sent to onboarding in a cleared task.
                                    EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.title_device_revoked));
                                    // The high-security flag is reset to "false" before leaving
                                    // for onboarding.
                                    PrefsHelper.putString(getContext(), "__ISHIGHSECURITYENABLED__", "false");
                                    Intent deviceRevoked = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                    deviceRevoked.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(deviceRevoked);
                                    getActivity().finish();
                                }
                            } else {
                                updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                            }
                        }
                    } catch (Exception e) {
                        // An exception while reading the response, such as a null isValidUser or
                        // status, ends in the generic exception message with retry shown.
                        if (isVisible()) {
                            updateViewState(3, true, getResources().getString(R.string.msg_exception));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PlanList> call, @NonNull Throwable t) {
                    try {
                        if (isVisible()) {
                            // NoConnectivityException is told apart from other failures so that
                            // offline users see a connection message rather than a server error.
                            if (t instanceof NoConnectivityException) {
                                updateViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                            } else {
                                updateViewState(3, true, getResources().getString(R.string.msg_server_error));
                            }
                        }
                    } catch (Exception e) {
                        if (isVisible()) {
                            updateViewState(3, true, getResources().getString(R.string.msg_exception));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers failures while building or enqueuing the request, such as
            // decryption or service creation.
            if (isVisible()) {
                updateViewState(3, true, getResources().getString(R.string.msg_exception));
            }
        }
    }

    public void showVoucherDialog() {
        // The dialog comes from VoucherDialogHelper's shared instance and is shown on the parent
        // fragment manager under a fixed tag.
        VoucherDialogHelper.getInstance().show(getParentFragmentManager(), "VoucherValidationDialogFragment");
    }

    /**
     * State 1 shows loading, 2 shows the list, and 3 shows errorMsg. Any other value shows
     * plansStatusLayout. Only states 2 and 3 stop the shimmer.
     */
    public final void updateViewState(int state, boolean isRetryVisible, String errorMsg) {
        if (state == 1) { //shimmer
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, recyclerView);
        } else if (state == 2) { //valid data
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, recyclerView);
        } else if (state == 3){ //error
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, recyclerView);
            EsignUtils.setViewsVisible(true, errorText);
            EsignUtils.setViewsVisible(true, retryButton);
            errorText.setText(errorMsg);
            // Retry was made visible two lines above, but this call overrides it, so
            // isRetryVisible decides its final visibility.
            EsignUtils.setViewsVisible(isRetryVisible, retryButton);
        }else { //plan status only
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, recyclerView);
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            // Only this branch changes plansStatusLayout; the other states leave it as it was.
            EsignUtils.setGroupsVisible(true, plansStatusLayout);
        }
    }
}
