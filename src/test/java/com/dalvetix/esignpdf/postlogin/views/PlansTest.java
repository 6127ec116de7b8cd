/*
 * Drives the plan and payment screens with Robolectric against the app's server and payment
 * gateway, then checks both what the screens show and what the server's account record holds
 * afterwards. Each test signs in its own mobile number, builds the activities it needs, and waits
 * on the main looper for network answers before asserting. Helper steps do the repeated work:
 * opening plan lists, entering vouchers, prefilling the billing address, and paying through the
 * gateway's activity by handing its result back to the payment screen. The app-wide plan fields
 * are static, so they are reset before each test.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.payu.india.Model.PaymentParams;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.Account;

/**
 * Plans, trial, voucher, checkout, payment status, history and invoices, against the
 * server stand-in and the payment gateway stand-in. Mobile numbers 917xxxxxxx.
 */
public class PlansTest extends AppTest {

    /**
     * Runs before every test. A plan left in these fields would change what the plan screens
     * offer; for example, CommonSubscriptions hides the voucher entry once a plan is active, as
     * the voucher test shows.
     */
    @Before
    public void noPlanOnTheDevice() {
        // The dashboard of an earlier test in this JVM may have left a plan in the app-wide fields.
        eMudhraeSign.planValidTillDate = "";
        eMudhraeSign.activePlan = "";
    }

    @Test
    public void plansOfTheServerAreListed() {
        signIn("9170000001", "Asha Rao");
        Subscriptions screen = launch(Subscriptions.class, null);
        AadhaarSubscriptionsFragment tab = fragment(screen, AadhaarSubscriptionsFragment.class);
        // The plan list's adapter is attached only once the plans arrive from the server, so the
        // row count is read after this wait.
        await("the plans", () -> tab.recyclerView.getAdapter() != null);
        assertEquals(4, tab.adapter.getItemCount());
        // Row 2 is the third plan in server order. Its figures fix the formatting: the rupee sign,
        // two decimals, and a separate saving line. Row 0 is the free plan, whose price reads
        // "Free" instead of an amount.
        View standard = row(tab.recyclerView, 2);
        assertEquals("Standard", text(standard, R.id.tv_pl_item_plan_desc));
        assertEquals("Validity: 365 Days", text(standard, R.id.tv_pl_item_plan_validity));
        assertEquals("Transactions: 100", text(standard, R.id.tv_pl_item_plan_transactions));
        assertEquals("Price: \u20B9 999.00", text(standard, R.id.tv_pl_item_plan_price));
        assertEquals("You Save: \u20B9 200.00", text(standard, R.id.tv_pl_item_discount));
        assertEquals("Free", text(row(tab.recyclerView, 0), R.id.tv_pl_item_plan_price));
        // With no plan on the device, the voucher entry is offered.
        assertEquals(View.VISIBLE, tab.voucherLayout.getVisibility());
    }

    @Test
    public void trialPlanIsActivatedOnceOnly() {
        Account account = signIn("9170000002", "Ravi Kumar");
        // The first request grants the trial: 5 signatures and a validity date. The screen closes
        // on success.
        Subscriptions screen = trialFromEsignTab();
        awaitToast("Trial Plan activated successfully.");
        assertTrue(screen.isFinishing());
        assertTrue(account.trialTaken);
        assertTrue(account.eSignPlanValid);
        assertTrue(account.trialPlan);
        assertEquals(5, account.signaturesLeft);
        assertFalse(account.eSignPlanValidTill.isEmpty());

        // the rule: the trial is refused a second time, and nothing more is granted
        String validTill = account.eSignPlanValidTill;
        screen = trialFromEsignTab();
        awaitToast("The trial plan has already been availed on this account.");
        // A refused trial leaves the screen open, and the account's signatures and validity stay
        // as they were.
        assertFalse(screen.isFinishing());
        assertEquals(5, account.signaturesLeft);
        assertEquals(validTill, account.eSignPlanValidTill);
        // The dashboard offers the trial's signatures for Aadhaar signing too.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        await("the dashboard", () -> text(home, R.id.tv_dashboard_aadhaar_signatures).equals("Aadhaar eSign signatures available: 5"));
    }

