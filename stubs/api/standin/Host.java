// The host's part of runs and tests (not app code): starts the API stand-in, plays the device
// (media provider, media player, connectivity) and the user's hands, and prints what the screen shows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quentindommerc.superlistview.BaseSuperAbsListview;
import com.xyz.rtmobi.MainActivity;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.Splash;
import com.xyz.rtmobi.model.Tone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public final class Host {

    private static ApiServer api;
    private static int port;
    /** The app's AsyncTasks that are handed to the pool and have not yet run to their end. */
    private static final AtomicInteger running = new AtomicInteger();

    /** Starts the API stand-in (again on the same port after stopApi) and points Config.BaseURL at it. */
    public static synchronized ApiServer startApi() {
        if (api == null) {
            api = ApiServer.start(port);
            port = api.port();
            System.setProperty("rtmobi.api", api.baseUrl());
        }
        return api;
    }

    public static synchronized void stopApi() {
        if (api != null) {
            api.stop();
            api = null;
        }
    }

    /** The device's media: a media provider, and a media player that can play every stream. */
    public static void installMedia() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Every data source gets a fixed 60000 ms duration and zero preparation delay, whatever
        // stream it names. A device's MediaPlayer takes the duration from the media itself and can
        // fail on a stream it cannot play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    public static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // On a device the system sends this broadcast itself when the network changes. Here it is
        // sent by hand after the shadow's active network is swapped, and idle then runs the app's
        // receivers on the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the app's AsyncTasks have answered and done holds, for at most ten seconds; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (answered() && done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Whether every AsyncTask that the app started has run, and the answers it posted have been taken on the main looper. */
    private static boolean answered() {
        if (running.get() > 0) {
            return false;
        }
        idle();
        return running.get() == 0;
    }

    /** Starts the app as Android does: Splash, its timer, then the activity it starts with that very intent. */
    public static MainActivity launch() {
        startApi();
        // AsyncTask's own pool, counting each task the app hands to it, so that a wait can take its answers
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idleUntil(() -> !loading(main));
        return main;
    }

    /** Whether a list on the screen still waits for its first answer. */
    public static boolean loading(MainActivity main) {
        for (BaseSuperAbsListview<?> list : find(main.findViewById(R.id.content_frame), BaseSuperAbsListview.class)) {
            if (list.getProgressView().getVisibility() == View.VISIBLE || list.getSwipeToRefresh().isRefreshing()) {
                return true;
            }
        }
        return false;
    }

    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of the screen, or of Home's selected tab. */
    public static BaseSuperAbsListview<?> list(MainActivity main) {
        View root = screen(main).getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        if (pager != null) {
            root = page(pager, pager.getCurrentItem());
        }
        return find(root, BaseSuperAbsListview.class).get(0);
    }

    public static android.view.MenuItem searchItem(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0);
    }

    /** The view of a pager's page i, as the pager's fragment adapter tags it. */
    private static View page(ViewPager pager, int i) {
        Fragment home = ((MainActivity) pager.getContext()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
        return page == null ? null : page.getView();
    }

    /** Does one step of the user's, waits for the app's answer, and prints the screen. */
    public static void step(MainActivity main, String step) {
        String[] words = step.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "drawer":
                main.drawerLayout.openDrawer(GravityCompat.START, false);
                break;
            case "menu":
                for (View item : find(main.findViewById(R.id.left_drawer), View.class)) {
                    if (arg.equals(item.getContentDescription())) {
                        item.performClick();
                    }
                }
                break;
            case "tab":
                ((ViewPager) screen(main).getView().findViewById(R.id.pager)).setCurrentItem(Integer.parseInt(arg), false);
                break;
            case "tap": {
                AbsListView list = list(main).getList();
                int i = Integer.parseInt(arg);
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                break;
            }
            case "refresh": {
                SwipeRefreshLayout swipe = list(main).getSwipeToRefresh();
                swipe.setRefreshing(true);
                org.robolectric.util.ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
                // the user moves the list before the answer comes
                AbsListView shown = list(main).getList();
                shown.scrollListBy(shown.getHeight() / 2);
                break;
            }
            case "more": {
                AbsListView list = list(main).getList();
                int count = list.getAdapter().getCount();
                shadowOf(list).getOnScrollListener().onScroll(list, Math.max(0, count - 5), Math.min(5, count), count);
                break;
            }
            case "category":
                for (Spinner spinner : find(screen(main).getView(), Spinner.class)) {
                    spinner.setSelection(Integer.parseInt(arg), false);
                }
                break;
            case "search": {
                android.view.MenuItem item = searchItem(main);
                MenuItemCompat.expandActionView(item);
                ((SearchView) MenuItemCompat.getActionView(item)).setQuery(arg, true);
                break;
            }
            case "collapse":
                MenuItemCompat.collapseActionView(searchItem(main));
                break;
            case "up":
                find(main.findViewById(R.id.toolbar), ImageButton.class).get(0).performClick();
                break;
            case "net":
                setConnected(arg.equals("on"));
                break;
            case "allow":
                shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                shadowOf((AppOpsManager) main.getSystemService(android.content.Context.APP_OPS_SERVICE))
                        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
                break;
            case "deny":
                shadowOf((AppOpsManager) main.getSystemService(android.content.Context.APP_OPS_SERVICE))
                        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
                break;
            case "api":
                if (arg.equals("on")) {
                    startApi();
                } else {
                    stopApi();
                }
                break;
            case "permission":
                main.onRequestPermissionsResult(main.REQUEST_STORAGE_PERMISSION, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[]{arg.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
                break;
            case "click":
                android.app.Dialog shown = ShadowDialog.getLatestDialog();
                View where = shown != null && shown.isShowing() ? shown.getWindow().getDecorView() : screen(main).getView();
                for (TextView view : find(where, TextView.class)) {
                    if (arg.equalsIgnoreCase(view.getText().toString())) {
                        view.performClick();
                        break;
                    }
                }
                break;
            default:
                System.out.println("? unknown step: " + step);
                return;
        }
        idleUntil(() -> !loading(main) && !main.dialog.isShowing());
        // let the drawer's slide settle: frames drawn over a second of the looper's clock
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        System.out.println("> " + step);
        System.out.print(describe(main));
    }

    /** What the screen shows: the action bar, the drawer, the screen's views, a dialog and the last toast. */
    public static String describe(MainActivity main) {
        StringBuilder out = new StringBuilder();
        boolean up = !ReflectionHelpers.<ActionBarDrawerToggle>getField(main, "drawerToggle").isDrawerIndicatorEnabled();
        boolean locked = main.drawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED;
        out.append("title: ").append(main.getSupportActionBar().getTitle()).append(up ? "  [up arrow]" : "  [menu]")
                .append(locked ? " [drawer locked]" : "").append('\n');
        if (main.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            out.append("drawer:");
            for (View item : find(main.findViewById(R.id.left_drawer), View.class)) {
                if (item.getContentDescription() != null) {
                    out.append(" [").append(item.getContentDescription()).append(']');
                }
            }
            out.append('\n');
        }
        describe(screen(main).getView(), out, "  ");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != main.dialog) {
            out.append("dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        Object player = ReflectionHelpers.hasField(screen(main).getClass(), "mediaPlayer") ? ReflectionHelpers.getField(screen(main), "mediaPlayer") : null;
        if (player != null) {
            Tone tone = ReflectionHelpers.getField(screen(main), "tone");
            boolean source = DataSource.toDataSource(tone.getStreamUrl()).equals(shadowOf((MediaPlayer) player).getDataSource());
            out.append("player: ").append(shadowOf((MediaPlayer) player).getState()).append(source ? " " + tone.getStreamUrl() : " another source").append('\n');
        }
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            Uri tone = RingtoneManager.getActualDefaultRingtoneUri(main, type);
            if (tone != null) {
                out.append("default tone ").append(type).append(": ").append(tone).append('\n');
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            out.append("started: ").append(started.getAction()).append(' ').append(started.getData() != null ? started.getData() : "")
                    .append(inner != null ? inner.getStringExtra(Intent.EXTRA_TEXT) : "").append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                out.append(indent).append(i == pager.getCurrentItem() ? "* tab " : "  tab ").append(pager.getAdapter().getPageTitle(i)).append(":\n");
                describe(page(pager, i), out, indent + "    ");
            }
        } else if (view instanceof AbsListView) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            out.append(indent).append(count).append(view instanceof ListView ? " rows" : " cells").append('\n');
            for (int i = 0; i < count; i++) {
                out.append(indent).append(String.format("%2d ", i)).append(texts(adapter.getView(i, null, (ViewGroup) view))).append('\n');
            }
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            out.append(indent).append("spinner:");
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                out.append(i == spinner.getSelectedItemPosition() ? " [" : " ").append(texts(spinner.getAdapter().getView(i, null, spinner)))
                        .append(i == spinner.getSelectedItemPosition() ? "]" : "");
            }
            out.append('\n');
        } else if (view instanceof WebView) {
            out.append(indent).append("web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof android.widget.ProgressBar) {
            out.append(indent).append("(loading indicator)\n");
        } else if (view instanceof TextView) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View child : find(view, View.class)) {
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof AdView && child.getVisibility() == View.VISIBLE) {
                texts.add("[ad banner]");
            }
        }
        return String.join(" | ", texts);
    }

    /** The view and its descendants that are of the type, in order. */
    public static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
