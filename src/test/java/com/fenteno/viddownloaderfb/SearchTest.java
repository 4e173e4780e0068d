package com.fenteno.viddownloaderfb;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.ui.OnlineVideosActivity;
import com.fenteno.viddownloaderfb.ui.RecommendedActivity;
import com.fenteno.viddownloaderfb.ui.RecommendedSearches;
import com.fenteno.viddownloaderfb.ui.SearchPeoplePageGroupActivity;

import org.junit.Test;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * Search and the recommended searches.
 */
public class SearchTest extends Phone {

    /**
     * A query reads the first page and three followed "See More Results" pages; Load More takes the
     * kept link and once more three pages behind it.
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
        settle();
        assertEquals(9, rows(list).size());

        tap(list, 1);
        Intent videos = nextStarted();
        assertEquals(OnlineVideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("https://m.facebook.com/catgroup", videos.getStringExtra("friendsPageUrl"));
        assertEquals("Search", videos.getStringExtra("Type"));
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
        assertEquals(asList("Funny Clips", "Funny Pets"), rows((ListView) results.findViewById(R.id.lisViewSearch)));
    }
}
