/*
 * Runs onboarding by mobile number under Robolectric against the server, whose accounts and OTPs
 * the tests read back. requestOtp opens the mobile-number screen and follows it to the OTP screen.
 * next waits for the intent a screen starts and builds the following activity from it, so each
 * test walks the flow one screen at a time. Results are checked in the server's records and in the
 * app's preferences; several keys there are stored encrypted and read with getDecrypted. Other
 * tests cover OTP attempt limits and resend, T-OTP, account choice, app PIN setup and login, ISD
 * code search and the hidden environment selector.
 */
package com.dalvetix.esignpdf.prelogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.webapi.models.response.v2.verifyotp.UserAccounts;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

import standin.server.Account;
import standin.server.State;
import standin.server.modules.Onboarding;

/**
 * Onboarding with a mobile number, against the server stand-in: new user to Home,
 * existing user by OTP or T-OTP, app PIN set and Login with it, and the rules they rest on.
 * Mobile numbers 910xxxxxxx.
 */
public class OnboardingTest extends AppTest {

    @Test
    public void newUserCreatesAccountAndReachesHome() {
        OTPVerification otp = requestOtp("9100000001");
        // The number has no account on the server, so the OTP screen treats the user as new and
        // leads to CreateAccount.
        assertFalse(otp.isExistingUser);
        otp.otpView.setText(server.lastOtp("9100000001"));
        CreateAccount create = next(otp, CreateAccount.class);
        // An apostrophe: the X-Auth text is the JSON the converter sends.
        create.nameInput.setText("Rohan D'Souza");
        create.emailInput.setText("asha@example.com");
        create.pinInput.setText("246810");
        click(create, R.id.btn_ca_proceed);
        // awaitStarted waits for the account creation call to answer before Home is checked.
        assertStarted(Home.class, awaitStarted(create));

        // The account id saved in preferences locates the server's account, tying the app's stored
        // session to it.
        Account account = server.state().account(getDecrypted("__ACCOUNTID__"));
        assertEquals("Rohan D'Souza", account.name);
        assertEquals("asha@example.com", account.email);
        assertEquals(State.sha256Hex("246810"), account.kycPinHash);
        // The saved access token must map back to the same account on the server.
        assertEquals(account, server.state().accountForToken(getDecrypted("__ACCESSTOKEN__")));
        assertEquals(account.kycId, getDecrypted("__CURRENTKYCID__"));
        // The next start keeps the new user signed in.
        assertStarted(Home.class, awaitStarted(startBehindTheChecks()));
    }

    @Test
    public void existingUserSignsInByOtp() {
        // Adding the account before the request makes the server report an existing user, who goes
        // straight to Home after the OTP.
        Account account = server.state().addAccount("91", "9100000002", "Ravi Kumar");
        OTPVerification otp = requestOtp("9100000002");
        assertTrue(otp.isExistingUser);
        otp.otpView.setText(server.lastOtp("9100000002"));
        assertStarted(Home.class, awaitStarted(otp));

        // The logged-in flag is stored plain as "1". The name and mobile are stored encrypted, the
        // mobile as "+", the ISD code, a space and the number.
        assertEquals("1", PrefsHelper.getString(context, "__ISUSERLOGGEDIN__", ""));
        assertEquals("Ravi Kumar", getDecrypted("__NAME__"));
        assertEquals("+91 9100000002", getDecrypted("__MOBILE_NO__"));
        assertEquals(account, server.state().accountForToken(getDecrypted("__ACCESSTOKEN__")));
    }

    @Test
    public void existingUserWithTotpSignsInWithAuthenticatorCode() {
        Account account = server.state().addAccount("91", "9100000003", "Lata Das");
        // Giving the account a TOTP secret switches the OTP type to "2", and no SMS code is
        // issued.
        account.totpSecret = "JBFHX9CSUMMI2IFV";
        OTPVerification otp = requestOtp("9100000003");
        assertEquals("2", otp.otpType);
        assertNull("no SMS OTP is sent to a TOTP user", server.lastOtp("9100000003"));
        // The code is computed from the secret and the current epoch seconds, so the test and the
        // server agree within one time step.
        otp.otpView.setText(Onboarding.totp(account.totpSecret, Instant.now().getEpochSecond()));
        assertStarted(Home.class, awaitStarted(otp));
        assertEquals(account.accountId, getDecrypted("__ACCOUNTID__"));
    }

