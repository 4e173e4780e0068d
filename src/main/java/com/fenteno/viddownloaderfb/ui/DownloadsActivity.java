/*
 * Builds its list from VideoListLoader on every onCreate. Each file shows its name, size and
 * duration in a row_video row, with a thumbnail from this screen's own Picasso instance. The
 * videos list is shared by the adapter, the click handler and the two public actions, and all of
 * them address entries by position. A position is therefore valid only for the current list.
 * Deleting removes the row at once and leaves removing the file to VideoDeleteService, while a
 * favourite is written to AppDatabase as a VideoInfo whose link flag is false.
 */
package com.fenteno.viddownloaderfb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.helper.DownloadedVideoDialog;
import com.fenteno.viddownloaderfb.helper.ToastHelper;
import com.fenteno.viddownloaderfb.helper.VideoDeleteService;
import com.fenteno.viddownloaderfb.helper.VideoItem;
import com.fenteno.viddownloaderfb.helper.VideoListLoader;
import com.fenteno.viddownloaderfb.helper.VideoThumbnailHandler;
import com.fenteno.viddownloaderfb.model.VideoInfo;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the downloaded files, newest first. A tap opens DownloadedVideoDialog, whose choices call
 * deleteDownload and addToFavorites.
 */
public class DownloadsActivity extends AppCompatActivity {

    /**
     * This is the same list object the adapter wraps, so removing from it shows after
     * notifyDataSetChanged.
     */
    private List<VideoItem> videos;
    private DownloadAdapter adapter;
    /**
     * Loads thumbnails from "video:" URIs of the files through VideoThumbnailHandler.
     */
    private Picasso picasso;

    static class ViewHolder {
        ImageView thumbnail;
        TextView name;
        TextView size;
        TextView duration;
    }

    /**
     * Reuses row_video, whose three text views show name, size and duration here instead of title,
     * date and time.
     */
    private class DownloadAdapter extends ArrayAdapter<VideoItem> {

        public DownloadAdapter(List<VideoItem> objects) {
            super(DownloadsActivity.this, R.layout.row_video, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_video, parent, false);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.name = (TextView) convertView.findViewById(R.id.textView1);
                holder.size = (TextView) convertView.findViewById(R.id.textView2);
                holder.duration = (TextView) convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                // A recycled row keeps the holder it was given when it was inflated, so its views
                // are not looked up again.
                holder = (ViewHolder) convertView.getTag();
            }
            VideoItem video = getItem(position);
            holder.name.setText(video.getName());
            holder.size.setText(video.getSize());
            holder.duration.setText(video.getDuration());
            // The "video:" prefix routes the request to the handler registered in onCreate.
            // ic_play shows while the thumbnail loads and when it fails.
            picasso.load("video:" + video.getPath()).placeholder(R.drawable.ic_play).error(R.drawable.ic_play).into(holder.thumbnail);
            return convertView;
        }
    }

    public void deleteDownload(int position) {
        // The path is read before the row is removed. The service receives only that path.
        startService(new Intent(this, VideoDeleteService.class).putExtra("FileDelete", videos.get(position).getPath()));
        // The row leaves the list at once, without waiting for the service to delete the file.
        videos.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the file as a favourite; its path stands for the link and its size and duration for
     * the date and time.
     */
    public void addToFavorites(int position) {
        VideoItem item = videos.get(position);
        // No thumbnail is stored, so VideoAdapter shows its ic_play drawable for this favourite.
        // For example, a file with size "11KB" is saved with "11KB" in the date field.
        VideoInfo video = new VideoInfo(null, item.getPath(), item.getName(), item.getSize(), item.getDuration());
        // A false link flag makes FavoriteActivity pass the path through unchanged instead of
        // decoding it as a page link.
        video.setLink(false);
        new AppDatabase(this).save(video);
        new ToastHelper().showToast(this, "Added to favorites");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        // Only this instance has the VideoThumbnailHandler, so "video:" requests must go through
        // it and not through Picasso.with. Recreating the screen builds a new instance.
        picasso = new Picasso.Builder(this).addRequestHandler(new VideoThumbnailHandler()).build();
        // Reloaded from storage on each onCreate, so after the screen is recreated the list
        // matches the files on disk at that moment.
        videos = new VideoListLoader().loadVideos(this);
        adapter = new DownloadAdapter(videos);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position given to the dialog is the index that deleteDownload and
                // addToFavorites expect in the current list.
                DownloadedVideoDialog.newInstance(videos.get(position), position).show(getSupportFragmentManager(), "dialog");
            }
        });

        AdBannerSizer.setAdHeight(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreen("Downloads Activity");
    }
}
