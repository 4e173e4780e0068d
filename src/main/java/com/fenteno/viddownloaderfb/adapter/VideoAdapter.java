/*
 * Binds VideoInfo objects to row_video rows: a thumbnail loaded by Picasso, plus the title, date
 * and time strings in three TextViews. Rows are recycled through a ViewHolder kept as the row's
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.fenteno.viddownloaderfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.model.VideoInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Videos: the thumbnail, the title, and the date and time the page gave.
 */
public class VideoAdapter extends ArrayAdapter<VideoInfo> {

    static class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView date;
        TextView time;
    }

    public VideoAdapter(Context context, List<VideoInfo> videos) {
        super(context, R.layout.row_video, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_video, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.title = (TextView) convertView.findViewById(R.id.textView1);
            holder.date = (TextView) convertView.findViewById(R.id.textView2);
            holder.time = (TextView) convertView.findViewById(R.id.textView3);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the holder it was given when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        VideoInfo video = getItem(position);
        holder.title.setText(video.getTitle());
        // Date and time are shown exactly as the strings were stored, with no parsing or
        // formatting.
        holder.date.setText(video.getDate());
        holder.time.setText(video.getTime());
        // Picasso cancels any earlier load for this ImageView, so a recycled row does not end up
        // with another video's thumbnail. ic_play shows while the image loads and when the load
        // fails.
        Picasso.with(getContext()).load(video.getThumbnail()).placeholder(R.drawable.ic_play).error(R.drawable.ic_play).into(holder.thumbnail);
        return convertView;
    }
}
