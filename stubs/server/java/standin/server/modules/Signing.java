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

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import standin.server.Account;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.State;

/**
 * Signing with the KYC PIN (InitializeESign, ESignGateway). Signing mode 0 sends the whole file
 * (v4_0/performeSign, multipart) and gets it back signed here (v4_0/authenticateandeSignV4); mode 1
 * prepares the file on the device and sends the SHA-256 of its byte range (v4_0/performeSignforHash),
 * then gets a PKCS#7 over that hash (v4_0/authenticateandeSignforHashV4). Either authentication
 * takes a nonce (v4_0/getNonceV4) and the PIN hash sha256Hex(kycPinHash + nonce). The signing key
 * and its self-signed certificate are made at start; the transactions are kept in {@link Store}.
 */
public class Signing implements Module {

    /** The ASP the app's own signings go through (shown on ESignGateway). */
    static final String ASP_ID = "STANDIN-ASP";
    public static final String ASP_NAME = "eSign Stand-in";

    @Override
    public void register(Routes routes, State state) {
        Store store = state.of(Store.class, Store::new);
        routes.open("v4_0/performeSign", request -> performSign(request, state, store));
        routes.signed("v4_0/performeSignforHash", request -> performSignForHash(request, state, store));
        routes.signed("v4_0/getNonceV4", request -> nonce(request, state, store));
        routes.signed("v4_0/authenticateandeSignV4", request -> authenticate(request, state, store, false));
        routes.signed("v4_0/authenticateandeSignforHashV4", request -> authenticate(request, state, store, true));
    }

    /** One signing: the document (or its hash), whose it is, and how far it got. */
    public static final class Transaction {
        public static final String SIGNED = "1";
        public static final String PENDING = "2";

        /** The transaction id: the server's for mode 0, the app's eSignTransactionID for mode 1. */
        public final String documentId;
        public final String accountId;
        /** docName as the app sent it. */
        public final String fileName;
        /** 0: the file was sent and is signed here; 1: only the hash was sent (the file stays on the device). */
        public final int signingMode;
        /** "1" PIN eSign, "2" Aadhaar eSign. */
        public final String signingType;
        /** resCode: the app sends it back when it authenticates. */
        public final String responseCode;
        /** Mode 0: the file as sent, then the signed PDF. Mode 1: null. */
        public volatile byte[] bytes;
        /** Mode 1: the SHA-256 of the prepared byte range; after signing, the PKCS#7 is in pkcs7. */
        public final byte[] hash;
        public volatile byte[] pkcs7;
        /** SIGNED or PENDING, the codes of the app's lists. */
        public volatile String status = PENDING;
        /** When it was made, then when it was signed. */
        public volatile Instant time = Instant.now();
        final String reason;
        final String location;
        final String coordinates;
        final String pages;

        Transaction(String documentId, String accountId, String fileName, int signingMode, String signingType,
                    String responseCode, byte[] bytes, byte[] hash, String reason, String location, String coordinates, String pages) {
            this.documentId = documentId;
            this.accountId = accountId;
            this.fileName = fileName;
            this.signingMode = signingMode;
            this.signingType = signingType;
            this.responseCode = responseCode;
            this.bytes = bytes;
            this.hash = hash;
            this.reason = reason;
            this.location = location;
            this.coordinates = coordinates;
            this.pages = pages;
        }
    }

    /** The signing key, its certificate, the transactions by document id and the nonces issued. */
    public static final class Store {
        public final PrivateKey key;
        public final X509Certificate certificate;
        private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
        private final Map<String, String[]> nonces = new ConcurrentHashMap<>();

