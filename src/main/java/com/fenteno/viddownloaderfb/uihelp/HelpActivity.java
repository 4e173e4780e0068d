/*
 * Offers a two-row help menu, and tapping a row opens the matching dialog fragment through the
 * support fragment manager.
 */
package com.fenteno.viddownloaderfb.uihelp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenteno.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// The row positions in l map directly to the switch cases below, so adding or reordering
		// entries needs the switch changed with them.
		ListView lstL=(ListView)findViewById(R.id.listView);
		List<String> l=new ArrayList<String>();
		l.add("About");
		l.add("FAQ");
		lstL.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,l));
		lstL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?>adapterView,View view,int i,long l) {
				// Positions other than 0 and 1 do nothing. Both dialogs are shown under the same
				// tag "dialog".
				switch (i){
					case 0:
						AboutDialog.newInstance().show(getSupportFragmentManager(),"dialog");
						break;
					case 1:
						FaqDialog.newInstance().show(getSupportFragmentManager(),"dialog");
						break;
				}
			}
		});


	}



}
