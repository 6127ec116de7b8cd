/*
 * Runs the launch checks and routing for the app. It copies signing-request extras from the
 * launching intent into shared static fields and sets up the keystore. Rooted devices, devices
 * without a hardware-backed keystore, and builds whose signature hash or genuineness check fails
 * are sent to DeviceIncompatibleScreen. Otherwise, after a one-second delay, it makes sure the
 * required runtime permissions are granted and the network is up, then calls the version check
 * endpoint. A passed check leads to Login, to an access-token check, or straight to
 * proceedAfterSplash, which opens Home or onboarding. Network and server failures appear through
 * updateErrorView, whose retry button restarts from the version check.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.DotProgressBar;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.EsignService;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.Credentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.SessionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateaccesstoken.PushNotificationDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateaccesstoken.ValidateAccessTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateversion.AppVersionInfo;
import com.dalvetix.esignpdf.webapi.models.requests.v4.validateversion.ValidateVersionRequest;
import com.dalvetix.esignpdf.webapi.models.response.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.validateaccesstoken.ValidateAccessTokenResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressLint("CustomSplashScreen")
public class SplashScreen extends AppCompatActivity {
    public RelativeLayout mainLayout;
    public DotProgressBar progressBar;
    public RelativeLayout errorLayout;
    public AppCompatImageView errorImage;
    public AppCompatTextView errorText;
    /**
     * Empty until onCreate fills it from getRequiredPermissions. checkPermissions iterates this
     * array, so calling it earlier would find nothing missing and return true.
     */
    public String[] permissions = new String[]{};
    /**
     * Set only on API 23 and up from setupHardwareKeyStore. A false value there sends the user to
     * DeviceIncompatibleScreen.
     */
    public boolean hasTee = false;

    // Launcher for the app settings screen
    public ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // After user returns from settings
                        if (checkPermissions()) {
                            // Runs when the user comes back from the settings page opened by
                            // openAppSettings. If anything is still not granted, checkPermissions
                            // shows the rationale dialog again and returns false, so the flow only
                            // resumes once all permissions are allowed.
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                updateErrorView(true, "", false);
                                checkAppVersion();
                            } else {
                                updateErrorView(false,
                                        getResources().getString(R.string.title_no_internet_found),
                                        true);
                            }
                        }
                    });

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested after super.onCreate but before setContentView to
        // take effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Extras are copied into static fields so later screens can read the signing
                // request. A missing key leaves its field null.
                eMudhraeSign.signingReqType = bundle.getString("signingReqType");
                eMudhraeSign.txnId = bundle.getString("txnId");
                eMudhraeSign.responseCode = bundle.getString("responseCode");
                eMudhraeSign.responseUrl = bundle.getString("responseURL");
                eMudhraeSign.initiatedFrom = bundle.getString("initiatedFrom");
                eMudhraeSign.aspId = bundle.getString("aspId");
                eMudhraeSign.aspName = bundle.getString("aspName");
                eMudhraeSign.actionName = bundle.getString("actionName");
            }
            mainLayout = findViewById(R.id.cl_ss_main);
            progressBar = findViewById(R.id.dpb_splash_screen);
            errorLayout = findViewById(R.id.rl_ss_error_msg);
            errorImage = findViewById(R.id.iv_ss_error_msg);
            errorText = findViewById(R.id.tv_ss_error_msg);
            Button retryButton = findViewById(R.id.btn_ss_retry);
            // The permission list must be filled here, before checkNetworkAndProceed runs, because
            // checkPermissions only looks at this array.
            permissions = getRequiredPermissions();
            retryButton.setOnClickListener(this::onRetryClicked);

            progressBar.startProgress();
            // Below API 23 a software keystore is set up and hasTee stays false. From API 23 the
            // result of the hardware setup decides whether the device may continue.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                EsignUtils.setupKeyStore(getPackageName(), this);
            } else {
                hasTee = EsignUtils.setupHardwareKeyStore(getPackageName(), this);
            }
            RootBeer rootBeer = new RootBeer(this);
            // The checks run in order: rooting first, then the hardware keystore, then the signing
            // hash and genuineness. Each failure opens DeviceIncompatibleScreen with its own
            // message and finishes this activity, so pressing back does not return here.
            if (rootBeer.isRooted()) {
                Intent intent = new Intent(this, DeviceIncompatibleScreen.class);
                intent.putExtra("errorMessage", getResources().getString(R.string.title_device_rooted));
                startActivity(intent);
                finish();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasTee) {
                Intent intent = new Intent(this, DeviceIncompatibleScreen.class);
                intent.putExtra("errorMessage", getResources().getString(R.string.title_device_no_tee_strongbox));
                startActivity(intent);
                finish();
            } else {
                // The fixed hex digest is compared case-insensitively with the hash
                // EsignUtils.getSignatureHash computes for this app. A mismatch is handled the
                // same way as a failed isAppGenuine check.
                String conditionOne = "577cbcda58eb02e843a8984a8fbf5c37e9e68cffadcdc10859b5df652f998966";
                String conditionTwo = EsignUtils.getSignatureHash(this);
                if(conditionOne.equalsIgnoreCase(conditionTwo)) {
                    if (EsignUtils.isAppGenuine(this)) {
                        // The one-second delay keeps the splash visible before the permission and
                        // network checks start on the main thread.
                        new Handler().postDelayed(this::checkNetworkAndProceed, 1000);
                    } else {
                        Intent intent = new Intent(this, DeviceIncompatibleScreen.class);
                        intent.putExtra("errorMessage", getResources().getString(R.string.title_app_cloned));
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(this, DeviceIncompatibleScreen.class);
                    intent.putExtra("errorMessage", getResources().getString(R.string.title_app_cloned));
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            // Any exception during setup shows a toast and closes the activity instead of leaving
            // the splash half set up.
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
            finish();
        }
    }

    private void storePushToken(@NonNull Task<String> task) {
        // A failed token fetch stores nothing, leaving any earlier stored token in place.
        // validateAccessToken then sends whatever is stored, or an empty id.
        if (!task.isSuccessful()) return;
        String token = (String) task.getResult();
        Objects.requireNonNull(token);
        PrefsHelper.putString(this, "__PUSHNOTIFICATIONTOKEN__", token);
    }

    private void openOnboarding() {
        PrefsHelper.putString(this, "__LASTLOCATION__", "");
        startActivity(new Intent(this, OnboardUsingMobileNo.class));
        finish();
    }

    private void onRetryClicked(@NonNull View v) {
        // Retry skips the permission step and goes straight to the network check and version call.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            updateErrorView(true, "", false);
            checkAppVersion();
        } else {
            updateErrorView(false,
                    getResources().getString(R.string.title_no_internet_found),
                    true);
        }
    }

    private void checkNetworkAndProceed() {
        // Runtime permissions exist only from API 23, so older devices go directly to the network
        // check. When checkPermissions returns false it has already shown the rationale dialog,
        // and the flow resumes from onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    updateErrorView(true, "", false);
                    checkAppVersion();
                } else {
                    // The last argument picks the network-switch icon instead of the generic error
                    // icon.
                    updateErrorView(false, getResources().getString(R.string.title_no_internet_found), true);
                }
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                updateErrorView(true, "", false);
                checkAppVersion();
            } else {
                updateErrorView(false, getResources().getString(R.string.title_no_internet_found), true);
            }
        }
    }
    /**
     * Returns true when every permission in the array is granted. Otherwise it shows the rationale
     * dialog for the missing ones and returns false, so callers must stop and wait for
     * onRequestPermissionsResult.
     */
    public final boolean checkPermissions() {
        try {
            // Despite its name, this list collects the permissions that are not yet granted.
            List<String> permissionsGranted = new ArrayList<>();
            for (String permission: this.permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted.add(permission);
                }
            }

            if (!permissionsGranted.isEmpty()) {
                // Missing permissions are not requested here. The rationale dialog requests them,
                // and the answer arrives in onRequestPermissionsResult.
                showPermissionRationale(permissionsGranted);
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
            finish();
        }
        return true;
    }

    private void onUpdateClicked(DialogInterface dialog, int which) {
        // Opens the store listing before dismissing the update dialog. The activity itself is not
        // finished here.
        openPlayStore();
        dialog.dismiss();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.dismiss();

        Intent intent = new Intent();
        // Builds a package: URI for this app's system details page and launches it through
        // settingsLauncher, so that callback runs when the user returns.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        settingsLauncher.launch(intent);
    }

    private void exitApp(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void requestPermissionsFromDialog(@NonNull List<String> permissions, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Request code 1024 is the value onRequestPermissionsResult filters on, so changing one
        // requires changing the other.
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1024);
    }

    /**
     * Prepares notifications and the push token, then posts the version check. The callbacks, not
     * this method, decide where the user goes next. Any exception while building the call shows
     * the generic error panel.
     */
    public final void checkAppVersion() {
        try {
            // Create the NotificationChannel, but only on API 26+ because the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                }
            }

            // The push token is fetched asynchronously and saved by storePushToken. The version
            // call below does not wait for it.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::storePushToken);

            EsignUtils.initialize(this);
            String requestId = EsignUtils.generateRequestId();
            String timestamp = EsignUtils.timestampIso();
            // The client hash is the SHA-256 hex of the client secret followed by this call's
            // timestamp and request id, so each request gets a fresh value. For example, secret S,
            // time T and id R hash the string S+T+R.
            ClientMeta clientMeta = new ClientMeta(EsignUtils.version4Text, timestamp,
                    requestId, eMudhraeSign.clientId, EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestamp + requestId));
            AppVersionInfo appVersionInfo = new AppVersionInfo("4.8.12", getResources().getString(R.string.title_device_type));
            ValidateVersionRequest request = new ValidateVersionRequest(clientMeta, appVersionInfo);

            // The API base URL comes from preferences with an empty default. ApiClient also
            // receives the request's JSON form when building the client.
            String domain = PrefsHelper.getString(this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request), domain);
            Objects.requireNonNull(retrofit);
            retrofit.create(EsignService.class).validateVersion(request).enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        if (response.body() != null) {
                            // Only a status of "1", compared case-insensitively, continues. A
                            // stored logged-in flag of "1" with high security "true" then opens
                            // Login, and a logged-in user without it gets validateAccessToken.
                            // Anyone else goes to proceedAfterSplash.
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                if (PrefsHelper.getString(SplashScreen.this, "__ISUSERLOGGEDIN__", "").equalsIgnoreCase("1")) {
                                    if(PrefsHelper.getString(SplashScreen.this, "__ISHIGHSECURITYENABLED__", "").equalsIgnoreCase("true")) {
                                        Intent i = new Intent(SplashScreen.this, Login.class);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        validateAccessToken();
                                    }
                                } else {
                                    proceedAfterSplash();
                                }
                            } else {
                                try {
                                    // Any other status shows a non-cancellable dialog with the
                                    // server's error message: Update opens the store listing and
                                    // Close finishes the activity. If building that dialog throws,
                                    // the store listing is opened directly with a toast.
                                    progressBar.setVisibility(View.GONE);
                                    LayoutInflater inflater = LayoutInflater.from(SplashScreen.this);
                                    View view = inflater.inflate(R.layout.dialog_alert_message, null);
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashScreen.this);
                                    alertBuilder.setView(view);
                                    AppCompatTextView alertMsg = view.findViewById(R.id.tv_alert_msg);
                                    alertMsg.setText(response.body().getMeta().getErrorMessage());
                                    alertBuilder.setCancelable(false)
                                            .setPositiveButton("Update", SplashScreen.this::onUpdateClicked)
                                            .setNegativeButton("Close", (dialogInterface, result) -> {
                                                dialogInterface.dismiss();
                                                finish();
                                            });
                                    alertBuilder.create().show();
                                } catch (Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                    openPlayStore();
                                    EsignUtils.showDarkToast(SplashScreen.this, "This version of Signly Customer app is out of date. Please update the app in Google Play Store.");
                                }
                            }
                        } else {
                            // Retrofit leaves the body null for non-2xx replies, and those show
                            // the generic server error with the standard error icon.
                            updateErrorView(false, getResources().getString(R.string.msg_server_error), false);
                        }
                    } catch (Exception e) {
                        updateErrorView(false,  getResources().getString(R.string.msg_exception), false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable throwable) {
                    try {
                        // NoConnectivityException is singled out so the no-internet text and
                        // network icon appear. Every other failure shows the server error.
                        if (throwable instanceof NoConnectivityException) {
                            updateErrorView(false,
                                    getResources().getString(R.string.title_no_internet_found), true);
                        } else {
                            updateErrorView(false, getResources().getString(R.string.msg_server_error), false);
                        }
                    } catch (Exception e) {
                        updateErrorView(false,  getResources().getString(R.string.msg_exception), false);
                    }
                }
            });
        } catch (Exception e) {
            updateErrorView(false,  getResources().getString(R.string.msg_exception), false);
        }
    }

    /**
     * Called from the version check for a logged-in user without high security. It refreshes
     * stored profile data from the server and then continues to proceedAfterSplash.
     */
    public final void validateAccessToken() {
        try {
            // When a primary KYC id is stored, it is decrypted and re-encrypted with the keystore
            // into the current KYC id slot. The credentials below read it back from that slot.
            if(PrefsHelper.getString(SplashScreen.this, "__PRIMARYKYCID__", "")!=null && !PrefsHelper.getString(SplashScreen.this, "__PRIMARYKYCID__", "").equalsIgnoreCase("")) {
                PrefsHelper.putString(SplashScreen.this, "__CURRENTKYCID__", EsignUtils.encryptWithKeystore(getPackageName(), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SplashScreen.this, "__PRIMARYKYCID__", ""))));
            }
            String requestId = EsignUtils.generateRequestId();
            String timestamp = EsignUtils.timestampIso();
            String gcmId;
            // The stored push token is used as is. If storePushToken has not saved one yet, an
            // empty id is sent.
            if (!PrefsHelper.getString(SplashScreen.this, "__PUSHNOTIFICATIONTOKEN__", "").equalsIgnoreCase("")) {
                gcmId = PrefsHelper.getString(SplashScreen.this, "__PUSHNOTIFICATIONTOKEN__", "");
            } else {
                gcmId = "";
            }
            // The session meta carries the same kind of hashed client secret as checkAppVersion,
            // plus the access token decrypted from preferences.
            SessionMeta sessionMeta = new SessionMeta(EsignUtils.version4Text, timestamp,
                    requestId, eMudhraeSign.clientId, EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestamp + requestId),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SplashScreen.this, "__ACCESSTOKEN__", "")));
            Credentials credentials = new Credentials(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SplashScreen.this, "__ACCOUNTID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SplashScreen.this, "__CURRENTKYCID__", "")));
            PushNotificationDetails pushNotificationDetails = new PushNotificationDetails(gcmId);
            ValidateAccessTokenRequest request = new ValidateAccessTokenRequest(sessionMeta, credentials, pushNotificationDetails);

            String domain = PrefsHelper.getString(this, "__APIURL__", "");
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request), domain);
            Objects.requireNonNull(retrofit);
            retrofit.create(EsignService.class).validateAccessToken(request).enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<ValidateAccessTokenResponse> call, @NonNull Response<ValidateAccessTokenResponse> response) {
                    try {
                        if (response.body() != null) {
                            // On status "1" the expiry flag, the encrypted display name and the
                            // static account status are refreshed. Any other status clears the
                            // session data. Both cases then go to proceedAfterSplash, which reads
                            // the logged-in flag again.
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                PrefsHelper.putString(SplashScreen.this, "__ADDRESSCOMPLETEDEXPIRY__", "1");
                                PrefsHelper.putString(SplashScreen.this, "__NAME__", EsignUtils.encryptWithKeystore(getPackageName(), response.body().getInfo().getName()));
                                eMudhraeSign.accountStatus = response.body().getInfo().getAccountStatus();
                            } else {
                                EsignUtils.clearSessionData(SplashScreen.this);
                            }
                            proceedAfterSplash();
                        } else {
                            // A reply without a body stops the flow here with the server error
                            // panel, and retry starts again from the version check.
                            updateErrorView(false,  getResources().getString(R.string.msg_server_error), false);
                        }
                    } catch (Exception e) {
                        updateErrorView(false,  getResources().getString(R.string.msg_exception), false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ValidateAccessTokenResponse> call, @NonNull Throwable throwable) {
                    try {
                        if (throwable instanceof NoConnectivityException) {
                            updateErrorView(false,
                                    getResources().getString(R.string.title_no_internet_found), true);
                        } else {
                            updateErrorView(false,  getResources().getString(R.string.msg_server_error), false);
                        }
                    } catch (Exception e) {
                        updateErrorView(false,  getResources().getString(R.string.msg_exception), false);
                    }
                }
            });
        } catch (Exception e) {
            updateErrorView(false,  getResources().getString(R.string.msg_exception), false);
        }
    }

    public final String[] getRequiredPermissions() {
        String[] permissionsToUse;
        // S_V2 is API 32. Up to that level, storage read is requested. From API 33, the
        // media-images and notification permissions take its place, since both were introduced at
        // that level.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            permissionsToUse = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
            };
        } else {
            permissionsToUse = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.POST_NOTIFICATIONS,
            };
        }
        return permissionsToUse;
    }

    public final void proceedAfterSplash() {
        try {
            // The logged-in flag picks the destination: "1" opens Home at once, and anything else
            // opens onboarding after 1.5 seconds.
            if (PrefsHelper.getString(SplashScreen.this, "__ISUSERLOGGEDIN__", "").equalsIgnoreCase("1")) {
                Intent i = new Intent(SplashScreen.this, Home.class);
                startActivity(i);
                finish();
            } else {
                new Handler().postDelayed(this::openOnboarding, 1500);
            }
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
            finish();
        }
    }

    public final void openPlayStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market: URI opens the store app. When no activity handles it, the
            // ActivityNotFoundException falls back to the web listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public final void showPermissionRationale(@NonNull List<String> permissions) {
        try {
            LayoutInflater inflater = LayoutInflater.from(SplashScreen.this);
            View view = inflater.inflate(R.layout.component_permission_information, null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashScreen.this);
            alertBuilder.setView(view);
            alertBuilder.setCancelable(false)
                    .setPositiveButton("Proceed", (dialogInterface, ok) -> requestPermissionsFromDialog(permissions, dialogInterface, ok));
            alertBuilder.create().show();
        } catch (Exception ignored) {
            // If the rationale dialog cannot be shown, the permissions are requested directly so
            // the flow does not stall.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are handled only by super.
        if (requestCode == 1024) {
            try {
                // Check if the permissions have been granted.
                Map<String, Integer> deniedPermissions = new HashMap<>();
                int deniedCount = 0;
                // grantResults lines up index by index with permissions. An empty array counts as
                // zero denials and continues to the version check.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.put(permissions[i], grantResults[i]);
                        deniedCount++;
                    }
                }

                // If all permissions have been granted, continue with the version check.
                if (deniedCount == 0) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        updateErrorView(true, "", false);
                        checkAppVersion();
                    } else {
                        updateErrorView(false,
                                getResources().getString(R.string.title_no_internet_found),
                                true);
                    }
                } else {
                    // Any denial shows a non-cancellable dialog. One button opens the app
                    // settings, whose return is handled by settingsLauncher, and the other
                    // finishes the activity.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashScreen.this);
                    alertBuilder.setTitle("");
                    alertBuilder.setCancelable(false)
                            .setMessage("You have denied some permissions. Allow all permissions at [Setting] > [Apps] > [Select Signly App] > [Permissions] > [Enable all Permissions]")
                            .setPositiveButton("Go to settings", this::openAppSettings)
                            .setNegativeButton("No, Exit app", this::exitApp);
                    alertBuilder.create().show();
                }
            } catch (Exception e) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
                finish();
            }
        }
    }

    /**
     * isVisible refers to the main content. True shows it and hides the error panel, ignoring msg
     * and the LAN flag. False hides it and shows msg with the network-switch or generic error
     * icon. For example, updateErrorView(false, noInternetText, true) hides the main layout, sets
     * the text and shows the network icon.
     */
    public final void updateErrorView(boolean isVisible, String msg, boolean isErrorTypeLanIssue) {
        if (isVisible) {
            errorLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
            errorText.setText(msg);

            if(isErrorTypeLanIssue) {
                errorImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lan_switch, null));
            } else {
                errorImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_error, null));
            }

            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
