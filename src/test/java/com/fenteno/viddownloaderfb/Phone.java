package com.fenteno.viddownloaderfb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.FacebookServer;
import stubs.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share as the phone: the m.facebook.com stand-in serving src/test/resources/site,
 * the media provider, mounted storage, AsyncTasks run when the test lets them (settle), and a user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
    static final File SITE = new File("src/test/resources/site");
    private static FacebookServer server;
    private PausedExecutorService background;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FacebookServer.start(SITE);
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        server.stop();
    }

    @Before
    public void setUpPhone() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MediaStoreProvider.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A session cookie, as the login page leaves it.
     */
    static void login() {
        CookieManager.getInstance().setCookie("https://m.facebook.com", "lu=AbCdEf123; path=/");
    }

    /**
     * Runs the queued background work and the main thread's messages until both are done.
     */
    void settle() {
        do {
            shadowOf(getMainLooper()).idle();
            background.runAll();
            shadowOf(getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /**
     * Runs the queued background work once and hands its results to the main thread; work that
     * those results start stays queued.
     */
    void runOnce() {
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the queued background work alone and lays the list out meanwhile, as the phone may
     * (the keyboard closing, a scroll) before the results reach the main thread.
     */
    void layOutWhileLoading(ListView list) {
        background.runAll();
        list.layout(0, 0, list.getWidth(), list.getHeight() + 200);
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The first text of each row of the list, footers left out.
     */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = 0; i < count; i++) {
            texts.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Taps the list's footer button (Load More).
     */
    static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The grid of the bottom sheet shown last.
     */
    static AdapterView<?> sheet() {
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView(), AdapterView.class);
    }

    static List<CharSequence> choices() {
        List<CharSequence> titles = new ArrayList<>();
        AdapterView<?> grid = sheet();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Taps the bottom sheet's choice with the menu item id.
     */
    static void choose(int itemId) {
        AdapterView<?> grid = sheet();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == itemId) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no choice " + itemId);
    }

    /**
     * The options menu as the action bar holds it.
     */
    static Menu menu(Activity screen) {
        shadowOf(getMainLooper()).idle();
        return find(screen.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
