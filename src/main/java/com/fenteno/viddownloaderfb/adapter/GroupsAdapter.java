/*
 * Shows each GroupItem's name in a platform simple_list_item_1 row.
 */
package com.fenteno.viddownloaderfb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.model.GroupItem;

import java.util.List;

/**
 * The joined groups, by name.
 */
public class GroupsAdapter extends ArrayAdapter<GroupItem> {

    public GroupsAdapter(Context context, List<GroupItem> groups) {
        super(context, android.R.layout.simple_list_item_1, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base getView inflates or reuses the row and fills it from the item's toString. The
        // name is then written over it, which relies on the layout's root being a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
