package standin.server.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.StandInServer;
import standin.server.State;
import standin.server.Xml;

/**
 * The KYC documents and the KYC PIN check: the documents an account must upload (the photo, the PAN
 * or, outside India (kycType "6"), an ID proof, and an address proof) and their types, the first
 * upload (multipart, one part per document), the reviewer's rejections ({@link Data#reject}) and the
 * re-upload of just those, the user's details, the email OTP, and the check of the KYC PIN with an
 * email or mobile OTP (mobile OTPs are the ones v4_0/getMobileOTP issues for the account's number),
 * or on the same endpoint VerificationInformation's credentials and email and mobile verification.
 * Files are checked for what they are: JPEG or PNG images, or PDFs that open (with the password
 * sent for them).
 */
public class Kyc implements Module {

    /** A kind of KYC document: the reviewer's code, the list's documentID, its name and its types (none: no type). */
    static final class Kind {
        final String code, id, name;
        final Map<String, String> types;

        Kind(String code, String id, String name, Map<String, String> types) {
            this.code = code;
            this.id = id;
            this.name = name;
            this.types = types;
        }
    }

    static final Kind PAN = new Kind("1", "PAN Card", "PAN Card", Map.of());
    static final Kind ADDRESS_PROOF = new Kind("2", "Address Proof", "Address Proof", types(
            "1", "Aadhaar Card", "2", "Passport", "3", "Voter ID Card", "4", "Driving Licence", "5", "Utility Bill"));
    static final Kind PHOTO = new Kind("3", "photo", "Photo", Map.of());
    static final Kind ID_PROOF = new Kind("4", "ID Proof", "ID Proof", types(
            "1", "Passport", "2", "National ID Card", "3", "Driving Licence"));

    /** One uploaded file: the name it came under and its bytes. */
    public static final class StoredFile {
        public final String name;
        public final byte[] body;

        StoredFile(String name, byte[] body) {
            this.name = name;
            this.body = body;
        }
    }

    /** What the server holds for one document of an account: its type (null: none) and files (front, back). */
    public static final class Document {
        public final String typeId;
        public final List<StoredFile> files;

        Document(String typeId, List<StoredFile> files) {
            this.typeId = typeId;
            this.files = files;
        }
    }

    /** Per account: its documents by kind code ("1" PAN, "2" address proof, "3" photo, "4" ID proof), the rejected codes, where its email OTP went. */
    public static final class Data {
        private final Map<String, Map<String, Document>> documents = new ConcurrentHashMap<>();
        private final Map<String, Set<String>> rejected = new ConcurrentHashMap<>();
        private final Map<String, String> emailOtpTo = new ConcurrentHashMap<>();
        private final Map<String, String> usedOtps = new ConcurrentHashMap<>();

        /** The account's documents by kind code. */
        public Map<String, Document> documents(String accountId) {
            return documents.computeIfAbsent(accountId, id -> new ConcurrentHashMap<>());
        }

        /** The codes the reviewer rejected and the user has not uploaded again, ascending. */
        public synchronized Set<String> rejected(String accountId) {
            return new TreeSet<>(rejected.getOrDefault(accountId, Set.of()));
        }

        /** The reviewer's part (tests, tries): rejects the account's documents of these codes ("1" to "4"). */
        public synchronized void reject(String accountId, String... codes) {
            rejected.computeIfAbsent(accountId, id -> new TreeSet<>()).addAll(Arrays.asList(codes));
        }

