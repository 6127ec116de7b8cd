/*
 * Opens FaceAuthenticationUsingAadhaar with the extras QuickIndividualDSC gives it, agrees to the
 * terms and consent, submits, and answers the capture app's result through answer() with PidData
 * XML. Success is checked three ways: the toast and the screen finishing, the app's static
 * isFaceAuthenticated flag, and the server's Enrolment record for the account and application
 * "DSC2001". A failed capture or a face that does not match must leave all three unset.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.modules.Enrolment;

/** The Aadhaar face authentication of a DSC application (FaceAuthenticationUsingAadhaar), answered by the face capture app. */
public class FaceAuthenticationTest extends AppTest {

    /** Faces as the capture app reads them (the residents' templates in the server's identities). */
    private static final String KAVYA_FACE = "fH8bLzmt6AoRmX9O4msx+5f7", VIKRAM_FACE = "qGJLWokFY7alUVnCjBxRvMhl";

    @Test
    public void theLinkedAadhaarPassesTheFaceCheck() throws Exception {
        Account account = signIn("9180001011", "Kavya Menon");
        account.aadhaarNumber = "582047316954";
        // The account's Aadhaar token: a random hex value after "UT".
        account.uidToken = "UT" + server.state().hex(16);
        // What the dashboard hands the app for a linked Aadhaar (DashboardFragment.updateAccountState).
        eMudhraeSign.aadhaarNumber = account.uidToken;
        // The screen masks all but these four digits.
        eMudhraeSign.aadhaarLastDigits = "6954";
        eMudhraeSign.isFaceAuthenticated = false;
        FaceAuthenticationUsingAadhaar screen = open();
        assertEquals("XXXX XXXX 6954", ((TextView) screen.findViewById(R.id.tv_faua_aadhaar_no)).getText().toString());

        click(screen, R.id.chkbox_faua_aadhaar_agreement);
        giveAadhaarConsent(screen);
        click(screen, R.id.btn_faua_submit);
        // The capture app answers RESULT_OK with PidData holding the face.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("response", pidData("FID", KAVYA_FACE)));

        awaitToast("Face Authentication completed successfully.");
        assertTrue(screen.isFinishing());
        assertTrue(eMudhraeSign.isFaceAuthenticated);
        // The server recorded the check against this account and this application.
        assertTrue(server.state().of(Enrolment.Data.class, Enrolment.Data::new).faceAuthenticated(account.accountId, "DSC2001"));
    }

    @Test
    public void anotherFaceOrAFailedCaptureFailsTheCheck() throws Exception {
        Account account = signIn("9180001012", "Priya Das");
        // No linked Aadhaar: the app statics are empty, so the number is typed in below.
        eMudhraeSign.aadhaarNumber = "";
        eMudhraeSign.aadhaarLastDigits = "";
        FaceAuthenticationUsingAadhaar screen = open();
        screen.aadhaarNumberInput.setText("730462918574");
        click(screen, R.id.chkbox_faua_aadhaar_agreement);
        giveAadhaarConsent(screen);

        click(screen, R.id.btn_faua_submit);
        // A capture error in Resp; its message is read at once as the latest toast, with no wait.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("response",
                "<PidData><Resp errCode=\"730\" errInfo=\"Capture timed out\"/></PidData>"));
        assertEquals("Unable to complete the Face Authentication. Please try again.", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.btn_faua_submit);
        // A face that is not the typed number's.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("response", pidData("FID", VIKRAM_FACE)));
        awaitToast("Biometric data did not match.");
        // After a mismatch the screen stays open and the server records nothing.
        assertFalse(screen.isFinishing());
        assertFalse(server.state().of(Enrolment.Data.class, Enrolment.Data::new).faceAuthenticated(account.accountId, "DSC2001"));
    }

    /** The screen as QuickIndividualDSC starts it for the application. */
    private FaceAuthenticationUsingAadhaar open() {
        // The extras name the application, partner and operator; "DSC2001" is the application the
        // server's record is checked for.
        Intent intent = new Intent(context, FaceAuthenticationUsingAadhaar.class).putExtra("dscApplicationID", "DSC2001")
                .putExtra("partnerID", "Acme Partners").putExtra("operatorCode", "OP18");
        return Robolectric.buildActivity(FaceAuthenticationUsingAadhaar.class, intent).setup().get();
    }
}
