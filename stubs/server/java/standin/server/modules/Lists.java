package standin.server.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.StandInServer;
import standin.server.State;
import standin.server.Transactions;
import standin.server.Xml;

/**
 * The document lists and their row actions: the account's own signing transactions (the shared
 * {@link Transactions}) by date range and status (v4_0/signedByMe, JSON, pages from 1;
 * v4_0/eSignTransactionsListV4, XML, pages from 0), their sign status before a pending one is
 * finished (v4_0/checkSignStatusV4, v7_0/checkStatusForV2Signing), the signed copy
 * (v4_0/downloadSignedDoc), and documents emailed to an address (v4_0/shareDocument): each share
 * (kept in {@link Shares}) is in the sender's shared list (v4_0/sharedDocs) and in the received list
 * of the account with that email address (v4_0/receivedDocs). Ten rows a page, newest first.
 */
public class Lists implements Module {

    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter ROW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One signed document emailed by an account to an address. */
    public static final class Share {
        public final Transactions.Txn txn;
        public final String fromAccountId;
        public final String email;
        public final Instant time = Instant.now();

        Share(Transactions.Txn txn, String fromAccountId, String email) {
            this.txn = txn;
            this.fromAccountId = fromAccountId;
            this.email = email;
        }
    }

    /** The documents shared by email (State.of(Lists.Shares.class, Lists.Shares::new)). */
    public static final class Shares {
        private final List<Share> all = new CopyOnWriteArrayList<>();

        /** The account emails its signed document to the address (the mail itself is only logged here). */
        public Share share(Transactions.Txn txn, String fromAccountId, String email) {
            Share share = new Share(txn, fromAccountId, email);
            all.add(share);
            StandInServer.log("emailed " + txn.fileName + " (" + txn.id + ") from " + fromAccountId + " to " + email);
            return share;
        }

        List<Share> sharedBy(Account account) {
            return all.stream().filter(s -> s.fromAccountId.equals(account.accountId)).collect(Collectors.toList());
        }

