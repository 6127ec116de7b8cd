package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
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

import standin.server.Account;
import standin.server.Transactions;

/** Signing the subscriber's uploaded document with Aadhaar OTP (ESignGateway's Aadhaar branch), typed or linked. */
public class AadhaarSigningTest extends AppTest {

    @Test
    public void signsTheUploadedDocumentWithAnAadhaarOtp() throws Exception {
        Account account = signIn("9130000001", "Asha Verma");
        Transactions.Txn txn = upload(account);
        ESignGateway gateway = openGateway(txn);

        askOtp(gateway, "285139467021");
        assertTrue(gateway.otpSuccessText.getText().toString().contains("XXXXXX0101"));
        click(gateway, R.id.chkbox_eg_ae_aadhaar_agreement);
        giveAadhaarConsent(gateway);
        gateway.otpInput.setText(server.lastOtp("9130000101"));
        click(gateway, R.id.btn_eg_perform_sign);

        Intent viewer = awaitStarted(gateway);
        assertEquals(ViewSignedDocument.class.getName(), viewer.getComponent().getClassName());
        PdfReader signed = new PdfReader(viewer.getStringExtra("signedDocPath"));
        AcroFields fields = signed.getAcroFields();
        PdfPKCS7 signature = fields.verifySignature(fields.getSignatureTypes().keySet().iterator().next());
        assertTrue(signature.verify());
        assertTrue(signature.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=Asha Verma"));
        assertEquals("1", txn.status);
        assertEquals(0, account.signaturesLeft);
    }

    @Test
    public void aWrongOtpIsRefusedAndTheDocumentStaysUnsigned() throws Exception {
        Account account = signIn("9130000002", "Asha Verma");
        Transactions.Txn txn = upload(account);
        ESignGateway gateway = openGateway(txn);

        askOtp(gateway, "9128513946702154");
        click(gateway, R.id.chkbox_eg_ae_aadhaar_agreement);
        giveAadhaarConsent(gateway);
        gateway.otpInput.setText(String.format("%06d", (Integer.parseInt(server.lastOtp("9130000101")) + 1) % 1000000));
        click(gateway, R.id.btn_eg_perform_sign);

        awaitToast("Invalid OTP value.");
        assertTrue(gateway.performSignButton.isEnabled());
        assertEquals("2", txn.status);
        assertEquals(1, account.signaturesLeft);
    }

    @Test
    public void signsWithTheAadhaarLinkedToTheAccountAsTheDashboardReportsIt() throws Exception {
        Account account = signIn("9180001006", "Kavya Menon");
        account.aadhaarNumber = "582047316954";
        account.uidToken = "UT" + server.state().hex(16);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        await("the dashboard", () -> dashboard.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals(account.uidToken, eMudhraeSign.aadhaarNumber);

        Transactions.Txn txn = upload(account);
        ESignGateway gateway = openGateway(txn);
        assertEquals("XXXX XXXX 6954", ((TextView) gateway.findViewById(R.id.tv_eg_ae_aadhaar_no)).getText().toString());
        click(gateway, R.id.btn_eg_ae_get_aadhaar_otp);
        await("the Aadhaar OTP", () -> gateway.otpSuccessText.getVisibility() == View.VISIBLE);
        click(gateway, R.id.chkbox_eg_ae_aadhaar_agreement);
        giveAadhaarConsent(gateway);
        gateway.otpInput.setText(server.lastOtp("9180000101"));
        click(gateway, R.id.btn_eg_perform_sign);

        assertEquals(ViewSignedDocument.class.getName(), awaitStarted(gateway).getComponent().getClassName());
        assertEquals("Kavya Menon", txn.signerName);
    }

    /** The dashboard of the next test's account reports its own link (none). */
    @After
    public void forgetTheLinkedAadhaar() {
        eMudhraeSign.aadhaarNumber = "";
        eMudhraeSign.aadhaarLastDigits = "";
    }

    /** The document InitializeESign uploaded (v4_0/performeSign), with a signature left in the plan. */
    private Transactions.Txn upload(Account account) {
        account.signaturesLeft = 1;
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Signed PDF").mkdirs();
        return server.state().of(Transactions.class, Transactions::new).open(server.state(), account.accountId,
                "ESIGN", "eSign", "", pdf("Rental agreement"), null);
    }

    /** ESignGateway as InitializeESign starts it for an upload signed with Aadhaar OTP. */
    private ESignGateway openGateway(Transactions.Txn txn) {
        Intent intent = new Intent(context, ESignGateway.class)
                .putExtra("aspId", txn.aspId).putExtra("aspName", txn.aspName).putExtra("txnId", txn.id)
                .putExtra("responseURL", txn.responseUrl).putExtra("responseCode", txn.responseCode)
                .putExtra("noOfDocURL", "1").putExtra("initiatedFrom", "Subscriber").putExtra("screenName", "InitializeESign")
                .putExtra("signingMode", 0).putExtra("signingType", "2").putExtra("pidType", "O");
        return Robolectric.buildActivity(ESignGateway.class, intent).setup().get();
    }

    private void askOtp(ESignGateway gateway, String aadhaarOrVid) {
        ((TextView) gateway.findViewById(R.id.tie_eg_ae_aadhaar_no)).setText(aadhaarOrVid);
        click(gateway, R.id.btn_eg_ae_get_aadhaar_otp);
        await("the Aadhaar OTP", () -> gateway.otpSuccessText.getVisibility() == View.VISIBLE);
    }
}
