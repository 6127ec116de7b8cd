package com.dalvetix.esignpdf.prelogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.postlogin.views.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.Account;

/**
 * The app's start: SplashScreen's device checks, then the version check and the session check
 * against the server stand-in. On this machine the start ends at DeviceIncompatibleScreen; the
 * tests of what follows go on at the step after the checks. StartCommand runs the first one.
 */
public class StartTest extends AppTest {

    @Test
    public void startEndsAtTheIncompatibleScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeviceIncompatibleScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        DeviceIncompatibleScreen screen = Robolectric.buildActivity(DeviceIncompatibleScreen.class, next).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.tv_dis_error_msg)).getText().toString();
        System.out.println("SplashScreen -> DeviceIncompatibleScreen: " + shown);
        // The root check comes first (RootBeer finds the host's su), then the hardware keystore
        // check (Robolectric has none); the signing-certificate pin lies behind both.
        assertTrue(shown, shown.equals(context.getString(R.string.title_device_rooted))
                || shown.equals(context.getString(R.string.title_device_no_tee_strongbox)));
    }

    @Test
    public void currentVersionPassesAndAnOlderOneGetsTheUpdateDialog() {
        Intent next = awaitStartedAfterDelays(startBehindTheChecks());
        assertEquals(OnboardUsingMobileNo.class.getName(), next.getComponent().getClassName());

        String lowest = server.state().minAppVersion;
        server.state().minAppVersion = "4.8.13";
        try {
            SplashScreen splash = startBehindTheChecks();
            await("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            String message = ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString();
            assertTrue(message, message.contains("(4.8.12) is out of date") && message.contains("4.8.13"));
            pass(Duration.ofSeconds(2));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server.state().minAppVersion = lowest;
        }
    }

    @Test
    public void sessionCheckOpensHomeForAnIssuedTokenAndOnboardingForAnUnknownOne() {
        Account account = signIn("9090000001", "Asha Rao");
        account.name = "Asha R. Rao";
        SplashScreen splash = startBehindTheChecks();
        assertEquals(Home.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertEquals("Asha R. Rao", getDecrypted("__NAME__"));

        signIn("9090000002", "Ravi Kumar");
        putEncrypted("__ACCESSTOKEN__", "a0b1c2d3e4f5a6b7c8d9e0f1a2b3c4d5");
        Intent next = awaitStartedAfterDelays(startBehindTheChecks());
        assertEquals(OnboardUsingMobileNo.class.getName(), next.getComponent().getClassName());
        assertEquals("", PrefsHelper.getString(context, "__ACCESSTOKEN__", ""));
        assertEquals("", PrefsHelper.getString(context, "__ISUSERLOGGEDIN__", ""));
    }

    /** Waits for the next activity the screen starts, letting its timers run meanwhile. */
    private static Intent awaitStartedAfterDelays(SplashScreen splash) {
        Intent[] started = new Intent[1];
        await("an activity to start", () -> {
            pass(Duration.ofMillis(500));
            return (started[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return started[0];
    }
}
