/*
 * Lists the recommended search terms from a string array resource and opens RecommendedSearches
 * for the tapped term, passing it as the rString extra; a banner ad loads below the list.
 */
package com.fenteno.viddownloaderfb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.SearchTermAdapter;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RecommendedActivity extends AppCompatActivity {
    private String baseSearchUrl="https://m.facebook.com/search/?search=Search&search_source=top_nav&query=";
    private ListView searchList;
    private String[] searchTerms;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomended);
        searchList=(ListView)findViewById(R.id.lisViewSearch);
        // Tap positions index straight into searchTerms, so the adapter is built on this same
        // array in the same order.
        searchTerms = getResources().getStringArray(R.array.recommended_array);
        SearchTermAdapter sta = new SearchTermAdapter(this, searchTerms);
        searchList.setAdapter(sta);

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                Intent intent = new Intent(RecommendedActivity.this, RecommendedSearches.class);
                intent.putExtra("rString", searchTerms[index]);
                startActivity(intent);
            }
        });

        AdBannerSizer.setAdHeight(this);
        AdView av=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reports this screen name for tracking each time the activity comes to the front.
        MyApplication.getInstance().trackScreen("Recommended Activity");
    }
}
