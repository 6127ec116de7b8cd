package standin.server.modules;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base32;
import org.w3c.dom.Element;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.State;
import standin.server.Xml;

/**
 * The account settings: the PAN and its change request (UpdatePAN), the email ID (UpdateEmailID),
 * the KYC PIN (ChangePIN) and TOTP (EnableMultipleAuthentications), with the mobile and email OTPs
 * they take. OTPs have 4 digits: mobile ones are issued for the account's mobile number, email ones
 * for the address (State.issueOtp); a change takes the last OTP issued here for the key, within
 * OTP_VALIDITY, and uses it up. An expired account changes nothing.
 */
public class Settings implements Module {

    static final Duration OTP_VALIDITY = Duration.ofMinutes(10);

    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PIN_HASH = Pattern.compile("[0-9a-f]{64}");

    /** Per account (by accountId) the PAN and the requested one; per OTP key when this module issued its OTP. */
    public static final class SettingsState {
        final Map<String, String> pan = new ConcurrentHashMap<>();
        final Map<String, String> pendingPan = new ConcurrentHashMap<>();
        final Map<String, Instant> otpIssued = new ConcurrentHashMap<>();

        /** The reviewer's part: the account's pending PAN request is approved and becomes its PAN. */
        public boolean approvePan(String accountId) {
            String requested = pendingPan.remove(accountId);
            if (requested != null) {
                pan.put(accountId, requested);
            }
            return requested != null;
        }
    }

    @Override
    public void register(Routes routes, State state) {
        SettingsState settings = state.of(SettingsState.class, SettingsState::new);
        routes.signed("v4_0/getPANandEmailID", request -> panAndEmail(request, state, settings));
        routes.signed("v4_0/getMobileOTP", request -> mobileOtp(request, state, settings));
        routes.signed("v4_0/updatePAN", request -> updatePan(request, state, settings));
        routes.signed("v4_0/cancelChangePanrequest", request -> cancelPanRequest(request, state, settings));
        routes.signed("v4_0/getEmailOTP", request -> emailOtp(request, state, settings));
        routes.signed("v4_0/updateEmailID", request -> updateEmail(request, state, settings));
        routes.signed("v4_0/changePin", request -> changePin(request, state, settings));
        routes.signed("v5_0/enableTOTP", request -> totp(request, state, true));
        routes.signed("v5_0/disableTOTP", request -> totp(request, state, false));
    }

    private static Reply panAndEmail(Request request, State state, SettingsState settings) throws Exception {
        Element asked = request.xml().getDocumentElement();
        String root = "GetPanAndEmailDetailsResp";
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        if (account == null) {
            return sessionExpired(root, asked);
        }
        String pan = settings.pan.get(account.accountId);
        // panUpdated: "1" the PAN is updated, "2" a request is pending, "0" neither.
        String panUpdated = settings.pendingPan.containsKey(account.accountId) ? "2" : pan != null ? "1" : "0";
        return done(root, asked, "panNo", pan == null ? "" : pan, "emailId", account.email, "panUpdated", panUpdated);
    }

    private static Reply mobileOtp(Request request, State state, SettingsState settings) throws Exception {
        Element asked = request.xml().getDocumentElement();
        String root = "GetOTPResp";
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        if (account == null) {
            return sessionExpired(root, asked);
        }
        state.issueOtp(account.mobile, 4);
        settings.otpIssued.put(account.mobile, Instant.now());
        return done(root, asked, "SuccessMessage", "An OTP has been sent to your registered mobile number for "
                + asked.getAttribute("purpose") + ".");
    }

