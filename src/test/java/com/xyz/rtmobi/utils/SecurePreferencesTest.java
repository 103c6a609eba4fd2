/*
 * Launches the app through Host, then checks that Functions.getPreferences wraps the app's own
 * preferences file with key encryption on. It also checks that encryption round-trips: two
 * encryptions of the same bytes differ, a fresh SecurePreferences with the same key decrypts them,
 * and one with another key does not give the plaintext back.
 */
package com.xyz.rtmobi.utils;

import static org.junit.Assert.*;

import com.xyz.rtmobi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void getPreferences() throws Exception {
        MainActivity main = Host.launch();
        SecurePreferences prefs = Functions.getPreferences(main);
        assertSame(main.getSharedPreferences(Config.getPrefName, 0), prefs.preferences);
        assertTrue(prefs.encryptKeys);
        String key = Functions.getKey(main);
        // the key is made from the device's ids
        assertFalse(Functions.sEncryptionKey.isEmpty());
        byte[] text = "tone".getBytes("UTF-8"), secret = prefs.encrypt(text);
        // Unequal ciphertexts for equal input show that encrypt is not deterministic.
        assertFalse(Arrays.equals(secret, prefs.encrypt(text)));
        assertArrayEquals(text, new SecurePreferences(main, "x", key, true).decrypt(secret));
        try {
            // A wrong key may either throw or return other bytes; both pass.
            assertFalse(Arrays.equals(text, new SecurePreferences(main, "x", key + "!", true).decrypt(secret)));
        } catch (GeneralSecurityException expected) {
        }
    }
}
