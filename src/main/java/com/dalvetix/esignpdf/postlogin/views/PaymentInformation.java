/*
 * Collects billing details for a subscription plan, shows its price with GST and an optional
 * coupon discount, and hands payment off to the PayU checkout screen. onCreate reads the plan from
 * the launching Intent, wires the listeners and then loads the state list. Choosing a state loads
 * its cities, and the prefill link can fill the form from the server. Each server call sends the
 * decrypted KYC ID, access token and account ID from preferences; when the server reports an
 * invalid token or user, the call resets a preference flag and restarts the app at mobile-number
 * onboarding. Pay posts the billing data, receives PayU parameters and hashes, and launches the
 * gateway with request code 100; onActivityResult sends a successful result on to the purchase
 * status screen.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.expansionpanel.ExpansionLayout;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.CouponSubscriptionRequest;
import com.dalvetix.esignpdf.webapi.models.requests.PlanPurchaseRequest;
import com.dalvetix.esignpdf.webapi.models.requests.SimpleRequest;
import com.dalvetix.esignpdf.webapi.models.response.CustomerAddressModel;
import com.dalvetix.esignpdf.webapi.models.response.PriceDetails;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist.CityListItem;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist.CityListModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist.StateListItem;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist.StateListModel;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.payuui.Activity.PayUBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Form state lives in public fields that are shared between the listeners wired in onCreate and
 * the Retrofit callbacks. On Android, Retrofit delivers those callbacks on the main thread, the
 * same thread that runs the click and spinner listeners.
 */
public class PaymentInformation extends AppCompatActivity implements View.OnClickListener {

    public ContentLoadingProgressBar progressBar;
    public AppCompatTextView errorMessageText;
    public Button retryButton;
    public NestedScrollView scrollView;
    public ExpansionLayout billingInfoLayout;
    public TextInputEditText billingNameInput, addressInput, gstinInput, postalCodeInput, emailInput, couponCodeInput;
    public LinearLayoutCompat errorLayout;
    public Button applyCouponButton;

    public AppCompatSpinner stateSpinner, citySpinner;
    public MaterialRadioButton gstYesButton, gstNoButton;
    public TextInputLayout gstinLayout;

    public ExpansionLayout paymentSummaryLayout;
    public AppCompatTextView planCostText, discountText, gstAmountText, totalAmountText, couponLinkText, couponSuccessText;
    public LinearLayoutCompat couponCodeLayout, discountLayout;

    // Progress Dialog shown during API calls
    public ProgressDialog progressDialog;

    /**
     * The plan cost arrives as a string extra and is parsed with both Double.parseDouble and
     * Integer.parseInt in base 10. A value with a decimal point such as "499.00" passes the first
     * parse, fails the second, and sends onCreate into its generic exception toast.
     */
    public String planCost;
    public String planId;
    public String planDescription;
    /**
     * Selection state for the billing address. An empty string means nothing is chosen, and it
     * stops the pay and next validation at the state or city prompt. Both the spinner listeners
     * and the prefill callback write these fields.
     */
    public String stateId = "";
    public String stateName = "";
    public String cityName = "";
    public String cityId = "";
    /**
     * Set from the "paymentID" key of the payment request response and used as the PayU
     * transaction ID. It is forwarded to the status screen together with amount and emailId, which
     * buildPayuParams fills.
     */
    public String transactionId;
    public String paymentId;
    public String emailId;
    public String amount;

    // Prevent Multiple Clicks
    public long lastClickTime = 0;

    /**
     * Both objects are created fresh by buildPayuParams on each successful payment request and are
     * read by startPayuActivity, so startPayuActivity has to follow buildPayuParams.
     */
    public PaymentParams paymentParams;
    public PayuConfig payuConfig;

    public boolean reservedFlag = false, reservedEnabledFlag = true;

    /**
     * Spinner entries, index-aligned with spinner positions. Position 0 holds the placeholder text
     * that the selection listeners compare against. Each array starts with only the placeholder
     * and is replaced when its list loads.
     */
    public String[] stateNames = {"Please select a State"};
    public String[] cityNames = {"Please select a City"};

    /**
     * Map display name to server ID for the loaded lists. Each map is cleared before its request,
     * and when a name appears twice, the ID of the last item received wins.
     */
    public final Map<String, String> stateMap = new HashMap<>();
    public final Map<String, String> cityMap = new HashMap<>();

    /**
     * isAddressPrefilled makes later city lists select the prefilled city name. isCouponApplied
     * switches the apply button between applying and resetting. isCouponSectionVisible tracks the
     * coupon link toggle. hasGstin follows the GST radio group and decides whether a GSTIN is
     * validated and sent.
     */
    public boolean isAddressPrefilled = false, isCouponApplied = false, isCouponSectionVisible = false, hasGstin = false;