        Store() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                key = pair.getPrivate();
                certificate = selfSigned(pair, "CN=eSign Stand-in Signing, O=Stand-in");
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalStateException("cannot make the signing key", e);
            }
        }

        public Transaction transaction(String documentId) {
            return documentId == null ? null : transactions.get(documentId);
        }

        /** An account's transactions, newest first. */
        public List<Transaction> transactions(String accountId) {
            return transactions.values().stream().filter(t -> t.accountId.equals(accountId))
                    .sorted(Comparator.comparing((Transaction t) -> t.time).reversed()).collect(Collectors.toList());
        }

        /**
         * Signs a pending transaction for its account: takes one of the account's signatures (none
         * left: IllegalStateException with the reason), signs the file (mode 0, into bytes) or the
         * hash (mode 1, into pkcs7) and marks it signed.
         */
        public void sign(Transaction t, Account account) throws Exception {
            synchronized (account) {
                String refusal = refusal(account);
                if (refusal != null) {
                    throw new IllegalStateException(refusal);
                }
                if (t.signingMode == 0) {
                    t.bytes = signPdf(t, account.name);
                } else {
                    t.pkcs7 = pkcs7(t.hash);
                }
                account.signaturesLeft--;
            }
            t.status = Transaction.SIGNED;
            t.time = Instant.now();
            log("signed " + t.documentId + " (" + t.fileName + ", mode " + t.signingMode + ") for " + account.accountId
                    + "; signatures left " + account.signaturesLeft);
        }

        /** A detached PKCS#7 (SHA-256 with RSA) over the given SHA-256 digest, with this store's certificate. */
        public byte[] pkcs7(byte[] digest) throws GeneralSecurityException, IOException {
            AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType, new DERSet(PKCSObjectIdentifiers.data)));
            attributes.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_signingTime, new DERSet(new Time(new Date()))));
            attributes.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest, new DERSet(new DEROctetString(digest))));
            DERSet signedAttributes = new DERSet(attributes);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(signedAttributes.getEncoded(ASN1Encoding.DER));
            Certificate cert = Certificate.getInstance(certificate.getEncoded());
            SignerInfo signer = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue()),
                    sha256, signedAttributes, new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new DEROctetString(signature.sign()), null);
            SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(sha256), new ContentInfo(PKCSObjectIdentifiers.data, null),
                    new DERSet(cert), null, new DERSet(signer));
            return new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
        }

        /**
         * The file of a mode-0 transaction signed as the app's mode 1 prepares it: the field named
         * after the document id at the chosen place on the first chosen page, the same appearance
         * stamped on the other chosen pages, the PKCS#7 over the byte range in /Contents.
         */
        private byte[] signPdf(Transaction t, String signerName) throws Exception {
            PdfReader reader = new PdfReader(t.bytes);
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
                    + "\nDate: " + OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS));
            Rectangle place = rectangle(t.coordinates);
            appearance.setVisibleSignature(place, pages[0], t.documentId);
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
            byte[] encoded = pkcs7(digest);
            System.arraycopy(encoded, 0, padded, 0, encoded.length);
            PdfDictionary update = new PdfDictionary();
            update.put(PdfName.CONTENTS, new PdfString(padded).setHexWriting(true));
            appearance.close(update);
            return out.toByteArray();
        }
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
    private static Reply performSign(Request request, State state, Store store) throws Exception {
        Map<String, Request.Part> parts = request.parts();
        Account account = session(state, text(parts, "accessToken"), text(parts, "userAccountID"));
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
        Transaction t = new Transaction(state.hex(16), account.accountId, text(parts, "docName"), 0, text(parts, "signingType"),
                state.hex(16), file.body, null, text(parts, "signerReason"), text(parts, "signerLocation"), text(parts, "coordinators"), pages);
        store.transactions.put(t.documentId, t);
        log("document " + t.documentId + " (" + t.fileName + ", " + file.body.length + " bytes) from " + account.accountId);
        return aspDetails("2", t, "", "", "1");
    }

    // v4_0/performeSignforHash: the hash of the byte range the app prepared (PerformSignforHashResp).
    private static Reply performSignForHash(Request request, State state, Store store) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = session(state, req.getAttribute("accessToken"), req.getAttribute("userAccountID"));
        String documentId = req.getAttribute("eSignTransactionID");
        Transaction existing = store.transaction(documentId);
        if (account == null) {
            return xml("PerformSignforHashResp", null, "status", "0", "isValidAccessToken", "0", "errorCode", "E_SESSION",
                    "errorMessage", "Your session has expired. Please log in again.", "ts", now());
        }
        String error = refusal(account);
        if (error == null && (!req.getAttribute("DocumentHash").matches("[0-9a-fA-F]{64}") || documentId.isEmpty()
                || (existing != null && (!existing.accountId.equals(account.accountId) || Transaction.SIGNED.equals(existing.status))))) {
            error = "The document to sign was not received. Please try again.";
        }
        if (error != null) {
            return xml("PerformSignforHashResp", null, "status", "0", "isValidAccessToken", "1", "errorCode", "E_HASH",
                    "errorMessage", error, "txn", documentId, "ts", now());
        }
        Transaction t = new Transaction(documentId, account.accountId, req.getAttribute("docName"), 1, req.getAttribute("signingType"),
                state.hex(16), null, hex(req.getAttribute("DocumentHash")), null, null, null, null);
        store.transactions.put(documentId, t);
        log("document hash " + documentId + " (" + t.fileName + ") from " + account.accountId);
        return xml("PerformSignforHashResp", null, "status", "2", "isValidAccessToken", "1", "errorCode", "", "errorMessage", "",
                "txn", documentId, "ts", now(), "aspOrgName", ASP_NAME, "aspId", ASP_ID, "responseURL", "",
                "resCode", t.responseCode);
    }

    // v4_0/getNonceV4: a one-time nonce for the PIN hash, under a new authID (GetNonceResp).
    private static Reply nonce(Request request, State state, Store store) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = session(state, req.getAttribute("accessToken"), req.getAttribute("userAccountID"));
        if (account == null) {
            return xml("GetNonceResp", null, "status", "0", "errorCode", "E_SESSION", "errorMessage", "Your session has expired. Please log in again.",
                    "txn", req.getAttribute("txn"), "ts", now(), "ver", req.getAttribute("ver"));
        }
        String authId = state.hex(8);
        String nonce = state.hex(16);
        store.nonces.put(authId, new String[]{account.accountId, nonce});
        return xml("GetNonceResp", null, "status", "1", "errorCode", "", "errorMessage", "", "txn", req.getAttribute("txn"), "ts", now(),
                "ver", req.getAttribute("ver"), "nonce", nonce, "authID", authId);
    }

    /**
     * v4_0/authenticateandeSignV4 (AuthenticateandeSignResp: the signed file in DocBase64) and
     * v4_0/authenticateandeSignforHashV4 (AuthenticateandeSignforHashResp: the PKCS#7 in PKCS7Data):
     * the PIN hash checked against the account's KYC PIN and the nonce, then the transaction signed.
     */
    private static Reply authenticate(Request request, State state, Store store, boolean forHash) throws Exception {
        Element req = request.xml().getDocumentElement();
        String root = forHash ? "AuthenticateandeSignforHashResp" : "AuthenticateandeSignResp";
        String txn = req.getAttribute("txn");
        Account account = session(state, req.getAttribute("accessToken"), req.getAttribute("userAccountID"));
        if (account == null) {
            return xml(root, null, "status", "0", "isValidAccessToken", "0", "errorCode", "E_SESSION",
                    "errorMessage", "Your session has expired. Please log in again.", "txn", txn, "ts", now(), "ver", req.getAttribute("ver"));
        }
        Transaction t = store.transaction(txn);
        String[] nonce = store.nonces.remove(req.getAttribute("authID"));
        String error = null;
        if (t == null || !t.accountId.equals(account.accountId) || t.signingMode != (forHash ? 1 : 0)
                || !t.responseCode.equals(req.getAttribute("resCode"))) {
            error = "The signing transaction was not found.";
        } else if (Transaction.SIGNED.equals(t.status)) {
            return xml(root, null, "status", "1", "isValidAccessToken", "1", "errorCode", "", "errorMessage", "", "txn", txn,
                    "ts", now(), "ver", req.getAttribute("ver"), "transactionStatus", "2");
        } else if (nonce == null || !nonce[0].equals(account.accountId) || !nonce[1].equals(req.getAttribute("nonce"))) {
            error = "The authentication has expired. Please try again.";
        } else if (account.kycPinHash.isEmpty() || !State.sha256Hex(account.kycPinHash + nonce[1]).equalsIgnoreCase(req.getAttribute("pinHash"))) {
            error = "The PIN you entered is incorrect.";
        } else {
            try {
                store.sign(t, account);
            } catch (IllegalStateException refused) {
                error = refused.getMessage();
            } catch (Exception e) {
                log("cannot sign " + t.documentId + ": " + e);
                error = "The document could not be signed.";
            }
        }
        if (error != null) {
            return xml(root, null, "status", "0", "isValidAccessToken", "1", "errorCode", "E_AUTH", "errorMessage", error,
                    "txn", txn, "ts", now(), "ver", req.getAttribute("ver"));
        }
        if (forHash) {
            return xml(root, null, "status", "1", "isValidAccessToken", "1", "errorCode", "", "errorMessage", "", "txn", txn,
                    "ts", now(), "PKCS7Data", Base64.getEncoder().encodeToString(t.pkcs7));
        }
        return xml(root, Base64.getEncoder().encodeToString(t.bytes), "status", "1", "isValidAccessToken", "1", "errorCode", "",
                "errorMessage", "", "txn", txn, "ts", now(), "ver", req.getAttribute("ver"), "transactionStatus", "1");
    }

    /** The account whose session the request carries (the token was issued for the account id sent), or null. */
    private static Account session(State state, String accessToken, String accountId) {
        Account account = state.accountForToken(accessToken);
        return account != null && account.accountId.equals(accountId) ? account : null;
    }

    private static Reply aspDetails(String status, Transaction t, String errorCode, String errorMessage, String validToken) {
        List<String> attributes = new ArrayList<>(List.of("status", status, "isValidAccessToken", validToken,
                "errorCode", errorCode, "errorMessage", errorMessage));
        if (t != null) {
            attributes.addAll(List.of("txn", t.documentId, "resCode", t.responseCode, "aspId", ASP_ID,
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
        int[] numbers = pages.equalsIgnoreCase("all") ? java.util.stream.IntStream.rangeClosed(1, count).toArray()
                : java.util.Arrays.stream(pages.split(",")).mapToInt(p -> Integer.parseInt(p.trim())).toArray();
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

    private static byte[] hex(String text) {
        return java.util.HexFormat.of().parseHex(text);
    }

    private static String now() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static X509Certificate selfSigned(KeyPair pair, String name) throws GeneralSecurityException, IOException {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.currentTimeMillis())));
        tbs.setIssuer(new X500Name(name));
        tbs.setSubject(new X500Name(name));
        tbs.setSignature(algorithm);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86_400_000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3650L * 86_400_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(pair.getPrivate());
        signature.update(certificate.getEncoded(ASN1Encoding.DER));
        ASN1Encodable[] fields = {certificate, algorithm, new DERBitString(signature.sign())};
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(fields).getEncoded(ASN1Encoding.DER)));
    }

    private static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }
}
