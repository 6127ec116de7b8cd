/*
 * Shows a preview of a recorded video, plays it when the user asks, and uploads it with the
 * transaction id and response code as a multipart Retrofit request. onCreate copies the launch
 * extras into fields that the click handlers, the upload callbacks and the back navigation all
 * read. Upload is allowed only after the preview has been played and a network is available, and
 * ProgressRequestBody reports progress back through onProgress to a horizontal dialog. The server
 * reply carries an encrypted JSON payload, and each outcome branch ends in returnToCaller, which
 * opens an activity named by the caller and finishes this one.
 */
package com.dalvetix.emvideorecordersdk.views;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.emvideorecordersdk.IdResources;
import com.dalvetix.emvideorecordersdk.LayoutIds;
import com.dalvetix.emvideorecordersdk.StringIds;
import com.dalvetix.emvideorecordersdk.helper.AesDecrypter;
import com.dalvetix.emvideorecordersdk.helper.LocaleUtils;
import com.dalvetix.emvideorecordersdk.helper.ProgressRequestBody;
import com.dalvetix.emvideorecordersdk.helper.ProgressRequestBody.ProgressListener;
import com.dalvetix.emvideorecordersdk.helper.RecorderUtils;
import com.dalvetix.emvideorecordersdk.helper.networkutils.NetworkUtils;
import com.dalvetix.emvideorecordersdk.helper.networkutils.NoConnectivityException;
import com.dalvetix.emvideorecordersdk.helper.webapi.RetrofitClient;
import com.dalvetix.emvideorecordersdk.helper.webapi.interfaces.ApiService;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener so the ProgressRequestBody built in uploadVideo can report upload
 * progress back to this activity.
 */
public class EmSubmitVideoRecording extends AppCompatActivity implements ProgressListener {

