/*
 * Robolectric tests for the KYC upload screen, the rejected-documents screen and
 * ESignAuthentication, where the test answers every outside activity the screens start. Each
 * helper takes the next intent the screen started for a result, checks its action or component,
 * writes a generated JPEG or PDF where the screen expects it, and returns a result; the helpers
 * consume those intents in the order the screen started them, so calls must follow the screen's
 * flow: camera then crop, picker then password dialog. After an upload the tests read what the
 * server holds for each document type id and compare image widths or raw bytes with what was
 * given. The authentication tests check the KYC PIN and OTP one at a time against the server.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.google.android.material.textfield.TextInputEditText;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.server.Account;
import standin.server.State;
import standin.server.modules.Kyc;

/**
 * KYC documents, against the server stand-in: the first upload (photo, PAN, address proof
 * with its type), the re-upload of what the reviewer rejected, the KYC PIN check with an OTP, and the
 * rules they rest on. The camera, the gallery, the document picker and UCropActivity are answered
 * here, as the device would. Mobile numbers 915xxxxxxx.
 */
public class KycDocumentsTest extends AppTest {

    /**
     * The KYC module's data in the server's shared state, looked up by its class with the
     * constructor as the factory; rejections are seeded and uploads read back through it.
     */
    private Kyc.Data data() {
        return server.state().of(Kyc.Data.class, Kyc.Data::new);
    }

    @Test
    public void firstUploadSendsThePhotoAndEachDocumentWithItsType() throws Exception {
        Account account = signIn("9150000001", "Asha Rao");
        // Offline, the screen says so and offers a retry, which loads the list once the connection is back.
        NetworkInfo connected = goOffline();
        UploadDocuments upload = Robolectric.buildActivity(UploadDocuments.class).setup().get();
        // The progress bar is hidden, so the screen started no request while offline.
        assertEquals(View.GONE, upload.progressBar.getVisibility());
        assertEquals(context.getString(R.string.msg_no_internet), upload.errorMessageView.getText().toString());
        connectivity().setActiveNetworkInfo(connected);
        upload.retryButton.performClick();
        await("the document list", () -> upload.mainScrollView.getVisibility() == View.VISIBLE);
        // Two rows: the PAN at position 0 and the address proof at position 1, as the taps below
        // rely on.
        assertEquals(2, upload.documentsAdapter.getItemCount());

        // The photo, from the camera, cropped.
        click(upload, R.id.tv_ud_add_or_edit_photo);
        choose(R.id.tv_cut_bs_capture_a_photo);
        // The photo is written to the path the screen chose for the camera, then passed through
        // the crop.
        camera(upload, upload.cameraImagePath, 400, 500);

        // The address proof: its type first, then a photo of it; then again, as a passport, which
        // takes the first one's place, so the PAN is still missing.
        addressProof(upload, 0, 300, 200);
        // Type position 1 is the passport; the server later holds type id "2" with the 600-wide
        // photo, showing this pick replaced the 300-wide one.
        addressProof(upload, 1, 600, 400);
        assertEquals("Passport", text(row(upload.documentsRecyclerView, 1), R.id.tv_ud_item_doc_type));
        click(upload, R.id.btn_upload_docs);
        // Upload is refused while any required row, here the PAN, has no file.
        assertEquals("Please upload all the required Documents.", ShadowToast.getTextOfLatestToast());

        // The PAN card as a PDF from the document picker: a protected one is attached once its
        // password opens it, and then replaced by an open one.
        tapRow(upload.documentsRecyclerView, 0, R.id.fl_ud_item_actions);
        choose(R.id.tv_cut_bs_upload_document);
        // A protected PDF opens the password dialog; the file is attached only after the right
        // password.
        pick(upload, "application/pdf", protectedPdf("pan-1234"));
        enterPassword("pan-1234");
        assertEquals(View.VISIBLE, row(upload.documentsRecyclerView, 0).findViewById(R.id.tv_ud_item_file_name).getVisibility());
        tapRow(upload.documentsRecyclerView, 0, R.id.fl_ud_item_actions);
        choose(R.id.tv_cut_bs_upload_document);
        byte[] pan = pdf("PAN card");
        // An open PDF needs no password; its bytes are kept to compare with what the server
        // stores.
        pick(upload, "application/pdf", pan);

        click(upload, R.id.btn_upload_docs);
        awaitToast("Documents Uploaded Successfully.");
        assertTrue(upload.isFinishing());
        Map<String, Kyc.Document> held = data().documents(account.accountId);
        // Type "3" holds the photo, still 400 wide after the crop.
        assertEquals(400, image(held.get("3").files.get(0).body).getWidth());
        // The PAN has no type id, and its bytes arrive unchanged from the picked file.
        assertNull(held.get("1").typeId);
        assertArrayEquals(pan, held.get("1").files.get(0).body);
        assertEquals("2", held.get("2").typeId);
        assertEquals(600, image(held.get("2").files.get(0).body).getWidth());
    }

