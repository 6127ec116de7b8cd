package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/** What the server answers: a status, a content type and the body bytes. */
public final class Reply {

    private static final Gson GSON = new Gson();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON reply, for the app's Gson models (keys as their @SerializedName). */
    public static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An XML reply, for the app's Simple-XML models (elements as their @Element/@Root names). */
    public static Reply xml(String body) {
        return new Reply(200, "application/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A refusal outside the app's models (the app sees no body and shows its server error). */
    public static Reply error(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }
}
