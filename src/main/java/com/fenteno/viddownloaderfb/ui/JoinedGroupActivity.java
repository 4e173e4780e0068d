/*
 * Shows the user's joined groups as a searchable list, and tapping a group opens its videos. The
 * "Groups" table in AppDatabase is read first. Only when it is empty does the screen show the
 * login dialog or start GroupsFetchTask, which scrapes the mobile groups pages in the background
 * with the WebView's cookies and then stores the result through SaveGroupsTask. groups is the
 * instance the adapter displays and filterGroups rewrites, while allGroups keeps the full set for
 * searching and saving. The refresh menu item clears both lists and the table before fetching
 * again.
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
import com.fenteno.viddownloaderfb.adapter.GroupsAdapter;
import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.model.GroupItem;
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

public class JoinedGroupActivity extends AppCompatActivity {

    private ListView groupsListView;
    private GroupsAdapter groupsAdapter;
    private String groupsUrl = "https://m.facebook.com/groups/?ref_component=mbasic_bookmark&ref_page=XMenuController";
    /**
     * The list the adapter shows. The fetch, the search filter and refresh all change this one
     * instance.
     */
    private List<GroupItem> groups;
    /**
     * The full set, used as the source for every search and as what SaveGroupsTask writes.
     */
    private List<GroupItem> allGroups;
    /**
     * Set when any page request throws and cleared at the start of each background fetch.
     * onPostExecute reads it to decide between saving and the no-connection toast.
     */
    private boolean fetchFailed = false;
    private ProgressDialog progressDialog;
    private SearchView searchView;

    private void setupSearch(Menu menu) {

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Only the first listener callback, of either kind, is swallowed without filtering;
            // each later query filters.
            private boolean firstChange = true;

            @Override
            public boolean onQueryTextChange(String newText) {
                if (firstChange) {
                    firstChange = false;
                    return true;
                }
                filterGroups(newText.toLowerCase(Locale.getDefault()));
                return false;
            }


            @Override
            public boolean onQueryTextSubmit(String query) {
                if (firstChange) {
                    firstChange = false;
                    return true;
                }
                filterGroups(query.toLowerCase(Locale.getDefault()));
                return false;
            }
        });
    }

    /**
     * This is called on the background thread and appends into groups page by page, recursing on
     * the "See More Groups" link. An IOException on any page stops paging and marks the fetch as
     * failed, and the groups already collected are kept.
     */
    private void loadGroups(String url) {
        try {
            String s = CookieManager.getInstance().getCookie("https://m.facebook.com");
            // The request carries the WebView's stored cookies for the mobile site, so it is made
            // as the logged-in user. The 3000 ms timeout turns a slow page into an IOException.
            Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0").timeout(3000).header("Cookie", s).get();

            // Every anchor whose href contains /groups/ is a candidate, including page links, so
            // the checks below decide which ones become rows.
            for (Element e : doc.select("a[href*=/groups/]")) {
                String title = e.text();
                String href = e.attr("href");
                // An anchor is skipped when the element after its parent holds a link containing
                // /group/join/. The null check covers an anchor whose parent has no next sibling.
                Element parent = e.parent().nextElementSibling();
                if (parent != null) {
                    String groupHref = parent.select("a").attr("href");
                    if (groupHref.contains("/group/join/")) {
                        continue;
                    }
                }

                // Anchors with empty text, and the "Create New Group" and "See More Groups" links,
                // are dropped. The relative href gets the host prefixed.
                if ((title != null && title.length() > 0) && (!title.contains("Create New Group") && !title.contains("See More Groups"))) {

                    groups.add(new GroupItem(title, "https://m.facebook.com" + href, false));

                }
            }
            // Only a link whose text is exactly "See More Groups" in div#m_more_item is followed.
            // Each further page adds one level of recursion, and break stops after the first
            // match.
            for (Element i : doc.select("div#m_more_item a")) {
                String linkTitle = i.text();
                String linkUrl = i.attr("href");
                if (linkTitle.equals("See More Groups")) {
                    loadGroups("https://m.facebook.com" + linkUrl);
                    break;
                }
            }
        } catch (IOException ignored) {
            fetchFailed = true;
        }
    }

    /**
     * Rebuilds groups in place from allGroups. An empty query restores everything; otherwise it
     * keeps each name that contains the query in any case, so "run" keeps "Running Club". The
     * adapter is notified only when it exists, since a search can come before a fetch has created
     * it.
     */
    public void filterGroups(String text) {
        text = text.toLowerCase(Locale.getDefault());
        if (groups.size() > 0)
            groups.clear();
        if (text.length() == 0) {
            if (allGroups.size() > 0)
                groups.addAll(allGroups);
        } else {
            for (GroupItem item : allGroups) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    groups.add(item);
                }
            }
        }

        if (groupsAdapter != null)
            groupsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_group);

        groupsListView = (ListView) findViewById(R.id.listViewGroup);
        groups = new ArrayList<>();
        allGroups = new ArrayList<>();

        // getGroups fills this list and returns it. It must stay the same instance once the
        // adapter holds it.
        groups = new AppDatabase(JoinedGroupActivity.this).getGroups(groups);

        // if table have data.
        if (groups.size() > 0) {
            allGroups.addAll(groups);
            groupsAdapter = new GroupsAdapter(JoinedGroupActivity.this, groups);
            groupsListView.setAdapter(groupsAdapter);
        } else if (new LoginHelper().needsLogin(JoinedGroupActivity.this)) {
            new LoginHelper().showLoginDialog(JoinedGroupActivity.this);
        } else {
            new GroupsFetchTask(groupsUrl, getResources().getString(R.string.fetching_groups)).execute();
        }

        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a position in the filtered groups list, so the tap opens the group actually
                // shown on that row.
                startActivity(new Intent(JoinedGroupActivity.this, OnlineVideosActivity.class)
                        .putExtra("friendsPageUrl", groups.get(i).getUrl()).putExtra("Type", "Groups"));
            }
        });
        AdBannerSizer.setAdHeight(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Shows an interstitial only when AdManager already holds one that has finished loading.
        if (AdManager.interstitialAd != null) {
            if (AdManager.interstitialAd.isLoaded()) {
                AdManager.interstitialAd.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_joined_group, menu);
        setupSearch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // Refresh does anything only when the table has rows. Otherwise the tap is consumed
            // with no effect.
            if (new AppDatabase(this).getCount("Groups") > 0) {
                groups.clear();
                allGroups.clear();
                groupsAdapter.notifyDataSetChanged();
                // The table is emptied before the fetch, so a failed refresh leaves it empty and
                // the next launch fetches again.
                new AppDatabase(JoinedGroupActivity.this).deleteAll("Groups");
                new GroupsFetchTask(groupsUrl, getResources().getString(R.string.upgarding_table)).execute();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreen("JoinedGroup Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private class GroupsFetchTask extends AsyncTask<Void, Void, Void> {
        private String title, url;

        public GroupsFetchTask(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared so an earlier failure does not mark this fetch as failed.
            fetchFailed = false;
            loadGroups(url);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(JoinedGroupActivity.this);
            progressDialog.setTitle(title);
            progressDialog.setMessage("Please wait..");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Groups are not sorted; they keep the order they appeared across the pages. A new
            // adapter over the same groups instance replaces any earlier one.
            groupsAdapter = new GroupsAdapter(JoinedGroupActivity.this, groups);
            groupsListView.setAdapter(groupsAdapter);
            // Copied after the fetch, so allGroups matches what was scraped. On refresh it was
            // cleared first, which avoids duplicates.
            allGroups.addAll(groups);

            // Nothing is saved when the fetch returned no groups or failed.
            if (groups.size() > 0 && !fetchFailed) {
                new SaveGroupsTask().execute();
            }
            if (fetchFailed) {
                new ToastHelper().showToastMessage(JoinedGroupActivity.this, getResources().getString(R.string.no_internet));
            }
            // Only the refresh title adds the table-refreshed toast, and it shows even when the
            // fetch failed.
            if (title.equals(getResources().getString(R.string.upgarding_table))) {
                new ToastHelper().showToastMessage(JoinedGroupActivity.this, getResources().getString(R.string.refresh_table_groups));
            }
        }
    }

    private class SaveGroupsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // allGroups is written rather than groups, because a search done while saving would
            // leave groups holding only the matching rows.
            new AppDatabase(JoinedGroupActivity.this).saveGroups(allGroups, "Groups");
            return null;
        }
    }
}
