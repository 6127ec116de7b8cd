/*
 * Runs a guided video-recording screen. onCreate reads configuration strings from the launching
 * intent, applies the requested locale, builds the question and additional-info lists from JSON,
 * and wires the camera preview, overlay controls and buttons. onResume opens a camera and starts
 * the preview. onPause and onUserLeaveHint stop any recording in progress, and onPause then
 * releases the camera. startRecording prepares a MediaRecorder on the unlocked camera, steps
 * through the questions and drives a Chronometer whose tick listener enforces the minimum and
 * maximum durations. A session ends by forwarding the settings and file path to
 * EmSubmitVideoRecording, or by sending a status "0" intent back to the caller's activity.
 */
package com.dalvetix.emvideorecordersdk.views;

import static android.widget.Toast.LENGTH_LONG;
import static android.widget.Toast.LENGTH_SHORT;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dalvetix.emvideorecordersdk.DrawableIds;
import com.dalvetix.emvideorecordersdk.IdResources;
import com.dalvetix.emvideorecordersdk.LayoutIds;
import com.dalvetix.emvideorecordersdk.StringIds;
import com.dalvetix.emvideorecordersdk.helper.CameraPreview;
import com.dalvetix.emvideorecordersdk.helper.LocaleUtils;
import com.dalvetix.emvideorecordersdk.helper.RecorderUtils;
import com.dalvetix.emvideorecordersdk.models.EmAdditionalInfo;
import com.dalvetix.emvideorecordersdk.views.dialog.AdditionalInfoDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class EmVideoRecording extends AppCompatActivity {

    /**
     * Used as the log tag by the camera and recorder methods below.
     */
    public static final String CLASS_NAME = EmVideoRecording.class.getName();

    public AppCompatTextView questionText;
    public Button startButton, cancelButton, proceedButton;
    public AppCompatImageView blinkImage, menuImage, switchCameraImage, flashImage;
    public Chronometer timer;
    public boolean isFrontCamera = false;

    public Camera camera;
    public AppCompatImageButton previousButton, nextButton;
    /**
     * Index into questions. 0 is the introductory message and 1 is the first real question;
     * startRecording moves it to 1, and cancel, leave and max-duration paths reset it to 0.
     */
    public int questionIndex = 0;
    /**
     * blinkVisible alternates on every chronometer tick to flash the recording indicator.
     * canProceed means the minimum duration has passed. minDurationReached is set once the last
     * question has been shown. Both must be true before enableProceedIfReady activates the proceed
     * button.
     */
    public boolean blinkVisible, isRecording, countdownPending, canProceed, minDurationReached;
    /**
     * Milliseconds since the chronometer base, refreshed on each tick and compared in whole
     * seconds against minDuration and maxDuration.
     */
    public long elapsedTime;
    /**
     * Localized start message at index 0, followed by the questions from the questionsJson array
     * in order.
     */
    public String[] questions;
    public Uri videoUri;
    public ArrayList<EmAdditionalInfo> additionalInfoList;
    public CameraPreview cameraPreview;
    public MediaRecorder mediaRecorder;
    /**
     * Raw string extras from the launching intent. minDuration and maxDuration hold seconds as
     * decimal text and are parsed with Integer.parseInt wherever they are compared, so non-numeric
     * text throws at that point.
     */
    public String questionsJson, additionalInfoJson, videoApiUrl, minDuration, maxDuration,
            transactionId, responseCode, packageName, responseActivity, kycType, instructions,
            languageCode, deviceModel;
    /**
     * Parameters cached by onResume and turnFlashOn. turnFlashOff reuses them instead of reading
     * fresh ones from the camera.
     */
    public Camera.Parameters cameraParameters;
    public boolean isFlashOn;
    public boolean hasFlash;
    /**
     * Resources from a context localized to languageCode; all user-facing strings are read from
     * here rather than from getResources().
     */
    public Resources localizedResources;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle bundle) {
        // Everything after this runs in one try block. Any exception, such as a missing extra or
        // unparseable JSON, ends in a toast and sendFailureResult, so the caller receives a
        // failure intent.
        super.onCreate(bundle);

        try {

            // Get the message from the intent
            Intent intent = getIntent();

            Bundle extras = intent.getExtras();
            if (extras != null) {
                questionsJson = extras.getString("questions");
                additionalInfoJson = extras.getString("additionalInfo");
                responseCode = extras.getString("responseCode");
                transactionId = extras.getString("transactionId");
                videoApiUrl = extras.getString("videoApiURL");
                packageName = extras.getString("packageName");
                responseActivity = extras.getString("responseActivity");
                kycType = extras.getString("kycType");
                instructions = extras.getString("instructions");
                maxDuration = extras.getString("maxDuration");
                minDuration = extras.getString("minDuration");

                languageCode = extras.getString("languageCode");
            }
            // Sets both the JVM default locale and the base context configuration before
            // setContentView, so the inflated layout picks up the requested language. The extra
            // localizedResources below is used for strings fetched in code.
            Locale myLocale = new Locale(languageCode);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.setLocale(myLocale);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            setContentView(LayoutIds.activity_em_video_recording);

            // Portrait is fixed here, which the orientation hints chosen in prepareRecorder depend
            // on.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            Context localizedContext = LocaleUtils.getLocalizedContext(this, languageCode);
            // Get resources from localized context
            localizedResources = localizedContext.getResources();

            deviceModel = Build.MODEL;

            // The output Uri is computed once per activity instance, so every take in this session
            // writes to the same path.
            videoUri = getOutputFileUri(1);


            // Initial state: no recording, proceed disabled, and the first tick will decrement the
            // countdown normally.
            blinkVisible = true;
            countdownPending = false;
            isRecording = false;
            canProceed = false;
            minDurationReached = false;


            LinearLayoutCompat preview = findViewById(IdResources.ll_vr_camera_preview);
            previousButton = findViewById(IdResources.btn_vr_show_previous);
            nextButton = findViewById(IdResources.btn_vr_show_next);
            questionText = findViewById(IdResources.tv_vr_questionnaires);
            proceedButton = findViewById(IdResources.btn_vr_proceed_to_upload);


            // Create our Preview view and add it to the preview layout.
            cameraPreview = new CameraPreview(this, camera);
            // camera is still null at this point; onResume opens a camera and hands it to
            // cameraPreview.startPreview.
            preview.addView(cameraPreview);


            LayoutInflater inflater = LayoutInflater.from(getBaseContext());
            // Adds the control overlay on top of the preview at full size. The lookups that follow
            // run after this call, so they also search the overlay's views.
            addContentView(inflater.inflate(LayoutIds.component_em_camera_view, null),
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));


            menuImage = findViewById(IdResources.img_vv_menu);
            switchCameraImage = findViewById(IdResources.img_vv_switch_camera);
            flashImage = findViewById(IdResources.img_vv_camera_flash);
            timer = findViewById(IdResources.chronometer_vv_time);
            // Before recording starts, the timer shows the localized "max duration" text filled
            // with maxDuration rather than a running time.
            timer.setText(String.format(localizedResources.getString(StringIds.em_title_max_duration_with_value), maxDuration));
            timer.setTextColor(getApplication().getResources().getColor(android.R.color.white));
            startButton = findViewById(IdResources.btn_vr_start_recording);
            cancelButton = findViewById(IdResources.btn_vr_cancel_recording);
            proceedButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            blinkImage = findViewById(IdResources.img_vv_blink);

            // Check camera availability
            if (!getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

                // The dialog is shown without returning, so setup continues; choosing its button
                // finishes the activity.
                showNoCameraDialog();
            }


            // check for hardware flash
            hasFlash = getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


            // Tap-to-focus applies only to the back camera, and only on ACTION_DOWN. Returning
            // true consumes the whole gesture.
            cameraPreview.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!isFrontCamera) {
                            focusOnTouch(event);
                        }
                    }
                    return true;
                }

            });


            previousButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moving back always leaves a later question, so the next button is
                            // made visible before previousQuestion updates the index and other
                            // buttons.
                            nextButton.setVisibility(View.VISIBLE);
                            questionText.setText(Html.fromHtml(questions[previousQuestion()]));

                        }
                    }
            );

            nextButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Moving forward always leaves an earlier question to return to, so
                            // previous becomes visible; nextQuestion hides next when the last
                            // question is reached.
                            previousButton.setVisibility(View.VISIBLE);
                            questionText.setText(Html.fromHtml(questions[nextQuestion()]));

                        }
                    }
            );

            proceedButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {

                                // Finishes the take: stops the timer and recorder, then hands off
                                // to the submit screen, which finishes this activity.
                                questionIndex = 0;
                                questionText.setText(localizedResources.getString(StringIds.em_title_video_recording_completed));
                                timer.stop();
                                timer.setFormat("%s/00:" + maxDuration);
                                timer.setText(String.format(localizedResources.getString(StringIds.em_title_max_duration_with_value), maxDuration));
                                releaseRecorder();
                                isRecording = false;
                                openSubmitScreen();
                            } catch (Exception e) {

                                Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_msg_exception), LENGTH_LONG).show();
                            }
                        }
                    }
            );

            startButton.setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The confirmation dialog cannot be dismissed by back or an outside
                            // touch. Only the proceed button starts recording; cancel just closes
                            // the dialog.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmVideoRecording.this);

                            alertDialogBuilder.setTitle(localizedResources.getString(StringIds.em_title_important_note));

                            alertDialogBuilder
                                    .setMessage(localizedResources.getString(StringIds.em_title_important_msg))
                                    .setPositiveButton(localizedResources.getString(StringIds.em_title_proceed),
                                            (dialog, id) -> {
                                                startRecording();
                                            });

                            // Click on Cancel button
                            alertDialogBuilder.setNegativeButton(localizedResources.getString(StringIds.em_title_cancel),
                                    (dialog, id) -> {
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            // Showing Alert Dialog
                            alertDialog.show();
                        }
                    }
            );

            cancelButton.setOnClickListener(

                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {

                                // Aborts the current take and restores the pre-recording screen.
                                // countdownPending is set so the first tick of the next take
                                // reloads the countdown instead of decrementing it.
                                questionIndex = 0;
                                timer.stop();
                                timer.setFormat("%s/00:" + maxDuration);
                                timer.setText(String.format(localizedResources.getString(StringIds.em_title_max_duration_with_value), maxDuration));
                                releaseRecorder();

                                isRecording = false;
                                countdownPending = true;
                                canProceed = false;
                                minDurationReached = false;
                                timer.setVisibility(View.VISIBLE);

                                blinkImage.setVisibility(View.VISIBLE);
                                questionText.setText(Html.fromHtml(questions[questionIndex]));
                                nextButton.setVisibility(View.INVISIBLE);
                                previousButton.setVisibility(View.INVISIBLE);
                                questionText.setVisibility(View.INVISIBLE);

                                menuImage.setVisibility(View.VISIBLE);
                                switchCameraImage.setVisibility(View.VISIBLE);
                                flashImage.setVisibility(View.VISIBLE);

                                // Empties the app's external Pictures files directory before a new
                                // take can begin.
                                RecorderUtils.deleteContents(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator));

                                startButton.setVisibility(View.VISIBLE);
                                proceedButton.setVisibility(View.INVISIBLE);
                                cancelButton.setVisibility(View.INVISIBLE);
                                questionText.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                                Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_msg_exception), LENGTH_LONG).show();
                            }
                        }
                    }
            );

            menuImage.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Passes the parsed key/value list and the language code to the dialog
                            // as fragment arguments.
                            AdditionalInfoDialog additionalInfoDialog = new AdditionalInfoDialog();
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("additionalInfo", additionalInfoList);
                            bundle.putString("languageCode", languageCode);
                            additionalInfoDialog.setArguments(bundle);
                            additionalInfoDialog.show(getSupportFragmentManager(), "Addition Information");

                        }
                    }
            );

            switchCameraImage.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // get cameras number
                            if (!isRecording) {
                                // Switching is ignored while recording, because the recorder owns
                                // the unlocked camera. openCamera opens the opposite facing to the
                                // current one.
                                if (Camera.getNumberOfCameras() > 1) {
                                    //release the old camera instance
                                    //switch camera, from the front and the back and vice versa
                                    releaseCamera();
                                    openCamera();
                                } else {
                                    Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_title_only_one_cam_available),
                                            Toast.LENGTH_SHORT).show();
                                    // only one camera on device
                                }
                            }
                        }
                    }
            );
            switchCameraImage.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // get cameras number
                            if (!isRecording) {
                                if (Camera.getNumberOfCameras() > 1) {
                                    //release the old camera instance
                                    //switch camera, from the front and the back and vice versa
                                    releaseCamera();
                                    openCamera();
                                } else {
                                    Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_title_only_one_cam_available),
                                            Toast.LENGTH_SHORT).show();
                                    // only one camera on device
                                }
                            }
                        }
                    }
            );


            // Flash is offered only on the back camera and only when the device reports
            // FEATURE_CAMERA_FLASH. isFlashOn selects whether the tap turns the torch on or off.
            flashImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // check if device has camera flash
                    if (hasFlash) {
                        if (!isFrontCamera) {
                            if (isFlashOn) {
                                turnFlashOff();
                            } else {
                                turnFlashOn();
                            }
                        } else {
                            Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_title_no_flash_light_in_font_cam),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // No camera flash on device
                        Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_title_no_flash_light),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });


            ArrayList<String> listdata = new ArrayList<>();
            additionalInfoList = new ArrayList<>();

            // A string that JSONArray cannot parse throws here, which the outer catch turns into a
            // failure result.
            org.json.JSONArray jArray = new org.json.JSONArray(questionsJson);
            org.json.JSONArray jAddInfoArray = new org.json.JSONArray(additionalInfoJson);

            // The localized start message is placed before the questions, so questions.length is
            // the JSON question count plus one. With 3 JSON questions, the length is 4 and the
            // last question is at index 3.
            listdata.add(localizedResources.getString(StringIds.em_title_start_recording_msg));

            for (int i = 0; i < jArray.length(); i++) {
                listdata.add(jArray.getString(i));
            }

            Object[] objects = listdata.toArray();
            if (objects != null) {
                questions = Arrays.copyOf(objects, objects.length, String[].class);
            }


            AppCompatTextView txtView = findViewById(IdResources.tv_vr_questionnaires);

            // Shows index 0 as plain text; later question changes pass through Html.fromHtml.
            txtView.setText(questions[questionIndex]);


            for (int i = 0; i < jAddInfoArray.length(); i++) {
                org.json.JSONObject obj = jAddInfoArray.getJSONObject(i);
                // Each element must be an object with "Key" and "Value" string fields; getString
                // throws if either is missing.
                additionalInfoList.add(new EmAdditionalInfo(obj.getString("Key"), obj.getString("Value")));
            }


            timer.setText(String.format(localizedResources.getString(StringIds.em_title_max_duration_with_value), maxDuration));
            timer.setTextColor(getApplication().getResources().getColor(android.R.color.white));

            // Runs last so the instructions dialog appears over the fully set-up screen.
            showInstructions();

        } catch (Exception e) {
            // localizedResources may not be assigned yet if the failure happened early, so the
            // activity's own resources are used instead.
            Toast.makeText(EmVideoRecording.this, (localizedResources != null ? localizedResources : getResources()).getString(StringIds.em_msg_exception), LENGTH_LONG).show();
            sendFailureResult();
        }
    }

    /**
     * Only logs the outcome of an autofocus run started by focusOnTouch.
     */
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            if (success) {
                Log.i("tap_to_focus", "success!");
            } else {
                Log.i("tap_to_focus", "fail!");
            }
        }
    };

    /**
     * Maps a touch point in preview pixels onto the camera's -1000..1000 area space and returns a
     * 300-unit square. On a 1000-px-wide preview, x=500 maps to 0, which gives left -150; x=1000
     * maps to 1000 and is clamped to left 700, giving a square from 700 to 1000.
     */
    public final Rect getFocusRect(float x, float y) {

        int left = clampFocusCoordinate(Float.valueOf(x / cameraPreview.getWidth() * 2000 - 1000).intValue(), 300);
        int top = clampFocusCoordinate(Float.valueOf(y / cameraPreview.getHeight() * 2000 - 1000).intValue(), 300);

        return new Rect(left, top, left + 300, top + 300);
    }

    /**
     * Converts a focus coordinate to the start of a focus area that stays within -1000 to 1000.
     *
     * @param coordinate the coordinate to convert
     * @param focusAreaSize the size of the focus area
     * @return the start of the focus area
     */
    public final int clampFocusCoordinate(int coordinate, int focusAreaSize) {
        // Normalize and clamp
        int absCoordinate = Math.abs(coordinate);
        // Example with size 300: coordinate -1000 has abs+150 > 1000 and is negative, so it
        // returns -850. Coordinate 200 fits, so it returns 50.
        int halfFocusArea = focusAreaSize / 2;

        // Check if the absolute value of coordinate plus half of the focus area size is greater than 1000
        if (absCoordinate + halfFocusArea > 1000) {
            // If coordinate is positive, return the maximum limit (1000 - focus area size)
            // If coordinate is negative, return the minimum limit (-1000 + half of focus area size)
            return (coordinate > 0) ? 1000 - focusAreaSize : -1000 + halfFocusArea;
        } else {
            // Centers the area on the coordinate by starting half its size before it.
            return coordinate - halfFocusArea;
        }
    }

    public void openCamera() {

        // Picks the camera facing opposite to the current one. The find methods update
        // isFrontCamera as a side effect. A result of -1 (no such camera) leaves camera null and
        // the preview unchanged.
        int camId = (isFrontCamera) ? findBackCamera() : findFrontCamera();
        if (camId >= 0) {
            camera = Camera.open(camId);
            cameraPreview.startPreview(camera);
        }
    }

    /**
     * Returns the first front-facing camera index and sets isFrontCamera to true, or returns -1
     * without changing the flag.
     */
    public final int findFrontCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                isFrontCamera = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first back-facing camera index and sets isFrontCamera to false, or returns -1
     * without changing the flag.
     */
    public final int findBackCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                isFrontCamera = false;
                return i;
            }
        }
        return -1;
    }

    public final void focusOnTouch(MotionEvent event) {
        if (camera != null) {

            Camera.Parameters parameters = camera.getParameters();
            // Focus areas are set only when the camera reports metering-area support; autofocus is
            // triggered either way. The area weight of 800 lies in the API's 1..1000 range.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                Log.i(CLASS_NAME, "fancy !");
                Rect rect = getFocusRect(event.getX(), event.getY());

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(rect, 800));
                parameters.setFocusAreas(meteringAreas);

                camera.setParameters(parameters);
            }

            camera.autoFocus(autoFocusCallback);
        }
    }

    public final void showNoCameraDialog() {
        new AlertDialog.Builder(EmVideoRecording.this)
                .setTitle("")
                .setMessage(localizedResources.getString(StringIds.em_title_cam_not_available))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    finish();
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    @Override
    public void onResume() {
        // Any failure while opening or configuring the camera is reported with a toast only; the
        // activity stays open.
        try {

            super.onResume();

            // Checks whether a hardware camera feature is available on the device
            if (!hasCameraFeature(this)) {
                // No camera on this device
                Toast.makeText(this, localizedResources.getString(StringIds.em_title_cam_not_available), Toast.LENGTH_SHORT).show();
            }

            // Opens a camera only when none is held, so resuming with a live camera keeps it. The
            // front camera is preferred and the back camera is the fallback. The find calls also
            // set isFrontCamera, which later decides flash, tap-to-focus and orientation
            // behaviour.
            if (camera == null) {

                if (findFrontCamera() < 0) {
                    Toast.makeText(this, localizedResources.getString(StringIds.em_title_front_cam_not_available), 
                            Toast.LENGTH_SHORT).show();
                    camera = Camera.open(findBackCamera());
                    cameraPreview.startPreview(camera);
                    cameraParameters = camera.getParameters();
                } else {
                    camera = Camera.open(findFrontCamera());
                    cameraPreview.startPreview(camera);
                    cameraParameters = camera.getParameters();
                }


                // Continuous video focus is applied only when the device lists it, because setting
                // an unsupported mode fails in setParameters.
                if (cameraParameters.getSupportedFocusModes()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                camera.setParameters(cameraParameters);
            }
        } catch (Exception e) {

            Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_msg_exception), LENGTH_LONG).show();
        }
    }

    /**
     * Check if this device has a camera
     */
    public final boolean hasCameraFeature(Context context) {
        // check for availability of the camera
        PackageManager packageManager = context.getPackageManager();
        // Same check as in onCreate, against FEATURE_CAMERA_ANY.
        return packageManager.hasSystemFeature(packageManager.FEATURE_CAMERA_ANY);
    }


    @Override
    public void onPause() {
        try {

            super.onPause();
            //when we leave the app we need to release the camera.
            if (isRecording) {
                // Reuses the leave-hint reset so a recording interrupted by pausing is stopped and
                // discarded. The camera is then released so other apps can use it; onResume
                // reopens it.
                onUserLeaveHint();
            }
            releaseCamera();
        } catch (Exception e) {

            Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_msg_exception), LENGTH_LONG).show();
        }
    }

    @Override
    public void onUserLeaveHint() {
        try {

            super.onUserLeaveHint();
            // Discards an in-progress take: stops the recorder and timer, deletes the output
            // directory's contents and restores the start screen. This is the same reset the
            // cancel button performs.
            if (isRecording) {
                questionIndex = 0;
                questionText.setText(Html.fromHtml(questions[0]));
                nextButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
                questionText.setVisibility(View.INVISIBLE);
                timer.stop();
                timer.setFormat("%s/00:" + maxDuration);
                timer.setText(String.format(localizedResources.getString(StringIds.em_title_max_duration_with_value), maxDuration));
                releaseRecorder();
                isRecording = false;
                countdownPending = true;
                canProceed = false;
                minDurationReached = false;
                RecorderUtils.deleteContents(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator));

                startButton.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                questionText.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                blinkImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

            Log.e(CLASS_NAME, e.getMessage());
        }
    }

    public final void releaseCamera() {
        if (camera != null) {

            // Releasing the camera turns the torch off, so the flag and icon are reset to match.
            camera.release();

            camera = null;
            isFlashOn = false;
            flashImage.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.em_ic_flash_off, null));
        }
    }

    public final void releaseRecorder() {
        try {

            // A recorder exists only between prepareRecorder and this call. stop throws
            // RuntimeException when too little data was recorded; that is logged and the release
            // still runs.
            if (mediaRecorder != null) {
                // Stop recording
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Log.e(CLASS_NAME, String.valueOf(e.getMessage()));
                }
                // Release the recorder
                mediaRecorder.reset();
                // After release the recorder cannot be reused, so it is nulled; the next take
                // builds a new one in prepareRecorder.
                mediaRecorder.release();
                mediaRecorder = null;
                // Lock camera for later use i.e taking it back from MediaRecorder
                camera.lock();
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME, e.getMessage());
        }
    }


    /**
     * Create a file Uri for saving an image or video
     */
    public Uri getOutputFileUri(int type) {
        // Delegates file choice to RecorderUtils.getOutputFile and wraps the result as a file Uri,
        // whose getPath is used as the recorder's output path.
        return Uri.fromFile(RecorderUtils.getOutputFile(type, this));
    }

    public int previousQuestion() {
        // Index 1 is the lowest question position, so from index 2 or lower it stays at 1 and
        // previous is hidden. With 4 entries, index 3 goes to 2 and proceed is hidden again.
        if (questionIndex <= 2) {
            previousButton.setVisibility(View.INVISIBLE);
            questionIndex = 1;
        } else {
            questionIndex--;
        }
        if (questionIndex >= questions.length - 1) {
            proceedButton.setVisibility(View.VISIBLE);
            proceedButton.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            proceedButton.setVisibility(View.INVISIBLE);
        }

        System.out.println((elapsedTime / 1000));

        // Once the elapsed time reaches maxDuration seconds, proceed stays visible regardless of
        // the question position.
        if (elapsedTime / 1000 >= Integer.parseInt(maxDuration)) {
            proceedButton.setVisibility(View.VISIBLE);
        }
        return questionIndex;
    }

    public int nextQuestion() {
        // Reaching index questions.length - 1 hides next, shows proceed and records that all
        // questions were seen. The button becomes clickable only if the minimum duration has also
        // passed.
        questionIndex++;
        if (questionIndex >= (questions.length - 1)) {
            nextButton.setVisibility(View.INVISIBLE);
            proceedButton.setVisibility(View.VISIBLE);
            minDurationReached = true;
            enableProceedIfReady();
        }
        return questionIndex;
    }

    public void startRecording() {

        try {
            // initialize video camera
            if (!prepareRecorder()) {
                // If prepare failed, the activity is closed without sending a result intent.
                Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_title_cam_service_not_available), LENGTH_SHORT).show();
                finish();
                return;
            }
            startButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            proceedButton.setClickable(false);
            proceedButton.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.em_btn_neutral, null));

            timer.setVisibility(View.VISIBLE);
            blinkImage.setVisibility(View.VISIBLE);

            menuImage.setVisibility(View.GONE);
            switchCameraImage.setVisibility(View.GONE);
            flashImage.setVisibility(View.GONE);
            // Advances from the start message to the first question; with a single JSON question
            // this call already reaches the last one.
            questionText.setText(Html.fromHtml(questions[nextQuestion()]));

            if ((questions.length - 1) == 1) {
                nextButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
            } else {

                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
            }

            // The recorder starts only after the UI is set up. isRecording is set right after, so
            // the switch and pause paths know a take is live.
            mediaRecorder.start();
            isRecording = true;
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
            timer.setText(String.format(localizedResources.getString(StringIds.em_title_max_duration_with_value), maxDuration));
            // The display reads elapsed time, then "/00:" and maxDuration. With maxDuration "45",
            // a take at 12 seconds shows "00:12/00:45".
            timer.setFormat("%s/00:" + maxDuration);

            timer.setOnChronometerTickListener(
                    new Chronometer.OnChronometerTickListener() {
                        // Each take gets a fresh listener, so the countdown restarts at
                        // minDuration. The counter lives in this listener, not in a field.
                        int countdown = Integer.parseInt(minDuration);

                        public void onChronometerTick(Chronometer chronometer) {
                            elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();
                            if (blinkVisible) {
                                blinkImage.setVisibility(View.VISIBLE);
                                blinkVisible = false;
                            } else {
                                blinkImage.setVisibility(View.INVISIBLE);
                                blinkVisible = true;
                            }


                            // The label shows the countdown before this tick adjusts it. With
                            // minDuration "10", successive ticks show 10, 9, ... 0, -1, and the -1
                            // is replaced below by the plain proceed text once more than 10 whole
                            // seconds have passed.
                            proceedButton.setText(String.format(localizedResources.getString(StringIds.em_title_proceed_with_value), String.valueOf(countdown)));


                            if ((elapsedTime / 1000) <= Integer.parseInt(minDuration)) {
                                // countdownPending makes the first tick after a reset reload
                                // minDuration instead of decrementing.
                                if (countdownPending) {
                                    countdown = Integer.parseInt(minDuration);
                                    countdownPending = false;
                                } else {
                                    countdown--;
                                }
                            } else {
                                canProceed = true;
                                enableProceedIfReady();
                                proceedButton.setText(localizedResources.getString(StringIds.em_title_proceed));
                                countdown = Integer.parseInt(minDuration);
                            }

                            // Cancel ignores taps during the first 2 seconds of a take.
                            if ((elapsedTime / 1000) >= 2) {
                                cancelButton.setClickable(true);
                            } else {
                                cancelButton.setClickable(false);
                            }


                            // At maxDuration seconds the take is stopped automatically and the
                            // screen is reset. The user must then choose between submitting the
                            // finished file and recording again.
                            if ((elapsedTime / 1000) >= Integer.parseInt(maxDuration)) {
                                timer.stop();
                                releaseRecorder();
                                isRecording = false;
                                countdownPending = true;
                                canProceed = false;
                                minDurationReached = false;

                                questionIndex = 0;


                                questionText.setText(localizedResources.getString(StringIds.em_title_video_recording_completed));
                                timer.setVisibility(View.GONE);
                                blinkImage.setVisibility(View.GONE);
                                nextButton.setVisibility(View.INVISIBLE);
                                previousButton.setVisibility(View.INVISIBLE);
                                questionText.setVisibility(View.INVISIBLE);
                                startButton.setVisibility(View.VISIBLE);

                                proceedButton.setVisibility(View.INVISIBLE);
                                cancelButton.setVisibility(View.INVISIBLE);
                                questionText.setVisibility(View.VISIBLE);

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmVideoRecording.this);

                                alertDialogBuilder.setTitle("");

                                alertDialogBuilder
                                        .setMessage(String.format(localizedResources.getString(StringIds.em_title_time_done_with_value),
                                                maxDuration))
                                        .setPositiveButton(localizedResources.getString(StringIds.em_title_proceed),
                                                (dialog, id) -> {
                                                    // The file from the finished take is at videoUri, so
                                                    // the submit screen receives it.
                                                    openSubmitScreen();
                                                });

                                // Click on Cancel button
                                alertDialogBuilder.setNegativeButton(localizedResources.getString(StringIds.em_title_record_again),
                                        (dialog, id) -> {

                                            // Clears the previous take before starting a new one
                                            // at the same output path.
                                            RecorderUtils.deleteContents(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                                                    File.separator));
                                            startRecording();

                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setCancelable(false);

                                // Showing Alert Dialog
                                alertDialog.show();

                            }

                        }
                    }
            );

        } catch (Exception e) {

            Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_msg_exception), LENGTH_LONG).show();
        }
    }

    public void enableProceedIfReady() {
        // Requires both the minimum duration (canProceed) and having shown the last question
        // (minDurationReached).
        if (canProceed && minDurationReached) {
            proceedButton.setClickable(true);
            proceedButton.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.em_btn_positive, null));
        }
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("");

        // set dialog message
        alertDialogBuilder
                .setMessage(localizedResources.getString(StringIds.em_title_cancel_recording_msg))
                .setPositiveButton("YES", (dialog, id) -> {
                    // Confirming sends the failure intent to the caller and closes this screen;
                    // the dialog cannot be dismissed any other way.
                    sendFailureResult();
                });

        // Click on Cancel button
        alertDialogBuilder.setNegativeButton("NO", (dialog, id) -> {
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // show it
        alertDialog.show();
    }

    public final void sendFailureResult() {

        // Result for the caller: an empty videoId and status "0". The target class is packageName
        // + "." + responseActivity, so packageName "com.example.app" with responseActivity
        // "Result" resolves to com.example.app.Result in that package.
        Intent resIntent = new Intent();
        resIntent.putExtra("videoId", "");
        resIntent.putExtra("status", "0");

        String responseIntent = packageName + "." + responseActivity;
        resIntent.setComponent(new ComponentName(packageName, responseIntent));
        startActivity(resIntent);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void openSubmitScreen() {

        Intent resIntent = new Intent(this, EmSubmitVideoRecording.class);
        // filePath is the path of the file the recorder wrote to. The other extras pass the
        // received configuration through, except packageName, which is this app's own package name
        // rather than the received value.
        resIntent.putExtra("filePath", videoUri.getPath());
        resIntent.putExtra("transactionId", transactionId);
        resIntent.putExtra("responseCode", responseCode);
        resIntent.putExtra("questions", questionsJson);
        resIntent.putExtra("additionalInfo", additionalInfoJson);
        resIntent.putExtra("minDuration", minDuration);
        resIntent.putExtra("maxDuration", maxDuration);
        resIntent.putExtra("videoApiURL", videoApiUrl);
        resIntent.putExtra("packageName", getPackageName());
        resIntent.putExtra("responseActivity", responseActivity);
        resIntent.putExtra("kycType", kycType);
        resIntent.putExtra("instructions", instructions);
        resIntent.putExtra("languageCode", languageCode);

        startActivity(resIntent);
        finish();


    }




    /**
     * Reads fresh parameters and caches them in cameraParameters, which turnFlashOff later reuses.
     */
    public final void turnFlashOn() {
        // turn on flash
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParameters);
        isFlashOn = true;
        flashImage.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.em_ic_flash_on, null));
    }

    public final void turnFlashOff() {

        // turn off flash
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // Relies on cameraParameters cached by turnFlashOn. The flash tap handler calls this only
        // while isFlashOn is true, which only turnFlashOn sets.
        camera.setParameters(cameraParameters);
        isFlashOn = false;
        flashImage.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.em_ic_flash_off, null));
    }

    public final boolean prepareRecorder() {
        // The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
        // locks it again afterwards.
        mediaRecorder = new MediaRecorder();
        camera.unlock();

        mediaRecorder.setCamera(camera);

        // Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // MediaRecorder setters must follow this order: sources, then output format, then encoders
        // and video size, then output file, then prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(640, 480);


        // Orientation hints are swapped on the TPOS7 model
        if (deviceModel.equals("TPOS7")) {
            if (isFrontCamera) {
                // Hint in degrees; with portrait fixed, the back camera normally needs 90 and the
                // front camera 270. This model uses the reversed pair.
                mediaRecorder.setOrientationHint(90);
            } else {
                mediaRecorder.setOrientationHint(270);
            }
        } else {
            if (isFrontCamera) {
                mediaRecorder.setOrientationHint(270);
            } else {
                mediaRecorder.setOrientationHint(90);
            }
        }

        // About 2.5 Mbit/s of H.264 at 640x480.
        mediaRecorder.setVideoEncodingBitRate(2500000);

        // Set output file

        mediaRecorder.setOutputFile(videoUri.getPath());

        // On failure the caller shows a toast and finishes the activity. The recorder is not
        // started.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            Toast.makeText(EmVideoRecording.this, localizedResources.getString(StringIds.em_msg_exception), LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void showInstructions() {

        // Instructions are shown only for these four kycType values. Any other value skips the
        // dialog, and a null kycType throws inside onCreate's try.
        if (kycType.equals("1") || kycType.equals("2") || kycType.equals("6") || kycType.equals("4")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EmVideoRecording.this);
            LayoutInflater inflater = getLayoutInflater();
            View vv = inflater.inflate(LayoutIds.component_em_instructions, null);
            builder.setView(vv);

            WebView webView = new WebView(EmVideoRecording.this);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            String fileName = "";
            AssetManager manager;
            switch (kycType) {
                case "1":
                    fileName = "AadhaarInstructions.html";
                    break;
                case "2":
                    fileName = "PANInstructions.html";
                    break;
                case "6":
                    fileName = "ForeignInstructions.html";
                    break;
                case "4":
                    fileName = "OrgInstructions.html";
                    break;
            }
            manager = getBaseContext().getAssets();
            try {
                // The HTML asset is read fully into a string, then loaded with no base URL.
                InputStream inStream = manager.open(fileName, AssetManager.ACCESS_BUFFER);
                String data = readStream(inStream);
                inStream.close();
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links are loaded inside the same WebView instead of being handed to another
                    // app.
                    view.loadUrl(url);
                    return true;
                }
            });
            // The web view replaces the inflated instructions layout
            builder.setView(webView);
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The only button is Close, which just dismisses the dialog.
            builder.show();
        }
    }

    /**
     * Returns "" for a null stream. Otherwise it decodes UTF-8 in 1024-char chunks until read
     * returns -1. It does not close the stream; showInstructions closes it after the call.
     */
    public static String readStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        return writer.toString();
    }
}