    @Test
    public void rejectedDocumentsAreUploadedAgainAndNoLongerRejected() throws Exception {
        Account account = signIn("9150000002", "Ravi Kumar");
        // Marks types "3" and "1" as rejected, which the screen below shows as the photo and the
        // PAN.
        data().reject(account.accountId, "3", "1");
        // Offline first: the retry loads the screen once the connection is back.
        NetworkInfo connected = goOffline();
        UploadRejectDocs screen = Robolectric.buildActivity(UploadRejectDocs.class).setup().get();
        assertEquals(context.getString(R.string.msg_no_internet), screen.errorText.getText().toString());
        connectivity().setActiveNetworkInfo(connected);
        screen.retryButton.performClick();
        await("the rejected documents", () -> screen.contentScrollView.getVisibility() == View.VISIBLE);
        // The screen stores the rejected type ids in this app-wide field once loaded.
        assertEquals("1,3", eMudhraeSign.rejectedDocTypes);
        assertEquals(View.VISIBLE, screen.userPhotoLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.panLayout.getVisibility());
        // The address proof was not rejected, so its section stays hidden.
        assertEquals(View.GONE, screen.addressProofLayout.getVisibility());

        click(screen, R.id.tv_urd_add_or_edit_photo);
        choose(R.id.tv_cut_bs_upload_photo);
        // A gallery pick goes straight to the crop, with no camera step.
        pick(screen, "image/*", jpeg(400, 500));
        crop(screen, 400, 500);

        // PAN front, back, then the front again: the new front replaces the front, the back stays.
        click(screen, R.id.rl_urd_pan_file_one);
        choose(R.id.tv_cut_bs_capture_a_photo);
        camera(screen, screen.cameraImagePath, 300, 200);
        click(screen, R.id.rl_urd_pan_file_two);
        choose(R.id.tv_cut_bs_upload_document);
        pick(screen, "image/*", jpeg(310, 200));
        crop(screen, 310, 200);
        click(screen, R.id.rl_urd_pan_file_one);
        choose(R.id.tv_cut_bs_capture_a_photo);
        camera(screen, screen.cameraImagePath, 320, 200);

        click(screen, R.id.btn_urd_proceed);
        awaitToast("Photo and Document Uploaded Successfully.");
        assertTrue(screen.isFinishing());
        // A successful upload empties the field and the server's rejected list.
        assertEquals("", eMudhraeSign.rejectedDocTypes);
        assertTrue(data().rejected(account.accountId).isEmpty());
        Kyc.Document panCard = data().documents(account.accountId).get("1");
        // The front is the last capture (320 wide, not 300); the back (310) is still at index 1.
        assertEquals(320, image(panCard.files.get(0).body).getWidth());
        assertEquals(310, image(panCard.files.get(1).body).getWidth());
        assertEquals(400, image(data().documents(account.accountId).get("3").files.get(0).body).getWidth());
    }

