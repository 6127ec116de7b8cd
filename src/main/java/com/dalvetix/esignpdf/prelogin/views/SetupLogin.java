/*
 * Screen where the user chooses between setting up a PIN and enabling fingerprint login. onCreate
 * reads the keyguard and fingerprint system services into the two public fields and shows or hides
 * the fingerprint option based on them. It then wires the click handlers, which read those fields
 * again when tapped. Each forward path starts the next activity and calls finish(), so this screen
 * leaves the back stack. Backing out, through the system back key or the toolbar Up button, asks
 * for confirmation. If confirmed, it clears the saved name, KYC id and access token and returns to
 * mobile-number onboarding.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;

public class SetupLogin extends AppCompatActivity {
    /**
     * Set only in onCreate and only on API 23 or higher; stays null on older devices, where the
     * fingerprint option is hidden.
     */
    public KeyguardManager keyguardManager;
    public FingerprintManager fingerprintManager;

    /**
     * YES handler of the quit dialog. It blanks the three stored session values before
     * redirecting, so onboarding restarts from empty preferences.
     */
    private void resetAndGoToOnboarding(DialogInterface dialog, int which) {
            PrefsHelper.putString(SetupLogin.this, "__NAME__", "");
            PrefsHelper.putString(SetupLogin.this, "__CURRENTKYCID__", "");
            PrefsHelper.putString(SetupLogin.this, "__ACCESSTOKEN__", "");
            Intent redirect = new Intent(SetupLogin.this, OnboardUsingMobileNo.class);
            startActivity(redirect);
            finish();
        }

    /**
     * Passes "CreatePIN" as the forScreen extra. The fingerprint path passes
     * "EnableFingerprintAuth" instead to the same CreateAppPIN screen.
     */
    private void openCreatePin(View view) {
        Intent forCreatePin = new Intent(SetupLogin.this, CreateAppPIN.class);
        forCreatePin.putExtra("forScreen", "CreatePIN");
        startActivity(forCreatePin);
        finish();
    }

    /**
     * Repeats the enrollment and secure-lock checks at tap time, since onCreate still shows the
     * option when either check fails. Any exception thrown here, including from a null manager,
     * ends in the error_five toast.
     */
    private void enableFingerprintLogin(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    EsignUtils.showToast(SetupLogin.this, getResources().getString(R.string.title_fingerprint_error_three));
                    return;
                } else if (keyguardManager != null) {
                    if (!keyguardManager.isKeyguardSecure()) {
                        EsignUtils.showToast(SetupLogin.this, getResources().getString(R.string.title_fingerprint_error_four));
                        return;
                    } else {
                        // Defaults to "", so a missing preference counts as not enabled and leads
                        // to PIN creation. Only a case-insensitive "true" goes straight to
                        // EnableFingerprintAuth.
                        String isHighSecurityEnabled = PrefsHelper.getString(SetupLogin.this, "__ISHIGHSECURITYENABLED__", "");
                        if (isHighSecurityEnabled.equalsIgnoreCase("true")) {
                            Intent fpIntent = new Intent(SetupLogin.this, EnableFingerprintAuth.class);
                            startActivity(fpIntent);
                            finish();
                        } else {
                            Intent forCreatePin = new Intent(SetupLogin.this, CreateAppPIN.class);
                            forCreatePin.putExtra("forScreen", "EnableFingerprintAuth");
                            startActivity(forCreatePin);
                            finish();
                        }
                    }
                }
            }
        } catch (Exception e) {
            EsignUtils.showToast(SetupLogin.this, getResources().getString(R.string.title_fingerprint_error_five));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Not cancelable, so touching outside or pressing back cannot dismiss it; only YES or
            // NO close it.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Are you sure that you want to quit device registration process ? If Yes, all your progress will be lost.");
            alertDialog.setPositiveButton("YES", (dialog, which) -> SetupLogin.this.resetAndGoToOnboarding(dialog, which));
            alertDialog.setNegativeButton("NO", (SetupLogin::cancelDialog));
            alertDialog.create().show();
        } catch (Exception e) {
            PrefsHelper.putString(SetupLogin.this, "__NAME__", "");
            PrefsHelper.putString(SetupLogin.this, "__CURRENTKYCID__", "");
            PrefsHelper.putString(SetupLogin.this, "__ACCESSTOKEN__", "");
            Intent redirect = new Intent(SetupLogin.this, OnboardUsingMobileNo.class);
            startActivity(redirect);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_login);

        try {
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_setup_login);
            setSupportActionBar(myToolbar);
            if (getSupportActionBar() != null) {
                // Enable the Up button
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                AppCompatTextView tv_toolbar_title = (AppCompatTextView) findViewById(R.id.tv_toolbar_title);
                tv_toolbar_title.setText(R.string.title_activity_choose_login_method);
            }
            AppCompatTextView tv_sl_login_with_pin = (AppCompatTextView) findViewById(R.id.tv_sl_login_with_pin_latest);
            View vw_sl_login_with_pin = (View) findViewById(R.id.vw_sl_login_with_pin_latest);
            AppCompatTextView tv_sl_login_with_fp = (AppCompatTextView) findViewById(R.id.tv_sl_login_with_fp_latest);

            // Decides visibility. The option is hidden with no hardware, a null fingerprint
            // service, a null keyguard service or API below 23. It stays visible, but with a
            // warning toast, when no fingerprints are enrolled or the lock screen is not secure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager != null) {

                    if (!fingerprintManager.isHardwareDetected()) {
                        tv_sl_login_with_fp.setVisibility(View.GONE);
                        // The vw_sl_login_with_pin view is always shown or hidden together with
                        // the fingerprint option.
                        vw_sl_login_with_pin.setVisibility(View.GONE);
                    } else {
                        if (!fingerprintManager.hasEnrolledFingerprints()) {
                            tv_sl_login_with_fp.setVisibility(View.VISIBLE);
                            vw_sl_login_with_pin.setVisibility(View.VISIBLE);
                            EsignUtils.showToast(SetupLogin.this, getResources().getString(R.string.title_fingerprint_error_one));
                        } else {
                            if (keyguardManager != null) {
                                if (!keyguardManager.isKeyguardSecure()) {
                                    tv_sl_login_with_fp.setVisibility(View.VISIBLE);
                                    vw_sl_login_with_pin.setVisibility(View.VISIBLE);
                                    EsignUtils.showToast(SetupLogin.this, getResources().getString(R.string.title_fingerprint_error_two));
                                } else {
                                    tv_sl_login_with_fp.setVisibility(View.VISIBLE);
                                    vw_sl_login_with_pin.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tv_sl_login_with_fp.setVisibility(View.GONE);
                                vw_sl_login_with_pin.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    tv_sl_login_with_fp.setVisibility(View.GONE);
                    vw_sl_login_with_pin.setVisibility(View.GONE);
                }
            } else {
                tv_sl_login_with_fp.setVisibility(View.GONE);
                vw_sl_login_with_pin.setVisibility(View.GONE);
            }
            // Listeners are attached after the visibility checks, so an exception thrown earlier
            // in this block leaves both options without click handlers and only shows
            // msg_exception.
            tv_sl_login_with_pin.setOnClickListener(this::openCreatePin);
            tv_sl_login_with_fp.setOnClickListener(this::enableFingerprintLogin);
        } catch (Exception e) {
            EsignUtils.showToast(SetupLogin.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Routes the Up button to the same quit confirmation as back. The result of super is still
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so it can serve as a DialogInterface.OnClickListener method reference. The which
     * argument is ignored.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
