/*
 * Takes documents through the whole signing flow under Robolectric: Home's new-signature options,
 * PreviewActivity, InitializeESign, ESignGateway with the PIN, and ViewSignedDocument. Each step's
 * screen is built from the Intent the previous one started, found by nextStart. signedInWithPlan
 * sets up the server Account, the app's static plan fields and the preferences that pick the KYC
 * type and the signing mode, so it runs before Home is built. assertSignedAt opens the result with
 * OpenPDF and checks it with Bouncy Castle ASN.1. It recomputes the byte-range SHA-256, checks the
 * certificate chain against the server's CA, verifies the RSA signature over the signed
 * attributes, and checks the field and stamp rectangles. Server-side effects are read back from
 * the transactions and the Account.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.DragRectView;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.yalantis.ucrop.UCrop;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;

import standin.server.Account;
import standin.server.Signer;
import standin.server.State;
import standin.server.Transactions;
import standin.server.modules.Signing;

/**
 * Signing a PDF, a photo or a camera picture with the signing PIN, against the server stand-in: the
 * whole file signed on the server (signing mode 0) or prepared on the device with only its hash
 * signed (mode 1), and the rules around it: the PIN, a password-protected PDF, the plan gate.
 */
public class SigningTest extends AppTest {

    /**
     * Its SHA-256 is stored as the account's KYC PIN hash in signedInWithPlan, so it is the only
     * PIN the server accepts.
     */
    private static final String PIN = "246810";

    @Test
    public void signsAPdfOnTheServer() throws Exception {
        // Three signatures and signing mode "0", where the whole file goes to the server.
        Account account = signedInWithPlan("9120000001", 3, "0");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        PreviewActivity preview = preview(pickFromHome(home, R.id.ll_dashboard_ss_esign_document, pdf("contract.pdf", null)));
        // pdf always writes two pages, so a signed field on page 1 leaves page 2 for the stamp.
        assertEquals(2, preview.totalPages);
        // The box starts in the bottom left corner; dragged 100 right and 300 up.
        drag(preview.dragRectView, 65, preview.pageHeight - 35, 100, -300);
        ESignGateway gateway = initialize(started(preview, R.id.btn_preview_proceed, InitializeESign.class), "Approval");
        assertEquals(Signing.ASP_NAME, ((TextView) gateway.findViewById(R.id.tv_eg_asp_name_result)).getText().toString());
        Intent signed = signWithPin(gateway, PIN);

        File file = new File(signed.getStringExtra("signedDocPath"));
        String txn = signed.getStringExtra("txnId");
        // Signed files land under the app's external Documents folder as "Signed
        // PDF/<txnId>_signed.pdf".
        assertEquals(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Signed PDF/" + txn + "_signed.pdf"), file);
        // The field on page 1, the same appearance stamped on page 2, at the place the box was dragged to.
        assertSignedAt(file, null, 1, new float[]{100, 300, 230, 370}, 2);
        Transactions.Txn t = transactions().byId(txn);
        // "1" is a completed signing; the wrong-PIN test sees "2" after a refusal.
        assertEquals("1", t.status);
        assertEquals(0, t.signingMode);
        assertEquals("contract", t.fileName);
        // In mode 0 the server keeps a copy byte for byte equal to the file saved on the device.
        assertArrayEquals(Files.readAllBytes(file.toPath()), t.signedDocument);
        // Three signatures less one signing leaves two, on the server and in the app's static
        // count.
        assertEquals(2, account.signaturesLeft);

        ViewSignedDocument view = Robolectric.buildActivity(ViewSignedDocument.class, signed).setup().get();
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_vsp_share_via_email).getVisibility());
        assertEquals(2, eMudhraeSign.remainingSignatures);

