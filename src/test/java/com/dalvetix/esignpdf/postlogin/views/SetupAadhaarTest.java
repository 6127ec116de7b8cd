/*
 * Runs the Aadhaar-linking screen under Robolectric against the in-process test server. Each test
 * signs an account in, builds SetupAadhaar, enters an Aadhaar number or VID and goes through the
 * OTP or the fingerprint path. It then checks toasts, widget state and the server's Account
 * fields. The OTP path reads the sent code back through server.lastOtp, keyed by the Aadhaar's
 * registered mobile, so askOtp must finish before the code is typed. Replies that arrive in the
 * background are waited on with await and awaitToast, and pass lets time go by where the screen's
 * timing rules matter.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.common.SelectFingerprintDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.Account;

/** Linking an Aadhaar for Aadhaar eSign (SetupAadhaar): by an OTP in the PID block or by a fingerprint. */
public class SetupAadhaarTest extends AppTest {

    /** Arjun Rao's fingerprint, as the capture device reads it (his template in the server's identities). */
    private static final String ARJUN_FINGER = "Rg91QN5RXOQl7XxFmPVqnkjS";

    /**
     * The OTP path from start to finish: request, type the code the server sent, agree, consent,
     * save.
     */
    @Test
    public void theAadhaarIsLinkedWithAnOtp() {
        Account account = signIn("9180001001", "Kavya Menon");
        SetupAadhaar screen = Robolectric.buildActivity(SetupAadhaar.class).setup().get();

        askOtp(screen, "582047316954");
        // The masked digits match the lastOtp key "9180000101", not the signed-in mobile
        // "9180001001": the code goes to the Aadhaar's own registered number.
        assertEquals("OTP sent to your Aadhaar registered mobile number XXXXXX0101", screen.otpSuccessText.getText().toString());
        screen.otpInput.setText(server.lastOtp("9180000101"));
        click(screen, R.id.chkbox_sa_aadhaar_agreement);
        // Agreement and consent both come before save; the save below relies on both being given.
        giveAadhaarConsent(screen);
        click(screen, R.id.btn_setup_aadhaar_save);

        awaitToast("Aadhaar Setup successful. Aadhaar eSign is now enabled in your account.");
        assertTrue(screen.isFinishing());
        // A successful link is recorded on the server's Account, with a UID token beside the
        // number.
        assertEquals("582047316954", account.aadhaarNumber);
        assertFalse(account.uidToken.isEmpty());
    }

    /**
     * The fingerprint path: pick a capture device, get its RD service ready, then capture, with
     * one capture cancelled first.
     */
    @Test
    public void theAadhaarIsLinkedWithAFingerprintAfterACancelledCapture() throws Exception {
        Account account = signIn("9180001002", "Arjun Rao");
        SetupAadhaar screen = Robolectric.buildActivity(SetupAadhaar.class).setup().get();
        screen.aadhaarInput.setText("691358024763");
        click(screen, R.id.rb_sa_at_biometric);
        click(screen, R.id.chkbox_sa_aadhaar_agreement);
        giveAadhaarConsent(screen);

        // The device field opens SelectFingerprintDevice; its result is handed back to the screen
        // by answer.
        click(screen, R.id.tie_sa_select_device);
        SelectFingerprintDevice devices = Robolectric.buildActivity(SelectFingerprintDevice.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        tapRow(devices.devicesRecyclerView, 3, R.id.rl_bd_item_main);
        answer(screen, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        assertEquals("Precision PB510", screen.deviceSelectInput.getText().toString());
        pass(Duration.ofSeconds(1));
        // A READY RD service reply with its device info makes the screen raise the ready alert
        // confirmed below.
        answer(screen, Activity.RESULT_OK, new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Precision RD Service\"/>")
                .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"PRECISION\" rdsId=\"PRECISION.WIN.001\" mi=\"PB510\"/>"));
        confirmAlert("Device is ready for use.");

        click(screen, R.id.btn_setup_aadhaar_save);
        // Save stays disabled while a capture is pending, and a cancelled capture enables it again
        // for another try.
        assertFalse(screen.saveButton.isEnabled());
        answer(screen, Activity.RESULT_CANCELED, null);
        assertTrue(screen.saveButton.isEnabled());

        click(screen, R.id.btn_setup_aadhaar_save);
        // The PID block carries the fingerprint in FMR format, built from the constant template
        // above.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData("FMR", ARJUN_FINGER)));
        awaitToast("Aadhaar Setup successful. Aadhaar eSign is now enabled in your account.");
        assertEquals("691358024763", account.aadhaarNumber);
    }