    @Test
    public void passwordOfAProtectedPdfIsAskedForAndSentWithItAndACancelledBackPickSendsNoBack() throws Exception {
        Account account = signIn("9150000003", "Kiran Das");
        // Rejects the PAN ("1") and the address proof ("2").
        data().reject(account.accountId, "1", "2");
        UploadRejectDocs screen = startRejected();

        // The PAN as a password-protected PDF: a wrong password is refused and asked again.
        click(screen, R.id.rb_urd_pan_ft_pdf);
        click(screen, R.id.rl_urd_pan_file_one);
        byte[] pan = protectedPdf("pan-1234");
        pick(screen, "application/pdf", pan);
        enterPassword("1234");
        assertEquals("Please enter valid Password.", ShadowToast.getTextOfLatestToast());
        // A wrong password attaches nothing and leaves a dialog open, so the next enterPassword
        // types into it.
        assertTrue(screen.panFiles.isEmpty());
        enterPassword("pan-1234");
        assertEquals(1, screen.panFiles.size());

        // The address proof's type and front; the back pick is cancelled.
        screen.addressProofDocTypeSpinner.setSelection(Arrays.asList(screen.addressProofTypeNames).indexOf("Voter ID Card"));
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.rl_urd_ap_file_one);
        choose(R.id.tv_cut_bs_capture_a_photo);
        camera(screen, screen.cameraImagePath, 300, 200);
        click(screen, R.id.rl_urd_ap_file_two);
        choose(R.id.tv_cut_bs_upload_document);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled picker adds no back side, so only one file is sent below.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        click(screen, R.id.btn_urd_proceed);
        awaitToast("Documents Uploaded Successfully.");
        Map<String, Kyc.Document> held = data().documents(account.accountId);
        assertArrayEquals(pan, held.get("1").files.get(0).body);
        // The address proof keeps the chosen type's id, "3", as the server records it.
        assertEquals("3", held.get("2").typeId);
        assertEquals(1, held.get("2").files.size());
        assertTrue(data().rejected(account.accountId).isEmpty());
    }

    @Test
    public void kycPinWithTheEmailOtpCompletesESignAuthentication() {
        Account account = signIn("9150000004", "Meena Iyer");
        account.email = "meena@example.com";
        // The server keeps only the SHA-256 hex of the PIN and compares against it.
        account.kycPinHash = State.sha256Hex("246810");
        ESignAuthentication screen = startAuthentication();
        assertEquals("Meena Iyer", screen.tv_ea_applicant_name.getText().toString());

        screen.tie_ea_kyc_pin.setText("246810");
        click(screen, R.id.btn_ea_get_otp);
        awaitToast("Email OTP sent successfully.");
        // The OTP the server last sent to this email.
        screen.tie_ea_otp.setText(server.lastOtp("meena@example.com"));
        click(screen, R.id.btn_ea_proceed);
        awaitToast("eSign Authentication completed successfully.");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongKycPinOrMobileOtpIsRefusedByTheServer() {
        // KYC type 2 authenticates with an OTP to the registered mobile number.
        Account account = signIn("9150000005", "Lata Menon");
        account.kycType = "2";
        account.kycPinHash = State.sha256Hex("135790");
        ESignAuthentication screen = startAuthentication();
        screen.tie_ea_kyc_pin.setText("135790");
        click(screen, R.id.btn_ea_get_otp);
        awaitToast("Mobile OTP sent successfully.");
        String sent = server.lastOtp("9150000005");

        // Any value but the one sent: "2222" if the OTP is "1111", otherwise "1111".
        screen.tie_ea_otp.setText(sent.equals("1111") ? "2222" : "1111");
        proceed(screen, "Invalid OTP.");
        screen.tie_ea_kyc_pin.setText("975310");
        screen.tie_ea_otp.setText(sent);
        // The OTP here is right and the PIN wrong; since the same OTP then succeeds, neither
        // refusal used it up.
        proceed(screen, "Invalid KYC PIN.");
        assertFalse(screen.isFinishing());

        screen.tie_ea_kyc_pin.setText("135790");
        click(screen, R.id.btn_ea_proceed);
        awaitToast("eSign Authentication completed successfully.");
        // The OTP is used up.
        ESignAuthentication again = startAuthentication();
        again.tie_ea_kyc_pin.setText("135790");
        again.tie_ea_otp.setText(sent);
        // Reusing the OTP after a success is refused by the server.
        proceed(again, "Invalid OTP.");
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Takes the device off the network; returns the connection it had. */
    private NetworkInfo goOffline() {
        NetworkInfo connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A Wi-Fi network reported as disconnected, which the screens treat as no connection.
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        return connected;
    }

    private UploadRejectDocs startRejected() {
        UploadRejectDocs screen = Robolectric.buildActivity(UploadRejectDocs.class).setup().get();
        // The content turns visible once the rejected list has been bound.
        await("the rejected documents", () -> screen.contentScrollView.getVisibility() == View.VISIBLE);
        return screen;
    }

    private ESignAuthentication startAuthentication() {
        ESignAuthentication screen = Robolectric.buildActivity(ESignAuthentication.class).setup().get();
        // The details layout turns visible once the user's details have arrived.
        await("the user's details", () -> screen.nsv_esign_authentication.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void proceed(ESignAuthentication screen, String refusal) {
        // Toasts are global, so the reset stops an earlier toast with the same text from passing
        // the wait.
        ShadowToast.reset();
        click(screen, R.id.btn_ea_proceed);
        awaitToast(refusal);
        // After a refusal the button is enabled again, so the user can retry.
        assertTrue(screen.btn_ea_proceed.isEnabled());
    }

    /** Chooses the address proof's type (by its place in the list) and gives a photo of it. */
    private static void addressProof(UploadDocuments upload, int type, int width, int height) throws IOException {
        tapRow(upload.documentsRecyclerView, 1, R.id.fl_ud_item_actions);
        // The row starts the type-selection screen for a result, naming the document type in an
        // extra.
        Intent typeScreen = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("Address Proof", typeScreen.getStringExtra("documentType"));
        ActivityController<DocumentTypeSelection> typeController = Robolectric.buildActivity(DocumentTypeSelection.class, typeScreen);
        listGlobalSearchables(typeController.get());
        DocumentTypeSelection types = typeController.setup().get();
        // Five address proof types are listed.
        await("the document types", () -> types.adapter.getItemCount() == 5);
        // Selecting by position sets RESULT_OK and the chosen type on the type screen.
        types.onItemClick(null, type);
        ShadowActivity shadowTypes = shadowOf(types);
        assertEquals(Activity.RESULT_OK, shadowTypes.getResultCode());
        // Its result is handed back to the upload screen as if the type screen had finished.
        shadowOf(upload).receiveResult(typeScreen, Activity.RESULT_OK, shadowTypes.getResultIntent());
        choose(R.id.tv_cut_bs_capture_a_photo);
        camera(upload, upload.cameraImagePath, width, height);
    }

    /** Taps an option of the open upload-type sheet. */
    private static void choose(int option) {
        // Clicks the option on the latest dialog, then idles so the started intent is recorded.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the password into the open PDF password dialog and submits it. */
    private static void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) dialog.findViewById(R.id.tie_pdf_password)).setText(password);
        // Submits through the dialog's positive button, then idles so the check and its toast run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the document picker the screen opened (for the mime type) with a file of these bytes. */
    private void pick(Activity screen, String mimeType, byte[] content) throws IOException {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(mimeType, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        // The suffix follows the mime type; picked (from AppTest) gives a Uri the screen can open.
        File file = File.createTempFile("picked", mimeType.equals("application/pdf") ? ".pdf" : ".jpg", context.getExternalCacheDir());
        Files.write(file.toPath(), content);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked(file)));
    }

    /** Answers the camera (writing a photo of that size where the screen asked) and then the crop. */
    private static void camera(Activity screen, String photoPath, int width, int height) throws IOException {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file must exist before the result arrives, because the capture result carries no
        // data and the screen reads its own path.
        Files.write(new File(photoPath).toPath(), jpeg(width, height));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Every capture goes on to the crop, so camera also answers that step.
        crop(screen, width, height);
    }

    /** Answers UCropActivity with a cropped image of that size at the output it was given. */
    private static void crop(Activity screen, int width, int height) throws IOException {
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop writes to the output Uri the screen supplied, and the result returns that same
        // Uri.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(output.getPath()).toPath(), jpeg(width, height));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // RGB with no alpha so the JPEG writer accepts it; the tests later compare only the width.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static BufferedImage image(byte[] bytes) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** A one-page PDF that opens with the password. */
    private static byte[] protectedPdf(String password) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        // The given string is the password that opens the document, with a fixed owner password,
        // printing allowed and 128-bit standard encryption.
        writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        document.open();
        document.add(new Paragraph("PAN card"));
        document.close();
        return out.toByteArray();
    }
}
