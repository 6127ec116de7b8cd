package com.dalvetix.emudhraauthenticationlibrary.authenticate;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's authentication library (not served by any registry), of which ApiClient
 * calls only generateAuthToken. The token is the X-Auth header: HMAC-SHA256 of the request text
 * (UTF-8), keyed with the shared secret that ApiClient.getAuthInfo() returns (UTF-8), written as
 * 64 lowercase hex digits. The server stand-in (stubs/server) checks it with this same method.
 */
public class AuthTokenGenerator {

    public static String generateAuthToken(String payload, String secret) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