    @Test
    public void aWrongOtpIsRefusedAndNothingIsLinked() {
        Account account = signIn("9180001003", "Priya Das");
        SetupAadhaar screen = Robolectric.buildActivity(SetupAadhaar.class).setup().get();

        askOtp(screen, "9173046291857409");
        // Adding one modulo a million always gives a different six-digit code; e.g. "999999"
        // becomes 1000000 % 1000000 = 0, formatted "000000".
        screen.otpInput.setText(String.format("%06d", (Integer.parseInt(server.lastOtp("9180000103")) + 1) % 1000000));
        click(screen, R.id.chkbox_sa_aadhaar_agreement);
        giveAadhaarConsent(screen);
        click(screen, R.id.btn_setup_aadhaar_save);

        awaitToast("Invalid OTP value.");
        assertTrue(screen.saveButton.isEnabled());
        // A refused OTP leaves the account's Aadhaar number empty and save usable.
        assertEquals("", account.aadhaarNumber);
    }

    @Test
    public void malformedOrUnknownAadhaarNumbersAreRefused() {
        signIn("9180001004", "Priya Das");
        SetupAadhaar screen = Robolectric.buildActivity(SetupAadhaar.class).setup().get();

        // Eleven digits are refused on the screen itself, so the toast is checked at once with no
        // await.
        screen.aadhaarInput.setText("73046291857");
        click(screen, R.id.btn_sa_get_aadhaar_otp);
        assertEquals("Please enter a valid Aadhaar Number.", ShadowToast.getTextOfLatestToast());
        // Twelve characters with a letter get past that check, and the refusal arrives only after
        // a request, hence awaitToast.
        screen.aadhaarInput.setText("73046291857A");
        click(screen, R.id.btn_sa_get_aadhaar_otp);
        awaitToast("Invalid Aadhaar Number or Virtual ID.");
        screen.aadhaarInput.setText("9999999999999999");
        click(screen, R.id.btn_sa_get_aadhaar_otp);
        // The third refusal has the same text as the second, so the wait is on the toast count
        // instead.
        await("the refusal", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("Invalid Aadhaar Number or Virtual ID.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.otpSuccessText.getVisibility());
    }

    @Test
    public void aFourthOtpForTheSameAadhaarIsNotAsked() {
        signIn("9180001005", "Vikram Singh");
        SetupAadhaar screen = Robolectric.buildActivity(SetupAadhaar.class).setup().get();
        // Three requests, 61 seconds apart; hiding the success text lets each askOtp wait for a
        // fresh show.
        for (int otp = 1; otp <= 3; otp++) {
            askOtp(screen, "846219537048");
            screen.otpSuccessText.setVisibility(View.GONE);
            pass(Duration.ofSeconds(61));
        }
        String third = server.lastOtp("9180000104");

        // The fourth request is refused at once, no new OTP reaches the server, and the success
        // text stays hidden.
        click(screen, R.id.btn_sa_get_aadhaar_otp);
        assertEquals("You have reached the limit of OTP requests for this Aadhaar number. Please try again later.",
                ShadowToast.getTextOfLatestToast());
        pass(Duration.ofSeconds(1));
        assertEquals(third, server.lastOtp("9180000104"));
        assertEquals(View.GONE, screen.otpSuccessText.getVisibility());
    }

    /**
     * Types the number, taps Get OTP and waits until the success text shows, which is what marks
     * the OTP as sent.
     */
    private static void askOtp(SetupAadhaar screen, String aadhaarOrVid) {
        screen.aadhaarInput.setText(aadhaarOrVid);
        click(screen, R.id.btn_sa_get_aadhaar_otp);
        await("the Aadhaar OTP", () -> screen.otpSuccessText.getVisibility() == View.VISIBLE);
    }
}