    /**
     * Only defers to the superclass; no data is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * All setup runs inside one try block. A failure partway, such as a missing planCost extra or
     * an unparsable number, skips the rest of the wiring and shows only the generic exception
     * toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_information);

        try {
            // The plan fields stay null when the Intent has no extras, and the later
            // Double.parseDouble of planCost then throws into the catch at the end.
            if (getIntent().getExtras() != null) {
                Intent intent = getIntent();
                planCost = intent.getStringExtra("planCost");
                planId = intent.getStringExtra("planID");
                planDescription = intent.getStringExtra("planDesc");
            }

            Toolbar mToolbar = findViewById(R.id.toolbar_payment_information);
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");

                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText(getResources().getText(R.string.title_payment_information));

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // One dialog instance is reused by every server call except the state list. Callers
            // show it with a custom layout and make it non-cancelable; every callback and catch
            // path of those calls dismisses it.
            progressDialog = new ProgressDialog(PaymentInformation.this, R.style.dalveTixProgressDialogStyle);

            // Initialize Progress Bar and Error Layout
            progressBar = findViewById(R.id.pb_payment_information);
            errorLayout = findViewById(R.id.ll_pi_error_msg);
            errorMessageText = findViewById(R.id.tv_pi_error_msg);
            retryButton = findViewById(R.id.btn_pi_retry);
            scrollView = findViewById(R.id.nsv_payment_information);

            // --------------- Initialize views for Billing Information Expandable View ---------------
            billingInfoLayout = findViewById(R.id.el_pi_billing_info);

            AppCompatTextView prefillAddress = findViewById(R.id.tv_pi_bi_prefill_billing_address);
            billingNameInput = findViewById(R.id.tie_pi_bi_billing_name);
            addressInput = findViewById(R.id.tie_pi_bi_address);
            RadioGroup rg = findViewById(R.id.rg_pi_bi_gst_available);
            gstYesButton = findViewById(R.id.rb_pi_bi_gst_yes);
            gstNoButton = findViewById(R.id.rb_pi_bi_gst_no);
            gstinLayout = findViewById(R.id.til_pi_bi_gstin);
            gstinInput = findViewById(R.id.tie_pi_bi_gstin);
            stateSpinner = findViewById(R.id.spinner_pi_bi_state);
            citySpinner = findViewById(R.id.spinner_pi_bi_city);
            postalCodeInput = findViewById(R.id.tie_pi_bi_pincode);
            emailInput = findViewById(R.id.tie_pi_bi_email_id);

            Button next = findViewById(R.id.btn_pi_bi_next);

            // --------------- Initialize views for Coupon Code Expandable View ---------------
            paymentSummaryLayout = findViewById(R.id.el_pi_payment_summary);
            planCostText = findViewById(R.id.tv_pi_ps_plan_cost);
            couponLinkText = findViewById(R.id.tv_pi_ps_cc_link);
            couponCodeLayout = findViewById(R.id.ll_pi_ps_coupon_code);
            couponCodeInput = findViewById(R.id.tie_pi_ps_coupon_code);
            applyCouponButton = findViewById(R.id.btn_pi_ps_cc_apply);
            discountLayout = findViewById(R.id.ll_pi_ps_cc_discount);
            couponSuccessText = findViewById(R.id.tv_pi_ps_cc_success_msg);
            discountText = findViewById(R.id.tv_pi_ps_cc_discount);
            gstAmountText = findViewById(R.id.tv_pi_ps_gst_amount);
            totalAmountText = findViewById(R.id.tv_pi_ps_total_amount);

            Button pay = findViewById(R.id.btn_pi_ps_pay);

            // Setting the Plan Cost on UI
            planCostText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(planCost), android.R.color.black));

            // Setting the Discount Price on UI as 0 as no Coupon Code is applied yet
            discountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble("0"), R.color.colorGreen));

            // Calculating the default Payable Amount
            HashMap<String, String> priceDetails = EsignUtils.calculateGst(Integer.parseInt(planCost, 10), 18f, "Karnataka");

            // Displaying and Formatting the Default GST Amount and Total Price
            gstAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails.get("gstAmount"))), android.R.color.black));
            // Until a state is chosen, GST and total are computed with the fixed state name
            // "Karnataka". The state listener recomputes them with the selected name.
            totalAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails.get("finalPrice"))), android.R.color.black));


            // The prefill link is a clickable span inside a longer sentence, so only that part of
            // the text reacts to taps.
            SpannableString ss = new SpannableString(getResources().getString(R.string.title_prefill_address));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Connectivity is checked before the blocking dialog is shown. Without a
                    // network only an alert appears and no request is made.
                    if (NetworkUtils.isNetworkAvailable(PaymentInformation.this)) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);

                        progressDialog.setCancelable(false);

                        prefillBillingAddress();
                    } else
                        EsignUtils.showAlertDialog(PaymentInformation.this, getResources().getString(R.string.msg_connect_to_internet));

                }

                // Keeps the default span styling but turns off the underline that ClickableSpan
                // draws.
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            StyleSpan bss = new StyleSpan(Typeface.BOLD);

            // Both spans cover characters 30 to 39 of the string resource. The resource text must
            // be at least 40 characters long; otherwise setSpan throws IndexOutOfBoundsException
            // and the outer catch ends setup.
            ss.setSpan(clickableSpan, 30, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(bss, 30, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefillAddress.setText(ss);
            // LinkMovementMethod routes taps to the ClickableSpan, so onClick would not fire
            // without it. The transparent highlight hides the colour flash on tap.
            prefillAddress.setMovementMethod(LinkMovementMethod.getInstance());
            prefillAddress.setHighlightColor(Color.TRANSPARENT);

            // Only the Yes button shows the GSTIN field. Any other checked ID hides the field and
            // clears hasGstin, so a typed GSTIN is then neither validated nor sent.
            rg.setOnCheckedChangeListener((group, checkedId) -> {

                if (checkedId == R.id.rb_pi_bi_gst_yes) {
                    gstinLayout.setVisibility(View.VISIBLE);
                    hasGstin = true;
                } else {
                    gstinLayout.setVisibility(View.GONE);
                    hasGstin = false;
                }
            });

            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // This also fires for the placeholder at position 0 when an adapter is set, which
                // resets stateId and stateName. The "Not available" text is handled the same way.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Get Selected State
                    if (!stateNames[position].equalsIgnoreCase("Please select a State") && !stateNames[position].equalsIgnoreCase("Not available")) {
                        // Example: with stateMap {"Goa" -> "10"} and stateNames {"Please select a
                        // State", "Goa"}, selecting position 1 sets stateId to "10" and stateName
                        // to "Goa".
                        stateId = stateMap.get(stateNames[position]);
                        stateName = stateNames[position];

                        // Calculate Default Final Amount according to Selected State
                        HashMap<String, String> priceDetails1 = EsignUtils.calculateGst(Integer.parseInt(planCost, 10), 18f, stateName);

                        // Display Calculated Values on UI
                        gstAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails1.get("gstAmount"))), android.R.color.black));
                        // These figures use the undiscounted planCost for the chosen state, so
                        // they replace any coupon-based GST and total shown before.
                        totalAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails1.get("finalPrice"))), android.R.color.black));

                        // The dialog shown here is dismissed by loadCities' callbacks or by its
                        // catch block.
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);

                        progressDialog.setCancelable(false);

                        // Calling Cities API
                        loadCities();
                    } else {
                        // Clearing both keeps pay and next blocked at the state prompt; cityId and
                        // cityName are not touched here.
                        stateId = "";
                        stateName = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Uses the same placeholder handling as the state spinner. The city ID comes from
                // cityMap, which the latest loadCities response filled.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Get Selected City
                    if (!cityNames[position].equalsIgnoreCase("Please select a City") && !cityNames[position].equalsIgnoreCase("Not available")) {
                        cityId = cityMap.get(cityNames[position]);
                        cityName = cityNames[position];
                    } else {
                        cityName = "";
                        cityId = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Next only validates and switches panels; it sends no request.
            next.setOnClickListener(v -> onNextClicked());

            // Retry loads the state list again, as on creation.
            retryButton.setOnClickListener(v -> {
                // Retry reruns the initial state load behind the full-screen progress bar rather
                // than the dialog.
                if (NetworkUtils.isNetworkAvailable(PaymentInformation.this)) {
                    showLoadingState(1, false, "");
                    loadStates();
                } else
                    showLoadingState(3, true, getResources().getString(R.string.msg_no_internet));
            });

            // The state list loads only after the listeners above are in place, so the adapters
            // set on success reach them.
            if (NetworkUtils.isNetworkAvailable(PaymentInformation.this)) {
                showLoadingState(1, false, "");
                loadStates();
            } else
                showLoadingState(3, true, getResources().getString(R.string.msg_no_internet));

            // Toggles the coupon section. Hiding it also hides the discount row and success text
            // but keeps isCouponApplied, so showing it again brings them back when a coupon is
            // active.
            couponLinkText.setOnClickListener(v -> {

                if (!isCouponSectionVisible) {
                    isCouponSectionVisible = true;
                    couponLinkText.setText("Hide Coupon Code");
                    couponCodeLayout.setVisibility(View.VISIBLE);
                    couponCodeInput.requestFocus();

                    if (isCouponApplied) {
                        discountLayout.setVisibility(View.VISIBLE);
                        couponSuccessText.setVisibility(View.VISIBLE);
                    }
                } else {
                    isCouponSectionVisible = false;
                    couponLinkText.setText(getResources().getString(R.string.title_have_coupon_code));
                    couponCodeLayout.setVisibility(View.GONE);
                    discountLayout.setVisibility(View.GONE);
                    couponSuccessText.setVisibility(View.GONE);
                }
            });

            applyCouponButton.setOnClickListener(v -> {

                // With a coupon applied, the button acts as Reset. It unlocks and clears the
                // input, then restores the plan cost, a zero discount, and totals computed with
                // "Karnataka".
                if (isCouponApplied) {
                    couponCodeInput.setEnabled(true);
                    couponCodeInput.setText("");
                    isCouponApplied = false;

                    applyCouponButton.setText("Apply");

                    discountLayout.setVisibility(View.GONE);
                    couponSuccessText.setVisibility(View.GONE);

                    planCostText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(planCost), android.R.color.black));
                    discountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble("0"), R.color.colorGreen));

                    HashMap<String, String> priceDetails1 = EsignUtils.calculateGst(Integer.parseInt(planCost, 10), 18f, "Karnataka");

                    gstAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails1.get("gstAmount"))), android.R.color.black));
                    totalAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails1.get("finalPrice"))), android.R.color.black));
                } else {
                    // An empty coupon field only shows a toast; no request is sent.
                    if (Objects.requireNonNull(couponCodeInput.getText()).toString().equalsIgnoreCase(""))
                        EsignUtils.showDarkToast(PaymentInformation.this, "Please enter Coupon Code.");
                    else {
                        if (NetworkUtils.isNetworkAvailable(PaymentInformation.this)) {
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.component_progress_dialog);

                            progressDialog.setCancelable(false);

                            applyCoupon();
                        } else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                    }

                }
            });

            // Pay repeats the billing checks of onNextClicked, without the email checks.
            pay.setOnClickListener(v -> {

                // The checks run in order and stop at the first failure. For the postal code, the
                // untrimmed text must have at least 6 characters and the trimmed text exactly 6.
                // For example, " 12345 " passes the first length check with 7 characters but fails
                // the second with 5.
                if (Objects.requireNonNull(billingNameInput.getText()).toString().equalsIgnoreCase(""))
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please enter Billing Name");
                else if (!EsignUtils.isValidName(billingNameInput.getText().toString().trim()))
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please enter valid Billing Name.");
                else if (Objects.requireNonNull(addressInput.getText()).toString().equalsIgnoreCase(""))
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please enter Billing Address");
                else if (hasGstin && Objects.requireNonNull(gstinInput.getText()).toString().equalsIgnoreCase(""))
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please enter GSTIN");
                else if (stateId.equalsIgnoreCase(""))
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please select the State of Billing");
                else if (cityName.equalsIgnoreCase(""))
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please select the District/City of Billing");
                else if (Objects.requireNonNull(postalCodeInput.getText()).toString().equalsIgnoreCase(""))
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please enter Postal Code");
                else if (!Objects.requireNonNull(postalCodeInput.getText()).toString().equalsIgnoreCase("") && postalCodeInput.getText().length() < 6)
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please enter the valid Postal Code");
                else if (postalCodeInput.getText().toString().trim().length() < 6 || postalCodeInput.getText().toString().trim().length() > 6)
                    EsignUtils.showDarkToast(PaymentInformation.this, "Please enter a valid Postal Code. Postal Code should be of 6 digits.");
                else {
                    // The payment request is sent only after every check passes and a network is
                    // available; the dialog is dismissed in submitPaymentRequest's callbacks.
                    if (NetworkUtils.isNetworkAvailable(PaymentInformation.this)) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);

                        progressDialog.setCancelable(false);

                        submitPaymentRequest();
                    } else
                        EsignUtils.showAlertDialog(PaymentInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            });

            // Tapping the billing panel switches to the payment summary without running the
            // validation that Next performs.
            billingInfoLayout.setOnClickListener(v -> {

                billingInfoLayout.collapse(true);
                paymentSummaryLayout.expand(true);
            });

        } catch (Exception exception) {
            // Views wired before the failure keep working; anything after it, including the
            // initial state load, is skipped.
            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Up in the toolbar goes through onBackPressed, which starts the subscription screen and
     * finishes this one; the superclass then also receives the item.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // Return from Payment Gateway
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 100 is the request code passed by startPayuActivity. Results with null data are ignored,
        // and resultCode is not consulted; only the status field in the JSON decides the outcome.
        if (requestCode == 100 && data != null) {

            try {
                // The gateway result is a JSON string under "payu_response". A missing "status" or
                // "id" key throws JSONException, which shows the generic toast.
                org.json.JSONObject jsonObject = new org.json.JSONObject(data.getStringExtra("payu_response"));
                String status = jsonObject.getString("status");

                // paymentId is read before the status check, so a response without "id" fails even
                // when the status is present.
                paymentId = jsonObject.getString("id");

                // Only the exact lowercase "success" counts. Any other status leaves the user on
                // this screen with a toast.
                if (status.equals("success")) {
                    // Transaction Success
                    Intent intent = new Intent(PaymentInformation.this, PurchasePlanStatus.class);

                    // The status screen receives the transaction ID, amount and email captured
                    // during the payment request, plus the plan cost and description from the
                    // launching Intent.
                    intent.putExtra("transactionID", transactionId);
                    intent.putExtra("amount", amount);
                    intent.putExtra("emailID", emailId);
                    intent.putExtra("planCost", planCost);
                    intent.putExtra("planDesc", planDescription);

                    // finish() removes this screen from the back stack, so pressing back on the
                    // status screen does not return to the payment form.
                    startActivity(intent);
                    finish();
                } else {
                    // Transaction Fail
                    EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.title_payment_not_complete));
                }

            } catch (org.json.JSONException e) {
                // Api response parsing failed
                EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores clicks within 500 ms of the last recorded one, using elapsedRealtime, which is
     * monotonic and unaffected by wall-clock changes. Example: with lastClickTime 10000, a click
     * at 10300 returns early, and a click at 10600 records the new time.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * The destination depends on the shared subscriptionMode value: "1", compared
     * case-insensitively, opens CommonSubscriptions, and anything else opens Subscriptions. The
     * superclass is not called; finish closes this screen instead.
     */
    @Override
    public void onBackPressed() {

        if (eMudhraeSign.subscriptionMode.equalsIgnoreCase("1"))
            startActivity(new Intent(PaymentInformation.this, CommonSubscriptions.class));
        else
            startActivity(new Intent(PaymentInformation.this, Subscriptions.class));

        finish();
    }

