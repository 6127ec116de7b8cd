/*
 * Runs three verification screens under Robolectric and checks what the server recorded
 * afterwards. Each test signs in an account and opens a screen through open, which supplies user
 * details built from JSON. It then types credentials and the OTPs the server last issued for the
 * email or mobile, taps save, and checks the toast, the screen finishing, and the server's
 * verification record and PIN hash. The first test also fetches the details again through
 * ESignAuthentication and reopens the screen with them, to check what a second load shows.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.State;
import standin.server.modules.Enrolment;

/**
 * Completing the enrolment's verification: credentials and the email and mobile OTPs
 * (VerificationInformation, MobileOrEmailVerification, AadhaarOnlineVerification).
 */
public class VerificationTest extends AppTest {

    @Test
    public void verificationInformationKeepsTheCredentialsAndVerificationsForTheNextLoad() {
        Account account = signIn("9180001031", "Arjun Rao");
        // KYC type "1" with credentials and mobile both reported not done, so this run needs the
        // credentials, the email OTP and the mobile OTP before saving.
        VerificationInformation screen = open(VerificationInformation.class, "1", "0", "0", "arjun.rao@example.in", account);
        screen.usernameField.setText("arjunrao88");
        screen.pinField.setText("482916");
        screen.confirmPinField.setText("482916");

        // Each OTP request is followed by awaitToast, so the server has issued the code before
        // lastOtp reads it below.
        click(screen, R.id.btn_mev_get_email_otp);
        awaitToast("Email OTP sent successfully.");
        click(screen, R.id.btn_mev_get_mobile_otp);
        awaitToast("OTP sent successfully.");
        // lastOtp returns the most recent code the server issued to that email or mobile, so no
        // code is hard-coded.
        screen.emailOtpField.setText(server.lastOtp("arjun.rao@example.in"));
        screen.mobileOtpField.setText(server.lastOtp("9180001031"));
        click(screen, R.id.btn_mev_save);

        awaitToast("Verification Completed Successfully.");
        assertTrue(screen.isFinishing());
        // The server keeps only the SHA-256 hex of the PIN, so the expected value hashes the typed
        // PIN the same way.
        assertEquals(State.sha256Hex("482916"), account.kycPinHash);

        // The next load: the user's details as the server reports them (ESignAuthentication fetches them).
        ESignAuthentication details = Robolectric.buildActivity(ESignAuthentication.class).setup().get();
        // The details arrive asynchronously, so await polls until userInfo is set instead of
        // reading it right after setup.
        await("the user's details", () -> details.userInfo != null);
        // The screen is reopened with the server's fresh details rather than open's JSON, so the
        // username and statuses shown must come from what the save stored.
        VerificationInformation again = Robolectric.buildActivity(VerificationInformation.class,
                new Intent(context, VerificationInformation.class).putExtra("basicUserDetails", details.userInfo)).setup().get();
        assertEquals("arjunrao88", again.usernameField.getText().toString());
        // Save is hidden once the credentials, the email and the mobile are all reported done.
        assertEquals(View.GONE, again.saveButton.getVisibility());
        // The verified email ends up on the server's account record as well.
        assertEquals("arjun.rao@example.in", account.email);
    }

