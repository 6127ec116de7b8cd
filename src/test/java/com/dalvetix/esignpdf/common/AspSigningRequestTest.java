/*
 * Drives the screens that handle signing requests from outside the app, end to end against the
 * test's server. Each test first opens a transaction or a face-authentication request in the
 * server's AadhaarSigning requests module. It then reaches the screen through the same action
 * Intent or browsable link the platform would resolve, and plays the user's taps and the answers
 * of capture apps and devices. Outcomes are read from one of three places: the screen's result
 * Intent, whose responseXML is base64 eSign response XML; the action Intent that a
 * launcher-started request is returned to; or the transaction's state on the server. Signatures
 * are checked by feeding the original PDF bytes into PdfPKCS7, verifying, and matching the
 * certificate's common name.
 */
package com.dalvetix.esignpdf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.postlogin.views.ESignGateway;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.postlogin.views.SigningRequestInfoDialog;
import com.dalvetix.esignpdf.prelogin.views.SplashScreen;
import com.lowagie.text.pdf.PdfPKCS7;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import standin.server.Transactions;
import standin.server.modules.AadhaarSigning;

/**
 * Signing requests another app (an ASP) hands to this app, by Intent (VerifyASPReqAndSign) or by
 * web link (VerifyASPWebReqAndSign), and the face authentication a DSC application asks for by link.
 */
public class AspSigningRequestTest extends AppTest {

    /** Meena Iyer's face, as the face capture app reads it (her template in the server's identities). */
    private static final String MEENA_FACE = "KrZapNuED76olH1xOCF35Qk6";
    /** Rahul Nair's fingerprint, as the capture device reads it. */
    private static final String RAHUL_FINGER = "tZ3Hj/sGCii/Y/iAAPxODjI3";