    @Test
    public void voucherCodeActivatesItsPlanWhoseValidityThePlanScreenThenShows() {
        Account account = signIn("9170000003", "Lata Das");
        CommonSubscriptions screen = commonSubscriptions();
        // The server accepts this code for a 100-signature plan. The trial flag stays false
        // because a voucher plan is not a trial.
        enterVoucher(screen, "VS9D-4F7J-1L5P");
        awaitToast("Voucher Code activated successfully.");
        assertTrue(screen.isFinishing());
        assertTrue(account.eSignPlanValid);
        assertFalse(account.trialPlan);
        assertEquals(100, account.signaturesLeft);

        // Home is loaded first so the dashboard stores the new plan in the app-wide fields. The
        // second CommonSubscriptions built after it then shows the plan status in place of the
        // voucher entry.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        await("the dashboard", () -> dashboard.contentLayout.getVisibility() == View.VISIBLE);
        CommonSubscriptions again = Robolectric.buildActivity(CommonSubscriptions.class).setup().get();
        assertEquals(View.VISIBLE, again.planStatusLayout.getVisibility());
        assertEquals(View.GONE, again.voucherLayout.getVisibility());
        // The server keeps the validity as a string whose first ten characters must parse as an
        // ISO date, or LocalDate.parse throws. The screen is expected to show that date as a
        // two-digit day, a short month name and a four-digit year.
        String till = LocalDate.parse(account.eSignPlanValidTill.substring(0, 10)).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"));
        assertEquals("Subscription valid till " + till, again.planDetails.getText().toString());
    }

    @Test
    public void wrongVoucherCodeIsRefused() {
        Account account = signIn("9170000004", "Meena Iyer");
        CommonSubscriptions screen = commonSubscriptions();
        // An empty code and an unknown code get different messages. Both leave the screen open and
        // grant nothing.
        enterVoucher(screen, "");
        awaitToast("Please enter valid Voucher Code.");
        enterVoucher(screen, "VX00-0000-0000");
        awaitToast("The voucher code is not valid.");
        assertFalse(screen.isFinishing());
        assertFalse(account.eSignPlanValid);
        assertEquals(0, account.signaturesLeft);
    }

    @Test
    public void checkoutWithCouponEndsUnpaidWithNoPlanGranted() {
        Account account = signIn("9170000005", "Kiran Shah");
        // The prefill link copies this address, so it must be on the account before the payment
        // screen loads its data.
        withKycAddress(account);
        CommonSubscriptions plans = commonSubscriptions();
        // Continue on row 2, the 999 plan, starts PaymentInformation with the plan's extras. The
        // test builds that activity from the very Intent that was started.
        click(row(plans.plansRecyclerView, 2), R.id.btn_pl_item_continue);
        Intent toPayment = awaitStarted(plans);
        assertEquals("999", toPayment.getStringExtra("planCost"));
        PaymentInformation screen = Robolectric.buildActivity(PaymentInformation.class, toPayment).setup().get();
        prefill(screen);
        assertEquals("Kiran Shah", screen.billingNameInput.getText().toString());
        assertEquals("Karnataka", screen.stateName);
        assertEquals("2901", screen.cityId);
        // The figures fit 18% tax on the plan cost: 999 × 0.18 = 179.82, and 999 + 179.82 =
        // 1,178.82, shown with a thousands separator.
        assertEquals("\u20B9 179.82", screen.gstAmountText.getText().toString());
        assertEquals("\u20B9 1,178.82", screen.totalAmountText.getText().toString());

        click(screen, R.id.tv_pi_ps_cc_link);
        screen.couponCodeInput.setText("SAVE10");
        click(screen, R.id.btn_pi_ps_cc_apply);
        awaitToast("Coupon Code activated successfully.");
        // SAVE10 takes 100 off the cost, leaving 899. Tax is then taken on the reduced cost: 899 ×
        // 0.18 = 161.82, and 899 + 161.82 = 1,060.82.
        assertEquals("\u20B9 899.00", screen.planCostText.getText().toString());
        assertEquals("\u20B9 100.00", screen.discountText.getText().toString());
        assertEquals("\u20B9 161.82", screen.gstAmountText.getText().toString());
        assertEquals("\u20B9 1,060.82", screen.totalAmountText.getText().toString());

        // The gateway is told to answer unpaid. The amount sent to it must be the discounted
        // total, written as a plain decimal with no symbol or separator.
        JSONObject answer = pay(screen, false);
        assertEquals("1060.82", answer.optString("amount"));
        awaitToast("The payment is not complete.");
        assertFalse(screen.isFinishing());
        assertFalse(account.eSignPlanValid);
        assertEquals(0, account.signaturesLeft);
    }

