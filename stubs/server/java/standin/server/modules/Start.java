/*
 * Registers two signed routes. validateVersion accepts a request whose meta ts parses as a local
 * date-time and whose appVersion is not below state.minAppVersion, with versions compared number
 * by number. validateAccessToken checks the time and the client and looks up the session's
 * account. On success it stores any non-empty push token under userAccountID in the shared
 * PushTokens map and returns the account's name, photo and status. Failures come back as a fail
 * meta carrying an error code.
 */
package standin.server.modules;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.State;

/**
 * The app's start (SplashScreen): the version check (ValidateVersionRequest -> MetaResponse) and the
 * session check (ValidateAccessTokenRequest -> ValidateAccessTokenResponse), which also receives the
 * device's push notification token.
 */
public class Start implements Module {

    @Override
    public void register(Routes routes, State state) {
        routes.signed("v4_0/validateVersion", request -> validateVersion(request, state));
        routes.signed("v4_0/validateAccessToken", request -> validateAccessToken(request, state));
    }

    private static Reply validateVersion(Request request, State state) {
        JsonObject body = request.json();
        JsonObject device = body.has("deviceDetails") ? body.getAsJsonObject("deviceDetails") : null;
        String appVersion = Meta.string(device, "appVersion");
        JsonObject meta = body.has("meta") ? body.getAsJsonObject("meta") : null;
        JsonObject reply = new JsonObject();
        String minimum = state.minAppVersion;
        if (!validTime(meta)) {
            reply.add("meta", Meta.fail(body, "E_REQUEST", "The request time is not valid."));
        } else if (appVersion == null) {
            reply.add("meta", Meta.fail(body, "E_VERSION", "The app version is missing."));
        } else if (compareVersions(appVersion, minimum) < 0) {
            reply.add("meta", Meta.fail(body, "E_VERSION", "This version of the app (" + appVersion
                    + ") is out of date; the lowest version supported is " + minimum + ". Please update the app."));
        } else {
            reply.add("meta", Meta.ok(body));
        }
        return Reply.json(reply);
    }

    private static Reply validateAccessToken(Request request, State state) {
        JsonObject body = request.json();
        JsonObject meta = body.has("meta") ? body.getAsJsonObject("meta") : null;
        JsonObject credentials = body.has("credentials") ? body.getAsJsonObject("credentials") : null;
        JsonObject device = body.has("deviceDetails") ? body.getAsJsonObject("deviceDetails") : null;
        String accountId = Meta.string(credentials, "userAccountID");
        Account account = state.session(Meta.string(meta, "accessToken"), accountId, Meta.string(credentials, "primaryKYCID"));
        JsonObject reply = new JsonObject();
        if (!validTime(meta) || !state.validClient(Meta.string(meta, "clientCode"), Meta.string(meta, "clientToken"),
                Meta.string(meta, "ts"), Meta.string(meta, "txn"))) {
            reply.add("meta", Meta.fail(body, "E_CLIENT", "This app is not a known client."));
        } else if (account == null) {
            reply.add("meta", Meta.fail(body, "E_SESSION", "Your session has expired. Please log in again."));
        } else {
            String pushToken = Meta.string(device, "pushNotificationToken");
            if (pushToken != null && !pushToken.isEmpty()) {
                // The token is the device's, so it stays with the session's account, not the KYC account named.
                state.of(PushTokens.class, PushTokens::new).tokens.put(accountId, pushToken);
            }
            JsonObject info = new JsonObject();
            info.addProperty("name", account.name);
            info.addProperty("photo", account.photo);
            info.addProperty("accountStatus", account.accountStatus);
            reply.add("info", info);
            reply.add("meta", Meta.ok(body));
        }
        return Reply.json(reply);
    }

    /** Whether the request meta's ts is a time (yyyy-MM-ddTHH:mm:ss), as the app sends it. */
    private static boolean validTime(JsonObject meta) {
        try {
            LocalDateTime.parse(Meta.string(meta, "ts"));
            return true;
        } catch (RuntimeException notATime) {
            return false;
        }
    }

    /** The push notification token each account's device sent with its last session check. */
    public static final class PushTokens {
        final Map<String, String> tokens = new ConcurrentHashMap<>();

        /** The token the account's device sent last, or null. */
        public String of(String accountId) {
            return tokens.get(accountId);
        }
    }

    /** Compares dotted versions number by number ("4.8.12" > "4.8.9"); a missing number counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