    /**
     * OTP mode "O" with the Aadhaar number preset on the request: the screen masks the number,
     * asks for an OTP, signs and hands back RESULT_FIRST_USER with status "1" and the response
     * XML.
     */
    @Test
    public void anAspRequestIsSignedWithOtpAndReturned() throws Exception {
        byte[] document = pdf("Loan agreement");
        Transactions.Txn txn = requests().openTransaction("Acme Loans", document, "Loan agreement", "O", "364820175936", 3);
        VerifyASPReqAndSign screen = openAspRequest(txn);
        // The preset number 364820175936 is shown with its first eight digits masked, keeping only
        // 5936.
        assertEquals("XXXX XXXX 5936", screen.aadhaarNoText.getText().toString());

        // Get OTP goes to the server, and the success text turns visible only once it answers, so
        // the test waits before ticking the agreement.
        click(screen, R.id.btn_vsri_get_aadhaar_otp);
        await("the Aadhaar OTP", () -> screen.successOtpText.getVisibility() == View.VISIBLE);
        click(screen, R.id.chkbox_vsri_aadhaar_agreement);
        giveAadhaarConsent(screen);
        screen.otpInput.setText(server.lastOtp("9130000102"));
        click(screen, R.id.btn_vsri_sign);
        confirmAlert("The document has been signed.");

        // A successful result carries status "1" and an empty errorMsg rather than a missing one.
        Intent result = result(screen, "1");
        assertEquals("", result.getStringExtra("errorMsg"));
        // The XML uses its own status codes: "1" here, but "0" on cancel while the extra says "2".
        Element response = esignResponse(result.getStringExtra("responseXML"));
        assertEquals("1", response.getAttribute("status"));
        // The MIME decoder is used because it skips line breaks inside the base64 text of the XML
        // element, which the basic decoder would reject.
        PdfPKCS7 signature = new PdfPKCS7(Base64.getMimeDecoder().decode(
                response.getElementsByTagName("DocSignature").item(0).getTextContent()), null);
        // The signature is detached: the PDF bytes given to the server are fed in, and verify()
        // checks them against the signed digest, so any change to the document fails it.
        signature.update(document, 0, document.length);
        assertTrue(signature.verify());
        // The signing certificate names the person whose identity authenticated, not the
        // requesting ASP.
        assertTrue(signature.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=Rahul Nair"));
    }

    /**
     * A request arriving through SplashScreen with an actionName waits on Home's request sheet and
     * is signed in ESignGateway by fingerprint (mode "F"). The result goes out as a new Intent
     * carrying that action, not as an activity result.
     */
    @Test
    public void aRequestHandedToTheLauncherIsShownOnHomeSignedAndReturnedToItsAction() throws Exception {
        byte[] document = pdf("Loan agreement");
        Transactions.Txn txn = requests().openTransaction("Acme Loans", document, "Loan agreement", "F", "364820175936", 0);
        signIn("9130000201", "Rahul Nair");
        // The extras repeat the fields of the transaction the server opened, so the sheet and the
        // gateway work from what the server knows.
        SplashScreen splash = startBehindTheChecks(new Intent(context, SplashScreen.class).putExtra("aspId", txn.aspId)
                .putExtra("aspName", txn.aspName).putExtra("txnId", txn.id).putExtra("responseURL", txn.responseUrl)
                .putExtra("responseCode", txn.responseCode).putExtra("initiatedFrom", "ASP").putExtra("actionName", "com.acme.loans.ESIGN_RESULT"));
        // Home is built from the Intent the splash screen started once its checks passed.
        Home home = Robolectric.buildActivity(Home.class, awaitStarted(splash)).setup().get();
        // The sheet waits for the dashboard, which sets the user name it shows.
        await("the request's sheet", () -> home.getSupportFragmentManager().findFragmentByTag("SigningRequestInfoDialog") != null);
        View sheet = ((SigningRequestInfoDialog) home.getSupportFragmentManager().findFragmentByTag("SigningRequestInfoDialog"))
                .requireDialog().getWindow().getDecorView();
        // The sheet's three fields are joined with bars: the ASP name, the signed-in user's name
        // and the transaction id.
        assertEquals("Acme Loans|Rahul Nair|" + txn.id, text(sheet, R.id.tv_sri_asp_name_result) + "|"
                + text(sheet, R.id.tv_sri_username_result) + "|" + text(sheet, R.id.tv_sri_txn_id_result));

        sheet.findViewById(R.id.btn_sri_sign).performClick();
        // Tapping Sign starts ESignGateway from Home, and that started Intent builds it.
        ESignGateway gateway = Robolectric.buildActivity(ESignGateway.class, awaitStarted(home)).setup().get();
        gateway.aadhaarInput.setText("364820175936");
        click(gateway, R.id.chkbox_eg_ae_aadhaar_agreement);
        giveAadhaarConsent(gateway);
        // Tapping the device field starts SelectFingerprintDevice. The row tapped there, at
        // position 3, comes back to the gateway as that activity's result code and Intent.
        click(gateway, R.id.tie_eg_ae_select_device);
        SelectFingerprintDevice devices = Robolectric.buildActivity(SelectFingerprintDevice.class, shadowOf(gateway).getNextStartedActivity()).setup().get();
        tapRow(devices.devicesRecyclerView, 3, R.id.rl_bd_item_main);
        answer(gateway, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // Moves the test clock on by a second before the device's RD service answers.
        pass(Duration.ofSeconds(1));
        // The RD service reports status READY along with device info, and the gateway confirms
        // this with the device-ready alert.
        answer(gateway, Activity.RESULT_OK, new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Precision RD Service\"/>")
                .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"PRECISION\" rdsId=\"PRECISION.WIN.001\" mi=\"PB510\"/>"));
        confirmAlert("Device is ready for use.");
        click(gateway, R.id.btn_eg_perform_sign);
        // The capture answer is PID data of type FMR carrying the fingerprint read.
        answer(gateway, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData("FMR", RAHUL_FINGER)));

        // The gateway finishes once signing completes, and the returned Intent is the next
        // activity it started, addressed by the ASP's action.
        await("the signing", gateway::isFinishing);
        Intent result = shadowOf(gateway).getNextStartedActivity();
        assertEquals("com.acme.loans.ESIGN_RESULT|1", result.getAction() + "|" + result.getStringExtra("status"));
        // Here the PKCS#7 comes directly in the respPkcs7 extra instead of inside response XML.
        PdfPKCS7 signature = new PdfPKCS7(Base64.getDecoder().decode(result.getStringExtra("respPkcs7")), null);
        signature.update(document, 0, document.length);
        assertTrue(signature.verify());
        assertTrue(signature.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=Rahul Nair"));
    }

