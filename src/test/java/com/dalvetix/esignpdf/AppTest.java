package com.dalvetix.esignpdf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;

import standin.server.Account;
import standin.server.Config;
import standin.server.StandInServer;

/**
 * Base of the tests that run the app against the server stand-in. The server runs once per test
 * JVM on the settings' port, the one the app's environment strings name; each test gets a fresh
 * application with empty preferences. Keep every test on the same Robolectric configuration, so
 * that one sandbox (and one load of the native credentials library) serves them all.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    static {
        // Retrofit hands its answers to the main looper only on Android, which it tells by the VM's
        // name: it is told so before its first use in this sandbox, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    protected Context context;

    @Before
    public void startServerAndEnvironment() throws IOException {
        if (server == null) {
            server = StandInServer.start(Config.load().port());
        }
        context = RuntimeEnvironment.getApplication();
        EsignUtils.initialize(context);
    }

    /** A new account on the server, signed in on the device as OTPVerification stores it. */
    protected Account signIn(String mobile, String name) {
        Account account = server.state().addAccount("91", mobile, name);
        String token = server.state().issueAccessToken(account.accountId);
        putEncrypted("__ACCOUNTID__", account.accountId);
        putEncrypted("__PRIMARYKYCID__", account.kycId);
        putEncrypted("__CURRENTKYCID__", account.kycId);
        putEncrypted("__ACCESSTOKEN__", token);
        putEncrypted("__MOBILE_NO__", "+91 " + mobile);
        putEncrypted("__NAME__", name);
        PrefsHelper.putString(context, "__ISUSERLOGGEDIN__", "1");
        return account;
    }

    protected void putEncrypted(String key, String value) {
        PrefsHelper.putString(context, key, EsignUtils.encryptWithKeystore(context.getPackageName(), value));
    }

    protected String getDecrypted(String key) {
        return EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, key, ""));
    }

    /** Runs the main looper (where Retrofit delivers its answers) until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** Lets the given time pass on the main looper (timers, postDelayed). */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Waits for the next activity the app starts. */
    protected static Intent awaitStarted(Activity from) {
        Intent[] started = new Intent[1];
        await("an activity to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the latest toast is the given text. */
    protected static void awaitToast(String text) {
        await("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