    @Test
    public void mobileOrEmailVerificationSetsTheCredentialsAfterAWrongOtp() {
        Account account = signIn("9180001032", "Priya Das");
        account.email = "priya.das@example.in";
        // KYC type "2" with the mobile already reported verified, so only the credentials and the
        // email OTP are asked for; the toolbar title below reflects that case.
        MobileOrEmailVerification screen = open(MobileOrEmailVerification.class, "2", "0", "1", "priya.das@example.in", account);
        assertEquals("Setup Credentials & Email Verification",
                ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
        screen.usernameInput.setText("priyadas95");
        screen.pinInput.setText("271828");
        screen.confirmPinInput.setText("271828");
        click(screen, R.id.btn_mev_get_email_otp);
        awaitToast("Email OTP sent successfully");

        String otp = server.lastOtp("priya.das@example.in");
        // Makes a wrong code of the same length by adding one modulo 10^length and zero-padding:
        // "4821" becomes "4822" and "9999" becomes "0000". It never equals the real code.
        screen.emailOtpInput.setText(String.format("%0" + otp.length() + "d", (Integer.parseInt(otp) + 1) % (int) Math.pow(10, otp.length())));
        click(screen, R.id.btn_mev_save);
        awaitToast("Invalid Email OTP.");
        // The record is fetched once and asserted again after the retry, so the later checks rely
        // on the server updating this same object.
        Enrolment.Verification verification = server.state().of(Enrolment.Data.class, Enrolment.Data::new).verification(account.accountId);
        assertFalse(verification.emailVerified);

        // The code that was issued still works after one wrong attempt; no new OTP is requested.
        screen.emailOtpInput.setText(otp);
        click(screen, R.id.btn_mev_save);
        awaitToast("Email Verification Completed Successfully.");
        assertTrue(screen.isFinishing());
        assertTrue(verification.emailVerified);
        assertEquals("priyadas95", verification.loginId);
        assertEquals(State.sha256Hex("271828"), account.kycPinHash);
    }

    @Test
    public void mobileOrEmailVerificationOfAnOrganisationWithCredentialsVerifiesItsEmail() {
        Account account = signIn("9180001034", "Kavya Traders");
        account.email = "accounts@kavyatraders.in";
        // An organisation (KYC type "3") whose credentials are already reported complete: no
        // username or PIN is typed, and only the email OTP is verified.
        MobileOrEmailVerification screen = open(MobileOrEmailVerification.class, "3", "1", "1", "accounts@kavyatraders.in", account);
        click(screen, R.id.btn_mev_get_email_otp);
        awaitToast("Email OTP sent successfully");
        screen.emailOtpInput.setText(server.lastOtp("accounts@kavyatraders.in"));
        click(screen, R.id.btn_mev_save);
        awaitToast("Email Verification Completed Successfully.");
        assertTrue(server.state().of(Enrolment.Data.class, Enrolment.Data::new).verification(account.accountId).emailVerified);
    }

    @Test
    public void aadhaarOnlineVerificationCompletesOnceTheMalformedPanIsMended() {
        Account account = signIn("9180001033", "Vikram Singh");
        // Global flags set before the screen is built. In this run no mobile OTP is entered, and a
        // desired PIN is typed.
        eMudhraeSign.mobileOtpEnabled = false;
        eMudhraeSign.skipPinEntry = false;
        AadhaarOnlineVerification screen = open(AadhaarOnlineVerification.class, "1", "0", "0", "vikram.singh@example.in", account);
        click(screen, R.id.btn_aov_get_email_otp);
        awaitToast("Email OTP sent successfully");
        screen.emailOtpField.setText(server.lastOtp("vikram.singh@example.in"));
        screen.desiredUsernameField.setText("vikram80");
        screen.desiredPinField.setText("314159");
        // A PAN is five letters, four digits and one letter. This one ends in a digit, so it is
        // refused, and the mended value below passes.
        screen.panNumberField.setText("ABCDE12345");
        click(screen, R.id.btn_aov_save);
        // Read straight after the click with no await: the PAN check happens on the screen before
        // any server call.
        assertEquals("Please enter valid PAN.", ShadowToast.getTextOfLatestToast());

        screen.panNumberField.setText("ABCDE1234F");
        click(screen, R.id.btn_aov_save);
        awaitToast("Verification Completed Successfully.");
        Enrolment.Verification verification = server.state().of(Enrolment.Data.class, Enrolment.Data::new).verification(account.accountId);
        // The three fields are joined with "|" so a single assertion shows all of them on failure.
        assertEquals("vikram80|ABCDE1234F|true", verification.loginId + "|" + verification.pan + "|" + verification.emailVerified);
        assertEquals("vikram.singh@example.in", account.email);
        assertEquals(State.sha256Hex("314159"), account.kycPinHash);
    }

    /** The screen with the user's details as getBasicUserDetails reports them: nothing verified yet, no username. */
    private <T extends Activity> T open(Class<T> screen, String kycType, String credentialCompleted,
                                          String mobileVerified, String email, Account account) {
        // The details are built through Gson from JSON using the server's key names: no login id,
        // no PAN, email not verified and no PIN generated. The values are concatenated unescaped,
        // so they must not contain quotes.
        UserInfo info = new Gson().fromJson("{\"KYCType\":\"" + kycType + "\",\"emailID\":\"" + email + "\",\"mobileNo\":\""
                + account.mobile + "\",\"loginid\":\"\",\"PAN\":\"\",\"emailverificationstatus\":\"0\",\"mobileVerificationStatus\":\""
                + mobileVerified + "\",\"isCredentialCompleted\":\"" + credentialCompleted + "\",\"isPinGenerated\":\"0\"}", UserInfo.class);
        // The details travel as the "basicUserDetails" extra, which the first test also uses when
        // reopening. setup runs create, start and resume before the screen is returned.
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("basicUserDetails", info)).setup().get();
    }
}
