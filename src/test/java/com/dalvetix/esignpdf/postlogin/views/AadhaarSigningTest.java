/*
 * Runs the subscriber's own signing path with an Aadhaar OTP. fromHome loads Home until its
 * dashboard shows, writes a PDF, drives InitializeESign to Perform Sign, and builds ESignGateway
 * from the Intent it starts; the gateway's txnId names the server transaction. Each test asks for
 * an OTP with a typed value or the account's linked Aadhaar, enters the OTP the server last sent,
 * and checks the signed file, the transaction's status and the account's remaining signatures. The
 * linked case relies on static fields the dashboard fills, which the After method empties.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.Account;
import standin.server.Transactions;

/**
 * Signing the subscriber's uploaded document with Aadhaar OTP (ESignGateway's Aadhaar branch), typed or linked,
 * chosen on InitializeESign as the dashboard's report of the account's plan and signatures offers it.
 */
public class AadhaarSigningTest extends AppTest {

    @Test
    public void signsTheUploadedDocumentWithAnAadhaarOtp() throws Exception {
        Account account = signIn("9130000001", "Asha Verma");
        ESignGateway gateway = fromHome(account);
        Transactions.Txn txn = transactions().byId(gateway.txnId);

        askOtp(gateway, "285139467021");
        // The success text shows the OTP's mobile number masked to its last four digits, here 0101
        // of 9130000101.
        assertTrue(gateway.otpSuccessText.getText().toString().contains("XXXXXX0101"));
        click(gateway, R.id.chkbox_eg_ae_aadhaar_agreement);
        giveAadhaarConsent(gateway);
        gateway.otpInput.setText(server.lastOtp("9130000101"));
        click(gateway, R.id.btn_eg_perform_sign);

        // A successful signing opens ViewSignedDocument with the signed file's path.
        Intent viewer = awaitStarted(gateway);
        assertEquals(ViewSignedDocument.class.getName(), viewer.getComponent().getClassName());
        PdfReader signed = new PdfReader(viewer.getStringExtra("signedDocPath"));
        AcroFields fields = signed.getAcroFields();
        // Signed as the PIN path signs: the field named after the transaction, the reason and place given.
        PdfPKCS7 signature = fields.verifySignature(txn.id);
        assertTrue(signature.verify());
        assertTrue(signature.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=Asha Verma"));
        assertEquals("Tenancy|Pune", signature.getReason() + "|" + signature.getLocation());
        assertEquals("1", txn.status);
        // The one signature fromHome granted has been used up.
        assertEquals(0, account.signaturesLeft);
    }

    @Test
    public void aWrongOtpIsRefusedAndTheDocumentStaysUnsigned() throws Exception {
        Account account = signIn("9130000002", "Asha Verma");
        ESignGateway gateway = fromHome(account);

        // A 16-digit value instead of a 12-digit number; the OTP still goes to the same mobile
        // number.
        askOtp(gateway, "9128513946702154");
        click(gateway, R.id.chkbox_eg_ae_aadhaar_agreement);
        giveAadhaarConsent(gateway);
        // One more than the real OTP, wrapped to six digits (482913 becomes 482914, 999999 becomes
        // 000000), so it can never match.
        gateway.otpInput.setText(String.format("%06d", (Integer.parseInt(server.lastOtp("9130000101")) + 1) % 1000000));
        click(gateway, R.id.btn_eg_perform_sign);

        awaitToast("Invalid OTP value.");
        // The sign button is enabled again so the user can retry.
        assertTrue(gateway.performSignButton.isEnabled());
        // The server marks the failed transaction "2", and no signature is charged.
        assertEquals("2", transactions().byId(gateway.txnId).status);
        assertEquals(1, account.signaturesLeft);
    }

    @Test
    public void signsWithTheAadhaarLinkedToTheAccountAsTheDashboardReportsIt() throws Exception {
        Account account = signIn("9180001006", "Kavya Menon");
        // Set before Home loads, so the dashboard's report carries the link.
        account.aadhaarNumber = "582047316954";
        account.uidToken = "UT" + server.state().hex(16);
        ESignGateway gateway = fromHome(account);
        // The shared aadhaarNumber holds the UID token from the report, not the Aadhaar number
        // itself.
        assertEquals(account.uidToken, eMudhraeSign.aadhaarNumber);
        // Only the last four digits of the linked number are shown: 582047316954 appears as XXXX
        // XXXX 6954.
        assertEquals("XXXX XXXX 6954", ((TextView) gateway.findViewById(R.id.tv_eg_ae_aadhaar_no)).getText().toString());
        // No number is typed; the OTP request uses the linked one.
        click(gateway, R.id.btn_eg_ae_get_aadhaar_otp);
        await("the Aadhaar OTP", () -> gateway.otpSuccessText.getVisibility() == View.VISIBLE);
        click(gateway, R.id.chkbox_eg_ae_aadhaar_agreement);
        giveAadhaarConsent(gateway);
        gateway.otpInput.setText(server.lastOtp("9180000101"));
        click(gateway, R.id.btn_eg_perform_sign);

        assertEquals(ViewSignedDocument.class.getName(), awaitStarted(gateway).getComponent().getClassName());
        assertEquals("Kavya Menon", transactions().byId(gateway.txnId).signerName);
    }

    /** The dashboard of the next test's account reports its own link (none). */
    @After
    public void forgetTheLinkedAadhaar() {
        eMudhraeSign.aadhaarNumber = "";
        eMudhraeSign.aadhaarLastDigits = "";
    }

    /**
     * Home and its dashboard, then InitializeESign as PreviewActivity starts it for a PDF, with a
     * signature left on the account: Aadhaar eSign by OTP is offered and chosen; Perform Sign uploads
     * the file (v4_0/performeSign) with the place and reason given, and ESignGateway comes next.
     */
    private ESignGateway fromHome(Account account) throws Exception {
        account.signaturesLeft = 1;
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        // InitializeESign is opened only after this wait, once the dashboard has shown its
        // content.
        await("the dashboard", () -> dashboard.contentLayout.getVisibility() == View.VISIBLE);
        // Written under the app's external files directory and passed to InitializeESign by File.
        File file = new File(context.getExternalFilesDir(null), "agreement.pdf");
        Files.write(file.toPath(), pdf("Rental agreement"));
        InitializeESign initialize = Robolectric.buildActivity(InitializeESign.class, initializeIntent(file, null, 0, 1)).setup().get();
        assertEquals(View.VISIBLE, initialize.findViewById(R.id.ll_ie_signing_type).getVisibility());
        assertTrue(((RadioButton) initialize.findViewById(R.id.rb_ie_st_aadhaar_esign)).isChecked());
        ((TextView) initialize.findViewById(R.id.edt_ie_location)).setText("Pune");
        ((TextView) initialize.findViewById(R.id.edt_ie_reason)).setText("Tenancy");
        // Lets a second of test time pass after the fields are filled and before Perform Sign is
        // tapped.
        pass(Duration.ofSeconds(1));
        click(initialize, R.id.btn_ie_perform_sign);
        return Robolectric.buildActivity(ESignGateway.class, awaitStarted(initialize)).setup().get();
    }

    /**
     * The same Aadhaar field takes either a 12-digit number or a 16-digit value, and the OTP is
     * awaited before returning.
     */
    private void askOtp(ESignGateway gateway, String aadhaarOrVid) {
        ((TextView) gateway.findViewById(R.id.tie_eg_ae_aadhaar_no)).setText(aadhaarOrVid);
        click(gateway, R.id.btn_eg_ae_get_aadhaar_otp);
        await("the Aadhaar OTP", () -> gateway.otpSuccessText.getVisibility() == View.VISIBLE);
    }
}
