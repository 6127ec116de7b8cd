/*
 * Runs the screen where the user opts into fingerprint sign-in. onCreate wires the views and a
 * FingerprintAuthCallback, then checkFingerprintSetup checks hardware, permission, enrolled
 * fingerprints and a secure lock screen before it creates a user-authentication-bound AES key,
 * builds a Cipher over it and starts authentication with that cipher as the CryptoObject. A true
 * result in onAuthResult records "__FINGERPRINTENABLED__" as "true" and switches the layout to its
 * captured state, while skip and back store "false" and leave. Fields carry state between steps:
 * createKey fills keyStore for initCipher, initCipher fills cipher, and showFingerprintDialog
 * fills alertDialog, which showCapturedState later dismisses.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.FingerprintAuthCallback;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Activity to support Enable and disable Fingerprint Authentication feature
 */
public class EnableFingerprintAuth extends AppCompatActivity implements View.OnClickListener {

    /**
     * Loaded by createKey and read again by initCipher, so createKey must run first or initCipher
     * works on a null keystore.
     */
    public KeyStore keyStore;
    /**
     * Set by initCipher to an encrypt-mode cipher; checkFingerprintSetup wraps it in cryptoObject
     * for the fingerprint scan.
     */
    public Cipher cipher;
    public FingerprintManager.CryptoObject cryptoObject;
    /**
     * Created by showFingerprintDialog and dismissed by showCapturedState, which assumes it is
     * already set.
     */
    public AlertDialog alertDialog;
    public AlertDialog.Builder alertBuilder;
    /**
     * Built in onCreate before checkFingerprintSetup runs, since that method starts authentication
     * through it; the back, skip and destroy paths cancel any scan through it.
     */
    public FingerprintAuthCallback fingerprintHelper;
    public AppCompatImageView fingerprintImage;
    public Button skipButton;
    public Button setFingerprintButton;
    public Button proceedButton;
    public AppCompatTextView headerText;
    public AppCompatTextView successText;
    public AppCompatTextView toolbarTitle;
    public AppCompatTextView employeeNameText;

    @Override
    public void onBackPressed() {
        // Cancels any running scan before leaving, resets the preference to "false" and sends the
        // user to SetupLogin, whereas skip goes to Login.
        fingerprintHelper.cancelAuthentication();
        PrefsHelper.putString(EnableFingerprintAuth.this, "__FINGERPRINTENABLED__", "false");
        startActivity(new Intent(this, SetupLogin.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers onCreate failing before the helper was built, since its whole body
        // sits inside one try block.
        if (fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Shows the FingerprintDialog, with fromScreen set to "EnableFingerprintAuth", only
            // when fingerprints are enrolled and the lock screen is secure; if either check fails
            // the tap does nothing.
            case R.id.btn_efa_set_fp:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                    if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()
                            && keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                        FingerprintDialog fingerprintDialog = new FingerprintDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("fromScreen", "EnableFingerprintAuth");
                        fingerprintDialog.setArguments(bundle);
                        fingerprintDialog.show(getSupportFragmentManager(), fingerprintDialog.getTag());
                    }
                }
                break;
            // The preference was already set to "true" in onFingerprintSuccess, so proceeding only
            // moves on to Login.
            case R.id.btn_efa_proceed:
                startActivity(new Intent(this, Login.class));
                finish();
                break;
            // Skipping cancels the scan and records "false" before moving to Login.
            case R.id.btn_efa_skip:
                fingerprintHelper.cancelAuthentication();
                PrefsHelper.putString(EnableFingerprintAuth.this, "__FINGERPRINTENABLED__", "false");
                startActivity(new Intent(this, Login.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_fingerprint_auth);
        // Any failure in view setup, key setup or name decryption lands in the single catch, which
        // shows a generic error toast and leaves the screen as far as it got.
        try {
            //Type casting components
            Toolbar toolbar = findViewById(R.id.toolbar_enable_fingerprint_auth);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbarTitle = findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setText(R.string.title_activity_enable_touch_id_latest);
            }
            // Must exist before checkFingerprintSetup below, which starts authentication through
            // it.
            fingerprintHelper = new FingerprintAuthCallback(EnableFingerprintAuth.this, this, "FingerprintScreen");
            fingerprintImage = findViewById(R.id.iv_efa_fingerprint);
            successText = findViewById(R.id.tv_efa_fp_success);
            headerText = findViewById(R.id.tv_efa_header);
            skipButton = findViewById(R.id.btn_efa_skip);
            setFingerprintButton = findViewById(R.id.btn_efa_set_fp);
            proceedButton = findViewById(R.id.btn_efa_proceed);
            employeeNameText = findViewById(R.id.tv_efa_employee_name);

            //Setting Click Listener
            proceedButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);
            setFingerprintButton.setOnClickListener(this);
            // Runs the full check chain, starts the fingerprint scan only when every check passes,
            // and then shows the instruction dialog.
            checkFingerprintSetup(); //Method to check whether fingerprint is supported or not
            // The stored name is read with an empty default and decrypted with the package name
            // before being formatted into the welcome string.
            employeeNameText.setText(String.format(getResources().getString(R.string.title_welcome_user),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__NAME__", ""))));
        } catch (Exception e) {
            EsignUtils.showToast(EnableFingerprintAuth.this, getResources().getString(R.string.msg_exception));
        }
    }

    // Catch event on back button clicked in action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar up arrow through onBackPressed so it resets the preference and
        // navigates the same way as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    // Show dialog instructing user to place finger on device fingerprint scanner
    public final void showFingerprintDialog() {
        // If inflating or showing the dialog throws, the same instruction is shown as a long toast
        // instead.
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_message, null);
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setView(view);
            AppCompatTextView message = view.findViewById(R.id.tv_alert_msg);
            message.setText("To Enable fingerprint place your finger on the fingerprint scanner.");
            // The Ok button only cancels the dialog; it does not cancel the scan started in
            // checkFingerprintSetup.
            alertBuilder.setCancelable(true).setPositiveButton("Ok", (dialog, id) -> cancelDialog(dialog, id));
            alertDialog = alertBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(EnableFingerprintAuth.this, "To Enable fingerprint place your finger on the fingerprint scanner.",
                    Toast.LENGTH_LONG).show();
        }
    }

