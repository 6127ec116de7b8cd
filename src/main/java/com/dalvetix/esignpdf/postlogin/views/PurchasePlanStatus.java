/*
 * Reads the plan and receipt extras from the launching intent, then makes one status request
 * through fetchPaymentStatus and moves the screen among three states with showState: loading, the
 * status card, or an error panel. onCreate and the retry button run the same network check, so
 * every request starts from the loading state. A successful reply fills the card through
 * showPaymentStatus before the card is shown. A reply that marks the user invalid resets the
 * high-security flag and restarts onboarding in a cleared task. The request takes the KYC id,
 * access token and account id from preferences, decrypted through the keystore helper.
 */
package com.dalvetix.esignpdf.postlogin.views;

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
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.PaymentStatusRequest;
import com.dalvetix.esignpdf.webapi.models.response.PaymentResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened by PaymentInformation when the gateway reports a payment as done. The gateway's word is
 * not taken: the payment's status is asked from the server with the payment id the server gave
 * for it, and shown with the receipt details that PaymentInformation passed on.
 */
public class PurchasePlanStatus extends AppCompatActivity {

    /**
     * progressBar, errorLayout and statusLayout are the three panels that showState switches, and
     * each state shows exactly one of them.
     */
    public ContentLoadingProgressBar progressBar;
    public LinearLayoutCompat errorLayout;
    public AppCompatTextView errorMessageText;
    /**
     * Visible only in error states called with showRetry true. A failure reported by the server
     * hides it.
     */
    public Button retryButton;
    public NestedScrollView statusLayout;

    /**
     * Views of the status card. Only showPaymentStatus writes to them.
     */
    public AppCompatTextView statusText, statusMessageText, planText, planCostText, amountText, transactionIdText, emailIdText;

