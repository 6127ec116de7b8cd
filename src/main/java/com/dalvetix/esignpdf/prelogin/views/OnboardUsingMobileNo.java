/*
 * Collects a country calling code and mobile number, checks them, asks the server to send an OTP,
 * and then hands the number and the server's verification flags to OTPVerification before closing
 * itself. onCreate clears session data and wires the views. The proceed button validates the
 * input, shows a blocking progress dialog and calls requestOtp, whose Retrofit callbacks dismiss
 * that dialog on every path. Ten taps on the subtitle, counted until a three-minute timer resets
 * them, open PassphraseAuthDialog. showEnvironmentDialog switches among server configurations
 * tracked in the "__APIURLTYPE__" preference, which onResume reads to set the environment banner.
 * isdCode starts as "91", is replaced by the code returned from CountryISDCodes, and is both sent
 * in the request and passed on.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.DrawableClickListener;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.dalveTixPreloginEditText;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.EsignService;
import com.dalvetix.esignpdf.webapi.models.response.v4.getotp.GetOtpResponse;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OnboardUsingMobileNo extends AppCompatActivity {

    /**
     * Set by the first back press and cleared 2000 ms later by resetBackPressed, so only a second
     * press inside that window leaves the screen.
     */
    public boolean backPressedOnce = false;

    /**
     * Created once in onCreate and shared with requestOtp, whose success, failure and exception
     * paths each dismiss it.
     */
    public ProgressDialog progressDialog;

    /**
     * isdCodeInput opens the country picker when tapped and shows the picked country;
     * mobileNumberInput holds the number sent to the server.
     */
    public dalveTixPreloginEditText isdCodeInput, mobileNumberInput;
    public AppCompatTextView environmentLabel;
    /**
     * Country calling code without a plus sign. Only the default "91" gets the mobile-number
     * format check in the proceed handler.
     */
    public String isdCode = "91";
    /**
     * Subtitle taps counted toward the tenth tap that opens the passphrase prompt; reset to 0 by
     * that tap or when a countdown ends.
     */
    public int clickCount = 0;
    /**
     * Holds the countdown started by the latest subtitle tap, which is the one the tenth tap
     * cancels.
     */
    public CountDownTimer otpTimer;
    /**
     * Kept as a field so the option click handlers created in showEnvironmentDialog can dismiss
     * the sheet.
     */
    public Dialog environmentDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboard_using_mobile_no);
        // Clearing session data comes first, so anything left from an earlier sign-in is gone
        // before a new number is entered.
        try {
            //Clearing session data
            EsignUtils.clearSessionData(OnboardUsingMobileNo.this);

            progressDialog = new ProgressDialog(OnboardUsingMobileNo.this, R.style.dalveTixProgressDialogStyle);

            //initialize the views
            AppCompatTextView appSubtitle = findViewById(R.id.tv_oum_app_subtitle);
            isdCodeInput = findViewById(R.id.tie_oum_isd_code);
            mobileNumberInput = findViewById(R.id.tie_oum_mobile_no);
            View separator = findViewById(R.id.vw_oum_separator);
            Button btnProceed = findViewById(R.id.btn_oum_proceed);
            environmentLabel = findViewById(R.id.tv_oum_current_env);

            // Each tap stores "__ISCLICKABLE__" as "1" and starts a fresh three-minute countdown.
            // With taps one to nine nothing else happens; the tenth makes clickCount 10, opens the
            // prompt, zeroes the count and cancels the newest countdown.
            appSubtitle.setOnClickListener(v -> {
                PrefsHelper.putString(OnboardUsingMobileNo.this, "__ISCLICKABLE__", "1");
                startOtpTimer();
                if (++clickCount == 10) {
                    showLoginPrompt();
                    clickCount = 0;
                    otpTimer.cancel();
                }
            });
            // Request code 1 is the one onActivityResult checks to read the picked country's
            // codes.
            isdCodeInput.setOnClickListener(v -> startActivityForResult(new Intent(OnboardUsingMobileNo.this, CountryISDCodes.class), 1));
            mobileNumberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // A non-empty field tints the separator with the primary colour and shows a
                    // close icon on the right; an empty field restores the neutral separator and
                    // removes the icon.
                    if (charSequence.length() > 0) {
                        separator.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        mobileNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close, null), null);
                    } else {
                        separator.setBackgroundColor(getResources().getColor(R.color.colorSeparatorBackground));
                        mobileNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            // Only a tap on the right-side drawable, the close icon, clears the field and resets
            // the separator and icons.
            mobileNumberInput.setDrawableClickListener(target -> {
                if (target == DrawableClickListener.DrawableSide.RIGHT ) {
                    mobileNumberInput.setText("");
                    separator.setBackgroundColor(getResources().getColor(R.color.colorSeparatorBackground));
                    mobileNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            });
            btnProceed.setOnClickListener(v -> {
                // Checks run in order: empty, then format for India, then network. Each failure
                // shows a toast and returns before any request is made, and the empty case also
                // moves focus to the field.
                if (Objects.requireNonNull(mobileNumberInput.getText()).toString().trim().equalsIgnoreCase("")) {
                    mobileNumberInput.requestFocus();
                    EsignUtils.showDarkToast(OnboardUsingMobileNo.this, "Please enter the Mobile Number.");
                    return;
                }

                // Numbers for any other country code go to the server unchecked.
                if (isdCode.equalsIgnoreCase("91")) {
                    if (!EsignUtils.isValidMobile(mobileNumberInput.getText().toString().trim())) {
                        EsignUtils.showDarkToast(OnboardUsingMobileNo.this, "Please enter a valid Mobile Number.");
                        return;
                    }
                }

                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    // The custom layout is set after show() because ProgressDialog builds its own
                    // content during its first show, which would replace a layout set earlier.
                    // Making it non-cancelable keeps it up until a callback dismisses it.
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    requestOtp();
                } else
                    EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_connect_to_internet));
            });
        } catch (Exception e) {
            // Any exception while building the screen is only reported as a toast, so the activity
            // stays open with whatever views were wired so far.
            EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Counts 3 * 60 * 1000 = 180000 ms with one-second ticks that do nothing. When it finishes it
     * zeroes clickCount and stores "__ISCLICKABLE__" as "0". Every countdown started by earlier
     * taps keeps running too, and the first one to finish resets the count.
     */
    public final void startOtpTimer() {
        try {
            otpTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
                @SuppressLint("StringFormatInvalid")
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    clickCount = 0;
                    PrefsHelper.putString(OnboardUsingMobileNo.this, "__ISCLICKABLE__", "0");
                }
            }.start();
        } catch (Exception e) {
            EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * On each touch-down outside the bounds of a focused TextInputEditText, hides the soft
     * keyboard and clears focus, so tapping empty space dismisses typing.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = this.getCurrentFocus();
            if (currentFocus instanceof TextInputEditText) {
                Rect outRect = new Rect();
                currentFocus.getGlobalVisibleRect(outRect);
                // Raw coordinates are compared because getGlobalVisibleRect gives screen-relative
                // bounds.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    currentFocus.clearFocus();
                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever view is under it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from the country picker (request code 1) that carry data are used. The
        // result code is not checked.
        if (requestCode == 1 && data != null) {
            isdCode = data.getStringExtra("isdCode");
            // Fills the picker field using the resource format with the country code and the ISD
            // code, for example a country code and "91".
            isdCodeInput.setText(String.format(getResources().getString(R.string.title_country_code_isd_code_message), Objects.requireNonNull(data).getStringExtra("countryCode"), isdCode));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a signed OTP request for the current ISD code and trimmed number and sends it
     * asynchronously. The callback either moves to OTPVerification or reports an error.
     */
    public final void requestOtp() {
        try {
            // The same timestamp and request id go into both the digest and ClientMeta, so the
            // server can recompute the SHA-256 hex of client secret + timestamp + requestId and
            // compare it.
            String timeStamp = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            String messageDigest = EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timeStamp + requestId);

            com.dalvetix.esignpdf.webapi.models.requests.v4.getotp.GetOtpRequest getOtpRequest =
                    new com.dalvetix.esignpdf.webapi.models.requests.v4.getotp.GetOtpRequest(
                    new com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta(
                            EsignUtils.version4Text, timeStamp, requestId, eMudhraeSign.clientId, messageDigest),
                    new com.dalvetix.esignpdf.webapi.models.requests.v4.getotp.MobileCredentials(isdCode,
                            Objects.requireNonNull(mobileNumberInput.getText()).toString().trim()));
            // The base URL comes from the "__APIURL__" preference, which the environment options
            // switch. The serialized request body is also passed to the client builder.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(getOtpRequest), PrefsHelper.getString(OnboardUsingMobileNo.this,
                    "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            retrofit.create(EsignService.class)
                    .getOtp(getOtpRequest)
                    .enqueue(new Callback<GetOtpResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<GetOtpResponse> call, @NonNull Response<GetOtpResponse> response) {
                            try {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                // A null body, as with an unparseable or error response, shows the
                                // generic server-error toast.
                                if (response.body() != null) {
                                    // Status "1" means the OTP was sent. Any other status shows
                                    // the server's own error message in an alert and stays on this
                                    // screen.
                                    if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                        Intent otpScreen = new Intent(OnboardUsingMobileNo.this, OTPVerification.class);
                                        // Both flags are sent as strings and become true only when
                                        // they equal "1"; anything else counts as false.
                                        boolean isExistingUser = response.body().getVerificationDetails().getExistingUserFlag().equalsIgnoreCase("1");
                                        boolean isTOTPEnabled = response.body().getVerificationDetails().getTotpEnabledFlag().equalsIgnoreCase("1");
                                        // The number passed on is the raw field text, while the
                                        // request used the trimmed text.
                                        otpScreen.putExtra("mobileNumber", Objects.requireNonNull(mobileNumberInput.getText()).toString());
                                        otpScreen.putExtra("isdCode", isdCode);
                                        otpScreen.putExtra("isExistingUser", isExistingUser);
                                        otpScreen.putExtra("isTOTPEnabled", isTOTPEnabled);
                                        otpScreen.putExtra("message", response.body().getVerificationDetails().getMessage());
                                        startActivity(otpScreen);
                                        // finish() removes this screen, so back from
                                        // OTPVerification does not return to it.
                                        finish();
                                    } else
                                        EsignUtils.showAlertDialog(OnboardUsingMobileNo.this, response.body().getMeta().getErrorMessage());
                                } else EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_server_error));
                            } catch (Exception e) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<GetOtpResponse> call, @NonNull Throwable t) {
                            try {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                // A NoConnectivityException, which the networking helpers raise
                                // when offline, gets the connect-to-internet message; every other
                                // failure is reported as a server error.
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when building or enqueueing the request throws, for example if the client
            // builder returns null and requireNonNull fails. The dialog shown by the proceed
            // handler is dismissed here.
            if (progressDialog != null)
                progressDialog.dismiss();
            EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Shows a full-width bottom sheet with Production, UAT and QA options and a check icon on the
     * stored choice. Tapping an option applies that configuration, updates the banner and closes
     * the sheet.
     */
    public final void showEnvironmentDialog() {
        try {
            View bottomSheetView = getLayoutInflater().inflate(R.layout.component_environments, null);
            environmentDialog = new Dialog(OnboardUsingMobileNo.this, R.style.dalveTixDialogSheet);
            environmentDialog.setContentView(bottomSheetView);
            environmentDialog.setCancelable(true);
            environmentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            environmentDialog.getWindow().setGravity(Gravity.BOTTOM);
            environmentDialog.show();

            AppCompatTextView envProductionText = (AppCompatTextView) bottomSheetView.findViewById(R.id.tv_ce_env_production);
            AppCompatTextView envUATText = (AppCompatTextView) bottomSheetView.findViewById(R.id.tv_ce_env_uat);
            AppCompatTextView envQAText = (AppCompatTextView) bottomSheetView.findViewById(R.id.tv_ce_env_qa);

            // "__APIURLTYPE__" values 1, 2 and 3 check Production, UAT and QA; 4 clears all three
            // icons. Any other value, including the empty default, leaves the icons as the layout
            // defines them.
            if (PrefsHelper.getString(OnboardUsingMobileNo.this, "__APIURLTYPE__", "").equalsIgnoreCase("1")) {
                envProductionText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected, null), null);
                envUATText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                envQAText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (PrefsHelper.getString(OnboardUsingMobileNo.this, "__APIURLTYPE__", "").equalsIgnoreCase("2")) {
                envProductionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                envUATText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected, null), null);
                envQAText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (PrefsHelper.getString(OnboardUsingMobileNo.this, "__APIURLTYPE__", "").equalsIgnoreCase("3")) {
                envProductionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                envUATText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                envQAText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected, null), null);
            } else if (PrefsHelper.getString(OnboardUsingMobileNo.this, "__APIURLTYPE__", "").equalsIgnoreCase("4")) {
                envProductionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                envUATText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                envQAText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Production hides the banner, while UAT and QA show text naming the environment,
            // matching what onResume shows for types 2 and 3.
            envProductionText.setOnClickListener(v -> {
                EsignUtils.setProdConfig(OnboardUsingMobileNo.this);
                environmentLabel.setVisibility(View.GONE);
                environmentDialog.dismiss();
            });
            envUATText.setOnClickListener(v -> {
                EsignUtils.setUatConfig(OnboardUsingMobileNo.this);
                environmentLabel.setVisibility(View.VISIBLE);
                environmentLabel.setText("You are currently connected to Staging (UAT)/Sandbox environment.");
                environmentDialog.dismiss();
            });
            envQAText.setOnClickListener(v -> {
                EsignUtils.setQaConfig(OnboardUsingMobileNo.this);
                environmentLabel.setVisibility(View.VISIBLE);
                environmentLabel.setText("You are currently connected to QA environment.");
                environmentDialog.dismiss();
            });
        } catch (Exception e) {
            EsignUtils.showDarkToast(OnboardUsingMobileNo.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Opens the passphrase dialog fragment with "fromScreen" set to "login", which tells the
     * dialog which screen opened it.
     */
    public final void showLoginPrompt() {
        PassphraseAuthDialog passphraseAuthDialog = new PassphraseAuthDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromScreen", "login");
        passphraseAuthDialog.setArguments(bundle);
        passphraseAuthDialog.show(getSupportFragmentManager(), passphraseAuthDialog.getTag());
    }

    /**
     * Delegates straight to showEnvironmentDialog.
     */
    public void showEnvironmentSelector() {
        showEnvironmentDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets "__ISCLICKABLE__" to "0" each time the screen returns to the foreground, undoing
        // any "1" stored by subtitle taps.
        PrefsHelper.putString(OnboardUsingMobileNo.this, "__ISCLICKABLE__", "0");

        //get current connected environment
        if (PrefsHelper.getString(OnboardUsingMobileNo.this, "__APIURLTYPE__", "").equalsIgnoreCase("2")) {
            environmentLabel.setVisibility(View.VISIBLE);
            environmentLabel.setText("You are currently connected to Staging (UAT)/Sandbox environment.");
        } else if (PrefsHelper.getString(OnboardUsingMobileNo.this, "__APIURLTYPE__", "").equalsIgnoreCase("3")) {
            environmentLabel.setVisibility(View.VISIBLE);
            environmentLabel.setText("You are currently connected to QA environment.");
        } else if (!EsignUtils.setProdConfig(OnboardUsingMobileNo.this)) {
            environmentLabel.setText("Currently Production environment is not available.");
            environmentLabel.setVisibility(View.VISIBLE);
        } else {
            environmentLabel.setVisibility(View.GONE);
        }
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * The first press shows a toast and arms backPressedOnce; a second press within 2000 ms
     * performs the normal back action.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        EsignUtils.showDarkToast(this, "Press again to exit from Signova App");

        Handler sendBackPressReset = new Handler();
        // After 2000 ms resetBackPressed clears the flag, so a later press needs the warning
        // again.
        sendBackPressReset.postDelayed(this::resetBackPressed, 2000);
    }
}
