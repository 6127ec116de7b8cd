/*
 * Lists the plans a signed-in user can subscribe to and lets them start a trial, pay for a plan or
 * redeem a voucher. onResume reads the shared static plan dates and purchase flags. It either
 * calls fetchPlans, which fills the horizontal list from the server, or shows the current plan's
 * expiry through the last branch of setViewState. Picking a plan leads to activateTrialPlan or to
 * PaymentInformation, and the voucher dialog reports back through onVoucherActivate, then
 * redeemVoucher, then activateVoucher. All three server calls build their request from stored
 * credentials decrypted with the keystore helper. A body whose valid-user flag is not "1" switches
 * the high-security flag off and restarts onboarding in a new task.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.dalvetix.esignpdf.webapi.models.requests.VoucherRedeemRequest;
import com.dalvetix.esignpdf.webapi.models.response.TrialPlanStatus;
import com.dalvetix.esignpdf.webapi.models.response.VoucherPlanDetails;
import com.dalvetix.esignpdf.webapi.models.response.planlist.PlanList;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the voucher dialog's listener so the dialog's Activate button can be reported back
 * through onVoucherActivate.
 */
public class CommonSubscriptions extends AppCompatActivity implements VoucherDialogHelper.VoucherListener {

    public RecyclerView plansRecyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public MaterialButton retryButton;
    public AppCompatTextView errorMessage;
    public LinearLayoutCompat planStatusLayout;
    public AppCompatTextView planDetails;

    public LinearLayoutCompat voucherLayout;
    public Button applyVoucherButton;

    /**
     * One modal spinner shared by trial activation and voucher redemption; it is shown before each
     * call and dismissed on every callback path.
     */
    public ProgressDialog progressDialog;
    /**
     * Only read here, together with fromScreen, when a paid plan is forwarded to
     * PaymentInformation as intent extras.
     */
    public String paymentType;
    public String fromScreen;

