package com.fenteno.viddownloaderfb;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.ui.FriendsList;
import com.fenteno.viddownloaderfb.ui.JoinedGroupActivity;
import com.fenteno.viddownloaderfb.ui.LikesActivity;
import com.fenteno.viddownloaderfb.ui.OnlineVideosActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * Friends, Like Pages and Joined Groups: fetched across their pages, saved, read back from the
 * database, searched, refreshed, and a tap opens the page's videos.
 */
public class SectionsTest extends Phone {

    @Test
    public void friendsAreSortedByName() {
        section(FriendsList.class, R.id.listViewFriends, "Friends", asList("Adam", "Mia", "Zoe"),
                "mi", asList("Mia"), R.string.refresh_table_friends, "https://m.facebook.com/adam");
    }

    @Test
    public void likesKeepThePageOrder() {
        section(LikesActivity.class, R.id.listViewLikes, "Likes", asList("Cooking Page", "Travel Page", "Music Page"),
                "TRAVEL", asList("Travel Page"), R.string.refresh_table_likes, "https://m.facebook.com/cooking");
    }

    /**
     * A suggested group (followed by a join link), "Create New Group" and the paging link are no
     * groups.
     */
    @Test
    public void groupsSkipSuggestionsAndNavigation() {
        section(JoinedGroupActivity.class, R.id.listViewGroup, "Groups", asList("Hikers", "Bakers", "Runners"),
                "ers", asList("Hikers", "Bakers", "Runners"), R.string.refresh_table_groups, "https://m.facebook.com/groups/111");
    }

    private void section(Class<? extends Activity> screenClass, int listId, String table, List<String> all,
                         String query, List<String> found, int refreshed, String firstUrl) {
        login();
        Activity screen = open(screenClass);
        runOnce();
        ListView list = (ListView) screen.findViewById(listId);
        assertEquals(all, rows(list));

        // The user searches while the fetched list is still being saved: all of it is saved.
        Menu menu = menu(screen);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("x", false); // the first query event is dropped
        search.setQuery(query, false);
        assertEquals(found, rows(list));
        settle();
        assertEquals(all.size(), new AppDatabase(screen).getCount(table));
        search.setQuery("", false);
        assertEquals(all, rows(list));

        menu.performIdentifierAction(R.id.action_refresh, 0);
        settle();
        assertEquals(all, rows(list));
        assertEquals(screen.getString(refreshed), ShadowToast.getTextOfLatestToast());
        assertEquals(all.size(), new AppDatabase(screen).getCount(table));

        tap(list, 0);
        Intent videos = nextStarted();
        assertEquals(OnlineVideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(firstUrl, videos.getStringExtra("friendsPageUrl"));
        assertEquals(table, videos.getStringExtra("Type"));

        // Opened again, the screen shows the saved list without fetching.
        assertEquals(all, rows((ListView) open(screenClass).findViewById(listId)));
    }
}