    /**
     * The payment id from initiatePurchasePlan, sent as paymentTxnID.
     */
    public String transactionId = "";
    /**
     * amount and planCost must hold numbers, because showPaymentStatus parses both with
     * Double.parseDouble. For example, "499" becomes 499.0 before it is formatted as a price.
     */
    public String amount = "";
    public String emailId = "";
    public String planCost = "";
    public String planDescription = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_plan_status);

        try {
            // Without extras every field keeps its empty default. If the bundle exists but lacks a
            // key, getStringExtra sets that field to null instead.
            if (getIntent().getExtras() != null) {
                Intent intent = getIntent();
                transactionId = intent.getStringExtra("transactionID");
                amount = intent.getStringExtra("amount");
                emailId = intent.getStringExtra("emailID");
                planCost = intent.getStringExtra("planCost");
                planDescription = intent.getStringExtra("planDesc");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_purchase_plan_status);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The built-in title is blanked so that only the custom toolbar text view shows
                // the title.
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_payment_status));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            progressBar = findViewById(R.id.pb_purchase_plan_status);
            errorLayout = findViewById(R.id.ll_pps_error_msg);
            errorMessageText = findViewById(R.id.tv_pps_error_msg);
            retryButton = findViewById(R.id.btn_pps_retry);
            statusLayout = findViewById(R.id.nsv_purchase_plan_status);

            statusText = findViewById(R.id.tv_pps_status);
            statusMessageText = findViewById(R.id.tv_pps_status_msg);
            planText = findViewById(R.id.tv_pps_plan);
            planCostText = findViewById(R.id.tv_pps_plan_cost);
            amountText = findViewById(R.id.tv_pps_amount);
            transactionIdText = findViewById(R.id.tv_pps_transaction_id);
            emailIdText = findViewById(R.id.tv_pps_email_id);

            // Retry takes the same path as the first load: a network check, then loading and a new
            // request.
            retryButton.setOnClickListener(this::onRetryClicked);

            // Without a network no request is sent, and the error panel offers retry.
            if (NetworkUtils.isNetworkAvailable(this)) {
                showState(1, false, "");
                fetchPaymentStatus();
            } else {
                showState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        } catch (Exception e) {
            // If binding fails, no showState call follows, so the panels keep the visibility the
            // layout gives them.
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, which only finishes this activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity and returns no result to the caller.
        finish();
    }

    private void onRetryClicked(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showState(1, false, "");
            fetchPaymentStatus();
        } else {
            showState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    public final void fetchPaymentStatus() {
        try {
            // A new request object is built on each call, so every retry carries a fresh timestamp
            // and transaction id. The payment's own id is passed in as transactionId.
            final PaymentStatusRequest paymentStatusRequest = new PaymentStatusRequest(EsignUtils.version4Text,
                    EsignUtils.timestampIso(), EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    transactionId,
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));

            // The service factory receives the request's JSON as well as the base URL stored in
            // preferences. The same request object is then sent as the call body.
            ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(paymentStatusRequest), PrefsHelper.getString(this, "__APIURL__", ""))
                    .create(ESignApi.class)
                    .getPaymentStatus(paymentStatusRequest)
                    .enqueue(new Callback<PaymentResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<PaymentResponse> call, @NonNull Response<PaymentResponse> response) {
                            // Any exception in this block ends in the generic error with retry.
                            // This includes a null isValidUser or status field, and an empty or
                            // non-numeric amount that reaches Double.parseDouble.
                            try {
                                if (response.body() != null) {
                                    // Any isValidUser value other than "1" is treated as a revoked
                                    // device. The user is sent back to onboarding instead of being
                                    // shown an error.
                                    if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            showPaymentStatus(response.body().getPaymentStatus());
                                            // The card is filled before it is shown. If
                                            // showPaymentStatus throws, the catch shows the error
                                            // panel instead of a half-filled card.
                                            showState(2, false, "");
                                        } else {
                                            // A failed status shows the server's own message
                                            // without retry.
                                            showState(3, false, response.body().getErrorMessage());
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(PurchasePlanStatus.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(PurchasePlanStatus.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentHome = new Intent(PurchasePlanStatus.this, OnboardUsingMobileNo.class);
                                        // CLEAR_TASK together with NEW_TASK removes every activity
                                        // in the task, so back cannot return to this screen.
                                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentHome);
                                        finish();
                                    }
                                } else {
                                    // An empty body is reported as a server error that can be
                                    // retried. Retrofit leaves the body null for a non-2xx reply.
                                    showState(3, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                showState(3, true, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<PaymentResponse> call, @NonNull Throwable t) {
                            try {
                                // NoConnectivityException is checked separately so that a lost
                                // connection gets its own message. Both branches show retry.
                                if (t instanceof NoConnectivityException) {
                                    showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    showState(3, true, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                showState(3, true, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            // This catches failures while building or queuing the request, before any callback can
            // run.
            showState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Payment status codes as in the payment history: "1" success, "2" failed, "0" initiated. Any
     * other value is shown as initiated, as the payment is not confirmed.
     */
    public final void showPaymentStatus(String paymentStatus) {
        // Comparing with the constant first means a null status falls through to the last branch
        // without throwing.
        if ("1".equals(paymentStatus)) {
            statusText.setText(getResources().getString(R.string.title_success));
            statusText.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.item_bg_status_success, null));
            statusMessageText.setText(getResources().getString(R.string.msg_payment_status_success));
        } else if ("2".equals(paymentStatus)) {
            statusText.setText(getResources().getString(R.string.title_failed));
            statusText.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.item_bg_status_failed, null));
            statusMessageText.setText(getResources().getString(R.string.msg_payment_status_failed));
        } else {
            // A null status also reaches this branch.
            statusText.setText(getResources().getString(R.string.title_initiated));
            statusText.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.item_bg_recommended, null));
            statusMessageText.setText(getResources().getString(R.string.msg_payment_status_initiated));
        }

        planText.setText(planDescription);
        // This throws on an empty or null cost or amount. It is only reached from onResponse,
        // whose catch turns that into the error panel.
        planCostText.setText(EsignUtils.formatPriceSpan(this, Double.parseDouble(planCost), android.R.color.black));
        amountText.setText(EsignUtils.formatPriceSpan(this, Double.parseDouble(amount), android.R.color.black));
        transactionIdText.setText(transactionId);
        emailIdText.setText(emailId);
    }

    // state 1: loading, state 2: payment status, otherwise: error message with optional retry button
    public final void showState(int state, boolean showRetry, String message) {
        if (state == 1) {
            EsignUtils.setViewsVisible(true, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, statusLayout);
        } else if (state == 2) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, statusLayout);
        } else {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, statusLayout);
            EsignUtils.setGroupsVisible(true, errorLayout);

            // The message text is written only in error states, so it keeps the last error while
            // the panel is hidden.
            errorMessageText.setText(message);

            // Retry visibility is set again on every error. A server-reported failure therefore
            // hides a button that an earlier error showed.
            EsignUtils.setViewsVisible(showRetry, retryButton);
        }
    }
}