        List<Share> receivedBy(Account account) {
            return all.stream().filter(s -> !account.email.isEmpty() && s.email.equalsIgnoreCase(account.email))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public void register(Routes routes, State state) {
        Transactions transactions = state.of(Transactions.class, Transactions::new);
        Shares shares = state.of(Shares.class, Shares::new);
        routes.signed("v4_0/signedByMe", request -> signedByMe(request, state, transactions));
        routes.signed("v4_0/receivedDocs", request -> sharedOrReceived(request, state, shares, false));
        routes.signed("v4_0/sharedDocs", request -> sharedOrReceived(request, state, shares, true));
        routes.signed("v4_0/shareDocument", request -> shareDocument(request, state, transactions, shares));
        routes.signed("v4_0/eSignTransactionsListV4", request -> eSignTransactions(request, state, transactions));
        routes.signed("v4_0/checkSignStatusV4", request -> checkSignStatus(request, state, transactions));
        routes.signed("v7_0/checkStatusForV2Signing", request -> checkStatusForV2Signing(request, state, transactions));
        routes.signed("v4_0/downloadSignedDoc", request -> downloadSignedDoc(request, state, transactions, shares));
    }

    // ---- JSON lists (VersionedRequest -> ApiResponse) ----

    private static Reply signedByMe(Request request, State state, Transactions transactions) {
        JsonObject body = request.json();
        JsonObject asked = body.getAsJsonObject("request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return apiResponse(body, 0, 0, "Your session has expired. Please log in again.", null);
        }
        List<Transactions.Txn> rows;
        try {
            rows = own(transactions, account, Meta.string(asked, "transactionStatus"), "4",
                    Meta.string(asked, "transactionFromDate"), Meta.string(asked, "transactionToDate"));
        } catch (RuntimeException e) {
            return apiResponse(body, 1, 0, "Please choose a valid date range.", null);
        }
        JsonArray list = new JsonArray();
        for (Transactions.Txn t : page(rows, Meta.string(asked, "paginationcount"), 1)) {
            JsonObject row = new JsonObject();
            row.addProperty("ID", t.id);
            row.addProperty("ASPID", t.aspId);
            row.addProperty("aspName", t.aspName);
            row.addProperty("esignResponseCode", t.responseCode);
            row.addProperty("transactionDate", time(t.time));
            row.addProperty("noOfDocURL", "1");
            row.addProperty("transactionStatus", t.status);
            row.addProperty("IsHashBasedSigning", t.signingMode == 1 ? "1" : "0");
            row.addProperty("responseURL", t.responseUrl);
            // The subscriber's own signings: the v4 flow (checkSignStatusV4, then the PIN).
            row.addProperty("signatureType", "1");
            list.add(row);
        }
        return apiResponse(body, 1, 1, "", list(rows.size(), list));
    }

    private static Reply sharedOrReceived(Request request, State state, Shares shares, boolean shared) {
        JsonObject body = request.json();
        JsonObject asked = body.getAsJsonObject("request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return apiResponse(body, 0, 0, "Your session has expired. Please log in again.", null);
        }
        // Kept in the order they were made: newest first.
        List<Share> rows = shared ? shares.sharedBy(account) : shares.receivedBy(account);
        Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (Share s : page(rows, Meta.string(asked, "paginationcount"), 1)) {
            JsonObject row = new JsonObject();
            row.addProperty("ID", s.txn.id);
            row.addProperty("filename", s.txn.fileName);
            row.addProperty("createddate", time(s.time));
            row.addProperty("esignResponseCode", s.txn.responseCode);
            if (shared) {
                row.addProperty("emailID", s.email);
            } else {
                Account from = state.account(s.fromAccountId);
                row.addProperty("name", from == null ? "" : from.name);
            }
            list.add(row);
        }
        return apiResponse(body, 1, 1, "", list(rows.size(), list));
    }

    private static Reply shareDocument(Request request, State state, Transactions transactions, Shares shares) {
        JsonObject body = request.json();
        JsonObject asked = body.getAsJsonObject("request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return apiResponse(body, 0, 0, "Your session has expired. Please log in again.", null);
        }
        Transactions.Txn t = transactions.byId(Meta.string(asked, "transactionID"));
        String email = Meta.string(asked, "emailID");
        String refusal = t == null || !account.accountId.equals(t.accountId) || !t.responseCode.equals(Meta.string(asked, "responseCode"))
                ? "The document was not found."
                : !"1".equals(t.status) || t.signedDocument == null ? "Only a document signed on the server can be shared."
                : email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Please enter a valid Email ID." : null;
        if (refusal != null) {
            return apiResponse(body, 1, 0, refusal, null);
        }
        shares.share(t, account.accountId, email.trim());
        return apiResponse(body, 1, 1, "The document has been shared to " + email.trim() + ".", null);
    }

    // ---- XML calls ----

    private static Reply eSignTransactions(Request request, State state, Transactions transactions) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        String head = "<ESignTansactionListResp txn=\"" + Xml.escape(req.getAttribute("txn")) + "\" ver=\"" + Xml.escape(req.getAttribute("ver"))
                + "\" ts=\"" + Meta.now() + "\"";
        if (account == null) {
            return Reply.xml(head + " status=\"0\" isValidAccessToken=\"0\" errorCode=\"E_SESSION\" errorMessage=\"Your session has expired. Please log in again.\"/>");
        }
        List<Transactions.Txn> rows;
        try {
            rows = own(transactions, account, req.getAttribute("transactionStatus"), "3",
                    req.getAttribute("transactionFromDate"), req.getAttribute("transactionToDate"));
        } catch (RuntimeException e) {
            return Reply.xml(head + " status=\"0\" isValidAccessToken=\"1\" errorCode=\"E_DATE\" errorMessage=\"Please choose a valid date range.\"/>");
        }
        StringBuilder xml = new StringBuilder(head).append(" status=\"1\" isValidAccessToken=\"1\" errorCode=\"\" errorMessage=\"\" signerId=\"")
                .append(Xml.escape(account.kycId)).append("\" totalTransactionCount=\"").append(rows.size()).append("\" limitValue=\"")
                .append(PAGE_SIZE).append("\"><TransactionList>");
        for (Transactions.Txn t : page(rows, req.getAttribute("transactionPaginationCount"), 0)) {
            xml.append(Xml.start("Transaction", "id", t.id, "aspId", t.aspId, "aspName", t.aspName, "aspOrgName", t.aspName,
                    "transactionDate", time(t.time), "esignRequestDate", time(t.time), "transactionStatus", t.status, "noOfDocURL", "1",
                    "EsignResponseCode", t.responseCode, "errCode", "", "errMsg", "", "ResponseURL", t.responseUrl)).append("/>");
        }
        return Reply.xml(xml.append("</TransactionList></ESignTansactionListResp>").toString());
    }

    private static Reply checkSignStatus(Request request, State state, Transactions transactions) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        if (account == null) {
            return Reply.xml(Xml.start("checkSignStatusResp", "status", "0", "isValidAccessToken", "0", "errorCode", "E_SESSION",
                    "errorMessage", "Your session has expired. Please log in again.", "Signstatus", "", "SignedURL", "") + "/>");
        }
        Transactions.Txn t = find(transactions, account, req.getAttribute("transactionId"), req.getAttribute("responseCode"));
        if (t == null) {
            return Reply.xml(Xml.start("checkSignStatusResp", "status", "0", "isValidAccessToken", "1", "errorCode", "E_TXN",
                    "errorMessage", "The transaction was not found.", "Signstatus", "", "SignedURL", "") + "/>");
        }
        return Reply.xml(Xml.start("checkSignStatusResp", "status", "1", "isValidAccessToken", "1", "errorCode", "",
                "errorMessage", statusMessage(t), "Signstatus", t.status, "SignedURL", "") + "/>");
    }

