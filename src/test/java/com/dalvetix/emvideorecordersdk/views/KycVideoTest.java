package com.dalvetix.emvideorecordersdk.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.postlogin.views.quickaadhaardsc.QuickIndividualDSC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;

import standin.server.Account;
import standin.server.modules.Dsc;
import standin.server.modules.Video;

/**
 * Recording the KYC video of a DSC application with the video module, from the certificate hub's
 * video step: the recording setup from the server, recording with the camera, the upload, and the
 * way back to the hub with the video's id.
 */
public class KycVideoTest extends AppTest {

    /**
     * The host's devices: a back camera with a flash and a front camera; and windows on screen as a
     * device shows them (the recording timer ticks only in a visible window).
     */
    @Before
    public void devicesAndScreen() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        eMudhraeSign.videoRecordingRequired = true;
        eMudhraeSign.videoRecordingCompleted = false;
    }

    @After
    public void devicesAndScreenAsBefore() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void theVideoIsRecordedUploadedAndCompletesTheApplication() throws Exception {
        Account account = signIn("9200000001", "Nisha Rao");
        Dsc.Application application = signedApplication(account);
        Intent start = startVideoFromHub();

        EmVideoRecording recording = recordingScreen(start);
        assertTrue(instructionsShown().contains("Keep your Aadhaar card at hand"));
        click(recording, R.id.img_vv_menu);
        String additionalInfo = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(additionalInfo, additionalInfo.contains("Application ID " + application.displayId));
        assertTrue(additionalInfo, additionalInfo.contains("Applicant Name Nisha Rao"));
        ShadowDialog.getLatestDialog().dismiss();

        // The front camera is open and has no flash; switched to the back camera, the flash lights.
        click(recording, R.id.img_vv_camera_flash);
        awaitToast("The front camera has no flash light.");
        click(recording, R.id.img_vv_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(recording, R.id.img_vv_camera_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, recording.camera.getParameters().getFlashMode());

        // The questions one after another, past the minimum time: then it proceeds to the upload.
        byte[] video = record(recording);
        click(recording, R.id.btn_vr_show_next);
        click(recording, R.id.btn_vr_show_next);
        assertEquals("Please say: I am applying for a Digital Signature Certificate of my own free will.", recording.questionText.getText().toString());
        pass(Duration.ofSeconds(11));
        tap(recording.proceedButton);
        EmSubmitVideoRecording submit = Robolectric.buildActivity(EmSubmitVideoRecording.class, awaitStarted(recording)).setup().get();
        click(submit, R.id.img_preview_play_video);
        click(submit, R.id.btn_preview_upload);
        Intent back = awaitStarted(submit);
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        assertEquals(QuickIndividualDSC.class.getName(), back.getComponent().getClassName());
        Dsc.VideoSession session = dsc().videoSession(start.getStringExtra("transactionId"), start.getStringExtra("responseCode"));
        assertArrayEquals(video, session.video);
        assertEquals(session.videoId, back.getStringExtra("videoId"));
        assertEquals(session.timeStamp, back.getStringExtra("timestampData"));
        assertEquals("1", back.getStringExtra("status"));
        QuickIndividualDSC hub = Robolectric.buildActivity(QuickIndividualDSC.class, back).setup().get();
        awaitToast("Video recorded successfully.");
        assertEquals(View.VISIBLE, hub.successInfoCard.getVisibility());
        assertEquals("Approved", dsc().certificates(account.accountId).get(0).status);
    }

    @Test
    public void aRecordingShorterThanTheMinimumIsRefusedAndOneAtTheMaximumStops() throws Exception {
        Account account = signIn("9200000002", "Nisha Rao");
        account.kycType = "6";
        signedApplication(account);
        EmVideoRecording recording = recordingScreen(startVideoFromHub());
        assertTrue(instructionsShown().contains("Keep your passport at hand"));

        // All questions asked, but 5 of the 10 seconds recorded: the tap does not proceed.
        record(recording);
        click(recording, R.id.btn_vr_show_next);
        click(recording, R.id.btn_vr_show_next);
        pass(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, recording.proceedButton.getVisibility());
        tap(recording.proceedButton);
        assertNull(shadowOf(recording).getNextStartedActivity());

        // At 30 seconds the recording stops, and proceeding or recording again is offered.
        pass(Duration.ofSeconds(26));
        assertNull(recording.mediaRecorder);
        assertEquals("The maximum recording time of 30 seconds is over.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void anUnknownTransactionIsRefused() throws Exception {
        Intent unknown = new Intent(context, EmInitializeVideoRecording.class)
                .putExtra("transactionId", "VTXN0000000000000000").putExtra("responseCode", "VRC000000")
                .putExtra("videoApiURL", server.baseUrl() + Dsc.VIDEO_PATH).putExtra("packageName", context.getPackageName())
                .putExtra("responseActivity", "postlogin.views.quickaadhaardsc.QuickIndividualDSC")
                .putExtra("kycType", "1").putExtra("languageCode", "en");

        // No recording setup for it: back to the hub without a video.
        Intent back = awaitStarted(Robolectric.buildActivity(EmInitializeVideoRecording.class, unknown).setup().get());
        awaitToast("The server is not reachable right now. Please try again later.");
        assertEquals(QuickIndividualDSC.class.getName(), back.getComponent().getClassName());
        assertEquals("0", back.getStringExtra("status"));

        // Nor an upload.
        File video = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "VID_unknown.mp4");
        Files.write(video.toPath(), new byte[1024]);
        EmSubmitVideoRecording submit = Robolectric.buildActivity(EmSubmitVideoRecording.class,
                new Intent(unknown).setClass(context, EmSubmitVideoRecording.class).putExtra("filePath", video.getPath())).setup().get();
        click(submit, R.id.img_preview_play_video);
        click(submit, R.id.btn_preview_upload);
        back = awaitStarted(submit);
        awaitToast("No open video session for this transaction.");
        assertEquals("0", back.getStringExtra("status"));
        assertEquals("", back.getStringExtra("videoId"));
    }

    private Dsc.Data dsc() {
        return server.state().of(Dsc.Data.class, () -> new Dsc.Data(server.state()));
    }

    /** A partner's application for the resident, with the steps before the video done (as the hub's flags say). */
    private Dsc.Application signedApplication(Account account) throws Exception {
        Dsc.Application application = dsc().openApplication(account.accountId, "Partner Twenty", "Class 3 Individual 2 Years", "740296183528");
        server.state().of(Video.Data.class, () -> new Video.Data(server.state())).signedApplication(application, "1", 2);
        PrefsHelper.putString(context, "__KYCTYPE__", account.kycType);
        eMudhraeSign.applicationReference = application.refId;
        eMudhraeSign.dscApplicationId = application.dscApplicationId;
        eMudhraeSign.applicationNumber = application.displayId;
        eMudhraeSign.certificateInfoCompleted = true;
        eMudhraeSign.applicantInfoCompleted = true;
        eMudhraeSign.authEsignCompleted = true;
        return application;
    }

    /** The hub's video step, "continue with video recording": the video module's start. */
    private Intent startVideoFromHub() {
        QuickIndividualDSC hub = Robolectric.buildActivity(QuickIndividualDSC.class).setup().get();
        await("the application", () -> hub.contentScrollView.getVisibility() == View.VISIBLE);
        click(hub, R.id.cv_quickdsc_video_info);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_afa_continue_with_vr).performClick();
        Intent start = awaitStarted(hub);
        assertEquals(EmInitializeVideoRecording.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** The video module started: its recording setup from the server, then the recording screen. */
    private static EmVideoRecording recordingScreen(Intent start) {
        EmInitializeVideoRecording initialize = Robolectric.buildActivity(EmInitializeVideoRecording.class, start).setup().get();
        return Robolectric.buildActivity(EmVideoRecording.class, awaitStarted(initialize)).setup().get();
    }

    /** The instructions the recording screen shows first (closed after reading). */
    private static String instructionsShown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String html = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return html;
    }

    /**
     * Starts recording after the "Important" note; the camera writes the recording as a device's
     * would (the host's recorder writes nothing): returns its bytes.
     */
    private static byte[] record(EmVideoRecording recording) throws Exception {
        click(recording, R.id.btn_vr_start_recording);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaRecorder recorder = shadowOf(recording.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals("Please say your full name.", recording.questionText.getText().toString());
        byte[] video = new byte[48 * 1024];
        new Random(20).nextBytes(video);
        Files.write(Paths.get(recorder.getOutputPath()), video);
        return video;
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the view's text views, separated by spaces. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
