/*
 * Runs MyDSC against the server's certificate data, seeded with issueCertificate, and works the
 * actions sheet each row opens. act() types remarks and taps an action, confirmAlert accepts the
 * question that follows, and the list then reloads with the status the server now holds. row()
 * reads a row's text once it is laid out. options() and act() idle the main looper after a tap, so
 * the sheet or alert is showing before the next step looks for it.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import standin.server.Account;
import standin.server.modules.Dsc;

/** The user's certificates (MyDSC) and the row actions: revoke, reissue, issue under another CCA root. */
public class DscCertificatesTest extends AppTest {

    @Test
    public void aCertificateIsRevoked() throws Exception {
        Account account = signIn("9190000011", "Kiran Desai");
        Dsc.Certificate certificate = dsc().issueCertificate(account.accountId, "Kiran Desai", "1", 2);
        MyDSC screen = openList(1);
        assertEquals("Class 3 Individual (Signature)", row(screen, 0, R.id.tv_md_item_certificate_details));
        // The valid-to date is the certificate's notAfter, written as dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(certificate.x509.getNotAfter()), row(screen, 0, R.id.tv_md_item_valid_to));
        assertEquals("Approved", row(screen, 0, R.id.tv_md_item_status));

        Dialog sheet = options(screen, 0);
        // This certificate's sheet hides the 2022 root action; after the move to 2014 in the next
        // test, the sheet shows the reverse.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_mdo_issue_root_2022).getVisibility());
        act(sheet, R.id.tv_mdo_revoke, "Key compromised");
        // The confirmation names the application id.
        confirmAlert("Do you want to revoke the DSC of application " + certificate.applicationId + "? A revoked certificate cannot be used again.");
        awaitToast("The certificate of application " + certificate.applicationId + " has been revoked.");
        // The list reloads by itself and shows the new status.
        await("the list again", () -> screen.adapter.getItemCount() == 1 && "Revoked".equals(row(screen, 0, R.id.tv_md_item_status)));
        // The server's own record changed too.
        assertEquals("Revoked", certificate.status);
        // A revoked row keeps its space but hides its options icon.
        assertEquals(View.INVISIBLE, screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_md_item_options).getVisibility());
    }

    @Test
    public void aCertificateMovesToAnotherRootAndIsReissued() throws Exception {
        Account account = signIn("9190000012", "Farah Sheikh");
        Dsc.Certificate certificate = dsc().issueCertificate(account.accountId, "Farah Sheikh", "3", 1);
        MyDSC screen = openList(1);

        act(options(screen, 0), R.id.tv_mdo_issue_root_2014, "Needed by the portal");
        confirmAlert("Do you want the DSC of application " + certificate.applicationId + " issued under CCA Root 2014?");
        // The status now notes the new root.
        await("the list again", () -> screen.adapter.getItemCount() == 1 && "Approved (CCA Root 2014)".equals(row(screen, 0, R.id.tv_md_item_status)));
        Dialog sheet = options(screen, 0);
        // Once the certificate is under 2014, that action is hidden and the 2022 one is offered.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_mdo_issue_root_2014).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_mdo_issue_root_2022).getVisibility());

        act(sheet, R.id.tv_mdo_reissue, "Token lost");
        confirmAlert("Do you want to reissue the DSC of application " + certificate.applicationId + "?");
        // The reissue adds a row: the new certificate above the old one.
        await("the list again", () -> screen.adapter.getItemCount() == 2);
        // The server's first certificate for the account is the new one, matching row 0.
        Dsc.Certificate reissued = dsc().certificates(account.accountId).get(0);
        assertEquals("Application ID: " + reissued.applicationId, row(screen, 0, R.id.tv_md_item_application_id));
        assertEquals("Reissue - Approved", row(screen, 0, R.id.tv_md_item_status));
        // The old row's status becomes "Reissued".
        assertEquals("Reissued", row(screen, 1, R.id.tv_md_item_status));
        // The new certificate keeps the old subject.
        assertEquals(certificate.x509.getSubjectX500Principal(), reissued.x509.getSubjectX500Principal());
    }

    private Dsc.Data dsc() {
        // Created from the server state when the state holds none yet.
        return server.state().of(Dsc.Data.class, () -> new Dsc.Data(server.state()));
    }

    private static MyDSC openList(int rows) {
        MyDSC screen = Robolectric.buildActivity(MyDSC.class).setup().get();
        // Waits for the given number of rows, as the list loads after setup.
        await("the certificates", () -> screen.adapter.getItemCount() == rows);
        return screen;
    }

    /** The text of a view in the list's row, laid out as on screen. */
    private static String row(MyDSC screen, int position, int id) {
        return text(AppTest.row(screen.recyclerView, position), id);
    }

    /** Taps the row's options icon: the sheet of the actions the server allows. */
    private static Dialog options(MyDSC screen, int position) {
        // Called only for its effect: it lays the row out, so the view holder below is there.
        row(screen, position, R.id.tv_md_item_status);
        screen.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_md_item_options).performClick();
        // Idling the main looper lets the sheet show before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void act(Dialog sheet, int action, String remarks) {
        ((TextView) sheet.findViewById(R.id.tie_mdo_remarks)).setText(remarks);
        sheet.findViewById(action).performClick();
        // Idling here lets the confirmation alert show before confirmAlert looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
