package com.prirero.android.utils;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as the Base64 body of a PEM "PUBLIC KEY" (X.509).
 */
public final class RSAEncryptionUtil {

    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSAEncryptionUtil() {
    }

    /**
     * Line breaks in the body are allowed.
     */
    @NonNull
    public static PublicKey getPublicKeyFromString(@NonNull String key) throws Exception {
        byte[] der = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * The UTF-8 bytes of the text, encrypted (PKCS#1 v1.5 padding).
     */
    @NonNull
    public static byte[] encrypt(@NonNull String text, @NonNull PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(text.getBytes("UTF-8"));
    }
}
