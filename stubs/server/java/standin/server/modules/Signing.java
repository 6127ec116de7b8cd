package standin.server.modules;

import com.lowagie.text.Rectangle;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfTemplate;

import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.Signer;
import standin.server.State;
import standin.server.Transactions;

/**
 * Signing with the KYC PIN (InitializeESign, ESignGateway). Signing mode 0 sends the whole file
 * (v4_0/performeSign, multipart) and gets it back signed here (v4_0/authenticateandeSignV4); mode 1
 * prepares the file on the device and sends the SHA-256 of its byte range (v4_0/performeSignforHash),
 * then gets a PKCS#7 over that digest (v4_0/authenticateandeSignforHashV4). Either authentication
 * takes a nonce (v4_0/getNonceV4) and the PIN hash sha256Hex(kycPinHash + nonce). The transactions
 * are the server's shared {@link Transactions} (the subscriber's own, with accountId, fileName,
 * signingMode and time set), so Aadhaar signing and the document lists work on them too; the
 * signatures are the shared {@link Signer}'s, a CA made at start.
 */
public class Signing implements Module {

    /** The ASP the app's own signings go through (shown on ESignGateway). */
    static final String ASP_ID = "STANDIN-ASP";
    public static final String ASP_NAME = "eSign Stand-in";

    /** The nonces issued: authID to (account id, nonce), each good for one authentication. */
    static final class Nonces {
        final Map<String, String[]> issued = new ConcurrentHashMap<>();
    }

    @Override
    public void register(Routes routes, State state) {
        Transactions transactions = state.of(Transactions.class, Transactions::new);
        Signer signer = state.of(Signer.class, Signer::new);
        Nonces nonces = state.of(Nonces.class, Nonces::new);
        routes.open("v4_0/performeSign", request -> performSign(request, state, transactions));
        routes.signed("v4_0/performeSignforHash", request -> performSignForHash(request, state, transactions));
        routes.signed("v4_0/getNonceV4", request -> nonce(request, state, nonces));
        routes.signed("v4_0/authenticateandeSignV4", request -> authenticate(request, state, transactions, signer, nonces, false));
        routes.signed("v4_0/authenticateandeSignforHashV4", request -> authenticate(request, state, transactions, signer, nonces, true));
    }

    /**
     * Signs the subscriber's waiting transaction with the PIN authenticated: takes one of the
     * account's signatures (none left: IllegalStateException with the reason), signs the file
     * (mode 0, into signedDocument) or the digest (mode 1, into pkcs7) in the account's name.
     */
    static void sign(Transactions.Txn t, Account account, Signer signer) throws Exception {
        synchronized (account) {
            String refusal = refusal(account);
            if (refusal != null) {
                throw new IllegalStateException(refusal);
            }
            if (t.signingMode == 0) {
                t.signedDocument = signPdf(t, signer, account.name);
            } else {
                t.pkcs7 = signer.signDigest(account.name, t.digest).bytes;
            }
            account.signaturesLeft--;
        }
        t.signerName = account.name;
        t.status = "1";
        t.time = Instant.now();
        log("signed " + t.id + " (" + t.fileName + ", mode " + t.signingMode + ") for " + account.accountId
                + "; signatures left " + account.signaturesLeft);
    }

