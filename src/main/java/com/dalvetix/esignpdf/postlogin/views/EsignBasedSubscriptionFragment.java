/*
 * Lists purchasable plans in a horizontal list and lets the user either activate a trial or go on
 * to payment, with a voucher dialog offered alongside. onCreate reads the fromScreen and
 * paymentType arguments, onCreateView binds the views and click handlers, and onResume uses
 * eMudhraeSign.activePlan and planPurchaseEnabled to choose between fetching plans and showing the
 * plan-status panel. loadPlans fetches the list and drives showState. activateTrialPlan runs under
 * a modal progress dialog and finishes the host activity on success. Both network calls send the
 * user back to mobile-number onboarding when the server reports the user as invalid.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.dalvetix.esignpdf.webapi.models.requests.AccountRequest;
import com.dalvetix.esignpdf.webapi.models.requests.SubscriptionRequest;
import com.dalvetix.esignpdf.webapi.models.response.TrialPlanStatus;
import com.dalvetix.esignpdf.webapi.models.response.planlist.PlanList;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EsignBasedSubscriptionFragment extends Fragment {

    public RecyclerView plansRecyclerView;
    public PlanListAdapter planAdapter;
    /**
     * Made visible only by the default branch of showState, and no other branch hides it, so once
     * shown it stays visible.
     */
    public LinearLayoutCompat planStatusLayout;
    public ShimmerFrameLayout shimmerLayout;
    public AppCompatTextView errorMessageView;
    public MaterialButton retryButton;
    public Context context;
    /**
     * Non-cancelable dialog shown while the trial activation call runs. Every outcome path of
     * activateTrialPlan, including its outer catch, dismisses it.
     */
    public ProgressDialog progressDialog;
    public LinearLayoutCompat voucherLayout;
    public Button applyVoucherButton;
    /**
     * Both are read from the fragment arguments in onCreate and stay null when no arguments are
     * given. They are used only as extras passed to PaymentInformation.
     */
    public String fromScreen, paymentType;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromScreen = getArguments().getString("fromScreen");
            paymentType = getArguments().getString("paymentType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_esign_based_subscription, container, false);
        try {
            // getContext is available here because onCreateView runs after onAttach. A failure
            // anywhere in this binding block only produces a toast.
            progressDialog = new ProgressDialog(getContext(), R.style.dalveTixProgressDialogStyle);
            planStatusLayout = rootView.findViewById(R.id.ll_esign_based_subscription_plan_status);
            shimmerLayout = rootView.findViewById(R.id.shimmer_esign_based_subscriptions);
            errorMessageView = rootView.findViewById(R.id.tv_ebs_error_msg);
            retryButton = rootView.findViewById(R.id.btn_ebs_retry);
            plansRecyclerView = rootView.findViewById(R.id.rv_esign_based_subscriptions);
            voucherLayout = rootView.findViewById(R.id.ll_ebs_apply_voucher);
            applyVoucherButton = rootView.findViewById(R.id.btn_ebs_apply_voucher);

            plansRecyclerView.setHasFixedSize(true);
            // Plans scroll horizontally, and no divider decoration is added.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            plansRecyclerView.setLayoutManager(layoutManager);
            plansRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // The adapter is created here but is attached to the RecyclerView only on a successful
            // load in loadPlans. Tapping a plan whose description equals "Trial Plan", ignoring
            // case, activates the trial in place. Any other plan opens PaymentInformation with its
            // final price, id and description plus the two arguments, and then finishes the host
            // activity.
            planAdapter = new PlanListAdapter(getContext(), (view, position) -> {
                if (planAdapter.getPlan(position).getDescription().equalsIgnoreCase("Trial Plan")) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        // Making the dialog non-cancelable keeps it on screen until the activation
                        // callback dismisses it.
                        progressDialog.setCancelable(false);
                        activateTrialPlan();
                    } else {
                        EsignUtils.showAlertDialog(getContext(), getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else {
                    Intent intent = new Intent(getActivity(), PaymentInformation.class);
                    intent.putExtra("planCost", planAdapter.getPlan(position).getFinalPrice());
                    intent.putExtra("planID", planAdapter.getPlan(position).getPlanId());
                    intent.putExtra("planDesc", planAdapter.getPlan(position).getDescription());
                    intent.putExtra("fromScreen", fromScreen);
                    intent.putExtra("paymentType", paymentType);
                    startActivity(intent);
                    requireActivity().finish();
                }
            });

            // Unlike onResume's offline path, a retry switches to the shimmer state before
            // refetching. When offline it shows the no-internet text with retry still available.
            retryButton.setOnClickListener(view -> {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showState(1, false, "");
                    loadPlans();
                } else {
                    showState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            });

            applyVoucherButton.setOnClickListener(view -> showVoucherDialog());

        } catch (Exception e) {
            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
        }
        return rootView;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onResume() {
        super.onResume();
        // If activePlan is non-empty and planPurchaseEnabled is "1", plans are loaded. If
        // activePlan is non-empty and the flag has any other value, the voucher row is hidden and
        // state 4 shows the plan-status panel. A null or empty activePlan loads plans. Example:
        // activePlan "P1" with planPurchaseEnabled "0" leads to state 4 and no network call.
        if (eMudhraeSign.activePlan != null && !eMudhraeSign.activePlan.equalsIgnoreCase("")) {
            if (eMudhraeSign.planPurchaseEnabled.equalsIgnoreCase("1")) {
                // The fragment is attached during onResume, so getContext is non-null and
                // requireNonNull does not throw here.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                    showState(1, false, "");
                    loadPlans();
                } else {
                    showState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            } else {
                voucherLayout.setVisibility(View.GONE);
                showState(4, false, "");
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                showState(1, false, "");
                loadPlans();
            } else {
                showState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * Builds an AccountRequest from the version text, a timestamp, a new transaction id, and the
     * stored KYC id, access token and account id. It also carries the value of
     * getLocalIpAddress(true). The request is serialised to JSON for the service factory and then
     * posted. Unlike loadPlans, the callback does not check visibility before toasting or
     * finishing.
     */
    public final void activateTrialPlan() {
        try {
            AccountRequest accountActivityRequest = new AccountRequest(EsignUtils.version1Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(getContext(), "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(getContext(), "__ACCESSTOKEN__", "")), EsignUtils.getLocalIpAddress(true),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(getContext(), "__ACCOUNTID__", "")));
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(accountActivityRequest), PrefsHelper.getString(getContext(), "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            retrofit.create(ESignApi.class).activateTrialPlan(accountActivityRequest)
                    .enqueue(new Callback<TrialPlanStatus>() {
                        @Override
                        public void onFailure(@NonNull Call<TrialPlanStatus> call, @NonNull Throwable t) {
                            try {
                                progressDialog.dismiss();
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_no_internet));
                                } else {
                                    EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @SuppressLint("UseRequireInsteadOfGet")
                        @Override
                        public void onResponse(@NonNull Call<TrialPlanStatus> call, @NonNull Response<TrialPlanStatus> response) {
                            try {
                                // Dismissing the dialog before the body is inspected closes it on
                                // every response outcome, including a null body.
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    // A valid user with status "1" gets a success toast and the
                                    // host activity finishes. A valid user with any other status
                                    // sees the getIsTrialPlan text as a toast. An invalid user is
                                    // treated as a revoked device and sent to onboarding with a
                                    // cleared task.
                                    if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            EsignUtils.showDarkToast(context, "Trial Plan activated successfully.");
                                            Objects.requireNonNull(getActivity()).finish();
                                        } else {
                                            EsignUtils.showDarkToast(context, response.body().getIsTrialPlan());
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(context, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(getContext(), "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        EsignBasedSubscriptionFragment.this.startActivity(intent);
                                        Objects.requireNonNull(getActivity()).finish();
                                    }
                                } else {
                                    EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Clears the adapter, then requests the plan list with a SubscriptionRequest that carries the
     * stored credentials and the fixed strings "0" and "6". Every callback step is guarded by
     * isVisible, so a response that arrives after the fragment is hidden or detached changes
     * nothing, the onboarding redirect included.
     */
    public void loadPlans() {
        try {
            planAdapter.clear();
            SubscriptionRequest planActivityList = new SubscriptionRequest(EsignUtils.version1Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(getContext(), "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(getContext(), "__ACCESSTOKEN__", "")), "0",
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(getContext(), "__ACCOUNTID__", "")), "6");
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(planActivityList), PrefsHelper.getString(getContext(), "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            retrofit.create(ESignApi.class).getPlanList(planActivityList)
                    .enqueue(new Callback<PlanList>() {
                        @Override
                        public void onFailure(@NonNull Call<PlanList> call, @NonNull Throwable t) {
                            try {
                                if (isVisible()) {
                                    if (t instanceof NoConnectivityException) {
                                        showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                                    } else {
                                        showState(3, true, getResources().getString(R.string.msg_server_error));
                                    }
                                }
                            } catch (Exception e) {
                                if (isVisible()) {
                                    showState(3, true, getResources().getString(R.string.msg_exception));
                                }
                            }
                        }

                        @SuppressLint("UseRequireInsteadOfGet")
                        @Override
                        public void onResponse(@NonNull Call<PlanList> call, @NonNull Response<PlanList> response) {
                            try {
                                if (isVisible()) {
                                    if (response.body() != null) {
                                        if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                                if (response.body().getPlanDetails() != null) {
                                                    // The adapter is attached to the list here, after
                                                    // each successful load. The voucher row is made
                                                    // visible only here and hidden only on onResume's
                                                    // state-4 path.
                                                    planAdapter.addAll(response.body().getPlanDetails());
                                                    plansRecyclerView.setAdapter(planAdapter);
                                                    voucherLayout.setVisibility(View.VISIBLE);
                                                    showState(2, false, "");
                                                } else {
                                                    // A successful response with no plan details still
                                                    // shows the server-error text with retry. Any status
                                                    // other than "1" shows the server's own message with
                                                    // retry hidden.
                                                    showState(3, true, getResources().getString(R.string.msg_server_error));
                                                }
                                            } else {
                                                showState(3, false, response.body().getErrorMessage());
                                            }
                                        } else {
                                            EsignUtils.showDarkToast(context, getResources().getString(R.string.title_device_revoked));
                                            PrefsHelper.putString(getContext(), "__ISHIGHSECURITYENABLED__", "false");
                                            Intent intent = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            EsignBasedSubscriptionFragment.this.startActivity(intent);
                                            Objects.requireNonNull(getActivity()).finish();
                                        }
                                    } else {
                                        showState(3, true, getResources().getString(R.string.msg_server_error));
                                    }
                                }
                            } catch (Exception e) {
                                if (isVisible()) {
                                    showState(3, true, getResources().getString(R.string.msg_exception));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            if (isVisible()) {
                showState(3, true, getResources().getString(R.string.msg_exception));
            }
        }
    }

    public void showVoucherDialog() {
        // Opens the voucher dialog from VoucherDialogHelper.getInstance() on the parent fragment
        // manager, under a fixed tag.
        VoucherDialogHelper.getInstance().show(getParentFragmentManager(), "VoucherValidationDialogFragment");
    }

    /**
     * State 1 shows the shimmer, state 2 the list, and state 3 the error text, with retry first
     * shown and then set to showRetry. Any other value hides the shimmer, list, error text and
     * retry and reveals planStatusLayout. The default branch hides the shimmer without stopping
     * it. Example: showState(4, false, "") leaves the plan-status panel as the only one of these
     * views that is visible.
     */
    public final void showState(int state, boolean showRetry, String errorMessage) {
        switch (state) {
            case 1 -> {
                EsignUtils.setGroupsVisible(true, shimmerLayout);
                EsignUtils.setViewsVisible(false, errorMessageView);
                EsignUtils.setViewsVisible(false, retryButton);
                EsignUtils.setGroupsVisible(false, plansRecyclerView);
            }
            case 2 -> {
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setViewsVisible(false, errorMessageView);
                EsignUtils.setViewsVisible(false, retryButton);
                EsignUtils.setGroupsVisible(true, plansRecyclerView);
            }
            case 3 -> {
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setGroupsVisible(false, plansRecyclerView);
                EsignUtils.setViewsVisible(true, errorMessageView);
                EsignUtils.setViewsVisible(true, retryButton);
                errorMessageView.setText(errorMessage);
                EsignUtils.setViewsVisible(showRetry, retryButton);
            }
            default -> {
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setGroupsVisible(false, plansRecyclerView);
                EsignUtils.setViewsVisible(false, errorMessageView);
                EsignUtils.setViewsVisible(false, retryButton);
                EsignUtils.setGroupsVisible(true, planStatusLayout);
            }
        }
    }

}