    @Test
    public void chosenAccountIsSignedInAndShownOnHome() {
        signIn("9100000008", "Neha Joshi");
        Account second = server.state().addAccount("91", "9100000008", "Neha Joshi Designs");
        ArrayList<UserAccounts> accounts = new ArrayList<>();
        // One row built through Gson for the second account, with account type "1", as the account
        // list would receive it.
        accounts.add(new Gson().fromJson("{\"name\":\"Neha Joshi Designs\",\"kycID\":\"" + second.kycId + "\",\"accountType\":\"1\",\"username\":\"9100000008\",\"orgName\":\"\"}", UserAccounts.class));
        // The flag is cleared so that reading "1" afterwards proves the tap set it.
        PrefsHelper.putString(context, "__ISUSERLOGGEDIN__", "");
        SelectAccount select = Robolectric.buildActivity(SelectAccount.class, new Intent(context, SelectAccount.class)
                .putParcelableArrayListExtra("selectAccounts", accounts).putExtra("mobileNumber", "9100000008").putExtra("isdCode", "91")).setup().get();
        tapRow(select.findViewById(R.id.rv_select_account), 0, R.id.rl_ua_item_main);

        // The progress dialog is already closed by the time these checks run.
        assertFalse(select.progressDialog.isShowing());
        assertEquals("1", PrefsHelper.getString(context, "__ISUSERLOGGEDIN__", ""));
        assertEquals(second.kycId, getDecrypted("__CURRENTKYCID__"));
        Home home = next(select, Home.class);
        // The dashboard names the chosen account with its type in parentheses.
        await("the chosen account's dashboard", () -> text(home, R.id.tv_dashboard_account).equals("Account: Neha Joshi Designs (1)"));
    }

