/*
 * Shows the about text in a DialogFragment titled About. The text is the app name, the installed
 * version name from PackageManager, a blank line, and then the about_text string.
 */
package com.fenteno.viddownloaderfb.uihelp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;

public class AboutDialog extends DialogFragment {

	/**
	 * Like FaqDialog, it reads the version through the fragment's current activity.
	 */
	public static AboutDialog newInstance(){
		return new AboutDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_about, container, false);
		getDialog().setTitle("About");
		// If the package lookup fails, version stays empty and the first line reads the app name
		// followed by a space.
		String version="";
		try {
			// getActivity is only usable while the fragment is attached, which holds during
			// onCreateView.
			version=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView)view.findViewById(R.id.textView1)).setText(getString(R.string.app_name)+" "+version+"\n\n"+getString(R.string.about_text));
		return view;
	}

}