    @Test
    public void historyListsAPendingPaymentAndItsRecheckSaysPending() throws Exception {
        Account account = signIn("9170000006", "Arun Nair");
        withKycAddress(account);
        // The screen is opened directly with the Basic plan's extras: 499 before tax and 588.82
        // after, since 499 × 0.18 = 89.82.
        PaymentInformation screen = paymentInformation("ESP6-BASIC", "499", "Basic");
        prefill(screen);
        String txnid = pay(screen, false).getString("txnid");
        awaitToast("The payment is not complete.");
        // Forged paid answers to the return URL: amount 1.00 and no response hash; the amount and a made-up hash.
        assertEquals(400, postToReturnUrl("status=success&mihpayid=F1&amount=1.00&txnid=" + txnid));
        assertEquals(400, postToReturnUrl("status=success&mihpayid=F2&amount=588.82&txnid=" + txnid + "&hash=" + "0".repeat(128)));

        // The history is read after the forged posts, so an "Initiated" row here shows that
        // neither post marked the payment paid.
        PaymentHistoryFragment history = historyTab();
        View row = row(history.recyclerView, 0);
        assertEquals("Basic", text(row, R.id.tv_sd_item_product_name));
        assertEquals("Rs. 588.82", text(row, R.id.tv_sd_item_price));
        assertEquals("Initiated", text(row, R.id.tv_sd_item_payment_status));
        // An Initiated row offers only the recheck. The paid test shows that a Success row offers
        // only the download.
        assertEquals(List.of(R.id.menu_recheck_payment), options(row));
        choosePopupMenuItem(R.id.menu_recheck_payment);
        awaitToast("The payment has not been received yet. It is still pending with the payment gateway.");
        // The recheck reloads the history. The wait needs the one row back before the status is
        // read from a freshly bound row view.
        await("the history again", () -> history.adapter.getItemCount() == 1 && history.recyclerView.getAdapter() != null);
        assertEquals("Initiated", text(row(history.recyclerView, 0), R.id.tv_sd_item_payment_status));
        assertFalse(account.eSignPlanValid);
    }

