/*
 * Scrapes video entries from pages of the mobile site and lists them, with a Load More footer.
 * Each request sends the cookies CookieManager holds for the site. A VideoLoadTask resets the page
 * count on its worker thread and runs loadPage on the URL from the intent or from a Load More
 * choice. loadPage collects entries into newVideos, follows next-page links up to maxDepth and
 * stores the link past that in pendingPages. onPostExecute then moves the entries into videos,
 * sets or refreshes the adapter and reports the count. Tapping an entry extracts the direct file
 * link and opens VideoOptionsDialog with it.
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
import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.model.PageLink;
import com.fenteno.viddownloaderfb.model.VideoInfo;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.helper.ToastHelper;
import com.fenteno.viddownloaderfb.helper.VideoOptionsDialog;
import com.fenteno.viddownloaderfb.utils.AdManager;
import com.fenteno.viddownloaderfb.utils.MyApplication;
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

public class OnlineVideosActivity extends AppCompatActivity {
    private ListView videoListView;
    private VideoAdapter videoAdapter;
    private List<VideoInfo> videos;//list of videos, updated when more videos are loaded
    /**
     * Videos read by the running task; onPostExecute moves them into videos on the main thread, so
     * the list the adapter shows changes only there.
     */
    private List<VideoInfo> newVideos = new ArrayList<>();
    private String pageUrl;
    /**
     * adapterInitialized is 0 until the first finished task sets the adapter, then 1; later tasks
     * only notify it.
     */
    private int adapterInitialized=0;
    /**
     * pageDepth counts pages followed within one task, from 0. maxDepth caps it and grows by 2 on
     * each Load More click.
     */
    private  int pageDepth=0,maxDepth=3;
    /**
     * Cleared at the start of each task and set by an IOException in loadPage; when nothing was
     * found, onPostExecute uses it to choose the no-connection message.
     */
    private boolean loadFailed=false;
    private ProgressDialog progressDialog;
    /**
     * Stays true until a first page is parsed without an IOException, so year links are gathered
     * from one page only for the life of the activity.
     */
    private boolean firstPage=true;
    /**
     * yearIndex is the next entry of yearLinks that Load More will open; videoCount counts entries
     * added by the running task and is reset to 0 after its result is shown.
     */
    private  int yearIndex=0,videoCount=0;
    private List<String> yearLinks;
    private Button loadMoreButton;
    private String searchType;
    /**
     * Holds next-page links saved when the depth cap is hit; Load More looks only at the last
     * entry and clears its pending flag before loading it.
     */
    private List<PageLink> pendingPages;

    /**
     * Runs on the worker thread from doInBackground. It appends to newVideos, fills yearLinks from
     * the first page and may recurse into the next page. On an IOException the error is printed,
     * reported when the task ends, and entries already added stay in the list.
     */
    private void loadPage(String url){
        try {
            Document htmlDocument;
            String theUserAgent = "Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0";
            // The site's cookies go in the Cookie header so the fetch uses the same session as the
            // in-app browser.
            String cookieString = CookieManager.getInstance().getCookie("https://m.facebook.com");
            // Waits up to 30000 ms and follows redirects; any IOException, a timeout included,
            // jumps to the outer catch.
            htmlDocument = Jsoup.connect(url).userAgent(theUserAgent).timeout(30000).
                    followRedirects(true).header("Cookie", cookieString).get();
            // The selector returns title headings, video redirect links and abbr date elements in
            // document order, so a video usually sits at positions z, z+1 and z+2 as heading, link
            // and date.
            Elements videosInPage = htmlDocument.select("div div div h3,a[href*=/video_redirect/],div abbr");
            // Example: for [h3, a, abbr, h3, a, abbr], z=0 adds a video and skips the link; the
            // abbr at 2 is then followed by an h3 with no .mp4, so nothing is added; z=3 adds the
            // second video.
            for (int z = 0; z < videosInPage.size(); z++) {
                try {
                    Element videoHolder = videosInPage.get(z);
                    // This is the heading's next sibling in the DOM, not the next selected
                    // element; it supplies the time text.
                    Element timeInfo = videoHolder.nextElementSibling();
                    String title = videoHolder.text();//title of the video

                    int ni = z + 1;
                    // A heading in the last position has no link after it, so the scan stops.
                    if (ni >= videosInPage.size()) {
                        break;
                    }
                    Element link = videosInPage.get(ni);
                    if (link != null) {
                        String linkHref = link.attr("href"), timeUploaded = "",dateUploaded="";
                        String imageUrl = link.select("img").attr("src");
                        // Only links whose href contains .mp4 become entries; the href is stored
                        // still encoded and is decoded when the item is tapped.
                        if (linkHref != null && linkHref.contains(".mp4")) {
                            // If z+2 is past the end, the catch below skips this element and the
                            // loop continues at z+1.
                            dateUploaded=videosInPage.get(z+2).text();//date
                            if (timeInfo != null) {
                                timeUploaded=timeInfo.select("div").select("span").text();//time
                                if(timeUploaded==null){
                                    timeUploaded="Unknown";
                                }
                            }
                            if(dateUploaded==null){
                                dateUploaded="Unknown";
                            }
                            // The title loses the upload phrase and every period, so "X uploaded a
                            // new video: Trip." becomes "X  Trip".
                            newVideos.add(new VideoInfo(imageUrl, linkHref, title.replace("uploaded a new video:", "")
                                    .replace(".", "").replaceAll("uploaded a new video", ""),timeUploaded,dateUploaded));
                            videoCount++;
                            // Together with the loop's own increment this skips the link, so the
                            // next pass starts at the date element.
                            z++;
                        }
                    }
                } catch (Exception toe) {
                    toe.printStackTrace();
                }
            }

            // Year archive links are read only once; clearing firstPage makes every later page and
            // task skip this block.
            if(firstPage){
                Elements aLinks = htmlDocument.select("a[href]");
                for(Element al : aLinks){
                    String y = al.text();
                    // Only anchors whose whole text is a year from 2010 to 2014 match; each
                    // becomes an absolute link, and Load More opens these in order once no pending
                    // page is left.
                    if(y!=null && (y.equals("2014")
                            || y.equals("2013") || y.equals("2012")
                            || y.equals("2011") || y.equals("2010"))){
                        String fLink = "https://m.facebook.com" + al.attr("href");
                        yearLinks.add(fLink);
                    }
                }
                firstPage = false;
            }
            // follow the next page up to maxDepth times, then keep it for the load more button
            Elements nextPageLink = htmlDocument.getElementsByTag("a");
            for (Element moreLink : nextPageLink) {
                // The next-page label depends on searchType: Show More for Likes, See More Posts
                // for Groups, Show More or See More for Search, Show more for Friends, and any of
                // three labels for other; a type matching no case follows no link.
                switch (searchType) {
                    case "Likes":
                        String showMoreLinks = moreLink.text();
                        if (showMoreLinks != null && showMoreLinks.equals("Show More")) {
                            String nextLink = "https://m.facebook.com" + moreLink.attr("href");
                            // Trace with maxDepth 3: the start page and three followed pages are
                            // read, then at pageDepth 3 the link to the fifth page is stored and
                            // pageDepth goes back to 0.
                            if(pageDepth<maxDepth){
                                pageDepth++;
                                // The recursive call returns into this return, so only the first
                                // matching anchor on each page is used and each followed page adds
                                // one stack frame.
                                loadPage(nextLink);
                                return;
                            }else{
                                pageDepth=0;
                                pendingPages.add(new PageLink("https://m.facebook.com"+moreLink.attr("href"), true));
                            }
                            // Either way the walk returns after the first match; a page with no
                            // matching anchor ends the walk without storing a link.
                            return;
                        }
                        break;
                    case "Groups":
                        String showMorePosts = moreLink.text();
                        if (showMorePosts != null && showMorePosts.equals("See More Posts")) {
                            String nextLink = "https://m.facebook.com" + moreLink.attr("href");
                            if(pageDepth<maxDepth){
                                pageDepth++;
                                loadPage(nextLink);
                                return;
                            }else{
                                pageDepth=0;
                                pendingPages.add(new PageLink("https://m.facebook.com"+moreLink.attr("href"), true));
                            }
                            return;
                        }
                        break;
                    case "Search":
                        String showMoreSearchLinks = moreLink.text();
                        if (showMoreSearchLinks != null && showMoreSearchLinks.equals("Show More")
                                ) {
                            String nextLink = "https://m.facebook.com" + moreLink.attr("href");
                            if(pageDepth<maxDepth){
                                pageDepth++;
                                loadPage(nextLink);
                                return;
                            }else{
                                pageDepth=0;
                                pendingPages.add(new PageLink("https://m.facebook.com"+moreLink.attr("href"), true));
                            }
                            return;
                        }else if(showMoreSearchLinks!=null && showMoreSearchLinks.equals("See More")){
                            String nextLink = "https://m.facebook.com" + moreLink.attr("href");
                            if(pageDepth<maxDepth){
                                pageDepth++;
                                loadPage(nextLink);
                                return;
                            }else{
                                pageDepth=0;
                                pendingPages.add(new PageLink("https://m.facebook.com"+moreLink.attr("href"), true));
                            }
                            return;
                        }
                        break;
                    case "Friends":
                        String showMoreAbout = moreLink.text();
                        if (showMoreAbout != null && showMoreAbout.equals("Show more")) {
                                String nextLink = "https://m.facebook.com" + moreLink.attr("href");
                            if(pageDepth<maxDepth){
                                pageDepth++;
                                loadPage(nextLink);
                                return;
                            }else{
                                pageDepth=0;
                                pendingPages.add(new PageLink("https://m.facebook.com"+moreLink.attr("href"), true));
                            }
                            return;
                        }
                        break;
                    case "other":
                        String showMoreLink = moreLink.text();
                        if (showMoreLink != null && showMoreLink.equals("Show more") || showMoreLink.equals("See More Posts")
                                ||showMoreLink.equals("Show More")) {
                            String nextLink = "https://m.facebook.com" + moreLink.attr("href");
                            if(pageDepth<maxDepth){
                                pageDepth++;
                                loadPage(nextLink);
                                return;
                            }else{
                                pageDepth=0;
                                pendingPages.add(new PageLink("https://m.facebook.com"+moreLink.attr("href"), true));
                            }
                            return;
                        }
                        break;
                }
            }
        } catch (IOException e) {
            // A failure on a deeper page is caught at that level, so the pages above it simply
            // return.
            System.out.println(e);
            loadFailed = true;
        }
    }

    //saves the video at the given list index
    public void addToFavorites(int linkIndex){
        // linkIndex must be a valid position in videos; a new AppDatabase is created for each
        // save.
        new AppDatabase(this).save(videos.get(linkIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_videos);

        videoListView = (ListView) findViewById(R.id.listViewVideos);
        // Created once here and afterwards only appended to by onPostExecute.
        videos=new ArrayList<VideoInfo>();
        pendingPages = new ArrayList<>();
        yearLinks = new ArrayList<>();
        // Without a friendsPageUrl extra no task runs, so no adapter is set and Load More only
        // shows its toast.
        pageUrl = getIntent().getStringExtra("friendsPageUrl");
        // Type selects which next-page label loadPage follows.
        searchType = getIntent().getStringExtra("Type");
        if (pageUrl != null) {
            new VideoLoadTask(pageUrl).execute();
        }

        //show video options when each video is clicked
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The stored href is URL-decoded, then the text between the first "src" and
                    // "&source" is taken and a leading "=" is dropped; for "?src=A&source=B" this
                    // gives "A".
                    String stp = URLDecoder.decode(videos
                            .get(i).getUrl(),"UTF-8");
                    String actualLinkOfVideo = stp.split("src")[1].split("&source")[0];
                    if(actualLinkOfVideo.startsWith("=")){
                        actualLinkOfVideo=actualLinkOfVideo.substring(1);
                    }
                    if (actualLinkOfVideo != null) {
                        // The dialog is shown with the direct link and list position i.
                        VideoOptionsDialog.newInstance(actualLinkOfVideo,i).show(getSupportFragmentManager(), "dialog");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        loadMoreButton = new Button(this);
        loadMoreButton.setText("Load More Videos");
        loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
        loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));
        // As a list footer the button sits after the last entry and is handled by its own click
        // listener.
        videoListView.addFooterView(loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last stored link is loaded first, and clearing its flag keeps a second click
                // from loading it again; maxDepth grows by 2, so from 3 this task reads up to six
                // pages.
                if (pendingPages.size() > 0 && pendingPages.get(pendingPages.size() - 1).isPending()) {
                    String toLoadNext = pendingPages.get(pendingPages.size() - 1).getUrl();
                    if (toLoadNext != null) {
                        pendingPages.get(pendingPages.size() - 1).pending = false;
                        maxDepth = maxDepth + 2;
                        new VideoLoadTask(toLoadNext).execute();
                    }
                } else {
                    // With no pending link left, year links are opened one per click in the order
                    // they were found; maxDepth grows here too.
                    if (yearIndex < yearLinks.size()) {
                        maxDepth = maxDepth + 2;
                        new VideoLoadTask(yearLinks.get(yearIndex)).execute();
                        yearIndex++;
                    } else {
                        Toast.makeText(OnlineVideosActivity.this,"No more search,thanks",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Sizes and loads the banner, then shows the shared interstitial only if one has already
        // loaded.
        AdBannerSizer.setAdHeight(this);
        AdView av=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        if (AdManager.interstitialAd != null) {
            if(AdManager.interstitialAd.isLoaded()){
                AdManager.interstitialAd.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_online_videos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class VideoLoadTask extends AsyncTask<Void,Void,Void>{
        private String pageUrl;
        public VideoLoadTask(String pageUrl){
            this.pageUrl=pageUrl;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Both are reset on the worker thread before each walk, so a cap hit or failure from
            // an earlier task does not carry over.
            pageDepth = 0;
            loadFailed = false;
            loadPage(pageUrl);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog was created in this task's onPreExecute.
            progressDialog.dismiss();
            // newVideos is filled only on the worker thread and emptied only here, after
            // doInBackground has finished.
            videos.addAll(newVideos);
            newVideos.clear();
            // The first result builds the adapter over videos and reports the count; with a count
            // of 0 it shows the no-connection message if loadFailed, else the not-found one.
            if(adapterInitialized==0){
                videoAdapter=new VideoAdapter(OnlineVideosActivity.this,videos);
                videoListView.setAdapter(videoAdapter);
                adapterInitialized=1;
                if(videoCount>0){
                    new ToastHelper().showToast(OnlineVideosActivity.this,videoCount+" videos found");
                }else{
                    new ToastHelper().showToast(OnlineVideosActivity.this,loadFailed ? getString(R.string.no_internet) : "No videos found,search again.");
                }
                videoCount=0;
                // Example: starting from 3, clicks give 5, 7, 9, 11 and 13, and 13 is cut to 6;
                // from 6 they give 8, 10 and 12, and 12 is cut to 6.
                if(maxDepth>=12){
                    maxDepth=6;//reset
                }
            }else{
                // New entries are appended to the same videos list, so notifying the adapter is
                // enough.
                videoAdapter.notifyDataSetChanged();
                if(videoCount>0){
                    new ToastHelper().showToast(OnlineVideosActivity.this,videoCount+" new videos found");
                }else{
                    new ToastHelper().showToast(OnlineVideosActivity.this,loadFailed ? getString(R.string.no_internet) : "No videos found,search again.");
                }
                videoCount=0;
                if(maxDepth>=12){
                    maxDepth=6;//reset
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new non-cancelable modal dialog per task stops the user from starting another load
            // while one runs.
            progressDialog=new ProgressDialog(OnlineVideosActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reports this screen name for tracking each time the activity comes to the front.
        MyApplication.getInstance().trackScreen("Online Videos Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
