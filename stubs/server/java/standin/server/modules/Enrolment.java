package standin.server.modules;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Pid;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.StandInServer;
import standin.server.State;
import standin.server.Xml;

/**
 * The KYC enrolment: linking an Aadhaar for Aadhaar eSign by OTP or fingerprint (SetupAadhaar:
 * v4_0/getOTPV4, setUpAadhaar; the PID blocks are checked by Pid and the link kept on the shared
 * Account), the postal address (AddressInformation: v5_0/updateAddressInfoV5), the mobile OTP of
 * VerificationInformation (v5_0/getOTPV5), the credentials and email or mobile verification of
 * AadhaarOnlineVerification and MobileOrEmailVerification (v4_0/updateAadhaarOTPVerification), and the
 * face authentication of a DSC application (FaceAuthenticationUsingAadhaar: v5_0/livenessCheckUsingFaceID).
 * What is kept per account beyond Account lives in {@link Data}; Kyc's getBasicUserDetailsV6 reports it.
 */
public class Enrolment implements Module {

    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    /** A postal address as AddressInformation sends it (state and city by name; category only on the foreign form). */
    public static final class Address {
        public final String address, city, state, pincode, country, category;

        Address(String address, String city, String state, String pincode, String country, String category) {
            this.address = address;
            this.city = city;
            this.state = state;
            this.pincode = pincode;
            this.country = country;
            this.category = category;
        }
    }

    /** The credentials and verifications an account completed, as getBasicUserDetailsV6 reports them. */
    public static final class Verification {
        public volatile String loginId = "", pan = "";
        public volatile boolean emailVerified, mobileVerified, credentialCompleted;
    }

    /** Per account: the address, the verification, the DSC applications face-authenticated; the OTPs already used. */
    public static final class Data {
        private final Map<String, Address> addresses = new ConcurrentHashMap<>();
        private final Map<String, Verification> verifications = new ConcurrentHashMap<>();
        private final Set<String> faceAuthenticated = ConcurrentHashMap.newKeySet();
        private final Map<String, String> usedOtps = new ConcurrentHashMap<>();

        /** The account's saved address, or null. */
        public Address address(String accountId) {
            return addresses.get(accountId);
        }

        /** The account's verification (nothing completed while none was made). */
        public Verification verification(String accountId) {
            return verifications.computeIfAbsent(accountId, id -> new Verification());
        }

        /** Whether the account's Aadhaar face authentication passed for the DSC application. */
        public boolean faceAuthenticated(String accountId, String dscApplicationId) {
            return faceAuthenticated.contains(accountId + "/" + dscApplicationId);
        }
    }

    @Override
    public void register(Routes routes, State state) {
        Data data = state.of(Data.class, Data::new);
        routes.signed("v4_0/getOTPV4", request -> aadhaarOtp(request, state));
        routes.signed("v4_0/setUpAadhaar", request -> setUpAadhaar(request, state));
        routes.signed("v5_0/updateAddressInfoV5", request -> updateAddress(request, state, data));
        routes.signed("v5_0/getOTPV5", request -> mobileOtp(request, state));
        routes.signed("v4_0/updateAadhaarOTPVerification", request -> updateVerification(request, state, data));
        routes.signed("v5_0/livenessCheckUsingFaceID", request -> livenessCheck(request, state, data));
    }

    // ---- SetupAadhaar ----

