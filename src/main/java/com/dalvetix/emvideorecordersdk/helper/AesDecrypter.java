package com.dalvetix.emvideorecordersdk.helper;

import android.util.Base64;

import com.dalvetix.esignpdf.webapi.ApiClient;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the upload reply of the video server: Base64 of a 12-byte IV followed by AES-256-GCM
 * ciphertext with its 128-bit tag. The key is the SHA-256 of the secret the app shares with its
 * server, which the native credentials library gives (ApiClient.getAuthInfo).
 */
public final class AesDecrypter {

    private static final int IV_BYTES = 12;
    private static final int GCM_TAG_BITS = 128;

    public static String decrypt(String encrypted) throws GeneralSecurityException {
        byte[] input = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(ApiClient.getAuthInfo().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, input, 0, IV_BYTES));
        return new String(cipher.doFinal(input, IV_BYTES, input.length - IV_BYTES), StandardCharsets.UTF_8);
    }
}
