/*
 * Runs a site search for the term passed as rString and lists the results, each with a name,
 * picture and link. A SearchLoadTask fetches the search page with the site's cookies on its worker
 * thread. loadPage collects entries into newResults, follows See More Results links up to depth 3
 * and stores the next link in pendingPages. onPostExecute moves the entries into results and sets
 * or refreshes the adapter. Tapping a result opens OnlineVideosActivity on its link, and Load More
 * continues from the last stored link.
 */
package com.fenteno.viddownloaderfb.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.FriendsAdapter;
import com.fenteno.viddownloaderfb.model.FavoriteItem;
import com.fenteno.viddownloaderfb.model.PageLink;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.utils.AdManager;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RecommendedSearches extends AppCompatActivity {
    private String baseSearchUrl="https://m.facebook.com/search/?search=Search&search_source=top_nav&query=";
    private ListView resultsList;
    /**
     * Created once in onCreate and afterwards only appended to by onPostExecute.
     */
    private List<FavoriteItem> results;
    /**
     * Results read by the running task; onPostExecute moves them into results on the main thread,
     * so the list the adapter shows changes only there.
     */
    private List<FavoriteItem> newResults = new ArrayList<>();
    /**
     * Cleared at the start of each task and set by an IOException in loadPage; it triggers the
     * no-connection toast even when some results were read.
     */
    private boolean loadFailed = false;
    private ProgressDialog progressDialog;
    private FriendsAdapter resultsAdapter;
    private Button loadMoreButton;
    private List<PageLink> pendingPages;//for 'load more' button
    /**
     * depth counts pages followed within one task, from 0. adapterInitialized stays 0 until the first load
     * sets the adapter.
     */
    private int depth=0,adapterInitialized=0;

    /**
     * Runs on the worker thread from doInBackground. It appends to newResults and may recurse into
     * the next results page. An IOException ends the walk and is reported when the task ends.
     */
    private void loadPage(String page){
    try {
        Document htmlDocument;
        String theUserAgent = "Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0";
        String cookieString = CookieManager.getInstance().getCookie("https://m.facebook.com");
        // The timeout here is 3000 ms; an IOException, a timeout included, goes to the catch
        // below.
        htmlDocument = Jsoup.connect(page).userAgent(theUserAgent).timeout(3000).
                header("Cookie", cookieString).get();
        // Every image whose src contains .jpg counts as a result picture; its name and link come
        // from the first sibling of the image's parent that holds an anchor.
        Elements resultsInPage = htmlDocument.select("img");
        for (Element image : resultsInPage) {
            String pictureHref = image.attr("src");
            if (pictureHref != null && pictureHref.contains(".jpg")) {
                Elements links = image.parent().siblingElements();
                for (Element link : links) {
                    // A sibling without an anchor is passed over.
                    Element anchor = link.select("a").first();
                    if (anchor != null) {
                        // Adds one entry per picture from the anchor text, the picture address and
                        // the absolute link; the break stops at the first sibling with an anchor.
                        newResults.add(new FavoriteItem(anchor.text(), pictureHref,
                                "https://m.facebook.com" + anchor.attr("href"), false));
                        break;
                    }

                }

            }
        }
        // follow the next results page up to 3 times
        Elements anchors = htmlDocument.getElementsByTag("a");
        for (Element moreLink : anchors) {
            String showMoreLinks = moreLink.text();
            // Only the first anchor on each page with exactly this text is used.
            if (showMoreLinks != null && showMoreLinks.equals("See More Results")) {
                String nextLink= "https://m.facebook.com" + moreLink.attr("href");
                // With depth 3, 4 pages are read and only the 5th page's link is stored, left
                // unfetched for Load More. A chain that ends earlier stores nothing.
                if(depth<3){
                    depth++;
                    loadPage(nextLink);
                    return;
                }else{
                    depth=0;
                    pendingPages.add(new PageLink("https://m.facebook.com" + moreLink.attr("href"), true));
                }
                // A recursive call returns here and each page above returns in turn, so one chain
                // of pages is read per task.
                return;
            }
        }
    } catch (IOException  e) {
        // Results from pages read before the failure stay in newResults.
        loadFailed = true;
    }

}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people_page_group);
        resultsList=(ListView)findViewById(R.id.lisViewSearch);
        results=new ArrayList<>();
        pendingPages = new ArrayList<>();
        String searchTerm = getIntent().getStringExtra("rString");
        // The first task starts at once, on the search URL followed by the term.
        new SearchLoadTask(baseSearchUrl+searchTerm).execute();
        // The action bar title shows the term itself.
        getSupportActionBar().setTitle(getIntent().getStringExtra("rString"));

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The result's link goes to OnlineVideosActivity as friendsPageUrl with type
                // Search, which makes it page on the Show More and See More labels.
                startActivity(new Intent(RecommendedSearches.this,OnlineVideosActivity.class)
                        .putExtra("friendsPageUrl",results.get(i).getUrl()).putExtra("Type","Search"));
            }
        });

        loadMoreButton = new Button(this);
        loadMoreButton.setText("Load More");
        loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
        loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));
        resultsList.addFooterView(loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the last stored link is checked, and clearing its flag before the task
                // starts keeps a second click from loading it twice; the depth cap here stays at
                // 3.
                if (pendingPages.size() > 0 && pendingPages.get(pendingPages.size() - 1).isPending()) {
                    String toLoadNext = pendingPages.get(pendingPages.size() - 1).getUrl();
                    if (toLoadNext != null) {
                        pendingPages.get(pendingPages.size() - 1).pending = false;
                        new SearchLoadTask(toLoadNext).execute();
                    }
                } else {
                    Toast.makeText(RecommendedSearches.this, "No more search found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AdBannerSizer.setAdHeight(this);
        AdView av=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        // Shows the shared interstitial only if it has already finished loading.
        if (AdManager.interstitialAd != null) {
            if(AdManager.interstitialAd.isLoaded()){
                AdManager.interstitialAd.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // The refresh item is consumed here with no action, so it skips the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class SearchLoadTask extends AsyncTask<Void,Void,Void> {
        private String pageUrl;
        public SearchLoadTask(String pageUrl){
            this.pageUrl=pageUrl;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reset on the worker thread before each walk, so every task reads up to four pages
            // again.
            depth = 0;
            loadFailed = false;
            loadPage(pageUrl);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // newResults is filled only by doInBackground and emptied only here, after it has
            // finished.
            results.addAll(newResults);
            newResults.clear();
            if (loadFailed) {
                Toast.makeText(RecommendedSearches.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
            // The first finished task builds the adapter over results; later ones only notify it,
            // since new entries are appended to the same list.
            if(adapterInitialized==0){
                resultsAdapter=new FriendsAdapter(RecommendedSearches.this,results,false);
                resultsList.setAdapter(resultsAdapter);
                adapterInitialized=1;
            }else{
                resultsAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog keeps its default cancelable setting, so Back can close it while the
            // task still runs.
            progressDialog=new ProgressDialog(RecommendedSearches.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reports this screen name for tracking each time the activity comes to the front.
        MyApplication.getInstance().trackScreen("Recommended Searches");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
