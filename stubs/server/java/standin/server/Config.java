package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The stand-ins' settings, stubs/standin.properties (or the file the system property
 * standin.settings names). The native library's build reads the same file, so the X-Auth secret the
 * app gets from ApiClient.getAuthInfo() is the one the server checks.
 */
public final class Config {

    private final Properties properties = new Properties();
    private final Path dataDir;

    private Config(Path file) {
        dataDir = file.toAbsolutePath().getParent().resolve("server/data");
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the stand-in settings " + file.toAbsolutePath(), e);
        }
    }

    public static Config load() {
        return new Config(Paths.get(System.getProperty("standin.settings", "stubs/standin.properties")));
    }

    public String get(String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            throw new IllegalStateException("stand-in setting " + key + " is missing");
        }
        return value.trim();
    }

    /** auth.secret: the key of the X-Auth HMAC. */
    public String secret() {
        return get("auth.secret");
    }

    /** server.port: where the server listens when started alone. */
    public int port() {
        return Integer.parseInt(get("server.port"));
    }

    /** app.minVersion: the lowest app version v4_0/validateVersion accepts. */
    public String minAppVersion() {
        return get("app.minVersion");
    }

    /** api.clientId: the client id the app sends as clientCode. */
    public String clientId() {
        return get("api.clientId");
    }

    /** api.clientSecret: the key of the clientToken checksum. */
    public String clientSecret() {
        return get("api.clientSecret");
    }

    /** payu.salt: the merchant's salt with the PayU gateway (its hashes and the answer's response hash). */
    public String payuSalt() {
        return get("payu.salt");
    }

    /** A data file the server ships, in server/data beside the settings file (stubs/server/data). */
    public Path dataFile(String name) {
        return dataDir.resolve(name);
    }
}