    /**
     * The file of a mode-0 transaction signed as the app's mode 1 prepares it: the field named after
     * the transaction at the chosen place on the first chosen page, the same appearance stamped on
     * the other chosen pages, the PKCS#7 over the byte range in /Contents. Aadhaar signing signs its
     * mode-0 transactions here too.
     */
    static byte[] signPdf(Transactions.Txn t, Signer signer, String signerName) throws Exception {
        PdfReader reader = new PdfReader(t.document);
        // Permissions set with an owner password do not stop the signing, as in the app's offline mode.
        reader.setModificationAllowedWithoutOwnerPassword(true);
        int[] pages = pages(t.pages, reader.getNumberOfPages());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        Calendar now = Calendar.getInstance();
        appearance.setReason(t.reason);
        appearance.setLocation(t.location);
        appearance.setSignDate(now);
        appearance.setLayer2Text("Signed by: " + signerName + " \nReason: " + t.reason + "\nLocation: " + t.location
                + "\nDate: " + Meta.now());
        Rectangle place = rectangle(t.place);
        appearance.setVisibleSignature(place, pages[0], t.id);
        PdfSignature dictionary = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
        dictionary.setReason(t.reason);
        dictionary.setLocation(t.location);
        dictionary.setDate(new PdfDate(now));
        appearance.setCryptoDictionary(dictionary);
        PdfTemplate look = appearance.getAppearance();
        for (int i = 1; i < pages.length; i++) {
            PdfAnnotation stamp = new PdfAnnotation(stamper.getWriter(), place);
            stamp.put(PdfName.SUBTYPE, PdfName.STAMP);
            stamp.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, look);
            stamp.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_READONLY | PdfAnnotation.FLAGS_LOCKED);
            stamper.addAnnotation(stamp, pages[i]);
        }
        int space = 8192;
        Map<PdfName, Integer> exclusions = new HashMap<>();
        exclusions.put(PdfName.CONTENTS, space * 2 + 2);
        appearance.preClose(exclusions);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(appearance.getRangeStream().readAllBytes());
        byte[] padded = new byte[space];
        byte[] encoded = signer.signDigest(signerName, digest).bytes;
        System.arraycopy(encoded, 0, padded, 0, encoded.length);
        PdfDictionary update = new PdfDictionary();
        update.put(PdfName.CONTENTS, new PdfString(padded).setHexWriting(true));
        appearance.close(update);
        return out.toByteArray();
    }

    /** Why the account may not sign now, or null: it needs a KYC in force and a signature left on its plan or credits. */
    static String refusal(Account account) {
        if (account.kycExpired) {
            return "Your KYC has expired. Please renew it to sign documents.";
        }
        if (account.signaturesLeft <= 0) {
            return "You don't have any signatures left. Please subscribe to a plan and proceed.";
        }
        return null;
    }

    // v4_0/performeSign: the whole file, with where and how to sign it (AspDetailsResponse).
    private static Reply performSign(Request request, State state, Transactions transactions) throws Exception {
        Map<String, Request.Part> parts = request.parts();
        Account account = state.session(text(parts, "accessToken"), text(parts, "userAccountID"), text(parts, "kycID"));
        if (account == null) {
            return aspDetails("0", null, "E_SESSION", "Your session has expired. Please log in again.", "0");
        }
        String refusal = refusal(account);
        if (refusal != null) {
            return aspDetails("0", null, "E_PLAN", refusal, "1");
        }
        Request.Part file = parts.get("File");
        if (file == null || file.body.length == 0) {
            return aspDetails("0", null, "E_FILE", "Please choose the document to sign.", "1");
        }
        String pages = text(parts, "signaturePresence");
        try {
            PdfReader reader = new PdfReader(file.body);
            pages(pages, reader.getNumberOfPages());
            rectangle(text(parts, "coordinators"));
            reader.close();
        } catch (BadPasswordException e) {
            return aspDetails("0", null, "E_FILE", "This document is protected with a password. Sign it in the offline signing mode, which opens it with its password on your device.", "1");
        } catch (IOException | RuntimeException e) {
            return aspDetails("0", null, "E_FILE", "The document is not a PDF file that can be signed, or the place or pages chosen are not in it.", "1");
        }
        Transactions.Txn t = transactions.open(state, account.accountId, ASP_ID, ASP_NAME, "", file.body, null);
        t.fileName = text(parts, "docName");
        t.signingMode = 0;
        t.pidType = text(parts, "pidType");
        t.place = text(parts, "coordinators");
        t.pages = pages;
        t.reason = text(parts, "signerReason");
        t.location = text(parts, "signerLocation");
        log("document " + t.id + " (" + t.fileName + ", " + file.body.length + " bytes) from " + account.accountId);
        return aspDetails("2", t, "", "", "1");
    }

    // v4_0/performeSignforHash: the hash of the byte range the app prepared (PerformSignforHashResp).
    private static Reply performSignForHash(Request request, State state, Transactions transactions) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        String documentId = req.getAttribute("eSignTransactionID");
        Transactions.Txn existing = transactions.byId(documentId);
        if (account == null) {
            return xml("PerformSignforHashResp", null, "status", "0", "isValidAccessToken", "0", "errorCode", "E_SESSION",
                    "errorMessage", "Your session has expired. Please log in again.", "ts", Meta.now());
        }
        String error = refusal(account);
        if (error == null && (!req.getAttribute("DocumentHash").matches("[0-9a-fA-F]{64}") || documentId.isEmpty()
                || (existing != null && (!account.accountId.equals(existing.accountId) || !existing.waiting())))) {
            error = "The document to sign was not received. Please try again.";
        }
        if (error != null) {
            return xml("PerformSignforHashResp", null, "status", "0", "isValidAccessToken", "1", "errorCode", "E_HASH",
                    "errorMessage", error, "txn", documentId, "ts", Meta.now());
        }
        Transactions.Txn t = transactions.open(state, documentId, account.accountId, ASP_ID, ASP_NAME, "", null,
                HexFormat.of().parseHex(req.getAttribute("DocumentHash")));
        t.fileName = req.getAttribute("docName");
        t.signingMode = 1;
        t.pidType = req.getAttribute("pidType");
        log("document hash " + documentId + " (" + t.fileName + ") from " + account.accountId);
        return xml("PerformSignforHashResp", null, "status", "2", "isValidAccessToken", "1", "errorCode", "", "errorMessage", "",
                "txn", documentId, "ts", Meta.now(), "aspOrgName", ASP_NAME, "aspId", ASP_ID, "responseURL", "",
                "resCode", t.responseCode);
    }

    // v4_0/getNonceV4: a one-time nonce for the PIN hash, under a new authID (GetNonceResp).
    private static Reply nonce(Request request, State state, Nonces nonces) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        if (account == null) {
            return xml("GetNonceResp", null, "status", "0", "errorCode", "E_SESSION", "errorMessage", "Your session has expired. Please log in again.",
                    "txn", req.getAttribute("txn"), "ts", Meta.now(), "ver", req.getAttribute("ver"));
        }
        String authId = state.hex(8);
        String nonce = state.hex(16);
        nonces.issued.put(authId, new String[]{account.accountId, nonce});
        return xml("GetNonceResp", null, "status", "1", "errorCode", "", "errorMessage", "", "txn", req.getAttribute("txn"), "ts", Meta.now(),
                "ver", req.getAttribute("ver"), "nonce", nonce, "authID", authId);
    }

    /**
     * v4_0/authenticateandeSignV4 (AuthenticateandeSignResp: the signed file in DocBase64) and
     * v4_0/authenticateandeSignforHashV4 (AuthenticateandeSignforHashResp: the PKCS#7 in PKCS7Data):
     * the PIN hash checked against the account's KYC PIN and the nonce, then the transaction signed.
     */
    private static Reply authenticate(Request request, State state, Transactions transactions, Signer signer, Nonces nonces,
                                      boolean forHash) throws Exception {
        Element req = request.xml().getDocumentElement();
        String root = forHash ? "AuthenticateandeSignforHashResp" : "AuthenticateandeSignResp";
        String txn = req.getAttribute("txn");
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        if (account == null) {
            return xml(root, null, "status", "0", "isValidAccessToken", "0", "errorCode", "E_SESSION",
                    "errorMessage", "Your session has expired. Please log in again.", "txn", txn, "ts", Meta.now(), "ver", req.getAttribute("ver"));
        }
        Transactions.Txn t = transactions.byId(txn);
        String[] nonce = nonces.issued.remove(req.getAttribute("authID"));
        String error = null;
        if (t == null || !account.accountId.equals(t.accountId) || t.signingMode != (forHash ? 1 : 0)
                || !t.responseCode.equals(req.getAttribute("resCode"))) {
            error = "The signing transaction was not found.";
        } else if ("1".equals(t.status)) {
            return xml(root, null, "status", "1", "isValidAccessToken", "1", "errorCode", "", "errorMessage", "", "txn", txn,
                    "ts", Meta.now(), "ver", req.getAttribute("ver"), "transactionStatus", "2");
        } else if (nonce == null || !nonce[0].equals(account.accountId) || !nonce[1].equals(req.getAttribute("nonce"))) {
            error = "The authentication has expired. Please try again.";
        } else if (account.kycPinHash.isEmpty() || !State.sha256Hex(account.kycPinHash + nonce[1]).equalsIgnoreCase(req.getAttribute("pinHash"))) {
            error = "The PIN you entered is incorrect.";
        } else if (!t.waiting()) {
            error = "This transaction is closed.";
        } else {
            try {
                sign(t, account, signer);
            } catch (IllegalStateException refused) {
                error = refused.getMessage();
            } catch (Exception e) {
                log("cannot sign " + t.id + ": " + e);
                error = "The document could not be signed.";
            }
        }
        if (error != null) {
            return xml(root, null, "status", "0", "isValidAccessToken", "1", "errorCode", "E_AUTH", "errorMessage", error,
                    "txn", txn, "ts", Meta.now(), "ver", req.getAttribute("ver"));
        }
        if (forHash) {
            return xml(root, null, "status", "1", "isValidAccessToken", "1", "errorCode", "", "errorMessage", "", "txn", txn,
                    "ts", Meta.now(), "PKCS7Data", Base64.getEncoder().encodeToString(t.pkcs7));
        }
        return xml(root, Base64.getEncoder().encodeToString(t.signedDocument), "status", "1", "isValidAccessToken", "1", "errorCode", "",
                "errorMessage", "", "txn", txn, "ts", Meta.now(), "ver", req.getAttribute("ver"), "transactionStatus", "1");
    }

    private static Reply aspDetails(String status, Transactions.Txn t, String errorCode, String errorMessage, String validToken) {
        List<String> attributes = new ArrayList<>(List.of("status", status, "isValidAccessToken", validToken,
                "errorCode", errorCode, "errorMessage", errorMessage));
        if (t != null) {
            attributes.addAll(List.of("txn", t.id, "resCode", t.responseCode, "aspId", ASP_ID,
                    "aspOrgName", ASP_NAME, "responseURL", ""));
        }
        return xml("PerformeSignResp", null, attributes.toArray(new String[0]));
    }

    /** An XML reply: the root with the attributes (name, value pairs) and, when given, a DocBase64 child. */
    private static Reply xml(String root, String docBase64, String... attributes) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root);
        for (int i = 0; i < attributes.length; i += 2) {
            xml.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
        }
        if (docBase64 == null) {
            return Reply.xml(xml.append("/>").toString());
        }
        return Reply.xml(xml.append("><DocBase64>").append(docBase64).append("</DocBase64></").append(root).append('>').toString());
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String text(Map<String, Request.Part> parts, String name) {
        Request.Part part = parts.get(name);
        return part == null ? "" : part.text();
    }

    /** The pages as the app's PreviewActivity names them: "all", or page numbers separated by commas. */
    static int[] pages(String pages, int count) {
        int[] numbers = pages.equalsIgnoreCase("all") ? IntStream.rangeClosed(1, count).toArray()
                : Arrays.stream(pages.split(",")).mapToInt(p -> Integer.parseInt(p.trim())).toArray();
        for (int page : numbers) {
            if (page < 1 || page > count) {
                throw new IllegalArgumentException("no page " + page);
            }
        }
        return numbers;
    }

    /** The place as the app sends it: "left,bottom,right,top" in PDF points. */
    static Rectangle rectangle(String coordinates) {
        String[] c = coordinates.split(",");
        return new Rectangle(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()), Float.parseFloat(c[2].trim()), Float.parseFloat(c[3].trim()));
    }

    private static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }
}
