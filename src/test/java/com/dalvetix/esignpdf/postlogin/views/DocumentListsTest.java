/*
 * Drives the four document lists (MyESign, SignedByMe, ReceivedDocs, SharedDocs) as Robolectric
 * activities against server state the tests fill directly. records() opens an account's
 * transactions with a chosen status and times, shares() records documents emailed from them, and
 * signIn(Account) puts an account back on the device. Each test builds a screen, waits on its
 * adapter count and last-page flag, and pages with scrollToEnd. A page is ten rows, and while more
 * may follow the adapter counts one extra footer item, so 11 means one page and 21 two. The last
 * helpers sign through the InitializeESign and ESignGateway screens with PIN.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.Account;
import standin.server.State;
import standin.server.Transactions;
import standin.server.modules.Lists;

/**
 * The document lists against the server stand-in: the account's own signings (SignedByMe, and
 * MyESign for the pending ones), the documents emailed to it (ReceivedDocs) and by it (SharedDocs),
 * each a page at a time; finishing a pending signature from its row, downloading the signed copy
 * and emailing it; and the rules around paging and the filters.
 */
public class DocumentListsTest extends AppTest {

    /**
     * The PIN whose SHA-256 hash signedInWithPlan stores on the account and that signWithPin types
     * into the gateway.
     */
    private static final String PIN = "246810";

    /** The folders Home makes at its start: the signed documents and the documents being prepared. */
    @Before
    public void makeFolders() {
        // downloaded() lists this folder, and File.listFiles gives null rather than an empty array
        // when the folder is missing.
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Signed PDF").mkdirs();
        new File(context.getExternalCacheDir(), "Temp PDF").mkdirs();
    }

    @Test
    public void aPendingSignatureIsFinishedFromTheList() throws Exception {
        // Signed in with a valid plan and two signatures left, set on the server and in the app's
        // static state alike.
        signedInWithPlan("9140000001");
        // The user starts signing a lease and leaves before giving the PIN.
        Transactions.Txn lease = transactions().byId(initialize(document("lease.pdf"), "Lease").txnId);
        // Initialised but not signed, the transaction sits at status "2", the value the pending
        // list and the pending chip select; "1" is signed and "0" failed.
        assertEquals("2", lease.status);

        // The controller is kept so the screen can be paused and resumed below, which makes it
        // load its list again.
        ActivityController<MyESign> controller = Robolectric.buildActivity(MyESign.class).setup();
        MyESign pending = controller.get();
        // The list fills in after setup, so the adapter count is awaited rather than asserted.
        await("the pending transaction", () -> pending.transactionAdapter.getItemCount() == 1);
        assertEquals(lease.id, pending.transactionAdapter.getItem(0).getId());
        // The row's options icon opens a popup menu, whose eSign item resumes the pending
        // signature.
        openOptions(pending.transactionsList, 0, R.id.iv_eth_item_options);
        choosePopupMenuItem(R.id.menu_esign);
        Intent gatewayIntent = awaitStarted(pending);
        assertEquals(ESignGateway.class.getName(), gatewayIntent.getComponent().getClassName());
        // The gateway is built from the exact intent MyESign started, so it carries this
        // transaction rather than a new one; signWithPin returns the viewer intent.
        Intent viewer = signWithPin(Robolectric.buildActivity(ESignGateway.class, gatewayIntent).setup().get());

        // lease is the server's own record, read again after signing: the same object now holds
        // status "1".
        assertEquals("1", lease.status);
        assertEquals(lease.id, viewer.getStringExtra("txnId"));
        // The file the viewer is told to open holds, byte for byte, the signed copy the server
        // kept.
        assertArrayEquals(lease.signedDocument, Files.readAllBytes(new File(viewer.getStringExtra("signedDocPath")).toPath()));
        // Back on the list: nothing is pending any more, and the signed filter shows it.
        controller.pause().resume();
        await("the empty list", () -> pending.errorMessageView.getText().toString().equals("No transactions found."));
        // The signed chip reloads the list with status "1" rows only, where the lease now appears.
        click(pending, R.id.ll_txn_status_signed);
        await("the signed transaction", () -> pending.transactionAdapter.getItemCount() == 1);
        assertEquals("1", pending.transactionAdapter.getItem(0).getTransactionStatus());
    }

