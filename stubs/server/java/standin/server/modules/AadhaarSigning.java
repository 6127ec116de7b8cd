/*
 * Serves the Aadhaar signing routes over the shared Transactions store. Subscriber (v4) requests
 * are checked against a session and ASP (v6) requests against a client code and checksum. Both
 * then run the same path: check the transaction, match the resident, send an OTP or authenticate
 * through Pid, and sign through Signer, writing the signer, status and signature or signed PDF
 * back onto the Txn. Failed authentications are counted on the Txn and close it with status "0"
 * once a nonzero maxAttempts is reached, and a cancel closes it too. Requests keeps
 * face-authentication requests and a random AES-GCM key per instance, so encrypted uids decrypt
 * only within the same State. register reads aadhaar-consent.xml when the routes are set up,
 * throws if it cannot, and serves silent MP3 frames for each Consent language.
 */
package standin.server.modules;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Pid;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.Signer;
import standin.server.StandInServer;
import standin.server.State;
import standin.server.Transactions;
import standin.server.Xml;

/**
 * Signing with Aadhaar (OTP, fingerprint, iris, face): the subscriber's own transactions from
 * ESignGateway (v4_0/getOTPAadhaarSigning, authenticateandAadhaarSign), an ASP's signing requests
 * that another app or a web link hands to VerifyASPReqAndSign / VerifyASPWebReqAndSign (v6_0/
 * geteSignTransactionDetails, getOTPForeSignV2, performeSignV2Signing, canceleSignV2Signing; these
 * carry the API client's code and checksum instead of a session), the face authentication a DSC
 * application asks for by web link (v8_0/getDSCProductDetails, PerformFaceAuth), and the consent
 * texts and audio AadhaarConsent reads. The PID blocks are opened and checked by Pid; signatures
 * come from Signer. Requests (the module's state) plays the requesting app's part for tests.
 */
public class AadhaarSigning implements Module {

    /** The requesting parties' part, for tests and tries: State.of(AadhaarSigning.Requests.class, ...). */
    public static final class Requests {
        private final State state;
        private final byte[] uidKey = new byte[16];
        final Map<String, FaceAuth> faceAuths = new ConcurrentHashMap<>();

        public Requests(State state) {
            this.state = state;
            new SecureRandom().nextBytes(uidKey);
        }

        /**
         * An ASP's eSign request: a transaction for the document, signed by the resident named by uid
         * ("" for whoever signs) after authenticating by pidType (O, F, I or P), with at most
         * maxAttempts failed authentications (0 = no limit). The ASP hands the transaction's
         * reference to this app (txnRef), with encryptedUid as aadhaarEncryptValue if it likes.
         */
        public Transactions.Txn openTransaction(String aspName, byte[] document, String docInfo, String pidType, String uid, int maxAttempts) {
            Transactions.Txn txn = state.of(Transactions.class, Transactions::new).open(state, null,
                    "ASP" + state.hex(3).toUpperCase(), aspName, "https://asp.example/esign/response", document, null);
            txn.docInfo = docInfo;
            txn.pidType = pidType;
            txn.uid = uid;
            txn.encryptedUid = uid.isEmpty() ? "" : encryptUid(uid);
            txn.maxAttempts = maxAttempts;
            return txn;
        }

        /**
         * A DSC application's request that the applicant (uid) confirm their KYC by Aadhaar face
         * authentication, for the product named (e.g. "Class 3 Individual 2 Years"); the link
         * carries its uniqueId as txnRef.
         */
        public FaceAuth openFaceAuthentication(String uid, String productName, String certificateType) {
            FaceAuth request = new FaceAuth("FA" + state.hex(10), uid, productName, certificateType);
            faceAuths.put(request.uniqueId, request);
            return request;
        }

