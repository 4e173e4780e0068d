/*
 * Drives the video list screens through the helpers inherited from Phone: log in, open a screen,
 * let its loading settle, then compare the list's row titles and the latest toast. Load More
 * appends titles, and its toast counts only the new ones. A page's videos are opened with the
 * friendsPageUrl and Type extras that a section screen passes. A tapped video offers choices whose
 * picks start further intents, and a favourite is read back on the favourites screen.
 */
package com.fenteno.viddownloaderfb;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.ui.FavoriteActivity;
import com.fenteno.viddownloaderfb.ui.MyProfileVideosActivity;
import com.fenteno.viddownloaderfb.ui.NewsFeedActivity;
import com.fenteno.viddownloaderfb.ui.OnlineVideosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video lists: My Videos, News Feed and a page's videos, and what a tapped video offers.
 */
public class VideosTest extends Phone {
    /**
     * The address that the played video's data and the shared text are both expected to carry.
     */
    static final String VIDEO = "https://m.facebook.com/video.mp4";

    /**
     * The first page and three followed pages, with the fifth page's link kept: Load More reads it
     * and the chain ends there, the next Load More opens the year page and its second page, and
     * then nothing is left.
     */
    @Test
    public void myVideos() {
        login();
        ListView list = (ListView) open(MyProfileVideosActivity.class).findViewById(R.id.listViewProfile);
        settle();
        // A mutable copy, because later Load More steps append to it. The first title carries the
        // owner's name and two spaces.
        List<String> titles = new ArrayList<>(asList("Test User  Beach", "Mountains", "Lake", "River", "Forest", "Desert"));
        assertEquals(titles, rows(list));
        assertEquals("6 videos found", ShadowToast.getTextOfLatestToast());

        loadMore(list);
        // The list is laid out again while Load More is still running; the check after settle
        // expects exactly one added title.
        layOutWhileLoading(list);
        settle();
        titles.add("Island");
        assertEquals(titles, rows(list));
        loadMore(list);
        settle();
        titles.addAll(asList("Snow", "Rain"));
        assertEquals(titles, rows(list));
        // The toast counts the two appended titles, not the eight now shown.
        assertEquals("2 new videos found", ShadowToast.getTextOfLatestToast());
        loadMore(list);
        settle();
        // A third Load More adds nothing and reports the end with this exact text.
        assertEquals(titles, rows(list));
        assertEquals("No more search,thanks", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first page and three followed pages of two videos each; Load More goes on from the kept
     * link two pages deeper.
     */
    @Test
    public void newsFeed() {
        login();
        ListView list = (ListView) open(NewsFeedActivity.class).findViewById(R.id.listViewNewsFeed);
        settle();
        List<String> titles = rows(list);
        // Four pages of two videos each make 8.
        assertEquals(8, titles.size());
        assertEquals(asList("Ann  Party", "Concert", "Dog", "Cat"), titles.subList(0, 4));
        assertEquals("8 videos found", ShadowToast.getTextOfLatestToast());

        loadMore(list);
        layOutWhileLoading(list);
        settle();
        // 8 shown plus 12 new make 20.
        assertEquals(20, rows(list).size());
        assertEquals("12 new videos found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the page videos screen with the same two extras a section screen sends, and waits
     * until it has loaded.
     */
    private ListView pageVideos(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineVideosActivity.class)
                .putExtra("friendsPageUrl", "https://m.facebook.com/pagevideos").putExtra("Type", type);
        ListView list = (ListView) open(OnlineVideosActivity.class, intent).findViewById(R.id.listViewVideos);
        settle();
        return list;
    }

    @Test
    public void pageVideosFollowTheMoreLinkOfTheirType() {
        login();
        for (String type : asList("Friends", "Likes", "Groups", "Search")) {
            // Only the third title depends on the type; "Friends" gives "More for friends".
            assertEquals(asList("Opening", "Match", "More for " + type.toLowerCase()), rows(pageVideos(type)));
        }
    }

    /**
     * The phone turns while the page loads; Load More then opens the page's year link and follows
     * its "Show more" page.
     */
    @Test
    public void pageVideosLoadTheYearPageAfterATurn() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineVideosActivity.class)
                .putExtra("friendsPageUrl", "https://m.facebook.com/pagevideos").putExtra("Type", "Friends");
        ActivityController<OnlineVideosActivity> controller = Robolectric.buildActivity(OnlineVideosActivity.class, intent).setup();
        // Taken before the recreate, so the assertion below checks that the first instance's
        // loading dialog was closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        ListView list = (ListView) controller.recreate().get().findViewById(R.id.listViewVideos);
        assertFalse(loading.isShowing());
        settle();
        loadMore(list);
        layOutWhileLoading(list);
        settle();
        // The year page and its "Show more" page add Snow and Rain after the three first titles.
        assertEquals(asList("Opening", "Match", "More for friends", "Snow", "Rain"), rows(list));
    }

    @Test
    public void aVideoIsPlayedSharedAndKeptAsFavourite() {
        login();
        ListView list = pageVideos("Friends");
        tap(list, 0);
        assertEquals(asList("Play", "Share", "Favorite", "Download"), choices());

        choose(R.id.play);
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(VIDEO, play.getDataString());
        tap(list, 0);
        choose(R.id.share);
        // The started intent wraps the share in EXTRA_INTENT, and its text may hold more before
        // the address.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(VIDEO));
        tap(list, 0);
        choose(R.id.fav);

        ListView favorites = (ListView) open(FavoriteActivity.class).findViewById(R.id.listView);
        assertEquals(asList("Opening"), rows(favorites));
        tap(favorites, 0);
        // From the favourites screen the Favorite choice is not offered.
        assertEquals(asList("Play", "Share", "Download"), choices());
        choose(R.id.play);
        assertEquals(VIDEO, nextStarted().getDataString());
    }
}
