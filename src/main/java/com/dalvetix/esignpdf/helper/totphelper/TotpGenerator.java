package com.dalvetix.esignpdf.helper.totphelper;

import org.bouncycastle.util.encoders.Base32;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238): HMAC-SHA1 over the number of 30-second steps since the
 * Unix epoch, keyed with the Base32 secret, truncated to 6 digits.
 */
public final class TotpGenerator {

    private static final int PERIOD_SECONDS = 30;

    public static String generateCode(String secret) {
        long unixSeconds = System.currentTimeMillis() / 1000;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(decodeSecret(secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(unixSeconds / PERIOD_SECONDS).array());
            int offset = hash[hash.length - 1] & 0xF;
            int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
            return String.format(Locale.US, "%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The secret as authenticator apps take it: Base32, case and spaces ignored, padding optional. */
    private static byte[] decodeSecret(String secret) {
        StringBuilder base32 = new StringBuilder(secret.replace(" ", "").replace("=", "").toUpperCase(Locale.US));
        while (base32.length() % 8 != 0) {
            base32.append('=');
        }
        return Base32.decode(base32.toString());
    }
}
