/*
 * Robolectric tests that drive the signed-in Home screen, its dashboard and account fragments,
 * ProfileDetails, the KYC notification list and the partner DSC request list against an in-process
 * server. Each test signs in through AppTest, changes that account's server-side fields or module
 * data, and checks that the screens, the saved preferences and the server state all agree. The
 * helpers start Home and wait for its dashboard, switch to the account tab and let the fragment
 * transaction finish, and open the sign-a-document option. Server state changed between steps
 * (credits, the primary account, the push flag) is only picked up on the next fetch, so tests
 * force that fetch with a resume, a fresh Home or a recreated screen.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.modules.Dashboard;
import standin.server.modules.Enrolment;

/** Home (the dashboard and account tabs), the profile, KYC notifications and partner DSC requests. */
public class HomeTest extends AppTest {

    /**
     * assertEquals compares the whole toast, so this must match the app's message word for word.
     */
    private static final String NO_PLAN_MESSAGE = "You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.";

    /**
     * Fetched from the server's shared state by its class, with the constructor as the factory;
     * notifications, partner applications and the push flag seeded or read here are what the
     * server answers with.
     */
    private Dashboard.Data data() {
        return server.state().of(Dashboard.Data.class, Dashboard.Data::new);
    }

    /** Home after its dashboard has arrived. */
    private ActivityController<Home> startHome() {
        // setup() runs create, start and resume, so the dashboard request is already sent when the
        // wait begins.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        awaitDashboard(home.get());
        return home;
    }

    private static DashboardFragment awaitDashboard(Home home) {
        // Looked up once, while the dashboard is still the fragment in the container; the cast
        // fails if another tab is showing.
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        // The content layout turns visible only once a dashboard response has been bound, so this
        // is the signal that the fetch finished.
        await("the dashboard", () -> dashboard.contentLayout.getVisibility() == View.VISIBLE);
        return dashboard;
    }

