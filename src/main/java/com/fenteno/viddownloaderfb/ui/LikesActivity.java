/*
 * Shows the user's liked pages, taken from the local "Likes" table or, when that table is empty,
 * scraped from the mobile site using the WebView's session cookies. FetchLikesTask shows a dialog
 * and walks every page into likes on a background thread. On the main thread it then binds the
 * adapter, copies the result into allLikes and saves it through SaveLikesTask. Searching rebuilds
 * likes from allLikes in place. Tapping a row opens OnlineVideosActivity with that page's URL, and
 * refresh empties the lists and the table before fetching again.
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
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LikesActivity extends AppCompatActivity {

    /**
     * The list the adapter shows and the click handler indexes; filterLikes rebuilds it in place,
     * so the adapter keeps seeing the same instance.
     */
    private List<FavoriteItem> likes;
    /**
     * Full unfiltered copy that filterLikes reads from and SaveLikesTask stores; it is filled from
     * likes only after a load.
     */
    private List<FavoriteItem> allLikes;
    /**
     * Written by loadLikes on the task's background thread and read in onPostExecute on the main
     * thread.
     */
    private boolean fetchFailed = false;
    private ProgressDialog progressDialog;

    private ListView likesList;
    private FriendsAdapter adapter;
    private SearchView searchView;
    /**
     * First page of the likes list; later pages come from the links loadLikes follows.
     */
    private String likesUrl = "https://m.facebook.com/profile.php?v=likes";

    /**
     * Routes each typed change or submit of the action bar search view into filterLikes, with the
     * text lowercased.
     */
    private void setupSearch(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The first query event after the menu is created is ignored.
            private boolean skipFirst = true;

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (skipFirst) {
                    skipFirst = false;
                    return true;
                }
                filterLikes(query.toLowerCase(Locale.getDefault()));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                if (skipFirst) {
                    skipFirst = false;
                    return true;
                }
                filterLikes(text.toLowerCase(Locale.getDefault()));
                return false;
            }
        });
    }

    /**
     * Runs on the background thread of FetchLikesTask and appends to likes. It calls itself for
     * each further page, so all pages end up in the same list. An IOException on any page ends the
     * walk, keeps what was gathered so far and marks the fetch as failed.
     */
    private void loadLikes(String url) {
        Document doc;
        try {
            // Sends the cookies held by the WebView's CookieManager, so the page is fetched as the
            // logged-in user; the 3000 ms timeout applies to each page separately.
            String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
            doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0").timeout(3000).header("Cookie", cookies).get();

            // Each img whose src contains .jpg is taken as a liked page's picture; its name and
            // link come from the anchors in one of its siblings.
            Elements e = doc.select("img[src*=.jpg]");

            for (Element element : e) {
                String imageUrl = element.attr("src");
                if (imageUrl != null) {
                    if (imageUrl.contains(".jpg")) {
                        // jsoup's text() and attr() give an empty string, not null, when nothing
                        // matches, so the first sibling supplies the entry and the break ends the
                        // loop.
                        for (Element eParent : element.siblingElements()) {
                            String name = eParent.select("a").text();
                            String link = eParent.select("a").attr("href");
                            if (name != null && link != null) {
                                link = "https://m.facebook.com" + link;
                                likes.add(new FavoriteItem(name, imageUrl, link, false));
                                break;
                            }
                        }
                    }
                }
            }

            // Follow the "See More" link to load the next page of likes.
            Elements els = doc.select("div#m_more_item a");
            // Scans the links from last to first and follows only the first one whose text is
            // exactly See More; each page adds one level of recursion, so the outer call returns
            // only after the last page is read.
            for (int i = els.size(); i > 0; i--) {
                Element element = els.get(i - 1);
                String link = element.attr("href");
                String text = element.text();
                if (text.equals("See More")) {
                    loadLikes("https://m.facebook.com" + link);
                    break;
                }
            }

        } catch (IOException ignored) {
            fetchFailed = true;
        }
    }

    public void filterLikes(String query) {
        // Lowercased again so callers may pass any case; names are lowercased the same way below,
        // giving a case-insensitive substring match.
        query = query.toLowerCase(Locale.getDefault());

        if (likes.size() > 0) {
            likes.clear();
        }

        // An empty query restores the full list; otherwise, for example, query "bo" keeps "Bob's
        // Cafe" and "Jumbo" and drops "Alice".
        if (query.length() == 0) {
            if (allLikes.size() > 0) {
                likes.addAll(allLikes);
            }
        } else {
            for (FavoriteItem item : allLikes) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    likes.add(item);
                }
            }
        }

        // The adapter is null until a list is bound, such as while the first fetch is still
        // running; the lists are updated either way.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);

        likesList = (ListView) findViewById(R.id.listViewLikes);

        // This is the instance the adapter and the click handler use.
        likes = new AppDatabase(LikesActivity.this).getItems("Likes");

        allLikes = new ArrayList<>();
        // A stored table is shown at once without going online; an empty one leads to either a
        // login prompt or a fetch, as LoginHelper decides.
        if (likes.size() > 0) {
            allLikes.addAll(likes);
            adapter = new FriendsAdapter(LikesActivity.this, likes, false);
            likesList.setAdapter(adapter);
        } else {
            if (new LoginHelper().needsLogin(LikesActivity.this)) {
                new LoginHelper().showLoginDialog(LikesActivity.this);
            } else {
                new FetchLikesTask(likesUrl, getResources().getString(R.string.fetching_likes)).execute();
            }
        }

        likesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes likes, the filtered list the adapter shows, so the page opened
                // matches the tapped row even while a search is active.
                startActivity(new Intent(LikesActivity.this, OnlineVideosActivity.class).putExtra("friendsPageUrl", likes.get(position).getUrl()).putExtra("Type", "Likes"));

            }
        });


        AdBannerSizer.setAdHeight(LikesActivity.this);


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The shared interstitial is shown only if one has already finished loading.
        if (AdManager.interstitialAd != null) {
            if (AdManager.interstitialAd.isLoaded()) {
                AdManager.interstitialAd.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_likes, menu);
        setupSearch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // Refresh acts only when the table holds rows; both lists are emptied and the adapter
            // told before the table is deleted and a new fetch starts.
            if (new AppDatabase(LikesActivity.this).getCount("Likes") > 0) {
                likes.clear();
                allLikes.clear();
                adapter.notifyDataSetChanged();
                new AppDatabase(LikesActivity.this).deleteAll("Likes");
                // This title differs from the first-load one; onPostExecute compares against it to
                // tell a refresh apart.
                new FetchLikesTask(likesUrl, getResources().getString(R.string.upgarding_table)).execute();
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private class FetchLikesTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private String title;

        public FetchLikesTask(String pageUrl, String title) {
            this.url = pageUrl;
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LikesActivity.this);
            progressDialog.setTitle(title);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset before each fetch so a failure from an earlier run does not mark this one.
            fetchFailed = false;
            loadLikes(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A new adapter is bound over the same likes list, which by now holds every page
            // fetched.
            adapter = new FriendsAdapter(LikesActivity.this, likes, false);
            likesList.setAdapter(adapter);

            // On a refresh allLikes was emptied first, so afterwards it equals the fetched list;
            // without this copy a search would find nothing.
            allLikes.addAll(likes);

            // Empty or failed results are not saved, so the next visit fetches again.
            if(likes.size() >0 && !fetchFailed)
            {
                new SaveLikesTask().execute();
            }
            if (fetchFailed) {
                new ToastHelper().showToastMessage(LikesActivity.this, getResources().getString(R.string.no_internet));
            }

            // Only a fetch started from the refresh item carries this title, so only it gets the
            // extra toast.
            if(title.equals(getResources().getString(R.string.upgarding_table)))
            {
                new ToastHelper().showToastMessage(LikesActivity.this,getResources().getString(R.string.refresh_table_likes));
            }
        }

    }

    /**
     * Saves allLikes, the full fetched list, which searching leaves alone.
     */
    private class SaveLikesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void[] voids) {

            // Runs on the task's background thread with its own AppDatabase instance.
            AppDatabase db = new AppDatabase(LikesActivity.this);
            db.saveItems(allLikes, "Likes");
            return null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen each time the activity comes to the front, not only when it is
        // created.
        MyApplication.getInstance().trackScreen("Likes Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }


}
