package com.dalvetix.esignpdf.webapi;

import static org.junit.Assert.assertEquals;

import com.dalvetix.emudhraauthenticationlibrary.authenticate.AuthTokenGenerator;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.server.Config;
import standin.server.StandInServer;

/**
 * The server stand-in refuses a request whose X-Auth does not match its body and accepts one
 * signed as ApiClient signs it: AuthTokenGenerator over the request text, keyed with the secret
 * of the settings (the one the native library returns).
 */
public class XAuthTest {

    private static final String VERSION_CHECK = "{\"meta\":{\"ver\":\"4.0\",\"ts\":\"2024-01-01T10:00:00\","
            + "\"txn\":\"TXN1\"},\"deviceDetails\":{\"appVersion\":\"4.8.12\",\"deviceType\":\"Android\"}}";

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private HttpResponse<String> post(String body, String xAuth) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "v4_0/validateVersion"))
                .header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (xAuth != null) {
            request.header("X-Auth", xAuth);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String status(HttpResponse<String> response) {
        return JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonObject("meta").get("status").getAsString();
    }

    @Test
    public void wrongOrMissingXAuthIsRefused() throws Exception {
        String secret = Config.load().secret();
        assertEquals(401, post(VERSION_CHECK, null).statusCode());
        assertEquals(401, post(VERSION_CHECK, AuthTokenGenerator.generateAuthToken(VERSION_CHECK, secret + "x")).statusCode());
        assertEquals(401, post(VERSION_CHECK, AuthTokenGenerator.generateAuthToken(VERSION_CHECK + " ", secret)).statusCode());
    }

    @Test
    public void requestSignedAsTheAppSignsItIsAccepted() throws Exception {
        String xAuth = AuthTokenGenerator.generateAuthToken(VERSION_CHECK, Config.load().secret());

        HttpResponse<String> response = post(VERSION_CHECK, xAuth);
        assertEquals(200, response.statusCode());
        assertEquals("1", status(response));

        // Callers that URL-encode the body still sign the text itself.
        HttpResponse<String> encoded = post(URLEncoder.encode(VERSION_CHECK, StandardCharsets.UTF_8), xAuth);
        assertEquals(200, encoded.statusCode());
        assertEquals("1", status(encoded));
    }
}
