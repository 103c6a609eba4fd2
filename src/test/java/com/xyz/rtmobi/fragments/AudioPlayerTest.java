/*
 * Robolectric tests of the tone screen that opens when a list row is tapped: showing the tone,
 * playing and pausing it, saving it as ringtone, notification or alarm, sharing it, and the
 * download helper in Functions. Before each test media support is installed and MainActivity
 * launched; open taps a row and reads the screen's private tone field and player its private media
 * player, so tests compare the UI with the Tone and with Robolectric's shadow of the player. Rows
 * 0 and 2 serve as the two sample tones.
 */
package com.xyz.rtmobi.fragments;

import static android.media.RingtoneManager.*;
import static android.provider.MediaStore.Audio.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;
import static standin.Host.*;

import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.xyz.rtmobi.MainActivity;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.model.Tone;
import com.xyz.rtmobi.utils.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    MainActivity main;

    @Before
    public void start() {
        installMedia();
        main = launch();
    }

    private Tone open(int row) {
        step(main, "tap " + row);
        return ReflectionHelpers.getField(screen(main), "tone");
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(screen(main), "mediaPlayer");
    }

    private View button(int id) {
        return screen(main).getView().findViewById(id);
    }

    private File file(Tone t) {
        // Where a saved tone is expected: the public ringtones directory, named by the tone's
        // title plus .mp3.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), t.getTitle() + ".mp3");
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheTone() {
        String[] shown = {"Garba Night Tone\n  Bollywood\n  59,121\n  ", "Happy Day Tone\n  Birthday\n  56,992\n  "};
        for (int i = 0; i < 2; i++) {
            Tone t = open(2 * i);
            // Under the title come the category, the downloads with a thousands separator, the
            // time since upload and then the Play button.
            assertTrue(describe(main).contains("\n  " + shown[i] + Functions.TimeAgo(t.getUploadDate()) + "\n  Play\n"));
            step(main, "up");
        }
    }

    @Test
    public void playsAndPausesTheToneAndLeavingReleasesThePlayer() {
        for (int i = 0; i < 2; i++) {
            Tone t = open(2 * i);
            step(main, "click Play");
            MediaPlayer p = player();
            // The player streams from the tone's stream URL.
            assertEquals(DataSource.toDataSource(t.getStreamUrl()), shadowOf(p).getDataSource());
            assertEquals(STARTED, shadowOf(p).getState());
            step(main, "click Pause");
            assertEquals(PAUSED, shadowOf(p).getState());
            step(main, "click Play");
            assertEquals(STARTED, shadowOf(p).getState());
            step(main, "up");
            // Leaving with up releases the player, which the shadow reports as END.
            assertEquals(END, shadowOf(p).getState());
        }
    }

    @Test
    public void pauseBeforeReadyStaysSilentAndTheEndShowsPlay() {
        open(0);
        // The second click comes before preparation completes, and the player must end up prepared
        // but not started.
        button(R.id.play).performClick();
        button(R.id.play).performClick();
        idle();
        assertEquals(PREPARED, shadowOf(player()).getState());
        step(main, "click Play");
        // Advancing the clock 61 seconds lets playback reach its end, after which the button shows
        // Play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(PLAYBACK_COMPLETED, shadowOf(player()).getState());
        assertTrue(describe(main).contains("\n  Play\n"));
    }

    @Test
    public void eachButtonSavesTheToneAndMakesItTheDefaultOfItsType() throws Exception {
        int[] ids = {R.id.set_ringtone, R.id.set_notification, R.id.set_alarm};
        int[] types = {TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM};
        String[] flags = {IS_RINGTONE, IS_NOTIFICATION, IS_ALARM};
        // Without this step a button click asks for storage permission instead, as the permission
        // test below shows.
        step(main, "allow");
        for (int i = 0; i < 2; i++) {
            Tone t = open(2 * i);
            File want = new File(main.getCacheDir(), "w" + i);
            // A reference copy of the stream, fetched straight from the API, to compare the saved
            // file against.
            Files.copy(new URL(t.getStreamUrl()).openStream(), want.toPath());
            for (int k = 0; k < 3; k++) {
                button(ids[k]).performClick();
                assertTrue(main.dialog.isShowing());
                // The progress dialog shows during the download and closes once the tone is set.
                assertTrue(idleUntil(() -> !main.dialog.isShowing()));
                assertEquals("Tone set.", toast());
                Cursor row = main.getContentResolver().query(getActualDefaultRingtoneUri(main, types[k]), null, null, null, null);
                assertTrue(row.moveToFirst());
                // The default URI for the type resolves to a media row pointing at the saved file.
                assertEquals(file(t).getPath(), row.getString(row.getColumnIndex(DATA)));
                assertArrayEquals(Files.readAllBytes(want.toPath()), Files.readAllBytes(file(t).toPath()));
                for (int f = 0; f < 3; f++) {
                    // Only the flag of the type just set reads true: for the alarm button, k = 2,
                    // so IS_RINGTONE and IS_NOTIFICATION read false though the same file was set
                    // for them before.
                    assertEquals(String.valueOf(f == k), row.getString(row.getColumnIndex(flags[f])));
                }
                row.close();
            }
            step(main, "up");
        }
    }

    @Test
    public void withoutPermissionsNothingIsDownloaded() {
        Tone t = open(0);
        button(R.id.set_ringtone).performClick();
        assertFalse(main.dialog.isShowing());
        idle();
        // Without storage permission the click requests it with the activity's request code and
        // shows a toast instead of the dialog.
        assertEquals(main.REQUEST_STORAGE_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("For set ringtone granted the permission.", toast());
        step(main, "allow");
        // Denying the write-settings app op makes the alarm button send the user to the screen
        // that grants that permission.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        button(R.id.set_alarm).performClick();
        assertFalse(main.dialog.isShowing());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        idle();
        // After idling neither the file nor an alarm default exists, so nothing was downloaded in
        // the meantime.
        assertFalse(file(t).exists());
        assertNull(getActualDefaultRingtoneUri(main, TYPE_ALARM));
    }

    @Test
    public void withTheApiDownTheToastSaysItFailed() {
        step(main, "allow");
        open(0);
        // Stopping the API after the screen has opened makes only the download fail.
        stopApi();
        step(main, "click Set as notification");
        assertEquals("Could not set the tone.", toast());
        assertNull(getActualDefaultRingtoneUri(main, TYPE_NOTIFICATION));
    }

    @Test
    public void shareOffersAChooserWithThePublicUrl() {
        for (int i = 0; i < 2; i++) {
            Tone t = open(2 * i);
            button(R.id.share).performClick();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The shared text is the tone's public URL, wrapped in a chooser intent.
            assertEquals(t.getPublicUrl(), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
            step(main, "up");
        }
    }

    @Test
    public void downloadSavesOnlyAWholeFileAndSetsNothingOtherwise() throws Exception {
        // Port 0 binds a free port; the handler answers /gone with 404, /short with a declared
        // length of 99 but only 2 bytes, and any other path chunked, since a length of 0 means
        // chunked in HttpServer.
        HttpServer s = HttpServer.create(new InetSocketAddress(0), 0);
        s.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            x.sendResponseHeaders(p.equals("/gone") ? 404 : 200, p.equals("/short") ? 99 : 0);
            x.getResponseBody().write(new byte[]{7, 8});
            x.close();
        });
        s.start();
        String url = "http://127.0.0.1:" + s.getAddress().getPort(), path = main.getFilesDir() + "/a.mp3";
        assertFalse(Functions.DownloadFile(main, url + "/gone", path, "RingTone"));
        // A 404 returns false and leaves no file at the path.
        assertFalse(new File(path).exists());
        assertFalse(Functions.DownloadFile(main, url + "/short", path, "RingTone"));
        // A body shorter than its declared length returns false and sets no ringtone default.
        assertNull(getActualDefaultRingtoneUri(main, TYPE_RINGTONE));
        assertTrue(Functions.DownloadFile(main, url + "/chunked", path, "ringtone"));
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(path).toPath()));
        Cursor row = main.getContentResolver().query(getActualDefaultRingtoneUri(main, TYPE_RINGTONE), null, null, null, null);
        assertTrue(row.moveToFirst());
        row.close();
        // the same file again, with an unknown type: the old row goes, no default is set
        Functions.setNotification(path, main, "Tone");
        row = main.getContentResolver().query(getActualDefaultRingtoneUri(main, TYPE_RINGTONE), null, null, null, null);
        assertFalse(row.moveToFirst());
        row.close();
        assertNull(getActualDefaultRingtoneUri(main, TYPE_ALARM));
        s.stop(0);
    }
}