    private static Reply checkStatusForV2Signing(Request request, State state, Transactions transactions) {
        JsonObject body = request.json();
        JsonObject asked = body.getAsJsonObject("request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        Transactions.Txn t = account == null ? null
                : find(transactions, account, Meta.string(asked, "esignTransactionId"), Meta.string(asked, "esignResponseCode"));
        JsonObject meta = new JsonObject();
        JsonObject askedMeta = body.has("meta") ? body.getAsJsonObject("meta") : null;
        meta.addProperty("ver", Meta.string(askedMeta, "ver"));
        meta.addProperty("ts", Meta.now());
        meta.addProperty("txn", Meta.string(askedMeta, "txn"));
        meta.addProperty("isValidUser", account == null ? "0" : "1");
        meta.addProperty("status", t != null && t.waiting() ? "1" : "0");
        meta.addProperty("message", account == null ? "Your session has expired. Please log in again."
                : t == null ? "The transaction was not found." : statusMessage(t));
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        if (t != null && t.waiting()) {
            JsonObject signData = new JsonObject();
            // The Aadhaar authentication the transaction asks for: 1 OTP, 2 fingerprint, 3 iris, 4 face.
            signData.addProperty("authMode", String.valueOf("OFIP".indexOf(t.pidType.isEmpty() ? "O" : t.pidType.substring(0, 1)) + 1));
            reply.add("response", signData);
        }
        return Reply.json(reply);
    }

    private static Reply downloadSignedDoc(Request request, State state, Transactions transactions, Shares shares) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        if (account == null) {
            return Reply.xml(Xml.start("DownloadSignedDocRes", "status", "0", "isValidAccessToken", "0", "errorCode", "E_SESSION",
                    "errorMessage", "Your session has expired. Please log in again.") + "/>");
        }
        Transactions.Txn t = transactions.byId(req.getAttribute("transactionID"));
        boolean mine = t != null && t.responseCode.equals(req.getAttribute("responseCode")) && (account.accountId.equals(t.accountId)
                || shares.receivedBy(account).stream().anyMatch(s -> s.txn == t));
        String refusal = !mine ? "The document was not found."
                : !"1".equals(t.status) ? "The document is not signed yet."
                : t.signedDocument == null ? "This document was signed on your device and is kept there." : null;
        if (refusal != null) {
            return Reply.xml(Xml.start("DownloadSignedDocRes", "status", "0", "isValidAccessToken", "1", "errorCode", "E_DOC",
                    "errorMessage", refusal) + "/>");
        }
        return Reply.xml(Xml.start("DownloadSignedDocRes", "status", "1", "isValidAccessToken", "1", "errorCode", "", "errorMessage", "")
                + "><DocBase64>" + Base64.getEncoder().encodeToString(t.signedDocument) + "</DocBase64></DownloadSignedDocRes>");
    }

    // ---- helpers ----

    /**
     * The account's transactions with the status asked ("all" for every one), opened or signed
     * within the dates (yyyy-MM-dd, both included), newest first.
     */
    private static List<Transactions.Txn> own(Transactions transactions, Account account, String status, String all,
                                              String from, String to) {
        LocalDate first = LocalDate.parse(from);
        LocalDate last = LocalDate.parse(to);
        Predicate<Transactions.Txn> dated = t -> {
            LocalDate day = t.time.atZone(ZoneId.systemDefault()).toLocalDate();
            return !day.isBefore(first) && !day.isAfter(last);
        };
        return transactions.all().stream()
                .filter(t -> account.accountId.equals(t.accountId) && (all.equals(status) || t.status.equals(status)) && dated.test(t))
                .sorted(Comparator.comparing((Transactions.Txn t) -> t.time).reversed().thenComparing(t -> t.id))
                .collect(Collectors.toList());
    }

    /** The account's transaction with the id and response code, or null. */
    private static Transactions.Txn find(Transactions transactions, Account account, String id, String responseCode) {
        Transactions.Txn t = transactions.byId(id);
        return t != null && account.accountId.equals(t.accountId) && t.responseCode.equals(responseCode) ? t : null;
    }

    /** The rows of the page asked (numbered from first); none for a page out of range. */
    private static <T> List<T> page(List<T> rows, String number, int first) {
        int start;
        try {
            start = (Integer.parseInt(number.trim()) - first) * PAGE_SIZE;
        } catch (RuntimeException e) {
            start = -1;
        }
        return start < 0 || start >= rows.size() ? List.of() : rows.subList(start, Math.min(rows.size(), start + PAGE_SIZE));
    }

    private static String statusMessage(Transactions.Txn t) {
        return "1".equals(t.status) ? "The document is already signed." : "0".equals(t.status) ? "The signing of this document failed." : "";
    }

    private static JsonObject list(int total, JsonArray rows) {
        JsonObject list = new JsonObject();
        list.addProperty("totalCount", total);
        list.add("transactionList", rows);
        return list;
    }

    /** The v4 JSON envelope (ApiResponse): ver and txn echoed, isValidUser and status as numbers. */
    private static Reply apiResponse(JsonObject request, int validUser, int status, String message, JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(request, "ver"));
        reply.addProperty("ts", Meta.now());
        reply.addProperty("txn", Meta.string(request, "txn"));
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.addProperty("isValidUser", validUser);
        if (response != null) {
            reply.add("response", response);
        }
        return Reply.json(reply);
    }

    private static String time(Instant time) {
        return time.atZone(ZoneId.systemDefault()).format(ROW_TIME);
    }

}