    @Test
    public void paidPaymentGrantsItsPlanAndItsInvoiceOpens() throws Exception {
        Account account = signIn("9170000007", "Divya Menon");
        withKycAddress(account);
        PaymentInformation screen = paymentInformation("ESP6-BASIC", "499", "Basic");
        prefill(screen);
        // With paid set to true the gateway answers success. PaymentInformation then starts the
        // status screen itself and finishes.
        JSONObject answer = pay(screen, true);
        Intent toStatus = awaitStarted(screen);
        assertTrue(screen.isFinishing());

        // The status screen is built from the Intent the payment screen started, so it reports the
        // same transaction the gateway answered. The Basic plan grants 25 signatures.
        PurchasePlanStatus status = Robolectric.buildActivity(PurchasePlanStatus.class, toStatus).setup().get();
        await("the payment status", () -> status.statusLayout.getVisibility() == View.VISIBLE);
        assertEquals("Success", status.statusText.getText().toString());
        assertEquals("\u20B9 588.82", status.amountText.getText().toString());
        assertEquals(answer.getString("txnid"), status.transactionIdText.getText().toString());
        assertTrue(account.eSignPlanValid);
        assertEquals(25, account.signaturesLeft);

        // The first page of SubscriptionDetails lists the active plans; page 1 holds the payment
        // history.
        SubscriptionDetails details = Robolectric.buildActivity(SubscriptionDetails.class).setup().get();
        CurrentActivePlansFragment current = fragment(details, CurrentActivePlansFragment.class);
        await("the current plans", () -> current.planAdapter.getItemCount() == 1);
        assertEquals("Basic", text(row(current.plansRecyclerView, 0), R.id.tv_sd_cp_description));

        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Invoice").mkdirs(); // as Home makes it
        details.viewPager.setCurrentItem(1);
        PaymentHistoryFragment history = fragment(details, PaymentHistoryFragment.class);
        await("the history", () -> history.recyclerView.getAdapter() != null && history.adapter.getItemCount() == 1);
        View row = row(history.recyclerView, 0);
        assertEquals("Success", text(row, R.id.tv_sd_item_payment_status));
        assertEquals(answer.getString("id"), text(row, R.id.tv_sd_item_payment_id));
        assertEquals(List.of(R.id.menu_download), options(row));
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewDocument");
        // Registering an activity with a filter for ACTION_VIEW on content URIs gives the
        // invoice's view Intent a match on the device.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer); // a PDF viewer is installed
        IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW);
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        opens.addDataScheme("content");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, opens);
        choosePopupMenuItem(R.id.menu_download);
        // The download writes the invoice and starts a chooser that wraps the view Intent.
        Intent chooser = awaitStarted(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The folder must hold exactly one file. Its name ties the URI in the view Intent to the
        // PDF that was written.
        File[] invoices = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Invoice").listFiles();
        assertEquals(1, invoices.length);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(view.getData().toString().endsWith("/Invoice/" + invoices[0].getName()));
        // The first page's text must contain the paid total. The assertion message prints the
        // whole text if it does not.
        String text = new PdfTextExtractor(new PdfReader(invoices[0].getPath())).getTextFromPage(1);
        assertTrue(text, text.contains("Total paid: Rs. 588.82"));
        assertTrue(invoices[0].getName(), invoices[0].getName().startsWith("INV"));
    }

    @Test
    public void wrongCouponIsRefusedAndThePriceStays() {
        signIn("9170000008", "Sanjay Rao");
        // No KYC address is set here, because the test never prefills. Only the states must load
        // before the coupon link is used.
        PaymentInformation screen = paymentInformation("ESP6-BASIC", "499", "Basic");
        await("the states", () -> screen.scrollView.getVisibility() == View.VISIBLE);
        click(screen, R.id.tv_pi_ps_cc_link);
        screen.couponCodeInput.setText("SAVE99");
        click(screen, R.id.btn_pi_ps_cc_apply);
        awaitToast("The coupon code is not valid.");
        // A refused coupon leaves the flag false and the amounts at the undiscounted 499 + 89.82 =
        // 588.82.
        assertFalse(screen.isCouponApplied);
        assertEquals("\u20B9 499.00", screen.planCostText.getText().toString());
        assertEquals("\u20B9 588.82", screen.totalAmountText.getText().toString());
    }

    @Test
    public void retryLoadsTheStatesAfterAFailure() {
        signIn("9170000009", "Nisha Pillai");
        // The API base URL lives in preferences. It is saved here so it can be put back before the
        // retry.
        String apiUrl = PrefsHelper.getString(context, "__APIURL__", "");
        // A request to port 9 on loopback fails, so loading the states ends in the error layout
        // with Retry shown.
        PrefsHelper.putString(context, "__APIURL__", "http://127.0.0.1:9/");
        PaymentInformation screen = paymentInformation("ESP6-BASIC", "499", "Basic");
        await("the error", () -> screen.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.retryButton.getVisibility());
        // The URL is restored before Retry is tapped, so the retried request reaches the server,
        // whose list holds 9 states.
        PrefsHelper.putString(context, "__APIURL__", apiUrl);
        click(screen, R.id.btn_pi_retry);
        await("the states", () -> screen.scrollView.getVisibility() == View.VISIBLE);
        assertEquals(9, screen.stateNames.length);
    }

    // ---- steps ----

    private Subscriptions trialFromEsignTab() {
        Subscriptions screen = launch(Subscriptions.class, null);
        // Page 1 holds the eSign-based plans. Row 0 is checked to be the trial plan before
        // Continue, so a reordered list fails at the name instead of buying another plan.
        screen.viewPager.setCurrentItem(1);
        EsignBasedSubscriptionFragment tab = fragment(screen, EsignBasedSubscriptionFragment.class);
        await("the plans", () -> tab.plansRecyclerView.getAdapter() != null);
        View trial = row(tab.plansRecyclerView, 0);
        assertEquals("Trial Plan", text(trial, R.id.tv_pl_item_plan_desc));
        click(trial, R.id.btn_pl_item_continue);
        return screen;
    }

    private CommonSubscriptions commonSubscriptions() {
        CommonSubscriptions screen = Robolectric.buildActivity(CommonSubscriptions.class).setup().get();
        // Plans load asynchronously, so callers get the screen only after its list adapter is
        // attached.
        await("the plans", () -> screen.plansRecyclerView.getAdapter() != null);
        return screen;
    }

    private static void enterVoucher(CommonSubscriptions screen, String code) {
        // Apply shows the voucher dialog as a fragment tagged "VoucherValidationDialogFragment".
        // The looper idle inside click commits it, so the lookup below finds it.
        click(screen, R.id.btn_cs_apply_voucher);
        VoucherDialogHelper dialog = (VoucherDialogHelper) screen.getSupportFragmentManager().findFragmentByTag("VoucherValidationDialogFragment");
        assertNotNull(dialog);
        dialog.voucherCodeInput.setText(code);
        // Activate is on the dialog's own view, so the click is made on requireView() and not on
        // the activity.
        click(dialog.requireView(), R.id.btn_fdvv_vc_activate);
    }

    /** The KYC address, as the enrolment saves it. */
    private static void withKycAddress(Account account) {
        // Writes straight into the server's account record, so later profile or prefill requests
        // return this address. The checkout test expects state 29 and city 2901 to come back as
        // Karnataka and 2901 on the payment screen.
        account.address = "12, 4th Cross, Indiranagar";
        account.stateId = "29";
        account.cityId = "2901";
        account.pincode = "560038";
        account.email = "buyer@example.com";
    }

    /** The payment screen as a plan's Continue opens it. */
    private PaymentInformation paymentInformation(String planId, String cost, String description) {
        // These three extras are what a plan's Continue passes, so the screen starts as if it were
        // chosen from the list.
        Intent intent = new Intent(context, PaymentInformation.class)
                .putExtra("planCost", cost).putExtra("planID", planId).putExtra("planDesc", description);
        return Robolectric.buildActivity(PaymentInformation.class, intent).setup().get();
    }

    /**
     * Waits for the states, taps the prefill link, and waits until the state chosen has loaded its
     * cities (behind the progress dialog) and the billing city is chosen among them.
     */
    private static void prefill(PaymentInformation screen) {
        // The states must be loaded before the prefill can pick one.
        await("the states", () -> screen.scrollView.getVisibility() == View.VISIBLE);
        TextView link = screen.findViewById(R.id.tv_pi_bi_prefill_billing_address);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        await("the billing address", () -> screen.isAddressPrefilled);
        // Lets a second pass so the cities request, started when the state is chosen, is under way
        // before the wait below.
        pass(Duration.ofSeconds(1));
        // The city counts as chosen only when the progress dialog is gone and cityId equals the id
        // that the loaded cityMap gives for cityName. An id set before the cities loaded does not
        // pass.
        await("the billing city", () -> !screen.progressDialog.isShowing() && screen.cityId != null
                && screen.cityId.equals(screen.cityMap.get(screen.cityName)));
    }

    /**
     * Taps Pay and plays the host for the gateway's screen: it is started with the app's Intent and
     * its result handed back. Returns the gateway's answer.
     */
    private static JSONObject pay(PaymentInformation screen, boolean paid) {
        // Drains Intents started earlier, such as the plan list starting this screen, so
        // awaitStarted below returns the gateway's Intent and not an older one.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the screens this test opened before
        }
        click(screen, R.id.btn_pi_ps_pay);
        Intent toGateway = awaitStarted(screen);
        if (paid) {
            // Must be called before the gateway activity is created, since that activity produces
            // its answer as it runs.
            PayUBaseActivity.answerNextPaymentPaid();
        }
        // Only create() runs. The wait depends on the gateway finishing itself with a result.
        PayUBaseActivity gateway = Robolectric.buildActivity(PayUBaseActivity.class, toGateway).create().get();
        await("the gateway's answer", gateway::isFinishing);
        Intent result = shadowOf(gateway).getResultIntent();
        // Hands the gateway's result code and Intent to the payment screen, as the system does
        // after a started-for-result activity finishes.
        shadowOf(screen).receiveResult(toGateway, shadowOf(gateway).getResultCode(), result);
        try {
            JSONObject answer = new JSONObject(result.getStringExtra("payu_response"));
            // The gateway's answer carries no amount, so the amount from the PaymentParams the
            // screen sent is added. This lets tests check what was charged.
            answer.put("amount", ((PaymentParams) toGateway.getSerializableExtra("payment_params")).getAmount());
            return answer;
        } catch (org.json.JSONException e) {
            // Turns the checked JSONException into a test failure, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    /** Posts form fields to the payments' return URL, as anyone may; returns the HTTP status. */
    private int postToReturnUrl(String form) throws IOException {
        // The return URL is the API base from preferences plus "payuResponse", posted as a form. A
        // new OkHttpClient has no cookie jar, so nothing from the app's sign-in goes along.
        Request post = new Request.Builder().url(PrefsHelper.getString(context, "__APIURL__", "") + "payuResponse")
                .post(RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded"))).build();
        // try-with-resources closes the response, and with it the connection.
        try (Response response = new OkHttpClient().newCall(post).execute()) {
            return response.code();
        }
    }

    private static PaymentHistoryFragment historyTab() {
        SubscriptionDetails details = Robolectric.buildActivity(SubscriptionDetails.class).setup().get();
        // Page 1 of SubscriptionDetails is the payment history.
        details.viewPager.setCurrentItem(1);
        PaymentHistoryFragment history = fragment(details, PaymentHistoryFragment.class);
        // Waits for at least one row, because every caller pays before reading the history.
        await("the history", () -> history.recyclerView.getAdapter() != null && history.adapter.getItemCount() > 0);
        return history;
    }

    // ---- views ----

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // Idling the main looper first runs pending fragment transactions and page changes, so a
        // page just selected is attached before the search. The first fragment of the type wins.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void click(View view, int id) {
        // The idle after the click runs whatever the click posted, so dialogs, started activities
        // and local toasts can be checked at once. Server answers still need await.
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a history row's options menu and returns the items it offers. */
    private static List<Integer> options(View row) {
        row.findViewById(R.id.iv_sd_item_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> items = new ArrayList<>();
        // The ids are collected in menu order, so callers compare the exact list of options
        // offered.
        for (MenuItem item : popupMenuItems()) {
            items.add(item.getItemId());
        }
        return items;
    }
}
