/*
 * Shows a dialog fragment listing three question-and-answer pairs, each built from a title and
 * text string resource and rendered by FaqAdapter in the layout's ListView. The list is rebuilt
 * every time the view is created.
 */
package com.fenteno.viddownloaderfb.uihelp;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.FaqAdapter;
import com.fenteno.viddownloaderfb.model.FaqItem;

import java.util.ArrayList;
import java.util.List;

public class FaqDialog extends DialogFragment {

	/**
	 * The adapter uses the fragment's current activity, so a dialog recreated after rotation or
	 * restored after the process was ended still has one.
	 */
	public static FaqDialog newInstance(){
		return new FaqDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.faq_layout, container, false);
		// getDialog() is non-null here only while the fragment is shown as a dialog, as
		// HelpActivity does through show().
		getDialog().setTitle(R.string.faq);
		ListView lstV=(ListView)view.findViewById(R.id.listView);
		// The items are built anew on each onCreateView, so after a configuration change they pick
		// up the current locale's strings; their order of adding is their order in the list.
		List<FaqItem> items=new ArrayList<FaqItem>();
		items.add(new FaqItem(getString(R.string.help_user_data_title),getString(R.string.help_user_data_txt)));
		items.add(new FaqItem(getString(R.string.help_play_video_title),getString(R.string.help_play_video_txt)));
		items.add(new FaqItem(getString(R.string.help_login_title),getString(R.string.help_login_title_txt)));
		lstV.setAdapter(new FaqAdapter(getActivity(),items));
		return view;
	}

}
