/*
 * Shows download progress that arrives as broadcasts: a percent line, a "File n of m" line and a
 * progress bar. The receiver is registered in onStart and removed in onStop. Broadcasts sent while
 * the screen is stopped are lost, and the views catch up only with the next one. A broadcast
 * carrying the completed extra replaces the percent line with either the done message or the
 * failed count.
 */
package com.fenteno.viddownloaderfb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows the running download as DownloadService broadcasts it, while this screen is started.
 */
public class DownloadingActivity extends AppCompatActivity {

    private TextView percentView;
    private TextView fileView;
    private ProgressBar progressBar;

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can update the views
     * directly.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast carries no percent or file numbers, only the failed count.
            if (intent.getBooleanExtra("completed", false)) {
                int failed = intent.getIntExtra("failed", 0);
                // failed defaults to 0 when the extra is missing. For example, failed=1 formats
                // downloads_failed with 1, while 0 shows downloads_complete.
                percentView.setText(failed == 0 ? getString(R.string.downloads_complete) : getString(R.string.downloads_failed, failed));
                // The bar is set to full even when some files failed. The file line keeps the
                // numbers from the last progress broadcast.
                progressBar.setProgress(100);
                return;
            }
            // Percent, CompleteFile and TotalFile are read as strings and shown as they were sent.
            percentView.setText(intent.getStringExtra("Percent") + "%");
            fileView.setText("File " + intent.getStringExtra("CompleteFile") + " of " + intent.getStringExtra("TotalFile"));
            // The double percentage is cast down, so 49.9 shows as 49.
            progressBar.setProgress((int) intent.getDoubleExtra("ProgresBarPercent", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        percentView = (TextView) findViewById(R.id.textView1);
        fileView = (TextView) findViewById(R.id.textView2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        AdBannerSizer.setAdHeight(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The views are assigned in onCreate, which runs before onStart, so the receiver never
        // sees them unset.
        registerReceiver(progressReceiver, new IntentFilter("com.appname.compahnyname.download"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must stay paired with the registration in onStart, because unregistering a receiver that
        // is not registered throws.
        unregisterReceiver(progressReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreen("Downloading Activity");
    }
}
