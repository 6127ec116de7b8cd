/*
 * Runs the first screen of the recording flow: it reads the launch parameters from the Intent,
 * switches the locale to the requested language, then asks the video API for response-code details
 * through ApiService.getResponseCodeInfo. A usable reply is forwarded, together with the original
 * parameters, to EmVideoRecording, and this screen finishes. Every failure inside
 * fetchResponseCodeInfo ends in returnWithoutVideo, which launches the caller's result activity
 * with an empty video id. The resources field, set in onCreate, supplies the localized messages
 * used later by the dialog and the callbacks.
 */
package com.dalvetix.emvideorecordersdk.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalvetix.emvideorecordersdk.IdResources;
import com.dalvetix.emvideorecordersdk.LayoutIds;
import com.dalvetix.emvideorecordersdk.StringIds;
import com.dalvetix.emvideorecordersdk.helper.Base64Utils;
import com.dalvetix.emvideorecordersdk.helper.LocaleUtils;
import com.dalvetix.emvideorecordersdk.helper.networkutils.NetworkUtils;
import com.dalvetix.emvideorecordersdk.helper.networkutils.NoConnectivityException;
import com.dalvetix.emvideorecordersdk.helper.webapi.RetrofitClient;
import com.dalvetix.emvideorecordersdk.helper.webapi.interfaces.ApiService;
import com.dalvetix.emvideorecordersdk.models.ResponseCodeInfo;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EmInitializeVideoRecording extends AppCompatActivity {

    /**
     * Launch parameters copied from the Intent extras; they stay null when there are no extras,
     * and all seven are forwarded to EmVideoRecording on success.
     */
    public String responseCode;
    public String transactionId;
    public String videoApiUrl;
    public String packageName;
    public String responseActivity;
    public String kycType;
    public String languageCode;
    /**
     * Resources from LocaleUtils.getLocalizedContext for languageCode; every message is looked up
     * here, so it must be assigned before fetchResponseCodeInfo or showErrorDialog runs.
     */
    public Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            responseCode = extras.getString("responseCode");
            transactionId = extras.getString("transactionId");
            // The key is "videoApiURL" with a capital URL; the same key is used when forwarding to
            // EmVideoRecording.
            videoApiUrl = extras.getString("videoApiURL");
            packageName = extras.getString("packageName");
            responseActivity = extras.getString("responseActivity");
            kycType = extras.getString("kycType");
            languageCode = extras.getString("languageCode");
        }

        // Set the locale before setting the content view
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        setContentView(LayoutIds.activity_em_initialize_video_recording);

        // Resolve string according to locale
        Context localeContext = LocaleUtils.getLocalizedContext(this, languageCode);
        resources = localeContext.getResources();

        // Connectivity is checked up front so an offline user gets a dialog with a retry option
        // instead of the flow ending at once.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            fetchResponseCodeInfo();
        } else {
            showErrorDialog(this, resources.getString(StringIds.em_msg_connect_to_internet));
        }
    }

    /**
     * Shows a dialog with the custom alert layout; Retry calls fetchResponseCodeInfo again and
     * Close returns to the caller with no video. If building or showing the dialog throws, the
     * message falls back to a Toast and the request is started directly.
     */
    public void showErrorDialog(Context context, String message) {
        try {
            // Inflate the custom layout
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(LayoutIds.component_em_alert_message, null);

            // Create the AlertDialog builder and set the custom view
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);

            AppCompatTextView textView = dialogView.findViewById(IdResources.tv_alert_msg);
            textView.setText(message);
            // Not cancelable, so back presses and outside touches cannot dismiss it and the user
            // must pick a button.
            builder.setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Connectivity is not rechecked here; if still offline,
                            // ConnectivityInterceptor throws NoConnectivityException and onFailure
                            // ends the flow.
                            dialog.cancel();
                            fetchResponseCodeInfo();
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            returnWithoutVideo();
                        }
                    });

            // Create and show the alert dialog
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            fetchResponseCodeInfo();
        }
    }

    /**
     * Builds a fresh Retrofit instance for videoApiUrl on each call and enqueues the request
     * asynchronously, so this method returns before any reply. A failure while building, such as a
     * rejected base URL, is caught by the outer catch.
     */
    public void fetchResponseCodeInfo() {
        try {
            Retrofit retrofit = RetrofitClient.buildRetrofit(this, videoApiUrl);
            ApiService apiService = retrofit.create(ApiService.class);
            Call<ResponseCodeInfo> responseCodeInfo = apiService.getResponseCodeInfo(transactionId, responseCode);

            // Retrofit delivers both callbacks on the Android main thread, which allows the Toasts
            // and activity launches inside them.
            responseCodeInfo.enqueue(new Callback<ResponseCodeInfo>() {
                @Override
                public void onFailure(@NonNull Call<ResponseCodeInfo> call, @NonNull Throwable t) {
                    try {
                        // NoConnectivityException means the interceptor found no network; any
                        // other throwable, such as a timeout after the 60 s connect or 180 s read
                        // limit, is reported as the server being unavailable.
                        if (t instanceof NoConnectivityException) {
                            Toast.makeText(EmInitializeVideoRecording.this, resources.getString(StringIds.em_msg_connect_to_internet), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(EmInitializeVideoRecording.this, resources.getString(StringIds.em_msg_server_unavailable), Toast.LENGTH_LONG).show();
                        }
                        returnWithoutVideo();
                    } catch (Exception e) {
                        Toast.makeText(EmInitializeVideoRecording.this, resources.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
                        returnWithoutVideo();
                    }
                }

                @Override
                public void onResponse(@NonNull Call<ResponseCodeInfo> call, @NonNull Response<ResponseCodeInfo> response) {
                    try {
                        // Retrofit leaves body() null for non-2xx replies, so an HTTP error status
                        // ends here as server unavailable.
                        if (response.body() != null) {
                            // Questions arrive Base64-encoded; the decoded bytes become a String
                            // in the platform default charset. Any exception in this block is
                            // caught below.
                            String questions = new String(Base64Utils.decodeBase64(response.body().getQuestions()));
                            String instructions = response.body().getInstructions();
                            String maxDuration = response.body().getMaxDuration();
                            String minDuration = response.body().getMinDuration();
                            List<Object> additionalInfo = response.body().getAdditionalInfo();

                            // The generic list is re-serialized to JSON text so it travels as one
                            // String extra; a null list becomes the text "null".
                            Gson gson = new Gson();
                            String additionalInfoJson = gson.toJson(additionalInfo);

                            Intent intent = new Intent(EmInitializeVideoRecording.this, EmVideoRecording.class);
                            intent.putExtra("questions", questions);
                            intent.putExtra("additionalInfo", additionalInfoJson);
                            intent.putExtra("responseCode", responseCode);
                            intent.putExtra("transactionId", transactionId);
                            intent.putExtra("videoApiURL", videoApiUrl);
                            intent.putExtra("packageName", packageName);
                            intent.putExtra("responseActivity", responseActivity);
                            intent.putExtra("instructions", instructions);
                            intent.putExtra("maxDuration", maxDuration);
                            intent.putExtra("minDuration", minDuration);
                            intent.putExtra("kycType", kycType);
                            intent.putExtra("languageCode", languageCode);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(EmInitializeVideoRecording.this, resources.getString(StringIds.em_msg_server_unavailable), Toast.LENGTH_LONG).show();
                            returnWithoutVideo();
                        }
                    } catch (Exception e) {
                        Toast.makeText(EmInitializeVideoRecording.this, resources.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
                        returnWithoutVideo();
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, resources.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
            returnWithoutVideo();
        }
    }

    /**
     * Tells the caller no video was recorded by launching its activity explicitly with
     * startActivity, not setResult, with videoId empty and status "0". The class name joins
     * packageName and responseActivity with a dot, e.g. "com.example.app" and "ResultActivity"
     * give "com.example.app.ResultActivity".
     */
    public final void returnWithoutVideo() {
        Intent resultIntent = new Intent();

        resultIntent.putExtra("videoId", "");
        resultIntent.putExtra("status", "0");

        String activityName = packageName + "." + responseActivity;
        resultIntent.setComponent(new ComponentName(packageName, activityName));
        startActivity(resultIntent);
        finish();
    }
}
