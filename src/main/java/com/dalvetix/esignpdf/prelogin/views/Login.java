/*
 * Unlocks the app with either the PIN typed on a custom keypad or a fingerprint match, and both
 * paths end in proceedAfterAuthentication. Keypad taps go through onClick into pinInput, and its
 * watcher calls checkAppPin on the fourth digit. For fingerprint, setupFingerprint and initCipher
 * prepare a keystore cipher; onResume and the fingerprint key start listening through
 * FingerprintAuthCallback, which reports back to onAuthResult. proceedAfterAuthentication stops
 * any listening and calls validateAccessToken, whose Retrofit callback opens Home, sends the user
 * back to onboarding, or clears the entry so they can retry. The fingerprint fields and
 * progressDialog are shared by these steps, so their setup order matters.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.FingerprintAuthCallback;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.EsignService;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.Credentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.SessionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateaccesstoken.PushNotificationDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateaccesstoken.ValidateAccessTokenRequest;
import com.dalvetix.esignpdf.webapi.models.response.v4.validateaccesstoken.ValidateAccessTokenResponse;
import com.google.android.material.textfield.TextInputEditText;

import java.security.KeyStore;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lock screen of a high-security user: the 4-digit app PIN stored by ConfirmAppPIN (or postlogin
 * CreateAppPIN), or the fingerprint enrolled in EnableFingerprintAuth. On success it does what
 * SplashScreen skips for such a user (current KYC id from the primary one, the access-token check,
 * the logged-in flag) and opens Home. Other screens disable and enable this activity as a
 * component, so its class name must stay as declared in the manifest.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the digits from the on-screen keypad. Its watcher drives the four circles and the PIN
     * check, so every change to this text has an effect.
     */
    public TextInputEditText pinInput;
    /**
     * Each circle shows "*" for a typed digit and is blank otherwise.
     */
    public AppCompatTextView circleOne, circleTwo, circleThree, circleFour;
    /**
     * Played on the PIN row after a wrong PIN.
     */
    public Animation shakeAnimation;
    /**
     * Created once in onCreate and reused for every access-token check. Each callback path
     * dismisses it.
     */
    public ProgressDialog progressDialog;

    // Fingerprint
    public boolean fingerprintEnabled = false;
    /**
     * Set only by setupFingerprint and null while fingerprint is not offered, which is why onPause
     * and proceedAfterAuthentication check it for null.
     */
    public FingerprintAuthCallback fingerprintHelper;
    /**
     * Rebuilt around the current cipher every time listening starts.
     */
    public FingerprintManager.CryptoObject cryptoObject;
    /**
     * Replaced by each successful initCipher call.
     */
    public Cipher cipher;
    /**
     * The sheet currently shown. It is kept so that a second sheet is not stacked on the first and
     * so that a match can close it.
     */
    public FingerprintDialog fingerprintDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Any exception in the setup below is caught and shown as one generic toast.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_login);
            setSupportActionBar(toolbar);
            // The action bar title is blanked, and the title goes into the toolbar's own text view
            // instead.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText(R.string.title_activity_login);
            }
            // Created here once, so every later check shows the same dialog instance.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake_app_pin);

            AppCompatTextView userName = findViewById(R.id.tv_lg_username);
            pinInput = findViewById(R.id.tie_lg_app_pin);
            circleOne = findViewById(R.id.tv_lg_circle_one);
            circleTwo = findViewById(R.id.tv_lg_circle_two);
            circleThree = findViewById(R.id.tv_lg_circle_three);
            circleFour = findViewById(R.id.tv_lg_circle_four);

            // The user's name is stored encrypted under "__NAME__" and is decrypted through
            // EsignUtils with the package name.
            userName.setText(String.format(getResources().getString(R.string.title_welcome_user),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(Login.this, "__NAME__", ""))));

            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same circle handling as ConfirmAppPIN: each length marks its circle and
                    // blanks the next one.
                    switch (s.length()) {
                        case 1:
                            circleTwo.setText("");
                            circleOne.setText("*");
                            break;
                        // Example: with "123" typed, a backspace leaves length 2, so circle three
                        // is blanked and circle two stays marked.
                        case 2:
                            circleThree.setText("");
                            circleTwo.setText("*");
                            break;
                        case 3:
                            circleFour.setText("");
                            circleThree.setText("*");
                            break;
                        // The PIN is checked as soon as the fourth digit arrives. Typing 1, 2, 3,
                        // 4 marks each circle in turn and then calls checkAppPin("1234").
                        case 4:
                            circleFour.setText("*");
                            checkAppPin(Objects.requireNonNull(pinInput.getText()).toString());
                            break;
                        // Length 0 is reached by backspacing the only digit or through
                        // clearPinEntry, and it blanks the first circle.
                        default:
                            circleOne.setText("");
                            break;
                    }
                }
            });

            // All twelve keys route to onClick. Digit keys are told apart there by their tag, the
            // others by their id.
            findTypedView(R.id.tv_lg_key_zero).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_one).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_two).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_three).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_four).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_five).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_six).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_seven).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_eight).setOnClickListener(this);
            findTypedView(R.id.tv_lg_key_nine).setOnClickListener(this);
            findTypedView(R.id.iv_lg_key_back_space).setOnClickListener(this);
            findTypedView(R.id.iv_lg_key_fingerprint).setOnClickListener(this);

            // Fingerprint is offered only when it was enabled and the key, sensor and lock screen
            // are still usable; otherwise the fingerprint key keeps its slot but stays hidden.
            if (PrefsHelper.getString(Login.this, "__FINGERPRINTENABLED__", "").equalsIgnoreCase("true")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When a check fails, setupFingerprint shows a toast saying which one and returns
                // false, so only the PIN stays offered.
                fingerprintEnabled = setupFingerprint();
            }
            if (fingerprintEnabled) {
                findTypedView(R.id.iv_lg_key_fingerprint).setVisibility(View.VISIBLE);
                // The sheet appears at once. Listening itself begins in onResume, which runs after
                // onCreate.
                showFingerprintDialog();
            } else {
                findTypedView(R.id.iv_lg_key_fingerprint).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also restarts listening after the screen comes back from a pause, because onPause
        // cancels it.
        if (fingerprintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startFingerprintListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sensor is released whenever the screen is not in front.
        if (fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app; the lock screen is never skipped.
        finishAffinity();
    }

    @Override
    public void onClick(View v) {
        try {
            // Digit keys are recognised by their "number_button" tag, and their label is the digit.
            if ((v.getTag() != null) && ("number_button".equals(v.getTag()))) {
                // The digit is appended rather than set, so the watcher sees the new length and
                // updates the matching circle.
                pinInput.append(((AppCompatTextView) v).getText());
            } else if (v.getId() == R.id.iv_lg_key_back_space) {
                Editable editable = pinInput.getText();
                int charCount = editable != null ? editable.length() : 0;
                if (charCount > 0) {
                    // Only the last character is removed. The watcher then runs with the shorter
                    // length, for example 3 becoming 2.
                    editable.delete(charCount - 1, charCount);
                }
            } else if (v.getId() == R.id.iv_lg_key_fingerprint) {
                // Listening starts afresh, as it stops after every match and on each check.
                if (fingerprintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The previous session is cancelled before a new one starts, so two sessions
                    // never overlap.
                    fingerprintHelper.cancelAuthentication();
                    startFingerprintListening();
                    // A sheet that is still showing is kept, because showFingerprintDialog returns
                    // early in that case.
                    showFingerprintDialog();
                }
            }
        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Compares the four digits with the stored App PIN. A wrong PIN clears the entry and shakes the
     * circles; nothing else happens.
     */
    public final void checkAppPin(String enteredPin) {
        // The PIN is stored encrypted under "__PIN__". A null or empty stored value counts as a
        // mismatch, so an empty entry can never pass.
        String storedPin = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(Login.this, "__PIN__", ""));
        // The comparison is exact, character by character.
        if (storedPin != null && !storedPin.equalsIgnoreCase("") && storedPin.equals(enteredPin)) {
            proceedAfterAuthentication();
        } else {
            EsignUtils.showToast(Login.this, getResources().getString(R.string.title_login_invalid_app_pin));
            clearPinEntry();
            // The shake plays on the whole PIN row. The entry is already cleared by this point.
            findViewById(R.id.ll_lg_app_pin).startAnimation(shakeAnimation);
        }
    }

    /**
     * Used after a wrong PIN, when there is no connection, and after any failed access-token
     * check, so that the user can type again from the start.
     */
    public final void clearPinEntry() {
        circleOne.setText("");
        circleTwo.setText("");
        circleThree.setText("");
        circleFour.setText("");
        // Clearing the text runs the watcher again with length 0.
        pinInput.setText("");
    }

    /**
     * Called by FingerprintAuthCallback with the result of a fingerprint match. A failed match only
     * says so; listening goes on and the PIN stays available.
     */
    public void onAuthResult(boolean response) {
        // true means the fingerprint matched.
        if (response) {
            if (fingerprintDialog != null && fingerprintDialog.isAdded()) {
                // dismissAllowingStateLoss does not throw if the activity's state has already been
                // saved when the callback arrives.
                fingerprintDialog.dismissAllowingStateLoss();
            }
            proceedAfterAuthentication();
        } else {
            EsignUtils.showToast(Login.this, getResources().getString(R.string.title_fingerprint_not_recognised));
        }
    }

    public final void showFingerprintDialog() {
        try {
            // A sheet already added to the fragment manager is left as it is.
            if (fingerprintDialog != null && fingerprintDialog.isAdded()) {
                return;
            }
            fingerprintDialog = new FingerprintDialog();
            Bundle bundle = new Bundle();
            bundle.putString("fromScreen", "Login");
            fingerprintDialog.setArguments(bundle);
            fingerprintDialog.show(getSupportFragmentManager(), fingerprintDialog.getTag());
        } catch (Exception e) {
            // If the sheet cannot be shown, the prompt text is shown as a toast instead.
            EsignUtils.showToast(this, getResources().getString(R.string.title_fingerprint_login_prompt));
        }
    }

    /**
     * Checks the sensor, the permission, the enrolled fingerprints and the secure lock screen, then
     * prepares a cipher on the keystore key EnableFingerprintAuth created, or makes that key when there
     * is none. A key invalidated since enrolment means fingerprint is no longer offered.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean setupFingerprint() {
        // The checks run in order, and the first one that fails ends the setup with its own toast.
        // The cipher is prepared only after every device check passes.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (fingerprintManager == null || keyguardManager == null) {
            return false;
        }
        if (!fingerprintManager.isHardwareDetected()) {
            EsignUtils.showToast(getApplicationContext(), getResources().getString(R.string.title_fingerprint_error_six));
            return false;
        }
        // The legacy fingerprint permission is checked by its string name.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
            EsignUtils.showToast(getApplicationContext(), getResources().getString(R.string.title_fingerprint_error_seven));
            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            EsignUtils.showToast(getApplicationContext(), getResources().getString(R.string.title_fingerprint_error_one));
            return false;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            EsignUtils.showToast(getApplicationContext(), getResources().getString(R.string.title_fingerprint_error_four));
            return false;
        }
        if (!initCipher()) {
            EsignUtils.showToast(getApplicationContext(), getResources().getString(R.string.title_fingerprint_error_five));
            return false;
        }
        // Wraps the cipher that initCipher has just prepared.
        cryptoObject = new FingerprintManager.CryptoObject(cipher);
        // The callback is created only when every check has passed. It reports match results back
        // to this activity through onAuthResult.
        fingerprintHelper = new FingerprintAuthCallback(Login.this, this, "LoginScreen");
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean initCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded with a null parameter before keys can be
            // read from it.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("dalveTixAppKey", null);
            if (key == null) {
                // Fingerprint enabled from the settings: the key is made here, as onboarding makes it.
                key = EnableFingerprintAuth.generateAppKey();
            }
            // Same transformation as the key was made for in EnableFingerprintAuth.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // true means the cipher field now holds an initialised cipher.
            return true;
        } catch (Exception e) {
            // Includes KeyPermanentlyInvalidatedException after the enrolled fingerprints change.
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void startFingerprintListening() {
        try {
            // A cipher is good for one authentication, so a fresh one is prepared each time.
            if (initCipher()) {
                // fingerprintHelper is non-null here, because callers require fingerprintEnabled,
                // which becomes true only after setupFingerprint has created the callback.
                cryptoObject = new FingerprintManager.CryptoObject(cipher);
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                fingerprintHelper.startAuthentication(fingerprintManager, cryptoObject);
            }
        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.title_fingerprint_error_five));
        }
    }

    /**
     * Runs once the PIN or the fingerprint matched. Without a connection the user stays here and
     * can try again.
     */
    public final void proceedAfterAuthentication() {
        // Listening stops first, so that a late fingerprint match cannot start a second check.
        if (fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
        // With no connection the entry is cleared, so the PIN must be typed again.
        if (NetworkUtils.isNetworkAvailable(Login.this)) {
            progressDialog.show();
            // Set after show(), so the custom layout replaces the one the dialog installs when it
            // is first shown.
            progressDialog.setContentView(R.layout.component_progress_dialog);
            // Made non-cancellable so that back cannot dismiss the dialog while the request is
            // still pending.
            progressDialog.setCancelable(false);
            validateAccessToken();
        } else {
            clearPinEntry();
            EsignUtils.showToast(Login.this, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * The session check SplashScreen skips for a high-security user. A valid session is marked as
     * logged in and opens Home; a rejected one is cleared and the user starts again at onboarding.
     */
    public final void validateAccessToken() {
        try {
            // When a primary KYC id is stored, it is decrypted and re-encrypted into the current
            // KYC id, which the credentials below then read.
            if (!PrefsHelper.getString(Login.this, "__PRIMARYKYCID__", "").equalsIgnoreCase("")) {
                PrefsHelper.putString(Login.this, "__CURRENTKYCID__", EsignUtils.encryptWithKeystore(getPackageName(),
                        EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(Login.this, "__PRIMARYKYCID__", ""))));
            }
            // The request id and timestamp are generated afresh for each call and also feed the
            // hash below.
            String requestId = EsignUtils.generateRequestId();
            String timestamp = EsignUtils.timestampIso();
            String gcmId = PrefsHelper.getString(Login.this, "__PUSHNOTIFICATIONTOKEN__", "");
            // The hash is SHA-256 hex over the client secret followed by the timestamp and the
            // request id, so it is different for every request. The stored access token is
            // decrypted into the session meta.
            SessionMeta sessionMeta = new SessionMeta(EsignUtils.version4Text, timestamp, requestId,
                    eMudhraeSign.clientId, EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestamp + requestId),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(Login.this, "__ACCESSTOKEN__", "")));
            // The account id and the current KYC id just written above are decrypted into the
            // credentials.
            Credentials credentials = new Credentials(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(Login.this, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(Login.this, "__CURRENTKYCID__", "")));
            PushNotificationDetails pushNotificationDetails = new PushNotificationDetails(gcmId);
            ValidateAccessTokenRequest request = new ValidateAccessTokenRequest(sessionMeta, credentials, pushNotificationDetails);

            // The base URL comes from the stored "__APIURL__". The serialised request is also
            // handed to the client builder.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request), PrefsHelper.getString(Login.this, "__APIURL__", ""));
            // A null client throws here and lands in the catch below, which dismisses the dialog,
            // clears the entry and shows a toast.
            Objects.requireNonNull(retrofit);
            retrofit.create(EsignService.class).validateAccessToken(request).enqueue(new Callback<ValidateAccessTokenResponse>() {
                @Override
                public void onResponse(@NonNull Call<ValidateAccessTokenResponse> call, @NonNull Response<ValidateAccessTokenResponse> response) {
                    try {
                        // The dialog is dismissed before any branch, so every outcome removes it.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Status "1" means the session is valid. The refreshed name is stored
                            // encrypted, the logged-in flag is set, and Home opens.
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                PrefsHelper.putString(Login.this, "__ADDRESSCOMPLETEDEXPIRY__", "1");
                                PrefsHelper.putString(Login.this, "__NAME__", EsignUtils.encryptWithKeystore(getPackageName(), response.body().getInfo().getName()));
                                eMudhraeSign.accountStatus = response.body().getInfo().getAccountStatus();
                                PrefsHelper.putString(Login.this, "__ISUSERLOGGEDIN__", "1");
                                startActivity(new Intent(Login.this, Home.class));
                                finish();
                            } else {
                                EsignUtils.showToast(Login.this, response.body().getMeta().getErrorMessage());
                                // The session data is cleared and a new task is started, so back
                                // cannot return to this screen.
                                EsignUtils.clearSessionData(Login.this);
                                Intent intent = new Intent(Login.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Retrofit gives a null body for unsuccessful HTTP responses, and that
                            // case is reported as a server error.
                            clearPinEntry();
                            EsignUtils.showToast(Login.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        clearPinEntry();
                        EsignUtils.showToast(Login.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ValidateAccessTokenResponse> call, @NonNull Throwable throwable) {
                    progressDialog.dismiss();
                    clearPinEntry();
                    // A NoConnectivityException gets the connection message, and any other failure
                    // gets the server-error message.
                    if (throwable instanceof NoConnectivityException) {
                        EsignUtils.showToast(Login.this, getResources().getString(R.string.msg_connect_to_internet));
                    } else {
                        EsignUtils.showToast(Login.this, getResources().getString(R.string.msg_server_error));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            clearPinEntry();
            EsignUtils.showToast(Login.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Lets a caller receive the view as whatever View subtype the assignment expects, with no
     * cast.
     */
    public <T extends View> T findTypedView(@IdRes int id) {
        return super.findViewById(id);
    }
}
