/*
 * Walks a partner's DSC application through the hub activity QuickIndividualDSC and the step
 * screens its cards open. The hub is held in fields. next captures the intent a card click starts
 * and builds that step as its own activity. backToHub pauses and resumes the hub so it reloads the
 * application and redraws its steps. The application's progress lives in static flags, which
 * resetApplicationState clears before each test. The tests check the server's records: the signed
 * form's signature, the issued certificate, the partner list and the cancellation.
 */
package com.dalvetix.esignpdf.postlogin.views.quickaadhaardsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvetix.emvideorecordersdk.views.EmInitializeVideoRecording;
import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.Account;
import standin.server.modules.Dashboard;
import standin.server.modules.Dsc;

/**
 * Applying for a DSC from a partner's application: the hub (QuickIndividualDSC) and its steps,
 * certificate details, applicant details, Authenticate & eSign with an Aadhaar OTP, and the video.
 */
public class DscApplicationTest extends AppTest {

    /**
     * The controller is kept so backToHub can pause and resume this same hub instance; hub is the
     * activity it built.
     */
    private ActivityController<QuickIndividualDSC> hubController;
    private QuickIndividualDSC hub;

    /** The hub's own reset (back, cancel, view applications): each test starts a fresh application. */
    @Before
    public void resetApplicationState() {
        // These fields are static and would otherwise carry one test's progress into the next.
        // Video recording starts as required, so the video step belongs to each flow.
        eMudhraeSign.dscApplicationId = "";
        eMudhraeSign.applicationNumber = "";
        eMudhraeSign.videoRecordingRequired = true;
        eMudhraeSign.certificateInfoCompleted = false;
        eMudhraeSign.applicantInfoCompleted = false;
        eMudhraeSign.authEsignCompleted = false;
        eMudhraeSign.videoRecordingCompleted = false;
    }

