package com.fenteno.viddownloaderfb.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The recommended search terms, one a row.
 */
public class SearchTermAdapter extends ArrayAdapter<String> {

    public SearchTermAdapter(Context context, String[] terms) {
        super(context, android.R.layout.simple_list_item_1, terms);
    }
}