    @Test
    public void appPinIsSetAndOpensTheAppThroughLogin() {
        signIn("9100000004", "Meena Iyer");
        SetupLogin setup = Robolectric.buildActivity(SetupLogin.class).setup().get();
        click(setup, R.id.tv_sl_login_with_pin_latest);
        CreateAppPIN create = next(setup, CreateAppPIN.class);
        // Keys one, three, five and seven enter the PIN 1357; the confirm screen then takes the
        // same keys.
        type(create, R.id.tv_cp_key_one, R.id.tv_cp_key_three, R.id.tv_cp_key_five, R.id.tv_cp_key_seven);
        ConfirmAppPIN confirm = next(create, ConfirmAppPIN.class);
        type(confirm, R.id.tv_cmp_key_one, R.id.tv_cmp_key_three, R.id.tv_cmp_key_five, R.id.tv_cmp_key_seven);
        assertEquals("true", PrefsHelper.getString(context, "__ISHIGHSECURITYENABLED__", ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Login login = next(confirm, Login.class);
        assertEquals("Welcome, Meena Iyer", ((TextView) login.findViewById(R.id.tv_lg_username)).getText().toString());

        type(login, R.id.tv_lg_key_one, R.id.tv_lg_key_three, R.id.tv_lg_key_five, R.id.tv_lg_key_seven);
        assertStarted(Home.class, awaitStarted(login));
        assertEquals("1", PrefsHelper.getString(context, "__ISUSERLOGGEDIN__", ""));
    }

    @Test
    public void wrongOtpIsRefusedUntilTheAttemptsRunOutThenAResentOtpWorks() {
        OTPVerification otp = requestOtp("9100000005");
        String sent = server.lastOtp("9100000005");
        // Guarantees a code different from the one sent: "1111", or "2222" when the sent code is
        // "1111".
        String wrong = sent.equals("1111") ? "2222" : "1111";
        // Three wrong entries are allowed. The third voids the OTP, so even the right code is
        // refused afterwards and no screen starts.
        enterOtp(otp, wrong, "Invalid OTP. 2 attempt(s) left.");
        enterOtp(otp, wrong, "Invalid OTP. 1 attempt(s) left.");
        enterOtp(otp, wrong, "Too many wrong attempts. Please request a new OTP.");
        enterOtp(otp, sent, "Too many wrong attempts. Please request a new OTP.");
        assertNull(shadowOf(otp).getNextStartedActivity());

        // Resend stays hidden while its timer runs. After the clock moves on 61 seconds, the link
        // can be clicked.
        assertEquals(View.GONE, otp.resendOtp.getVisibility());
        pass(Duration.ofSeconds(61));
        click(otp, R.id.tv_ov_resend_otp);
        // Waits until the server has issued a code different from the voided one.
        await("a new OTP", () -> !sent.equals(server.lastOtp("9100000005")));
        // Resend is hidden again once the answer arrives, as its timer restarts.
        await("the resend answer", () -> otp.resendOtp.getVisibility() == View.GONE);
        otp.otpView.setText(server.lastOtp("9100000005"));
        // The number has no account, so the fresh code leads to CreateAccount.
        assertStarted(CreateAccount.class, awaitStarted(otp));
    }

    @Test
    public void mismatchedAppPinAndWrongLoginPinAreRefused() {
        // The create-PIN screen opened directly with forScreen "CreatePIN", with nobody signed in.
        CreateAppPIN create = Robolectric.buildActivity(CreateAppPIN.class,
                new Intent(context, CreateAppPIN.class).putExtra("forScreen", "CreatePIN")).setup().get();
        type(create, R.id.tv_cp_key_one, R.id.tv_cp_key_three, R.id.tv_cp_key_five, R.id.tv_cp_key_seven);
        ConfirmAppPIN confirm = next(create, ConfirmAppPIN.class);
        // Keys two, four, six and eight (2468) do not match 1357, so the PIN is refused, the row
        // shakes, nothing is stored and no screen starts.
        type(confirm, R.id.tv_cmp_key_two, R.id.tv_cmp_key_four, R.id.tv_cmp_key_six, R.id.tv_cmp_key_eight);
        assertEquals("App Pin and Confirm App Pin doesn't match", ShadowToast.getTextOfLatestToast());
        assertFalse("shakes", shadowOf((View) confirm.findViewById(R.id.ll_cmp_app_pin)).getAnimations().isEmpty());
        assertEquals("", PrefsHelper.getString(context, "__PIN__", ""));
        assertNull(shadowOf(confirm).getNextStartedActivity());

        signIn("9100000006", "Kiran Shah");
        // A stored encrypted PIN of 1357 with high security on, so Login checks the typed keys
        // against it.
        putEncrypted("__PIN__", "1357");
        PrefsHelper.putString(context, "__ISHIGHSECURITYENABLED__", "true");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.tv_lg_key_two, R.id.tv_lg_key_four, R.id.tv_lg_key_six, R.id.tv_lg_key_eight);
        assertEquals(context.getString(R.string.title_login_invalid_app_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN clears the input so it can be typed again.
        assertEquals("", login.pinInput.getText().toString());
        assertFalse("shakes", shadowOf((View) login.findViewById(R.id.ll_lg_app_pin)).getAnimations().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void isdSearchPicksTheCodeTheOtpIsAskedFor() {
        OnboardUsingMobileNo onboard = Robolectric.buildActivity(OnboardUsingMobileNo.class).setup().get();
        // Five digits are refused on the screen itself, and nothing starts.
        onboard.mobileNumberInput.setText("12345");
        click(onboard, R.id.btn_oum_proceed);
        assertEquals("Please enter a valid Mobile Number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(onboard).getNextStartedActivity());

        click(onboard, R.id.tie_oum_isd_code);
        // The picker's intent is kept so its result can be delivered back against it below.
        Intent pick = shadowOf(onboard).getNextStartedActivity();
        ActivityController<CountryISDCodes> picker = Robolectric.buildActivity(CountryISDCodes.class, pick);
        // Called between build and setup, before the picker's create runs.
        listGlobalSearchables(picker.get());
        CountryISDCodes isd = picker.setup().get();
        RecyclerView list = isd.findViewById(R.id.rv_country_isd_codes);
        // The list fills asynchronously, and more than 40 rows shows the full list has loaded.
        await("the country list", () -> list.getAdapter().getItemCount() > 40);
        MenuItem searchItem = ((Toolbar) isd.findViewById(R.id.toolbar_country_isd_codes)).getMenu().findItem(R.id.action_file_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // The search matches country names ("IND" keeps two rows) and dialling codes ("44" keeps
        // one).
        search.setQuery("IND", false);
        assertEquals(2, list.getAdapter().getItemCount());      // India, Indonesia
        search.setQuery("44", false);
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0, R.id.rl_cic_item_main);
        assertTrue(isd.isFinishing());

        // The picker's result is handed back to the onboarding screen by hand, as the system would
        // on return.
        shadowOf(onboard).receiveResult(pick, shadowOf(isd).getResultCode(), shadowOf(isd).getResultIntent());
        // The field shows the picked country's code followed by its dialling code in parentheses.
        assertEquals("GB (+44)", onboard.isdCodeInput.getText().toString());
        onboard.mobileNumberInput.setText("9100000007");
        click(onboard, R.id.btn_oum_proceed);
        Intent otp = awaitStarted(onboard);
        // The picked code travels with the OTP request, and the server issues an OTP for the
        // number.
        assertEquals("44", otp.getStringExtra("isdCode"));
        assertNotNull(server.lastOtp("9100000007"));
    }

    @Test
    public void environmentPickedBehindThePassphraseIsNamedOnReturn() {
        ActivityController<OnboardUsingMobileNo> controller = Robolectric.buildActivity(OnboardUsingMobileNo.class).setup();
        OnboardUsingMobileNo onboard = controller.get();
        // Ten taps on the subtitle open the passphrase prompt.
        for (int i = 0; i < 10; i++) {
            click(onboard, R.id.tv_oum_app_subtitle);
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((TextView) prompt.findViewById(R.id.tie_paf_passphrase)).setText("not the passphrase");
        prompt.findViewById(R.id.btn_paf_submit).performClick();
        assertEquals(context.getString(R.string.title_enter_valid_pass_phrase), ShadowToast.getTextOfLatestToast());
        // A wrong passphrase opens no environment dialog.
        assertNull(onboard.environmentDialog);

        // The step after the passphrase check.
        onboard.showEnvironmentSelector();
        onboard.environmentDialog.findViewById(R.id.tv_ce_env_uat).performClick();
        // Choosing UAT stores the URL type "2".
        assertEquals("2", PrefsHelper.getString(context, "__APIURLTYPE__", ""));
        // The label is redrawn on resume, so pausing and resuming shows the new environment.
        controller.pause().resume();
        assertEquals("You are currently connected to Staging (UAT)/Sandbox environment.", onboard.environmentLabel.getText().toString());
    }

    /** Types the number on the onboarding screen and opens the OTP screen the server's answer leads to. */
    private OTPVerification requestOtp(String mobile) {
        OnboardUsingMobileNo onboard = Robolectric.buildActivity(OnboardUsingMobileNo.class).setup().get();
        onboard.mobileNumberInput.setText(mobile);
        click(onboard, R.id.btn_oum_proceed);
        return next(onboard, OTPVerification.class);
    }

    private void enterOtp(OTPVerification screen, String code, String refusal) {
        // Toasts are reset so awaitToast cannot match an earlier identical toast. The third and
        // fourth refusals share the same text.
        ShadowToast.reset();
        screen.otpView.setText(code);
        awaitToast(refusal);
    }

    /**
     * Clicks the keypad keys in the given order, one digit per key.
     */
    private static void type(Activity screen, int... keys) {
        for (int key : keys) {
            click(screen, key);
        }
    }

    /** Starts the screen the given one starts next, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits for the screen from to start something, checks it is the expected class, and
        // builds that activity from the same intent so its extras carry over.
        Intent intent = awaitStarted(from);
        assertStarted(type, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        // Compares class names, since the started intent names its target by component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
