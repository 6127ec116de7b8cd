/*
 * Collects a username, PAN, date of birth and gender after onboarding, and submits them in one
 * signed request. The request is built from session metadata, stored account credentials and the
 * entered details. Field listeners update the shared activity state: onDateSet fills birthCalendar
 * and dateOfBirth, and onGenderChanged sets gender. onProceedClicked validates those values and
 * the text fields, shows a blocking progress dialog and calls submitAdditionalInfo. When the
 * server returns status "1", or when the user skips, the logged-in preference is set to "1" and
 * Home opens. Back returns to OnboardUsingMobileNo.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.EsignService;
import com.dalvetix.esignpdf.webapi.models.requests.v4.additionalinfo.AdditionalInfoRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.additionalinfo.UserAdditionalDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.Credentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.SessionMeta;
import com.dalvetix.esignpdf.webapi.models.response.v4.MetaInfoEnvelope;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdditionalInfo extends AppCompatActivity {

    //<editor-fold desc="Variables">
    public ProgressDialog progressDialog;

    /**
     * birthCalendar seeds the date picker and holds the accepted birth date. maxDateCalendar is
     * captured once at creation and caps the picker, so later dates cannot be chosen.
     */
    public Calendar birthCalendar, maxDateCalendar;

    /**
     * The same date is rendered twice with Locale.US. For example, March 5, 2000 becomes
     * "05-03-2000" for the request and "05-Mar-2000" on screen.
     */
    public SimpleDateFormat apiDateFormat, displayDateFormat;
    //</editor-fold>

    //<editor-fold desc="Widgets">
    public TextInputEditText tie_username, tie_dob, tie_pan;
    /**
     * Starts as "f", so the request carries "f" if the user never touches the gender group.
     */
    public String gender = "f";
    /**
     * Stays empty until onDateSet accepts a date. onProceedClicked uses that emptiness to require
     * a date.
     */
    public String dateOfBirth = "";

    //</editor-fold>

    //<editor-fold desc="Life-cycle Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_additional_info);
        try {
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            birthCalendar = Calendar.getInstance();
            maxDateCalendar = Calendar.getInstance();

            apiDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

            AppCompatImageView iv_back = findViewById(R.id.iv_ai_toolbar_back);
            tie_username = findViewById(R.id.tie_ai_username);
            tie_dob = findViewById(R.id.tie_ai_dob);
            tie_pan = findViewById(R.id.tie_ai_pan);

            RadioGroup rg_gender = findViewById(R.id.rg_ai_gender);

            Button btn_proceed = findViewById(R.id.btn_ai_proceed);
            Button btn_skip = findViewById(R.id.btn_ai_skip);

            // PAN input is limited to 10 characters and upper-cased as typed. setFilters replaces
            // any filters the field had before.
            InputFilter[] filters = new InputFilter[2];
            filters[0] = new InputFilter.LengthFilter(10);
            filters[1] = new InputFilter.AllCaps();

            tie_pan.setFilters(filters);

            iv_back.setOnClickListener(this::onBackClicked);
            tie_dob.setOnClickListener(this::showDatePicker);
            rg_gender.setOnCheckedChangeListener((group, checkedId) -> onGenderChanged(group, checkedId));
            btn_proceed.setOnClickListener(this::onProceedClicked);
            btn_skip.setOnClickListener(this::onSkipClicked);
        } catch (Exception e) {
            // Any failure while wiring the screen only shows a toast, so the activity stays open
            // with whatever listeners were attached before the error.
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the mobile-number onboarding screen and finishes this one, rather than
        // relying on the back stack.
        startActivity(new Intent(this, OnboardUsingMobileNo.class));
        finish();
    }
    //</editor-fold>

    //<editor-fold desc="Event Listeners">

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month arrives 0-based from the picker and passes straight into both calendars. For
        // example, March is 2.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);
        Calendar earliest = new GregorianCalendar();
        // earliest is the current moment minus 18 years, including the current time of day. A date
        // exactly 18 years ago falls at midnight, which is before earliest, so it is accepted. The
        // next day's midnight is after earliest, so it is rejected.
        earliest.add(Calendar.YEAR, -18);
        if (earliest.before(gregorianCalendar)) {
            EsignUtils.showToast(this, "Applicant should be 18 years old.");
        } else {
            // Only an accepted date updates birthCalendar and dateOfBirth. A rejected choice
            // leaves the previous date and text unchanged.
            birthCalendar.set(year, month, dayOfMonth);
            dateOfBirth = apiDateFormat.format(birthCalendar.getTime());
            tie_dob.setText(displayDateFormat.format(birthCalendar.getTime()));
        }
    }

    private void onGenderChanged(@NonNull RadioGroup group, int checkedId) {
        // Any id other than male or female maps to "o", including -1 when the group is cleared.
        if (checkedId == R.id.rb_ai_gender_male) {
            gender = "m";
        } else if (checkedId == R.id.rb_ai_gender_female) {
            gender = "f";
        } else {
            gender = "o";
        }
    }

    private void showDatePicker(View v) {
        // The picker opens on the last accepted date, or on today before any date has been chosen.
        int year = birthCalendar.get(Calendar.YEAR);
        int month = birthCalendar.get(Calendar.MONTH);
        int day = birthCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> onDateSet(view, year1, month1, dayOfMonth), year, month, day);
        // Before showing, the picker performs a click on one of its touchable children: index 1
        // below API 23 and index 0 from API 23 on.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            datePickerDialog.getDatePicker().getTouchables().get(1).performClick();
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
        }

            // Uses the moment captured at creation as the upper bound.
            datePickerDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());

        datePickerDialog.show();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onProceedClicked(View v) {
        // Checks run in order and stop at the first failure. The username is trimmed, must pass
        // EsignUtils.isAlphanumeric and must be 6 to 25 characters long. For example, "abc12"
        // fails the length check.
        if (Objects.requireNonNull(tie_username.getText()).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showToast(this, "Please enter the Username.");
        } else if (!EsignUtils.isAlphanumeric(tie_username.getText().toString().trim()) || (tie_username.getText().toString().trim().length() < 6 || tie_username.getText().toString().trim().length() > 25)) {
            EsignUtils.showToast(this, "Please select valid desired Username with atleast 6 and not more than 25 alphanumeric characters.");
        } else if (Objects.requireNonNull(tie_pan.getText()).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showToast(this, "Please enter the PAN.");
        } else if (!EsignUtils.isValidPan(tie_pan.getText().toString().trim())) {
            EsignUtils.showToast(this, "Please enter valid PAN.");
        } else if (dateOfBirth.equalsIgnoreCase("")) {
            EsignUtils.showToast(this, "Please enter the Date of Birth.");
        } else if (gender.equalsIgnoreCase("")) {
            EsignUtils.showToast(this, "Please select the Gender.");
        } else {
            // Network availability is checked before the dialog appears, so an offline tap only
            // shows a toast.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                // The custom layout is set after show(), because ProgressDialog installs its own
                // content when first shown and would replace an earlier one.
                progressDialog.setContentView(R.layout.component_progress_dialog);
                // With cancelling turned off, the dialog stays up until a callback or the catch
                // block in submitAdditionalInfo dismisses it.
                progressDialog.setCancelable(false);
                submitAdditionalInfo();
            } else {
                EsignUtils.showToast(this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    private void onSkipClicked(View v) {
        // Skipping marks the user as logged in without sending any details, just as a successful
        // submit does.
        PrefsHelper.putString(this, "__ISUSERLOGGEDIN__", "1");
        startActivity(new Intent(this, Home.class));
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same tap-outside handling as elsewhere: hide the keyboard and clear focus when the tap
        // lands outside the focused TextInputEditText, then always pass the event on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();

            if (view instanceof TextInputEditText) {
                Rect textViewRect = new Rect();
                view.getGlobalVisibleRect(textViewRect);

                if (!textViewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    // Clicked outside of TextInputEditText
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                }

            }
        }

        return super.dispatchTouchEvent(event);
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    public final void submitAdditionalInfo() {
        // Must only be called while progressDialog is showing, because every exit path here and in
        // the callbacks dismisses it.
        try {
            // --- SessionMeta ---
            String timestamp = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            // The signature hashes clientSecret, timestamp and requestId concatenated in that order.
            // The same timestamp and requestId are also sent as separate fields, so both must come
            // from these two variables.
            SessionMeta sessionMeta = new SessionMeta(
                    EsignUtils.version4Text,
                    timestamp,
                    requestId,
                    eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestamp + requestId),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""))
            );

            // --- Credentials ---
            Credentials credentials = new Credentials(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""))
            );

            // --- UserAdditionalDetails ---
            UserAdditionalDetails userDetails = new UserAdditionalDetails(
                    Objects.requireNonNull(tie_username.getText()).toString().trim(),
                    Objects.requireNonNull(tie_pan.getText()).toString().trim(),
                    dateOfBirth,
                    gender
            );

            // The request bundles session metadata, stored credentials and the entered details.
            // Its JSON form is also passed to ApiClient along with the stored API URL when the
            // Retrofit instance is built.
            AdditionalInfoRequest additionalInfoRequest = new AdditionalInfoRequest(sessionMeta, credentials, userDetails);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(additionalInfoRequest), PrefsHelper.getString(this, "__APIURL__", ""));
            // A null Retrofit instance throws here. The outer catch handles it by dismissing the
            // dialog and showing the exception toast.
            EsignService esignService = Objects.requireNonNull(retrofit).create(EsignService.class);
            Call<MetaInfoEnvelope> call = esignService.additionalInformation(additionalInfoRequest);
            // enqueue runs the call asynchronously. On Android, Retrofit delivers these callbacks
            // on the main thread, so they can touch the dialog and start activities directly.
            call.enqueue(new Callback<MetaInfoEnvelope>() {
                @Override
                public void onResponse(@NonNull Call<MetaInfoEnvelope> call, @NonNull Response<MetaInfoEnvelope> response) {
                    try {
                        progressDialog.dismiss();
                        // Retrofit leaves body() null for unsuccessful HTTP responses, and those
                        // are reported as a server error.
                        if (response.body() != null) {
                            // Only status "1" counts as success. It sets the logged-in flag, opens
                            // Home and finishes this screen. A null meta or status throws and
                            // lands in the exception toast below.
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                PrefsHelper.putString(AdditionalInfo.this, "__ISUSERLOGGEDIN__", "1");
                                Intent intent = new Intent(AdditionalInfo.this, Home.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other status shows the server's own error message, and the
                                // user stays on the form to retry.
                                EsignUtils.showToast(AdditionalInfo.this, response.body().getMeta().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showToast(AdditionalInfo.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showToast(AdditionalInfo.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MetaInfoEnvelope> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        // NoConnectivityException is told apart so the user sees the
                        // connect-to-internet message. Every other failure shows the generic
                        // server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showToast(AdditionalInfo.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showToast(AdditionalInfo.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showToast(AdditionalInfo.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building or sending the request, such as signing, decryption
            // or a null Retrofit instance. The dialog shown by onProceedClicked is dismissed so
            // the screen does not stay blocked.
            progressDialog.dismiss();
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }
    //</editor-fold>
}
