package com.fenteno.viddownloaderfb;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.ui.OnlineVideosActivity;
import com.fenteno.viddownloaderfb.ui.RecommendedActivity;
import com.fenteno.viddownloaderfb.ui.RecommendedSearches;
import com.fenteno.viddownloaderfb.ui.SearchPeoplePageGroupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * Search and the recommended searches.
 */
public class SearchTest extends Phone {

    /**
     * A query reads the first page and three followed "See More Results" pages; Load More takes the
     * kept link and once more three pages behind it. A new query starts over, and after its chain
     * ends before the limit, Load More has nothing left.
     */
    @Test
    public void searchListsResultsAndLoadsMore() {
        login();
        SearchPeoplePageGroupActivity screen = open(SearchPeoplePageGroupActivity.class);
        SearchView search = (SearchView) menu(screen).findItem(R.id.action_search).getActionView();
        // Typing gives the first query event, which is dropped; then the query is submitted.
        search.setQuery("cats", true);
        settle();
        ListView list = (ListView) screen.findViewById(R.id.lisViewSearch);
        assertEquals(asList("Cat Page", "Cat Group", "Cat Fan", "Cat Fan", "Cat Fan"), rows(list));

        loadMore(list);
        layOutWhileLoading(list);
        settle();
        assertEquals(9, rows(list).size());

        tap(list, 1);
        Intent videos = nextStarted();
        assertEquals(OnlineVideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("https://m.facebook.com/catgroup", videos.getStringExtra("friendsPageUrl"));
        assertEquals("Search", videos.getStringExtra("Type"));

        search.setQuery("dogs", true);
        // The keyboard closes and the list is laid out taller while the new query loads.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 200);
        settle();
        assertEquals(asList("Dog Page", "Dog Fan"), rows(list));
        loadMore(list);
        settle();
        assertEquals(asList("Dog Page", "Dog Fan"), rows(list));
        assertEquals("No more search found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecommendedTermIsSearched() {
        login();
        RecommendedActivity screen = open(RecommendedActivity.class);
        ListView terms = (ListView) screen.findViewById(R.id.lisViewSearch);
        List<String> recommended = asList(screen.getResources().getStringArray(R.array.recommended_array));
        assertEquals(recommended, rows(terms));

        tap(terms, 0);
        Intent intent = nextStarted();
        assertEquals(recommended.get(0), intent.getStringExtra("rString"));
        RecommendedSearches results = open(RecommendedSearches.class, intent);
        settle();
        // A picture's next cell without a link is passed over for the cell that has one.
        ListView list = (ListView) results.findViewById(R.id.lisViewSearch);
        assertEquals(asList("Funny Clips", "Funny Fails", "Funny Pets"), rows(list));
        // The two-page chain ended before the limit, so no page is kept for Load More.
        loadMore(list);
        settle();
        assertEquals(3, rows(list).size());
        assertEquals("No more search found", ShadowToast.getTextOfLatestToast());
    }
}
