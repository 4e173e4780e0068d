/*
 * Loads the favourites from AppDatabase once in onCreate, so favourites added later appear only
 * when the screen is created again. The same list backs the VideoAdapter and the click handler,
 * which look entries up by position.
 */
package com.fenteno.viddownloaderfb.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.VideoAdapter;
import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.helper.FavoriteVideoDialog;
import com.fenteno.viddownloaderfb.model.VideoInfo;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Lists the saved favourites. A tap opens FavoriteVideoDialog with the video's address for a
 * saved link, or the file's path for a downloaded file.
 */
public class FavoriteActivity extends AppCompatActivity {

    private List<VideoInfo> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        videos = new AppDatabase(this).getFavorites();
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new VideoAdapter(this, videos));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoInfo video = videos.get(position);
                String uri = video.getUrl();
                try {
                    // As on the other video screens, the address sits between "src" and "&source"
                    // in the decoded link.
                    if (video.isLink()) {
                        // Take a decoded link ending in ?src=ADDR&source=B. Splitting on src gives
                        // =ADDR&source=B at index 1, and splitting that on &source keeps =ADDR.
                        uri = URLDecoder.decode(uri, "UTF-8").split("src")[1].split("&source")[0];
                        // This drops the = left over from the src split, leaving ADDR.
                        if (uri.startsWith("="))
                            uri = uri.substring(1);
                    }
                    // isLink goes to the dialog with the address, so the dialog can tell a page
                    // address from a file path.
                    FavoriteVideoDialog.newInstance(uri, video.isLink()).show(getSupportFragmentManager(), "dialog");
                } catch (UnsupportedEncodingException e) {
                    // The UTF-8 charset is always available in Java, so this branch is not
                    // expected to run. If it does, no dialog opens.
                    e.printStackTrace();
                }
            }
        });

        AdBannerSizer.setAdHeight(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreen("Favorite Activity");
    }
}
