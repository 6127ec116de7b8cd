/*
 * Collects the certificate type, validity period and challenge code for a certificate request, and
 * keeps every choice in static fields on eMudhraeSign. On creation, init sets up the toolbar and
 * the two code fields. HandleEvents then reads eMudhraeSign.quickDscResponse to decide whether the
 * radio buttons can be changed and which ones start checked. It then attaches the listeners and
 * copies the checked state into the static fields. Submitting checks both codes, records the
 * stage, code, status and completion flag, and finishes the activity. The response object must
 * already be set before this activity starts, because HandleEvents dereferences it without a null
 * check.
 */
package com.dalvetix.esignpdf.postlogin.views.quickaadhaardsc;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class CertificateInformation extends AppCompatActivity {

    //<editor-fold desc="Widgets">
    public TextInputEditText tie_challenge_code, tie_retype_challenge_code;
    //</editor-fold>

    //<editor-fold desc="Life-cycle Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_information);

        init();

        // Runs after setContentView because every view it looks up comes from that layout.
        HandleEvents();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and is routed to the normal back
            // handling.
            case android.R.id.home:
                onBackPressed();
        }
        // The superclass result is returned for every item, including home, after the back
        // handling has run.
        return super.onOptionsItemSelected(item);
    }
    //</editor-fold>

    //<editor-fold desc="Event Listeners">
    public static void onCertificateTypeChanged(@NonNull RadioGroup group, int checkedId) {
        // Maps each radio id to the code kept in eMudhraeSign.certificateType: signature gives
        // "1", encryption "2" and both "3". Any other id, such as -1 after the group is cleared,
        // leaves the previous value in place.
        if (checkedId == R.id.rb_quickdsc_signature) {
            eMudhraeSign.certificateType = "1";
        } else if (checkedId == R.id.rb_quickdsc_encryption) {
            eMudhraeSign.certificateType = "2";
        } else if (checkedId == R.id.rb_quickdsc_both) {
            eMudhraeSign.certificateType = "3";
        }
    }

    /**
     * Same mapping for eMudhraeSign.certificateValidity: one, two and three years give "1", "2"
     * and "3". Unmatched ids leave the field unchanged.
     */
    public static void onValidityChanged(@NonNull RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_quickdsc_one_year) {
            eMudhraeSign.certificateValidity = "1";
        } else if (checkedId == R.id.rb_quickdsc_two_years) {
            eMudhraeSign.certificateValidity = "2";
        } else if (checkedId == R.id.rb_quickdsc_three_years) {
            eMudhraeSign.certificateValidity = "3";
        }
    }
    private void validateAndSubmit(View v) {
        // Checks run in order and only the first failure is shown. This test uses the untrimmed
        // text, so an all-space entry passes here and is caught by the length test below.
        if (Objects.requireNonNull(tie_challenge_code.getText()).toString().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(this, "Please enter the Challenge Code.");
        } else if (Objects.requireNonNull(tie_challenge_code.getText()).toString().trim().length() < 6) {
            EsignUtils.showDarkToast(this, "Challenge Code must be of 6 digits.");
        } else if (Objects.requireNonNull(tie_retype_challenge_code.getText()).toString().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(this, "Please enter the Retype Challenge Code.");
        } else if (Objects.requireNonNull(tie_retype_challenge_code.getText()).toString().trim().length() < 6) {
            EsignUtils.showDarkToast(this, "Retype Challenge Code must be of 6 digits.");
        } else if (!tie_retype_challenge_code.getText().toString().equalsIgnoreCase(tie_challenge_code.getText().toString())) {
            EsignUtils.showDarkToast(this, "Challenge Code and Retype Challenge Code didn't match.");
        } else {
            // The success path: stage "3", the retyped code (untrimmed), status "1" and the
            // completion flag are written before finish(). Whatever screen resumes next reads them
            // from eMudhraeSign.
            eMudhraeSign.quickDscStage = "3";
            eMudhraeSign.challengeCode = tie_retype_challenge_code.getText().toString();
            eMudhraeSign.challengeCodeStatus="1";
            eMudhraeSign.certificateInfoCompleted = true;
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is inspected, so a tap starts hiding the keyboard as soon as the finger
        // touches down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();

            if (view instanceof TextInputEditText) {
                Rect textViewRect = new Rect();
                view.getGlobalVisibleRect(textViewRect);

                // The raw screen coordinates of the touch are compared against the focused field's
                // global visible rectangle. Any tap outside that rectangle hides the soft keyboard
                // and drops focus.
                if (!textViewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    // Clicked outside of TextInputEditText
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                }

            }
        }

        // The event is always passed on, so the tapped view still gets its click after the
        // keyboard is dismissed.
        return super.dispatchTouchEvent(event);
    }
    //</editor-fold>

    //<editor-fold desc="Helper Methods">
    private void init() {

        // The action bar's own title is blanked and the text is shown in the layout's
        // tv_toolbar_title view instead. Both steps are skipped if no support action bar was
        // installed.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_quickdsc_certificate_info));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.certificate_details));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // These fields are kept so validateAndSubmit can read the entered codes later.
        tie_challenge_code = findViewById(R.id.tie_quickdsc_challenge_code);
        tie_retype_challenge_code = findViewById(R.id.tie_quickdsc_retype_challenge_code);

    }


    private void HandleEvents() {

        RadioGroup rg_certificate_type = findViewById(R.id.rg_quickdsc_certificate_type);
        AppCompatRadioButton rb_signature = findViewById(R.id.rb_quickdsc_signature);
        AppCompatRadioButton rb_encryption = findViewById(R.id.rb_quickdsc_encryption);
        AppCompatRadioButton rb_both = findViewById(R.id.rb_quickdsc_both);
        RadioGroup rg_validity = findViewById(R.id.rg_quickdsc_certificate_validity);
        AppCompatRadioButton rb_one_year = findViewById(R.id.rb_quickdsc_one_year);
        AppCompatRadioButton rb_two_years = findViewById(R.id.rb_quickdsc_two_years);
        AppCompatRadioButton rb_three_years = findViewById(R.id.rb_quickdsc_three_years);
        Button btn_submit = findViewById(R.id.bt_submit_quickdsc);
        // The buttons are enabled when isEditable is "1". This check comes first, so it wins
        // regardless of the certificate type and validity values.
        if(eMudhraeSign.quickDscResponse.getResponse().getIsEditable()!=null&&!eMudhraeSign.quickDscResponse.getResponse().getIsEditable().equalsIgnoreCase("") && eMudhraeSign.quickDscResponse.getResponse().getIsEditable().equalsIgnoreCase("1"))
        {
            rb_one_year.setEnabled(true);
            rb_two_years.setEnabled(true);
            rb_three_years.setEnabled(true);
            rb_signature.setEnabled(true);
            rb_encryption.setEnabled(true);
            rb_both.setEnabled(true);
        }
        else if(eMudhraeSign.quickDscResponse.getResponse().getCertificateType()!=null&&!eMudhraeSign.quickDscResponse.getResponse().getCertificateType().equalsIgnoreCase("") && eMudhraeSign.quickDscResponse.getResponse().getCertificateType().equalsIgnoreCase("0") || eMudhraeSign.quickDscResponse.getResponse().getCertificateValidity()!=null && !eMudhraeSign.quickDscResponse.getResponse().getCertificateValidity().equalsIgnoreCase("") && eMudhraeSign.quickDscResponse.getResponse().getCertificateValidity().equalsIgnoreCase("0") )
        {
            // Reached when isEditable is not "1". Because && binds tighter than ||, this branch
            // runs when either the certificate type or the validity from the response equals "0".
            rb_one_year.setEnabled(true);
            rb_two_years.setEnabled(true);
            rb_three_years.setEnabled(true);
            rb_signature.setEnabled(true);
            rb_encryption.setEnabled(true);
            rb_both.setEnabled(true);
        }
        else {
            // Any other response locks all six buttons, so the user can only accept the
            // pre-checked values.
            rb_one_year.setEnabled(false);
            rb_two_years.setEnabled(false);
            rb_three_years.setEnabled(false);
            rb_signature.setEnabled(false);
            rb_encryption.setEnabled(false);
            rb_both.setEnabled(false);
        }


        // The response validity is copied into eMudhraeSign before the matching button is checked.
        // A value other than "1", "2" or "3" checks nothing.
        if(eMudhraeSign.quickDscResponse.getResponse().getCertificateValidity()!=null && !eMudhraeSign.quickDscResponse.getResponse().getCertificateValidity().equalsIgnoreCase("")) {
            eMudhraeSign.certificateValidity = eMudhraeSign.quickDscResponse.getResponse().getCertificateValidity();

            if (eMudhraeSign.certificateValidity.equalsIgnoreCase("1")) {
                rb_one_year.setChecked(true);
            } else if (eMudhraeSign.certificateValidity.equalsIgnoreCase("2")) {
                rb_two_years.setChecked(true);
            } else if (eMudhraeSign.certificateValidity.equalsIgnoreCase("3")) {
                rb_three_years.setChecked(true);
            }
        }


        // The certificate type from the response pre-checks its button the same way, but it is not
        // copied here; the sync below sets it.
        if(eMudhraeSign.quickDscResponse.getResponse().getCertificateType()!=null && !eMudhraeSign.quickDscResponse.getResponse().getCertificateType().equalsIgnoreCase(""))
        {
            if(eMudhraeSign.quickDscResponse.getResponse().getCertificateType().equalsIgnoreCase("1")) {
                rb_signature.setChecked(true);
            } else if (eMudhraeSign.quickDscResponse.getResponse().getCertificateType().equalsIgnoreCase("2")) {
                rb_encryption.setChecked(true);
            } else if (eMudhraeSign.quickDscResponse.getResponse().getCertificateType().equalsIgnoreCase("3")) {
                rb_both.setChecked(true);
            }

        }


        // Listeners are attached after the pre-checks, so those setChecked calls do not trigger
        // them. The sync below covers the initial state instead.
        rg_certificate_type.setOnCheckedChangeListener((group, checkedId) -> onCertificateTypeChanged(group, checkedId));
        rg_validity.setOnCheckedChangeListener((group, checkedId) -> onValidityChanged(group, checkedId));

        // Copies the checked type into eMudhraeSign. When nothing is checked, the else branch
        // defaults to "3". For example, an empty certificate type in the response leaves the group
        // unchecked, so certificateType becomes "3".
        if (rg_certificate_type.getCheckedRadioButtonId() == R.id.rb_quickdsc_signature) {
            eMudhraeSign.certificateType = "1";
        } else if (rg_certificate_type.getCheckedRadioButtonId() == R.id.rb_quickdsc_encryption) {
            eMudhraeSign.certificateType = "2";
        } else {
            eMudhraeSign.certificateType = "3";
        }

        // Same sync for validity. No checked button also falls back to "3", which overwrites any
        // unmatched value copied from the response above.
        if (rg_validity.getCheckedRadioButtonId() == R.id.rb_quickdsc_one_year) {
            eMudhraeSign.certificateValidity = "1";
        } else if (rg_validity.getCheckedRadioButtonId() == R.id.rb_quickdsc_two_years) {
            eMudhraeSign.certificateValidity = "2";
        } else {
            eMudhraeSign.certificateValidity = "3";
        }

        // Submission goes through validateAndSubmit, which finishes the activity only when every
        // check passes.
        btn_submit.setOnClickListener(this::validateAndSubmit);

    }

    //</editor-fold>
}