        // A picked document named too short for its copy: the failure shows, and the screen is free again.
        InitializeESign failed = Robolectric.buildActivity(InitializeESign.class, initializeIntent(pdf("ab.pdf", null), null, 0, 2)
                .putExtra("documentPathType", "Uri").putExtra("documentPath", picked(pdf("ab.pdf", null)).toString())).setup().get();
        // perform is called straight on the screen built from the hand-made Intent, with no Home
        // in front of it.
        perform(failed, "Approval");
        awaitToast(context.getString(R.string.msg_exception));
        // After the failure the progress dialog is dismissed, so the screen can be used again.
        assertFalse(failed.progressDialog.isShowing());
    }

    @Test
    public void signsTheHashOfAPdfPreparedOnTheDevice() throws Exception {
        // One signature and signing mode "1", where the device prepares the file and sends only
        // its hash.
        Account account = signedInWithPlan("9120000002", 1, "1");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        PreviewActivity preview = preview(pickFromHome(home, R.id.ll_dashboard_ss_esign_document, pdf("minutes.pdf", null)));
        click(preview, R.id.btn_preview_sign_options);
        Dialog options = ShadowDialog.getLatestDialog();
        ((RadioGroup) options.findViewById(R.id.rg_so_sign_presence)).check(R.id.rb_so_selected_pages);
        ((EditText) options.findViewById(R.id.edt_so_page_number)).setText("99999999999");
        options.findViewById(R.id.btn_so_apply_changes).performClick();
        assertEquals("Page number entered does not exist in the document to be signed.", ShadowToast.getTextOfLatestToast());
        ((EditText) options.findViewById(R.id.edt_so_page_number)).setText("2");
        options.findViewById(R.id.btn_so_apply_changes).performClick();
        assertEquals("Page number(s) 2 will be Signed.", ShadowToast.getTextOfLatestToast());
        // The cache was cleared since Home made its folders.
        assertTrue(new File(context.getExternalCacheDir(), "Temp PDF").delete());
        ESignGateway gateway = initialize(started(preview, R.id.btn_preview_proceed, InitializeESign.class), "Minutes");
        Intent signed = signWithPin(gateway, PIN);

        // The file was prepared here and only its hash went to the server; the signature field is
        // named after the transaction and sits on page 2 alone, in the box's first place.
        String txn = gateway.txnId;
        File file = new File(signed.getStringExtra("signedDocPath"));
        assertEquals(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Signed PDF/" + txn + "_signed.pdf"), file);
        // The field name equals the transaction id, and the box is still at its default place on
        // page 2.
        assertEquals(txn, assertSignedAt(file, null, 2, new float[]{0, 0, 130, 70}));
        // The prepared temporary copy is removed once signing is done.
        assertFalse(new File(gateway.tempDocumentPath).exists());
        Transactions.Txn t = transactions().byId(txn);
        assertEquals("1", t.status);
        assertEquals(1, t.signingMode);
        // No document is stored for a mode 1 transaction, only what its hash signing produced.
        assertNull(t.document);
        // One signature used leaves zero.
        assertEquals(0, account.signaturesLeft);
        ViewSignedDocument view = Robolectric.buildActivity(ViewSignedDocument.class, signed).setup().get();
        assertEquals(View.GONE, view.findViewById(R.id.btn_vsp_share_via_email).getVisibility());
    }

    @Test
    public void signsAPhotoCroppedIntoAnA4Pdf() throws Exception {
        // Mode "0" with two signatures; the photo and camera options feed the cropper before a PDF
        // is made.
        signedInWithPlan("9120000003", 2, "0");
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // A camera picture goes to the cropper; a failed crop says why.
        clickOption(home, R.id.ll_dashboard_ss_esign_camera);
        // The camera is asked to write to EXTRA_OUTPUT, so the test writes a JPEG to Home's
        // photoUri the way a camera app would.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeImage(new FileOutputStream(home.photoUri.getPath()));
        // A RESULT_OK from the camera makes Home open the cropper on that same file.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(home.photoUri.getPath(), ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        // A RESULT_ERROR from the cropper shows the Throwable's message as a toast.
        shadowOf(home).receiveResult(crop.intent, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("The picture could not be read")));
        assertEquals("The picture could not be read", ShadowToast.getTextOfLatestToast());

        // A photo, cropped, becomes a one-page A4 PDF that is previewed and signed.
        File photo = new File(context.getExternalFilesDir(null), "photo.jpg");
        writeImage(new FileOutputStream(photo));
        clickOption(home, R.id.ll_dashboard_ss_esign_photo);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picked photo goes to the cropper too; the test writes the cropped image where the
        // cropper's output URI points.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked(photo)));
        crop = shadowOf(home).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        writeImage(new FileOutputStream(cropped.getPath()));
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // Home builds the PDF itself and starts the preview with a file path ("Path") instead of a
        // Uri.
        Intent previewIntent = nextStart(home, PreviewActivity.class);
        assertEquals("Path", previewIntent.getStringExtra("documentPathType"));
        // One A4 page, within half a point in each dimension.
        PdfReader made = new PdfReader(previewIntent.getStringExtra("documentPath"));
        assertEquals(1, made.getNumberOfPages());
        assertEquals(PageSize.A4.getWidth(), made.getPageSize(1).getWidth(), 0.5f);
        assertEquals(PageSize.A4.getHeight(), made.getPageSize(1).getHeight(), 0.5f);

        PreviewActivity preview = preview(previewIntent);
        Intent signed = signWithPin(initialize(started(preview, R.id.btn_preview_proceed, InitializeESign.class), "Receipt"), PIN);
        // A one-page document has no further pages, so no stamps are checked.
        assertSignedAt(new File(signed.getStringExtra("signedDocPath")), null, 1, new float[]{0, 0, 130, 70});
    }

    @Test
    public void aWrongPinIsRefusedAndTakesNoSignature() throws Exception {
        // Mode "0" with one signature, started straight at InitializeESign.
        Account account = signedInWithPlan("9120000004", 1, "0");
        ESignGateway gateway = initialize(initializeIntent(pdf("lease.pdf", null), null, 0, 2), "Lease");
        // "135790" is not the PIN whose hash the account holds.
        type(gateway, "135790");
        awaitToast("The PIN you entered is incorrect.");
        // After a refusal the sign button is usable again, no signature is used, and the
        // transaction is marked "2".
        assertTrue(gateway.performSignButton.isEnabled());
        assertEquals(1, account.signaturesLeft);
        assertEquals("2", transactions().byId(gateway.txnId).status);
        // The next try takes a new nonce; the right PIN signs.
        assertNotNull(signWithPin(gateway, PIN));
        assertEquals(0, account.signaturesLeft);
    }

    @Test
    public void aPasswordProtectedPdfAsksItsPasswordAndIsSignedOnTheDevice() throws Exception {
        // Mode "0" at first; the locked PDF must fail there and then be signed in mode "1".
        signedInWithPlan("9120000005", 2, "0");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The preview raises a password dialog before it lays out the page.
        PreviewActivity preview = preview(pickFromHome(home, R.id.ll_dashboard_ss_esign_document, pdf("salary.pdf", "s3cret")));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.tie_pdf_password)).setText("guess");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong password leaves the dialog open with an error alert; the right one closes it and
        // the pages load.
        assertEquals("Please enter correct password.", alertText());
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.tie_pdf_password)).setText("s3cret");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(ask.isShowing());
        assertEquals(2, preview.totalPages);

        // The server cannot open it without its password: it asks for the offline mode.
        perform(started(preview, R.id.btn_preview_proceed, InitializeESign.class), "Salary");
        awaitToast("This document is protected with a password. Sign it in the offline signing mode, which opens it with its password on your device.");

        // Switching the preference to mode "1" takes effect for the next InitializeESign built.
        PrefsHelper.putString(context, "__SIGNINGMODE__", "1");
        Intent signed = signWithPin(initialize(started(preview, R.id.btn_preview_proceed, InitializeESign.class), "Salary"), PIN);
        // The password must be given to open the signed file; the stamp on page 2 shows the second
        // page was handled too.
        assertSignedAt(new File(signed.getStringExtra("signedDocPath")), "s3cret".getBytes(), 1, new float[]{0, 0, 130, 70}, 2);
    }

    @Test
    public void thePlanGateRefusesSigning() throws Exception {
        // On the device: no plan and no signatures left, so no file is even asked for.
        Account account = signedInWithPlan("9120000006", 0, "0");
        // With no valid plan and no online subscription, Home refuses before it opens any picker.
        account.eSignPlanValid = false;
        eMudhraeSign.hasOnlineSubscription = false;
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        clickOption(home, R.id.ll_dashboard_ss_esign_document);
        assertEquals("You don't have any online subscription to perform signing. Please subscribe to a plan and proceed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // On the server, past the device's gate (from InitializeESign on), in either mode.
        for (int mode = 0; mode <= 1; mode++) {
            // Built straight from an Intent, so Home's gate is skipped and the server must refuse
            // in both modes.
            InitializeESign initialize = Robolectric.buildActivity(InitializeESign.class, initializeIntent(pdf("offer.pdf", null), null, mode, 2)).setup().get();
            perform(initialize, "Offer");
            awaitToast("You don't have any signatures left. Please subscribe to a plan and proceed.");
            assertNull(shadowOf(initialize).getNextStartedActivity());
            // No transaction is created for this account on either try.
            assertTrue(transactions().all().stream().noneMatch(t -> account.accountId.equals(t.accountId)));
            // Clearing the toasts makes the second pass wait for its own refusal instead of
            // matching the first.
            ShadowToast.reset();
        }
    }

    // ---- the steps of the job, as a user takes them ----

    /**
     * A signed-in account with the KYC PIN, a plan with signatures left and the signing mode chosen;
     * the app's fields as the dashboard copies them from the account (screens started past Home).
     */
    private Account signedInWithPlan(String mobile, int signatures, String signingMode) {
        // The name ends in the mobile's last four digits, e.g. "9120000001" gives "Signer 0001",
        // which matches the CN prefix assertSignedAt checks.
        Account account = signIn(mobile, "Signer " + mobile.substring(6));
        account.kycPinHash = State.sha256Hex(PIN);
        account.eSignPlanValid = true;
        account.signaturesLeft = signatures;
        // The screens read these static plan fields, which Home's dashboard would otherwise have
        // set from the account.
        eMudhraeSign.hasOnlineSubscription = true;
        eMudhraeSign.hasOrganizationSubscription = false;
        eMudhraeSign.isCreditPlan = false;
        eMudhraeSign.isTrialPlan = false;
        eMudhraeSign.remainingSignatures = signatures;
        // The signing mode is read from preferences as the string "0" or "1".
        PrefsHelper.putString(context, "__KYCTYPE__", "1");
        PrefsHelper.putString(context, "__SIGNINGMODE__", signingMode);
        return account;
    }

    /**
     * The new-signature button opens a dialog of source options, and the chosen option is clicked
     * in it.
     */
    private static void clickOption(Home home, int option) {
        click(home, R.id.fab_new_signature);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** Picks the file in the picker that Home's option opens, and returns the preview Home starts. */
    private Intent pickFromHome(Home home, int option, File file) {
        clickOption(home, option);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The document option opens the system document picker; its result carries the picked Uri
        // back to Home.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked(file)));
        return nextStart(home, PreviewActivity.class);
    }

    /**
     * Each poll lets 20 ms pass; the loop stops once the page has a height or passwordError
     * differs from the text "null".
     */
    private static PreviewActivity preview(Intent intent) {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The box is set up once the page is laid out; a PDF with a password waits for it first.
        await("the page laid out", () -> {
            pass(Duration.ofMillis(20));
            return preview.pageHeight > 0 || !preview.passwordError.equals("null");
        });
        return preview;
    }

    /**
     * Down, move and up use the same end point, 50 ms apart, so the box moves by exactly (dx, dy).
     */
    private static void drag(DragRectView view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The screen started by clicking the view, built from its intent. */
    private static <T extends Activity> T started(Activity from, int id, Class<T> screen) {
        // The click must start the screen; nextStart waits for it and the activity is built from
        // that Intent.
        click(from, id);
        return Robolectric.buildActivity(screen, nextStart(from, screen)).setup().get();
    }

    private static ESignGateway initialize(Intent intent, String reason) {
        return initialize(Robolectric.buildActivity(InitializeESign.class, intent).setup().get(), reason);
    }

    /** Starts the signing: ESignGateway comes next. */
    private static ESignGateway initialize(InitializeESign initialize, String reason) {
        perform(initialize, reason);
        return Robolectric.buildActivity(ESignGateway.class, nextStart(initialize, ESignGateway.class)).setup().get();
    }

    /**
     * Chooses eSign with the PIN where the screen offers Aadhaar eSign too (once Home's dashboard has
     * reported the plan, which covers both), gives the place and the reason and taps Perform Sign
     * (taps within a second of the last are ignored).
     */
    private static void perform(InitializeESign initialize, String reason) {
        // The signing-type choice shows only when the screen also offers Aadhaar eSign; otherwise
        // eSign with the PIN is the only way.
        if (initialize.findViewById(R.id.ll_ie_signing_type).getVisibility() == View.VISIBLE) {
            click(initialize, R.id.rb_ie_st_esign);
        }
        ((EditText) initialize.findViewById(R.id.edt_ie_location)).setText("Chennai");
        ((EditText) initialize.findViewById(R.id.edt_ie_reason)).setText(reason);
        pass(Duration.ofSeconds(1));
        click(initialize, R.id.btn_ie_perform_sign);
    }

    /**
     * The agreement switch must be on along with the PIN before Perform Sign goes ahead.
     */
    private static void type(ESignGateway gateway, String pin) {
        ((EditText) gateway.findViewById(R.id.pin_view_main)).setText(pin);
        ((SwitchCompat) gateway.findViewById(R.id.sc_eg_agreement)).setChecked(true);
        click(gateway, R.id.btn_eg_perform_sign);
    }

    /** Signs with the PIN and returns the ViewSignedDocument the gateway starts. */
    private static Intent signWithPin(ESignGateway gateway, String pin) {
        type(gateway, pin);
        return nextStart(gateway, ViewSignedDocument.class);
    }

    /**
     * Started intents for other screens are taken off the queue and skipped; the one-slot array
     * lets the lambda store its match.
     */
    private static Intent nextStart(Activity from, Class<?> screen) {
        Intent[] started = new Intent[1];
        await(screen.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * The text of the app's own alert layout in the latest dialog.
     */
    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg)).getText().toString();
    }

    // ---- files and checks ----

    /** A two-page A4 PDF, with a user password when one is given. */
    private File pdf(String name, String password) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        document.add(new Paragraph("Page one of " + name));
        document.newPage();
        document.add(new Paragraph("Page two of " + name));
        document.close();
        return file;
    }

    /**
     * A plain blue 400 by 300 JPEG at quality 90; the stream is closed here.
     */
    private static void writeImage(java.io.OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Checks the file's one signature: its PKCS#7 signs the SHA-256 of the file's byte range, which
     * covers the whole file, with a certificate in the signer's name that the stand-in's CA issued;
     * its field is on the page at the place given, and the same place is stamped on the further
     * pages. Returns the field name.
     */
    private static String assertSignedAt(File file, byte[] password, int page, float[] place, int... stampPages) throws Exception {
        byte[] pdf = Files.readAllBytes(file.toPath());
        PdfReader reader = new PdfReader(pdf, password);
        AcroFields fields = reader.getAcroFields();
        // Exactly one signed field; its signature must cover the whole document.
        assertEquals(1, fields.getSignedFieldNames().size());
        String name = fields.getSignedFieldNames().get(0);
        assertTrue(fields.signatureCoversWholeDocument(name));

        PdfDictionary signature = fields.getSignatureDictionary(name);
        PdfArray range = signature.getAsArray(PdfName.BYTERANGE);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The two byte ranges leave out only the Contents hex, and the second ends at the file's
        // end, so the digest covers everything else.
        sha256.update(pdf, range.getAsNumber(0).intValue(), range.getAsNumber(1).intValue());
        sha256.update(pdf, range.getAsNumber(2).intValue(), range.getAsNumber(3).intValue());
        byte[] digest = sha256.digest();
        assertEquals(pdf.length, range.getAsNumber(2).intValue() + range.getAsNumber(3).intValue());

        byte[] contents = signature.getAsString(PdfName.CONTENTS).getOriginalBytes();
        SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(new ASN1InputStream(contents).readObject()).getContent());
        // The CA comes from the server's Signer state; whichever certificate in the set is not the
        // CA is taken as the signing one.
        X509Certificate ca = server.state().of(Signer.class, Signer::new).caCertificate;
        X509Certificate signing = null;
        for (int i = 0; i < signedData.getCertificates().size(); i++) {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(signedData.getCertificates().getObjectAt(i).toASN1Primitive().getEncoded()));
            signing = certificate.equals(ca) ? signing : certificate;
        }
        // verify throws unless the CA's key signed the certificate.
        signing.verify(ca.getPublicKey());
        assertTrue(signing.getSubjectX500Principal().getName().startsWith("CN=Signer "));
        SignerInfo signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        byte[] signedDigest = null;
        // The messageDigest signed attribute must equal the digest computed from the file's
        // ranges.
        for (int i = 0; i < signer.getAuthenticatedAttributes().size(); i++) {
            Attribute attribute = Attribute.getInstance(signer.getAuthenticatedAttributes().getObjectAt(i));
            if (attribute.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) {
                signedDigest = ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets();
            }
        }
        assertArrayEquals(digest, signedDigest);
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(signing.getPublicKey());
        // The RSA signature is over the DER encoding of the signed attributes, not over the file's
        // digest directly.
        check.update(signer.getAuthenticatedAttributes().getEncoded(ASN1Encoding.DER));
        assertTrue(check.verify(signer.getEncryptedDigest().getOctets()));

        // The position is the page number, then lower-left x and y, then upper-right x and y.
        float[] position = fields.getFieldPositions(name);
        assertArrayEquals(new float[]{page, place[0], place[1], place[2], place[3]}, position, 0.5f);
        for (int stampPage : stampPages) {
            // The stamp is taken as the page's last annotation, and its Rect must equal the
            // signature field's place.
            PdfArray annotations = reader.getPageN(stampPage).getAsArray(PdfName.ANNOTS);
            PdfDictionary stamp = annotations.getAsDict(annotations.size() - 1);
            assertEquals(PdfName.STAMP, stamp.getAsName(PdfName.SUBTYPE));
            float[] rect = {0, 0, 0, 0};
            for (int i = 0; i < 4; i++) {
                rect[i] = stamp.getAsArray(PdfName.RECT).getAsNumber(i).floatValue();
            }
            assertArrayEquals(place, rect, 0.5f);
        }
        return name;
    }
}
