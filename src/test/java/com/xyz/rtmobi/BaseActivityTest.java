/*
 * Robolectric tests of the no-network alert MainActivity shows and of the storage permission
 * request it makes at launch. alert finds the single showing alert dialog, and press clicks one of
 * its buttons, lets the looper run and checks the dialog closed, so each test step can assert both
 * the dialog and what its button started.
 */
package com.xyz.rtmobi;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    // the showing alert, asserting there is at most one
    private static AlertDialog alert() {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                // A second showing alert fails here, so duplicate dialogs are caught.
                assertNull(found);
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    private static void press(int button) {
        alert().getButton(button).performClick();
        // Idling lets the click's handlers and any activity start settle before the check.
        Host.idle();
        assertNull(alert());
    }

    @Test
    public void networkAlert() {
        MainActivity main = Host.launch();
        // Consumes the activity start recorded during launch so later checks see only starts made
        // by the alert's buttons.
        shadowOf(main).getNextStartedActivity();
        Host.setConnected(false);
        assertTrue(Host.describe(main).contains("dialog: " + main.getString(R.string.title_network) + " | "
                + main.getString(R.string.message_network) + " | No | Yes"));
        // on MainActivity's window, the finished Splash is not asked
        assertSame(main.getWindow().getAttributes().token, alert().getWindow().getAttributes().token);
        int shown = ShadowDialog.getShownDialogs().size();
        Host.setConnected(true);
        Host.setConnected(false);
        // Going online and offline again while the alert shows must not add a second dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Already offline, another offline report brings no alert and going online brings none
        // either; only a fresh drop shows a new dialog, one more than before.
        Host.setConnected(false);
        assertNull(alert());
        Host.setConnected(true);
        assertNull(alert());
        Host.setConnected(false);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        press(DialogInterface.BUTTON_POSITIVE);
        // Yes opens the Wi-Fi settings screen, while No above started nothing.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void storagePermission() {
        MainActivity main = Host.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(main.REQUEST_STORAGE_PERMISSION, asked.requestCode);
        Host.step(main, "permission grant");
        assertNull(ShadowToast.getLatestToast());
        Host.step(main, "permission deny");
        assertEquals("For set ringtone granted the permission.", ShadowToast.getTextOfLatestToast());
        // Granting both permissions to the application makes the next launch skip the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(Host.launch()).getLastRequestedPermission());
    }
}