        String encryptUid(String uid) {
            try {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(uidKey, "AES"), new GCMParameterSpec(128, iv));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(iv);
                out.write(cipher.doFinal(uid.getBytes(StandardCharsets.UTF_8)));
                return Base64.getEncoder().encodeToString(out.toByteArray());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** The Aadhaar number an encryptedAadhaar value stands for, or null when it is not one of ours. */
        String decryptUid(String encrypted) {
            try {
                byte[] data = Base64.getDecoder().decode(encrypted);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(uidKey, "AES"), new GCMParameterSpec(128, data, 0, 12));
                return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** A face authentication a DSC application asked for; status "2" waiting, "1" authenticated, "0" ended by the user. */
    public static final class FaceAuth {
        public final String uniqueId, uid, productName, certificateType;
        public volatile String status = "2";

        FaceAuth(String uniqueId, String uid, String productName, String certificateType) {
            this.uniqueId = uniqueId;
            this.uid = uid;
            this.productName = productName;
            this.certificateType = certificateType;
        }
    }

    @Override
    public void register(Routes routes, State state) {
        Requests requests = state.of(Requests.class, () -> new Requests(state));
        routes.signed("v4_0/getOTPAadhaarSigning", request -> getOtpAadhaarSigning(request, state));
        routes.signed("v4_0/authenticateandAadhaarSign", request -> authenticateAndAadhaarSign(request, state));
        routes.signed("v6_0/geteSignTransactionDetails", request -> transactionDetails(request, state, requests));
        routes.signed("v6_0/getOTPForeSignV2", request -> getOtpForEsignV2(request, state, requests));
        routes.signed("v6_0/performeSignV2Signing", request -> performEsignV2Signing(request, state, requests));
        routes.signed("v6_0/canceleSignV2Signing", request -> cancelEsignV2Signing(request, state));
        routes.signed("v8_0/getDSCProductDetails", request -> dscProductDetails(request, state, requests));
        routes.signed("v8_0/PerformFaceAuth", request -> performFaceAuth(request, state, requests));
        byte[] consent;
        try {
            consent = Files.readAllBytes(state.config.dataFile("aadhaar-consent.xml"));
            NodeList texts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(state.config.dataFile("aadhaar-consent.xml").toFile()).getElementsByTagName("Consent");
            for (int i = 0; i < texts.getLength(); i++) {
                routes.open("AadhaarConsent/AudioFiles//" + ((Element) texts.item(i)).getAttribute("Language") + ".mp3",
                        request -> new Reply(200, "audio/mpeg", silence()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the consent texts", e);
        }
        routes.open("aadhaarconsent/consent.xml", request -> new Reply(200, "application/xml; charset=utf-8", consent));
    }

    // ---- v4: the subscriber's own transactions (session in kycID, accessToken, userAccountID) ----

    private static Reply getOtpAadhaarSigning(Request request, State state) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = session(state, req);
        String[] fail = null;
        String otpTxnId = "", mobile = "";
        if (account != null) {
            Transactions.Txn txn = state.of(Transactions.class, Transactions::new).byId(req.getAttribute("txn"));
            try {
                fail = check(txn, account, req.getAttribute("resCode"));
                if (fail == null) {
                    Pid.Identity who = resident(state, txn, subscriberUid(req, account));
                    otpTxnId = Pid.sendOtp(state, who);
                    mobile = who.maskedMobile();
                }
            } catch (Pid.Refused e) {
                fail = new String[]{e.code, e.getMessage()};
            }
        }
        return Reply.xml(Xml.start("getOTPAadhaarSigningResp", "ver", req.getAttribute("ver"), "status", status(account, fail),
                "ts", Meta.now(), "txn", req.getAttribute("txn"), "isValidAccessToken", account == null ? "0" : "1",
                "errorCode", code(account, fail), "errorMessage", message(account, fail), "otpTxnId", otpTxnId, "mobileNumber", mobile) + "/>");
    }

    private static Reply authenticateAndAadhaarSign(Request request, State state) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = session(state, req);
        String[] fail = null;
        String pkcs7 = "", document = "";
        if (account != null) {
            Transactions.Txn txn = state.of(Transactions.class, Transactions::new).byId(req.getAttribute("txn"));
            fail = check(txn, account, req.getAttribute("resCode"));
            if (fail == null && txn.accountId != null && account.signaturesLeft <= 0) {
                fail = new String[]{"E_PLAN", "No signatures are left in your plan. Please buy a plan to sign."};
            }
            if (fail == null) {
                fail = authenticateAndSign(state, txn, req, subscriberUid(req, account));
            }
            if (fail == null) {
                if (txn.accountId != null) {
                    account.signaturesLeft--;
                }
                pkcs7 = "1".equals(req.getAttribute("isHashbased")) ? Base64.getEncoder().encodeToString(txn.pkcs7) : "";
                document = "1".equals(req.getAttribute("isHashbased")) ? "" : Base64.getEncoder().encodeToString(txn.signedDocument);
            }
        }
        return Reply.xml(Xml.start("authenticateandAadhaarSignResp", "ver", req.getAttribute("ver"), "status", status(account, fail),
                "ts", Meta.now(), "txn", req.getAttribute("txn"), "isValidAccessToken", account == null ? "0" : "1",
                "errorCode", code(account, fail), "errorMessage", message(account, fail), "PKCS7Data", pkcs7)
                + "><DocBase64>" + document + "</DocBase64></authenticateandAadhaarSignResp>");
    }

    private static Account session(State state, Element req) {
        return state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
    }

    /**
     * The Aadhaar number or VID a subscriber's request names: uid itself, or for uidType T (the token
     * of the Aadhaar linked to the account, see Enrolment) the linked Aadhaar number; "" for a token
     * that is not the account's.
     */
    private static String subscriberUid(Element req, Account account) {
        if (!"T".equals(req.getAttribute("uidType"))) {
            return req.getAttribute("uid");
        }
        return !account.uidToken.isEmpty() && account.uidToken.equals(req.getAttribute("uid")) ? account.aadhaarNumber : "";
    }

    /** Why the transaction cannot be worked on (code, message), or null. */
    private static String[] check(Transactions.Txn txn, Account account, String resCode) {
        if (txn == null || (txn.accountId != null && (account == null || !txn.accountId.equals(account.accountId)))
                || !txn.responseCode.equals(resCode)) {
            return new String[]{"E_TXN", "No such signing transaction."};
        }
        if (!txn.waiting()) {
            return new String[]{"E_TXN_DONE", "This transaction is already " + ("1".equals(txn.status) ? "signed." : "closed.")};
        }
        return null;
    }

    // ---- v6: an ASP's request, with the API client's code and checksum ----

    private static Reply transactionDetails(Request request, State state, Requests requests) {
        JsonObject body = request.json();
        JsonObject meta = body.getAsJsonObject("meta");
        JsonObject details = body.getAsJsonObject("request");
        JsonObject reply = new JsonObject();
        Transactions.Txn txn = state.of(Transactions.class, Transactions::new).byReference(Meta.string(details, "transactionReference"));
        String encrypted = Meta.string(details, "encryptedAadhaar");
        String message = !client(state, meta) ? "The client credentials of this request are not valid."
                : txn == null || txn.accountId != null || (encrypted != null && !encrypted.isEmpty() && !txn.uid.equals(requests.decryptUid(encrypted)))
                ? "No such signing request." : !txn.waiting() ? "This signing request is already closed." : null;
        reply.add("meta", meta5(meta, message));
        if (message == null) {
            JsonObject response = new JsonObject();
            response.addProperty("aspName", txn.aspName);
            response.addProperty("eSignResponseUrl", txn.responseUrl);
            response.addProperty("aadhaarLast4Digit", txn.uid.isEmpty() ? "" : txn.uid.substring(txn.uid.length() - 4));
            response.addProperty("aspId", txn.aspId);
            response.addProperty("docInfo", txn.docInfo);
            response.addProperty("pidType", txn.pidType);
            response.addProperty("ekycId", encrypted == null || encrypted.isEmpty() ? txn.uid : "");
            response.addProperty("transactionId", txn.id);
            response.addProperty("responseCode", txn.responseCode);
            response.addProperty("userMaxAuthAttempt", String.valueOf(txn.maxAttempts));
            response.addProperty("attemptsErrorMsg", txn.attemptsErrorMsg);
            reply.add("response", response);
        }
        return Reply.json(reply);
    }

    private static Reply getOtpForEsignV2(Request request, State state, Requests requests) throws Exception {
        Element req = request.xml().getDocumentElement();
        Transactions.Txn txn = state.of(Transactions.class, Transactions::new).byReference(req.getAttribute("transactionReference"));
        String[] fail = aspCheck(state, req, txn);
        String otpTxnId = "", mobile = "";
        if (fail == null) {
            try {
                Pid.Identity who = resident(state, txn, uid(req, requests));
                otpTxnId = Pid.sendOtp(state, who);
                mobile = who.maskedMobile();
            } catch (Pid.Refused e) {
                fail = new String[]{e.code, e.getMessage()};
            }
        }
        return Reply.xml(Xml.start("getOTPForeSignV2Resp", "ver", req.getAttribute("ver"), "ts", Meta.now(), "txn", req.getAttribute("txn"),
                "status", fail == null ? "1" : "0", "errorCode", fail == null ? "" : fail[0], "errorMessage", fail == null ? "" : fail[1],
                "mobileNumber", mobile, "otpTxnId", otpTxnId) + "/>");
    }

    private static Reply performEsignV2Signing(Request request, State state, Requests requests) throws Exception {
        Element req = request.xml().getDocumentElement();
        Transactions.Txn txn = state.of(Transactions.class, Transactions::new).byReference(req.getAttribute("transactionReference"));
        String[] fail = aspCheck(state, req, txn);
        if (fail == null) {
            fail = authenticateAndSign(state, txn, req, uid(req, requests));
        }
        return Reply.xml(Xml.start("performeSignV2SigningResp", "ver", req.getAttribute("ver"), "ts", Meta.now(), "txn", req.getAttribute("txn"),
                "status", fail == null ? "1" : "0", "errorCode", fail == null ? "" : fail[0],
                "errorMessage", fail == null ? "The document has been signed." : fail[1])
                + "><XMLBase64>" + (fail == null ? base64(txn.responseXml) : "") + "</XMLBase64></performeSignV2SigningResp>");
    }

    private static Reply cancelEsignV2Signing(Request request, State state) throws Exception {
        JsonObject body = request.json();
        JsonObject meta = body.getAsJsonObject("meta");
        Transactions.Txn txn = state.of(Transactions.class, Transactions::new)
                .byReference(Meta.string(body.getAsJsonObject("request"), "transactionReference"));
        String message = !client(state, meta) ? "The client credentials of this request are not valid."
                : txn == null || txn.accountId != null ? "No such signing request."
                : !txn.waiting() ? "This signing request is already closed." : null;
        JsonObject reply = new JsonObject();
        if (message == null) {
            txn.status = "0";
            String attempts = Meta.string(meta, "errorMessage");
            txn.responseXml = esignResponse(txn, Meta.string(meta, "resCode"), "The signer cancelled the signing."
                    + (attempts == null || attempts.isEmpty() ? "" : " " + attempts), null);
            StandInServer.log("transaction " + txn.id + " cancelled by the signer");
            JsonObject response = new JsonObject();
            response.addProperty("XMLBase64", base64(txn.responseXml));
            reply.add("response", response);
        }
        reply.add("meta", meta5(meta, message));
        if (message == null) {
            reply.getAsJsonObject("meta").addProperty("message", "The signing request has been cancelled.");
        }
        return Reply.json(reply);
    }

    /** Client code and token, transaction open and of an ASP, resCode its own: null, else (code, message). */
    private static String[] aspCheck(State state, Element req, Transactions.Txn txn) {
        if (!client(state, req)) {
            return new String[]{"E_CLIENT", "The client credentials of this request are not valid."};
        }
        return txn != null && txn.accountId != null ? new String[]{"E_TXN", "No such signing request."} : check(txn, null, req.getAttribute("resCode"));
    }

    private static String uid(Element req, Requests requests) {
        String encrypted = req.getAttribute("encryptedAadhaar");
        return encrypted.isEmpty() ? req.getAttribute("uid") : requests.decryptUid(encrypted);
    }

    /** The resident signing this transaction: the one uid names, who must be the one the request named. */
    private static Pid.Identity resident(State state, Transactions.Txn txn, String uid) throws Pid.Refused {
        Pid.Identity who = Pid.identity(state, uid);
        if (!txn.uid.isEmpty() && !who.is(txn.uid)) {
            throw new Pid.Refused("E_UID", "The Aadhaar number does not match the one of the signing request.");
        }
        return who;
    }

    /**
     * Authenticates the resident with the request's PID block and signs the transaction (the PDF as
     * the PIN path signs it, or a PKCS#7 over its digest); null when signed, else (code, message),
     * counted as a failed attempt that closes the transaction once the requester's limit is reached.
     */
    private static String[] authenticateAndSign(State state, Transactions.Txn txn, Element req, String uid) throws Exception {
        String pidType = req.getAttribute("pidType");
        try {
            if (Xml.text(req, "consentText").isEmpty()) {
                throw new Pid.Refused("E_CONSENT", "The resident's consent for Aadhaar authentication is missing.");
            }
            if (!txn.pidType.equalsIgnoreCase(pidType) && txn.accountId == null) {
                throw new Pid.Refused("E_PIDTYPE", "This signing request asks for another kind of authentication.");
            }
            Pid.Identity who = resident(state, txn, uid);
            Pid.authenticate(state, who, pidType, req.getAttribute("otpTxnId"),
                    Xml.text(req, "sKeyBase64"), Xml.text(req, "dataBase64"), Xml.text(req, "hmacBase64"));
            Signer signer = state.of(Signer.class, Signer::new);
            if ("1".equals(req.getAttribute("isHashbased"))) {
                Signer.Signed signed = signer.signDigest(who.name, txn.digest);
                txn.pkcs7 = signed.bytes;
                txn.responseXml = esignResponse(txn, txn.responseCode, null, signed);
            } else {
                // The whole file, at the place and pages, with the reason and location, the upload gave.
                txn.signedDocument = Signing.signPdf(txn, signer, who.name);
            }
            txn.signerName = who.name;
            txn.status = "1";
            StandInServer.log("transaction " + txn.id + " signed by " + who.name);
            return null;
        } catch (Pid.Refused e) {
            StandInServer.log("transaction " + txn.id + ": authentication refused: " + e.getMessage());
            txn.failedAttempts++;
            txn.attemptsErrorMsg = txn.attemptsErrorMsg + "eSign Attempt " + txn.failedAttempts + "-" + e.getMessage() + " | ";
            if (txn.maxAttempts > 0 && txn.failedAttempts >= txn.maxAttempts) {
                txn.status = "0";
                txn.responseXml = esignResponse(txn, "ESP-944", "Authentication failed too many times. " + txn.attemptsErrorMsg, null);
            }
            return new String[]{e.code, e.getMessage()};
        }
    }

    /** The eSign response the requester gets back: the signature, or the error. */
    private static String esignResponse(Transactions.Txn txn, String errCode, String errMsg, Signer.Signed signed) throws Exception {
        String head = Xml.start("EsignResp", "ver", "2.1", "status", signed == null ? "0" : "1", "ts", Meta.now(), "txn", txn.id,
                "resCode", txn.responseCode, "errCode", signed == null ? errCode : "NA", "errMsg", signed == null ? errMsg : "NA");
        if (signed == null) {
            return head + "/>";
        }
        return head + "><UserX509Certificate>" + Base64.getEncoder().encodeToString(signed.certificate.getEncoded())
                + "</UserX509Certificate><Signatures><DocSignature id=\"1\" sigHashAlgorithm=\"SHA256\" error=\"\">"
                + Base64.getEncoder().encodeToString(signed.bytes) + "</DocSignature></Signatures></EsignResp>";
    }

    // ---- v8: face authentication for a DSC application ----

    private static Reply dscProductDetails(Request request, State state, Requests requests) {
        JsonObject body = request.json();
        JsonObject meta = body.getAsJsonObject("meta");
        FaceAuth faceAuth = requests.faceAuths.get(Meta.string(body.getAsJsonObject("AuthDetails"), "uniqueId"));
        String message = !client(state, meta) ? "The client credentials of this request are not valid."
                : faceAuth == null ? "No such application." : !"2".equals(faceAuth.status) ? "This request is already closed." : null;
        JsonObject reply = new JsonObject();
        reply.add("meta", meta5(meta, message));
        if (message == null) {
            JsonObject details = new JsonObject();
            details.addProperty("productName", faceAuth.productName);
            details.addProperty("certificateType", faceAuth.certificateType);
            reply.add("details", details);
        }
        return Reply.json(reply);
    }

    private static Reply performFaceAuth(Request request, State state, Requests requests) throws Exception {
        Element req = request.xml().getDocumentElement();
        FaceAuth faceAuth = requests.faceAuths.get(req.getAttribute("transactionReference"));
        String[] fail = null;
        String done = "";
        if (!client(state, req)) {
            fail = new String[]{"E_CLIENT", "The client credentials of this request are not valid."};
        } else if (faceAuth == null || !"2".equals(faceAuth.status)) {
            fail = new String[]{"E_TXN", "No such open request."};
        } else if ("1".equals(req.getAttribute("isCancelledByUser"))) {
            faceAuth.status = "0";
            done = "The face authentication was ended by the applicant.";
        } else {
            try {
                Pid.Identity who = Pid.identity(state, uid(req, requests));
                if (!who.is(faceAuth.uid)) {
                    throw new Pid.Refused("E_UID", "The Aadhaar number does not match the applicant's.");
                }
                if (Xml.text(req, "consentText").isEmpty()) {
                    throw new Pid.Refused("E_CONSENT", "The resident's consent for Aadhaar authentication is missing.");
                }
                Pid.authenticate(state, who, "P", "", Xml.text(req, "sKeyBase64"), Xml.text(req, "dataBase64"), Xml.text(req, "hmacBase64"));
                faceAuth.status = "1";
                done = "Authenticated successfully.";
            } catch (Pid.Refused e) {
                fail = new String[]{e.code, e.getMessage()};
            }
        }
        return Reply.xml(Xml.start("PerformFaceAuthResp", "status", fail == null ? "1" : "0", "txn", req.getAttribute("txn"), "ts", Meta.now(),
                "ver", req.getAttribute("ver"), "errorCode", fail == null ? "" : fail[0], "errorMessage", fail == null ? done : fail[1],
                "isValidAccessToken", "1") + "/>");
    }

    // ---- helpers ----

    private static boolean client(State state, JsonObject meta) {
        boolean valid = state.validClient(Meta.string(meta, "clientCode"), Meta.string(meta, "clientToken"), Meta.string(meta, "ts"), Meta.string(meta, "txn"));
        if (!valid) {
            StandInServer.log("refused: the client code or checksum does not match api.clientId / api.clientSecret");
        }
        return valid;
    }

    private static boolean client(State state, Element req) {
        JsonObject meta = new JsonObject();
        for (String name : new String[]{"clientCode", "clientToken", "ts", "txn"}) {
            meta.addProperty(name, req.getAttribute(name));
        }
        return client(state, meta);
    }

    /** The meta of the v5-v8 JSON replies (ResponseMeta): status "1" with no message, else "0" and the message. */
    private static JsonObject meta5(JsonObject asked, String failure) {
        JsonObject meta = new JsonObject();
        meta.addProperty("ver", Meta.string(asked, "ver"));
        meta.addProperty("ts", Meta.now());
        meta.addProperty("txn", Meta.string(asked, "txn"));
        meta.addProperty("isValidUser", "1");
        meta.addProperty("status", failure == null ? "1" : "0");
        meta.addProperty("message", failure == null ? "" : failure);
        return meta;
    }

    private static String status(Account account, String[] fail) {
        return account != null && fail == null ? "1" : "0";
    }

    private static String code(Account account, String[] fail) {
        return account == null ? "E_SESSION" : fail == null ? "" : fail[0];
    }

    private static String message(Account account, String[] fail) {
        return account == null ? "Your session has expired. Please log in again." : fail == null ? "" : fail[1];
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** About a second of silent MPEG audio (Layer III frames at 128 kbit/s, 44.1 kHz), the consent audio's stand-in. */
    private static byte[] silence() {
        byte[] audio = new byte[38 * 417];
        for (int frame = 0; frame < 38; frame++) {
            audio[frame * 417] = (byte) 0xFF;
            audio[frame * 417 + 1] = (byte) 0xFB;
            audio[frame * 417 + 2] = (byte) 0x90;
            audio[frame * 417 + 3] = (byte) 0xC4;
        }
        return audio;
    }
}
