/*
 * Runs the second step of app-PIN setup, where the user re-enters a four-digit PIN on an on-screen
 * keypad and it is checked against the PIN passed in the launching intent. Keypad clicks in
 * onClick edit pinInput, and the TextWatcher attached in onCreate reacts to each change. It fills
 * the four circle indicators and, at four characters, compares the entry with appPin. A match
 * stores a security flag and the keystore-encrypted PIN in preferences, then moves on. A mismatch
 * clears the entry and shakes the PIN row. Back or the toolbar up arrow undoes the stored flag and
 * PIN and returns to CreateAppPIN.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class ConfirmAppPIN extends AppCompatActivity implements View.OnClickListener {
    private TextInputEditText pinInput;
    /**
     * Read from the "forScreen" extra; on success it picks the next screen, and on back it is
     * handed to CreateAppPIN so the same flow resumes.
     */
    private String forScreen;
    /**
     * PIN entered on the previous screen, taken from the "appPIN" extra; the confirmation is
     * compared with it ignoring case.
     */
    private String appPin;
    /**
     * Each circle shows "*" once its digit has been entered and is blank otherwise.
     */
    private AppCompatTextView circleOne, circleTwo, circleThree, circleFour;
    private Animation shakeAnimation;

    @Override
    public void onBackPressed() {
        // Resets the flag to "false" and empties the stored PIN, so leaving before a successful
        // match leaves no PIN configured.
        PrefsHelper.putString(ConfirmAppPIN.this,"__ISHIGHSECURITYENABLED__","false");
        PrefsHelper.putString(ConfirmAppPIN.this,"__PIN__", "");
        Intent intent = new Intent(ConfirmAppPIN.this,CreateAppPIN.class);
        intent.putExtra("forScreen",forScreen);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            // Digit keys are recognised by their "number_button" tag rather than by id, and their
            // label text is appended. Appending fires the TextWatcher, which updates the circles
            // and runs the match check.
            if ((v.getTag() != null) && ("number_button".equals(v.getTag()))) {
                pinInput.append(((AppCompatTextView)v).getText());
            } else if (v.getId() == R.id.iv_cmp_key_back_space) {
                Editable editable = pinInput.getText();
                int charCount = editable != null ? editable.length() : 0;
                if (charCount > 0) {
                    editable.delete(charCount - 1, charCount);
                }
            }
        } catch (Exception e){
            // Any failure while handling a key press is reduced to a generic toast.
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_app_pin);
        try {
            // Both extras are read only when a bundle is present; otherwise forScreen and appPin
            // stay null.
            if (getIntent().getExtras() != null) {
                forScreen = getIntent().getStringExtra("forScreen");
                appPin = getIntent().getStringExtra("appPIN");

            }
            Toolbar viewGroup = findViewById(R.id.toolbar_confirm_app_pin);
            setSupportActionBar(viewGroup);
            if (getSupportActionBar() != null) {
                // The built-in title is blanked so that only the custom tv_toolbar_title text
                // shows.
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText(R.string.title_activity_confirm_app_login_pin);
            }
            // Loaded once here and replayed on every mismatch.
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_app_pin);

            AppCompatTextView userName = findViewById(R.id.tv_cmp_username);
            pinInput = findViewById(R.id.tie_cmp_app_pin);
            circleOne = findViewById(R.id.tv_cmp_circle_one);
            circleTwo = findViewById(R.id.tv_cmp_circle_two);
            circleThree = findViewById(R.id.tv_cmp_circle_three);
            circleFour = findViewById(R.id.tv_cmp_circle_four);
            // INVISIBLE hides the help key but keeps its slot, so the keypad grid does not shift.
            findTypedView(R.id.iv_cmp_key_help).setVisibility(View.INVISIBLE);

            // The user name is stored encrypted under "__NAME__"; it is decrypted with the
            // keystore alias built from the package name, then inserted into the welcome string.
            userName.setText(String.format(getResources().getString(R.string.title_welcome_user),EsignUtils.decryptWithKeystore(getPackageName(),PrefsHelper.getString(ConfirmAppPIN.this,"__NAME__",""))));

            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each length fills the circle of the newest digit and clears the one after
                    // it, so a backspace also blanks the removed digit's circle. For example,
                    // going from 3 to 2 characters hits case 2, which clears circleThree and keeps
                    // circleTwo starred. Length 0, and any length not handled below, falls to
                    // default and clears only circleOne.
                    int len = s.length();
                    switch (len) {
                        case 1:
                            circleTwo.setText("");
                            circleOne.setText("*");
                            break;
                        case 2:
                            circleThree.setText("");
                            circleTwo.setText("*");
                            break;
                        case 3:
                            circleFour.setText("");
                            circleThree.setText("*");
                            break;
                        case 4:
                            circleFour.setText("*");
                            // The check runs only when the fourth character arrives.
                            if(Objects.requireNonNull(pinInput.getText()).toString().equalsIgnoreCase(appPin)){
                                PrefsHelper.putString(ConfirmAppPIN.this,"__ISHIGHSECURITYENABLED__","true");
                                // The flag is stored as the string "true", and the PIN is
                                // encrypted with the package-name keystore alias before it is
                                // saved.
                                PrefsHelper.putString(ConfirmAppPIN.this,"__PIN__",EsignUtils.encryptWithKeystore(ConfirmAppPIN.this.getApplicationContext().getPackageName(),pinInput.getText().toString()));
                                // "EnableFingerprintAuth" continues to fingerprint setup; any
                                // other value shows the success dialog that leads to Login.
                                if (forScreen.equalsIgnoreCase("EnableFingerprintAuth")) {
                                    Intent intent = new Intent(ConfirmAppPIN.this,EnableFingerprintAuth.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    View promptView = LayoutInflater.from(ConfirmAppPIN.this).inflate(R.layout.dialog_alert_message, findViewById(R.id.ll_alert_dialog_main));
                                    AlertDialog.Builder alert = new AlertDialog.Builder(ConfirmAppPIN.this);
                                    alert.setView(promptView);
                                    AppCompatTextView message = promptView.findViewById(R.id.tv_alert_msg);
                                    message.setText(getResources().getString(R.string.title_pin_config_success));
                                    // Not cancelable, so the Proceed button is the only way out of
                                    // the dialog.
                                    alert.setCancelable(false);
                                    alert.setPositiveButton("Proceed to Login", (dialog, which) -> {
                                        dialog.dismiss();
                                        Intent intent = new Intent(ConfirmAppPIN.this,Login.class);
                                        startActivity(intent);
                                        finish();
                                    });
                                    alert.create().show();
                                }
                            } else {
                                EsignUtils.showToast(ConfirmAppPIN.this,"App Pin and Confirm App Pin doesn't match");
                                circleOne.setText("");
                                circleTwo.setText("");
                                circleThree.setText("");
                                circleFour.setText("");
                                // Clearing the text re-enters afterTextChanged with length 0,
                                // which takes the default branch.
                                pinInput.setText("");
                                findViewById(R.id.ll_cmp_app_pin).startAnimation(shakeAnimation);
                            }
                            break;
                        default:
                            circleOne.setText("");
                            break;
                    }
                }
            });
            findTypedView(R.id.tv_cmp_key_zero_latest).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_one).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_two).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_three).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_four).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_five).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_six).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_seven).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_eight).setOnClickListener(this);
            findTypedView(R.id.tv_cmp_key_nine).setOnClickListener(this);
            findTypedView(R.id.iv_cmp_key_back_space).setOnClickListener(this);
        } catch (Exception e){
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar up arrow takes the same reset path as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The return type is inferred from the assignment target, so callers need no cast; a wrong
     * target type fails with ClassCastException where the result is assigned.
     */
    public <T extends View> T findTypedView(@IdRes int id) {
        return super.findViewById(id);
    }
}
