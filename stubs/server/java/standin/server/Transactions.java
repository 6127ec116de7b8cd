package standin.server;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signing transactions the server holds (State.of(Transactions.class, Transactions::new)): each
 * opened with a document to sign, by an ASP's eSign request or by the subscriber's own upload, and
 * signed once the signer authenticates.
 */
public final class Transactions {

    /** One signing transaction. */
    public static final class Txn {
        /** The transaction id the app shows and sends (txnId, txn). */
        public final String id;
        /** The reference the requesting app hands on to this app (txnRef, transactionReference). */
        public final String reference;
        /** The subscriber's account, or null when an ASP asked for the signature. */
        public final String accountId;
        public final String aspId, aspName, responseUrl, responseCode;
        /** The PDF to sign. */
        public final byte[] document;
        /** The SHA-256 digest a hash signature covers (of the document unless given). */
        public final byte[] digest;
        /** What the requester says of the document. */
        public volatile String docInfo = "";
        /** How the signer authenticates: O (OTP), F (fingerprint), I (iris) or P (face). */
        public volatile String pidType = "O";
        /** The Aadhaar number or Virtual ID the requester named, or "" for any. */
        public volatile String uid = "";
        /** The encrypted form of uid the requester was given to pass on, or "". */
        public volatile String encryptedUid = "";
        /** Failed authentications allowed (0 = no limit), made so far, and their messages. */
        public volatile int maxAttempts;
        public volatile int failedAttempts;
        public volatile String attemptsErrorMsg = "";
        /** "2" waiting for the signer, "1" signed, "0" failed or cancelled. */
        public volatile String status = "2";
        public volatile String signerName;
        /** The file's name as the subscriber's upload gives it (docName), or "". */
        public volatile String fileName = "";
        /** The subscriber's signing mode: 0 the document sent and signed here, 1 only its digest (the file stays on the device). */
        public volatile int signingMode;
        /** When the transaction was opened, then when it was signed. */
        public volatile Instant time = Instant.now();
        /** Where a visible signature goes: "left,bottom,right,top" in points, the pages ("all" or "1,3"), reason, location. */
        public volatile String place = "", pages = "", reason = "", location = "";
        /** What the signing made: the signed PDF or the PKCS#7, and the response to the requester. */
        public volatile byte[] signedDocument, pkcs7;
        public volatile String responseXml;

        Txn(String id, String reference, String accountId, String aspId, String aspName, String responseUrl,
            String responseCode, byte[] document, byte[] digest) {
            this.id = id;
            this.reference = reference;
            this.accountId = accountId;
            this.aspId = aspId;
            this.aspName = aspName;
            this.responseUrl = responseUrl;
            this.responseCode = responseCode;
            this.document = document;
            this.digest = digest != null ? digest : sha256(document);
        }

        public boolean waiting() {
            return "2".equals(status);
        }
    }

    private final Map<String, Txn> byId = new ConcurrentHashMap<>();
    private final Map<String, Txn> byReference = new ConcurrentHashMap<>();

    /** Opens a transaction for the document (and the digest to sign, or null for the document's). */
    public Txn open(State state, String accountId, String aspId, String aspName, String responseUrl,
                    byte[] document, byte[] digest) {
        return open(state, "TXN" + state.hex(8).toUpperCase(), accountId, aspId, aspName, responseUrl, document, digest);
    }

    /** Opens a transaction under the id the subscriber's app chose (hash signing names the signature field after it). */
    public Txn open(State state, String id, String accountId, String aspId, String aspName, String responseUrl,
                    byte[] document, byte[] digest) {
        Txn txn = new Txn(id, "REF" + state.hex(12), accountId, aspId, aspName,
                responseUrl, "RC" + state.hex(6), document, digest);
        byId.put(txn.id, txn);
        byReference.put(txn.reference, txn);
        StandInServer.log("transaction " + txn.id + " (reference " + txn.reference + ") opened for " + aspName);
        return txn;
    }

    /** The transaction with this id, or null. */
    public Txn byId(String id) {
        return id == null ? null : byId.get(id);
    }

    /** The transaction with this reference, or null. */
    public Txn byReference(String reference) {
        return reference == null ? null : byReference.get(reference);
    }

    public Collection<Txn> all() {
        return byId.values();
    }

    static byte[] sha256(byte[] data) {
        try {
            return data == null ? null : MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
