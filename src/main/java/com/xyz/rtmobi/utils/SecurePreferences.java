package com.xyz.rtmobi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Named preferences whose entries are ciphered with a key of the caller's.
 */
public class SecurePreferences {

    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable cause) {
            super(cause);
        }
    }

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    final SharedPreferences preferences;
    final Cipher writer;
    final Cipher reader;
    final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(key, 16));
            this.writer = Cipher.getInstance(TRANSFORMATION);
            this.writer.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            this.reader = Cipher.getInstance(TRANSFORMATION);
            this.reader.init(Cipher.DECRYPT_MODE, keySpec, iv);
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
    }
}
