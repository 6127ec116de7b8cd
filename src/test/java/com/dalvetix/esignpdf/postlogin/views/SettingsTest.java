/*
 * Exercises the account settings screens against the app's server. PAN and email updates and the
 * KYC PIN change go through OTPs read back from the server. The app PIN and fingerprint unlock are
 * checked at Login, and TOTP is switched on and off, with its shown code used to sign in. Tests
 * set static app flags and preferences to get past each screen's gate, and read or set the
 * server's account record directly to check results. An in-memory keystore provider is installed
 * only for the fingerprint test, because Robolectric has none.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.prelogin.views.Login;
import com.dalvetix.esignpdf.prelogin.views.OTPVerification;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Account;
import standin.server.State;
import standin.server.modules.Settings;

/**
 * The account settings against the server stand-in: PAN update, email update, KYC PIN change, app
 * PIN change (with fingerprint on and off) and TOTP, then the rules they rest on.
 */
public class SettingsTest extends AppTest {

    /**
     * Runs after each test so an approval or verified email set in one test does not open a gate
     * in the next.
     */
    @After
    public void resetAccountFlags() {
        // The dashboard sets these for the whole app; each test sets what it needs.
        eMudhraeSign.isCaApproved = false;
        eMudhraeSign.isEmailVerified = false;
        eMudhraeSign.isProfileUpdated = false;
    }

    @Test
    public void updatesPanWithMobileOtp() {
        Account account = signIn("9160000001", "Pan Holder");
        // CA approval is the gate UpdatePAN checks. Without it the screen shows only the pending
        // message, as gatesHoldSettingsBack shows.
        eMudhraeSign.isCaApproved = true;
        UpdatePAN screen = openUpdatePan();
        assertEquals(View.VISIBLE, screen.updatePanLayout.getVisibility());

        screen.panInput.setText("ABCDE1234F");
        click(screen, R.id.btn_up_submit);
        awaitToast("OTP sent successfully.");
        assertEquals(View.VISIBLE, screen.otpLayout.getVisibility());
        assertFalse(screen.resendOtpButton.isEnabled());

        // Resend opens after its 60 s; the OTP it sends is the one that counts.
        pass(Duration.ofSeconds(61));
        assertTrue(screen.resendOtpButton.isEnabled());
        click(screen, R.id.btn_up_otp);
        awaitToast("OTP resent successfully.");
        // lastOtp reads the latest code the server sent to that mobile, which after the resend is
        // the second one.
        screen.otpInput.setText(server.lastOtp(account.mobile));
        click(screen, R.id.btn_up_submit);
        awaitToast("Your PAN update request has been submitted.");
        assertEquals(View.VISIBLE, screen.requestPendingLayout.getVisibility());
        assertEquals(View.GONE, screen.updatePanLayout.getVisibility());

        // The next load shows the request pending; once approved, the PAN masked.
        assertEquals(View.VISIBLE, openUpdatePan().requestPendingLayout.getVisibility());
        // Approval is applied directly to the server's settings state, which is created if absent.
        // It returns true only if a request was pending.
        assertTrue(server.state().of(Settings.SettingsState.class, Settings.SettingsState::new).approvePan(account.accountId));
        UpdatePAN updated = openUpdatePan();
        assertEquals(View.VISIBLE, updated.updatedMsgLayout.getVisibility());
        // "ABCDE1234F" is shown with its first six characters replaced by X and the last four
        // kept: XXXXXX234F.
        assertEquals("Your PAN XXXXXX234F has been updated.", updated.updatedMsgText.getText().toString());
    }

    @Test
    public void updatesEmailWithEmailOtp() {
        Account account = signIn("9160000002", "Mail Owner");
        // An Aadhaar KYC (type 1) profile offers the email ID update.
        PrefsHelper.putString(context, "__KYCTYPE__", "1");
        // ProfileDetails needs the KYC id extra to load the profile.
        ProfileDetails profile = launch(ProfileDetails.class, new Intent(context, ProfileDetails.class).putExtra("kycID", account.kycId));
        await("the profile", () -> profile.findViewById(R.id.nsv_profile_details).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_pd_settings_update_email_id).getVisibility());
        click(profile, R.id.rl_pd_settings_update_email_id);
        // The settings row starts UpdateEmailID, and the test launches it from that Intent.
        UpdateEmailID screen = launch(UpdateEmailID.class, awaitStarted(profile));
        screen.emailInput.setText("mail.owner@example.com");
        click(screen, R.id.btn_ue_get_email_otp);
        awaitToast("Email OTP sent successfully.");
        pass(Duration.ofSeconds(61));
        // The same button sends the code and, after the 61 s, resends it. The toast text tells the
        // two apart.
        click(screen, R.id.btn_ue_get_email_otp);
        awaitToast("Email OTP resent successfully.");

