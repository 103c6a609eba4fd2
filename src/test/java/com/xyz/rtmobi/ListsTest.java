/*
 * Robolectric tests checking the home tab lists against the tone API that Host serves. tones
 * rebuilds the rows a tab should show straight from the API data, sorted and ad-marked as the app
 * does, and rows renders what the list adapter actually shows in the same bar-joined form, so each
 * test compares two lists of strings. m is launched on the first go call and reused by later steps
 * in the same test.
 */
package com.xyz.rtmobi;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.xyz.rtmobi.fragments.AudioPlayer;
import com.xyz.rtmobi.model.Tone;
import com.xyz.rtmobi.utils.Functions;
import java.net.URL;
import java.util.*;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Sort field for tabs 0, 1 and 2 in order: downloads, id, views.
     */
    static final String[] KEY = {"total_downloads", "id", "total_views"};
    MainActivity m;

    void go(String... steps) {
        if (m == null) m = Host.launch();
        for (String s : steps) Host.step(m, s);
    }

    List<String> rows() {
        AbsListView l = Host.list(m).getList();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            String s = "";
            // Each visible ad view adds ad| and each visible text view its text and a bar; other
            // views add nothing.
            for (View v : Host.find(l.getAdapter().getView(i, null, l), View.class))
                if (v.getVisibility() == View.VISIBLE) s += v instanceof AdView ? "ad|" : v instanceof TextView ? ((TextView) v).getText() + "|" : "";
            r.add(s);
        }
        return r;
    }

    static JSONArray api(String q) throws Exception {
        // The \A delimiter makes the scanner's single token the whole response body.
        return new JSONObject(new Scanner(new URL(Host.startApi().baseUrl() + q).openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
    }

    // API tones of cat (0: all), most first by key, as rows with the code's ad marks
    static List<String> tones(String key, int cat, int n, boolean ads) throws Exception {
        JSONArray a = api("ringtones?limit=99");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            if (cat == 0 || a.getJSONObject(i).getJSONObject("category").getInt("id") == cat) l.add(a.getJSONObject(i));
        // Negating the key sorts largest first; a missing key counts as 0, and List.sort is
        // stable, so ties keep API order.
        l.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong(key)));
        List<String> r = new ArrayList<>();
        for (int i = 0; i < Math.min(n, l.size()); i++) {
            Tone t = new Tone().initWithJsonObject(l.get(i));
            // Ads mark rows 5, 10, 15 and 20 only: for 45 rows, i = 25 or 40 is past the i < 21
            // bound, and row 0 never gets one.
            r.add((ads && i % 5 == 0 && i > 0 && i < 21 ? "ad|" : "") + t.getNiceTitle() + "|" + t.getCategory().getTitle() + "|"
                    + Functions.DecimalFormat(t.getTotalDownloads()) + "|" + Functions.TimeAgo(t.getUploadDate()) + "|");
        }
        return r;
    }

    @Test
    public void tabsListTonesInTheirOrderWithAds() throws Exception {
        for (int t = 0; t < 3; t++) {
            go("tab " + t);
            // Tab 0 is built with no ad marks, since t > 0 is false there.
            assertEquals(tones(KEY[t], 0, 30, t > 0), rows());
        }
    }

    @Test
    public void moreAppendsNextPageAndRefreshReloadsOnce() throws Exception {
        for (int t = 0; t < 3; t++) {
            go("tab " + t, "more");
            // One more step extends each tab from 30 to 45 rows, and refresh then returns it to
            // the first 30.
            assertEquals(tones(KEY[t], 0, 45, t > 0), rows());
            go("refresh");
            assertEquals(tones(KEY[t], 0, 30, t > 0), rows());
            assertFalse(Host.list(m).getSwipeToRefresh().isRefreshing());
        }
    }

    @Test
    public void categoriesShowEachOnceAfterRefresh() throws Exception {
        List<String> c = new ArrayList<>();
        JSONArray a = api("categories");
        for (int i = 0; i < a.length(); i++) c.add(a.getJSONObject(i).getString("title") + "|");
        go("tab 3");
        assertEquals(c, rows());
        go("refresh");
        assertEquals(c, rows());
        assertFalse(Host.list(m).getSwipeToRefresh().isRefreshing());
    }

    @Test
    public void categoryOpensItsTonesOnly() throws Exception {
        JSONObject c = api("categories").getJSONObject(1);
        // The category's own list is expected without ads and sorted by downloads.
        List<String> t = tones(KEY[0], c.getInt("id"), 30, false);
        go("tab 3", "tap 1");
        assertEquals(c.getString("title"), m.getSupportActionBar().getTitle());
        assertFalse(Host.searchItem(m).isVisible());
        assertEquals(t, rows());
        go("refresh");
        assertEquals(t, rows());
        go("more");
        // Neither refresh nor more changes the category list.
        assertEquals(t, rows());
    }

    @Test
    public void tappingToneOpensToneScreen() {
        for (int t = 0; t < 4; t++) {
            go("tab " + t);
            if (t == 3) go("tap 2");
            // Row 3 carries no ad mark, so the text before the first bar is the tone title.
            String title = rows().get(3).split("\\|")[0];
            go("tap 3");
            assertEquals(title, m.getSupportActionBar().getTitle());
            assertTrue(Host.screen(m) instanceof AudioPlayer);
            if (t < 3) go("up");
        }
    }

    @Test
    public void withoutApiListsAreEmptyAndAppRuns() {
        go();
        Host.stopApi();
        try {
            go("refresh");
            assertEquals(0, Host.list(m).getList().getCount());
            // A new activity built while the API is down must still finish loading.
            m = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(Host.idleUntil(() -> !Host.loading(m)));
            for (int t = 0; t < 4; t++) {
                go("tab " + t);
                assertEquals(0, rows().size());
            }
        } finally {
            // Restarting in finally keeps the API up for later tests even when an assertion fails.
            Host.startApi();
        }
    }
}
