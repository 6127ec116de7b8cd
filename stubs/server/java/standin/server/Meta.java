package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

/**
 * The meta block of the v4-style JSON replies (ResponseMeta: ver, ts, txn, status, errorCode,
 * errorMessage), answering the meta block of the request (ver and txn echoed).
 */
public final class Meta {

    public static JsonObject ok(JsonObject request) {
        JsonObject meta = base(request);
        meta.addProperty("status", "1");
        return meta;
    }

    public static JsonObject fail(JsonObject request, String errorCode, String errorMessage) {
        JsonObject meta = base(request);
        meta.addProperty("status", "0");
        meta.addProperty("errorCode", errorCode);
        meta.addProperty("errorMessage", errorMessage);
        return meta;
    }

    private static JsonObject base(JsonObject request) {
        JsonObject asked = object(request, "meta");
        JsonObject meta = new JsonObject();
        meta.addProperty("ver", string(asked, "ver"));
        meta.addProperty("ts", now());
        meta.addProperty("txn", string(asked, "txn"));
        return meta;
    }

    /** The time now, to the second, as the replies' timestamps carry it. */
    public static String now() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** An object member of a JSON object, or null when it is absent or not an object. */
    public static JsonObject object(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : null;
    }

    /** A yes/no as the app's models carry it: "1" or "0". */
    public static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /** A string member of a JSON object, or null when it is absent or not text. */
    public static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private Meta() {
    }
}
