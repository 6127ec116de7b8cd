package standin.server.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import standin.server.Xml;

/**
 * Applying for a digital signature certificate (DSC) with Aadhaar, and the user's certificates. A
 * partner opens an application for the user ({@link Data#openApplication}, also listed among
 * Dashboard's partner applications); the certificate hub (QuickIndividualDSC) loads it
 * (v6_0/getInitiatedApplicationDetails); the applicant confirms the mobile number by OTP and applies
 * (v6_0/getOTPV6, v6_0/applyOnlineAadhaarDSC), signs the application form with an Aadhaar OTP
 * (v6_0/initiateQuickAadhaarApplicationForm, getAadhaarOTPForAuthenticateAndEsign,
 * authenticateAndEsignUsingAadhaar: Pid checks the PID block, Signer signs the form), and records a
 * video (v7_0/initVideoRecordingV7 opens a session that the video module serves under "video/" of
 * the base URL; v4_0/saveVideoRecording finds its upload) or passes a face check; or cancels
 * (v7_0/cancelPartnerInitiatedApplication). The certificate is then issued by the Signer's CA. MyDSC
 * lists the account's certificates (v5_0/getDSCDetailsV5) and revokes, reissues or moves them to
 * another CCA root (v4_0/revokeDSC, v4_0/reissueDSC, v5_0/issueCCARoot2014, v5_0/issueCCARoot2022).
 */
public class Dsc implements Module {

    /** Where the video module's endpoints hang off the base URL (GetResponseCodeInfo, UploadVideoTXN). */
    public static final String VIDEO_PATH = "video/";

    /** What this module keeps: the applications by partner reference, the certificates, the video sessions. */
    public static final class Data {
        private final State state;
        private final Map<String, Application> applications = new ConcurrentHashMap<>();
        private final Map<String, Certificate> certificates = new ConcurrentHashMap<>();
        private final Map<String, VideoSession> videoSessions = new ConcurrentHashMap<>();
        /** otpTxnId of an applicant's mobile OTP -> the mobile number it went to. */
        private final Map<String, String> mobileOtps = new ConcurrentHashMap<>();
        private final AtomicLong nextId = new AtomicLong(2400001);

        public Data(State state) {
            this.state = state;
        }

        /**
         * A partner opening a DSC application for the user (the hook for tests and tries): the
         * resident with this Aadhaar number applies. It is listed with Dashboard's partner
         * applications (its refId is their docId); the prefill (PAN, email, mobile, certificate type
         * and validity, whether the applicant may edit them, whether a video is needed) may be set on
         * the returned application before the hub loads it.
         */
        public Application openApplication(String accountId, String partnerName, String productName, String aadhaar) throws Pid.Refused {
            Pid.identity(state, aadhaar);
            Account account = state.account(accountId);
            Dashboard.PartnerApplication partner = state.of(Dashboard.Data.class, Dashboard.Data::new)
                    .openPartnerApplication(accountId, partnerName, productName, "https://partner.example/dsc/apply");
            Application application = new Application(partner.docId, accountId, partnerName, productName,
                    "OP" + state.hex(3).toUpperCase(), aadhaar, "UT" + state.hex(12));
            application.email = account.email;
            application.mobile = account.mobile;
            applications.put(application.refId, application);
            StandInServer.log("DSC application " + application.refId + " opened by " + partnerName + " for " + accountId);
            return application;
        }

        /** A certificate the CA issued to the account earlier (the hook for tests and tries). */
        public Certificate issueCertificate(String accountId, String name, String certificateType, int years) throws Exception {
            Certificate certificate = newCertificate(accountId, "Class 3", "Individual", certificateType, years, "", "");
            issue(certificate, name, years * 365);
            certificate.status = APPROVED;
            return certificate;
        }

        /** The account's certificates and applied applications, newest first. */
        public List<Certificate> certificates(String accountId) {
            List<Certificate> list = new ArrayList<>();
            for (Certificate certificate : certificates.values()) {
                if (certificate.accountId.equals(accountId)) {
                    list.add(certificate);
                }
            }
            list.sort((a, b) -> b.applicationId.compareTo(a.applicationId));
            return list;
        }

        /** The video session initVideoRecordingV7 opened for this transaction and response code, or null (for the video module). */
        public VideoSession videoSession(String transactionId, String responseCode) {
            VideoSession session = transactionId == null ? null : videoSessions.get(transactionId);
            return session != null && session.responseCode.equals(responseCode) ? session : null;
        }