    // Method to be called when fingerprint is captured successfully
    public void onFingerprintSuccess() {
        try {
            //Update shared preference to save fingerprint enabled or not
            PrefsHelper.putString(EnableFingerprintAuth.this, "__FINGERPRINTENABLED__", "true");
            // The preference is written before the UI update, so if showCapturedState throws the
            // choice is still saved and the catch shows a success toast and goes straight to
            // Login.
            showCapturedState();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.title_eti_success),
                    Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, Login.class));
            finish();
        }
    }

    //Method to be called with the result of finger capturing
    public void onAuthResult(boolean response) {
        // A false result is ignored here and leaves the screen unchanged.
        if (response) {
            onFingerprintSuccess();
            showCapturedState();
        }
    }

    // Method to update UI after successful registration of fingerprint
    public void showCapturedState() {
        // Dismissing here needs alertDialog to have been created by showFingerprintDialog.
        alertDialog.dismiss();
        fingerprintImage.setImageResource(R.drawable.ic_fingerprint_aftersensing);
        successText.setVisibility(View.VISIBLE);
        toolbarTitle.setText("Fingerprint Captured!");
        headerText.setVisibility(View.INVISIBLE);
        // Hiding skip and set and revealing proceed leaves proceed as the way forward from the
        // captured state.
        skipButton.setVisibility(View.GONE);
        setFingerprintButton.setVisibility(View.GONE);
        proceedButton.setVisibility(View.VISIBLE);
    }

    /** Generates the AES key "dalveTixAppKey" in the Android keystore, usable after a fingerprint match. */
    @TargetApi(Build.VERSION_CODES.M)
    public static SecretKey generateAppKey() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // The AndroidKeyStore provider keeps the key material inside the platform keystore; each
        // call generates a new key under the same alias, replacing any earlier one.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // Requiring user authentication with no validity window means every use of the key needs a
        // fresh authentication, which is why the cipher is handed to the scan as a CryptoObject;
        // the CBC mode and PKCS7 padding must match the transformation built in initCipher.
        keyGenerator.init(new KeyGenParameterSpec.Builder(
                "dalveTixAppKey",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        return keyGenerator.generateKey();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void createKey() throws KeyCreationException {
        // Create a key in the Android keystore that can only be used after user authentication.
        try {
            // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeyStore")
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null initialises the Android keystore, which needs no stream or
            // password, before a key is generated into it.
            keyStore.load(null);
            // The returned key is not kept; initCipher fetches it again by alias.
            generateAppKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException ex) {
            ex.printStackTrace();
            // The cause is kept in the wrapper. checkFingerprintSetup logs this and skips
            // initCipher.
            throw new KeyCreationException(ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean initCipher() {
        try {
            //Obtain a cipher instance and configure it with the properties required for encryption using the AES key
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            // This unchecked exception is not caught by checkFingerprintSetup, so it reaches the
            // catch in onCreate and shows the generic error toast.
            throw new RuntimeException("Failed to get Cipher", ex);
        }
        try {
            // Uses the keystore reference set by createKey, so this throws if createKey has not
            // run.
            keyStore.load(null);
            //Create a cipher initialized for encryption
            SecretKey key = (SecretKey) keyStore.getKey( "dalveTixAppKey", null);
            // The transformation resolves to "AES/CBC/PKCS7Padding", matching the key's
            // parameters; in encrypt mode with no IV given, the keystore supplies one.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            //Return true if the cipher is initialized;false if cipher initialized failed
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // This exception arises when the key has been invalidated, such as after new
            // fingerprints are enrolled or the secure lock screen is removed; returning false
            // makes checkFingerprintSetup skip the scan.
            return false;
        } catch (KeyStoreException | CertificateException |
                UnrecoverableKeyException | IOException |
                NoSuchAlgorithmException | InvalidKeyException ex) {
            throw new RuntimeException("Failed to init Cipher", ex);
        }
    }

    /**
     * Inner checked wrapper so key setup failures reach callers as one exception type with the
     * cause attached.
     */
    public class KeyCreationException extends Exception {

        public KeyCreationException(Exception e) {
            super(e);
        }
    }

    // Method to be checking fingerprint capturing
    public final void checkFingerprintSetup() {
        // Below API 23 none of the checks run, but the instruction dialog at the end is still
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            // Each failing check shows its own toast and ends the chain; only the innermost branch
            // creates the key and starts the scan.
            if (fingerprintManager != null) {
                if (!fingerprintManager.isHardwareDetected()) {
                    EsignUtils.showToast(Objects.requireNonNull(getApplicationContext()),
                            getResources().getString(R.string.title_fingerprint_error_six));
                } else {
                    // A result other than 0, which is PERMISSION_GRANTED, means the fingerprint
                    // permission is not held.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()),
                            "android.permission.USE_FINGERPRINT") != 0) {
                        EsignUtils.showToast(Objects.requireNonNull(getApplicationContext()),
                                getResources().getString(R.string.title_fingerprint_error_seven));
                        // Check condition if no permissions provided to the app.
                        //Need to provide user permissions
                    } else {
                        if (!fingerprintManager.hasEnrolledFingerprints()) {
                            //Show appropriate error if fingerprint not enrolled
                            EsignUtils.showToast(Objects.requireNonNull(getApplicationContext()),
                                    getResources().getString(R.string.title_fingerprint_error_one));
                        } else {// fingerprint enrolled
                            // A null keyguard manager ends the chain with no message.
                            if (keyguardManager != null) {
                                if (!keyguardManager.isKeyguardSecure()) {
                                    // Show a message that the user hasn't set up a fingerprint confirmation.
                                    EsignUtils.showToast(Objects.requireNonNull(getApplicationContext()),
                                            getResources().getString(R.string.title_fingerprint_error_four));
                                } else {
                                    try {
                                        // If initCipher returns false the scan is never started
                                        // and no message is shown.
                                        createKey(); //Create a key in the keystore
                                        //Check if the cipher has been initialized
                                        if (initCipher()) {
                                            //Perform cryptographic operation on fingerprint manager.
                                            cryptoObject = new FingerprintManager.CryptoObject(cipher);
                                            // Starts listening on the sensor with the cipher bound
                                            // to the freshly generated key.
                                            fingerprintHelper.startAuthentication(fingerprintManager, cryptoObject);
                                        }
                                    } catch (KeyCreationException e) {
                                        e.printStackTrace();
                                        EsignUtils.showToast(Objects.requireNonNull(getApplicationContext()),
                                                getResources().getString(R.string.msg_exception));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs after every branch, so the instruction dialog appears even when a check failed and
        // no scan was started.
        showFingerprintDialog();
    }

    // Method to cancel dialog
    public static void cancelDialog(DialogInterface dialog, int id) {
        // Static so the Ok button's lambda can pass the dialog and button id straight through; the
        // id is not used.
        dialog.cancel();
    }
}