    @Test
    public void anApplicationIsSignedWithAadhaarAndTheVideoCompletesIt() throws Exception {
        Account account = signIn("9190000001", "Kiran Desai");
        // Creates the partner's application on the server. The fields set next are what the hub
        // and the steps read when they load it.
        Dsc.Application application = dsc().openApplication(account.accountId, "Partner One", "Class 3 Individual 2 Years", "519204738561");
        application.email = "kiran.desai@example.in";
        application.certificateType = "1";
        application.certificateValidity = "2";
        // Not editable, with validity "2": the certificate step must show the two-year option
        // checked and disabled.
        application.editable = "0";
        // openHub returns only once the hub's content is visible, that is, once the application
        // has loaded.
        openHub(application);
        assertEquals("Partner One", text(hub, R.id.tv_qid_di_partner_name));

        // The partner fixed the type and validity; the applicant only sets a challenge code.
        CertificateInformation certificate = next(CertificateInformation.class, R.id.cv_quickdsc_certificate_info);
        assertTrue(((RadioButton) certificate.findViewById(R.id.rb_quickdsc_two_years)).isChecked());
        assertFalse(certificate.findViewById(R.id.rb_quickdsc_two_years).isEnabled());
        certificate.tie_challenge_code.setText("482913");
        certificate.tie_retype_challenge_code.setText("482913");
        // The certificate step finishes at once on submit, with no server wait, which is why
        // isFinishing is asserted directly.
        click(certificate, R.id.bt_submit_quickdsc);
        assertTrue(certificate.isFinishing());
        backToHub();

        ApplicantInformation applicant = applicantWithMobileOtp("ABCDE1234F");
        // The email comes from the application, so the applicant cannot change it.
        assertFalse(applicant.emailInput.isEnabled());
        click(applicant, R.id.bt_submit_quickdsc_ai);
        // Submitting calls the server, so finishing is awaited rather than asserted immediately.
        await("the application", applicant::isFinishing);
        backToHub();
        assertEquals("Application ID: " + application.displayId, hub.applicationIdText.getText().toString());
        assertEquals("Certificate validity: 2 Years", hub.validityText.getText().toString());

        AuthenticateEsign esign = next(AuthenticateEsign.class, R.id.cv_quickdsc_authnesign_info);
        // The form stays hidden until the application details load.
        await("the application form", () -> esign.findViewById(R.id.nsv_qid_auth_n_sign).getVisibility() == View.VISIBLE);
        assertEquals("Kiran Desai", text(esign, R.id.tv_qid_ans_applicant_name_result));
        click(esign, R.id.btn_qid_ans_aadhaar_get_otp);
        awaitToast("Aadhaar OTP sent successfully.");
        click(esign, R.id.chkbox_qid_ans_aadhaar_agreement);
        giveAadhaarConsent(esign);
        click(esign, R.id.chkbox_qid_ans_subscriber_agreement);
        ((TextView) esign.findViewById(R.id.tie_qid_ans_aadhaar_otp)).setText(server.lastOtp("9190000101"));
        click(esign, R.id.btn_qid_ans_esign_submit);
        awaitToast("Authenticate & eSign completed successfully.");
        // Opens the signed form with the PDF library, takes the first signature field, verifies
        // its PKCS#7 signature, and checks that the signer's subject names the applicant.
        AcroFields fields = new PdfReader(application.signedForm).getAcroFields();
        PdfPKCS7 signature = fields.verifySignature(fields.getSignatureTypes().keySet().iterator().next());
        assertTrue(signature.verify());
        assertTrue(signature.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=Kiran Desai"));
        backToHub();
        // Comparing the drawable's source resource id shows the eSign step now carries the tick
        // icon.
        assertEquals(R.drawable.ic_tick___kyc_information, shadowOf(((ImageView) hub.findViewById(R.id.iv_quickdsc_aei_status)).getDrawable()).getCreatedFromResId());

        // The video step starts the video module on the stand-in, to come back to this hub.
        click(hub, R.id.cv_quickdsc_video_info);
        // The video card opens a sheet, and its continue button is clicked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_afa_continue_with_vr).performClick();
        Intent video = awaitStarted(hub);
        assertEquals(EmInitializeVideoRecording.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + Dsc.VIDEO_PATH, video.getStringExtra("videoApiURL"));
        // Package name plus "." plus responseActivity forms the class the video module returns to,
        // which must be this hub.
        String returnTo = video.getStringExtra("packageName") + "." + video.getStringExtra("responseActivity");
        assertEquals(QuickIndividualDSC.class.getName(), returnTo);

        // The video module's part: the upload it accepted, then its return with the video's id.
        Dsc.VideoSession session = dsc().videoSession(video.getStringExtra("transactionId"), video.getStringExtra("responseCode"));
        assertEquals(video.getStringExtra("responseActivity"), session.responseUrl);
        // Records on the server the upload the video module accepted, with the id and timestamp
        // sent back below.
        session.videoId = "VID7001";
        session.timeStamp = "2026-01-05T10:15:30";
        // The return intent addresses the hub by component and carries the video id, timestamp and
        // status "1".
        Intent back = new Intent().setComponent(new ComponentName(video.getStringExtra("packageName"), returnTo))
                .putExtra("videoId", "VID7001").putExtra("timestampData", "2026-01-05T10:15:30").putExtra("status", "1");
        // A new hub instance is built from the return intent, as if the video module had started
        // it.
        QuickIndividualDSC done = Robolectric.buildActivity(QuickIndividualDSC.class, back).setup().get();
        awaitToast("Video recorded successfully.");
        assertEquals(View.VISIBLE, done.successInfoCard.getVisibility());
        // Completing the video issues an approved certificate for the applicant and removes the
        // application from the partner's list.
        Dsc.Certificate issued = dsc().certificates(account.accountId).get(0);
        assertEquals("Approved", issued.status);
        assertTrue(issued.x509.getSubjectX500Principal().getName().contains("CN=Kiran Desai"));
        assertTrue(partnerApplications(account).isEmpty());
    }

    @Test
    public void eachStepStaysLockedUntilTheOneBeforeIsDone() throws Exception {
        Account account = signIn("9190000002", "Farah Sheikh");
        Dsc.Application application = dsc().openApplication(account.accountId, "Partner Two", "Class 3 Individual 1 Year", "638015927462");
        application.email = "farah.sheikh@example.in";
        openHub(application);

        // Every later card is locked while certificate details are pending, and each shows a toast
        // naming what is missing.
        click(hub, R.id.cv_quickdsc_applicant_info);
        awaitToast("Please complete Certificate Details to proceed");
        click(hub, R.id.cv_quickdsc_authnesign_info);
        awaitToast("Please complete the pending steps above to proceed.");
        startVideo();
        awaitToast("Please complete the applicant details first.");
        // getNextStartedActivity removes what it returns, and nothing has consumed the queue here,
        // so null proves none of the three locked clicks started a screen.
        assertNull(shadowOf(hub).getNextStartedActivity());

        // Certificate details done: the applicant details open, and the server wants the right mobile OTP.
        CertificateInformation certificate = next(CertificateInformation.class, R.id.cv_quickdsc_certificate_info);
        click(certificate, R.id.rb_quickdsc_one_year);
        certificate.tie_challenge_code.setText("771204");
        certificate.tie_retype_challenge_code.setText("771204");
        click(certificate, R.id.bt_submit_quickdsc);
        backToHub();
        // With certificate details done but applicant details not, Authenticate & eSign is still
        // locked.
        click(hub, R.id.cv_quickdsc_authnesign_info);
        awaitToast("Please complete the pending steps above to proceed.");
        ApplicantInformation applicant = applicantWithMobileOtp("PQRSX6789K");
        // Overwrites the right OTP that applicantWithMobileOtp entered with a wrong six-digit one:
        // one more modulo 10^6, so 999999 becomes 000000.
        applicant.mobileOtpInput.setText(String.format("%06d", (Integer.parseInt(server.lastOtp("9190000002")) + 1) % 1000000));
        click(applicant, R.id.bt_submit_quickdsc_ai);
        awaitToast("Invalid mobile OTP.");
        assertFalse(applicant.isFinishing());
        // A refused OTP means the server created no DSC application, so its id stays empty.
        assertEquals("", application.dscApplicationId);

        // Applied: the form opens (retrying once the connection is back), but the video waits for the eSign.
        applicant.mobileOtpInput.setText(server.lastOtp("9190000002"));
        click(applicant, R.id.bt_submit_quickdsc_ai);
        await("the application", applicant::isFinishing);
        backToHub();
        // The current network is kept so it can be restored after simulating a disconnected one.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network is made active, so the eSign step shows its retry button
        // instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AuthenticateEsign esign = next(AuthenticateEsign.class, R.id.cv_quickdsc_authnesign_info);
        assertEquals(View.VISIBLE, esign.findViewById(R.id.btn_qid_ans_retry).getVisibility());
        // The network is restored before retrying, so the retry can load the form.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        click(esign, R.id.btn_qid_ans_retry);
        await("the application form", () -> esign.findViewById(R.id.nsv_qid_auth_n_sign).getVisibility() == View.VISIBLE);
        assertEquals("Farah Sheikh", text(esign, R.id.tv_qid_ans_applicant_name_result));
        // The video stays locked until the eSign is done, even after the application is applied.
        startVideo();
        awaitToast("Please complete Authenticate & eSign first.");
    }

    @Test
    public void aCancelledApplicationIsGoneFromTheServer() throws Exception {
        Account account = signIn("9190000003", "Kiran Desai");
        Dsc.Application application = dsc().openApplication(account.accountId, "Partner Three", "Class 3 Individual 3 Years", "519204738561");
        openHub(application);

        // Cancelling asks for confirmation, and confirmAlert accepts it.
        click(hub, R.id.btn_quickdsc_cancel_application);
        confirmAlert("Do you want to cancel this application?");
        awaitToast("DSC Application cancelled successfully.");
        assertTrue(hub.isFinishing());
        assertTrue(application.cancelled);
        assertTrue(partnerApplications(account).isEmpty());

        // Built without openHub, the new hub still reads the static applicationReference left by
        // the earlier openHub, so it loads the cancelled application and shows the error.
        QuickIndividualDSC again = Robolectric.buildActivity(QuickIndividualDSC.class).setup().get();
        await("the error", () -> again.partnerErrorText.isShown());
        assertEquals("This DSC application has been cancelled.", again.partnerErrorText.getText().toString());
    }

    private Dsc.Data dsc() {
        // DSC data from the server state; its factory needs the shared state itself.
        return server.state().of(Dsc.Data.class, () -> new Dsc.Data(server.state()));
    }

    private java.util.List<Dashboard.PartnerApplication> partnerApplications(Account account) {
        return server.state().of(Dashboard.Data.class, Dashboard.Data::new).applications(account.accountId);
    }

    /** The hub for the partner's application, as the dashboard leaves its reference. */
    private void openHub(Dsc.Application application) {
        // The hub takes the application from this static reference, so it must be set before the
        // hub is built.
        eMudhraeSign.applicationReference = application.refId;
        hubController = Robolectric.buildActivity(QuickIndividualDSC.class).setup();
        hub = hubController.get();
        await("the application", () -> hub.contentScrollView.getVisibility() == View.VISIBLE);
    }

    /** Back in the hub from a step: it loads the application again and redraws the steps. */
    private void backToHub() {
        // Pausing and resuming makes the hub load the application again.
        hubController.pause().resume();
        await("the application", () -> hub.contentScrollView.getVisibility() == View.VISIBLE);
    }

    /** Taps the hub's card and starts the screen it opens. */
    private <T extends Activity> T next(Class<T> screen, int card) {
        click(hub, card);
        // The intent is removed from the queue. If the click started nothing it is null, and the
        // next line fails.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The applicant details with the PAN typed and the mobile OTP asked for and entered. */
    private ApplicantInformation applicantWithMobileOtp(String pan) {
        ApplicantInformation applicant = next(ApplicantInformation.class, R.id.cv_quickdsc_applicant_info);
        applicant.panInput.setText(pan);
        click(applicant, R.id.btn_quickdsc_ai_get_mobile_otp);
        awaitToast("OTP sent to the Mobile Number.");
        // The mobile field arrives filled, and the OTP is read for whatever number it shows.
        applicant.mobileOtpInput.setText(server.lastOtp(applicant.mobileInput.getText().toString()));
        return applicant;
    }

    /** The video card, then "continue with video recording" on its sheet. */
    private void startVideo() {
        click(hub, R.id.cv_quickdsc_video_info);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_afa_continue_with_vr).performClick();
        // Idles the main looper so work posted by the click, such as the refusal toast, runs
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
