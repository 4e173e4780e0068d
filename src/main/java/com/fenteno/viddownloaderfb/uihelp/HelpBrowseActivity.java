/*
 * Shows a three-step illustrated guide. onCreate sets the layout, then setupList fills helpItems
 * with fixed titles and drawable ids and binds them through an inner ArrayAdapter. That adapter
 * reuses row views via a ViewHolder and loads each image with Picasso.
 */
package com.fenteno.viddownloaderfb.uihelp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.model.HelpItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HelpBrowseActivity extends AppCompatActivity {

	private ListView helpList;
	/**
	 * loadHelpItems appends to this list and the adapter reads it by position; since the list is
	 * never cleared, running setupList twice would show six rows.
	 */
	private List<HelpItem> helpItems = new ArrayList<HelpItem>();

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
	}

	private void loadHelpItems() {
		// Index i picks the step: 0, 1 and 2 give the three titles and images in display order.
		for (int i = 0; i < 3; i++) {
			HelpItem item = new HelpItem();
			if (i == 0) {
				item.setTitle("Login with Facebook account:");
				item.setImageResId(R.drawable.help_first);
			} else if (i == 1) {
				item.setTitle("Tap on video:");
				item.setImageResId(R.drawable.help_second);
			} else if (i == 2) {
				item.setTitle("Click on download icon:");
				item.setImageResId(R.drawable.help_third);
			}
			helpItems.add(item);
		}

	}

	private class HelpItemAdapter extends ArrayAdapter<HelpItem> {
		public HelpItemAdapter(Context context, int resource,
				List<HelpItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row is available, so one is inflated from
			// help_row with a new holder; otherwise the holder stored in its tag is reused.
			ViewHolder holder = null;
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.help_row, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.imgHelp);
				holder.title = (TextView) convertView.findViewById(R.id.titleText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// This reads the outer helpItems rather than getItem(position); both are the same
			// list, because setupList passes helpItems to the adapter.
			holder.title.setText(helpItems.get(position).getTitle());
			// fit() scales the drawable to the ImageView's measured size, and help_first is shown
			// both while loading and if loading fails.
			Picasso.with(HelpBrowseActivity.this).load(helpItems.get(position).getImageResId()).placeholder(R.drawable.help_first).error(R.drawable.help_first).fit().into(holder.image);
			return convertView;

		}

	}

	protected void setupList() {
		this.helpList = (ListView) findViewById(R.id.listViw);
		loadHelpItems();
		this.helpList
				.setAdapter(new HelpItemAdapter(this, R.layout.help_row, helpItems));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_browse);
		// setupList must run after setContentView, or findViewById would return null and
		// setAdapter would throw.
		setupList();
	}

}