    private static final String logTag = EmSubmitVideoRecording.class.getCanonicalName();
    /**
     * Each of these is copied from the launch extras and stays null when the activity is started
     * without extras. onBackPressed forwards them unchanged to EmVideoRecording, so a new extra
     * must be added in both places.
     */
    private String filePath, transactionId, responseCode, minDuration, maxDuration, instructions, kycType;
    private String videoApiUrl, packageName, responseActivity, questions, additionalInfo, languageCode;
    private VideoView videoView;
    /**
     * Set only when play is tapped with a non-null filePath, and the upload button refuses to
     * upload until it is true.
     */
    private boolean videoPlayed = false;
    private AppCompatImageView play;
    private ProgressDialog progressDialog;
    /**
     * Resources from a context localized to languageCode, used for every toast and alert, so
     * messages follow the requested language rather than the device default.
     */
    private Resources res;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            filePath = b.getString("filePath");
            transactionId = b.getString("transactionId");
            responseCode = b.getString("responseCode");
            questions = b.getString("questions");
            additionalInfo = b.getString("additionalInfo");
            minDuration = b.getString("minDuration");
            maxDuration = b.getString("maxDuration");
            videoApiUrl = b.getString("videoApiURL");
            packageName = b.getString("packageName");
            responseActivity = b.getString("responseActivity");
            kycType = b.getString("kycType");
            instructions = b.getString("instructions");
            languageCode = b.getString("languageCode");

        }

        // The locale must be applied to the base context before setContentView so the inflated
        // layout picks up strings for that language.
        final Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(LayoutIds.activity_em_submit_video_recording);

        res = LocaleUtils.getLocalizedContext(EmSubmitVideoRecording.this, languageCode).getResources();

        Toolbar toolbar = findViewById(IdResources.toolbar_submit_video_recording);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The built-in title is blanked because the title text is shown in a separate TextView
            // inside the toolbar layout. The up arrow enabled here is handled in
            // onOptionsItemSelected.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            AppCompatTextView toolbarTitle = (AppCompatTextView) findViewById(IdResources.tv_toolbar_title);
            toolbarTitle.setText(StringIds.em_title_preview_recording);
        }

        Button btnUpload = (Button) findViewById(IdResources.btn_preview_upload);
        Button btnRecordAgain = (Button) findViewById(IdResources.btn_preview_record_again);
        videoView = (VideoView) findViewById(IdResources.videoview_preview);
        play = (AppCompatImageView) findViewById(IdResources.img_preview_play_video);
        progressDialog = new ProgressDialog(EmSubmitVideoRecording.this);

        // A thumbnail of the recording is set as the VideoView background and acts as a
        // placeholder until playback starts.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        videoView.setBackground(bitmapDrawable);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (filePath != null) {
                    play.setVisibility(View.INVISIBLE);
                    // The thumbnail background is cleared so it does not cover the video surface
                    // once playback begins.
                    videoView.setBackgroundResource(0);
                    videoPlayed = true;
                    new PreviewVideoTask().execute(filePath);
                } else {
                    // Without a recording path, only a generic error toast is shown and
                    // videoPlayed stays false.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), res.getString(StringIds.em_msg_exception), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user must watch the preview at least once, then must be online. Each failed
                // check shows an alert instead of uploading.
                if (videoPlayed) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // The dialog cannot be cancelled, so it stays up until an upload callback
                        // or the catch in uploadVideo dismisses it.
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        uploadVideo();
                    } else {
                        RecorderUtils.showAlert(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_connect_to_internet));
                    }
                } else {
                    RecorderUtils.showAlert(EmSubmitVideoRecording.this, res.getString(StringIds.em_title_error_preview_msg));

                }
            }
        });

        btnRecordAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording again goes through the same path as back navigation.
                onBackPressed();
            }
        });

    }

    /**
     * Builds a multipart request with the file streamed as part "videoFile" typed "video/mp4"
     * through ProgressRequestBody, plus transactionId and responseCode as form-data text parts. It
     * then enqueues the request asynchronously against videoApiUrl.
     */
    private void uploadVideo() {

        try {
            MediaType contentType;
            File videoFile = new File(filePath);
            ProgressRequestBody fileBody = new ProgressRequestBody(videoFile, "video/mp4", this);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("videoFile", videoFile.getName(), fileBody);

            contentType = MultipartBody.FORM;
            RequestBody transctionUUid = RequestBody.create(contentType, transactionId);
            RequestBody responseCode1 = RequestBody.create(contentType, responseCode);

            ApiService service = RetrofitClient.buildRetrofit(this, videoApiUrl)
                    .create(ApiService.class);

            // Argument order must match the ApiService method: transaction id, response code, then
            // the file part.
            Call<ResponseBody> upload = service.uploadVideo(transctionUUid, responseCode1, filePart);

            upload.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // The dialog is dismissed before any branch runs, because every branch below
                    // leaves this activity through returnToCaller.
                    progressDialog.dismiss();
                    // Retrofit leaves body() null for unsuccessful HTTP responses, so any non-2xx
                    // reply falls into the generic error branch.
                    if (response.body() != null) {
                        try {
                            // This local res shadows the Resources field inside the try. The catch
                            // block below is outside that scope, so it uses the field again.
                            JSONObject res = new JSONObject(response.body().string());

                            // The actual result is delivered encrypted in field "x"
                            String decryptedStr = AesDecrypter.decrypt(res.getString("x"));

                            // The decrypted text must itself be JSON with an integer "status". On
                            // success it must also hold "videoID", and it may hold "timeStamp" and
                            // "errorMessage".
                            JSONObject jsonResponse = new JSONObject(decryptedStr);

                            int status = jsonResponse.getInt("status");
                            String errorMessage = jsonResponse.optString("errorMessage");
                            // Only status 1 counts as success. Any other value shows the server's
                            // errorMessage and reports status "0" with empty id and timestamp.
                            if (status == 1) {

                                String videoId = jsonResponse.getString("videoID");
                                // optString yields "" when timeStamp is absent, so missing and
                                // empty timestamps both pass "". For example,
                                // {"status":1,"videoID":"v1"} leads to returnToCaller("v1", "",
                                // "1").
                                if (!jsonResponse.optString("timeStamp").equalsIgnoreCase("")) {
                                    returnToCaller(videoId, jsonResponse.getString("timeStamp"), "1");
                                } else {
                                    returnToCaller(videoId, "", "1");
                                }
                            } else {
                                Toast.makeText(EmSubmitVideoRecording.this, errorMessage, Toast.LENGTH_LONG).show();
                                returnToCaller("", "", "0");
                            }
                        } catch (Exception e) {
                            // A failure anywhere in reading the body, decrypting or parsing,
                            // including a missing "x", "status" or "videoID", is reported as a
                            // generic error with status "0".
                            Toast.makeText(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
                            returnToCaller("", "", "0");
                        }


                    } else {
                        Toast.makeText(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
                        returnToCaller("", "", "0");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    progressDialog.dismiss();

                    try {
                        // Connectivity failures get the internet message and other failures the
                        // server-unavailable message. The generic error toast is then shown as
                        // well before returning status "0".
                        if (t instanceof NoConnectivityException) {
                            Toast.makeText(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_connect_to_internet), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_server_unavailable), Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
                        returnToCaller("", "", "0");
                    } catch (Exception e) {
                        Toast.makeText(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
                        returnToCaller("", "", "0");
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building the parts or the Retrofit service, before
            // any request is sent.
            progressDialog.dismiss();
            Toast.makeText(EmSubmitVideoRecording.this, res.getString(StringIds.em_msg_exception), Toast.LENGTH_LONG).show();
            returnToCaller("", "", "0");

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Deletes the contents of the app's external Pictures directory through RecorderUtils
        // before going back to recording.
        File dir = new File(EmSubmitVideoRecording.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator);
        RecorderUtils.deleteContents(dir);

        // Relaunches the recorder with the same extras rather than simply returning. Calling
        // finish removes this preview from the back stack.
        Intent i = new Intent(EmSubmitVideoRecording.this, EmVideoRecording.class);
        i.putExtra("questions", questions);
        i.putExtra("additionalInfo", additionalInfo);
        i.putExtra("transactionId", transactionId);
        i.putExtra("responseCode", responseCode);
        i.putExtra("videoApiURL", videoApiUrl);
        i.putExtra("packageName", packageName);
        i.putExtra("responseActivity", responseActivity);
        i.putExtra("kycType", kycType);
        i.putExtra("instructions", instructions);
        i.putExtra("maxDuration", maxDuration);
        i.putExtra("minDuration", minDuration);
        i.putExtra("languageCode", languageCode);
        startActivity(i);
        finish();
    }

    /**
     * Opens an explicit component whose class name is packageName joined to responseActivity with
     * a dot. For example, "com.example.app" and "ui.Result" give "com.example.app.ui.Result". All
     * extras are strings: status is "1" on success and "0" on failure, and videoId and
     * timestampData are "" on failure.
     */
    private void returnToCaller(String videoId, String timeStampData, String statusCode) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("videoId", videoId);
        returnIntent.putExtra("timestampData", timeStampData);
        returnIntent.putExtra("status", statusCode);

        ComponentName cn = new ComponentName(packageName, packageName + "." + responseActivity);
        returnIntent.setComponent(cn);
        startActivity(returnIntent);
        finish();

    }

    /**
     * doInBackground only parses the path into a Uri and publishes it. All VideoView setup happens
     * in onProgressUpdate, which runs on the UI thread.
     */
    private class PreviewVideoTask extends AsyncTask<String, Uri, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                publishProgress(Uri.parse(params[0]));
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Uri... uri) {

            try {
                MediaController mediaController = new MediaController(EmSubmitVideoRecording.this);
                videoView.setVisibility(View.VISIBLE);
                videoView.setMediaController(mediaController);
                // Passing non-null listeners makes the controller show its previous and next
                // buttons, and tapping them does nothing here.
                mediaController.setPrevNextListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Keeps the controls visible for 10000 ms, that is 10 seconds.
                mediaController.show(10000);
                videoView.setVideoURI(uri[0]);
                videoView.requestFocus();
                // Playback starts automatically once the player has prepared the video at the
                // given Uri.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                    }
                });
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is shown against the dialog's maximum, which is never changed here and so stays
        // at ProgressDialog's default of 100.
        progressDialog.setProgress(progress);
    }

}