    /** getOTPReq (XML) -> OtpSendResponse: an OTP to the registered mobile of the resident the Aadhaar number or VID names. */
    private static Reply aadhaarOtp(Request request, State state) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        String[] fail = null;
        String otpTxnId = "", mobile = "";
        if (account != null) {
            try {
                Pid.Identity who = resident(state, req.getAttribute("uid"), req.getAttribute("uidType"));
                otpTxnId = Pid.sendOtp(state, who);
                mobile = who.maskedMobile();
            } catch (Pid.Refused e) {
                fail = new String[]{e.code, e.getMessage()};
            }
        }
        return Reply.xml(xmlHead("getOTPResp", req, account, fail) + Xml.attrs("otpTxnId", otpTxnId, "mobileNumber", mobile) + "/>");
    }

    /**
     * setUpAadhaarReq (XML) -> ErrorStatusResponse: with the resident's consent, the PID block (the
     * OTP of otpTxnId, or a fingerprint) must authenticate the resident; the Aadhaar is then linked to
     * the account, which from then on signs with a token in its place.
     */
    private static Reply setUpAadhaar(Request request, State state) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        String[] fail = null;
        if (account != null) {
            try {
                Pid.Identity who = resident(state, req.getAttribute("uid"), req.getAttribute("uidType"));
                String pidType = req.getAttribute("pidType");
                if (Xml.text(req, "consentText").isEmpty()) {
                    throw new Pid.Refused("E_CONSENT", "The resident's consent for Aadhaar authentication is missing.");
                }
                if (!pidType.equals("O") && !pidType.equals("F")) {
                    throw new Pid.Refused("E_PIDTYPE", "Please authenticate with an OTP or a fingerprint.");
                }
                Pid.authenticate(state, who, pidType, req.getAttribute("otpTxnId"),
                        Xml.text(req, "sKeyBase64"), Xml.text(req, "dataBase64"), Xml.text(req, "hmacBase64"));
                account.aadhaarNumber = who.aadhaar;
                account.uidToken = "UT" + state.hex(16);
                StandInServer.log("Aadhaar XXXXXXXX" + who.aadhaar.substring(8) + " linked to " + account.accountId);
            } catch (Pid.Refused e) {
                fail = new String[]{e.code, e.getMessage()};
            }
        }
        return Reply.xml(xmlHead("setUpAadhaarResp", req, account, fail) + "/>");
    }

    /** The resident a well-formed Aadhaar number (uidType A, 12 digits) or VID (V, 16 digits) names. */
    private static Pid.Identity resident(State state, String uid, String uidType) throws Pid.Refused {
        if (!("A".equals(uidType) ? uid.matches("\\d{12}") : "V".equals(uidType) && uid.matches("\\d{16}"))) {
            throw new Pid.Refused("998", "Invalid Aadhaar Number or Virtual ID.");
        }
        return Pid.identity(state, uid);
    }

    // ---- AddressInformation ----

    /**
     * AddressInfoRequest (JSON) -> v5 MetaResponse: every field given; an Indian address has a 6-digit
     * postal code and a state and city of getStateList and getCityList (Plans), and becomes the
     * Account's KYC address; a foreign one (KYC type "6") has its category, "1" (living outside India)
     * with a country other than India.
     */
    private static Reply updateAddress(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return v5(meta, false, SESSION_EXPIRED);
        }
        boolean foreign = "6".equals(account.kycType);
        Address address = new Address(field(asked, "address"), field(asked, "city"), field(asked, "state"),
                field(asked, "pincode"), field(asked, "country"), foreign ? field(asked, "category") : "");
        String refusal = address.address.isEmpty() || address.city.isEmpty() || address.state.isEmpty()
                || address.pincode.isEmpty() || address.country.isEmpty() ? "Please fill in the complete address."
                : !foreign && !address.pincode.matches("\\d{6}") ? "Please enter a valid Postal Code. Postal Code should be of 6 digits."
                : foreign && !address.category.matches("[12]") ? "Please select the Category."
                : foreign && address.category.equals("1") && address.country.equalsIgnoreCase("India")
                ? "Country cannot be selected as INDIA for this category." : null;
        String stateId = null, cityId = null;
        if (refusal == null && !foreign) {
            Plans.PlansState lists = state.of(Plans.PlansState.class, Plans.PlansState::new);
            stateId = idOf(lists.states.getOrDefault("1", Map.of()), address.state);
            cityId = stateId == null ? null : idOf(lists.cities.getOrDefault(stateId, Map.of()), address.city);
            refusal = stateId == null ? "Please select a valid State." : cityId == null ? "Please select a valid City." : null;
        }
        if (refusal != null) {
            return v5(meta, true, refusal);
        }
        data.addresses.put(account.accountId, address);
        if (!foreign) {
            account.address = address.address;
            account.stateId = stateId;
            account.cityId = cityId;
            account.pincode = address.pincode;
        }
        StandInServer.log("address of " + account.accountId + ": " + address.address + ", " + address.city + ", "
                + address.state + " " + address.pincode + ", " + address.country);
        return v5(meta, true, null);
    }

    /** The ID of the name in a list of getStateList or getCityList (ID to name), or null. */
    private static String idOf(Map<String, String> list, String name) {
        for (Map.Entry<String, String> entry : list.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    // ---- VerificationInformation, AadhaarOnlineVerification, MobileOrEmailVerification ----

    /** GetMobileOtpRequest (JSON) -> v5 MetaResponse: a 4-digit OTP to the account's mobile number. */
    private static Reply mobileOtp(Request request, State state) {
        JsonObject body = request.json();
        JsonObject meta = Meta.object(body, "meta");
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return v5(meta, false, SESSION_EXPIRED);
        }
        state.issueOtp(account.mobile, 4);
        return v5(meta, true, null);
    }

    /**
     * VersionedRequest of AadhaarOnlineVerificationRequest or KycVerificationRequest (URL-encoded JSON)
     * -> ApiResponse: each OTP given (PBE-sealed) is the last one sent and not yet used, the email OTP
     * to emailID (or the account's email), the SMS OTP to the account's mobile; at least one is given,
     * and the SMS OTP when isSendSmsOtp is "1". A username given is 6 to 25 letters and digits, not
     * another account's; a PAN given is well formed; a PIN hash given becomes the account's KYC PIN.
     */
    private static Reply updateVerification(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = Meta.object(body, "request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"), Meta.string(asked, "kycID"));
        if (account == null) {
            return api(body, false, SESSION_EXPIRED);
        }
        String emailOtp = field(asked, "emailOTP");
        String smsOtp = field(asked, "smsOtp");
        String email = field(asked, "emailID").isEmpty() ? account.email : field(asked, "emailID");
        String username = field(asked, "username");
        String pan = field(asked, "PAN").toUpperCase();
        String pinHash = field(asked, "pinHash");
        String usernameRefusal = username.isEmpty() ? null : usernameRefusal(data, account, username);
        String refusal = emailOtp.isEmpty() && smsOtp.isEmpty() ? "Please enter the OTP."
                : "1".equals(field(asked, "isSendSmsOtp")) && smsOtp.isEmpty() ? "Please enter the Mobile OTP."
                : !emailOtp.isEmpty() && !otpMatches(state, data, email, emailOtp) ? "Invalid Email OTP."
                : !smsOtp.isEmpty() && !otpMatches(state, data, account.mobile, smsOtp) ? "Invalid Mobile OTP."
                : usernameRefusal != null ? usernameRefusal
                : !pan.isEmpty() && !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]") ? "Please enter valid PAN." : null;
        if (refusal != null) {
            return api(body, true, refusal);
        }
        Verification verification = data.verification(account.accountId);
        if (!emailOtp.isEmpty()) {
            data.usedOtps.put(email, state.lastOtp(email));
            account.email = email;
            verification.emailVerified = true;
        }
        if (!smsOtp.isEmpty()) {
            data.usedOtps.put(account.mobile, state.lastOtp(account.mobile));
            verification.mobileVerified = true;
        }
        if (!username.isEmpty()) {
            verification.loginId = username;
            verification.credentialCompleted = true;
        }
        if (!pan.isEmpty()) {
            verification.pan = pan;
        }
        if (pinHash.matches("[0-9a-f]{64}") && !pinHash.equals(State.sha256Hex(""))) {
            account.kycPinHash = pinHash;
        }
        StandInServer.log("verification of " + account.accountId + ": email " + verification.emailVerified
                + ", mobile " + verification.mobileVerified + ", username " + verification.loginId);
        return api(body, true, null);
    }

    private static boolean otpMatches(State state, Data data, String key, String sealed) {
        String sent = state.lastOtp(key);
        return sent != null && !sent.equals(data.usedOtps.get(key)) && sent.equals(state.decryptPbe(sealed));
    }

    /** Why the username cannot be the account's (6 to 25 letters and digits, not another account's), or null. */
    static String usernameRefusal(Data data, Account account, String username) {
        if (!username.matches("[A-Za-z0-9]{6,25}")) {
            return "Please select valid desired Username with atleast 6 and not more than 25 alphanumeric characters.";
        }
        for (Map.Entry<String, Verification> other : data.verifications.entrySet()) {
            if (!other.getKey().equals(account.accountId) && other.getValue().loginId.equalsIgnoreCase(username)) {
                return "This username is already taken.";
            }
        }
        return null;
    }

    // ---- FaceAuthenticationUsingAadhaar ----

    /**
     * livenessCheckUsingFaceIDReq (XML) -> ResponseAttributes: with the resident's consent, the face
     * capture's PID block must carry the face of the resident the Aadhaar number, VID or (uidType T)
     * the account's Aadhaar token names, the applicant's if the account applied for the DSC application;
     * the application is then face-authenticated (its face check stands for the video, see Dsc).
     */
    private static Reply livenessCheck(Request request, State state, Data data) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"), req.getAttribute("kycID"));
        String[] fail = null;
        if (account != null) {
            try {
                String uid = req.getAttribute("uid");
                Pid.Identity who;
                if ("T".equals(req.getAttribute("uidType"))) {
                    if (account.uidToken.isEmpty() || !account.uidToken.equals(uid)) {
                        throw new Pid.Refused("998", "No Aadhaar is linked to this account.");
                    }
                    who = Pid.identity(state, account.aadhaarNumber);
                } else {
                    who = resident(state, uid, req.getAttribute("uidType"));
                }
                Dsc.Data dsc = state.of(Dsc.Data.class, () -> new Dsc.Data(state));
                Dsc.Application application = dsc.applied(account.accountId, req.getAttribute("dscApplicationID"));
                if (application != null && !who.is(application.aadhaar)) {
                    throw new Pid.Refused("E_UID", "The Aadhaar number does not match the applicant's.");
                }
                if (Xml.text(req, "consentText").isEmpty()) {
                    throw new Pid.Refused("E_CONSENT", "The resident's consent for Aadhaar authentication is missing.");
                }
                Pid.authenticate(state, who, "P", "", Xml.text(req, "sKeyBase64"), Xml.text(req, "dataBase64"), Xml.text(req, "hmacBase64"));
                data.faceAuthenticated.add(account.accountId + "/" + req.getAttribute("dscApplicationID"));
                dsc.faceAuthenticated(account.accountId, req.getAttribute("dscApplicationID"));
                StandInServer.log("face authentication of " + account.accountId + " for application "
                        + req.getAttribute("dscApplicationID") + " passed");
            } catch (Pid.Refused e) {
                fail = new String[]{e.code, e.getMessage()};
            }
        }
        return Reply.xml(xmlHead("livenessCheckUsingFaceIDResp", req, account, fail) + "/>");
    }

    // ---- helpers ----

    /** The start of an XML reply of the v4 shape: ver, status, ts, txn, isValidAccessToken, errorCode, errorMessage. */
    private static String xmlHead(String root, Element req, Account account, String[] fail) {
        return "<" + root + Xml.attrs("ver", req.getAttribute("ver"), "status", account != null && fail == null ? "1" : "0",
                "ts", Meta.now(), "txn", req.getAttribute("txn"), "isValidAccessToken", account == null ? "0" : "1",
                "errorCode", account == null ? "EMS-430" : fail == null ? "" : fail[0],
                "errorMessage", account == null ? SESSION_EXPIRED : fail == null ? "" : fail[1]);
    }

    /** The v5 MetaResponse: the request's meta echoed, isValidUser, status "1" with no message, else "0" and the refusal. */
    private static Reply v5(JsonObject asked, boolean validUser, String refusal) {
        JsonObject meta = new JsonObject();
        meta.addProperty("ver", Meta.string(asked, "ver"));
        meta.addProperty("ts", Meta.now());
        meta.addProperty("txn", Meta.string(asked, "txn"));
        meta.addProperty("isValidUser", validUser ? "1" : "0");
        meta.addProperty("status", validUser && refusal == null ? "1" : "0");
        meta.addProperty("message", refusal == null ? "" : refusal);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        return Reply.json(reply);
    }

    /** The v2 ApiResponse: ver and txn echoed, isValidUser and status as numbers, the message. */
    private static Reply api(JsonObject asked, boolean validUser, String refusal) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(asked, "ver"));
        reply.addProperty("ts", Meta.now());
        reply.addProperty("txn", Meta.string(asked, "txn"));
        reply.addProperty("isValidUser", validUser ? 1 : 0);
        reply.addProperty("status", validUser && refusal == null ? 1 : 0);
        reply.addProperty("message", refusal == null ? "" : refusal);
        return Reply.json(reply);
    }

    /** A string member, trimmed, "" when absent. */
    private static String field(JsonObject object, String key) {
        return Objects.toString(Meta.string(object, key), "").trim();
    }

}