    /**
     * Created once in onCreate, then cleared and refilled by each fetchPlans; it is attached to
     * the list only after a non-empty plan list arrives.
     */
    public PlanListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_subscriptions);

        // A failure anywhere in setup is reported with a toast instead of letting the exception
        // escape onCreate.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_common_subscriptions);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The built-in title is blanked because the layout's own title text view carries
                // the screen title.
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_subscribe_for_plans));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            planStatusLayout = findViewById(R.id.ll_cs_subscription_plan_status);
            planDetails = findViewById(R.id.tv_cs_plan_details);
            shimmerLayout = findViewById(R.id.shimmer_common_subscription);
            errorMessage = findViewById(R.id.tv_cs_error_msg);
            retryButton = findViewById(R.id.btn_cs_retry);
            plansRecyclerView = findViewById(R.id.rv_common_subscription);
            voucherLayout = findViewById(R.id.ll_cs_apply_voucher);
            applyVoucherButton = findViewById(R.id.btn_cs_apply_voucher);

            plansRecyclerView.setHasFixedSize(true);
            // Plan cards scroll side by side: horizontal orientation, not reversed.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            plansRecyclerView.setLayoutManager(layoutManager);
            plansRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // A tapped card reports its position, and onPlanSelected uses that position to read
            // the plan back from the adapter.
            adapter = new PlanListAdapter(this, this::onPlanSelected);

            retryButton.setOnClickListener(this::onRetryClicked);
            applyVoucherButton.setOnClickListener(this::onApplyVoucherClicked);
        } catch (Exception ex) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow closes the screen the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onResume() {
        super.onResume();
        // A date counts as absent when it is null or empty. Example: both dates null leads to the
        // plan list, while a set primary date with neither purchase flag "1" leads to the expiry
        // view.
        if ((eMudhraeSign.planValidTillDate == null || eMudhraeSign.planValidTillDate.equalsIgnoreCase(""))
                && (eMudhraeSign.secondaryPlanValidTillDate == null || eMudhraeSign.secondaryPlanValidTillDate.equalsIgnoreCase(""))) {
            // Without a current subscription the plans are always listed
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The loading state comes first so the shimmer covers the wait for the
                // asynchronous reply to fetchPlans.
                setViewState(1, false, "");
                fetchPlans();
            } else {
                // Offline: error text with a retry button, which runs this same check again in
                // onRetryClicked.
                setViewState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        } else {
            // The first flag is read without a null check, and so is the second whenever the first
            // is not "1", so they must be set before this screen resumes.
            if (eMudhraeSign.planPurchaseEnabled.equalsIgnoreCase("1") || eMudhraeSign.secondaryPlanPurchaseEnabled.equalsIgnoreCase("1")) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    setViewState(1, false, "");
                    fetchPlans();
                } else {
                    setViewState(3, true, getResources().getString(R.string.msg_no_internet));
                }

            } else {
                // Vouchers are hidden on this path and when the server returns an empty list; a
                // non-empty list in fetchPlans makes them visible again.
                voucherLayout.setVisibility(View.GONE);
                // State 4 ignores the retry and text arguments.
                setViewState(4, false, "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back just closes the screen, with no confirmation.
        finish();
    }

    // viewState: 1 loading, 2 plans shown, 3 error message, 4 current subscription details
    @SuppressLint("SimpleDateFormat")
    public final void setViewState(int viewState, boolean retryVisibility, String errorText) {
        if (viewState == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            // The shimmer animates only while loading; states 2 and 3 stop it before hiding it.
            shimmerLayout.startShimmer();
            EsignUtils.setViewsVisible(false, errorMessage);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, plansRecyclerView);
        } else if (viewState == 2) {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessage);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, plansRecyclerView);
        } else if (viewState == 3) {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, plansRecyclerView);
            EsignUtils.setViewsVisible(true, errorMessage);
            EsignUtils.setViewsVisible(true, retryButton);
            // Retry is made visible a line earlier, but the later call with retryVisibility sets
            // its final state. For example, an empty server list passes false and leaves only the
            // message.
            errorMessage.setText(errorText);
            EsignUtils.setViewsVisible(retryVisibility, retryButton);
        } else {
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, plansRecyclerView);
            EsignUtils.setViewsVisible(false, errorMessage);
            EsignUtils.setViewsVisible(false, retryButton);
            try {
                // Parses text in the form year-month-day, hour:minute:second and renders only day,
                // abbreviated month name and year; hh is the 12-hour clock field.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat newFormat = new SimpleDateFormat("dd-MMM-yyyy");
                // The primary plan date wins. The secondary date is formatted only when the
                // primary is null or empty, and both are trimmed before parsing.
                if (eMudhraeSign.planValidTillDate != null && !eMudhraeSign.planValidTillDate.equalsIgnoreCase("")) {
                    planDetails.setText(String.format(getResources().getString(R.string.title_subscription_till_date), newFormat.format(Objects.requireNonNull(format.parse(eMudhraeSign.planValidTillDate.trim())))));
                } else if (eMudhraeSign.secondaryPlanValidTillDate != null && !eMudhraeSign.secondaryPlanValidTillDate.equalsIgnoreCase("")) {
                    planDetails.setText(String.format(getResources().getString(R.string.title_subscription_till_date), newFormat.format(Objects.requireNonNull(format.parse(eMudhraeSign.secondaryPlanValidTillDate.trim())))));
                }
            } catch (ParseException pex) {
                // Text that does not match the pattern falls back to the error state with retry.
                setViewState(3, true, getResources().getString(R.string.msg_exception));
            }
            // The status block with the expiry text is shown at the end of the final branch.
            EsignUtils.setGroupsVisible(true, planStatusLayout);
        }
    }

    /**
     * Uses the same connectivity check and state changes as onResume's plan-list path.
     */
    private void onRetryClicked(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            setViewState(1, false, "");
            fetchPlans();
        } else {
            setViewState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    private void onPlanSelected(View view, int planPosition) {
        // The trial is recognised by its description text, compared ignoring case with "Trial
        // Plan"; every other plan goes to payment.
        if (adapter.getPlan(planPosition).getDescription().equalsIgnoreCase("Trial Plan")) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The spinner is shown before activateTrialPlan so its callbacks can dismiss it.
                // setContentView after show swaps in the custom layout, and setCancelable(false)
                // blocks dismissal by back or outside taps.
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                activateTrialPlan();
            } else {
                EsignUtils.showAlertDialog(CommonSubscriptions.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        } else {
            // Price, id and description of the chosen plan travel as extras. Finishing here keeps
            // this screen off the back stack behind payment.
            Intent intent = new Intent(this, PaymentInformation.class);
            intent.putExtra("planCost", adapter.getPlan(planPosition).getFinalPrice());
            intent.putExtra("planID", adapter.getPlan(planPosition).getPlanId());
            intent.putExtra("planDesc", adapter.getPlan(planPosition).getDescription());
            intent.putExtra("fromScreen", fromScreen);
            intent.putExtra("paymentType", paymentType);
            startActivity(intent);
            finish();
        }
    }

    private void onApplyVoucherClicked(View view) {
        showVoucherDialog();
    }

    public void showVoucherDialog() {
        VoucherDialogHelper alertDialog = VoucherDialogHelper.getInstance();
        // The tag names the dialog fragment inside the support fragment manager.
        alertDialog.show(this.getSupportFragmentManager(), "VoucherValidationDialogFragment");
    }

    @Override
    public void onVoucherActivate(int viewId, String voucherCode) {
        // Only the dialog's Activate button id starts redemption; any other id is ignored.
        if (viewId == R.id.btn_fdvv_vc_activate) {
            // The shared spinner is passed along so the static helpers can show and dismiss it
            // without holding this class.
            redeemVoucher(this, progressDialog, voucherCode);
        }
    }

    /**
     * The voucher dialog's Activate, for each screen that hosts the dialog (this one and
     * Subscriptions): the code checked, the progress shown, then activateVoucher.
     */
    static void redeemVoucher(AppCompatActivity activity, ProgressDialog progressDialog, String voucherCode) {
        try {
            // Only an exactly empty code is rejected here, so whitespace gets through. A null code
            // throws inside the try and ends in the generic error toast.
            if (voucherCode.equalsIgnoreCase("")) {
                EsignUtils.showDarkToast(activity, "Please enter valid Voucher Code.");
            } else {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // The spinner must be up before activateVoucher, whose callbacks dismiss it.
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    activateVoucher(activity, progressDialog, voucherCode);
                } else {
                    EsignUtils.showAlertDialog(activity, activity.getResources().getString(R.string.msg_connect_to_internet));
                }
            }
        } catch (Exception ex) {
            EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.msg_exception));
        }
    }

    public void fetchPlans() {
        try {
            // Clearing first stops a retry or a later resume from appending to the plans of an
            // earlier load.
            adapter.clear();
            // The request carries the version text, a timestamp from timestampIso, a new
            // transaction id, and the stored KYC id, access token and account id. Each of those
            // three is decrypted with the package name as first argument; "0" and "6" are sent as
            // given.
            final SubscriptionRequest subscriptionRequest = new SubscriptionRequest(EsignUtils.version1Text,
                    EsignUtils.timestampIso(),
                    EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    "0",
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    "6"
            );

            // A service is built for each call from the request's JSON and the stored API URL, and
            // the call is queued. The result arrives only through the callback below.
            ApiClient.createAuthenticatedGsonService(
                    EsignUtils.toJson(subscriptionRequest),
                    PrefsHelper.getString(this, "__APIURL__", "")
            ).create(ESignApi.class)
                    .getPlanList(subscriptionRequest)
                    .enqueue(new Callback<PlanList>() {
                        @SuppressLint("UseRequireInsteadOfGet")
                        @Override
                        public void onResponse(@NonNull Call<PlanList> call, @NonNull Response<PlanList> response) {
                            try {
                                if (response.body() != null) {
                                    // The checks are nested: body present, valid-user flag "1",
                                    // status "1", plan list not null, and each failing level picks
                                    // its own message. Example: status "0" shows the server's
                                    // error text with no retry.
                                    if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            if (response.body().getPlanDetails() != null) {
                                                // An empty list counts as a normal answer: the
                                                // message shows without retry and the voucher row is
                                                // hidden.
                                                if (response.body().getPlanDetails().size() == 0) {
                                                    voucherLayout.setVisibility(View.GONE);
                                                    setViewState(3, false, "No active plans available.");
                                                } else {
                                                    adapter.addAll(response.body().getPlanDetails());
                                                    // The adapter is attached only here, after it holds
                                                    // the received plans.
                                                    plansRecyclerView.setAdapter(adapter);
                                                    voucherLayout.setVisibility(View.VISIBLE);
                                                    setViewState(2, false, "");
                                                }
                                            } else {
                                                setViewState(3, true, getResources().getString(R.string.msg_server_error));
                                            }
                                        } else {
                                            setViewState(3, false, response.body().getErrorMessage());
                                        }
                                    } else {
                                        // Revoked device: a toast, the high-security flag set to
                                        // "false", then the onboarding screen.
                                        EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(CommonSubscriptions.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentHome = new Intent(CommonSubscriptions.this, OnboardUsingMobileNo.class);
                                        // CLEAR_TASK together with NEW_TASK empties the current
                                        // task, so back cannot reach signed-in screens.
                                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentHome);
                                        finish();
                                    }
                                } else {
                                    setViewState(3, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ex) {
                                setViewState(3, true, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<PlanList> call, @NonNull Throwable t) {
                            try {
                                // A NoConnectivityException gets the connect-to-internet text, and
                                // any other failure gets the server error; both offer retry.
                                if (t instanceof NoConnectivityException) {
                                    setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    setViewState(3, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ex) {
                                setViewState(3, true, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception ex) {
            setViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The caller must already have shown progressDialog, and every path dismisses it. The request
     * adds the device's local IP address to the stored credentials, and a successful activation
     * closes the screen.
     */
    public final void activateTrialPlan() {
        try {
            final AccountRequest accountRequest = new AccountRequest(
                    EsignUtils.version1Text,
                    EsignUtils.timestampIso(),
                    EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.getLocalIpAddress(true),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""))
            );


            ApiClient.createAuthenticatedGsonService(
                    EsignUtils.toJson(accountRequest),
                    PrefsHelper.getString(this, "__APIURL__", "")
            ).create(ESignApi.class)
                    .activateTrialPlan(accountRequest)
                    .enqueue(new Callback<TrialPlanStatus>() {
                        @SuppressLint("UseRequireInsteadOfGet")
                        @Override
                        public void onResponse(@NonNull Call<TrialPlanStatus> call, @NonNull Response<TrialPlanStatus> response) {
                            try {
                                // Dismissing first means each branch below leaves the spinner
                                // closed.
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            EsignUtils.showDarkToast(CommonSubscriptions.this, "Trial Plan activated successfully.");
                                            finish();
                                        } else {
                                            // A refused trial shows the response's getIsTrialPlan
                                            // value as the toast text, not getErrorMessage.
                                            EsignUtils.showDarkToast(CommonSubscriptions.this, response.body().getIsTrialPlan());
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(CommonSubscriptions.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentHome = new Intent(CommonSubscriptions.this, OnboardUsingMobileNo.class);
                                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentHome);
                                        finish();
                                    }
                                } else {
                                    EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ex) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<TrialPlanStatus> call, @NonNull Throwable t) {
                            try {
                                progressDialog.dismiss();
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.msg_no_internet));
                                } else {
                                    EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ex) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception ex) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(CommonSubscriptions.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The caller must already have shown progressDialog. Every path dismisses it. A redeemed
     * voucher closes the screen.
     */
    private static void activateVoucher(AppCompatActivity activity, ProgressDialog progressDialog, String voucherCode) {
        // The code is sent with every hyphen removed, for example "AB12-CD34" becomes "AB12CD34";
        // the last argument is sent as an empty string.
        try {
            final VoucherRedeemRequest voucherRedeemRequest = new VoucherRedeemRequest(
                    EsignUtils.version1Text,
                    EsignUtils.timestampIso(),
                    EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(activity.getPackageName(), PrefsHelper.getString(activity, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(activity.getPackageName(), PrefsHelper.getString(activity, "__ACCESSTOKEN__", "")),
                    voucherCode.replace("-", ""),
                    EsignUtils.getLocalIpAddress(true),
                    EsignUtils.decryptWithKeystore(activity.getPackageName(), PrefsHelper.getString(activity, "__ACCOUNTID__", "")),
                    ""
            );


            // The same per-call service building as fetchPlans, with the voucher request as the
            // JSON input.
            ApiClient.createAuthenticatedGsonService(
                    EsignUtils.toJson(voucherRedeemRequest),
                    PrefsHelper.getString(activity, "__APIURL__", "")
            ).create(ESignApi.class)
                    .activateVoucherCode(voucherRedeemRequest)
                    .enqueue(new Callback<VoucherPlanDetails>() {
                        @Override
                        public void onResponse(@NonNull Call<VoucherPlanDetails> call, @NonNull Response<VoucherPlanDetails> response) {
                            try {
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            EsignUtils.showDarkToast(activity, "Voucher Code activated successfully.");
                                            // Success finishes the activity that was passed in, so
                                            // the hosting screen closes, whichever it is.
                                            activity.finish();
                                        } else {
                                            EsignUtils.showDarkToast(activity, response.body().getErrorMessage());
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(activity, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentHome = new Intent(activity, OnboardUsingMobileNo.class);
                                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intentHome);
                                        activity.finish();
                                    }
                                } else {
                                    EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ex) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<VoucherPlanDetails> call, @NonNull Throwable t) {
                            try {
                                progressDialog.dismiss();
                                // Failure texts follow the trial call: the no-internet message for
                                // a NoConnectivityException, the server error for anything else.
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.msg_no_internet));
                                } else {
                                    EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ex) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception ex) {
            // Errors before the call is queued, such as while building the request, still dismiss
            // the spinner the caller showed.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(activity, activity.getResources().getString(R.string.msg_exception));
        }
    }
}