    @Test
    public void aSignedDocumentIsDownloadedAndEmailed() throws Exception {
        // The sender is kept for its name, which the recipient's row shows.
        Account sender = signedInWithPlan("9140000002");
        // Signed straight through the signing screens, not from a list; the viewer intent names
        // the transaction and the local signed file.
        Intent signed = signWithPin(initialize(document("contract.pdf"), "Contract"));
        Transactions.Txn contract = transactions().byId(signed.getStringExtra("txnId"));
        // Registers an activity for ACTION_VIEW on content URIs, so the app's view intent has a
        // handler to resolve to.
        installPdfViewer();

        SignedByMe list = Robolectric.buildActivity(SignedByMe.class).setup().get();
        await("the signed document", () -> list.adapter.getItemCount() == 1);
        openOptions(list.recyclerView, 0, R.id.iv_sbm_item_options);
        // A signed row offers exactly these two items, in this order.
        assertEquals(List.of(R.id.menu_download_doc, R.id.menu_share_doc), ids(popupMenuItems()));
        choosePopupMenuItem(R.id.menu_download_doc);
        // The download ends with the view-and-share sheet.
        Dialog sheet = awaitSheet();
        // The signing flow's own file at signedDocPath is left out, so the one file left is the
        // download.
        File saved = downloaded(signed.getStringExtra("signedDocPath"));
        assertArrayEquals(contract.signedDocument, Files.readAllBytes(saved.toPath()));
        sheet.findViewById(R.id.tv_vas_view_document).performClick();
        // The app starts a chooser, and the view intent sits inside it as EXTRA_INTENT.
        Intent view = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data is the FileProvider URI of the saved file, not a file path.
        assertEquals(providerUri(saved), view.getData());

        // Emailed to an address: the sender's shared list and the received list of its account.
        openOptions(list.recyclerView, 0, R.id.iv_sbm_item_options);
        choosePopupMenuItem(R.id.menu_share_doc);
        // The share item asks for an address in an AlertDialog, the latest dialog at this point.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.tie_sve_email_id)).setText("asha.verma@example.com");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("Document shared successfully.");
        SharedDocs shared = Robolectric.buildActivity(SharedDocs.class).setup().get();
        await("the shared document", () -> shared.adapter.getItemCount() == 1);
        // Rows show the file name without its ".pdf": contract.pdf appears as "contract".
        assertEquals("contract", text(shared.recyclerView, 0, R.id.tv_sd_item_doc_name));
        assertEquals("Shared to: asha.verma@example.com", text(shared.recyclerView, 0, R.id.tv_sd_item_shared_to));

        // The recipient now signs in on the same device, replacing the sender.
        Account recipient = signIn("9140000003", "Asha Verma");
        // This address differs from the one typed only in letter case, and the row still appears,
        // so the match ignores case.
        recipient.email = "Asha.Verma@example.com";
        ReceivedDocs received = Robolectric.buildActivity(ReceivedDocs.class).setup().get();
        await("the received document", () -> received.adapter.getItemCount() == 1);
        assertEquals("Document: contract", text(received.recyclerView, 0, R.id.tv_rd_item_doc_name));
        assertEquals("Received from: " + sender.name, text(received.recyclerView, 0, R.id.tv_rd_item_received_from));
        openOptions(received.recyclerView, 0, R.id.iv_rd_item_options);
        choosePopupMenuItem(R.id.menu_download_doc);
        // Share from the sheet downloads once more before sending.
        awaitSheet().findViewById(R.id.tv_vas_share_document).performClick();
        // The second download is a new file beside both the signing copy and the first download.
        File copy = downloaded(signed.getStringExtra("signedDocPath"), saved.getPath());
        assertArrayEquals(contract.signedDocument, Files.readAllBytes(copy.toPath()));
        Intent send = shadowOf(received).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent carries the new copy as EXTRA_STREAM, under the same provider authority.
        assertEquals(providerUri(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void signedByMeListsTheChosenStatusAPageAtATime() {
        Account account = signIn("9140000004", "Lata Rao");
        // 25 signed and 3 pending for this account, and 4 signed for another account that must
        // never show.
        List<Transactions.Txn> signed = records(account, "1", 25);
        records(account, "2", 3);
        records(signIn("9140000005", "Other Signer"), "1", 4);
        // The first account goes back on the device, since signing in the other one replaced it.
        signIn(account);

        SignedByMe list = Robolectric.buildActivity(SignedByMe.class).setup().get();
        // Before a chip is chosen all statuses show: ten rows plus the footer.
        await("the first page", () -> list.adapter.getItemCount() == 11);
        click(list, R.id.ll_sbm_status_signed);
        // The count is 11 both before and after the signed chip, so the status of the tenth row,
        // the last real one, is checked too.
        await("the first signed page", () -> list.adapter.getItemCount() == 11 && "1".equals(list.adapter.getItem(9).getTransactionStatus()));
        scrollToEnd(list.recyclerView);
        await("the second page", () -> list.adapter.getItemCount() == 21);
        scrollToEnd(list.recyclerView);
        // Pages of 10, 10 and 5 make 25; on the last page the footer is gone and lastPage is set.
        await("the last page", () -> list.lastPage && list.adapter.getItemCount() == 25);
        // Row ids match the records in creation order, newest first, so no row was repeated or
        // skipped across pages.
        assertEquals(ids(signed), rowIds(list.adapter.items));
        // The app's static count ends at 25, this account's signed records, not the 28 of all its
        // statuses nor the other account's 4.
        assertEquals(25, eMudhraeSign.signedByMeCount);
    }

    @Test
    public void myESignListsThePendingTransactionsAPageAtATime() {
        Account account = signIn("9140000006", "Kiran Das");
        List<Transactions.Txn> pending = records(account, "2", 13);
        // The two signed records must stay out of MyESign, which lists status "2" only.
        records(account, "1", 2);

        MyESign list = Robolectric.buildActivity(MyESign.class).setup().get();
        await("the first page", () -> list.transactionAdapter.getItemCount() == 11);
        scrollToEnd(list.transactionsList);
        // Ten rows and a footer, then the last three: 13, with no footer.
        await("the last page", () -> list.lastPage && list.transactionAdapter.getItemCount() == 13);
        // Newest first, as records() dates them.
        assertEquals(ids(pending), list.transactionAdapter.items.stream().map(t -> t.getId()).collect(Collectors.toList()));
    }

    @Test
    public void receivedDocsListsTheDocumentsEmailedToTheAccountAPageAtATime() {
        Account sender = signIn("9140000007", "Ravi Kumar");
        List<Transactions.Txn> sent = records(sender, "1", 12);
        // Each of the twelve is emailed to the one address the recipient will have.
        for (Transactions.Txn t : sent) {
            shares().share(t, sender.accountId, "meena@example.com");
        }
        // The same document also goes to another address; that share must not appear.
        shares().share(sent.get(0), sender.accountId, "someone.else@example.com");
        // The address is set on the recipient's server account after signing in, before the screen
        // asks.
        signIn("9140000008", "Meena Iyer").email = "meena@example.com";

        ReceivedDocs list = Robolectric.buildActivity(ReceivedDocs.class).setup().get();
        await("the first page", () -> list.adapter.getItemCount() == 11);
        scrollToEnd(list.recyclerView);
        // 10 + 2 rows, with isLastPage set and the footer gone.
        await("the last page", () -> list.isLastPage && list.adapter.getItemCount() == 12);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            shown.add(list.adapter.getDoc(i).getDocumentId());
        }
        // The shares were made in the order of sent, so the expected list is that order reversed:
        // the last share first.
        List<String> newestFirst = ids(sent);
        Collections.reverse(newestFirst);
        assertEquals(newestFirst, shown);
    }

    @Test
    public void sharedDocsListsTheDocumentsTheAccountEmailedAPageAtATime() throws Exception {
        Account account = signIn("9140000009", "Geeta Nair");
        // Eleven records, each shared by this account to one address.
        List<Transactions.Txn> sent = records(account, "1", 11);
        for (Transactions.Txn t : sent) {
            shares().share(t, account.accountId, "partner@example.com");
        }
        Account other = signIn("9140000010", "Other Sender");
        // Another account shares to the same address; SharedDocs lists only what this account
        // sent.
        shares().share(records(other, "1", 1).get(0), other.accountId, "partner@example.com");
        signIn(account);

        SharedDocs list = Robolectric.buildActivity(SharedDocs.class).setup().get();
        // Eleven shares: ten rows plus a footer while the last is still to come.
        await("the first page", () -> list.adapter.getItemCount() == 11);
        openOptions(list.recyclerView, 0, R.id.iv_sd_item_options);
        choosePopupMenuItem(R.id.menu_download_doc);
        awaitSheet();
        // The first row downloads sent.get(10), the last one shared, so this list also runs newest
        // share first; downloaded() with no arguments expects that file alone in the folder.
        assertArrayEquals(sent.get(10).signedDocument, Files.readAllBytes(downloaded().toPath()));
        scrollToEnd(list.recyclerView);
        // The second page adds the one remaining row and drops the footer: still 11.
        await("the last page", () -> list.lastPageReached && list.adapter.getItemCount() == 11);
        assertTrue(list.adapter.items.stream().allMatch(d -> d.getEmailId().equals("partner@example.com")));
        // The first share ends the list.
        assertEquals(sent.get(0).id, list.adapter.getItem(10).getDocumentId());
    }

    @Test
    public void aFailedPageDoesNotStopPaging() {
        Account account = signIn("9140000011", "Neha Joshi");
        List<Transactions.Txn> signed = records(account, "1", 25);
        SignedByMe list = Robolectric.buildActivity(SignedByMe.class).setup().get();
        await("the first page", () -> list.adapter.getItemCount() == 11);

        // Offline, the next page is not asked for; back online, it is, and no page is skipped.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current connected network is kept, to put back after the offline step.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // The active network becomes a disconnected Wi-Fi one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        scrollToEnd(list.recyclerView);
        awaitToast("The server is not reachable right now. Please try again later.");
        // Ten: the footer is gone and no row was added.
        assertEquals(10, list.adapter.getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        scrollToEnd(list.recyclerView);
        // Back online the same second page arrives: 20 rows and a footer.
        await("the second page", () -> list.adapter.getItemCount() == 21);

        // The server out of reach: the page fails, and is asked for again later.
        unreachable(() -> {
            scrollToEnd(list.recyclerView);
            awaitToast("The server is not reachable right now. Please try again later.");
            // The footer is removed and the list stays at 20 rows.
            assertEquals(20, list.adapter.getItemCount());
            // The flag stays set until a request ends, so the list's own ask must fail first.
            pass(Duration.ofSeconds(1));
            await("the list's own retry", () -> !list.loading);
        });
        // The API URL is back, so the third page now loads.
        scrollToEnd(list.recyclerView);
        await("the last page", () -> list.lastPage && list.adapter.getItemCount() == 25);
        // All 25 in order: the page that failed was asked for again, not skipped.
        assertEquals(ids(signed), rowIds(list.adapter.items));

        // MyESign's next page fails the same way (its flag was cleared only by an answer).
        records(account, "2", 12);
        MyESign pending = Robolectric.buildActivity(MyESign.class).setup().get();
        await("the first pending page", () -> pending.transactionAdapter.getItemCount() == 11);
        unreachable(() -> {
            scrollToEnd(pending.transactionsList);
            awaitToast("The server is not reachable right now. Please try again later.");
            // Laid out again without its footer, the list may ask once more by itself: that ask fails too.
            pass(Duration.ofSeconds(1));
            await("the list's own retry", () -> !pending.isLoading);
        });
        scrollToEnd(pending.transactionsList);
        // 12 rows: the failed page came in whole once the URL was back.
        await("the last pending page", () -> pending.lastPage && pending.transactionAdapter.getItemCount() == 12);
    }

    @Test
    public void theStatusChipsAndTheDatesChooseTheRows() {
        Account account = signIn("9140000012", "Farah Khan");
        // Seven signed, one pending and one failed, all within minutes of now; the failed one is
        // moved to now so it sorts first, and one signed is moved 45 days back.
        records(account, "1", 7);
        Transactions.Txn pending = records(account, "2", 1).get(0);
        Transactions.Txn failed = records(account, "0", 1).get(0);
        failed.time = Instant.now();
        Transactions.Txn old = records(account, "1", 1).get(0);
        old.time = Instant.now().minus(Duration.ofDays(45));

        SignedByMe list = Robolectric.buildActivity(SignedByMe.class).setup().get();
        // Nine rows: the default dates leave out the 45-day-old signing, and with under ten rows
        // there is no footer.
        await("all rows of the last month", () -> list.adapter.getItemCount() == 9);
        assertEquals(failed.id, list.adapter.getItem(0).getDocumentId());
        // A failed row hides its options icon but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, visibleRow(list.recyclerView, 0).findViewById(R.id.iv_sbm_item_options).getVisibility());
        // Scrolled down, the failed row's view is used again for other rows: they keep their options.
        for (int step = 0; step < 40; step++) {
            list.recyclerView.scrollBy(0, 40);
            for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
                View shown = list.recyclerView.getChildAt(i);
                boolean failedRow = list.recyclerView.getChildAdapterPosition(shown) == 0;
                assertEquals(failedRow ? View.INVISIBLE : View.VISIBLE, shown.findViewById(R.id.iv_sbm_item_options).getVisibility());
            }
        }

        // The pending chip leaves the one pending row, whose menu offers only eSign.
        click(list, R.id.ll_sbm_status_pending);
        await("the pending row", () -> list.adapter.getItemCount() == 1 && list.adapter.getItem(0).getDocumentId().equals(pending.id));
        openOptions(list.recyclerView, 0, R.id.iv_sbm_item_options);
        assertEquals(List.of(R.id.menu_esign), ids(popupMenuItems()));
        click(list, R.id.ll_sbm_status_failed);
        await("the failed row", () -> list.adapter.getItemCount() == 1 && list.adapter.getItem(0).getDocumentId().equals(failed.id));
        click(list, R.id.ll_sbm_status_signed);
        // Only the seven recent signed rows: the old one is still outside the dates.
        await("the signed rows", () -> list.adapter.getItemCount() == 7);
        assertTrue(list.adapter.items.stream().allMatch(t -> t.getTransactionStatus().equals("1")));

        // Dates: a wider range takes in the older signing; a reversed one asks for nothing.
        list.fromDateView.setText("01-01-2000");
        await("the older signing", () -> list.adapter.getItemCount() == 8);
        list.fromDateView.setText("01-01-2999");
        // A from date after the to date shows this message and hides the list.
        assertEquals("The from date must not be later than the to date.", list.errorMessageView.getText().toString());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }

    // ---- records ----

    /** Transactions of the account with the status, newest first, a minute apart (signed ones with a signed copy). */
    private List<Transactions.Txn> records(Account account, String status, int count) {
        List<Transactions.Txn> made = new ArrayList<>();
        // The base is one minute back, and record i gets the base minus (i + 1) minutes: record 0
        // at two minutes ago, record 24 at 26 minutes ago. Every call starts from the same base,
        // so records from two calls share times.
        Instant newest = Instant.now().minusSeconds(60);
        for (int i = 0; i < count; i++) {
            // Each record gets its own PDF, so a download can be matched to one record by its
            // bytes.
            byte[] pdf = pdf("Document " + i);
            Transactions.Txn t = transactions().open(server.state(), account.accountId, "STANDIN-ASP", "eSign Stand-in", "", pdf, null);
            t.fileName = "document-" + i;
            t.status = status;
            // Only a signed record has a signed copy, the same bytes as its document.
            t.signedDocument = "1".equals(status) ? pdf : null;
            t.time = newest.minusSeconds(60L * (made.size() + 1));
            made.add(t);
        }
        return made;
    }

    private static Lists.Shares shares() {
        // The server state's share records, with the constructor passed for when the state holds
        // none yet.
        return server.state().of(Lists.Shares.class, Lists.Shares::new);
    }

    /** The account signed in again on the device (another was signed in since). */
    private void signIn(Account account) {
        putEncrypted("__ACCOUNTID__", account.accountId);
        putEncrypted("__CURRENTKYCID__", account.kycId);
        // A new access token for the account, so the screens' requests are made as it.
        putEncrypted("__ACCESSTOKEN__", server.state().issueAccessToken(account.accountId));
    }

    private static List<String> ids(List<Transactions.Txn> rows) {
        return rows.stream().map(t -> t.id).collect(Collectors.toList());
    }

    private static List<String> rowIds(List<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeTransaction> rows) {
        // In list order, so the comparison checks order as well as membership.
        return rows.stream().map(t -> t.getDocumentId()).collect(Collectors.toList());
    }

    private static List<Integer> ids(Iterable<MenuItem> items) {
        List<Integer> ids = new ArrayList<>();
        // In menu order.
        items.forEach(item -> ids.add(item.getItemId()));
        return ids;
    }

    // ---- the user's steps ----

    /** Scrolls the list back a little and on to its end, and lets the app's short wait before the next page pass. */
    private static void scrollToEnd(RecyclerView list) {
        // A list already at its end moves nothing when scrolled further, and RecyclerView then
        // reports no scroll; the step back makes the second scroll a real move to the end.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        pass(Duration.ofMillis(150));
    }

    /** A row as the list shows it now (without laying the list out again, which could page it). */
    private static View visibleRow(RecyclerView list, int position) {
        // The row must be laid out: off screen the holder is null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) visibleRow(list, position).findViewById(id)).getText().toString();
    }

    private static void openOptions(RecyclerView list, int position, int id) {
        visibleRow(list, position).findViewById(id).performClick();
    }

    /** Runs the steps with the server out of reach (nothing listens on port 1). */
    private void unreachable(Runnable steps) {
        // Earlier toasts are cleared, as the same message was already shown by the offline step,
        // so a wait for it inside sees only a toast raised here.
        ShadowToast.reset();
        // The current URL is kept, to put back afterwards.
        String url = PrefsHelper.getString(context, "__APIURL__", "");
        PrefsHelper.putString(context, "__APIURL__", "http://127.0.0.1:1/");
        try {
            steps.run();
        } finally {
            // Restored in finally, so a failing assertion inside does not leave later steps
            // pointed at the unreachable address.
            PrefsHelper.putString(context, "__APIURL__", url);
        }
    }

    private static Dialog awaitSheet() {
        // A one-slot array, as the lambda cannot assign a local; the dialog must be showing and
        // hold the view action, so an older dialog does not pass.
        Dialog[] sheet = new Dialog[1];
        await("the view and share sheet", () -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing()
                && sheet[0].findViewById(R.id.tv_vas_view_document) != null);
        return sheet[0];
    }

    /** The one file a download saved in the signed folder, beside the files named. */
    private File downloaded(String... besides) {
        File[] files = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Signed PDF")
                .listFiles(f -> !List.of(besides).contains(f.getPath()));
        // Exactly one file besides those named, else the test fails.
        assertEquals(1, files.length);
        return files[0];
    }

    private Uri providerUri(File file) {
        // The authority is the package name plus ".fileprovider", so the URI compares equal to
        // those in the app's intents.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** A PDF viewer on the device (the host's part), for the view chooser. */
    private void installPdfViewer() {
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewPdf");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The app hands out content URIs, so the filter takes that scheme.
        filter.addDataScheme("content");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    // ---- signing through the app, as SigningTest does ----

    private Account signedInWithPlan(String mobile) {
        // The name ends with the number's last four digits: 9140000001 gives "Signer 0001".
        Account account = signIn(mobile, "Signer " + mobile.substring(6));
        // The server keeps the PIN as its SHA-256 hex, while signWithPin types PIN itself.
        account.kycPinHash = State.sha256Hex(PIN);
        account.eSignPlanValid = true;
        account.signaturesLeft = 2;
        // The app's static plan state matches the server's: a plan and two signatures.
        eMudhraeSign.hasOnlineSubscription = true;
        eMudhraeSign.remainingSignatures = 2;
        PrefsHelper.putString(context, "__KYCTYPE__", "1");
        PrefsHelper.putString(context, "__SIGNINGMODE__", "0");
        return account;
    }

    private File document(String name) throws Exception {
        // Written to the app's external files folder, outside the Signed PDF folder that
        // downloaded() lists.
        File file = new File(context.getExternalFilesDir(null), name);
        Document document = new Document();
        // The writer ties the document to the file; the page is written out when the document
        // closes.
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("The " + name));
        document.close();
        return file;
    }

    /** InitializeESign as PreviewActivity starts it, with the place and reason given: the ESignGateway it opens. */
    private ESignGateway initialize(File file, String reason) {
        InitializeESign initialize = Robolectric.buildActivity(InitializeESign.class, initializeIntent(file, null, 0, 1)).setup().get();
        ((EditText) initialize.findViewById(R.id.edt_ie_location)).setText("Pune");
        ((EditText) initialize.findViewById(R.id.edt_ie_reason)).setText(reason);
        pass(Duration.ofSeconds(1));
        click(initialize, R.id.btn_ie_perform_sign);
        // The gateway is built from the intent InitializeESign started, which carries the new
        // transaction.
        return Robolectric.buildActivity(ESignGateway.class, awaitStarted(initialize)).setup().get();
    }

    /** Signs with the PIN: the ViewSignedDocument the gateway starts. */
    private static Intent signWithPin(ESignGateway gateway) {
        ((EditText) gateway.findViewById(R.id.pin_view_main)).setText(PIN);
        ((SwitchCompat) gateway.findViewById(R.id.sc_eg_agreement)).setChecked(true);
        // The PIN and the agreement switch are both set before the sign button is tapped.
        click(gateway, R.id.btn_eg_perform_sign);
        Intent viewer = awaitStarted(gateway);
        // On success the gateway opens ViewSignedDocument, and callers read that intent's extras.
        assertEquals(ViewSignedDocument.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }
}
