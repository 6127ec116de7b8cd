package com.dalvetix.esignpdf.helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the Aadhaar PID block: the PID is encrypted with AES-256-GCM under a fresh session
 * key, whose IV and AAD are the last 12 and 16 bytes of the block's timestamp, and the session key is
 * encrypted with the RSA key of the encryption certificate, which the app ships as an asset.
 */
public final class CryptoUtils {

    private static final int SESSION_KEY_BYTES = 32;
    private static final int GCM_TAG_BITS = 128;

    /**
     * The time now in India, e.g. "2024-05-01T14:03:22", as the PID block and its ts attribute carry
     * it.
     */
    public static String currentIstTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date());
    }

    /**
     * The expiry date of the certificate, as yyyyMMdd; the Skey's ci attribute names the certificate
     * by it.
     */
    public static String getCertExpiry(Context context, String certName) throws GeneralSecurityException, IOException {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(readCertificate(context, certName).getNotAfter());
    }

    public static byte[] generateAesKey() {
        byte[] key = new byte[SESSION_KEY_BYTES];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * Encrypts data (the session key) with the public key of the certificate, RSA with PKCS#1 v1.5
     * padding.
     */
    public static byte[] encryptWithRsa(byte[] data, Context context, String certName) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, readCertificate(context, certName).getPublicKey());
        return cipher.doFinal(data);
    }

    /**
     * The timestamp's bytes followed by the data encrypted under the key, with the IV and AAD taken
     * from the timestamp.
     */
    public static byte[] encryptWithPrefix(byte[] data, byte[] key, String ts) throws GeneralSecurityException {
        byte[] prefix = ts.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = aesGcmProcess(true, key, trailingBytes12(ts), trailingBytes16(ts), data);
        byte[] result = Arrays.copyOf(prefix, prefix.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, prefix.length, encrypted.length);
        return result;
    }

    public static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * AES-GCM with a 128-bit tag: encrypts data (the tag appended) when encrypt is true, else
     * decrypts and checks it.
     */
    public static byte[] aesGcmProcess(boolean encrypt, byte[] key, byte[] iv, byte[] aad, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
        cipher.updateAAD(aad);
        return cipher.doFinal(data);
    }

    /** The last 12 bytes of the timestamp: the GCM IV. */
    public static byte[] trailingBytes12(String ts) {
        return trailingBytes(ts, 12);
    }

    /** The last 16 bytes of the timestamp: the GCM AAD. */
    public static byte[] trailingBytes16(String ts) {
        return trailingBytes(ts, 16);
    }

    private static byte[] trailingBytes(String ts, int count) {
        byte[] bytes = ts.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOfRange(bytes, bytes.length - count, bytes.length);
    }

    private static X509Certificate readCertificate(Context context, String certName) throws GeneralSecurityException, IOException {
        try (InputStream in = context.getAssets().open(certName)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }
}
