/*
 * Robolectric tests of the Ringtone screen's category spinner and of tone search. ringtone opens
 * the screen from the drawer, spinner waits until the categories have loaded and gives layout a
 * second, category selects an entry and waits for the list to load, and col reads one text column
 * from every list row, so tests assert on whole columns.
 */
package com.xyz.rtmobi.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.xyz.rtmobi.MainActivity;
import com.xyz.rtmobi.R;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSearchTest {
    /**
     * Spinner entries in order as cats prints them: All first, then the API categories.
     */
    static final String CATS = "[All, Bollywood, Funny, Love, Classic, Birthday]";
    /**
     * The whole Funny filter result: nine rows, each labelled Funny.
     */
    static final List<String> FUNNY = Collections.nCopies(9, "Funny");

    static MainActivity ringtone() {
        MainActivity m = Host.launch();
        Host.step(m, "drawer");
        Host.step(m, "menu Ringtone");
        return m;
    }

    // the spinner once its categories are in and it is laid out
    static Spinner spinner(MainActivity m) {
        Spinner s = Host.find(Host.screen(m).getView(), Spinner.class).get(0);
        Host.idleUntil(() -> s.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return s;
    }

    static String cats(Spinner s) {
        List<String> r = new ArrayList<>();
        // Entry views are built straight from the adapter, so entries need not be on screen.
        for (int i = 0; i < s.getCount(); i++) r.add(((TextView) s.getAdapter().getView(i, null, s)).getText().toString());
        return r.toString();
    }

    // as a tap in the spinner's list (Host's "category N" step also fires Robolectric's extra callback)
    static void category(MainActivity m, int n) {
        // Passing false selects without animation.
        spinner(m).setSelection(n, false);
        Host.idleUntil(() -> !Host.loading(m));
    }

    static List<String> col(MainActivity m, int id) {
        AbsListView l = Host.list(m).getList();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString());
        return r;
    }

    static void allTones(MainActivity m) {
        assertEquals(30, col(m, R.id.tone_category).size());
        // A page of 30 tones spanning 5 categories shows that no filter is on.
        assertEquals(5, new HashSet<>(col(m, R.id.tone_category)).size());
    }

    @Test
    public void categoryFilterReloadsListAndKeepsItOnRefreshAndMore() {
        MainActivity m = ringtone();
        assertEquals(CATS, cats(spinner(m)));
        allTones(m);
        List<String> d = col(m, R.id.tone_downloads);
        for (int i = 1; i < d.size(); i++)
            assertTrue(d.toString(), Long.parseLong(d.get(i - 1).replace(",", "")) >= Long.parseLong(d.get(i).replace(",", "")));
        category(m, 2);
        // Index 2 is Funny in CATS.
        assertEquals(FUNNY, col(m, R.id.tone_category));
        Host.step(m, "refresh");
        assertEquals(FUNNY, col(m, R.id.tone_category));
        Host.step(m, "more");
        assertEquals(FUNNY, col(m, R.id.tone_category));
        category(m, 0);
        allTones(m);
        Host.step(m, "more");
        // Back on All, more must add 15 new titles, 45 distinct in total.
        assertEquals(45, new HashSet<>(col(m, R.id.tone_title)).size());
    }

    @Test
    public void spinnerListsEachCategoryOnceAfterReturningFromHome() {
        MainActivity m = ringtone();
        for (String s : new String[]{"drawer", "menu Home", "drawer", "menu Ringtone"}) Host.step(m, s);
        // Leaving for Home and returning must not add the categories to the spinner a second time.
        assertEquals(CATS, cats(spinner(m)));
    }

    @Test
    public void twoWordSearchFindsTonesWithBothWordsAndOpensOne() {
        MainActivity m = Host.launch();
        // Searching from Home sets the action bar title to the query.
        Host.step(m, "search happy birthday");
        assertEquals("happy birthday", m.getSupportActionBar().getTitle());
        List<String> t = col(m, R.id.tone_title);
        assertEquals(4, t.size());
        // Matching ignores case and needs both words somewhere in the title.
        for (String s : t) assertTrue(s, s.toLowerCase().contains("happy") && s.toLowerCase().contains("birthday"));
        Host.step(m, "tap 2");
        assertTrue(Host.screen(m) instanceof AudioPlayer);
        assertEquals(t.get(2), m.getSupportActionBar().getTitle());
    }

    @Test
    public void searchShowsEmptyListPagesMoreAndCollapsesBack() {
        MainActivity m = ringtone();
        Host.step(m, "search zzz");
        assertEquals("zzz", m.getSupportActionBar().getTitle());
        assertEquals(0, col(m, R.id.tone_title).size());
        // Collapsing the search view returns to the screen that showed before the search.
        Host.step(m, "collapse");
        assertTrue(Host.screen(m) instanceof Ringtone);
        Host.step(m, "search tone");
        assertEquals("tone", m.getSupportActionBar().getTitle());
        assertEquals(30, col(m, R.id.tone_title).size());
        Host.step(m, "more");
        List<String> t = col(m, R.id.tone_title);
        // The next page brings 12 more distinct matches, 42 in all, each containing tone.
        assertEquals(42, new HashSet<>(t).size());
        for (String s : t) assertTrue(s, s.toLowerCase().contains("tone"));
        Host.step(m, "collapse");
        assertTrue(Host.screen(m) instanceof Ringtone);
        // opened and closed with no query: the screen below stays
        Host.step(m, "tap 0");
        Host.step(m, "search");
        Host.step(m, "collapse");
        assertTrue(Host.screen(m) instanceof AudioPlayer);
    }
}