    private static Reply updatePan(Request request, State state, SettingsState settings) throws Exception {
        Element asked = request.xml().getDocumentElement();
        String root = "UpdatePanResp";
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        if (account == null) {
            return sessionExpired(root, asked);
        }
        String pan = asked.getAttribute("panNumber").trim().toUpperCase();
        if (account.kycExpired) {
            return refused(root, asked, "E_EXPIRED", "Your account has expired. Please renew your subscription.");
        } else if (!PAN.matcher(pan).matches()) {
            return refused(root, asked, "E_PAN", "Please enter a valid PAN.");
        } else if (settings.pendingPan.containsKey(account.accountId)) {
            return refused(root, asked, "E_PAN_PENDING", "A PAN update request is already pending.");
        } else if (settings.pan.containsKey(account.accountId)) {
            return refused(root, asked, "E_PAN_UPDATED", "Your PAN has already been updated.");
        } else if (!otpMatches(state, settings, account.mobile, asked.getAttribute("mobileOTP"))) {
            return refused(root, asked, "E_OTP", "The OTP is invalid or has expired.");
        }
        settings.otpIssued.remove(account.mobile);
        settings.pendingPan.put(account.accountId, pan);
        return done(root, asked, "SuccessMessage", "Your PAN update request has been submitted.");
    }

    private static Reply cancelPanRequest(Request request, State state, SettingsState settings) throws Exception {
        Element asked = request.xml().getDocumentElement();
        String root = "CancelChangePanResp";
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        if (account == null) {
            return sessionExpired(root, asked);
        } else if (settings.pendingPan.remove(account.accountId) == null) {
            return refused(root, asked, "E_NO_REQUEST", "There is no pending PAN update request.");
        }
        return done(root, asked, "SuccessMessage", "Your PAN update request has been cancelled.");
    }

    /** emailType "1": an OTP to the new address the app sends; "2": to the account's own address. */
    private static Reply emailOtp(Request request, State state, SettingsState settings) throws Exception {
        Element asked = request.xml().getDocumentElement();
        String root = "GetEmailOTPResp";
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        if (account == null) {
            return sessionExpired(root, asked);
        }
        String type = asked.getAttribute("emailType");
        String email = type.equals("2") ? account.email : asked.getAttribute("emailID").trim();
        if (!type.equals("1") && !type.equals("2")) {
            return refused(root, asked, "E_EMAIL_TYPE", "Unknown email type " + type + ".");
        } else if (!EMAIL.matcher(email).matches()) {
            return refused(root, asked, "E_EMAIL", type.equals("2") ? "No email ID is registered with your account."
                    : "Please enter a valid email ID.");
        } else if (type.equals("1") && email.equalsIgnoreCase(account.email)) {
            return refused(root, asked, "E_EMAIL_SAME", "This email ID is already registered with your account.");
        }
        state.issueOtp(email, 4);
        settings.otpIssued.put(email, Instant.now());
        return done(root, asked, "SuccessMessage", "An OTP has been sent to " + email + ".");
    }

