/*
 * Shows a start screen that first deals with storage write permission and then lists other apps in
 * a grid, with a help menu and a banner ad. onCreate runs hasPermissions and checks the flag
 * stored in PermissionPrefs. Only when both say no does it show the permission dialog; otherwise
 * it builds the screen through initViews. Accepting the dialog requests the permission with code
 * 100 and stores the flag. onRequestPermissionsResult then restarts the activity, so the check
 * runs again in a fresh instance. The items list is filled once by loadItems and then shared by
 * the grid adapter, the click listener and showItemDialog.
 */
package com.fenteno.viddownloaderfb.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.uihelp.HelpActivity;
import com.fenteno.viddownloaderfb.utils.AdManager;
import com.fenteno.viddownloaderfb.utils.PermissionPrefs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity {
	
	private GridView gridView;
	private ImageView mainButton,helpButton;
	/**
	 * Set in onCreate before any dialog can appear, because the dialog's Ok listener passes it to
	 * PermissionPrefs.
	 */
	private Context context;
	private List<StartItem> items=new ArrayList<StartItem>();
	/**
	 * The same array is requested from the dialog, from the snackbar action and from
	 * hasPermissions, always under request code 100.
	 */
	private String[] permissions = new String[]{
	        Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	
	private void initViews(){
		gridView=(GridView) findViewById(R.id.gridView1);
		mainButton=(ImageView) findViewById(R.id.imageView1);
		helpButton=(ImageView) findViewById(R.id.imageView2);
		
		// Only starts loading an interstitial here; nothing in this class shows it.
		AdManager.getInstance().loadInterstitial(this);
		
		// Must run before the adapter is built, because ItemAdapter and the click listener read
		// items by grid position.
		loadItems();
		
		ItemAdapter adapter=new ItemAdapter(this, R.layout.row_start, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showItemDialog(items.get(position));
			}
		});
		
		mainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() removes this screen from the back stack, so Back from MainActivity does
				// not return here.
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				finish();
			}
		});
		
		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder=new AlertDialog.Builder(StartActivity.this);

				// The index which follows the order of the R.array.hlps entries: 0 opens a store
				// search, 1 a mail chooser, 2 this app's own store page (built from
				// getPackageName), 3 HelpActivity. Any other index does nothing.
				builder.setItems(R.array.hlps,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (which==0) {
									Uri uri=Uri.parse("https://play.google.com/store/search?q=exampledev&hl=en");
									Intent intent=new Intent(Intent.ACTION_VIEW);
									intent.setData(uri);
									StartActivity.this.startActivity(intent);
								} else if (which==1) {
									// The message/rfc822 type limits the chooser to apps that
									// handle mail. With none installed, the caught
									// ActivityNotFoundException leaves the dialog closed and
									// nothing else happens.
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.setType("message/rfc822");
									intent.putExtra(Intent.EXTRA_EMAIL,
											new String[] { "feedback@exampledev.example" });

									intent.putExtra(
											Intent.EXTRA_SUBJECT,
											"Video Downloader for Facebook Feedback");
									try {
										StartActivity.this.startActivity(
												Intent.createChooser(intent, "Send mail"));
									} catch (android.content.ActivityNotFoundException ex) {
									}
								}else if (which==2) {
									// The market: scheme needs an app that handles it; like the
									// mail branch, nothing happens without one.
									Uri uri=Uri.parse("market://details?id=" +getPackageName());
									Intent intent=new Intent(Intent.ACTION_VIEW);
									intent.setData(uri);
									try {
										StartActivity.this.startActivity(intent);
									} catch (android.content.ActivityNotFoundException ex) {
									}
								}else if (which==3) {
									startActivity(new Intent(StartActivity.this, HelpActivity.class));
								} 
							}
						});

				// An empty listener is enough: the button closes the dialog by itself.
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		AdBannerSizer.setAdHeight(this);

		AdView adView=(AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Each pass of the loop matches exactly one branch, so items always holds five entries in
	 * order 0 to 4. Calling it twice would append five duplicates.
	 */
	private void loadItems(){
		for (int i = 0; i < 5; i++) {
			StartItem data=new StartItem();
			if (i==0) {
				data.setTitle("Any Audio Converter");
				data.setDescription("This app helps in copying audio from video and save to mp3. Press to Download button from google play now");
				data.setPackageName("com.fenteno.anyac");
				data.setIconRes(R.drawable.ic_audio_converter);
				items.add(data);
			}else if (i==1) {
				data.setTitle("InstaVideo Downloader");
				data.setDescription("Downloads public post videos of Instagram.Press to Download button from google play now");
				data.setPackageName("com.fenteno.instaviddownloader");
				data.setIconRes(R.drawable.ic_insta);
				items.add(data);
			}else if (i==2) {
				data.setTitle("Auto Call Recorder");
				data.setDescription("Record your phone incomig/outgoing calls unlimited.Press to Download button from google play now");
				data.setPackageName("com.fenteno.callrecorder");
				data.setIconRes(R.drawable.ic_recorder);
				items.add(data);
			}else if (i==3) {
				data.setTitle("Photo Downloader");
				data.setDescription("Downloads photos from Facebook of your albums,loved pages or goined groups.Press to Download button from google play now.");
				data.setPackageName("com.fenteno.fbpicdownload");
				data.setIconRes(R.drawable.ic_photo);
				items.add(data);
			}else if (i==4) {
				data.setTitle("Color Wallpaper");
				data.setDescription("More than hundreds of solid color wallpapers.Press to Download button from google play now.");
				data.setPackageName("com.fenteno.colortheme");
				data.setIconRes(R.drawable.ic_colors);
				items.add(data);				
			}
		}
	}
	
	/**
	 * The message is built twice. The builder copy only fills the dialog, and after show() the
	 * message TextView is replaced with a spannable copy.
	 */
	private void showPermissionDialog(){
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(buildPermissionMessage());
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is stored as soon as Ok is pressed, before the user answers the
						// system prompt. After that, onCreate goes straight to initViews even if
						// the permission was denied.
						ActivityCompat.requestPermissions(StartActivity.this, 
								StartActivity.this.permissions, 100);
						PermissionPrefs.setPermissionGranted(context, true);
					}
				});
		android.support.v7.app.AlertDialog alert = builder.create();
		alert.show();
		
		// With cancelling turned off, the only way out is Ok, which always starts the permission
		// request.
		alert.setCancelable(false);
		// The message view exists only after show(), which is why this lookup and
		// setMovementMethod come after it. LinkMovementMethod is what makes the URLSpan respond to
		// taps.
		TextView textView1 = (TextView) alert.findViewById(android.R.id.message);
		textView1.setMovementMethod(LinkMovementMethod.getInstance());
		// URLSpan in the text used to register the clicking of urls 
		textView1.setText(buildPermissionMessage(), TextView.BufferType.SPANNABLE);
	
	
	}
	
