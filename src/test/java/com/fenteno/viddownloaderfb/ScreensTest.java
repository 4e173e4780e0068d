/*
 * Checks the main menu's navigation online and offline, the start screen's permission dialog, its
 * app grid and help menu, the help screens, and the banner height and analytics screen view
 * reported by a section. Every navigation check taps a view and then reads the intent that
 * Robolectric recorded through Phone's nextStarted(), which takes that intent from the queue. Menu
 * rows are matched by position against SECTIONS.
 */
package com.fenteno.viddownloaderfb;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.ui.DownloadingActivity;
import com.fenteno.viddownloaderfb.ui.DownloadsActivity;
import com.fenteno.viddownloaderfb.ui.FavoriteActivity;
import com.fenteno.viddownloaderfb.ui.FriendsList;
import com.fenteno.viddownloaderfb.ui.JoinedGroupActivity;
import com.fenteno.viddownloaderfb.ui.LikesActivity;
import com.fenteno.viddownloaderfb.ui.MainActivity;
import com.fenteno.viddownloaderfb.ui.MyProfileVideosActivity;
import com.fenteno.viddownloaderfb.ui.NewsFeedActivity;
import com.fenteno.viddownloaderfb.ui.RecommendedActivity;
import com.fenteno.viddownloaderfb.ui.SearchPeoplePageGroupActivity;
import com.fenteno.viddownloaderfb.ui.StartActivity;
import com.fenteno.viddownloaderfb.uihelp.AboutDialog;
import com.fenteno.viddownloaderfb.uihelp.FaqDialog;
import com.fenteno.viddownloaderfb.uihelp.HelpActivity;
import com.fenteno.viddownloaderfb.uihelp.HelpBrowseActivity;
import com.fenteno.viddownloaderfb.utils.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, the main menu, help, and what every screen does for ads and analytics.
 */
public class ScreensTest extends Phone {
    /**
     * The position in this list is the main menu row that opens the screen: row 0 opens
     * MyProfileVideosActivity, and row 9 opens DownloadsActivity.
     */
    static final List<Class<?>> SECTIONS = asList(MyProfileVideosActivity.class, NewsFeedActivity.class,
            HelpBrowseActivity.class, FriendsList.class, LikesActivity.class, JoinedGroupActivity.class,
            SearchPeoplePageGroupActivity.class, FavoriteActivity.class, DownloadingActivity.class,
            DownloadsActivity.class, RecommendedActivity.class);

    @Test
    public void eachMenuEntryOpensItsScreenAndOfflineOnlyTheLastTwo() {
        ListView menu = (ListView) open(MainActivity.class).findViewById(R.id.listViewMan);
        // nextStarted() consumes each recorded intent, so each assertion sees only the intent from
        // its own tap.
        for (int i = 0; i < 11; i++) {
            tap(menu, i);
            assertEquals(SECTIONS.get(i).getName(), nextStarted().getComponent().getClassName());
        }

        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 9; i++) {
            // Clears earlier toasts so the assertion reads the one from this tap.
            ShadowToast.reset();
            tap(menu, i);
            assertNull(nextStarted());
            assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        }
        // Row 9 still opens DownloadsActivity while offline.
        tap(menu, 9);
        assertEquals(DownloadsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionTheStartScreenExplainsAndAsksForIt() {
        // The permission is not granted here, so opening the start screen shows the explanation
        // dialog.
        StartActivity start = open(StartActivity.class);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("PERMISSIONS REQUIRED"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the permission request posted by the button before it is inspected.
        shadowOf(getMainLooper()).idle();
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                asList(shadowOf(start).getLastRequestedPermission().requestedPermissions));
        // The request is made with request code 100.
        assertEquals(100, shadowOf(start).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theStartScreenOffersTheAppsAndTheHelpMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted beforehand, no explanation dialog covers the grid.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity start = open(StartActivity.class);
        GridView grid = (GridView) start.findViewById(R.id.gridView1);
        assertEquals(5, grid.getAdapter().getCount());
        // Clicks grid item 0 with no view; then the confirm dialog's positive button leads to the
        // market page checked below.
        grid.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.fenteno.anyac", nextStarted().getDataString());

        // Expected result for each help item, in order: a web address, a chooser action, this
        // app's own market page, and the HelpActivity class.
        String[] expected = {"https://play.google.com/store/search?q=exampledev&hl=en", Intent.ACTION_CHOOSER,
                "market://details?id=" + app.getPackageName(), HelpActivity.class.getName()};
        for (int i = 0; i < 4; i++) {
            // The help dialog is opened again for each item, so every click starts from a fresh
            // dialog.
            start.findViewById(R.id.imageView2).performClick();
            AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(4, shadowOf(help).getItems().length);
            shadowOf(help).clickOnItem(i);
            Intent intent = nextStarted();
            // Uses the component class if the intent names one, else its data, else its action;
            // the chooser intent, for example, matches through its action.
            String what = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getData() != null ? intent.getDataString() : intent.getAction();
            assertEquals(expected[i], what);
        }
        start.findViewById(R.id.imageView1).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void helpOpensAboutAndTheFaqAndBrowseShowsItsSteps() {
        HelpActivity help = open(HelpActivity.class);
        ListView list = (ListView) help.findViewById(R.id.listView);
        tap(list, 0);
        assertTrue(showing(help) instanceof AboutDialog);
        // Dismissing removes the About fragment, so the next lookup by the tag "dialog" finds the
        // FAQ.
        showing(help).dismiss();
        tap(list, 1);
        DialogFragment faq = showing(help);
        assertTrue(faq instanceof FaqDialog);
        // The FAQ lists three titles in this order, read from string resources.
        assertEquals(asList(help.getString(R.string.help_user_data_title), help.getString(R.string.help_play_video_title),
                help.getString(R.string.help_login_title)), rows((ListView) faq.getView().findViewById(R.id.listView)));

        ListView steps = (ListView) open(HelpBrowseActivity.class).findViewById(R.id.listViw);
        assertEquals(asList("Login with Facebook account:", "Tap on video:", "Click on download icon:"), rows(steps));
    }

    private static DialogFragment showing(HelpActivity help) {
        // Runs pending fragment transactions so the dialog just shown can be found by its tag.
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void screensReportTheirNameAndSizeTheBanner() {
        View banner = open(RecommendedActivity.class).findViewById(R.id.frmAdContainer);
        // The banner is 50 high on the default screen and 90 under the "large" qualifier below.
        assertEquals(50, banner.getLayoutParams().height);
        // The last hit is the screen view from the screen just opened: "&cd" holds its screen name
        // and "&t" its hit type.
        List<Map<String, String>> hits = MyApplication.getInstance().getTracker().getHits();
        assertEquals("Recommended Activity", hits.get(hits.size() - 1).get("&cd"));
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));

        // The new qualifier applies to activities built after this call.
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(90, open(DownloadsActivity.class).findViewById(R.id.frmAdContainer).getLayoutParams().height);
        assertEquals("Downloads Activity", hits.get(hits.size() - 1).get("&cd"));
    }
}
