/*
 * Lets the user set an app PIN of exactly four characters by typing it twice, or change an
 * existing one. The "isChangePIN" extra read at launch changes the success text and adds a check
 * that the new PIN differs from the stored one. On success the high-security flag is set to
 * "true", the PIN is saved encrypted through the keystore helper, and the screen closes.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.otphelper.OtpView;

import java.util.Objects;

public class CreateAppPIN extends AppCompatActivity {

    public OtpView newPinView;
    public OtpView confirmPinView;
    public boolean isChangePin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_app_pin2);

        try {
            // A missing extra defaults to false, meaning first-time setup.
            isChangePin = getIntent().getBooleanExtra("isChangePIN",false);
            Toolbar toolbar = findViewById(R.id.toolbar_create_app_pin);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText("Create App PIN");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            newPinView = findViewById(R.id.otpview_cap_new_pin);
            confirmPinView = findViewById(R.id.otpview_cap_confirm_pin);
            Button saveButton = findViewById(R.id.btn_cap_save);

            saveButton.setOnClickListener(this::onSaveClicked);
            // Focus starts in the new-PIN field.
            newPinView.requestFocus();
        } catch (Exception ex) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void onSaveClicked(View view) {
        // The checks run in order and stop at the first failure, each with its own toast.
        // requireNonNull guards only the first read of each field's text.
        if (Objects.requireNonNull(newPinView.getText()).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(this, "Please enter App PIN.");
        } else if (!(newPinView.getText().toString().trim().length() >= 4 && newPinView.getText().toString().trim().length() <= 4)) {
            EsignUtils.showDarkToast(this, "Please enter a valid App PIN. App PIN should be of 4 digits.");
        } else if (Objects.requireNonNull(confirmPinView.getText()).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(this, "Please enter Confirm App PIN.");
        } else if (!(confirmPinView.getText().toString().trim().length() >= 4 && confirmPinView.getText().toString().trim().length() <= 4)) {
            EsignUtils.showDarkToast(this, "Please enter a valid Confirm App PIN. Confirm App PIN should be of 4 digits.");
        } else if (!(newPinView.getText().toString().trim().equalsIgnoreCase(confirmPinView.getText().toString().trim()))) {
            EsignUtils.showDarkToast(this, "New App PIN and Confirm App PIN doesn't match.");
        } else if (isChangePin && newPinView.getText().toString().trim().equalsIgnoreCase(EsignUtils.decryptWithKeystore(getPackageName(),PrefsHelper.getString(this,"__PIN__","")))){
            EsignUtils.showDarkToast(this, "Old App PIN and newly created App PIN cannot be same.");
        } else {
            if(isChangePin) {
                EsignUtils.showDarkToast(this, "App PIN changed successfully. Now you can login using new App PIN.");
            }else{
                EsignUtils.showDarkToast(this, "App PIN configured successfully. Now you can login using App PIN.");
            }
            // The same flag that the revoked-device paths on the subscriptions screen set back to
            // "false".
            PrefsHelper.putString(this, "__ISHIGHSECURITYENABLED__", "true");
            // The new PIN is encrypted with the package name as first argument, matching the
            // decryption used by the change-mode check.
            PrefsHelper.putString(this,"__PIN__",EsignUtils.encryptWithKeystore(getApplicationContext().getPackageName(), newPinView.getText().toString()));
            finish();
        }
    }
}