/**
 * Each span covers only the text appended just before it. Because the flag is
 * SPAN_EXCLUSIVE_EXCLUSIVE, later appends do not widen it.
 */
private SpannableStringBuilder buildPermissionMessage(){
		
		SpannableStringBuilder dlgText=new SpannableStringBuilder();
		dlgText.append("PERMISSIONS REQUIRED");
		
		//Making some changes to above string
		
		//This part is for bold
        dlgText.setSpan(new StyleSpan(Typeface.BOLD), 0, dlgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
		// and line separator
        dlgText.append("\n");
        dlgText.append("Video Downloader access to the following.");
        dlgText.append("\n");
        dlgText.append("\n");
		
		dlgText.append("Media & Storage");
		// "Media & Storage" is 15 characters, so length()-15 to length() makes just that heading
		// bold italic.
		dlgText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), dlgText.length()-15, dlgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		dlgText.append("\n");
		
		dlgText.append("Allowing Video Downloader to access your SD Card to save your facebook videos, and play in future.");
		
		dlgText.append("\n");
		dlgText.append("\n");

		dlgText.append("Privacy Policy");
		// "Privacy Policy" is 14 characters, so only that phrase becomes the clickable link.
		dlgText.setSpan(new URLSpan("http://www.exampledev.example/privacy/fvd.html"), dlgText.length()-14, dlgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return dlgText;
	}
	
	/**
	 * Holds one promoted app. The adapter reads the title and icon, and showItemDialog reads the
	 * title, description and package name.
	 */
	private class StartItem{
		String title;
		String description;
		int iconRes;
		String packageName;
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param iconRes the iconRes to set
		 */
		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}
		/**
		 * @param description the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}
		/**
		 * @return the iconRes
		 */
		public int getIconRes() {
			return iconRes;
		}
		/**
		 * @param packageName the packageName to set
		 */
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		/**
		 * @return the packageName
		 */
		public String getPackageName() {
			return packageName;
		}
		
		
	}
	
	private class ViewHolder{
		TextView title;
		ImageView icon;
	}
	
	/**
	 * Binds StartItem entries to row_start cells in the grid.
	 */
	private class ItemAdapter extends ArrayAdapter<StartItem>{
		
		private Context context;
		
		public ItemAdapter(Context context, int resource,
				List<StartItem> objects) {
			super(context, resource, objects);
			this.context=context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// New rows get their title and icon views looked up once and stored in a ViewHolder
			// tag. Recycled rows reuse that tag instead of calling findViewById again.
			ViewHolder holder = null;
			if (row == null) 
			{
				try {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.row_start, parent, false);
					holder = new ViewHolder();
					holder.title = (TextView) row.findViewById(R.id.textView1);
					holder.icon=(ImageView) row.findViewById(R.id.imageView1);
					row.setTag(holder);
				} catch (Exception e) {
					System.out.println(e);
				}
			} else 
			{
				holder = (ViewHolder) row.getTag();
				
			}
			
			// This reads the outer items list directly. That is the same list handed to super, so
			// positions match getItem.
			holder.title.setText(items.get(position).getTitle());
			holder.icon.setImageResource(items.get(position).getIconRes());
			
			return row;
		}
		
	}
	
	protected void showItemDialog(final StartItem item) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(item.getTitle());
		builder.setMessage(item.getDescription());
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store page for the tapped item's package.
				Uri uri=Uri.parse("market://details?id=" +item.getPackageName());
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				// Without an app for the market: scheme nothing happens.
				try {
					StartActivity.this.startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
				}
			}
		});
		
		AlertDialog alert=builder.create();
		alert.show();
	}
	
    /**
     * Returns true only when every entry is granted. With the single permission here, a count of 0
     * against a length of 1 gives false. False also shows an indefinite snackbar at the top, whose
     * Allow action requests the permission again with code 100.
     */
    public boolean hasPermissions(Activity context,String[] permissions) {
        int grantedCount=0;

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                grantedCount++;
            }
        }
        // An empty array gives 0 == 0, so the method returns true without showing the snackbar.
        if (grantedCount == permissions.length) {
            return true;
        }
        //show snackbar at the top in case permission not granted
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please allow storage permission to download videos", Snackbar.LENGTH_INDEFINITE)
            .setAction("Allow", new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                ActivityCompat.requestPermissions(StartActivity.this,StartActivity.this.permissions,100);
              }
            });

        View sbView = snackbar.getView();
        // The cast assumes the snackbar view sits in a FrameLayout. Setting gravity to TOP moves
        // it from its default bottom position.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        snackbar.show();
        return false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden, and onCreateOptionsMenu adds no items.
		getSupportActionBar().hide();
		setContentView(R.layout.activity_start);
		context=this;
		// hasPermissions runs first, so when the permission is missing its snackbar appears even
		// if the stored flag sends control to initViews.
		if(!hasPermissions(this,permissions) && !PermissionPrefs.isPermissionGranted(this)){
			showPermissionDialog();
		}else{
			initViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                          int[] grantResults) {
	    switch (requestCode) {
	        case 100:
	          // The values in grantResults are never read. Whether the user allowed or denied, the
	          // activity restarts, and the new onCreate decides from hasPermissions and the stored
	          // flag.
	          if (permissions.length == grantResults.length) {// If request is cancelled, the result arrays are empty.
	        	  // finish() followed by starting StartActivity replaces this instance with a
	        	  // fresh one, so the screen is built again from scratch.
	        	  finish();
	              startActivity(new Intent(this,StartActivity.class));
	          }
			break;
	    }
	}

}
