/*
 * Binds FavoriteItem objects to row_friend rows. The name goes into the text view, and Picasso
 * loads the image URL into the picture. Rows are recycled through a ViewHolder tag, so each
 * inflated row looks up its views only once.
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
import com.fenteno.viddownloaderfb.model.FavoriteItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Friends, liked pages and search results: the picture and the name. The flag is taken as
 * the callers give it and changes nothing in the rows.
 */
public class FriendsAdapter extends ArrayAdapter<FavoriteItem> {

    static class ViewHolder {
        ImageView picture;
        TextView name;
    }

    public FriendsAdapter(Context context, List<FavoriteItem> items, boolean flag) {
        // Only the context, layout and list reach ArrayAdapter; the boolean argument is not
        // stored.
        super(context, R.layout.row_friend, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_friend, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.name = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavoriteItem item = getItem(position);
        holder.name.setText(item.getName());
        // Picasso ties the request to the ImageView, so a load for a recycled row replaces the
        // earlier one. ic_user shows while the image loads and when the load fails.
        Picasso.with(getContext()).load(item.getImageUrl()).placeholder(R.drawable.ic_user).error(R.drawable.ic_user).into(holder.picture);
        return convertView;
    }
}
