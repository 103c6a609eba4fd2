/*
 * Robolectric tests of the main screen's navigation: the home screen with its four tabs, the
 * drawer menu and the screen each item opens, and the up arrow. Each test starts from a fresh
 * MainActivity launched through Host, drives it with Host.step commands and checks the text
 * Host.describe renders or the fragment Host.screen returns.
 */
package com.xyz.rtmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.webkit.WebView;

import com.wang.avi.AVLoadingIndicatorView;
import com.xyz.rtmobi.fragments.AudioPlayer;
import com.xyz.rtmobi.fragments.Home;
import com.xyz.rtmobi.fragments.Ringtone;
import com.xyz.rtmobi.fragments.WebBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    MainActivity main;

    @Before
    public void start() {
        main = Host.launch();
    }

    @Test
    public void startShowsHomeWithItsFourTabsFilled() {
        String screen = Host.describe(main);
        // The rendered screen begins with the action bar title and its menu mark, then lists the
        // tab names in order.
        assertTrue(screen, screen.startsWith("title: Home  [menu]\n  Best\n  Latest\n  Popular\n  Categories\n"));
        // The three tone tabs each show 30 rows and the Categories tab shows 5 cells.
        assertTrue(screen, screen.contains("tab Best:\n      30 rows") && screen.contains("tab Latest:\n      30 rows")
                && screen.contains("tab Popular:\n      30 rows") && screen.contains("tab Categories:\n      5 cells"));
    }

    @Test
    public void drawerShowsTheMenuAndEachItemOpensItsScreen() {
        Host.step(main, "drawer");
        assertTrue(Host.describe(main).contains("drawer: [Home] [Ringtone] [Privacy] [TOS]\n"));

        Host.step(main, "menu Ringtone");
        assertTrue(Host.screen(main) instanceof Ringtone);
        // Choosing an item closes the drawer, which is why each later choice opens it again first.
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        Host.step(main, "drawer");
        Host.step(main, "menu Home");
        assertTrue(Host.screen(main) instanceof Home);

        // Each entry holds the drawer item, the expected action bar title and the URL the WebView
        // should load.
        String[][] pages = {{"Privacy", "Privacy Policy", "https://www.appsite.example/site/privacy"},
                {"TOS", "Terms of services", "https://www.appsite.example/site/tos"}};
        for (String[] page : pages) {
            Host.step(main, "drawer");
            Host.step(main, "menu " + page[0]);
            assertTrue(Host.screen(main) instanceof WebBrowser);
            assertEquals(page[1], main.getSupportActionBar().getTitle());
            View view = Host.screen(main).getView();
            assertEquals(page[2], shadowOf((WebView) view.findViewById(R.id.myWebView)).getLastLoadedUrl());
            // The loading indicator is still visible right after the URL is handed to the WebView.
            assertEquals(View.VISIBLE, ((AVLoadingIndicatorView) view.findViewById(R.id.loading)).getVisibility());
        }
    }

    @Test
    public void upArrowLocksTheDrawerAndReturnsToTheScreenBefore() {
        Host.step(main, "tap 0");
        assertTrue(Host.screen(main) instanceof AudioPlayer);
        // drawerToggle is a private field, so it is read by reflection.
        ActionBarDrawerToggle toggle = ReflectionHelpers.getField(main, "drawerToggle");
        // On a pushed screen the drawer indicator gives way to the up arrow and the drawer is
        // locked closed.
        assertFalse(toggle.isDrawerIndicatorEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));

        Host.step(main, "up");
        assertTrue(Host.screen(main) instanceof Home);
        assertTrue(toggle.isDrawerIndicatorEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }
}
