package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MultipartReader;
import okio.Buffer;

import org.w3c.dom.Document;

/**
 * One request as received, with its body read in the forms the app sends: JSON or XML text (some
 * callers URL-encode that text first), URL-encoded form fields, or multipart parts.
 */
public final class Request {

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] body;

        Part(String name, String filename, String contentType, byte[] body) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    /** The path without its leading '/', as the app's interfaces write it. */
    public final String path;
    public final byte[] body;
    private final Headers headers;

    Request(String method, String path, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String contentType() {
        String type = header("Content-Type");
        return type == null ? "" : type;
    }

    /**
     * The request text the app signed: the body as UTF-8, URL-decoded when the app sent its JSON or
     * XML URL-encoded (then it starts with '%', where the text itself starts with '{', '[' or '<').
     */
    public String text() {
        String raw = new String(body, StandardCharsets.UTF_8);
        return raw.trim().startsWith("%") ? URLDecoder.decode(raw, StandardCharsets.UTF_8) : raw;
    }

    public JsonObject json() {
        return JsonParser.parseString(text()).getAsJsonObject();
    }

    public Document xml() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text().trim().getBytes(StandardCharsets.UTF_8)));
    }

    /** Fields of an application/x-www-form-urlencoded body. */
    public Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>();
        String raw = new String(body, StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Parts of a multipart/form-data body by their names (read with OkHttp's MultipartReader). */
    public Map<String, Part> parts() throws IOException {
        String boundary = parameter(contentType(), "boundary");
        if (boundary == null) {
            throw new IOException("not a multipart body: " + contentType());
        }
        Map<String, Part> parts = new LinkedHashMap<>();
        try (MultipartReader reader = new MultipartReader(new Buffer().write(body), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = parameter(disposition, "name");
                parts.put(name, new Part(name, parameter(disposition, "filename"),
                        part.headers().get("Content-Type"), part.body().readByteArray()));
            }
        }
        return parts;
    }

    /** A parameter of a header value such as {@code form-data; name="x"} or {@code ...; boundary=y}. */
    private static String parameter(String headerValue, String key) {
        if (headerValue == null) {
            return null;
        }
        for (String piece : headerValue.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String value = p.substring(key.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }
}