        /**
         * A face check passed for the application (for the module answering the face check): it
         * stands for the video, so the certificate is issued once the form is signed.
         */
        public void faceAuthenticated(String accountId, String dscApplicationId) throws Exception {
            Application application = applied(accountId, dscApplicationId);
            if (application != null && !application.cancelled) {
                application.videoDone = true;
                issueIfComplete(application);
            }
        }

        Application applied(String accountId, String dscApplicationId) {
            for (Application application : applications.values()) {
                if (application.accountId.equals(accountId) && !application.dscApplicationId.isEmpty()
                        && application.dscApplicationId.equals(dscApplicationId)) {
                    return application;
                }
            }
            return null;
        }

        Certificate newCertificate(String accountId, String certificateClass, String userType, String certificateType,
                                   int years, String partnerId, String operatorId) {
            Certificate certificate = new Certificate(String.valueOf(nextId.getAndIncrement()), accountId,
                    certificateClass, userType, certificateType, years, partnerId, operatorId);
            certificates.put(certificate.applicationId, certificate);
            return certificate;
        }

        void issue(Certificate certificate, String name, int days) throws Exception {
            certificate.commonName = name;
            certificate.x509 = state.of(Signer.class, Signer::new).issue("CN=" + name + ", O=Personal, C=IN", days);
            StandInServer.log("DSC of application " + certificate.applicationId + " issued to " + name);
        }

        /** Issues the application's certificate once its form is signed and its video (or face check) done. */
        void issueIfComplete(Application application) throws Exception {
            Certificate certificate = certificates.get(application.dscApplicationId);
            if (application.signedForm != null && (!application.videoRequired || application.videoDone) && certificate.x509 == null) {
                issue(certificate, application.applicantName, certificate.years * 365);
                certificate.status = APPROVED;
                state.of(Dashboard.Data.class, Dashboard.Data::new).applications(application.accountId)
                        .removeIf(partner -> partner.docId.equals(application.refId));
            }
        }
    }

    /** A DSC application a partner opened; refId is its reference (Dashboard's docId). */
    public static final class Application {
        public final String refId, accountId, partnerName, productName, operatorId, aadhaar, uidToken;
        /** The partner's prefill; certificateType and certificateValidity "0" let the applicant choose, editable "1" lets them change all. */
        public volatile String pan = "", email = "", mobile = "", certificateType = "0", certificateValidity = "0", editable = "1";
        public volatile String certificateClass = "Class 3", userType = "Individual";
        public volatile boolean videoRequired = true;
        /** Once applied: the application's id and the number shown for it, and what the applicant gave. */
        public volatile String dscApplicationId = "", displayId = "", challengeCodeHash = "", applicantName = "";
        /** The eSign of the application form: its transaction, response code and file name, then the signed PDF. */
        volatile String transactionId = "", responseCode = "", sigFileName = "";
        public volatile byte[] signedForm;
        public volatile boolean videoDone, cancelled;

        Application(String refId, String accountId, String partnerName, String productName, String operatorId, String aadhaar, String uidToken) {
            this.refId = refId;
            this.accountId = accountId;
            this.partnerName = partnerName;
            this.productName = productName;
            this.operatorId = operatorId;
            this.aadhaar = aadhaar;
            this.uidToken = uidToken;
        }
    }

    static final String PENDING = "Pending", APPROVED = "Approved", REVOKED = "Revoked", REISSUED = "Reissued",
            REISSUE_APPROVED = "Reissue - Approved", CANCELLED = "Cancelled by user", EXPIRED = "Expired";

    /** A certificate (or its application while pending), as MyDSC lists it. */
    public static final class Certificate {
        public final String applicationId, accountId, certificateClass, userType, certificateType, partnerId, operatorId, requestedDate;
        public final int years;
        public volatile String status = PENDING, commonName = "";
        /** The CCA root the certificate chains to. */
        public volatile String root = "2022";
        public volatile X509Certificate x509;

        Certificate(String applicationId, String accountId, String certificateClass, String userType, String certificateType,
                    int years, String partnerId, String operatorId) {
            this.applicationId = applicationId;
            this.accountId = accountId;
            this.certificateClass = certificateClass;
            this.userType = userType;
            this.certificateType = certificateType;
            this.years = years;
            this.partnerId = partnerId;
            this.operatorId = operatorId;
            this.requestedDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }

        /** Issued, in force and not yet expired: the row actions apply. */
        boolean active() {
            return x509 != null && (status.startsWith(APPROVED) || status.equals(REISSUE_APPROVED)) && x509.getNotAfter().after(new Date());
        }

        String shownStatus() {
            return x509 != null && !x509.getNotAfter().after(new Date()) && !status.equals(REVOKED) && !status.equals(REISSUED) ? EXPIRED : status;
        }
    }

    /**
     * A video session initVideoRecordingV7 opened for an application, with the screen the app said
     * the video returns to (responseURL, as its responseActivity names it); the video module sets
     * videoId, timeStamp and video when it accepts the upload.
     */
    public static final class VideoSession {
        public final String transactionId, responseCode, dscApplicationId, responseUrl;
        public volatile String videoId, timeStamp;
        public volatile byte[] video;

        VideoSession(String transactionId, String responseCode, String dscApplicationId, String responseUrl) {
            this.transactionId = transactionId;
            this.responseCode = responseCode;
            this.dscApplicationId = dscApplicationId;
            this.responseUrl = responseUrl;
        }
    }

    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    @Override
    public void register(Routes routes, State state) {
        Data data = state.of(Data.class, () -> new Data(state));
        routes.signed("v6_0/getInitiatedApplicationDetails", request -> applicationDetails(request, state, data));
        routes.signed("v6_0/getOTPV6", request -> mobileOtp(request, state, data));
        routes.signed("v6_0/applyOnlineAadhaarDSC", request -> apply(request, state, data));
        routes.signed("v6_0/initiateQuickAadhaarApplicationForm", request -> applicationForm(request, state, data));
        routes.signed("v6_0/getAadhaarOTPForAuthenticateAndEsign", request -> aadhaarOtp(request, state, data));
        routes.signed("v6_0/authenticateAndEsignUsingAadhaar", request -> authenticateAndSign(request, state, data));
        routes.signed("v7_0/cancelPartnerInitiatedApplication", request -> cancel(request, state, data));
        routes.signed("v7_0/initVideoRecordingV7", request -> initVideoRecording(request, state, data));
        routes.signed("v4_0/saveVideoRecording", request -> saveVideoRecording(request, state, data));
        routes.signed("v5_0/getDSCDetailsV5", request -> dscDetails(request, state, data));
        routes.signed("v4_0/revokeDSC", request -> certificateAction(request, state, data, "revoke"));
        routes.signed("v4_0/reissueDSC", request -> certificateAction(request, state, data, "reissue"));
        routes.signed("v5_0/issueCCARoot2014", request -> certificateAction(request, state, data, "2014"));
        routes.signed("v5_0/issueCCARoot2022", request -> certificateAction(request, state, data, "2022"));
    }

    // ---- the application (hub, certificate and applicant steps, cancel) ----

    // InitiatedApplicationRequest -> InitiatedApplicationDetailsResp: the partner's application and its prefill.
    private static Reply applicationDetails(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        Application application = account == null ? null : data.applications.get(text(Meta.string(asked, "refId")));
        String dscApplicationId = text(Meta.string(asked, "dscApplicationID"));
        String failure = account == null ? SESSION_EXPIRED
                : application == null || !application.accountId.equals(account.accountId)
                || !(dscApplicationId.isEmpty() || dscApplicationId.equals(application.dscApplicationId)) ? "No such DSC application."
                : application.cancelled ? "This DSC application has been cancelled." : null;
        JsonObject reply = new JsonObject();
        reply.add("meta", meta(Meta.object(body, "meta"), account != null, failure));
        if (failure == null) {
            JsonObject details = new JsonObject();
            details.addProperty("aadhaarLast4Digit", application.aadhaar.substring(application.aadhaar.length() - 4));
            details.addProperty("isEditable", application.editable);
            details.addProperty("certificateValidity", application.certificateValidity);
            details.addProperty("uidToken", application.uidToken);
            details.addProperty("isAccountExists", "1");
            details.addProperty("emailID", application.email);
            details.addProperty("mobileNo", application.mobile);
            details.addProperty("pannumber", application.pan);
            details.addProperty("certificateType", application.certificateType);
            details.addProperty("operatorID", application.operatorId);
            details.addProperty("partnerName", application.partnerName);
            details.addProperty("applicationCategory", application.certificateClass);
            details.addProperty("applicationType", application.userType);
            reply.add("response", details);
        }
        return Reply.json(reply);
    }

