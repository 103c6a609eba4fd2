package com.xyz.rtmobi.utils;

import static org.junit.Assert.*;

import com.xyz.rtmobi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        byte[] text = "tone".getBytes("UTF-8"), secret = prefs.writer.doFinal(text);
        assertArrayEquals(text, new SecurePreferences(main, "x", key, true).reader.doFinal(secret));
        assertFalse(Arrays.equals(secret, new SecurePreferences(main, "x", key + "!", true).writer.doFinal(text)));
    }
}