    /**
     * A tap outside the focused text field hides the soft keyboard and drops focus. Only
     * ACTION_DOWN is checked, and the event always goes on to super afterwards, so the tapped view
     * still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    // Focus is outside the EditText, hide keyboard and clear focus
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    v.clearFocus();
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Manage Show and Hide View Properties on Load
     */
    public final void showLoadingState(int state, boolean showRetry, String message) {

        // State 1 shows only the progress bar and state 2 only the form. Any other value, 3 in
        // this class, shows the error layout with the message; showRetry applies only in that
        // case.
        if (state == 1) {
            EsignUtils.setViewsVisible(true, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, scrollView);
        } else if (state == 2) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, scrollView);
        } else {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, scrollView);
            EsignUtils.setGroupsVisible(true, errorLayout);

            errorMessageText.setText(message);

            EsignUtils.setViewsVisible(showRetry, retryButton);
        }
    }

    // View Collapse and Expand on Next Button Click
    public final void onNextClicked() {

        // The validation order decides which single toast appears. The billing panel collapses
        // only after every billing field and the email pass.
        if (Objects.requireNonNull(billingNameInput.getText()).toString().equalsIgnoreCase(""))
            EsignUtils.showDarkToast(PaymentInformation.this, "Please enter Billing Name");
        else if (!EsignUtils.isValidName(billingNameInput.getText().toString().trim()))
            EsignUtils.showDarkToast(PaymentInformation.this, "Please enter valid Billing Name.");
        else if (Objects.requireNonNull(addressInput.getText()).toString().equalsIgnoreCase(""))
            EsignUtils.showDarkToast(PaymentInformation.this, "Please enter Billing Address");
        else if (hasGstin && Objects.requireNonNull(gstinInput.getText()).toString().equalsIgnoreCase(""))
            EsignUtils.showDarkToast(PaymentInformation.this, "Please enter GSTIN");
        else if (stateId.equalsIgnoreCase(""))
            EsignUtils.showDarkToast(PaymentInformation.this, "Please select the State of Billing");
        else if (cityName.equalsIgnoreCase(""))
            EsignUtils.showDarkToast(PaymentInformation.this, "Please select the District/City of Billing");
        else if (Objects.requireNonNull(postalCodeInput.getText()).toString().equalsIgnoreCase(""))
            EsignUtils.showDarkToast(PaymentInformation.this, "Please enter Postal Code");
        else if (!Objects.requireNonNull(postalCodeInput.getText()).toString().equalsIgnoreCase("") && postalCodeInput.getText().length() < 6)
            EsignUtils.showDarkToast(PaymentInformation.this, "Please enter the valid Postal Code");
        else if (postalCodeInput.getText().toString().trim().length() < 6 || postalCodeInput.getText().toString().trim().length() > 6)
            EsignUtils.showDarkToast(PaymentInformation.this, "Please enter a valid Postal Code. Postal Code should be of 6 digits.");
        else {
            // The email is trimmed before both the empty check and the format check done by
            // isValidEmail.
            if (Objects.requireNonNull(emailInput.getText()).toString().trim().equalsIgnoreCase(""))
                EsignUtils.showDarkToast(PaymentInformation.this, "Please enter the Billing Email ID.");
            else if (!EsignUtils.isValidEmail(emailInput.getText().toString().trim()))
                EsignUtils.showDarkToast(PaymentInformation.this, "Please enter a valid Billing Email ID.");
            else {
                billingInfoLayout.collapse(true);
                paymentSummaryLayout.expand(true);
            }
        }
    }

    /**
     * Call Cities API to fetch Cities List from own server
     */
    public final void loadCities() {

        // Called from the state listener after the progress dialog is shown; every outcome
        // dismisses that dialog. The map is cleared first so names from the previous state no
        // longer resolve to IDs, while cityNames and the spinner keep the old list until a
        // successful response replaces them.
        try {
            cityMap.clear();

            // The XML payload carries two forms of the current timestamp, the selected stateId,
            // and the KYC ID, access token and account ID read from preferences and decrypted
            // through the keystore. An empty default is used when a preference is missing.
            String requestPayload = XmlRequestBuilder.buildGetCityListRequest(EsignUtils.timestampIso(), EsignUtils.timestampCompact(), stateId, EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__CURRENTKYCID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCOUNTID__", "")));

            // The same payload is also handed to ApiClient when the service is built, before it is
            // sent as the request body.
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestPayload, PrefsHelper.getString(PaymentInformation.this, "__APIURL__", ""));

            // A null Retrofit instance throws here, and the outer catch reports it with the
            // generic toast.
            Objects.requireNonNull(retrofit);

            ESignApi eSignApis = retrofit.create(ESignApi.class);

            // The XML is posted with an application/xml media type, and the response is read as a
            // CityListModel.
            Call<CityListModel> call = eSignApis.getCityList(RequestBody.create(requestPayload, MediaType.parse("application/xml")));

            call.enqueue(new retrofit2.Callback<CityListModel>() {

                @Override
                public void onFailure(@NonNull Call<CityListModel> call, @NonNull Throwable t) {

                    try {
                        progressDialog.dismiss();

                        // NoConnectivityException signals that no network is available; any other
                        // failure is reported as a server error.
                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception exception) {
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<CityListModel> call, @NonNull Response<CityListModel> response) {

                    try {
                        progressDialog.dismiss();

                        if (response.body() != null) {
                            // The checks run in order. A null body is a server error, an
                            // access-token flag other than "1" ends the session, and a status
                            // other than "1" shows the server's message. A null flag or status
                            // throws and reaches the catch below.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // --------- Success Code for Fetching City List --------------
                                    for (CityListItem cityListItem : response.body().getCityList().getCityListItem()) {
                                        // Example: items (Pune, 7) and (Mumbai, 3) give cityMap
                                        // {Pune -> 7, Mumbai -> 3}.
                                        cityMap.put(cityListItem.getCityName(), cityListItem.getId());
                                    }

                                    // Set Cities for City Spinner
                                    Set<String> sortedSet = new TreeMap<>(cityMap).keySet();
                                    // A TreeMap copy sorts the names in natural String order,
                                    // which is case-sensitive, so the example becomes [Mumbai,
                                    // Pune]. The placeholder is then inserted at index 0, giving
                                    // spinner positions 0 placeholder, 1 Mumbai, 2 Pune.
                                    List<String> sortedCityNames = new ArrayList<>(sortedSet);

                                    sortedCityNames.add(0, "Please select a City");
                                    cityNames = sortedCityNames.toArray(new String[0]);

                                    ArrayAdapter adapterCity = new ArrayAdapter(PaymentInformation.this, android.R.layout.simple_spinner_item, cityNames);

                                    adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    citySpinner.setAdapter(adapterCity);

                                    // The city is chosen automatically only once a prefill has
                                    // happened, using the district name that prefillBillingAddress
                                    // stored. selectSpinnerItem receives the name, not the ID.
                                    if (isAddressPrefilled && cityName != null && !cityName.equalsIgnoreCase(""))
                                        EsignUtils.selectSpinnerItem(citySpinner, cityName);
                                    // --------- End of Success Code for Fetching City List --------------
                                } else
                                    EsignUtils.showDarkToast(PaymentInformation.this, response.body().getErrorMessage());
                            } else {
                                // --------- Device Revoked Code for Fetching City List --------------
                                EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));

                                // Set HighSecurity Flag to False
                                PrefsHelper.putString(PaymentInformation.this, "__ISHIGHSECURITYENABLED__", String.valueOf(false));

                                // The flag is stored as the string "false". The new-task and
                                // clear-task flags together remove every screen of the current
                                // task, so the user starts over at mobile-number onboarding.
                                Intent intent = new Intent(PaymentInformation.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                                finish();
                                // --------- End of Device Revoked Code for Fetching City List --------------
                            }
                        } else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));

                    } catch (Exception exception) {
                        // Any exception while reading the body, such as a null list object, ends
                        // in the generic toast with the dialog dismissed.
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });

        } catch (Exception exception) {

            // Reached when building the request fails before anything is sent; without this
            // dismiss, the non-cancelable dialog shown by the state listener would stay up.
            progressDialog.dismiss();

            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Call States API to fetch States List from own server
     */
    public final void loadStates() {

        // The state list uses the full-screen loading states instead of the dialog: success shows
        // the form and failure shows the error layout.
        try {
            // Cleared first so a reloaded list, for example after Retry, drops names that are
            // missing from the new response.
            stateMap.clear();

            String requestPayload = XmlRequestBuilder.buildGetStateListRequest(EsignUtils.timestampIso(), EsignUtils.timestampCompact(), "", EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__CURRENTKYCID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCOUNTID__", "")));

            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestPayload, PrefsHelper.getString(PaymentInformation.this, "__APIURL__", ""));

            Objects.requireNonNull(retrofit);

            ESignApi eSignApis = retrofit.create(ESignApi.class);

            Call<StateListModel> call = eSignApis.getStateList(RequestBody.create(requestPayload, MediaType.parse("application/xml")));

            call.enqueue(new retrofit2.Callback<StateListModel>() {

                // Failures show the error layout with retry enabled, so the retry button can run
                // loadStates again.
                @Override
                public void onFailure(@NonNull Call<StateListModel> call, @NonNull Throwable t) {

                    try {
                        if (t instanceof NoConnectivityException)
                            showLoadingState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            showLoadingState(3, true, getResources().getString(R.string.msg_server_error));
                    } catch (Exception exception) {
                        showLoadingState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<StateListModel> call, @NonNull Response<StateListModel> response) {

                    try {

                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                // A status other than "1" shows the server's message without a
                                // retry button, unlike network or parsing failures.
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // --------- Success Code for Fetching State List --------------
                                    for (StateListItem stateListItem : response.body().getStateList().getStateListItem()) {
                                        stateMap.put(stateListItem.getStateName(), stateListItem.getId());
                                    }

                                    // Set States for State Spinner
                                    Set<String> sortedSet = new TreeMap<>(stateMap).keySet();
                                    List<String> sortedStateNames = new ArrayList<>(sortedSet);

                                    sortedStateNames.add(0, "Please select a State");
                                    // Same sort-then-prepend as the city list: index 0 of
                                    // stateNames is the placeholder, and the rest follow the
                                    // TreeMap order of the stateMap keys.
                                    stateNames = sortedStateNames.toArray(new String[0]);

                                    ArrayAdapter adapterState = new ArrayAdapter(PaymentInformation.this, android.R.layout.simple_spinner_item, stateNames);

                                    adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    stateSpinner.setAdapter(adapterState);

                                    // Set Cities For Default Value for City Spinner
                                    ArrayAdapter adapterCity = new ArrayAdapter(PaymentInformation.this, android.R.layout.simple_spinner_item, cityNames);

                                    // The city spinner gets an adapter over the current cityNames.
                                    // On first load this holds only the placeholder, so the
                                    // spinner is set up before any state is picked.
                                    adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    citySpinner.setAdapter(adapterCity);

                                    // The form becomes visible only after both adapters are set.
                                    showLoadingState(2, false, "");
                                    // --------- End of Success Code for Fetching State List --------------
                                } else
                                    showLoadingState(3, false, response.body().getErrorMessage());
                            } else {
                                // --------- Device Revoked Code for Fetching State List --------------
                                EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));

                                // Set HighSecurity Flag to False
                                PrefsHelper.putString(PaymentInformation.this, "__ISHIGHSECURITYENABLED__", String.valueOf(false));

                                // Same session reset as in loadCities: the preference flag is
                                // cleared and the task restarts at onboarding.
                                Intent intent = new Intent(PaymentInformation.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                                finish();
                                // --------- End of Device Revoked Code for Fetching State List --------------
                            }
                        } else
                            showLoadingState(3, true, getResources().getString(R.string.msg_server_error));

                    } catch (Exception exception) {
                        // A parsing failure inside the callback, for example a null state list,
                        // still ends in the error layout with retry.
                        showLoadingState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            showLoadingState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Call Payment Request API to retrieve the PayU parameters and hashes
     */
    public final void submitPaymentRequest() {

        // Builds one PlanPurchaseRequest from the form fields, the selected IDs and the decrypted
        // credentials, posts it, and on success configures and launches PayU. The caller has
        // already shown the dialog, and every callback and catch path dismisses it.
        try {
            // The GSTIN is sent upper-cased only when hasGstin is set, otherwise as an empty
            // string. The coupon field is sent trimmed, or empty when blank, whether or not the
            // coupon was applied, and the country is fixed to "INDIA". Each request carries a
            // fresh ID from generateTransactionId.
            PlanPurchaseRequest planPurchaseRequest = new PlanPurchaseRequest(EsignUtils.version1Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__CURRENTKYCID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCESSTOKEN__", "")), planId, stateId, cityId, Objects.requireNonNull(addressInput.getText()).toString(), Objects.requireNonNull(billingNameInput.getText()).toString(), "INDIA", hasGstin ? Objects.requireNonNull(gstinInput.getText()).toString().toUpperCase() : "", Objects.requireNonNull(postalCodeInput.getText()).toString(), (Objects.requireNonNull(couponCodeInput.getText()).toString().equalsIgnoreCase("")) ? "" : couponCodeInput.getText().toString().trim(), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCOUNTID__", "")), Objects.requireNonNull(emailInput.getText()).toString());

            // The JSON form of the request is given to ApiClient, and the object itself is sent
            // through Retrofit's converter.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(planPurchaseRequest), PrefsHelper.getString(PaymentInformation.this, "__APIURL__", ""));

            Objects.requireNonNull(retrofit);

            ESignApi eSignApis = retrofit.create(ESignApi.class);

            // The body is read as a raw ResponseBody so that its keys can be iterated with
            // org.json below.
            Call<ResponseBody> call = eSignApis.requestPayment(planPurchaseRequest);

            call.enqueue(new retrofit2.Callback<ResponseBody>() {

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                    try {
                        progressDialog.dismiss();

                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_no_internet));
                        else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception exception) {
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }


                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    try {
                        progressDialog.dismiss();

                        if (response.body() != null) {

                            // ResponseBody.string() consumes the body, so it can be read only
                            // once. getInt and getString throw JSONException for missing keys, so
                            // status, isValidUser and errorMessage must be present even on
                            // success.
                            org.json.JSONObject jsonResponse = new org.json.JSONObject(response.body().string());
                            int status = jsonResponse.getInt("status");
                            int isValidUser = jsonResponse.getInt("isValidUser");
                            String errorMessage = jsonResponse.getString("errorMessage");

                            if (isValidUser == 1) {
                                if (status == 1) {
                                    // These locals shadow the fields of the same names;
                                    // buildPayuParams copies amount and the email into the fields
                                    // that the status screen later receives.
                                    String emailID = jsonResponse.getString("emailID");
                                    String amount = jsonResponse.getString("amount");
                                    String SubscriberName = jsonResponse.getString("SubscriberName");
                                    String EnrollmentID = jsonResponse.getString("EnrollmentID");
                                    String merchantKey = jsonResponse.getString("merchantKey");
                                    String responseURL = jsonResponse.getString("responseURL");

                                    PayuHashes payuHashes = new PayuHashes();

                                    // buildPayuParams must run before the key loop, because the
                                    // "paymentID" case writes the transaction ID into the
                                    // paymentParams instance that it creates. With the order
                                    // reversed, the ID would land on the previous request's
                                    // params, or on null the first time.
                                    buildPayuParams(emailID, amount, SubscriberName, merchantKey, responseURL, planDescription, EnrollmentID, planId);

                                    Iterator<String> keyJSON = jsonResponse.keys();

                                    // Each known hash key is copied into PayuHashes; unknown keys
                                    // fall through to default and are ignored, so key order does
                                    // not matter.
                                    while (keyJSON.hasNext()) {
                                        String key = keyJSON.next();

                                        switch (key) {
                                            case "paymentID":
                                                transactionId = jsonResponse.getString("paymentID");
                                                // The same value becomes the PayU transaction ID and
                                                // the transactionId later passed to the status
                                                // screen.
                                                paymentParams.setTxnId(transactionId);

                                                break;
                                            case "payment_hash":
                                                payuHashes.setPaymentHash(jsonResponse.getString(key));
                                                break;
                                            case "vas_for_mobile_sdk_hash":
                                                payuHashes.setVasForMobileSdkHash(jsonResponse.getString(key));
                                                break;
                                            case "payment_related_details_for_mobile_sdk_hash":
                                                payuHashes.setPaymentRelatedDetailsForMobileSdkHash(jsonResponse.getString(key));
                                                break;
                                            case "delete_user_card_hash":
                                                payuHashes.setDeleteCardHash(jsonResponse.getString(key));
                                                break;
                                            case "get_user_cards_hash":
                                                payuHashes.setStoredCardsHash(jsonResponse.getString(key));
                                                break;
                                            case "edit_user_card_hash":
                                                payuHashes.setEditCardHash(jsonResponse.getString(key));
                                                break;
                                            case "save_user_card_hash":
                                                payuHashes.setSaveCardHash(jsonResponse.getString(key));
                                                break;
                                            case "check_offer_status_hash":
                                                payuHashes.setCheckOfferStatusHash(jsonResponse.getString(key));
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    // Launches the gateway. If no "payment_hash" key arrived,
                                    // setPaymentHash was never called on this PayuHashes.
                                    startPayuActivity(payuHashes);

                                } else
                                    EsignUtils.showDarkToast(PaymentInformation.this, errorMessage);
                            } else {
                                // --------- Device Revoked Code for Payment Request API --------------
                                EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.title_device_revoked));

                                // Set HighSecurity Flag to False
                                PrefsHelper.putString(PaymentInformation.this, "__ISHIGHSECURITYENABLED__", String.valueOf(false));

                                // This path shows the device-revoked message, where the list calls
                                // show a server error, before the same session reset.
                                Intent intent = new Intent(PaymentInformation.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                                finish();
                                // --------- End of Device Revoked Code for Payment Request API --------------

                            }
                        } else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));

                    } catch (Exception exception) {
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });


        } catch (Exception exception) {

            // Reached when building the request fails before it is sent; the dialog shown by the
            // pay button is closed here.
            progressDialog.dismiss();

            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Call Apply Coupon API
     */
    public final void applyCoupon() {
        // Sends the trimmed coupon code with the plan ID and credentials. On success, the summary
        // shows the discounted plan cost and the discount, and GST and total are recomputed from
        // the server's final price.
        try {
            CouponSubscriptionRequest couponSubscriptionRequest = new CouponSubscriptionRequest(EsignUtils.version1Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__CURRENTKYCID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCESSTOKEN__", "")), Objects.requireNonNull(couponCodeInput.getText()).toString().trim(), planId, EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCOUNTID__", "")));

            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(couponSubscriptionRequest), PrefsHelper.getString(PaymentInformation.this, "__APIURL__", ""));

            Objects.requireNonNull(retrofit);

            ESignApi eSignApis = retrofit.create(ESignApi.class);

            Call<PriceDetails> call = eSignApis.applyCouponCode(couponSubscriptionRequest);

            call.enqueue(new retrofit2.Callback<PriceDetails>() {

                @Override
                public void onFailure(@NonNull Call<PriceDetails> call, @NonNull Throwable t) {

                    try {
                        progressDialog.dismiss();

                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_no_internet));
                        else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception exception) {
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<PriceDetails> call, @NonNull Response<PriceDetails> response) {

                    try {
                        progressDialog.dismiss();

                        if (response.body() != null) {
                            // This response signals an ended session with an isValidUser flag,
                            // where the list calls use an access-token flag; both lead to the same
                            // reset.
                            if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {

                                    // --------- Success Code for Apply Coupon API --------------
                                    double discountedPrice = Double.parseDouble(response.body().getOriginalPrice()) - Double.parseDouble(response.body().getDiscountAmount());

                                    // Example: an original price of 1000 and a discount of 200
                                    // show 800 on the plan cost line and 200 on the discount line.
                                    planCostText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, discountedPrice, android.R.color.black));
                                    discountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(response.body().getDiscountAmount()), R.color.colorGreen));

                                    // The server's final price is parsed as a base-10 integer, so
                                    // a value such as "800.50" throws NumberFormatException and
                                    // only the generic toast appears.
                                    HashMap<String, String> priceDetails1 = EsignUtils.calculateGst(Integer.parseInt(response.body().getFinalPrice(), 10), 18f, stateId);

                                    gstAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails1.get("gstAmount"))), android.R.color.black));
                                    totalAmountText.setText(EsignUtils.formatPriceSpan(PaymentInformation.this, Double.parseDouble(Objects.requireNonNull(priceDetails1.get("finalPrice"))), android.R.color.black));

                                    // The input stays locked while the shown discount belongs to
                                    // this code; pressing Reset unlocks it.
                                    couponCodeInput.setEnabled(false);
                                    isCouponApplied = true;
                                    applyCouponButton.setText("Reset");

                                    discountLayout.setVisibility(View.VISIBLE);
                                    couponSuccessText.setVisibility(View.VISIBLE);
                                    couponSuccessText.setText(getResources().getString(R.string.title_cc_success_msg));

                                    EsignUtils.showDarkToast(PaymentInformation.this, "Coupon Code activated successfully.");
                                    // --------- End of Success Code for Apply Coupon API --------------
                                } else
                                    EsignUtils.showDarkToast(PaymentInformation.this, response.body().getErrorMessage());
                            } else {
                                // --------- Device Revoked Code for Apply Coupon API --------------
                                EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.title_device_revoked));

                                // Set HighSecurity Flag to False
                                PrefsHelper.putString(PaymentInformation.this, "__ISHIGHSECURITYENABLED__", String.valueOf(false));

                                Intent intent = new Intent(PaymentInformation.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                                finish();
                                // --------- End of Device Revoked Code for Apply Coupon API --------------
                            }
                        } else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));

                    } catch (Exception exception) {
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception exception) {
            // Reached when building the request fails; the dialog shown by the apply button is
            // closed here.
            progressDialog.dismiss();

            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Internally Used for Prefill Billing Address Functionality
     */
    public final void prefillBillingAddress() {

        // Fetches the saved customer profile and copies non-empty fields into the form. Null or
        // empty fields leave the existing input untouched, except the GST radio, which is set to
        // No when no GSTIN is returned.
        try {
            // SimpleRequest receives the access token before the KYC ID, the reverse of the order
            // used by the other request builders.
            SimpleRequest simpleRequest = new SimpleRequest(EsignUtils.version1Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__CURRENTKYCID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(PaymentInformation.this, "__ACCOUNTID__", "")));

            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(simpleRequest), PrefsHelper.getString(PaymentInformation.this, "__APIURL__", ""));

            Objects.requireNonNull(retrofit);

            ESignApi eSignApis = retrofit.create(ESignApi.class);

            Call<CustomerAddressModel> call = eSignApis.getCustomerAddress(simpleRequest);

            call.enqueue(new retrofit2.Callback<CustomerAddressModel>() {

                @Override
                public void onFailure(@NonNull Call<CustomerAddressModel> call, @NonNull Throwable t) {

                    try {
                        progressDialog.dismiss();

                        if (t instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_no_internet));
                        else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));
                    } catch (Exception exception) {
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<CustomerAddressModel> call, @NonNull Response<CustomerAddressModel> response) {

                    try {
                        progressDialog.dismiss();

                        if (response.body() != null) {
                            if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {

                                    // --------- Success Code for Prefill Billing Address API --------------

                                    // Autofill Payer/Billing Name
                                    if (response.body().getSubscriberName() != null && !response.body().getSubscriberName().equalsIgnoreCase(""))
                                        billingNameInput.setText(response.body().getSubscriberName());

                                    // Autofill Address
                                    if (response.body().getAddress() != null && !response.body().getAddress().equalsIgnoreCase(""))
                                        addressInput.setText(response.body().getAddress());

                                    // Autofill GSTIN No.
                                    if (response.body().getCustomerGSTIN() != null && !response.body().getCustomerGSTIN().equalsIgnoreCase("")) {
                                        // Checking Yes fires the radio group listener, which shows
                                        // the GSTIN field and sets hasGstin before the number is
                                        // filled in.
                                        gstYesButton.setChecked(true);

                                        gstinInput.setText(response.body().getCustomerGSTIN());
                                    } else
                                        gstNoButton.setChecked(true);

                                    // Autofill State
                                    if (response.body().getState() != null && !response.body().getState().equalsIgnoreCase(""))
                                        EsignUtils.selectSpinnerItem(stateSpinner, response.body().getState());

                                    // Get Selected State and City
                                    stateId = String.valueOf(response.body().getStateID());
                                    // Selecting the state in the spinner makes the state listener,
                                    // when it fires, look up the ID in stateMap, recalculate the
                                    // totals and call loadCities. The IDs and names stored here
                                    // come straight from the response.
                                    stateName = response.body().getState();

                                    // The district name is kept in cityName so that the city list
                                    // loaded for the prefilled state can select it, as enabled by
                                    // isAddressPrefilled below.
                                    cityName = response.body().getDistrict();
                                    cityId = String.valueOf(response.body().getCityID());

                                    // Stays true for the rest of this screen, so later city loads
                                    // also try to select cityName.
                                    isAddressPrefilled = true;

                                    // Autofill Postal Code
                                    if (response.body().getPincode() != null && !response.body().getPincode().equalsIgnoreCase(""))
                                        postalCodeInput.setText(response.body().getPincode());

                                    // Autofill Email
                                    if (response.body().getEmailID() != null && !response.body().getEmailID().equalsIgnoreCase(""))
                                        emailInput.setText(response.body().getEmailID());

                                    // --------- End of Success Code for Prefill Billing Address API --------------
                                } else
                                    EsignUtils.showDarkToast(PaymentInformation.this, response.body().getErrorMessage());
                            } else {
                                // --------- Device Revoked Code for Prefill Billing Address API --------------
                                EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.title_device_revoked));

                                // Set HighSecurity Flag to False
                                PrefsHelper.putString(PaymentInformation.this, "__ISHIGHSECURITYENABLED__", String.valueOf(false));

                                Intent intent = new Intent(PaymentInformation.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                                finish();
                                // --------- End of Device Revoked Code for Prefill Billing Address API --------------

                            }
                        } else
                            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_server_error));

                    } catch (Exception exception) {
                        progressDialog.dismiss();

                        EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });

        } catch (Exception exception) {

            progressDialog.dismiss();

            EsignUtils.showDarkToast(PaymentInformation.this, getResources().getString(R.string.msg_exception));
        }
    }


    // Set Required Params
    public void buildPayuParams(String emailID, String amount, String subscriberName, String merchantKey, String responseURL, String productDescription, String enrollmentID, String planID) {
        int environment;

        // "1" selects the production environment (0), anything else the staging environment (2)
        if (PrefsHelper.getString(PaymentInformation.this, "__APIURLTYPE__", "").equalsIgnoreCase("1"))
            environment = 0;
        else
            environment = 2;

        // The credentials join the merchant key and the email with a colon; for example, key K and
        // email E give "K:E".
        String user_credentials = merchantKey + ":" + emailID;

        // Create instance of PayuConfig class
        payuConfig = new PayuConfig();
        // A new config and new params replace those of any earlier attempt, so each payment
        // request starts from a clean set.
        paymentParams = new PaymentParams();

        paymentParams.setKey(merchantKey);
        // amount and emailId are kept on the activity because onActivityResult forwards them to
        // the status screen.
        this.amount = amount;
        paymentParams.setAmount(amount);
        paymentParams.setProductInfo(productDescription);
        paymentParams.setFirstName(subscriberName);
        emailId = emailID;
        paymentParams.setEmail(emailID);

        // The same responseURL is used as both the success and the failure URL.
        paymentParams.setSurl(responseURL);
        paymentParams.setFurl(responseURL);

        // udf1 carries the enrollment ID and udf2 the plan ID; udf3 to udf5 are sent empty.
        paymentParams.setUdf1(enrollmentID);
        paymentParams.setUdf2(planID);
        paymentParams.setUdf3("");
        paymentParams.setUdf4("");
        paymentParams.setUdf5("");

        paymentParams.setUserCredentials(user_credentials);

        // The environment chosen above is applied last, on the config that goes to the gateway
        // along with the params.
        payuConfig.setEnvironment(environment);
    }

    // Start Payu Payment Gateway Activity
    public void startPayuActivity(PayuHashes payuHashes) {
        // The payment hash from the server is set on the params, and payuHashes also travels to
        // the gateway.
        String hash = payuHashes.getPaymentHash();

        paymentParams.setHash(hash);

        Intent intent = new Intent(PaymentInformation.this, PayUBaseActivity.class);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", paymentParams);
        intent.putExtra("payu_hashes", payuHashes);

        // The result returns to onActivityResult under request code 100.
        startActivityForResult(intent, 100);
    }
}
