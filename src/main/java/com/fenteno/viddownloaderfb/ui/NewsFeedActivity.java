/*
 * Lists videos scraped from the signed-in user's news feed on the mobile site and lets the user
 * act on one or load more. onCreate checks login and starts a PageLoadTask. On a background thread
 * the task's loadPage fetches a page with the WebView's cookie, adds matches to newVideos and
 * follows the "See More Stories" link recursively until depth reaches depthLimit, saving the next
 * link in pageLinks. onPostExecute merges the matches into videos on the main thread and shows
 * them through VideoAdapter. The Load More footer resumes only from that saved link; there is no
 * year fallback here.
 */
package com.fenteno.viddownloaderfb.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.VideoAdapter;
import com.fenteno.viddownloaderfb.model.PageLink;
import com.fenteno.viddownloaderfb.model.VideoInfo;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.helper.ToastHelper;
import com.fenteno.viddownloaderfb.helper.VideoOptionsDialog;
import com.fenteno.viddownloaderfb.utils.AdManager;
import com.fenteno.viddownloaderfb.utils.LoginHelper;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsFeedActivity extends AppCompatActivity {

    private ListView listView;
    private List<VideoInfo> videos;
    /**
     * Videos read by the running task; onPostExecute moves them into videos on the main thread, so
     * the list the adapter shows changes only there.
     */
    private List<VideoInfo> newVideos = new ArrayList<>();
    private List<PageLink> pageLinks;
    private Button loadMoreButton;
    private VideoAdapter adapter;
    /**
     * Flips from 0 to 1 when the first finished run attaches the adapter; from then on runs only
     * notify it.
     */
    private int adapterReady=0;
    /**
     * Counts the pages followed in the current chain; each task starts it from 0.
     */
    private int depth=0;
    /**
     * Starts at 3. Each Load More click adds 2, and after a run at 12 or more it drops to 6, so
     * clicks run with 5, 7, 9, 11, 13, then 8.
     */
    private int depthLimit=3;
    /**
     * Matches found in the current run; the toast reports it, then onPostExecute sets it to 0.
     */
    private int newVideoCount=0;
    /**
     * True when a fetch in this run threw IOException; it only changes the toast when no matches
     * were found.
     */
    private boolean loadFailed=false;
    private ProgressDialog progressDialog;

    ///Load Page Recursively and parse it
    private void loadPage(String pageUrl) {
        // Runs on the PageLoadTask background thread. An IOException ends this page and the rest
        // of the chain, keeping videos already added, and is reported when the task ends.
        try {
            String cookie= CookieManager.getInstance().getCookie("https://m.facebook.com");
            // Sends the WebView's cookie string for the site, so the feed loads as that session;
            // each fetch waits up to 30000 ms.
            Document doc = Jsoup.connect(pageUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
                    .timeout(30000)
                    .followRedirects(true).header("Cookie", cookie)
                    .get();

            //get titles, video links and times
            Elements elements = doc.select("div div div h3,a[href*=/video_redirect/],div abbr");

            // Titles, video links and time tags come back in page order; a title counts only when
            // the element right after it links to an .mp4, and the one after that gives its time.
            for (int i = 0; i < elements.size(); i++) {
                Element e = elements.get(i);
                // A failure on one element is printed and only that element is skipped; the rest
                // of the page is still parsed.
                try {
                    // Dates are read from spans inside the element that follows the title.
                    Element superParent = e.nextElementSibling();
                    //get text i.e The  title of the video
                    String text = e.text();
                    if (i + 1 < elements.size()) {

                        Element nextElement = elements.get(i + 1);

                        if (nextElement != null) {

                            String videoUrl = "";
                            String thumbnail = "";
                            String date = "";
                            String time = "";

                            videoUrl = nextElement.attr("href");

                            thumbnail = nextElement.select("img").attr("src");

                            // Titles and time tags have no href, so attr gives an empty string and
                            // they fail this test.
                            if (videoUrl != null && videoUrl.contains(".mp4")) {

                                // A match with fewer than two elements after the title throws
                                // here, and the catch below skips it.
                                Element nextNextElement = elements.get(i + 2);
                                time = nextNextElement.text();


                                if (superParent != null) {
                                    date = superParent.select("div").select("span").text();
                                    if (date == null)
                                        date = "Unknown";
                                }

                                if (time == null)
                                    time = "Unknown";

                                // For example, "Bo uploaded a new video: Trip." becomes "Bo
                                // Trip".
                                text=text.replace("uploaded a new video","").replace(":","").replace(".","");
                                newVideos.add(new VideoInfo(thumbnail, videoUrl, text, date, time));
                                newVideoCount++;
                                // Steps past the video link so it is never read as a title; the
                                // time tag is tried as a title next.
                                i++;

                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The feed has no year scan; only the first link whose text is exactly "See More
            // Stories" is used.
            Elements links = doc.getElementsByTag("a");

            for (Element e : links) {
                String linkText = e.text();
                if (linkText != null) {

                    String nextPageUrl = "";
                    if (linkText.equals("See More Stories")) {
                        nextPageUrl = "https://m.facebook.com" + e.attr("href");

                        // On the first run, with a limit of 3, the start page and up to three more
                        // pages are read and the following link is saved. Recursive calls share
                        // depth and newVideos.
                        if (depth < depthLimit) {
                            depth++;
                            loadPage(nextPageUrl);
                        } else {
                            // The saved link stays pending until one Load More click takes it.
                            depth = 0;
                            pageLinks.add(new PageLink("https://m.facebook.com" + e.attr("href"), true));
                        }
                        break;
                    }
                }
            }


        } catch (IOException e1) {
            loadFailed = true;
        }
    }

    /**
     * One load run: a dialog during the background fetch, then merging and the toast on the main
     * thread.
     */
    private class PageLoadTask extends AsyncTask<Void, Void, Void> {
        private String url;
        public PageLoadTask(String suppliedUrl){
            this.url=suppliedUrl;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the field so onDestroy can dismiss it; it is not cancelable, so the feed
            // cannot be used until the run ends.
            progressDialog = new ProgressDialog(NewsFeedActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            depth = 0;
            // Cleared so a failure from an earlier run does not set this run's message.
            loadFailed = false;
            loadPage(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();
            // videos changes only here, on the main thread, once the background step has finished.
            videos.addAll(newVideos);
            newVideos.clear();
            //show list to the user in a list
            try {
                // The first finished run attaches the adapter even with zero matches, so later
                // runs only refresh it.
                if (adapterReady == 0) {
                    adapter = new VideoAdapter(NewsFeedActivity.this, videos);
                    listView.setAdapter(adapter);
                    adapterReady = 1;

                    if(newVideoCount>0) {

                        new ToastHelper().showToast(NewsFeedActivity.this, newVideoCount + " videos found");

                    }else{
                        // The no-internet text is shown only when nothing was found and a fetch
                        // failed.
                        new ToastHelper().showToast(NewsFeedActivity.this, loadFailed ? getString(R.string.no_internet) : "No videos found,search again.");
                    }

                    //reset to 0
                    newVideoCount=0;

                    //reset depthLimit
                    if(depthLimit>=12)
                        depthLimit=6;

                } else {
                    // Matches were already appended to the list the adapter was built on.
                    adapter.notifyDataSetChanged();

                    if(newVideoCount>0) {

                        new ToastHelper().showToast(NewsFeedActivity.this, newVideoCount + " new videos found");

                    }else{
                        new ToastHelper().showToast(NewsFeedActivity.this, loadFailed ? getString(R.string.no_internet) : "No videos found,search again.");
                    }

                    //reset to 0
                    newVideoCount=0;

                    //reset depthLimit
                    if(depthLimit>=12)
                        depthLimit=6;

                }
            }catch(Exception ex){
                // An error while showing results is only printed; the toast and counter reset
                // below it are skipped.
                ex.printStackTrace();
            }
        }
    }

    //add the video to the local database
    public void addToFavorites(int position) {

        //save to android database
        new AppDatabase(NewsFeedActivity.this).save(videos.get(position));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);


        listView = (ListView) findViewById(R.id.listViewNewsFeed);

        // Created before the first run, which adds to them from loadPage and onPostExecute.
        videos = new ArrayList<>();
        pageLinks=new ArrayList<>();



        boolean loginRequired = new LoginHelper().needsLogin(NewsFeedActivity.this);

        // When login is needed no run starts, so pageLinks stays empty and Load More only shows
        // its toast.
        if(loginRequired)
            new LoginHelper().showLoginDialog(NewsFeedActivity.this);
        else {
            // The first run starts at the site's root page.
            new PageLoadTask("https://m.facebook.com").execute();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The video address is taken from the decoded link's src value: the text after
                    // the first "src" and before "&source", for example "?src=V&source=S" gives
                    // "=V", which becomes V once the "=" is removed.
                    String preUrl = URLDecoder.decode(videos.get(position).getUrl(), "UTF-8").split("src")[1].split("&source")[0];
                    if (preUrl.startsWith("="))
                        preUrl = preUrl.substring(1);
                    if (preUrl != null)
                        VideoOptionsDialog.newInstance(preUrl, position).show(NewsFeedActivity.this.getSupportFragmentManager(), "dialog");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

        loadMoreButton = new Button(this);
        loadMoreButton.setText("Load More Videos");
        loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
        loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));
        // The footer is added before the first setAdapter call in onPostExecute, which older
        // Android versions require.
        listView.addFooterView(loadMoreButton);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last saved link can resume a chain; it is marked used before the run,
                // so repeat clicks do nothing.
                if (pageLinks.size() > 0 && pageLinks.get(pageLinks.size() - 1).isPending()) {
                    String pageUrl = pageLinks.get(pageLinks.size() - 1).getUrl();
                    pageLinks.get(pageLinks.size() - 1).pending = false;
                   // Lets the resumed run follow two more pages than the previous one.
                   depthLimit=depthLimit+2;
                    new PageLoadTask(pageUrl).execute();
                } else {
                    // Reached when no link was saved, for example after a chain that failed or ran
                    // out of pages, or when the saved link was already used.
                    Toast.makeText(NewsFeedActivity.this, "No more search,thanks", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AdBannerSizer.setAdHeight(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is shown only if AdManager already holds a loaded one, after the list
        // and banner are set up.
        if(AdManager.interstitialAd!=null){
            if(AdManager.interstitialAd.isLoaded()){
                AdManager.interstitialAd.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_feed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reports this screen name to the app's tracker on every resume.
        MyApplication.getInstance().trackScreen("NewsFeed Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
