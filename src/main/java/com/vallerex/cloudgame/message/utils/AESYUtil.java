/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding, using the key string's
 * UTF-8 bytes directly as the key. The cipher text is carried as Base64 without line breaks.
 */
package com.vallerex.cloudgame.message.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the rsa_key text as key; cipher text is Base64.
 */
public class AESYUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptAES(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key must come to 16, 24 or 32 UTF-8 bytes; otherwise init throws
        // InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decryptAES(String key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