    private static Reply updateEmail(Request request, State state, SettingsState settings) {
        JsonObject body = request.json();
        JsonObject asked = body.getAsJsonObject("request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"));
        String email = String.valueOf(Meta.string(asked, "emailID")).trim();
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(body, "ver"));
        reply.addProperty("ts", Meta.now());
        reply.addProperty("txn", Meta.string(body, "txn"));
        reply.addProperty("isValidUser", account == null ? 0 : 1);
        reply.addProperty("status", 0);
        if (account == null) {
            reply.addProperty("message", "Your session has expired. Please log in again.");
        } else if (account.kycExpired) {
            reply.addProperty("message", "Your account has expired. Please renew your subscription.");
        } else if (!EMAIL.matcher(email).matches()) {
            reply.addProperty("message", "Please enter a valid email ID.");
        } else if (!otpMatches(state, settings, email, Meta.string(asked, "emailOTP"))) {
            reply.addProperty("message", "The email OTP is invalid or has expired.");
        } else {
            settings.otpIssued.remove(email);
            account.email = email;
            reply.addProperty("status", 1);
            reply.addProperty("message", "Your email ID has been updated.");
        }
        return Reply.json(reply);
    }

    /** The new KYC PIN (sha256Hex of it, as CreateAccount sends it) with a mobile and an email OTP. */
    private static Reply changePin(Request request, State state, SettingsState settings) throws Exception {
        Element asked = request.xml().getDocumentElement();
        String root = "ChangePinResp";
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        if (account == null) {
            return sessionExpired(root, asked);
        }
        String pinHash = asked.getAttribute("pinHash");
        if (account.kycExpired) {
            return refused(root, asked, "E_EXPIRED", "Your account has expired. Please renew your subscription.");
        } else if (!PIN_HASH.matcher(pinHash).matches()) {
            return refused(root, asked, "E_PIN", "Please enter a valid PIN.");
        } else if (!otpMatches(state, settings, account.mobile, asked.getAttribute("otp"))) {
            return refused(root, asked, "E_OTP", "The mobile OTP is invalid or has expired.");
        } else if (!otpMatches(state, settings, account.email, asked.getAttribute("emailOTP"))) {
            return refused(root, asked, "E_OTP", "The email OTP is invalid or has expired.");
        }
        settings.otpIssued.remove(account.mobile);
        settings.otpIssued.remove(account.email);
        account.kycPinHash = pinHash;
        return done(root, asked);
    }

    /** TOTP on (a new Base32 secret, kept as Account.totpSecret and given to the app) or off. */
    private static Reply totp(Request request, State state, boolean enable) {
        JsonObject body = request.json();
        JsonObject asked = body.getAsJsonObject("request");
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"));
        JsonObject meta = new JsonObject();
        JsonObject reply = new JsonObject();
        JsonObject sent = body.getAsJsonObject("meta");
        meta.addProperty("ver", Meta.string(sent, "ver"));
        meta.addProperty("ts", Meta.now());
        meta.addProperty("txn", Meta.string(sent, "txn"));
        meta.addProperty("isValidUser", account == null ? "0" : "1");
        meta.addProperty("status", "0");
        if (account == null) {
            meta.addProperty("message", "Your session has expired. Please log in again.");
        } else if (enable && account.kycExpired) {
            meta.addProperty("message", "Your account has expired. Please renew your subscription.");
        } else if (enable) {
            account.totpSecret = Base32.toBase32String(HexFormat.of().parseHex(state.hex(20)));
            JsonObject secret = new JsonObject();
            secret.addProperty("secretKey", account.totpSecret);
            reply.add("response", secret);
            meta.addProperty("status", "1");
            meta.addProperty("message", "T-OTP has been enabled.");
        } else {
            account.totpSecret = null;
            meta.addProperty("status", "1");
            meta.addProperty("message", "T-OTP has been disabled.");
        }
        reply.add("meta", meta);
        return Reply.json(reply);
    }

    /** Whether the PBE-encrypted OTP is the last one issued here for the key, within OTP_VALIDITY. */
    private static boolean otpMatches(State state, SettingsState settings, String key, String encrypted) {
        Instant issued = settings.otpIssued.get(key);
        String otp = encrypted == null ? null : state.decryptPbe(encrypted);
        return otp != null && issued != null && otp.equals(state.lastOtp(key))
                && Instant.now().isBefore(issued.plus(OTP_VALIDITY));
    }

    private static Reply sessionExpired(String root, Element asked) {
        return xml(root, asked, "0", "0", "E_SESSION", "Your session has expired. Please log in again.");
    }

    private static Reply refused(String root, Element asked, String errorCode, String errorMessage) {
        return xml(root, asked, "1", "0", errorCode, errorMessage);
    }

    private static Reply done(String root, Element asked, String... more) {
        return xml(root, asked, "1", "1", "", "", more);
    }

    /** A reply of the app's Simple-XML models: all values are attributes of the root element. */
    private static Reply xml(String root, Element asked, String validToken, String status, String errorCode,
                             String errorMessage, String... more) {
        StringBuilder xml = new StringBuilder("<").append(root);
        String[] common = {"errorCode", errorCode, "errorMessage", errorMessage, "isValidAccessToken", validToken,
                "txn", asked.getAttribute("txn"), "status", status};
        xml.append(Xml.attrs(common)).append(Xml.attrs(more));
        return Reply.xml(xml.append("/>").toString());
    }

}
