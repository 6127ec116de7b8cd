package standin.server.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.State;

/**
 * Onboarding with a mobile number (OnboardUsingMobileNo, CountryISDCodes, OTPVerification,
 * CreateAccount, AdditionalInfo): the ISD code list (stubs/server/data/country-isd-codes.csv), the
 * login OTP (4 digits, valid 5 minutes, 3 wrong tries), a TOTP code (RFC 6238) for an account whose
 * Account.totpSecret is set, account creation (name, email, kycPinHash) and the optional profile.
 * Every call must carry the API client's code and checksum in its meta.
 */
public class Onboarding implements Module {

    static final int OTP_DIGITS = 4;
    static final Duration OTP_VALID = Duration.ofMinutes(5);
    static final int MAX_WRONG = 3;

    /** A login in progress for one number: when the SMS OTP went out (null: none) and the wrong codes since. */
    static final class PendingLogin {
        final String isdCode;
        volatile Instant otpSentAt;
        volatile int wrong;

        PendingLogin(String isdCode) {
            this.isdCode = isdCode;
        }
    }

    /** What additionalInformation stores for an account. */
    static final class Profile {
        final String username, pan, dateOfBirth, gender;

        Profile(String username, String pan, String dateOfBirth, String gender) {
            this.username = username;
            this.pan = pan;
            this.dateOfBirth = dateOfBirth;
            this.gender = gender;
        }
    }

    /** Logins in progress by number (as the app sends it), accounts awaiting createAccount, profiles by account. */
    public static final class OnboardingState {
        final Map<String, PendingLogin> logins = new ConcurrentHashMap<>();
        final Set<String> awaitingCreation = ConcurrentHashMap.newKeySet();
        final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    }

    @Override
    public void register(Routes routes, State state) {
        OnboardingState own = state.of(OnboardingState.class, OnboardingState::new);
        routes.signed("v4_0/getCountryISDCodes", request -> countryIsdCodes(request, state));
        routes.signed("v4_0/getOTP", request -> sendOtp(request, state, own, false));
        routes.signed("v4_0/resendOTP", request -> sendOtp(request, state, own, true));
        routes.signed("v4_0/verifyOTP", request -> verifyOtp(request, state, own));
        routes.signed("v4_0/createAccount", request -> createAccount(request, state, own));
        routes.signed("v4_0/additionalInformation", request -> additionalInformation(request, state, own));
    }

