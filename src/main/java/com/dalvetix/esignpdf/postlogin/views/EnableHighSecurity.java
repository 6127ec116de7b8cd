/*
 * Settings screen for the app PIN lock, called high security, and for fingerprint login, kept as
 * "true"/"false" strings in preferences along with the PIN itself. onCreate decides whether the
 * fingerprint row can appear from the API level, sensor, enrolled fingerprints, secure lock screen
 * and stored flag, and only then attaches the switch listeners. onResume resyncs the main switch
 * and PIN label from stored values, and the toggle handlers write the flags back. pinExists,
 * highSecuritySwitch and createPinLabel are shared by these steps, and pinExists tells
 * CreateAppPIN whether to create or change the PIN.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;

public class EnableHighSecurity extends AppCompatActivity {

    /**
     * Main high security switch; the fingerprint handler also turns it on once fingerprint login
     * is enabled.
     */
    public SwitchCompat highSecuritySwitch;
    /**
     * Set by onResume and the high security toggle, then passed to CreateAppPIN as isChangePIN.
     */
    public boolean pinExists = false;

    public AppCompatTextView createPinLabel;

    /**
     * Each branch below leaves the fingerprint switch off and its row hidden unless every check
     * passes and the stored fingerprint flag is true. Listeners are attached only after these
     * states are set, so the setChecked calls here don't reach the toggle handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_high_security);
        try {

            Toolbar toolbar = findViewById(R.id.toolbar_enable_high_security);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                final AppCompatTextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
                tv_toolbar_title.setText(getResources().getString(R.string.title_enable_high_security));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            highSecuritySwitch = findViewById(R.id.sc_ehs_enable_high_security);
            final RelativeLayout createPinLayout = findViewById(R.id.rl_ehs_create_pin);
            createPinLabel = findViewById(R.id.tv_ehs_create_pin);
            final View createPinDivider = findViewById(R.id.vw_ehs_create_pin);
            final RelativeLayout biometricLayout = findViewById(R.id.rl_ehs_enable_biometric);
            final SwitchCompat fingerprintSwitch = findViewById(R.id.sc_ehs_enable_fingerprint_auth);

            // FingerprintManager exists from API 23, so older devices go straight to hiding the
            // fingerprint row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                final KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                final FingerprintManager mFingerManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

                if (mFingerManager != null) {

                    // A missing sensor hides the row without a message, while no enrolled
                    // fingerprint or an insecure lock screen also hides it but shows a toast
                    // saying why.
                    if (!mFingerManager.isHardwareDetected()) {
                        biometricLayout.setVisibility(View.GONE);
                        createPinDivider.setVisibility(View.GONE);
                    } else {

                        if (!mFingerManager.hasEnrolledFingerprints()) {
                            fingerprintSwitch.setChecked(false);
                            biometricLayout.setVisibility(View.GONE);
                            createPinDivider.setVisibility(View.GONE);
                            EsignUtils.showToast(this, getResources().getString(R.string.title_fingerprint_error_one));
                        } else {

                            if (mKeyguardManager != null) {

                                if (!mKeyguardManager.isKeyguardSecure()) {
                                    fingerprintSwitch.setChecked(false);
                                    biometricLayout.setVisibility(View.GONE);
                                    createPinDivider.setVisibility(View.GONE);
                                    EsignUtils.showToast(this, getResources().getString(R.string.title_fingerprint_error_two));
                                } else {

                                    // A missing flag defaults to the empty string, which counts as
                                    // not enabled.
                                    if (PrefsHelper.getString(this, "__FINGERPRINTENABLED__", "").equalsIgnoreCase("true")) {
                                        fingerprintSwitch.setChecked(true);
                                        biometricLayout.setVisibility(View.VISIBLE);
                                        createPinDivider.setVisibility(View.VISIBLE);
                                    } else {
                                        fingerprintSwitch.setChecked(false);
                                        biometricLayout.setVisibility(View.GONE);
                                        createPinDivider.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                fingerprintSwitch.setChecked(false);
                                biometricLayout.setVisibility(View.GONE);
                                createPinDivider.setVisibility(View.GONE);
                            }
                        }
                    }

                } else {
                    fingerprintSwitch.setChecked(false);
                    biometricLayout.setVisibility(View.GONE);
                    createPinDivider.setVisibility(View.GONE);
                }

            } else {
                fingerprintSwitch.setChecked(false);
                biometricLayout.setVisibility(View.GONE);
                createPinDivider.setVisibility(View.GONE);
            }

            // Attached before onResume runs, so onResume's setChecked reaches
            // onHighSecurityToggled whenever it changes the switch.
            highSecuritySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onHighSecurityToggled(createPinLayout, createPinDivider, biometricLayout, buttonView, isChecked));
            createPinLayout.setOnClickListener(this::openCreatePin);
            fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFingerprintToggled(fingerprintSwitch, buttonView, isChecked));

        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refresh the PIN label and high security switch from the saved preferences
     */
    @Override
    public void onResume() {

        // Acts only when the flag is "true"; otherwise the switch and label are left as they are.
        super.onResume();
        if (PrefsHelper.getString(this, "__ISHIGHSECURITYENABLED__", "").equalsIgnoreCase("true")) {
            // The stored PIN is decrypted before the empty check. A non-empty PIN turns the switch
            // on, which runs onHighSecurityToggled and reveals the PIN and fingerprint rows if the
            // switch was off.
            if (!EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__PIN__", "")).equalsIgnoreCase("")) {
                createPinLabel.setText("Change App PIN");
                highSecuritySwitch.setChecked(true);
                pinExists = true;
            } else {
                createPinLabel.setText("Create App PIN");
                // Flag true with no stored PIN turns the switch off; if it was on, that runs the
                // disable branch of onHighSecurityToggled and resets all three prefs.
                highSecuritySwitch.setChecked(false);
                pinExists = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Handle High Security Toggle Button Click Change Event
     *
     * @param createPinLayout   object of {@link RelativeLayout}
     * @param createPinDivider  object of {@link View}
     * @param biometricLayout   object of {@link RelativeLayout}
     * @param buttonView        {@link CompoundButton}
     * @param isChecked         {@link Boolean}
     */
    private void onHighSecurityToggled(RelativeLayout createPinLayout, View createPinDivider, RelativeLayout biometricLayout, CompoundButton buttonView, boolean isChecked) {

        // Turning the switch on only reveals the PIN and fingerprint rows; the high security flag
        // itself isn't written here.
        if (isChecked) {

            // The toast appears only for a stored "false"; an unset flag shows none.
            if (PrefsHelper.getString(this, "__ISHIGHSECURITYENABLED__", "").equalsIgnoreCase("false")) {
                EsignUtils.showDarkToast(this, "Please Create the App PIN to enable high security.");
            }
            createPinLayout.setVisibility(View.VISIBLE);
            createPinDivider.setVisibility(View.VISIBLE);
            biometricLayout.setVisibility(View.VISIBLE);

            // A non-empty stored PIN makes the row offer Change App PIN and sets pinExists, which
            // openCreatePin forwards.
            if (!PrefsHelper.getString(this, "__PIN__", "").equalsIgnoreCase("")) {
                createPinLabel.setText("Change App PIN");
                pinExists = true;
            } else {
                createPinLabel.setText("Create App PIN");
                pinExists = false;
            }

        } else {
            final SwitchCompat fingerprintSwitch = findViewById(R.id.sc_ehs_enable_fingerprint_auth);
            // The listener is detached while the fingerprint switch is cleared, so
            // setChecked(false) doesn't run onFingerprintToggled and show a toast of its own; the
            // same handler is attached again right after.
            fingerprintSwitch.setOnCheckedChangeListener(null);
            fingerprintSwitch.setChecked(false);
            fingerprintSwitch.setOnCheckedChangeListener((fpView, fpChecked) -> onFingerprintToggled(fingerprintSwitch, fpView, fpChecked));
            EsignUtils.showDarkToast(this, "High Security has been disabled for you account.");
            // Turning high security off empties the stored PIN, sets both flags to false and hides
            // the three rows.
            PrefsHelper.putString(this, "__PIN__", "");
            PrefsHelper.putString(this, "__ISHIGHSECURITYENABLED__", "false");
            PrefsHelper.putString(this, "__FINGERPRINTENABLED__", "false");
            createPinLayout.setVisibility(View.GONE);
            createPinDivider.setVisibility(View.GONE);
            biometricLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handle Create PIN Layout Click Event
     *
     * @param view {@link View}
     */
    private void openCreatePin(View view) {

        // pinExists holds whatever onResume or the high security toggle last set.
        final Intent createPIN = new Intent(this, CreateAppPIN.class);
        createPIN.putExtra("isChangePIN", pinExists);
        startActivity(createPIN);
    }

    /**
     * Handle Fingerprint Toggle Button Click Change Event
     *
     * @param fingerprintSwitch {@link SwitchCompat}
     * @param buttonView        {@link CompoundButton}
     * @param isChecked         {@link Boolean}
     */
    private void onFingerprintToggled(SwitchCompat fingerprintSwitch, CompoundButton buttonView, boolean isChecked) {

        // Fingerprint login can change only while the high security flag is "true"; otherwise the
        // switch is forced off and the user is told to create a PIN first.
        if (PrefsHelper.getString(this, "__ISHIGHSECURITYENABLED__", "").equalsIgnoreCase("true")) {
            // Checks run in order: API level, manager present, sensor, USE_FINGERPRINT permission,
            // enrolled fingerprint, keyguard service, secure lock screen. The first failure
            // unchecks the switch and shows its own message.
            if (isChecked) { //TO ENABLE FINGERPRINT AUTHENTICATION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    final KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    final FingerprintManager mFingerManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                    if (mFingerManager != null) {
                        //CHECK WHETHER DEVICE HAS FINGERPRINT SENSOR OR NOT
                        if (!mFingerManager.isHardwareDetected()) {
                            // Unchecking from inside this listener calls it again with isChecked
                            // false while the flag is true, so the disable branch also runs,
                            // storing false and showing the disabled toast.
                            fingerprintSwitch.setChecked(false);
                            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_error_six));
                        }
                        //CHECK FOR APPLICATION'S FINGERPRINT PERMISSION
                        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                            fingerprintSwitch.setChecked(false);
                            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_error_seven));
                        }
                        //CHECK WHETHER A FINGERPRINT IS ENROLLED BY USER
                        else if (!mFingerManager.hasEnrolledFingerprints()) {
                            fingerprintSwitch.setChecked(false);
                            EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_error_one));
                        } else {

                            if (mKeyguardManager != null) {

                                if (!mKeyguardManager.isKeyguardSecure()) {
                                    fingerprintSwitch.setChecked(false);
                                    EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_error_four));
                                } else {
                                    // Passing every check stores the fingerprint flag and turns
                                    // the high security switch on; if it was off, that runs
                                    // onHighSecurityToggled and reveals the PIN and fingerprint
                                    // rows.
                                    fingerprintSwitch.setChecked(true);
                                    PrefsHelper.putString(this, "__FINGERPRINTENABLED__", "true");
                                    EsignUtils.showDarkToast(this, "Fingerprint based login is now enabled for your account.");
                                    highSecuritySwitch.setChecked(true);
                                }

                            } else {
                                fingerprintSwitch.setChecked(false);
                                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_error_five));
                            }
                        }

                    } else {
                        fingerprintSwitch.setChecked(false);
                        EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_error_six));
                    }

                } else {
                    fingerprintSwitch.setChecked(false);
                    EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_error_six));
                }

            } else { //TO DISABLE FINGERPRINT AUTHENTICATION

                // The switch is already off when this branch runs, so setChecked(false) changes
                // nothing and the listener isn't re-entered.
                fingerprintSwitch.setChecked(false);
                PrefsHelper.putString(this, "__FINGERPRINTENABLED__", "false");
                EsignUtils.showDarkToast(this, getResources().getString(R.string.title_fingerprint_disabled));
            }

        } else {
            fingerprintSwitch.setChecked(false);
            EsignUtils.showDarkToast(this, "Please Create App PIN. App PIN creation will be mandatory for enabling biometric.");
        }
    }
}