        screen.otpInput.setText(server.lastOtp("mail.owner@example.com"));
        click(screen, R.id.btn_ue_update_email_id);
        awaitToast("Your email ID has been updated.");
        assertTrue(screen.isFinishing());
        // Success sets the app-wide profile flag and stores the new address on the account.
        assertTrue(eMudhraeSign.isProfileUpdated);
        assertEquals("mail.owner@example.com", account.email);
    }

    @Test
    public void changesKycPinWithMobileAndEmailOtp() {
        Account account = signIn("9160000003", "Pin Changer");
        account.email = "pin.changer@example.com";
        // A known hash of an old PIN gives a baseline, and the verified email gets ChangePIN past
        // its email gate.
        account.kycPinHash = State.sha256Hex("111111");
        eMudhraeSign.isEmailVerified = true;
        ChangePIN screen = startChangePin("246810");

        // Each OTP is read from the server by its destination: the mobile number and the email.
        screen.mobileOtpField.setText(server.lastOtp(account.mobile));
        screen.emailOtpField.setText(server.lastOtp(account.email));
        click(screen, R.id.btn_cp_proceed);
        awaitToast("PIN changed successfully");
        assertTrue(screen.isFinishing());
        // Signing checks sha256Hex(kycPinHash + nonce): the new PIN is the one it takes.
        assertEquals(EsignUtils.sha256Hex("246810"), account.kycPinHash);
    }

    @Test
    public void changesAppPinThatLoginChecks() {
        signIn("9160000004", "Pin Locker");
        // With high security on and a PIN stored encrypted, the settings offer "Change App PIN"
        // and Login asks for the PIN.
        PrefsHelper.putString(context, "__ISHIGHSECURITYENABLED__", "true");
        putEncrypted("__PIN__", "1234");
        // The sensor setup lets the fingerprint switch turn on. The test turns it on and then off,
        // so the PIN checks below run with fingerprint disabled.
        fingerprintSensor();

        EnableHighSecurity settings = Robolectric.buildActivity(EnableHighSecurity.class).setup().get();
        assertTrue(settings.highSecuritySwitch.isChecked());
        assertEquals("Change App PIN", settings.createPinLabel.getText().toString());
        SwitchCompat fingerprint = settings.findViewById(R.id.sc_ehs_enable_fingerprint_auth);
        fingerprint.performClick();
        assertEquals("true", PrefsHelper.getString(context, "__FINGERPRINTENABLED__", ""));
        fingerprint.performClick();
        assertEquals("false", PrefsHelper.getString(context, "__FINGERPRINTENABLED__", ""));

        click(settings, R.id.rl_ehs_create_pin);
        // No server call is involved, so the started Intent and the toast are read at once without
        // waiting.
        Intent createPin = shadowOf(settings).getNextStartedActivity();
        assertTrue(createPin.getBooleanExtra("isChangePIN", false));
        CreateAppPIN screen = Robolectric.buildActivity(CreateAppPIN.class, createPin).setup().get();
        screen.newPinView.setText("5678");
        screen.confirmPinView.setText("5678");
        click(screen, R.id.btn_cap_save);
        assertEquals("App PIN changed successfully. Now you can login using new App PIN.", ShadowToast.getTextOfLatestToast());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The old PIN is refused with the invalid-PIN string from resources. The new one then
        // opens Home.
        typePin(login, "1234");
        assertEquals(context.getString(R.string.title_login_invalid_app_pin), ShadowToast.getTextOfLatestToast());
        typePin(login, "5678");
        assertEquals(Home.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void fingerprintEnabledInSettingsOpensTheAppAtLogin() {
        // Inserted at position 1, the highest priority, so lookups for "AndroidKeyStore" and AES
        // find this provider first. The finally removes it by name so later tests run without it.
        Security.insertProviderAt(new DeviceKeyStore(), 1);
        try {
            signIn("9160000009", "Finger Print");
            PrefsHelper.putString(context, "__ISHIGHSECURITYENABLED__", "true");
            putEncrypted("__PIN__", "1234");
            ShadowFingerprintManager sensor = fingerprintSensor();
            EnableHighSecurity settings = Robolectric.buildActivity(EnableHighSecurity.class).setup().get();
            settings.findViewById(R.id.sc_ehs_enable_fingerprint_auth).performClick();
            assertEquals("true", PrefsHelper.getString(context, "__FINGERPRINTENABLED__", ""));

            Login login = Robolectric.buildActivity(Login.class).setup().get();
            assertEquals(View.VISIBLE, login.findViewById(R.id.iv_lg_key_fingerprint).getVisibility());
            // Completing the pending authentication must open Home with no PIN typed.
            sensor.authenticationSucceeds();
            assertEquals(Home.class.getName(), awaitStarted(login).getComponent().getClassName());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void totpCodeShownIsTheOneTheServerTakesAtLogin() throws Exception {
        Account account = signIn("9160000005", "Token Keeper");
        // As the profile stores the server's flag.
        PrefsHelper.putString(context, "__ISTOTENABLED__", "0");
        EnableMultipleAuthentications screen = Robolectric.buildActivity(EnableMultipleAuthentications.class).setup().get();
        // Turning the switch on asks the server for a secret, which the account record then holds.
        screen.findViewById(R.id.sc_ema_enable_totp_authentication).performClick();
        awaitToast("T-OTP has been enabled for your account.");
        assertNotNull(account.totpSecret);
        assertEquals(View.VISIBLE, screen.listView.getVisibility());
        pass(Duration.ofSeconds(2));
        // After two seconds of refreshing, exactly one post of refreshRunnable must be waiting. A
        // count of two would mean two refresh loops running at once.
        assertEquals("one refresh loop", 1, queued(screen.refreshRunnable));

        // A long press copies the code shown; signing in again, the server takes it as the T-OTP.
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, null, 0, 0);
        String copied = screen.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(screen.totpAdapter.getItem(0).getCode(), copied);
        // Signing in again by mobile number. With TOTP on, OTPVerification must ask for type "2"
        // and accept the copied code.
        OnboardUsingMobileNo onboard = Robolectric.buildActivity(OnboardUsingMobileNo.class).setup().get();
        onboard.mobileNumberInput.setText(account.mobile);
        click(onboard, R.id.btn_oum_proceed);
        OTPVerification login = Robolectric.buildActivity(OTPVerification.class, awaitStarted(onboard)).setup().get();
        assertEquals("2", login.otpType);
        login.otpView.setText(copied);
        assertEquals(Home.class.getName(), awaitStarted(login).getComponent().getClassName());

        // Back in the settings, with the flag and secret the profile stores from the server: TOTP off.
        PrefsHelper.putString(context, "__ISTOTENABLED__", "1");
        putEncrypted("__SECRETKEY__", account.totpSecret);
        // Reopened with the flag on and the secret stored, the screen shows the code list and runs
        // one refresh loop.
        EnableMultipleAuthentications again = Robolectric.buildActivity(EnableMultipleAuthentications.class).setup().get();
        pass(Duration.ofSeconds(2));
        assertEquals("one refresh loop", 1, queued(again.refreshRunnable));
        assertEquals(View.VISIBLE, again.listView.getVisibility());
        again.findViewById(R.id.sc_ema_enable_totp_authentication).performClick();
        awaitToast("T-OTP has been disabled for your account.");
        assertNull(account.totpSecret);
        assertEquals(View.GONE, again.listView.getVisibility());
        // No refresh post remains after disabling, so the loop stopped instead of running on
        // behind a hidden list.
        assertEquals(0, queued(again.refreshRunnable));
    }

    @Test
    public void wrongOtpIsRefused() {
        Account account = signIn("9160000006", "Wrong Typist");
        account.email = "wrong.typist@example.com";
        account.kycPinHash = State.sha256Hex("111111");
        eMudhraeSign.isCaApproved = true;
        eMudhraeSign.isEmailVerified = true;

        UpdatePAN pan = openUpdatePan();
        pan.panInput.setText("ABCDE1234F");
        click(pan, R.id.btn_up_submit);
        awaitToast("OTP sent successfully.");
        // Only the OTP differs from the successful flow, so the refusal can come only from the
        // code.
        pan.otpInput.setText(wrong(server.lastOtp(account.mobile)));
        click(pan, R.id.btn_up_submit);
        awaitToast("The OTP is invalid or has expired.");
        assertEquals(View.VISIBLE, pan.updatePanLayout.getVisibility());
        // A reload still shows the form, so the refused OTP stored no request.
        assertEquals(View.VISIBLE, openUpdatePan().updatePanLayout.getVisibility());

        // ChangePIN checks no OTP itself: the server refuses a wrong email OTP beside a right mobile one.
        ChangePIN pin = startChangePin("246810");
        pin.mobileOtpField.setText(server.lastOtp(account.mobile));
        pin.emailOtpField.setText(wrong(server.lastOtp(account.email)));
        click(pin, R.id.btn_cp_proceed);
        awaitToast("The email OTP is invalid or has expired.");
        assertFalse(pin.isFinishing());
        // The button is enabled again after the refusal so the user can retry, and the stored PIN
        // hash is unchanged.
        assertTrue(pin.proceedButton.isEnabled());
        assertEquals(State.sha256Hex("111111"), account.kycPinHash);
    }

    @Test
    public void cancelsPendingPanRequest() {
        Account account = signIn("9160000007", "Mind Changer");
        eMudhraeSign.isCaApproved = true;
        UpdatePAN screen = openUpdatePan();
        screen.panInput.setText("PQRSX6789K");
        click(screen, R.id.btn_up_submit);
        awaitToast("OTP sent successfully.");
        screen.otpInput.setText(server.lastOtp(account.mobile));
        click(screen, R.id.btn_up_submit);
        awaitToast("Your PAN update request has been submitted.");

        // Cancel is tapped on the same screen that shows the pending request.
        click(screen, R.id.btn_up_cancel_request);
        awaitToast("Your PAN update request has been cancelled.");
        assertEquals(View.VISIBLE, screen.updatePanLayout.getVisibility());
        assertEquals(View.GONE, screen.otpLayout.getVisibility());
        // The cancel resets the form: the OTP part is hidden and the PAN input is cleared.
        assertEquals("", screen.panInput.getText().toString());
        // The server dropped it: the next load offers the form, and there is nothing to approve.
        assertEquals(View.VISIBLE, openUpdatePan().updatePanLayout.getVisibility());
        // false here means the server has no pending request left for this account.
        assertFalse(server.state().of(Settings.SettingsState.class, Settings.SettingsState::new).approvePan(account.accountId));
    }

    @Test
    public void gatesHoldSettingsBack() {
        Account account = signIn("9160000008", "Gated User");
        // No CA approval: UpdatePAN says so and asks nothing of the server.
        UpdatePAN pan = Robolectric.buildActivity(UpdatePAN.class).setup().get();
        assertEquals(View.VISIBLE, pan.errorMsgLayout.getVisibility());
        assertEquals(context.getString(R.string.title_ca_approved_pending), pan.errorMsgText.getText().toString());
        assertEquals(View.GONE, pan.retryButton.getVisibility());
        // No verified email: ChangePIN shows only the pending message.
        ChangePIN pin = Robolectric.buildActivity(ChangePIN.class).setup().get();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.tv_cp_email_pending_msg).getVisibility());
        assertEquals(View.GONE, pin.findViewById(R.id.nsv_change_pin).getVisibility());
        // An expired account: the server turns TOTP on for none.
        account.kycExpired = true;
        PrefsHelper.putString(context, "__ISTOTENABLED__", "0");
        EnableMultipleAuthentications totp = Robolectric.buildActivity(EnableMultipleAuthentications.class).setup().get();
        totp.findViewById(R.id.sc_ema_enable_totp_authentication).performClick();
        awaitToast("Your account has expired. Please renew your subscription.");
        assertNull(account.totpSecret);
        // The stored flag stays "0", so the screen did not record TOTP as on after the refusal.
        assertEquals("0", PrefsHelper.getString(context, "__ISTOTENABLED__", ""));
    }

    private UpdatePAN openUpdatePan() {
        UpdatePAN screen = Robolectric.buildActivity(UpdatePAN.class).setup().get();
        // The scroll view becomes visible only once the PAN status has loaded.
        await("the PAN status", () -> screen.scrollView.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** ChangePIN with the new PIN typed twice and both OTPs sent. */
    private ChangePIN startChangePin(String newPin) {
        // The new PIN is typed twice before either OTP is requested. The two OTPs are asked for in
        // turn, each confirmed by its toast.
        ChangePIN screen = Robolectric.buildActivity(ChangePIN.class).setup().get();
        screen.newPinField.setText(newPin);
        screen.confirmPinField.setText(newPin);
        click(screen, R.id.btn_cp_get_mobile_otp);
        awaitToast("OTP sent successfully.");
        click(screen, R.id.btn_cp_get_email_otp);
        awaitToast("Email OTP sent successfully.");
        return screen;
    }

    /** The device: a sensor with a fingerprint enrolled, a secure lock screen, the permission. */
    private ShadowFingerprintManager fingerprintSensor() {
        // Returned so the caller can later make a pending authentication succeed.
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        return sensor;
    }

    /**
     * A device's Android keystore, which Robolectric lacks: AES keys generated under the alias of their
     * KeyGenParameterSpec, kept in memory.
     */
    public static final class DeviceKeyStore extends Provider {
        /**
         * Static, so keys outlive any one provider instance and any one test. The JCA creates
         * Store and Generator by class name, so this map is the only state they share.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        DeviceKeyStore() {
            // The name must be "AndroidKeyStore": it is what the app asks for and what
            // removeProvider matches.
            super("AndroidKeyStore", "1", "the device's keystore");
            // The JCA creates the engine classes from these names by reflection, which needs
            // public classes with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // Only a KeyGenParameterSpec is accepted. Any other spec fails this cast with a
                // ClassCastException.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }

            @Override
            protected void engineInit(SecureRandom random) {
                // A plain init carries no alias, so the key could not be filed. The generator
                // refuses at once instead.
                throw new IllegalStateException("a key needs a KeyGenParameterSpec");
            }

            @Override
            protected void engineInit(int keySize, SecureRandom random) {
                // The key size is ignored, and this form fails the same way as the plain init.
                engineInit(random);
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // Always 32 random bytes, a 256-bit AES key. It is filed under the alias from init
                // and replaces any earlier key with that alias.
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                SecretKey secret = new SecretKeySpec(key, "AES");
                KEYS.put(alias, secret);
                return secret;
            }
        }

        public static final class Store extends KeyStoreSpi {
            /**
             * Backed by KEYS. Load and store do nothing, so a keystore the app loads sees the keys
             * the generator made. There are no certificates: those lookups return null or false,
             * and byte-form keys and certificate entries are refused.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public void engineLoad(InputStream stream, char[] password) { }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        }
    }

    private static void typePin(Activity login, String pin) {
        // The array is indexed by digit value: '5' - '0' = 5 picks the five key. A non-digit
        // character gives an index outside 0..9 and throws.
        int[] keys = {R.id.tv_lg_key_zero, R.id.tv_lg_key_one, R.id.tv_lg_key_two, R.id.tv_lg_key_three, R.id.tv_lg_key_four,
                R.id.tv_lg_key_five, R.id.tv_lg_key_six, R.id.tv_lg_key_seven, R.id.tv_lg_key_eight, R.id.tv_lg_key_nine};
        for (char digit : pin.toCharArray()) {
            click(login, keys[digit - '0']);
        }
    }

    private static String wrong(String otp) {
        // Adds one modulo 10000 and pads to four digits: "4821" becomes "4822" and "9999" wraps to
        // "0000". A four-digit OTP therefore always becomes a different four-digit string. A
        // non-numeric OTP throws NumberFormatException.
        return String.format("%04d", (Integer.parseInt(otp) + 1) % 10000);
    }

    /** How many runs of the task wait in the main looper's queue. */
    private static int queued(Runnable task) throws ReflectiveOperationException {
        // Reads the queue's private head field and each Message's next link by reflection, because
        // MessageQueue offers no way to list its pending messages.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // The comparison is by identity: only posts of this exact Runnable instance count,
            // whatever their due time.
            count += m.getCallback() == task ? 1 : 0;
        }
        return count;
    }
}