    /**
     * Web link for mode "P": the link carries only the transaction reference and its origin, the
     * screen loads the request, and a face capture answer signs it. The outcome is read from the
     * server's transaction.
     */
    @Test
    public void aWebLinkRequestIsSignedWithFaceAuthentication() throws Exception {
        Transactions.Txn txn = requests().openTransaction("Acme Insurance", pdf("Policy"), "Policy", "P", "473951608247", 0);
        VerifyASPWebReqAndSign screen = openLink("txnRef=" + txn.reference + "&initiatedFrom=ASP");
        await("the signing request", () -> screen.scrollView.getVisibility() == View.VISIBLE);
        assertEquals("Acme Insurance", screen.aspNameText.getText().toString());

        click(screen, R.id.chkbox_vsri_aadhaar_agreement);
        giveAadhaarConsent(screen);
        click(screen, R.id.btn_vsri_sign);
        // The face capture app's answer is delivered as the result of the capture that the Sign
        // tap started.
        answer(screen, Activity.RESULT_OK, faceCapture(MEENA_FACE));
        confirmAlert("The document has been signed.");

        assertTrue(screen.isFinishing());
        // The server records the signed status and the name of the identity the face matched.
        assertEquals("1", txn.status);
        assertEquals("Meena Iyer", txn.signerName);
    }

