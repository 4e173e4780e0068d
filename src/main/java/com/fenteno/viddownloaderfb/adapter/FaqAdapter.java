/*
 * Binds FaqItem objects to row_faq rows, with each item's title and text in the row's two
 * TextViews. getView inflates a row only when the list offers no recycled one. It stores the
 * looked-up views in a ViewHolder kept as the row's tag, so each row runs findViewById only once.
 */
package com.fenteno.viddownloaderfb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.model.FaqItem;

import java.util.List;

/**
 * Each FAQ title with its text.
 */
public class FaqAdapter extends ArrayAdapter<FaqItem> {

    static class ViewHolder {
        TextView title;
        TextView text;
    }

    public FaqAdapter(Activity activity, List<FaqItem> items) {
        super(activity, R.layout.row_faq, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_faq, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textView1);
            holder.text = (TextView) convertView.findViewById(R.id.textView2);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set when it was inflated, so its
            // views are reused as they are.
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, because a recycled row still shows the item it held
        // before.
        holder.title.setText(getItem(position).getTitle());
        holder.text.setText(getItem(position).getText());
        return convertView;
    }
}
