/*
 * Wraps one FingerprintManager authentication for a calling screen. startAuthentication needs the
 * USE_FINGERPRINT permission and keeps a fresh CancellationSignal, which cancelAuthentication uses
 * and clears. Each framework callback funnels into deliver, which casts the caller by screen name
 * and passes a boolean.
 */
package com.dalvetix.esignpdf.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import com.dalvetix.esignpdf.prelogin.views.EnableFingerprintAuth;
import com.dalvetix.esignpdf.prelogin.views.Login;

/**
 * Runs a fingerprint authentication and gives its result to the screen that asked, which the screen
 * name tells: "FingerprintScreen" is EnableFingerprintAuth and "LoginScreen" is Login, each told
 * through onAuthResult.
 */
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private final Context context;
    private final Context caller;
    private final String screenName;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthCallback(Context context, Context caller, String screenName) {
        this.context = context;
        this.caller = caller;
        this.screenName = screenName;
    }

    public void startAuthentication(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Without the permission nothing starts and no result is ever delivered, so the screen
        // hears nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A new signal per start, so cancelAuthentication stops the latest attempt.
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        deliver(false);
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger and an error both arrive as false, so the screen cannot tell them
        // apart.
        deliver(false);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        deliver(true);
    }

    /**
     * Any other screen name delivers nothing. The caller must be the named class, or the cast
     * throws ClassCastException.
     */
    private void deliver(boolean success) {
        if ("FingerprintScreen".equals(screenName)) {
            ((EnableFingerprintAuth) caller).onAuthResult(success);
        } else if ("LoginScreen".equals(screenName)) {
            ((Login) caller).onAuthResult(success);
        }
    }
}