    // QuickDsGetMobileOtpRequest -> OtpResponse: an OTP to the applicant's mobile number.
    private static Reply mobileOtp(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject info = Meta.object(body, "info");
        Account account = state.session(Meta.string(meta, "accessToken"), Meta.string(info, "userAccountID"), Meta.string(info, "kycID"));
        String mobile = text(Meta.string(info, "mobileNumber"));
        String failure = account == null ? SESSION_EXPIRED : !mobile.matches("[6-9][0-9]{9}") ? "Please enter a valid mobile number." : null;
        JsonObject reply = new JsonObject();
        reply.add("meta", meta(meta, account != null, failure));
        if (failure == null) {
            state.issueOtp(mobile);
            String otpTxnId = "MOTP" + state.hex(8);
            data.mobileOtps.put(otpTxnId, mobile);
            JsonObject otpDetails = new JsonObject();
            otpDetails.addProperty("txnId", otpTxnId);
            reply.add("otpDetails", otpDetails);
        }
        return Reply.json(reply);
    }

    // applyOnlineAadhaarDSCReq (XML) -> applyOnlineAadhaarDSCResp: the application with the certificate and applicant details.
    private static Reply apply(Request request, State state, Data data) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        Application application = account == null ? null : data.applications.get(req.getAttribute("refId"));
        Element certificate = child(req, "certificateDetails");
        String type = certificate == null ? "" : certificate.getAttribute("CertificateType");
        String validity = certificate == null ? "" : certificate.getAttribute("CertificateValidity");
        String pan = req.getAttribute("PAN"), email = req.getAttribute("emailID"), mobile = req.getAttribute("mobileNumber");
        String otpTxnId = req.getAttribute("otpTxnId");
        String failure = null;
        if (account == null) {
            failure = SESSION_EXPIRED;
        } else if (application == null || !application.accountId.equals(account.accountId) || application.cancelled) {
            failure = "No such DSC application.";
        } else if (application.signedForm != null) {
            failure = "This application has already been signed and submitted.";
        } else if (!"T".equals(req.getAttribute("uidType")) || !application.uidToken.equals(req.getAttribute("uid"))) {
            failure = "The Aadhaar does not match the one of the application.";
        } else if (!pan.matches("[A-Z]{5}[0-9]{4}[A-Z]") || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !mobile.matches("[6-9][0-9]{9}")) {
            failure = "Please enter a valid PAN, email ID and mobile number.";
        } else if (!type.matches("[123]") || !validity.matches("[123]") || req.getAttribute("challengecode").trim().length() < 6) {
            failure = "Please choose the certificate type and validity, and a challenge code of 6 characters.";
        } else if (!"1".equals(application.editable) && (differs(application.pan, pan) || differs(application.email, email)
                || differs(application.mobile, mobile) || differs(application.certificateType, type) || differs(application.certificateValidity, validity))) {
            failure = "The details of this application cannot be changed.";
        } else if (!mobile.equals(data.mobileOtps.get(otpTxnId)) || !req.getAttribute("mobileOTP").equals(state.lastOtp(mobile))) {
            failure = "Invalid mobile OTP.";
        }
        String fail = failure;
        if (failure == null) {
            data.mobileOtps.remove(otpTxnId);
            application.pan = pan;
            application.email = email;
            application.mobile = mobile;
            application.certificateType = type;
            application.certificateValidity = validity;
            application.challengeCodeHash = State.sha256Hex(req.getAttribute("challengecode"));
            application.applicantName = Pid.identity(state, application.aadhaar).name;
            // Applying again before signing updates the same application.
            if (application.dscApplicationId.isEmpty()) {
                Certificate record = data.newCertificate(account.accountId, application.certificateClass, application.userType, type,
                        Integer.parseInt(validity), application.partnerName, application.operatorId);
                application.dscApplicationId = record.applicationId;
                application.displayId = "QA" + record.applicationId;
            } else {
                data.certificates.put(application.dscApplicationId, new Certificate(application.dscApplicationId, account.accountId,
                        application.certificateClass, application.userType, type, Integer.parseInt(validity), application.partnerName, application.operatorId));
            }
            StandInServer.log("DSC application " + application.dscApplicationId + " applied for " + application.refId);
        }
        return Reply.xml(Xml.start("applyOnlineAadhaarDSCResp", "ver", req.getAttribute("ver"), "ts", Meta.now(), "txn", req.getAttribute("txn"),
                "status", fail == null ? "1" : "0", "errorCode", account == null ? "EMS-430" : fail == null ? "" : "E_DSC",
                "errorMessage", fail == null ? "" : fail, "displayApplicationID", fail == null ? application.displayId : "",
                "dscApplicationID", fail == null ? application.dscApplicationId : "", "isVideoRequired", fail == null && !application.videoRequired ? "0" : "1",
                "kycID", account == null ? "" : account.kycId, "kycType", account == null ? "" : account.kycType,
                "uidToken", fail == null ? application.uidToken : "") + "/>");
    }

    // CancelDscRequest -> v5 MetaResponse: the partner's application closed.
    private static Reply cancel(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        Application application = account == null ? null : data.applications.get(text(Meta.string(asked, "refId")));
        String failure = account == null ? SESSION_EXPIRED
                : application == null || !application.accountId.equals(account.accountId) || application.cancelled ? "No such DSC application."
                : application.signedForm != null ? "This application has already been signed and submitted." : null;
        if (failure == null) {
            application.cancelled = true;
            if (!application.dscApplicationId.isEmpty()) {
                data.certificates.get(application.dscApplicationId).status = CANCELLED;
            }
            state.of(Dashboard.Data.class, Dashboard.Data::new).applications(account.accountId)
                    .removeIf(partner -> partner.docId.equals(application.refId));
            StandInServer.log("DSC application " + application.refId + " cancelled");
        }
        JsonObject reply = new JsonObject();
        reply.add("meta", meta(Meta.object(body, "meta"), account != null, failure));
        return Reply.json(reply);
    }

    // ---- Authenticate & eSign: the application form signed with an Aadhaar OTP ----

    // InitiateQuickAaFormRequest -> QuickEsignFormResp: the form to sign, with the eSign transaction.
    private static Reply applicationForm(Request request, State state, Data data) throws Exception {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject info = Meta.object(body, "info");
        Account account = state.session(Meta.string(meta, "accessToken"), Meta.string(info, "userAccountID"), Meta.string(info, "kycID"));
        Application application = account == null ? null : data.applied(account.accountId, Meta.string(info, "dscApplicationID"));
        String failure = account == null ? SESSION_EXPIRED : application == null || application.cancelled ? "No such DSC application." : null;
        JsonObject reply = new JsonObject();
        reply.add("meta", meta(meta, account != null, failure));
        if (failure == null) {
            if (application.transactionId.isEmpty()) {
                application.transactionId = "QTXN" + state.hex(8).toUpperCase();
                application.responseCode = "RC" + state.hex(6);
                application.sigFileName = "DSC_" + application.dscApplicationId + ".pdf";
            }
            Pid.Identity who = Pid.identity(state, application.aadhaar);
            Matcher pincode = Pattern.compile("^(.*?),?\\s*(\\d{6})$").matcher(who.address);
            JsonObject details = new JsonObject();
            details.addProperty("applicantName", who.name);
            details.addProperty("DOB", who.dob);
            details.addProperty("gender", who.gender);
            details.addProperty("address", pincode.matches() ? pincode.group(1) : who.address);
            details.addProperty("pincode", pincode.matches() ? pincode.group(2) : "");
            details.addProperty("aadhaarLast4Digit", application.aadhaar.substring(application.aadhaar.length() - 4));
            details.addProperty("uidToken", application.uidToken);
            details.addProperty("PAN", application.pan);
            details.addProperty("emailID", application.email);
            details.addProperty("mobileNumber", application.mobile);
            details.addProperty("classofCertificate", application.certificateClass);
            details.addProperty("userType", application.userType);
            details.addProperty("certificateTypeName", typeName(application.certificateType));
            details.addProperty("validity", years(application.certificateValidity));
            details.addProperty("transactionId", application.transactionId);
            details.addProperty("responseCode", application.responseCode);
            details.addProperty("sigFileName", application.sigFileName);
            reply.add("applicationDetails", details);
        }
        return Reply.json(reply);
    }

    // QidAuthEsignAadhaarOtpRequest -> OtpResponse: the Aadhaar OTP for the form's eSign, to the resident's mobile.
    private static Reply aadhaarOtp(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject info = Meta.object(body, "info");
        Account account = state.session(Meta.string(meta, "accessToken"), Meta.string(info, "userAccountID"), Meta.string(info, "kycID"));
        Application application = account == null ? null : signing(data, account, Meta.string(info, "transactionId"), Meta.string(info, "responseCode"));
        String failure = account == null ? SESSION_EXPIRED : application == null ? "No such eSign transaction."
                : application.signedForm != null ? "This application has already been signed."
                : !"T".equals(Meta.string(info, "uidType")) || !application.uidToken.equals(Meta.string(info, "uid"))
                ? "The Aadhaar does not match the one of the application." : null;
        String otpTxnId = null;
        if (failure == null) {
            try {
                otpTxnId = Pid.sendOtp(state, Pid.identity(state, application.aadhaar));
            } catch (Pid.Refused e) {
                failure = e.getMessage();
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("meta", meta(meta, account != null, failure));
        if (failure == null) {
            JsonObject otpDetails = new JsonObject();
            otpDetails.addProperty("txnId", otpTxnId);
            reply.add("otpDetails", otpDetails);
        }
        return Reply.json(reply);
    }

    // authenticateAadhaarSigningReq (XML) -> authenticateAndEsignUsingAadhaarResp: the OTP checked, the form signed.
    private static Reply authenticateAndSign(Request request, State state, Data data) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        Application application = account == null ? null : data.applied(account.accountId, req.getAttribute("dscApplicationID"));
        String[] fail = null;
        if (account == null) {
            fail = new String[]{"EMS-430", SESSION_EXPIRED};
        } else if (application == null || application.cancelled || application.transactionId.isEmpty()
                || !application.transactionId.equals(req.getAttribute("transactionId")) || !application.responseCode.equals(req.getAttribute("responseCode"))
                || !application.sigFileName.equals(req.getAttribute("sigFileName"))) {
            fail = new String[]{"E_TXN", "No such eSign transaction."};
        } else if (application.signedForm != null) {
            fail = new String[]{"E_TXN_DONE", "This application has already been signed."};
        } else {
            try {
                if (text(req, "consentText").isEmpty()) {
                    throw new Pid.Refused("E_CONSENT", "The resident's consent for Aadhaar authentication is missing.");
                }
                if (!"T".equals(req.getAttribute("uidType")) || !application.uidToken.equals(req.getAttribute("uid"))) {
                    throw new Pid.Refused("E_UID", "The Aadhaar does not match the one of the application.");
                }
                Pid.Identity who = Pid.identity(state, application.aadhaar);
                Pid.authenticate(state, who, req.getAttribute("pidType"), req.getAttribute("otpTxnId"),
                        text(req, "sKeyBase64"), text(req, "dataBase64"), text(req, "hmacBase64"));
                application.signedForm = state.of(Signer.class, Signer::new).signPdf(who.name, form(application, who),
                        "DSC application " + application.dscApplicationId).bytes;
                StandInServer.log("DSC application " + application.dscApplicationId + " signed by " + who.name);
                data.issueIfComplete(application);
            } catch (Pid.Refused e) {
                fail = new String[]{e.code, e.getMessage()};
            }
        }
        return Reply.xml(Xml.start("authenticateAndEsignUsingAadhaarResp", "ver", req.getAttribute("ver"), "ts", Meta.now(), "txn", req.getAttribute("txn"),
                "isValidAccessToken", account == null ? "0" : "1", "status", fail == null ? "1" : "0",
                "errorCode", fail == null ? "" : fail[0], "errorMessage", fail == null ? "" : fail[1]) + "/>");
    }

    /** The application whose form's eSign transaction this is, or null. */
    private static Application signing(Data data, Account account, String transactionId, String responseCode) {
        for (Application application : data.applications.values()) {
            if (application.accountId.equals(account.accountId) && !application.cancelled && !application.transactionId.isEmpty()
                    && application.transactionId.equals(transactionId) && application.responseCode.equals(responseCode)) {
                return application;
            }
        }
        return null;
    }

    /** The application form as a PDF, to sign. */
    static byte[] form(Application application, Pid.Identity who) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Application for a Digital Signature Certificate"));
        document.add(new Paragraph("Application ID: " + application.displayId + " (" + application.partnerName + ", " + application.productName + ")"));
        document.add(new Paragraph("Certificate: " + application.certificateClass + " " + application.userType + ", "
                + typeName(application.certificateType) + ", " + years(application.certificateValidity)));
        document.add(new Paragraph("Applicant: " + who.name + ", " + who.gender + ", born " + who.dob + ", Aadhaar XXXX XXXX "
                + application.aadhaar.substring(application.aadhaar.length() - 4)));
        document.add(new Paragraph("Address: " + who.address));
        document.add(new Paragraph("PAN: " + application.pan + ", email: " + application.email + ", mobile: " + application.mobile));
        document.close();
        return out.toByteArray();
    }

    // ---- the video step ----

    // VersionedRequest<KycSessionDetails> -> ApiResponse<VideoSessionInfo>: a video session for the signed application.
    private static Reply initVideoRecording(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        Application application = account == null ? null : data.applied(account.accountId, Meta.string(asked, "dscApplicationID"));
        String failure = account == null ? SESSION_EXPIRED
                : application == null || application.cancelled ? "Please complete the applicant details first."
                : application.signedForm == null ? "Please complete Authenticate & eSign first."
                : !application.videoRequired || application.videoDone ? "The video of this application is already recorded." : null;
        JsonObject reply = versioned(body, account != null, failure);
        if (failure == null) {
            VideoSession session = new VideoSession("VTXN" + state.hex(8).toUpperCase(), "VRC" + state.hex(6),
                    application.dscApplicationId, text(Meta.string(asked, "responseURL")));
            data.videoSessions.put(session.transactionId, session);
            JsonObject info = new JsonObject();
            info.addProperty("responseCode", session.responseCode);
            info.addProperty("transactionId", session.transactionId);
            // The video module is served by this server, reached as the app reached it.
            info.addProperty("videoURL", "http://" + request.header("Host") + "/" + VIDEO_PATH);
            reply.add("response", info);
            StandInServer.log("video session " + session.transactionId + " for DSC application " + application.dscApplicationId);
        }
        return Reply.json(reply);
    }

    // VersionedRequest<VideoStatusRequest> (URL-encoded) -> ApiResponse: the video the module uploaded, found for the application.
    private static Reply saveVideoRecording(Request request, State state, Data data) throws Exception {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        Application application = account == null ? null : data.applied(account.accountId, Meta.string(asked, "dscApplicationID"));
        VideoSession recorded = null;
        for (VideoSession session : data.videoSessions.values()) {
            if (application != null && session.dscApplicationId.equals(application.dscApplicationId) && session.videoId != null
                    && session.videoId.equals(Meta.string(asked, "videoID")) && session.timeStamp.equals(Meta.string(asked, "timeStamp"))) {
                recorded = session;
            }
        }
        String failure = account == null ? SESSION_EXPIRED
                : application == null || application.cancelled ? "No such DSC application."
                : recorded == null ? "No such video was recorded for this application." : null;
        if (failure == null) {
            application.videoDone = true;
            data.issueIfComplete(application);
        }
        return Reply.json(versioned(body, account != null, failure));
    }

    // ---- the user's certificates (MyDSC) ----

    // VersionedRequest<AccountTokenRequest> -> ApiResponse<DscDetailsResponse>
    private static Reply dscDetails(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        JsonObject reply = versioned(body, account != null, account == null ? SESSION_EXPIRED : null);
        if (account != null) {
            SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            JsonArray list = new JsonArray();
            int slno = 0;
            for (Certificate certificate : data.certificates(account.accountId)) {
                boolean active = certificate.active();
                JsonObject item = new JsonObject();
                item.addProperty("Slno", ++slno);
                item.addProperty("ApplicationID", certificate.applicationId);
                item.addProperty("CertificateDetails", certificate.certificateClass + " " + certificate.userType);
                item.addProperty("TypeDescription", typeName(certificate.certificateType));
                item.addProperty("commonName", certificate.commonName);
                item.addProperty("RequestedDate", certificate.requestedDate);
                item.addProperty("ValidFrom", certificate.x509 == null ? "" : day.format(certificate.x509.getNotBefore()));
                item.addProperty("ValidUpto", certificate.x509 == null ? "" : day.format(certificate.x509.getNotAfter()));
                item.addProperty("Status", certificate.shownStatus());
                item.addProperty("IsRevokable", Meta.flag(active));
                item.addProperty("IsReissuable", Meta.flag(active));
                item.addProperty("IsIssueRoot2014", Meta.flag(active && !"2014".equals(certificate.root)));
                item.addProperty("IsIssueRoot2022", Meta.flag(active && !"2022".equals(certificate.root)));
                item.addProperty("IsDownloadable", "0");
                item.addProperty("CheckStatusLink", "");
                item.addProperty("partnerID", certificate.partnerId);
                item.addProperty("operatorID", certificate.operatorId);
                list.add(item);
            }
            JsonObject details = new JsonObject();
            details.addProperty("count", String.valueOf(list.size()));
            details.add("DSCDetails", list);
            reply.add("response", details);
        }
        return Reply.json(reply);
    }

    // RevokeDscRequest / ReissueDscRequest -> UserValidationResponse: a row action on an issued certificate.
    private static Reply certificateAction(Request request, State state, Data data, String action) throws Exception {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        Certificate certificate = account == null ? null : data.certificates.get(text(Meta.string(asked, "applicationID")));
        String remarks = text(Meta.string(asked, "remarks"));
        String message;
        boolean done = false;
        if (account == null) {
            message = SESSION_EXPIRED;
        } else if (certificate == null || !certificate.accountId.equals(account.accountId)) {
            message = "No such certificate.";
        } else if (!certificate.active() || action.equals(certificate.root)) {
            message = "This action is not available for the certificate of application " + certificate.applicationId + ".";
        } else if (remarks.isEmpty()) {
            message = "Please enter the remarks.";
        } else {
            done = true;
            if (action.equals("revoke")) {
                certificate.status = REVOKED;
                message = "The certificate of application " + certificate.applicationId + " has been revoked.";
            } else if (action.equals("reissue")) {
                // A new certificate (new key) in the same name until the same end; the old one stops.
                int days = (int) Math.max(1, ChronoUnit.DAYS.between(new Date().toInstant(), certificate.x509.getNotAfter().toInstant()));
                Certificate reissued = data.newCertificate(account.accountId, certificate.certificateClass, certificate.userType,
                        certificate.certificateType, certificate.years, certificate.partnerId, certificate.operatorId);
                data.issue(reissued, certificate.commonName, days);
                reissued.status = REISSUE_APPROVED;
                certificate.status = REISSUED;
                message = "The certificate has been reissued under application " + reissued.applicationId + ".";
            } else {
                certificate.root = action;
                certificate.status = "Approved (CCA Root " + action + ")";
                message = "The certificate of application " + certificate.applicationId + " is now issued under CCA Root " + action + ".";
            }
            StandInServer.log("DSC of application " + certificate.applicationId + ": " + action + " (" + remarks + ")");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(meta, "ver"));
        reply.addProperty("ts", Meta.now());
        reply.addProperty("txn", Meta.string(meta, "txn"));
        reply.addProperty("isValidUser", Meta.flag(account != null));
        reply.addProperty("status", Meta.flag(done));
        reply.addProperty("message", message);
        return Reply.json(reply);
    }

    // ---- helpers ----

    /** The meta of the v5-v7 JSON replies (ResponseMeta): status "1" with no message, else "0" and the message. */
    private static JsonObject meta(JsonObject asked, boolean validUser, String failure) {
        JsonObject meta = new JsonObject();
        meta.addProperty("ver", Meta.string(asked, "ver"));
        meta.addProperty("ts", Meta.now());
        meta.addProperty("txn", Meta.string(asked, "txn"));
        meta.addProperty("isValidUser", Meta.flag(validUser));
        meta.addProperty("status", Meta.flag(failure == null));
        meta.addProperty("message", failure == null ? "" : failure);
        return meta;
    }

    /** The top of an ApiResponse (answering a VersionedRequest): ver, ts, txn, isValidUser, status, message. */
    private static JsonObject versioned(JsonObject asked, boolean validUser, String failure) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(asked, "ver"));
        reply.addProperty("ts", Meta.now());
        reply.addProperty("txn", Meta.string(asked, "txn"));
        reply.addProperty("isValidUser", validUser ? 1 : 0);
        reply.addProperty("status", failure == null ? 1 : 0);
        reply.addProperty("message", failure == null ? "" : failure);
        return reply;
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    private static String text(Element req, String child) {
        Element element = child(req, child);
        return element == null ? "" : element.getTextContent().trim();
    }

    private static Element child(Element req, String name) {
        NodeList nodes = req.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    /** Whether the applicant's value differs from a value the partner fixed (empty or "0" fixes nothing). */
    private static boolean differs(String fixed, String given) {
        return !fixed.isEmpty() && !fixed.equals("0") && !fixed.equalsIgnoreCase(given);
    }

    private static String typeName(String certificateType) {
        return "1".equals(certificateType) ? "Signature" : "2".equals(certificateType) ? "Encryption" : "Signature & Encryption";
    }

    private static String years(String validity) {
        return "1".equals(validity) ? "1 Year" : validity + " Years";
    }

}