    private static MyAccountFragment showAccountTab(Home home) {
        // Selecting the item only queues the fragment switch; without the looper idle below,
        // findFragmentById could still return the dashboard and the cast would fail.
        home.bottomNavigationView.setSelectedItemId(R.id.nav_bottom_my_account);
        shadowOf(Looper.getMainLooper()).idle();
        return (MyAccountFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
    }

    /** Taps the new-signature button, then the sign-a-document option. */
    private static void startDocumentSigning(Home home) {
        click(home, R.id.fab_new_signature);
        // The latest dialog is the sheet the FAB just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dashboard_ss_esign_document).performClick();
        // Lets the click's posted work run, so the toast or the started picker can be checked
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newSignatureFollowsThePlanAndCreditsTheServerHolds() {
        // The returned account is the server's own record, so later field changes on it are what
        // the next fetch returns.
        Account account = signIn("9110000001", "Asha Rao");
        ActivityController<Home> controller = startHome();
        Home home = controller.get();
        assertEquals("Asha Rao", text(home, R.id.tv_home_name));
        assertEquals("No active eSign plan", text(home, R.id.tv_dashboard_esign_plan));
        assertEquals("KYC valid till " + account.kycValidTill, text(home, R.id.tv_dashboard_kyc_validity));

        startDocumentSigning(home);
        assertEquals(NO_PLAN_MESSAGE, ShadowToast.getTextOfLatestToast());
        // With no plan the option only warns and starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Credits bought meanwhile: back on the dashboard, the same option opens the document picker.
        account.signaturesLeft = 2;
        // The resume makes Home ask for the dashboard again, now with the two credits set above.
        controller.pause().resume();
        awaitDashboard(home);
        assertEquals("Signatures available: 2", text(home, R.id.tv_dashboard_signatures));
        assertEquals("Aadhaar eSign signatures available: 2", text(home, R.id.tv_dashboard_aadhaar_signatures));
        startDocumentSigning(home);
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker is limited to PDFs through the first entry of its mime-type list.
        assertEquals("application/pdf", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
    }

    @Test
    public void accountTabListsTheAccountsAndATapOpensItsProfile() {
        signIn("9110000002", "Ravi Kumar");
        // A second KYC account on the same mobile number, with its PAN and KYC address.
        Account second = server.state().addAccount("91", "9110000002", "Ravi Kumar Traders");
        second.email = "ravi@example.com";
        // The PAN belongs to the enrolment module's verification record for that account, not to
        // the account itself.
        server.state().of(Enrolment.Data.class, Enrolment.Data::new).verification(second.accountId).pan = "ABCDE1234F";
        second.address = "12, 4th Cross, Indiranagar";
        // The profile must turn these state and city ids into names, as the address assertion
        // below checks.
        second.stateId = "29";
        second.cityId = "2901";
        second.pincode = "560038";
        Home home = startHome().get();
        MyAccountFragment accounts = showAccountTab(home);
        // Two rows: the signed-in account and the one added above.
        await("the account list", () -> accounts.accountAdapter.getItemCount() == 2);
        assertEquals(View.VISIBLE, accounts.accountList.getVisibility());

        // The signing mode chosen is kept.
        click(home, R.id.rl_mp_ss_choose_signing_mode);
        Dialog modes = ShadowDialog.getLatestDialog();
        modes.findViewById(R.id.rb_sto_offline).performClick();
        modes.findViewById(R.id.btn_sto_close).performClick();
        // Choosing offline saves "1" under the signing-mode preference, which the label then reads
        // back.
        assertEquals("1", PrefsHelper.getString(context, "__SIGNINGMODE__", ""));
        assertEquals("Chosen Signing Mode: Offline", text(home, R.id.tv_profile_ss_sign_type_desc));

        // Row 1 is the added account, so its kycId travels in the extra.
        tapRow(accounts.accountList, 1, R.id.rl_ad_item_main);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(second.kycId, opened.getStringExtra("kycID"));

        ProfileDetails profile = launch(ProfileDetails.class, opened);
        await("the profile", () -> profile.findViewById(R.id.nsv_profile_details).getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar Traders", text(profile, R.id.tv_pd_ud_name));
        assertEquals("ravi@example.com", text(profile, R.id.tv_pd_ud_email_id));
        assertEquals("+91 9110000002", text(profile, R.id.tv_pd_ud_mobile_no));
        // Only the last four characters stay: ABCDE1234F has ten, so six become X, giving
        // XXXXXX234F.
        assertEquals("XXXXXX234F", text(profile, R.id.tv_pd_ad_pan));
        // Address, city, state, then "INDIA - " and the pincode, joined with commas.
        assertEquals("12, 4th Cross, Indiranagar, Bengaluru, Karnataka, INDIA - 560038", text(profile, R.id.tv_pd_ad_address));
        assertEquals("Make as Primary", text(profile, R.id.tv_pd_ud_primary_account));

        // Made primary, the second account gets its own dashboard.
        second.signaturesLeft = 3;
        // The click asks the server to make this account primary; the label changes once it
        // agrees.
        click(profile, R.id.tv_pd_ud_primary_account);
        assertEquals("Primary Account", text(profile, R.id.tv_pd_ud_primary_account));
        // The next start from the launcher checks the session for the primary account and names it.
        Home again = Robolectric.buildActivity(Home.class, awaitStarted(startBehindTheChecks())).setup().get();
        awaitDashboard(again);
        assertEquals("Ravi Kumar Traders", text(again, R.id.tv_home_name));
        assertEquals("Account: Ravi Kumar Traders (1)", text(again, R.id.tv_dashboard_account));
        assertEquals("Signatures available: 3", text(again, R.id.tv_dashboard_signatures));
    }

    @Test
    public void accountListRetriesOnceTheConnectionIsBack() {
        signIn("9110000003", "Kiran Das");
        // The current network is kept so it can be put back before the retry.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Built directly rather than with startHome, since no dashboard arrives while offline.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        MyAccountFragment accounts = showAccountTab(home);
        assertEquals(View.VISIBLE, accounts.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, accounts.retryButton.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // The retry checks the connection again and, now connected, fetches the list.
        accounts.retryButton.performClick();
        await("the account list", () -> accounts.accountAdapter.getItemCount() == 1);
        assertEquals(View.VISIBLE, accounts.accountList.getVisibility());
        assertEquals(View.GONE, accounts.errorLayout.getVisibility());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndReturnsToOnboarding() {
        signIn("9110000004", "Meena Iyer");
        // Read before logout, because logout clears it from the preferences.
        String token = getDecrypted("__ACCESSTOKEN__");
        Home home = startHome().get();
        showAccountTab(home);

        click(home, R.id.cv_mp_logout);
        Intent next = awaitStarted(home);
        assertEquals(OnboardUsingMobileNo.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The server no longer maps the old token to an account, and the stored token is emptied.
        assertNull(server.state().accountForToken(token));
        assertEquals("", PrefsHelper.getString(context, "__ACCESSTOKEN__", ""));
    }

    @Test
    public void revokedSessionTakesTheUserBackToOnboarding() {
        Account account = signIn("9110000005", "Farah Khan");
        // Revoked on the server only; the app still holds the token, so its next request is the
        // one refused.
        server.state().revokeAccessToken(getDecrypted("__ACCESSTOKEN__"));
        String revoked = context.getString(R.string.title_device_revoked);

        // The dashboard (JSON) ...
        Home home = launch(Home.class, new Intent(context, Home.class));
        Intent next = awaitStarted(home);
        assertEquals(OnboardUsingMobileNo.class.getName(), next.getComponent().getClassName());
        // Clearing the task means Back cannot return to the revoked Home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals(revoked, ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());

        // ... and the profile (XML) both end the session.
        Intent intent = new Intent(context, ProfileDetails.class).putExtra("kycID", account.kycId);
        ProfileDetails profile = launch(ProfileDetails.class, intent);
        next = awaitStarted(profile);
        assertEquals(OnboardUsingMobileNo.class.getName(), next.getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void emptyNotificationAndRequestListsSayTheresNothing() {
        signIn("9110000006", "Lata Menon");
        KYCNotifications notifications = Robolectric.buildActivity(KYCNotifications.class).setup().get();
        // Nothing was seeded, so the empty-list message appears; the retry stays hidden because
        // nothing failed.
        await("the notification list", () -> notifications.errorText.getVisibility() == View.VISIBLE);
        assertEquals("Sit back and Relax. No actions are required as of now. Northvale will process your request soon.", notifications.errorText.getText().toString());
        assertEquals(View.GONE, notifications.retryButton.getVisibility());

        ViewDSCRequests requests = Robolectric.buildActivity(ViewDSCRequests.class).setup().get();
        await("the request list", () -> requests.errorText.getVisibility() == View.VISIBLE);
        // The request list has its own empty-list message.
        assertEquals("No records found.", requests.errorText.getText().toString());
        assertEquals(View.GONE, requests.retryButton.getVisibility());
    }

    @Test
    public void notificationsAndPartnerRequestsOpenTheLinksTheyCarry() {
        Account account = signIn("9110000007", "Joseph Paul");
        account.kycType = "2";
        // Seeded before Home starts, so the lists opened later receive it in their first fetch.
        data().notify(account.accountId, "1", "6", "1", "", "", "", "https://kyc.example/complete/1");
        Dashboard.PartnerApplication application = data().openPartnerApplication(account.accountId, "Partner One", "Class 3 DSC", "https://partner.example/apply/1");
        startHome();

        // A type-6 KYC notification opens its link for an account of KYC type 2.
        KYCNotifications notifications = Robolectric.buildActivity(KYCNotifications.class).setup().get();
        await("the notification list", () -> notifications.adapter.getItemCount() == 1);
        tapRow(notifications.recyclerView, 0, R.id.rl_kyc_notifications);
        Intent opened = shadowOf(notifications).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://kyc.example/complete/1", opened.getDataString());

        // A tap on the partner's request opens its link.
        ViewDSCRequests requests = Robolectric.buildActivity(ViewDSCRequests.class).setup().get();
        await("the request list", () -> requests.adapter.getItemCount() == 1);
        assertEquals("Class 3 DSC", ((TextView) requests.findViewById(R.id.tv_rv_dsc_req_product_name)).getText().toString());
        // The tap opens the application's link and stores its docId in the app-wide field checked
        // below.
        tapRow(requests.recyclerView, 0, R.id.cd_rv_dsc_req);
        opened = shadowOf(requests).getNextStartedActivity();
        assertEquals("https://partner.example/apply/1", opened.getDataString());
        assertEquals(application.docId, eMudhraeSign.applicationReference);
    }

    @Test
    public void pushSwitchIsKeptOnTheServer() {
        Account account = signIn("9110000008", "Nisha Verma");
        startHome();
        Intent intent = new Intent(context, ProfileDetails.class).putExtra("kycID", account.kycId);
        ProfileDetails profile = launch(ProfileDetails.class, intent);
        await("the profile", () -> profile.findViewById(R.id.nsv_profile_details).getVisibility() == View.VISIBLE);
        SwitchCompat push = profile.findViewById(R.id.sc_pd_settings_enable_notifications);
        // Push is on for a newly signed-in account.
        assertTrue(push.isChecked());

        push.performClick();
        // The success toast comes only after the server has answered, so the server flag can be
        // read right after.
        awaitToast("Notification settings updated successfully.");
        assertFalse(data().pushEnabled(account.accountId));

        // The next profile screen, and the dashboard, show it off.
        ActivityController<ProfileDetails> again = Robolectric.buildActivity(ProfileDetails.class, intent).setup();
        await("the profile", () -> again.get().findViewById(R.id.nsv_profile_details).getVisibility() == View.VISIBLE);
        SwitchCompat shown = again.get().findViewById(R.id.sc_pd_settings_enable_notifications);
        assertFalse(shown.isChecked());
        startHome();
        // Loading the dashboard copies the server's push setting into this app-wide field.
        assertEquals("0", eMudhraeSign.notificationStatus);

        // Turned on again, and the screen turned before the server answers: the answer still reaches the app.
        server.hold();
        shown.performClick();
        again.recreate();
        server.release();
        // The app-wide field is set from the answer even though the activity that sent the request
        // is gone.
        await("the answer", () -> "1".equals(eMudhraeSign.notificationStatus));
        assertTrue(data().pushEnabled(account.accountId));
    }
}