        synchronized void accept(String accountId, Set<String> codes) {
            rejected.getOrDefault(accountId, new TreeSet<>()).removeAll(codes);
        }
    }

    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    @Override
    public void register(Routes routes, State state) {
        Data data = state.of(Data.class, Data::new);
        routes.signed("v5_0/getDocumentListV5", request -> documentList(request, state, data));
        routes.signed("v4_0/getDocumentType", request -> documentTypes(request, state));
        routes.open("v5_0/uploadDocumentV5", request -> upload(request, state, data));
        routes.signed("v4_0/getRejectedDocs", request -> rejectedDocs(request, state, data));
        routes.open("v4_0/uploadDocumentV4", request -> uploadRejected(request, state, data));
        routes.signed("v6_0/getBasicUserDetailsV6", request -> basicUserDetails(request, state));
        routes.signed("v4_0/getEmailOTPPAN", request -> emailOtp(request, state, data));
        routes.signed("v5_0/updateVerificationInfoV5", request -> verify(request, state, data));
    }

    private static Map<String, String> types(String... idsAndNames) {
        Map<String, String> types = new LinkedHashMap<>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            types.put(idsAndNames[i], idsAndNames[i + 1]);
        }
        return types;
    }

    /** The documents the account's KYC type asks for besides the photo. */
    static List<Kind> required(Account account) {
        return "6".equals(account.kycType) ? List.of(ID_PROOF, ADDRESS_PROOF) : List.of(PAN, ADDRESS_PROOF);
    }

    /** The meta of the v5/v6 JSON replies (ResponseMeta), echoing the request meta. */
    private static JsonObject v5Meta(JsonObject meta, boolean validUser, boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(meta, "ver"));
        reply.addProperty("txn", Meta.string(meta, "txn"));
        reply.addProperty("ts", Meta.string(meta, "ts"));
        reply.addProperty("isValidUser", Meta.flag(validUser));
        reply.addProperty("status", Meta.flag(ok));
        reply.addProperty("message", message);
        return reply;
    }

    private static Reply v5(JsonObject meta, boolean validUser, boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.add("meta", v5Meta(meta, validUser, ok, message));
        return Reply.json(reply);
    }

    /** A v4 ApiResponse (top-level ver, ts, txn, int isValidUser and status, message, response). */
    private static JsonObject apiResponse(JsonObject body, boolean validUser, boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(body, "ver"));
        reply.addProperty("ts", Meta.string(body, "ts"));
        reply.addProperty("txn", Meta.string(body, "txn"));
        reply.addProperty("isValidUser", validUser ? 1 : 0);
        reply.addProperty("status", ok ? 1 : 0);
        reply.addProperty("message", message);
        return reply;
    }

    // DocumentListRequest -> DocumentListResp: the documents to upload; the photo while none is on record.
    private static Reply documentList(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        JsonObject reply = new JsonObject();
        JsonObject replyMeta = v5Meta(meta, account != null, account != null, account == null ? SESSION_EXPIRED : "");
        reply.add("meta", replyMeta);
        if (account == null) {
            return Reply.json(reply);
        }
        replyMeta.addProperty("isPhotoRequired", Meta.flag(!data.documents(account.accountId).containsKey(PHOTO.code)));
        JsonArray list = new JsonArray();
        for (Kind kind : required(account)) {
            JsonObject item = new JsonObject();
            item.addProperty("documentID", kind.id);
            item.addProperty("documentName", kind.name);
            item.addProperty("isDocumentTypeRequired", Meta.flag(!kind.types.isEmpty()));
            list.add(item);
        }
        reply.add("documentList", list);
        return Reply.json(reply);
    }

    // VersionedRequest<KycDocumentRequest> -> ApiResponse<DocumentTypeList>; documentType is a list
    // documentID or a code: "2" address proof, "5" ID proof.
    private static Reply documentTypes(Request request, State state) {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return Reply.json(apiResponse(body, false, false, SESSION_EXPIRED));
        }
        String documentType = String.valueOf(Meta.string(asked, "documentType"));
        Kind kind = documentType.equals("2") || documentType.equals(ADDRESS_PROOF.id) ? ADDRESS_PROOF
                : documentType.equals("5") || documentType.equals(ID_PROOF.id) ? ID_PROOF : null;
        if (kind == null) {
            return Reply.json(apiResponse(body, true, false, "No document types for " + documentType + "."));
        }
        JsonArray list = new JsonArray();
        kind.types.forEach((id, name) -> {
            JsonObject type = new JsonObject();
            type.addProperty("ID", id);
            type.addProperty("name", name);
            list.add(type);
        });
        JsonObject response = new JsonObject();
        response.add("DocumentList", list);
        JsonObject reply = apiResponse(body, true, true, "");
        reply.add("response", response);
        return Reply.json(reply);
    }

    // Multipart ver, ts, txn, accessToken, kycID, userAccountID, isRenewalRequest + "photo" and one
    // part per listed document ("<documentID without spaces>[_<type ID>]") -> v5 MetaResponse.
    private static Reply upload(Request request, State state, Data data) throws Exception {
        Map<String, Request.Part> parts = request.parts();
        JsonObject meta = new JsonObject();
        for (String key : new String[]{"ver", "ts", "txn"}) {
            meta.addProperty(key, text(parts, key));
        }
        Account account = state.session(text(parts, "accessToken"), text(parts, "userAccountID"), text(parts, "kycID"));
        if (account == null) {
            return v5(meta, false, false, SESSION_EXPIRED);
        }
        if (text(parts, "ts").isEmpty() || text(parts, "txn").isEmpty()) {
            return v5(meta, true, false, "The request has no timestamp or transaction id.");
        }
        Map<String, Document> uploaded = new LinkedHashMap<>();
        if (!data.documents(account.accountId).containsKey(PHOTO.code)) {
            Request.Part photo = parts.get("photo");
            if (photo == null) {
                return v5(meta, true, false, "Please upload the Photo.");
            }
            String fault = fileFault(photo, PHOTO, null);
            if (fault != null) {
                return v5(meta, true, false, fault);
            }
            uploaded.put(PHOTO.code, new Document(null, List.of(new StoredFile(photo.filename, photo.body))));
        }
        for (Kind kind : required(account)) {
            String prefix = kind.id.replace(" ", "");
            Request.Part file = null;
            String typeId = null;
            for (Request.Part part : parts.values()) {
                if (part.filename != null && (part.name.equals(prefix) || part.name.startsWith(prefix + "_"))) {
                    file = part;
                    typeId = part.name.equals(prefix) ? null : part.name.substring(prefix.length() + 1);
                }
            }
            if (file == null) {
                return v5(meta, true, false, "Please upload the " + kind.name + ".");
            }
            if (kind.types.isEmpty() ? typeId != null : !kind.types.containsKey(typeId)) {
                return v5(meta, true, false, "Please select a valid document type for the " + kind.name + ".");
            }
            String fault = fileFault(file, kind, null);
            if (fault != null) {
                return v5(meta, true, false, fault);
            }
            uploaded.put(kind.code, new Document(typeId, List.of(new StoredFile(file.filename, file.body))));
        }
        data.documents(account.accountId).putAll(uploaded);
        return v5(meta, true, true, "Documents uploaded successfully.");
    }

    // VersionedRequest<AccountTokenRequest> -> ApiResponse<RejectedDocs>: the rejected codes, comma-separated, ascending.
    private static Reply rejectedDocs(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return Reply.json(apiResponse(body, false, false, SESSION_EXPIRED));
        }
        Set<String> rejected = data.rejected(account.accountId);
        if (rejected.isEmpty()) {
            return Reply.json(apiResponse(body, true, false, "None of your documents has been rejected."));
        }
        JsonObject response = new JsonObject();
        response.addProperty("rejectedDocs", String.join(",", rejected));
        JsonObject reply = apiResponse(body, true, true, "");
        reply.add("response", response);
        return Reply.json(reply);
    }

    /**
     * Multipart uploadDocumentV4 -> UploadRejectedDocsResp (XML): the rejected documents again, and only
     * those. CAstatus names the rejected codes the screen answers (they must be the ones held); PDFs
     * must open with the password sent for their kind.
     */
    private static Reply uploadRejected(Request request, State state, Data data) throws Exception {
        Map<String, Request.Part> parts = request.parts();
        String head = "<uploadDocument" + Xml.attr("ver", text(parts, "ver")) + Xml.attr("txn", text(parts, "requestTxn"))
                + Xml.attr("ts", text(parts, "requestTs"));
        Account account = state.session(text(parts, "accessToken"), text(parts, "userAccountID"), text(parts, "kycID"));
        if (account == null) {
            return Reply.xml(head + Xml.attr("status", "0") + Xml.attr("errorCode", "EMS-430") + Xml.attr("errorMessage", SESSION_EXPIRED) + "/>");
        }
        Set<String> rejected = data.rejected(account.accountId);
        String fault = null;
        if (text(parts, "requestTxn").isEmpty() || text(parts, "requestTs").isEmpty()) {
            fault = "The request has no timestamp or transaction id.";
        } else if (rejected.isEmpty()) {
            fault = "None of your documents has been rejected.";
        } else if (!String.join(",", rejected).equals(text(parts, "CAstatus"))) {
            fault = "The rejected documents have changed. Please open the screen again.";
        }
        Map<String, Document> uploaded = new LinkedHashMap<>();
        Map<String, Kind> byPart = new LinkedHashMap<>();
        byPart.put("Pan", PAN);
        byPart.put("idProof", ID_PROOF);
        byPart.put("AddressProof", ADDRESS_PROOF);
        for (Request.Part part : parts.values()) {
            if (fault == null && part.filename != null && !part.name.equals("Profile")
                    && !byPart.containsKey(part.name.replaceAll("(Front|Back)$", ""))) {
                fault = "Unknown document " + part.name + ".";
            }
        }
        for (Map.Entry<String, Kind> entry : byPart.entrySet()) {
            Kind kind = entry.getValue();
            Request.Part front = parts.get(entry.getKey() + "Front");
            Request.Part back = parts.get(entry.getKey() + "Back");
            String typeId = kind == ID_PROOF ? text(parts, "idProofDocType") : kind == ADDRESS_PROOF ? text(parts, "addressproofDocType") : null;
            String password = text(parts, kind == PAN ? "panPassword" : kind == ID_PROOF ? "idProofPassword" : "addressProofPassword");
            if (fault != null) {
                break;
            } else if (!rejected.contains(kind.code)) {
                fault = front == null && back == null ? null : "Only the rejected documents can be uploaded again.";
            } else if (front == null) {
                fault = "Please upload the " + kind.name + ".";
            } else if (typeId != null && !kind.types.containsKey(typeId)) {
                fault = "Please select a valid document type for the " + kind.name + ".";
            } else {
                fault = fileFault(front, kind, password);
                fault = fault == null && back != null ? fileFault(back, kind, password) : fault;
                List<StoredFile> files = new ArrayList<>(List.of(new StoredFile(front.filename, front.body)));
                if (back != null) {
                    files.add(new StoredFile(back.filename, back.body));
                }
                uploaded.put(kind.code, new Document(typeId, files));
            }
        }
        Request.Part photo = parts.get("Profile");
        if (fault == null && rejected.contains(PHOTO.code)) {
            fault = photo == null ? "Please upload the Photo." : fileFault(photo, PHOTO, null);
            if (photo != null) {
                uploaded.put(PHOTO.code, new Document(null, List.of(new StoredFile(photo.filename, photo.body))));
            }
        } else if (fault == null && photo != null) {
            fault = "Only the rejected documents can be uploaded again.";
        }
        if (fault != null) {
            return Reply.xml(head + Xml.attr("status", "0") + Xml.attr("errorCode", "E_DOCUMENT") + Xml.attr("errorMessage", fault) + "/>");
        }
        data.documents(account.accountId).putAll(uploaded);
        data.accept(account.accountId, uploaded.keySet());
        return Reply.xml(head + Xml.attr("status", "1") + Xml.attr("errorCode", "") + Xml.attr("errorMessage", "") + "/>");
    }

    /** Why a file is not a readable document of the kind (null: it is): a JPEG or PNG image, or (not the photo) a PDF that opens with the password. */
    private static String fileFault(Request.Part file, Kind kind, String password) {
        byte[] b = file.body;
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean pdf = b.length > 4 && new String(b, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF-");
        if (jpeg || png) {
            return null;
        }
        if (!pdf || kind == PHOTO) {
            return "The " + kind.name + " must be " + (kind == PHOTO ? "an image." : "an image or a PDF.");
        }
        try {
            new com.lowagie.text.pdf.PdfReader(b, password == null ? null : password.getBytes(java.nio.charset.StandardCharsets.UTF_8)).close();
            return null;
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            return "The " + kind.name + " PDF does not open with the password given.";
        } catch (Exception e) {
            return "The " + kind.name + " PDF cannot be read.";
        }
    }

    private static String text(Map<String, Request.Part> parts, String name) {
        Request.Part part = parts.get(name);
        return part == null ? "" : part.text();
    }

    // BasicUserDetailsRequest -> UserInfoResponse
    private static Reply basicUserDetails(Request request, State state) {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return v5(meta, false, false, SESSION_EXPIRED);
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", account.name);
        info.addProperty("mobileNo", account.mobile);
        info.addProperty("ISDCode", account.isdCode);
        info.addProperty("emailID", account.email);
        info.addProperty("KYCType", account.kycType);
        // What the enrolment (Enrolment) kept: the address, the credentials and the verifications.
        Enrolment.Data enrolment = state.of(Enrolment.Data.class, Enrolment.Data::new);
        Enrolment.Address address = enrolment.address(account.accountId);
        if (address != null) {
            info.addProperty("Address", address.address);
            info.addProperty("City", address.city);
            info.addProperty("State", address.state);
            info.addProperty("pincode", address.pincode);
            info.addProperty("country", address.country);
            info.addProperty("category", address.category);
        }
        info.addProperty("isAddressInfoCompleted", Meta.flag(address != null));
        Enrolment.Verification verification = enrolment.verification(account.accountId);
        info.addProperty("loginid", verification.loginId);
        info.addProperty("PAN", verification.pan);
        info.addProperty("emailverificationstatus", Meta.flag(verification.emailVerified));
        info.addProperty("mobileVerificationStatus", Meta.flag(verification.mobileVerified));
        info.addProperty("isCredentialCompleted", Meta.flag(verification.credentialCompleted));
        info.addProperty("isPinGenerated", Meta.flag(!account.kycPinHash.isEmpty()));
        JsonObject reply = new JsonObject();
        reply.add("meta", v5Meta(meta, true, true, ""));
        reply.add("userInfo", info);
        return Reply.json(reply);
    }

    // EmailOTPPANReq (XML) -> EmailOTPPANResp (XML): a 4-digit OTP (AadhaarOnlineVerification takes 4) to the email address sent.
    private static Reply emailOtp(Request request, State state, Data data) throws Exception {
        Element asked = request.xml().getDocumentElement();
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"), asked.getAttribute("kycID"));
        String email = asked.getAttribute("emailID").trim();
        String head = "<EmailOTPPANResp" + Xml.attr("txn", asked.getAttribute("txn")) + Xml.attr("ts", asked.getAttribute("ts"));
        if (account == null) {
            return Reply.xml(head + Xml.attr("status", "0") + Xml.attr("errorCode", "EMS-430") + Xml.attr("errorMessage", SESSION_EXPIRED) + "/>");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.xml(head + Xml.attr("status", "0") + Xml.attr("errorCode", "E_EMAIL") + Xml.attr("errorMessage", "Please enter a valid Email ID.") + "/>");
        }
        state.issueOtp(email, 4);
        data.emailOtpTo.put(account.accountId, email);
        return Reply.xml(head + Xml.attr("status", "1") + Xml.attr("errorCode", "") + Xml.attr("errorMessage", "") + "/>");
    }

    /**
     * VerificationRequest (URL-encoded JSON) -> v5 MetaResponse, for two callers. ESignAuthentication
     * (signerID ""): loginPIN must be the account's KYC PIN hash. VerificationInformation (signerID the
     * username): an OTP for each channel not yet verified, and until the credentials are set, a valid
     * username and a PIN (loginPIN, its hash), which become the account's username and KYC PIN; the
     * flags are kept in Enrolment's Verification. Each OTP given (PBE-sealed) must be the last one
     * sent: emailOtp to the address of the account's last email OTP, mobileOtp to its mobile number;
     * at least one is needed unless credentials are set, and each is used once.
     */
    private static Reply verify(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return v5(meta, false, false, SESSION_EXPIRED);
        }
        String emailOtp = Objects.toString(Meta.string(asked, "emailOtp"), "");
        String mobileOtp = Objects.toString(Meta.string(asked, "mobileOtp"), "");
        String username = Objects.toString(Meta.string(asked, "signerID"), "").trim();
        String pinHash = Objects.toString(Meta.string(asked, "loginPIN"), "");
        Enrolment.Data enrolment = state.of(Enrolment.Data.class, Enrolment.Data::new);
        Enrolment.Verification verification = enrolment.verification(account.accountId);
        boolean credentials = !username.isEmpty() && !verification.credentialCompleted;
        String refusal = username.isEmpty() ? null
                : emailOtp.isEmpty() && !verification.emailVerified ? "Please enter the Email OTP."
                : mobileOtp.isEmpty() && !verification.mobileVerified ? "Please enter the Mobile OTP."
                : !credentials ? (username.equals(verification.loginId) ? null : "The username cannot be changed.")
                : !pinHash.matches("[0-9a-f]{64}") || pinHash.equals(State.sha256Hex("")) ? "Please enter the PIN."
                : Enrolment.usernameRefusal(enrolment, account, username);
        if (refusal != null) {
            return v5(meta, true, false, refusal);
        }
        if (emailOtp.isEmpty() && mobileOtp.isEmpty() && !credentials) {
            return v5(meta, true, false, "Please enter the OTP.");
        }
        if (username.isEmpty() && (account.kycPinHash.isEmpty() || !account.kycPinHash.equals(pinHash))) {
            return v5(meta, true, false, "Invalid KYC PIN.");
        }
        String emailKey = data.emailOtpTo.get(account.accountId);
        if (!emailOtp.isEmpty() && !otpMatches(state, data, emailKey, emailOtp)
                || !mobileOtp.isEmpty() && !otpMatches(state, data, account.mobile, mobileOtp)) {
            return v5(meta, true, false, "Invalid OTP.");
        }
        if (!emailOtp.isEmpty()) {
            data.usedOtps.put(emailKey, state.lastOtp(emailKey));
        }
        if (!mobileOtp.isEmpty()) {
            data.usedOtps.put(account.mobile, state.lastOtp(account.mobile));
        }
        if (username.isEmpty()) {
            return v5(meta, true, true, "eSign authentication completed.");
        }
        if (!emailOtp.isEmpty()) {
            account.email = emailKey;
            verification.emailVerified = true;
        }
        if (!mobileOtp.isEmpty()) {
            verification.mobileVerified = true;
        }
        if (credentials) {
            verification.loginId = username;
            verification.credentialCompleted = true;
            account.kycPinHash = pinHash;
        }
        StandInServer.log("verification of " + account.accountId + ": email " + verification.emailVerified
                + ", mobile " + verification.mobileVerified + ", username " + verification.loginId);
        return v5(meta, true, true, "Verification completed.");
    }

    private static boolean otpMatches(State state, Data data, String key, String sealed) {
        String sent = key == null ? null : state.lastOtp(key);
        return sent != null && !sent.equals(data.usedOtps.get(key)) && sent.equals(state.decryptPbe(sealed));
    }
}
