/*
 * Ciphers byte values with AES in CBC mode under a key derived from the caller's string, next to a
 * set of private shared preferences. The constructor hashes the string with SHA-256 and creates
 * one cipher for encrypting and one for decrypting, and encrypt and decrypt reinitialise them on
 * every call. Each stored value carries its own IV, so decrypt needs only the key and the stored
 * bytes.
 */
package com.xyz.rtmobi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Named preferences whose entries are ciphered with a key of the caller's,
 * each under a fresh random IV that is kept in front of its cipher text.
 */
public class SecurePreferences {

    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable cause) {
            super(cause);
        }
    }

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    final SharedPreferences preferences;
    final SecretKeySpec keySpec;
    final Cipher writer;
    final Cipher reader;
    final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
        try {
            // SHA-256 always yields 32 bytes, so a secureKey of any length gives a 256-bit AES
            // key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes("UTF-8"));
            this.keySpec = new SecretKeySpec(key, "AES");
            this.writer = Cipher.getInstance(TRANSFORMATION);
            this.reader = Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            // Both checked failures are rethrown as the unchecked SecurePreferencesException,
            // keeping the original as cause.
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
    }

    byte[] encrypt(byte[] value) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        writer.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] secret = writer.doFinal(value);
        // The layout is the IV followed by the cipher text: a 5-byte value pads to one 16-byte
        // block, giving 16 + 16 = 32 stored bytes.
        byte[] stored = Arrays.copyOf(iv, IV_LENGTH + secret.length);
        System.arraycopy(secret, 0, stored, IV_LENGTH, secret.length);
        return stored;
    }

    byte[] decrypt(byte[] stored) throws GeneralSecurityException {
        // The first IV_LENGTH bytes are taken as the IV and the rest as cipher text, so the input
        // must come from encrypt with the same key.
        reader.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(stored, 0, IV_LENGTH));
        return reader.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
    }
}
