/*
 * Loads an RSA private key from Base64 PKCS#8 text and uses it to decrypt Base64 cipher text with
 * PKCS#1 v1.5 padding, returning UTF-8 text. The key that loadPrivateKey returns is what
 * decryptByPrivateKey takes.
 */
package com.vallerex.cloudgame.message.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAY {
    /**
     * @param base64 Base64 PKCS#8 text of the private key
     */
    public static PrivateKey loadPrivateKey(String base64) throws Exception {
        byte[] encoded = Base64.decode(base64, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    public static String decryptByPrivateKey(String base64, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // doFinal throws if the input was not encrypted with the matching public key or its
        // padding does not check out.
        return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