    /**
     * In iris mode the screen refuses to start the capture device until the Aadhaar consent box is
     * ticked.
     */
    @Test
    public void aWebLinkInIrisModeAsksForTheAadhaarConsentBeforeTheDevice() throws Exception {
        Transactions.Txn txn = requests().openTransaction("Acme Insurance", pdf("Policy"), "Policy", "I", "473951608247", 0);
        VerifyASPWebReqAndSign screen = openLink("txnRef=" + txn.reference + "&initiatedFrom=ASP");
        await("the signing request", () -> screen.scrollView.getVisibility() == View.VISIBLE);
        click(screen, R.id.btn_vsri_sign);
        confirmAlert("Please agree to the Aadhaar Consent to proceed.");
        // No activity was started for a result, so the device was never asked to capture.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    /**
     * Face authentication for a DSC application: the link's txnRef is the request's uniqueId, and
     * initiatedFrom is PaperlessDSC.
     */
    @Test
    public void aWebLinkAsksForFaceAuthenticationForADscApplication() throws Exception {
        AadhaarSigning.FaceAuth request = requests().openFaceAuthentication("473951608247", "Class 3 Individual 2 Years", "Signing");
        VerifyASPWebReqAndSign screen = openLink("txnRef=" + request.uniqueId + "&initiatedFrom=PaperlessDSC");
        await("the DSC application", () -> screen.scrollView.getVisibility() == View.VISIBLE);
        // The request's text "Class 3 Individual 2 Years" is shown split into the class "Class 3
        // Individual" and the validity "2 Years".
        assertEquals("Class 3 Individual", screen.classTypeText.getText().toString());
        assertEquals("2 Years", screen.certValidityText.getText().toString());

        // Unlike the ASP requests, here the Aadhaar number is typed on the screen.
        screen.aadhaarInput.setText("473951608247");
        click(screen, R.id.chkbox_vsri_aadhaar_agreement);
        giveAadhaarConsent(screen);
        click(screen, R.id.btn_vsri_sign);
        answer(screen, Activity.RESULT_OK, faceCapture(MEENA_FACE));
        confirmAlert("Authenticated successfully");

        // A successful authentication marks the request "1" on the server.
        assertEquals("1", request.status);
    }

    /**
     * Cancel with no Aadhaar preset: the ASP gets status "2", and the response XML carries status
     * "0" with error code ESP-946. The server transaction is left at "0".
     */
    @Test
    public void cancellingReturnsStatusTwo() throws Exception {
        Transactions.Txn txn = requests().openTransaction("Acme Loans", pdf("Loan agreement"), "Loan agreement", "O", "", 0);
        VerifyASPReqAndSign screen = openAspRequest(txn);

        click(screen, R.id.btn_vsri_cancel);
        confirmAlert("User cancelled the eSign process.");

        Intent result = result(screen, "2");
        Element response = esignResponse(result.getStringExtra("responseXML"));
        assertEquals("0", response.getAttribute("status"));
        assertEquals("ESP-946", response.getAttribute("errCode"));
        assertEquals("0", txn.status);
    }

    @Test
    public void aWrongClientChecksumIsRefused() throws Exception {
        Transactions.Txn txn = requests().openTransaction("Acme Loans", pdf("Loan agreement"), "Loan agreement", "O", "", 0);
        // Alters the first character of the shared client secret, so the credentials checked for
        // this request no longer match.
        eMudhraeSign.clientSecret = "0" + eMudhraeSign.clientSecret.substring(1);
        // Built directly rather than through openAspRequest, because the content never becomes
        // visible on a refused request.
        VerifyASPReqAndSign screen = Robolectric.buildActivity(VerifyASPReqAndSign.class, aspIntent(txn)).setup().get();

        await("the refusal", screen::isFinishing);
        // A refusal returns status "0" with an error message, and the server transaction goes to
        // "2".
        Intent result = result(screen, "0");
        assertEquals("The client credentials of this request are not valid.", result.getStringExtra("errorMsg"));
        assertEquals("2", txn.status);
    }

    /**
     * Fetches the Requests module from the server state, with the supplier building it over that
     * same state where needed.
     */
    private AadhaarSigning.Requests requests() {
        return server.state().of(AadhaarSigning.Requests.class, () -> new AadhaarSigning.Requests(server.state()));
    }

    /** The ASP's Intent: the action the screen declares, which resolves to it. */
    private Intent aspIntent(Transactions.Txn txn) {
        // Only txnRef is passed; the screen shows the ASP name and other fields loaded by that
        // reference.
        Intent intent = new Intent("com.dalvetix.esignpdf.common.VerifyASPReqAndSign").putExtra("txnRef", txn.reference);
        // Resolving the action through the package manager proves the manifest's intent filter
        // points at the screen, as another app would reach it.
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(VerifyASPReqAndSign.class.getName(), target.activityInfo.name);
        return intent;
    }

    private VerifyASPReqAndSign openAspRequest(Transactions.Txn txn) {
        VerifyASPReqAndSign screen = Robolectric.buildActivity(VerifyASPReqAndSign.class, aspIntent(txn)).setup().get();
        // The content view becomes visible only after the request has loaded, so callers read its
        // fields only after this wait.
        await("the signing request", () -> screen.contentScrollView.getVisibility() == View.VISIBLE);
        assertEquals(txn.aspName, screen.aspNameText.getText().toString());
        return screen;
    }

    /** The web link a browser opens, which resolves to VerifyASPWebReqAndSign. */
    private VerifyASPWebReqAndSign openLink(String query) {
        // Browsers resolve only to activities whose filters declare the BROWSABLE category, so the
        // link must carry it to reach the screen as a browser would.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://esign-provider.example/sign?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(VerifyASPWebReqAndSign.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(VerifyASPWebReqAndSign.class, intent).setup().get();
    }

    /** What the screen returned to the ASP, with the status expected. */
    private static Intent result(Activity screen, String status) {
        // Every outcome (success, cancel and refusal) finishes with RESULT_FIRST_USER, so only the
        // status extra tells them apart.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(status, result.getStringExtra("status"));
        return result;
    }

    private static Element esignResponse(String base64) throws Exception {
        // Decodes the base64 extra and parses the XML, returning the root element whose attributes
        // hold status and errCode.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(Base64.getDecoder().decode(base64))).getDocumentElement();
    }

    /** The face capture app's answer: PidData whose PID carries the face read. */
    private Intent faceCapture(String face) throws Exception {
        // Unlike the fingerprint device's PID_DATA extra, the face app's answer comes in the
        // response extra, with PID type FID.
        return new Intent().putExtra("response", pidData("FID", face));
    }
}
