/*
 * Collects a name, email and PIN, checks them in order with a toast for the first problem, and
 * then sends an account-creation request through Retrofit. The request joins session metadata,
 * credentials decrypted from preferences, and the holder details with the PIN hashed. The progress
 * dialog is shown just before the call, and each callback or exception path dismisses it. A status
 * of "1" stores the name encrypted, sets the login flag and opens Home, while back navigation
 * always returns to OnboardUsingMobileNo.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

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
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.Credentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.SessionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v4.createaccount.AccountHolderDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v4.createaccount.CreateAccountRequest;
import com.dalvetix.esignpdf.webapi.models.response.v4.MetaInfoWrapper;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CreateAccount extends AppCompatActivity {

    /**
     * The inputs are read again inside the response callback, so the stored name is whatever the
     * name field holds, trimmed, when the reply arrives.
     */
    public TextInputEditText nameInput, emailInput, pinInput;
    /**
     * Created in onCreate, shown by submitForm only when a request is about to be sent, and
     * dismissed by every outcome of callCreateAccountApi.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws, so these
        // calls stay above the layout call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_account);

        // If a lookup or listener setup throws, the user sees only the generic exception toast and
        // the activity stays open.
        try {
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            AppCompatImageView toolbarBack = findViewById(R.id.iv_ca_toolbar_back);
            nameInput = findViewById(R.id.tie_ca_username);
            emailInput = findViewById(R.id.tie_ca_email_id);
            pinInput = findViewById(R.id.tie_ca_kyc_pin);
            Button btnProceed = findViewById(R.id.btn_ca_proceed);

            toolbarBack.setOnClickListener(this::onBackClicked);
            btnProceed.setOnClickListener(this::submitForm);
        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The checks run top to bottom and stop at the first failure, so only one toast appears per
     * tap. For example, a name of three spaces trims to "" and gives "Please enter the Name."
     * without the email or PIN being checked.
     */
    private void submitForm(View view) {
        if (nameInput.getText().toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showToast(CreateAccount.this, "Please enter the Name.");
        } else if (!EsignUtils.isValidName(nameInput.getText().toString().trim())) {
            EsignUtils.showToast(CreateAccount.this, "Please enter valid Name.");
        } else if (emailInput.getText().toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showToast(CreateAccount.this, "Please enter the Email ID.");
        } else if (!EsignUtils.isValidEmail(emailInput.getText().toString().trim())) {
            EsignUtils.showToast(CreateAccount.this, "Please enter valid Email ID.");
        } else if (pinInput.getText().toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showToast(CreateAccount.this, "Please enter the PIN.");
        } else if (pinInput.getText().toString().trim().length() == 0 || pinInput.getText().toString().trim().length() < 6 || pinInput.getText().toString().trim().length() > 6) {
            EsignUtils.showToast(CreateAccount.this, "Login PIN can contain only numbers and should be 6 digits. Please enter a valid PIN.");
        } else {
            // Without a network nothing is sent and the dialog is never shown. The custom layout
            // is set after show() because showing the dialog installs its default content, and it
            // is made non-cancelable so back cannot close it while the request is in flight.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                callCreateAccountApi();
            } else {
                EsignUtils.showToast(CreateAccount.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop the stack: it always starts OnboardUsingMobileNo and finishes this
        // screen.
        startActivity(new Intent(CreateAccount.this, OnboardUsingMobileNo.class));
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof TextInputEditText) {

                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    view.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds the request from three parts: session metadata, account and KYC credentials, and the
     * holder details. It then queues the call. Each stored value is read from preferences and
     * decrypted with the keystore using the package name.
     */
    public final void callCreateAccountApi() {
        try {
            String timeStamp = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            String version = EsignUtils.version4Text;
            String clientCode = eMudhraeSign.clientId;
            // The passkey is the SHA-256 hex of the client secret, timestamp and request id joined
            // in that order, so every request with a new timestamp or id gets a different passkey.
            String passkey = EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timeStamp + requestId);
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(CreateAccount.this, "__ACCESSTOKEN__", ""));
            SessionMeta sessionMeta = new SessionMeta(version, timeStamp, requestId, clientCode, passkey, accessToken);

            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(CreateAccount.this, "__ACCOUNTID__", ""));
            String kycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(CreateAccount.this, "__CURRENTKYCID__", ""));
            Credentials credentials = new Credentials(accountId, kycId);

            // The PIN leaves the device only as its SHA-256 hex. Name and email are trimmed the
            // same way validation saw them.
            AccountHolderDetails accountHolderDetails = new AccountHolderDetails(nameInput.getText().toString().trim(), emailInput.getText().toString().trim(), EsignUtils.sha256Hex(pinInput.getText().toString().trim()));
            CreateAccountRequest createAccountRequest = new CreateAccountRequest(sessionMeta, credentials, accountHolderDetails);
            // The serialized request JSON and the base URL from "__APIURL__" go to the client
            // builder. A null result makes requireNonNull throw, and the outer catch then
            // dismisses the dialog.
            Retrofit gsonRetrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(createAccountRequest), PrefsHelper.getString(CreateAccount.this, "__APIURL__", ""));
            Objects.requireNonNull(gsonRetrofit);
            Call<MetaInfoWrapper> call = gsonRetrofit.create(EsignService.class).createAccount(createAccountRequest);
            // enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
            // thread, so they can touch views and the dialog directly.
            call.enqueue(new Callback<MetaInfoWrapper>() {
                @Override
                public void onResponse(@NonNull Call<MetaInfoWrapper> call, @NonNull Response<MetaInfoWrapper> response) {
                    try {
                        progressDialog.dismiss();
                        // Retrofit leaves body() null for non-2xx responses, so those cases get
                        // the generic server error toast.
                        if (response.body() != null) {
                            // Status "1" is the only success value. Only on success is the name
                            // stored encrypted under "__NAME__", which the PIN screen reads for
                            // its welcome text, and the user marked logged in.
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                PrefsHelper.putString(CreateAccount.this, "__NAME__", EsignUtils.encryptWithKeystore(getPackageName(), nameInput.getText().toString().trim()));
                                PrefsHelper.putString(CreateAccount.this, "__ISUSERLOGGEDIN__", "1");
                                // finish() after starting Home keeps back from Home from returning
                                // to this form.
                                Intent i = new Intent(CreateAccount.this, Home.class);
                                startActivity(i);
                                finish();
                            } else {
                                // Any status other than "1" shows the server's own error message,
                                // and the form stays filled for another try.
                                EsignUtils.showToast(CreateAccount.this, response.body().getMeta().getErrorMessage());
                            }
                        } else {
                            EsignUtils.showToast(CreateAccount.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showToast(CreateAccount.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MetaInfoWrapper> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        // A missing connection gets its own message, and every other transport
                        // failure is shown as a server error.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showToast(CreateAccount.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showToast(CreateAccount.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showToast(CreateAccount.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, such as decryption errors or a null
            // Retrofit instance, before any callback could run.
            progressDialog.dismiss();
            EsignUtils.showToast(CreateAccount.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
}