    private static Reply countryIsdCodes(Request request, State state) throws Exception {
        JsonObject body = request.json();
        JsonObject reply = new JsonObject();
        if (!validClient(state, body)) {
            reply.add("meta", clientRefused(body));
            return Reply.json(reply);
        }
        Path file = Paths.get(System.getProperty("standin.settings", "stubs/standin.properties"))
                .resolveSibling("server/data/country-isd-codes.csv");
        JsonArray list = new JsonArray();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split(",");
            JsonObject country = new JsonObject();
            country.addProperty("ID", field[0].trim());
            country.addProperty("CountryCode", field[1].trim());
            country.addProperty("CountryName", field[2].trim());
            country.addProperty("ISDCode", field[3].trim());
            list.add(country);
        }
        reply.add("meta", Meta.ok(body));
        reply.add("countryList", list);
        return Reply.json(reply);
    }

    /** getOTP and resendOTP: a new 4-digit OTP, except that getOTP asks a TOTP user for the T-OTP instead. */
    private static Reply sendOtp(Request request, State state, OnboardingState own, boolean resend) {
        JsonObject body = request.json();
        JsonObject credentials = Meta.object(body, "credentials");
        String isdCode = Meta.string(credentials, "isdCode");
        String mobile = Meta.string(credentials, "mobileNumber");
        JsonObject reply = new JsonObject();
        if (!validClient(state, body)) {
            reply.add("meta", clientRefused(body));
            return Reply.json(reply);
        }
        if (isdCode == null || !isdCode.matches("\\d{1,4}") || mobile == null
                || !mobile.matches("91".equals(isdCode) ? "[6-9]\\d{9}" : "\\d{4,14}")) {
            reply.add("meta", Meta.fail(body, "E_MOBILE", "Please enter a valid Mobile Number."));
            return Reply.json(reply);
        }
        if (resend && !own.logins.containsKey(mobile)) {
            reply.add("meta", Meta.fail(body, "E_OTP", "Please request an OTP first."));
            return Reply.json(reply);
        }
        Account account = account(state, isdCode, mobile);
        boolean existing = account != null && !own.awaitingCreation.contains(account.accountId);
        boolean totp = existing && account.totpSecret != null && !account.totpSecret.isEmpty();
        PendingLogin login = new PendingLogin(isdCode);
        String message;
        if (totp && !resend) {
            message = "Enter the T-OTP shown by your authenticator app.";
        } else {
            state.issueOtp(mobile, OTP_DIGITS);
            login.otpSentAt = Instant.now();
            message = existing && !"91".equals(isdCode)
                    ? "An OTP has been sent to your registered Email ID " + account.email + "."
                    : "An OTP has been sent to +" + isdCode + " " + mobile + ".";
        }
        own.logins.put(mobile, login);
        JsonObject details = new JsonObject();
        if (!resend) {
            details.addProperty("existingUserFlag", existing ? "1" : "0");
            details.addProperty("totpEnabledFlag", totp ? "1" : "0");
        }
        details.addProperty("message", message);
        reply.add("meta", Meta.ok(body));
        reply.add("verificationDetails", details);
        return Reply.json(reply);
    }

    /** verifyOTP: the SMS OTP ("S") or the T-OTP ("T"); a new number gets an account awaiting createAccount. */
    private static Reply verifyOtp(Request request, State state, OnboardingState own) {
        JsonObject body = request.json();
        JsonObject credentials = Meta.object(body, "credentials");
        String isdCode = Meta.string(credentials, "isdCode");
        String mobile = Meta.string(credentials, "mobileNumber");
        JsonObject reply = new JsonObject();
        if (!validClient(state, body)) {
            reply.add("meta", clientRefused(body));
            return Reply.json(reply);
        }
        PendingLogin login = mobile == null ? null : own.logins.get(mobile);
        if (login == null || !login.isdCode.equals(isdCode)) {
            reply.add("meta", Meta.fail(body, "E_OTP", "Please request an OTP first."));
            return Reply.json(reply);
        }
        Account account = account(state, isdCode, mobile);
        boolean existing = account != null && !own.awaitingCreation.contains(account.accountId);
        if (login.wrong >= MAX_WRONG) {
            reply.add("meta", Meta.fail(body, "E_OTP_ATTEMPTS", "Too many wrong attempts. Please request a new OTP."));
            return Reply.json(reply);
        }
        String code = state.decryptPbe(String.valueOf(Meta.string(credentials, "otp")));
        boolean right;
        if ("T".equals(Meta.string(credentials, "otpType"))) {
            if (!existing || account.totpSecret == null || account.totpSecret.isEmpty()) {
                reply.add("meta", Meta.fail(body, "E_TOTP", "T-OTP is not enabled for this account."));
                return Reply.json(reply);
            }
            right = code != null && totpMatches(account.totpSecret, code, Instant.now().getEpochSecond());
        } else {
            Instant sentAt = login.otpSentAt;
            if (sentAt == null) {
                reply.add("meta", Meta.fail(body, "E_OTP", "Please request an OTP first."));
                return Reply.json(reply);
            }
            if (Instant.now().isAfter(sentAt.plus(OTP_VALID))) {
                reply.add("meta", Meta.fail(body, "E_OTP_EXPIRED", "The OTP has expired. Please request a new OTP."));
                return Reply.json(reply);
            }
            right = code != null && code.equals(state.lastOtp(mobile));
        }
        if (!right) {
            int left = MAX_WRONG - ++login.wrong;
            reply.add("meta", left > 0 ? Meta.fail(body, "E_OTP_INVALID", "Invalid OTP. " + left + " attempt(s) left.")
                    : Meta.fail(body, "E_OTP_ATTEMPTS", "Too many wrong attempts. Please request a new OTP."));
            return Reply.json(reply);
        }
        own.logins.remove(mobile);
        if (account == null) {
            account = state.addAccount(isdCode, mobile, "");
            own.awaitingCreation.add(account.accountId);
        }
        JsonObject details = new JsonObject();
        details.addProperty("accountID", account.accountId);
        details.addProperty("primaryKycID", account.kycId);
        details.addProperty("accessToken", state.issueAccessToken(account.accountId));
        reply.add("meta", Meta.ok(body));
        reply.add("verificationDetails", details);
        if (existing) {
            reply.add("info", profile(account));
        }
        return Reply.json(reply);
    }

    private static Reply createAccount(Request request, State state, OnboardingState own) {
        JsonObject body = request.json();
        JsonObject details = Meta.object(body, "userDetails");
        String name = Meta.string(details, "name");
        String email = Meta.string(details, "emailID");
        String kycPin = Meta.string(details, "kycPIN");
        JsonObject reply = new JsonObject();
        Account account = session(state, body, reply);
        if (account == null) {
            return Reply.json(reply);
        }
        if (!own.awaitingCreation.contains(account.accountId)) {
            reply.add("meta", Meta.fail(body, "E_ACCOUNT", "An account already exists for this mobile number."));
        } else if (name == null || !name.trim().matches("[A-Za-z][A-Za-z .']*")) {
            reply.add("meta", Meta.fail(body, "E_NAME", "Please enter a valid Name."));
        } else if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            reply.add("meta", Meta.fail(body, "E_EMAIL", "Please enter a valid Email ID."));
        } else if (kycPin == null || !kycPin.matches("[0-9a-f]{64}")) {
            reply.add("meta", Meta.fail(body, "E_PIN", "Please enter a valid PIN."));
        } else {
            account.name = name.trim();
            account.email = email.trim();
            account.kycPinHash = kycPin;
            own.awaitingCreation.remove(account.accountId);
            reply.add("meta", Meta.ok(body));
            reply.add("info", profile(account));
        }
        return Reply.json(reply);
    }

    private static Reply additionalInformation(Request request, State state, OnboardingState own) {
        JsonObject body = request.json();
        JsonObject details = Meta.object(body, "userAdditionalDetails");
        String username = Meta.string(details, "username");
        String pan = Meta.string(details, "pan");
        String dateOfBirth = Meta.string(details, "dateOfBirth");
        String gender = Meta.string(details, "gender");
        JsonObject reply = new JsonObject();
        Account account = session(state, body, reply);
        if (account == null) {
            return Reply.json(reply);
        }
        LocalDate born = null;
        try {
            born = LocalDate.parse(String.valueOf(dateOfBirth), DateTimeFormatter.ofPattern("dd-MM-uuuu"));
        } catch (RuntimeException unreadable) {
            // refused below
        }
        if (username == null || !username.matches("[A-Za-z0-9]{6,25}")) {
            reply.add("meta", Meta.fail(body, "E_USERNAME", "Please select valid desired Username with atleast 6 and not more than 25 alphanumeric characters."));
        } else if (pan == null || !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
            reply.add("meta", Meta.fail(body, "E_PAN", "Please enter valid PAN."));
        } else if (born == null || born.plusYears(18).isAfter(LocalDate.now())) {
            reply.add("meta", Meta.fail(body, "E_DOB", "Applicant should be 18 years old."));
        } else if (gender == null || !gender.matches("[mfo]")) {
            reply.add("meta", Meta.fail(body, "E_GENDER", "Please select the Gender."));
        } else {
            own.profiles.put(account.accountId, new Profile(username, pan, dateOfBirth, gender));
            reply.add("meta", Meta.ok(body));
            reply.add("info", profile(account));
        }
        return Reply.json(reply);
    }

    /**
     * Whether the code is the account's TOTP (RFC 6238: HMAC-SHA1, 30-second steps, 6 digits) for the
     * step of the given time or the one before or after it.
     */
    static boolean totpMatches(String base32Secret, String code, long unixSeconds) {
        for (long step = -1; step <= 1; step++) {
            if (totp(base32Secret, unixSeconds + step * 30).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** The 6-digit TOTP of a Base32 secret at the given time (as an authenticator app shows it). */
    public static String totp(String base32Secret, long unixSeconds) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(base32Secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(unixSeconds / 30).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format("%06d", binary % 1_000_000);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 4648 Base32 (A-Z, 2-7), any case, padding and spaces ignored. */
    private static byte[] base32(String text) {
        String clean = text.replaceAll("[=\\s]", "").toUpperCase();
        ByteBuffer out = ByteBuffer.allocate(clean.length() * 5 / 8);
        int buffer = 0, bits = 0;
        for (char c : clean.toCharArray()) {
            int value = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            if (value < 0) {
                throw new IllegalArgumentException("not Base32: " + c);
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }

    /** The account a SessionMeta's access token and the credentials' userAccountID name, or null with the refusal in reply. */
    private static Account session(State state, JsonObject body, JsonObject reply) {
        if (!validClient(state, body)) {
            reply.add("meta", clientRefused(body));
            return null;
        }
        Account account = state.session(Meta.string(Meta.object(body, "meta"), "accessToken"), Meta.string(Meta.object(body, "credentials"), "userAccountID"));
        if (account == null) {
            reply.add("meta", Meta.fail(body, "E_SESSION", "Your session has expired. Please log in again."));
            return null;
        }
        return account;
    }

    private static boolean validClient(State state, JsonObject body) {
        JsonObject meta = Meta.object(body, "meta");
        return state.validClient(Meta.string(meta, "clientCode"), Meta.string(meta, "clientToken"),
                Meta.string(meta, "ts"), Meta.string(meta, "txn"));
    }

    private static JsonObject clientRefused(JsonObject body) {
        return Meta.fail(body, "E_CLIENT", "This app is not registered with the server.");
    }

    private static Account account(State state, String isdCode, String mobile) {
        for (Account account : state.accounts()) {
            if (account.isdCode.equals(isdCode) && account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject profile(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("name", account.name);
        info.addProperty("photo", account.photo);
        info.addProperty("accountStatus", account.accountStatus);
        return info;
    }

}
