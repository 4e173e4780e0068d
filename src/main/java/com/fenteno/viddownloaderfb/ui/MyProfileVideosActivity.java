/*
 * Lists videos scraped from the signed-in user's profile pages on the mobile site and lets the
 * user act on one or load more. onCreate checks login and starts a PageLoadTask. On a background
 * thread the task calls loadPage, which fetches a page with the WebView's session cookie, adds
 * items to newVideos and recursively follows the "Show more" link up to depthLimit times, storing
 * the next link in pageLinks. onPostExecute moves the items into videos and shows them through
 * VideoAdapter. The Load More footer resumes from the last pending page link; once none is left it
 * opens year links gathered from the first parsed page. Counters and flags are shared fields,
 * touched by the background step and the main-thread steps of each run.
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

public class MyProfileVideosActivity extends AppCompatActivity {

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
     * Counts the pages followed in the current chain; each task starts it from 0.
     */
    private int depth = 0;
    /**
     * 0 until the first finished run builds the adapter, then 1; onPostExecute uses it to choose
     * between creating the adapter and only refreshing it.
     */
    private int adapterReady=0;
    /**
     * True until a page is parsed without an IOException, so only that first page is scanned for
     * year links.
     */
    private boolean collectYears=true;
    /**
     * Next entry of yearUrls that Load More opens once no pending page link is left; it only
     * grows, so each year page is opened at most once.
     */
    private int yearIndex=0;
    /**
     * Pages a run may follow past its start page; Load More adds 2 before each run, and after a
     * run at 12 or more onPostExecute sets it to 6. For example, clicks run with 5, 7, 9, 11 and
     * 13, then it becomes 6, so the next click runs with 8.
     */
    private int depthLimit=3;
    /**
     * Items added during the current run, shown in the toast and set back to 0 in onPostExecute.
     */
    private int newVideoCount=0;
    /**
     * Set when a fetch throws IOException; if the run found no items it makes the toast show the
     * no-internet text instead of the not-found text.
     */
    private boolean loadFailed=false;
    private ProgressDialog progressDialog;
    /**
     * Absolute year links in page order; Load More opens one per click.
     */
    private List<String> yearUrls;


    ///Load Page Recursively and parse it
    private void loadPage(String pageUrl) {
        // Runs on the PageLoadTask background thread, reusing the session from the WebView's
        // CookieManager. An IOException ends this page and the rest of the chain, is reported when
        // the task ends, and videos found so far stay in the list.
        try {
            String cookie=CookieManager.getInstance().getCookie("https://m.facebook.com");
            // Jsoup's timeout is in milliseconds, so each fetch waits up to 30 seconds, and the
            // Cookie header makes the request under the WebView's signed-in session.
            Document doc = Jsoup.connect(pageUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
                    .timeout(30000)
                    .followRedirects(true).header("Cookie", cookie)
                    .get();

            //get titles, video links and times
            Elements elements = doc.select("div div div h3,a[href*=/video_redirect/],div abbr");

            // The selector returns titles, video links and time tags in page order, so an item is
            // a title at i, an .mp4 link at i+1 and its time at i+2. For example, [h3 "Ann
            // uploaded a new video.", link to .mp4, abbr "2 hrs"] gives title "Ann " and time "2
            // hrs".
            for (int i = 0; i < elements.size(); i++) {
                Element e = elements.get(i);
                // Each element has its own catch, so an error, such as a match with no element at
                // i+2, only skips that element.
                try {
                    // The title's next sibling is where the date spans are read from.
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

                            // Jsoup's attr gives an empty string when href is absent, so a title
                            // or time tag here never passes the .mp4 test.
                            videoUrl = nextElement.attr("href");

                            thumbnail = nextElement.select("img").attr("src");

                            if (videoUrl != null && videoUrl.contains(".mp4")) {

                                Element nextNextElement = elements.get(i + 2);
                                time = nextNextElement.text();


                                if (superParent != null) {
                                    // Jsoup joins the text of every span inside the sibling; with
                                    // no spans the result is an empty string.
                                    date = superParent.select("div").select("span").text();
                                    if (date == null)
                                        date = "Unknown";
                                }

                                if (time == null)
                                    date = "Unknown";

                                text=text.replace("uploaded a new video","").replace(":","").replace(".","");
                                newVideos.add(new VideoInfo(thumbnail, videoUrl, text, date, time));
                                newVideoCount++;
                                // Steps past the video link so it is not read as a title; the time
                                // tag at i+2 is tried as a title next.
                                i++;

                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The flag is cleared before the "Show more" recursion below, so followed pages are
            // never scanned for years.
            if(collectYears) {
                //collect the links to the yearly pages
                Elements links = doc.select("a[href]");
                for (Element e : links) {
                    String linkText = e.text();
                    if (linkText != null) {
                        // Keeps only links whose text is exactly one of these five year labels;
                        // the href is relative, so the host is prefixed.
                        if (linkText.equals("2014") || linkText.equals("2013") || linkText.equals("2012") || linkText.equals("2011") || linkText.equals("2010")) {
                            String urll = "https://m.facebook.com" + e.attr("href");
                            yearUrls.add(urll);
                        }
                    }
                }
                collectYears=false;
            }


            Elements links = doc.getElementsByTag("a");

            // Only the first link whose text is exactly "Show more" is used; the break below stops
            // the scan whether it was followed or stored.
            for (Element e : links) {
                String linkText = e.text();
                if (linkText != null) {

                    if (linkText.equals("Show more")) {

                        String nextPageUrl = "https://m.facebook.com" + e.attr("href");
                        // With depthLimit 3 and depth 0, the start page plus three followed pages
                        // are fetched, and the fourth page's link is only stored, for Load More to
                        // resume from. A chain that ends earlier stores nothing.
                        if(depth<depthLimit) {
                            depth++;
                            // The followed page adds to the same newVideos and depth, and this
                            // call returns only when the whole chain has ended.
                            loadPage(nextPageUrl);

                        }else{
                            // Resets depth and stores the link as pending, so one Load More click
                            // can open it.
                            depth=0;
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
     * One load run: a blocking dialog, loadPage off the main thread, then merging and reporting on
     * the main thread.
     */
    private class PageLoadTask extends AsyncTask<Void, Void, Void> {
        private String pageUrl;

        public PageLoadTask(String url){
            this.pageUrl=url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog for each run, kept in the field so onDestroy can dismiss it; it is not
            // cancelable, so the user waits until the run ends.
            progressDialog = new ProgressDialog(MyProfileVideosActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            depth = 0;
            // Cleared here so a failure from an earlier run does not change this run's toast.
            loadFailed = false;
            loadPage(pageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();
            // This runs on the main thread after the background step has ended, so videos is only
            // changed on the main thread.
            videos.addAll(newVideos);
            newVideos.clear();

            // The adapter is built on the first finished run, even one that found nothing; later
            // runs add to the same videos list and only notify it.
            if(adapterReady==0) {
                //show list to the user in a list
                adapter = new VideoAdapter(MyProfileVideosActivity.this, videos);
                listView.setAdapter(adapter);
                adapterReady=1;


                if(newVideoCount>0) {

                    new ToastHelper().showToast(MyProfileVideosActivity.this, newVideoCount + " videos found");

                }else{
                    // With no new items, loadFailed picks the no-internet text over the
                    // search-again text.
                    new ToastHelper().showToast(MyProfileVideosActivity.this, loadFailed ? getString(R.string.no_internet) : "No videos found,search again.");
                }
                //reset to 0
                newVideoCount=0;
                //reset depthLimit
                if(depthLimit>=12)
                    depthLimit=6;
            }else{
                // Later runs have already appended to videos, the list the adapter was built with.
                adapter.notifyDataSetChanged();

                if(newVideoCount>0){

                    new ToastHelper().showToast(MyProfileVideosActivity.this, newVideoCount + " new videos found");

                }else{
                    new ToastHelper().showToast(MyProfileVideosActivity.this, loadFailed ? getString(R.string.no_internet) : "No videos found,search again.");
                }
                //reset to 0
                newVideoCount=0;
                //reset depthLimit
                if(depthLimit>=12)
                    depthLimit=6;
            }
        }
    }

    //add the video to the local database
    public void addToFavorites(int position) {

        //save to android database
        new AppDatabase(MyProfileVideosActivity.this).save(videos.get(position));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_videos);

        // Shows the shared interstitial only when AdManager already holds a loaded one; nothing is
        // requested here.
        if(AdManager.interstitialAd!=null){
            if(AdManager.interstitialAd.isLoaded()){
                AdManager.interstitialAd.show();
            }
        }





        listView = (ListView) findViewById(R.id.listViewProfile);
        // The lists are created before any run starts, since loadPage, onPostExecute and Load More
        // use them.
        pageLinks = new ArrayList<PageLink>();
        videos = new ArrayList<>();
        yearUrls=new ArrayList<>();

        //check if user is logged in
        boolean loginRequired = new LoginHelper().needsLogin(MyProfileVideosActivity.this);

        // If login is needed, no run starts, and Load More then finds no links and only shows its
        // toast.
        if(loginRequired)
            new LoginHelper().showLoginDialog(MyProfileVideosActivity.this);
        else {
            // The first run starts at the profile page, the only page scanned for year links.
            new PageLoadTask("https://m.facebook.com/profile.php?ref_component=mbasic_bookmark&ref_page=XMenuController").execute();
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The real video address is the src query value of the stored link. After
                    // decoding, the text between the first "src" and "&source" is taken, so
                    // "?src=V&source=S" gives "=V", and the leading "=" is dropped to leave V.
                    String preUrl = URLDecoder.decode(videos.get(position).getUrl(), "UTF-8").split("src")[1].split("&source")[0];
                    if (preUrl.startsWith("="))
                        preUrl = preUrl.substring(1);
                    if (preUrl != null)
                        VideoOptionsDialog.newInstance(preUrl,position).show(MyProfileVideosActivity.this.getSupportFragmentManager(), "dialog");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

        // The footer is added before onPostExecute first calls setAdapter, which older Android
        // versions require for addFooterView.
        loadMoreButton = new Button(this);
        loadMoreButton.setText("Load More Videos");
        loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
        loadMoreButton.setPadding(3,0,3,0);
        loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));
        listView.addFooterView(loadMoreButton);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the last stored link is checked; it is marked not pending before use, so a
                // second click cannot open it again.
                if (pageLinks.size() > 0 && pageLinks.get(pageLinks.size() - 1).isPending()) {
                    String pageUrl = pageLinks.get(pageLinks.size() - 1).getUrl();
                    pageLinks.get(pageLinks.size() - 1).pending = false;

                    if(new LoginHelper().needsLogin(MyProfileVideosActivity.this))
                        new LoginHelper().showLoginDialog(MyProfileVideosActivity.this);
                    else {
                        // Each resumed run may follow two more pages than the run before it.
                        depthLimit = depthLimit + 2;
                        new PageLoadTask(pageUrl).execute();
                    }
                }else {

                    // Year pages are used only when no pending page link is left, one per click,
                    // in the order found; this path does not check login.
                    if(yearIndex<yearUrls.size()) {
                        depthLimit=depthLimit+2;
                        new PageLoadTask(yearUrls.get(yearIndex)).execute();
                        yearIndex++;
                    }else{
                        Toast.makeText(MyProfileVideosActivity.this, "No more search,thanks", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Sizes the banner before its request is built and loaded.
        AdBannerSizer.setAdHeight(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_profile_videos, menu);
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
        // Reports this screen name each time the activity comes to the front.
        MyApplication.getInstance().trackScreen("My Profile Videos Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
