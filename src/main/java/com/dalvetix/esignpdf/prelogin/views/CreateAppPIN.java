/*
 * Lets the user type a four-character app PIN on an on-screen keypad, with each entered character
 * shown as an asterisk in one of four circles. Key taps edit the text field, and its text watcher
 * reacts to the new length. At four characters the watcher passes the PIN and the "forScreen"
 * origin on to ConfirmAppPIN and closes this screen. The welcome line shows the decrypted
 * "__NAME__", and backing out resets the stored PIN and high-security flag before going to
 * SetupLogin.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class CreateAppPIN extends AppCompatActivity implements View.OnClickListener {

    public AppCompatTextView circleOne, circleTwo, circleThree, circleFour;

    /**
     * Taken from the "forScreen" extra and stays null when there are no extras. It is passed on
     * unchanged to ConfirmAppPIN.
     */
    public String screenOrigin;
    public TextInputEditText pinInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_app_pin);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                screenOrigin = extras.getString("forScreen");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_create_app_pin);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                ActionBar actionBar = getSupportActionBar();
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setText(R.string.title_activity_create_app_login_pin);
            }

            AppCompatTextView tvUserNameWelcome = findViewById(R.id.tv_cp_username);
            pinInput = findViewById(R.id.tie_cp_app_pin);
            circleOne = findViewById(R.id.tv_cp_circle_one);
            circleTwo = findViewById(R.id.tv_cp_circle_two);
            circleThree = findViewById(R.id.tv_cp_circle_three);
            circleFour = findViewById(R.id.tv_cp_circle_four);
            View tvHelpIcon = findViewById(R.id.iv_cp_key_help);
            tvHelpIcon.setVisibility(View.INVISIBLE);

            // The name that account creation stored encrypted under "__NAME__" is decrypted here
            // and inserted into the welcome format string.
            tvUserNameWelcome.setText(String.format(getResources().getString(R.string.title_welcome_user), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(CreateAppPIN.this, "__NAME__", ""))));

            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each length sets its own circle and clears the next one, so deleting a
                    // character blanks the circle it leaves. For example, going from 3 to 2
                    // characters runs case 2, which clears circle three. An empty field falls to
                    // default and clears circle one.
                    switch (editable.length()) {
                        case 1:
                            circleTwo.setText("");
                            circleOne.setText("*");
                            break;
                        case 2:
                            circleThree.setText("");
                            circleTwo.setText("*");
                            break;
                        case 3:
                            circleThree.setText("*");
                            circleFour.setText("");
                            break;
                        case 4:
                            circleFour.setText("*");
                            // The fourth character hands off at once: the full PIN goes out as the
                            // "appPIN" extra, and finish() keeps this screen out of the back
                            // stack.
                            Intent intent = new Intent(CreateAppPIN.this, ConfirmAppPIN.class);
                            intent.putExtra("forScreen", screenOrigin);
                            intent.putExtra("appPIN", Objects.requireNonNull(pinInput.getText()).toString());
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            circleOne.setText("");
                    }
                }
            });
            // All ten digit keys and the backspace share this activity as listener, and onClick
            // tells them apart by tag and id.
            findViewById(R.id.tv_cp_key_zero).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_one).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_two).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_three).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_four).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_five).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_six).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_seven).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_eight).setOnClickListener(this);
            findViewById(R.id.tv_cp_key_nine).setOnClickListener(this);
            findViewById(R.id.iv_cp_key_back_space).setOnClickListener(this);

        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out sets the high-security flag to "false" and blanks any stored PIN before
        // returning to SetupLogin.
        PrefsHelper.putString(CreateAppPIN.this, "__ISHIGHSECURITYENABLED__", "false");
        PrefsHelper.putString(CreateAppPIN.this, "__PIN__", "");
        startActivity(new Intent(CreateAppPIN.this, SetupLogin.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getTag() != null && "number_button".equals(view.getTag())) {
                pinInput.append(((AppCompatTextView) view).getText());
            } else if (view.getId() == R.id.iv_cp_key_back_space) {
                Editable editable = pinInput.getText();
                // A null Editable is treated as empty, so backspace on an empty field does
                // nothing.
                int charCount = editable != null ? editable.length() : 0;
                if (charCount > 0) {
                    editable.delete(charCount - 1, charCount);
                }
            }
        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }
}
