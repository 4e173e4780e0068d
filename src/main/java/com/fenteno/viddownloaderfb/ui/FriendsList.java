/*
 * Shows the signed-in user's friends as a searchable list, and opens a friend's videos when a row
 * is tapped. onCreate first reads the "Friends" table from AppDatabase. Only when that table is
 * empty does it show the login dialog or start FriendsFetchTask, which scrapes the mobile friends
 * pages on a background thread with the WebView's stored cookies and then saves the result through
 * SaveFriendsTask. friends is the list the adapter shows and allFriends is the full copy that
 * filterFriends searches; the UI thread and the tasks share both. Refresh from the menu empties
 * the lists and the table, then fetches again.
 */
package com.fenteno.viddownloaderfb.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.FriendsAdapter;
import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.model.FavoriteItem;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.helper.ToastHelper;
import com.fenteno.viddownloaderfb.utils.AdManager;
import com.fenteno.viddownloaderfb.utils.LoginHelper;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FriendsList extends AppCompatActivity {

    private ListView friendsListView;
    /**
     * The rows the adapter displays. The fetch and filterFriends both write into this same list
     * instance.
     */
    private List<FavoriteItem> friends;
    private FriendsAdapter friendsAdapter;
    private SearchView searchView;
    private String friendsUrl = "https://m.facebook.com/profile.php?v=friends";
    /**
     * The full, unfiltered set. It is the source for every search and is what SaveFriendsTask
     * writes to the table.
     */
    private List<FavoriteItem> allFriends;
    /**
     * Set by loadFriends when a page request throws and reset at the start of each background
     * fetch. onPostExecute reads it to choose between saving and showing the no-connection toast.
     */
    private boolean fetchFailed = false;
    /**
     * Kept on the activity so onDestroy can dismiss the dialog of the fetch started last.
     */
    private ProgressDialog progressDialog;

    private void setupSearch(Menu menu) {
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Only the first callback of either kind is skipped, whichever arrives first; every
            // later text change or submit filters the list.
            private boolean firstChange = true;

            @Override
            public boolean onQueryTextChange(String newText) {
                if (firstChange) {
                    firstChange = false;
                    return true;
                }
                filterFriends(newText.toLowerCase(Locale.getDefault()));
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (firstChange) {
                    firstChange = false;
                    return true;
                }
                filterFriends(query.toLowerCase(Locale.getDefault()));
                return false;
            }
        });

    }

    /**
     * This runs on the background thread and appends straight into friends, one call per page,
     * following the "See More Friends" link recursively. An IOException on any page ends the chain,
     * keeps the rows already added and marks the fetch as failed.
     */
    private void loadFriends(String url) {
        try {
            // The cookies the WebView stored for the mobile site go with the request, so the page
            // is fetched as the logged-in user. With the 3000 ms timeout, a slow page ends as an
            // IOException.
            String s = CookieManager.getInstance().getCookie("https://m.facebook.com");
            Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0").timeout(3000).header("Cookie", s).get();
            String friendName, friendThumbnailURL, singleUrl;
            // Each table row inside div.w gives one friend: the image alt is the name, its src is
            // the thumbnail, and the link href is a site-relative path that gets the host
            // prefixed, so "/abc" becomes the full profile address.
            for (Element element : doc.select("div.w table.m tbody tr")) {
                friendName = element.select("td.w img").attr("alt");
                friendThumbnailURL = element.select("td.w img").attr("src");
                singleUrl = element.select("td.w a").attr("href");

                friends.add(new FavoriteItem(friendName, friendThumbnailURL, "https://m.facebook.com" + singleUrl, false));
            }

            // Only a link whose text is exactly "See More Friends" is followed, and break stops at
            // the first such link. Each further page adds one nested call, so three pages run
            // three levels deep.
            for (Element i : doc.select("div#m_more_friends a")) {
                String linkURL = i.attr("href");
                String linkTitle = i.text();
                if (linkTitle.equals("See More Friends")) {
                    loadFriends("https://m.facebook.com" + linkURL);
                    break;
                }
            }

        } catch (IOException ignored) {
            fetchFailed = true;
        }
    }

    /**
     * Rebuilds friends in place from allFriends. An empty query restores the full list; otherwise
     * it keeps, in allFriends order, every name that contains the query without regard to case, so
     * "an" keeps "Anna" and "Dan". The adapter is notified only if one exists, because a search
     * can arrive before any fetch has built it.
     */
    public void filterFriends(String text) {
        text = text.toLowerCase(Locale.getDefault());
        if (friends.size() > 0)
            friends.clear();
        if (text.length() == 0) {
            if (allFriends.size() > 0)
                friends.addAll(allFriends);
        } else {
            for (FavoriteItem item : allFriends) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    friends.add(item);
                }
            }
        }

        if (friendsAdapter != null)
            friendsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        friendsListView = (ListView) findViewById(R.id.listViewFriends);

        allFriends = new ArrayList<>();

        // Adapters hold this instance, and filterFriends mutates it in place, so it must not be
        // reassigned once an adapter exists.
        friends = new AppDatabase(FriendsList.this).getItems("Friends");

        // Cached rows are shown at once with no network request. The login check and the fetch run
        // only when the table is empty.
        if (friends.size() > 0) {
            allFriends.addAll(friends);
            friendsAdapter = new FriendsAdapter(FriendsList.this, friends, true);
            friendsListView.setAdapter(friendsAdapter);
        } else if (new LoginHelper().needsLogin(FriendsList.this)) {
            new LoginHelper().showLoginDialog(FriendsList.this);
        } else {
            new FriendsFetchTask(friendsUrl, getResources().getString(R.string.fetching_friends)).execute();
        }

        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the possibly filtered friends list, so during a search the
                // tapped row maps to the friend actually shown.
                startActivity(new Intent(FriendsList.this, OnlineVideosActivity.class)
                        .putExtra("friendsPageUrl", friends.get(i).getUrl()).putExtra("Type", "Friends"));
            }
        });

        AdBannerSizer.setAdHeight(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // An interstitial is shown only if AdManager already holds one that has finished loading;
        // none is requested here.
        if (AdManager.interstitialAd != null) {
            if (AdManager.interstitialAd.isLoaded()) {
                AdManager.interstitialAd.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_friend_list, menu);
        setupSearch(menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {

            // Refresh acts only when the table already holds friends. With an empty table the tap
            // is consumed and nothing happens.
            if (new AppDatabase(this).getCount("Friends") > 0) {
                friends.clear();
                allFriends.clear();
                friendsAdapter.notifyDataSetChanged();
                // The table is cleared before the fetch starts, so if that fetch fails nothing is
                // saved and the next launch finds an empty table.
                new AppDatabase(FriendsList.this).deleteAll("Friends");
                new FriendsFetchTask(friendsUrl, getResources().getString(R.string.upgarding_table)).execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreen("FriendList Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private class FriendsFetchTask extends AsyncTask<Void, Void, Void> {
        private String title, url;

        public FriendsFetchTask(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FriendsList.this);
            progressDialog.setTitle(title);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset here so a failure from an earlier fetch does not carry into this one.
            fetchFailed = false;
            loadFriends(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Sorting happens before the copy into allFriends, so the shown list, the search
            // source and the saved table all share the FavoriteItem.COMPARATOR order.
            Collections.sort(friends, FavoriteItem.COMPARATOR);
            allFriends.addAll(friends);
            // Each run builds a new adapter over the same friends instance, replacing any adapter
            // from a previous run.
            friendsAdapter = new FriendsAdapter(FriendsList.this, friends, true);
            friendsListView.setAdapter(friendsAdapter);

            // An empty or failed result is not saved, so the next launch fetches again.
            if (friends.size() > 0 && !fetchFailed) {
                new SaveFriendsTask().execute();
            }
            if (fetchFailed) {
                new ToastHelper().showToastMessage(FriendsList.this, getResources().getString(R.string.no_internet));
            }
            // The title tells a refresh from a first fetch. Only the refresh title adds the
            // table-refreshed toast, and it appears even after a failed fetch.
            if (title.equals(getResources().getString(R.string.upgarding_table))) {
                new ToastHelper().showToastMessage(FriendsList.this, getResources().getString(R.string.refresh_table_friends));
            }
        }

    }

    private class SaveFriendsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // allFriends is the full fetched list, which searching leaves alone.
            new AppDatabase(FriendsList.this).saveItems(allFriends, "Friends");
            return null;
        }
    }
}
