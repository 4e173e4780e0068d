package com.fenteno.viddownloaderfb.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.FriendsAdapter;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.model.FavoriteItem;
import com.fenteno.viddownloaderfb.model.PageLink;
import com.fenteno.viddownloaderfb.utils.AdManager;
import com.fenteno.viddownloaderfb.utils.LoginHelper;
import com.fenteno.viddownloaderfb.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Lists people, pages and groups by scraping the mobile search HTML with the WebView's login
 * cookies. The footer button loads further result pages.
 */
public class SearchPeoplePageGroupActivity extends
		AppCompatActivity {
	private SearchView	searchView;
	private String	searchUrl	=
											"https://m.facebook.com/search/?search=Search&search_source=top_nav&query=";

	private List<FavoriteItem> pages;
	/**
	 * Results read by the running task; onPostExecute moves them into pages on the main thread,
	 * so the list the adapter shows changes only there.
	 */
	private List<FavoriteItem> newPages = new ArrayList<FavoriteItem>();
	private boolean loadFailed = false;
	private ProgressDialog dialog;
	private FriendsAdapter adapter;
	private ListView				listView;
	private Button					loadMoreButton;
	/**
	 * Stays 0 until the first SearchTask finishes and builds the adapter. After that, tasks only
	 * notify it, because the adapter wraps the same pages list.
	 */
	private int						adapterReady	= 0;
	private List<PageLink> searchLinks;
	/**
	 * Counts recursive "See More Results" follows within one load; each task starts it from 0.
	 */
	private int				depth					= 0;

	private void setupSearchView(Menu menu) {
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		searchView.setIconified(false);
		TextView searchTextView =
				(TextView) searchView.findViewById(R.id.search_src_text);
		searchTextView.setHint("search pages,group,people");

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Whichever event comes first, the first submit or the first text change, is consumed
			// and returns true without searching. Both callbacks share this one flag.
			private boolean	firstChange	= true;

			@Override
			public boolean onQueryTextSubmit(String query) {

				if (firstChange) {
					firstChange = false;
					return true;
				} else {
					SearchPeoplePageGroupActivity.this.getWindow()
							.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					if(new LoginHelper().needsLogin(SearchPeoplePageGroupActivity.this)){
						new LoginHelper().showLoginDialog(SearchPeoplePageGroupActivity.this);
					}else{
						// A new query starts over.
						pages.clear();
						searchLinks.clear();
						depth = 0;
						if (adapter != null) adapter.notifyDataSetChanged();
						new SearchTask(searchUrl + Uri.encode(query)).execute();
					}
				}

				return false;

			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (firstChange) {
					firstChange = false;
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Runs on the SearchTask background thread and appends to newPages and searchLinks. An
	 * IOException ends the walk, is reported when the task ends, and pages fetched before it keep
	 * their results.
	 */
	private void loadSearchPage(String url) {
		org.jsoup.nodes.Document doc;
		try {
			// Sends the WebView session cookies so the search runs as the logged-in user.
			String	cookies		= CookieManager.getInstance().getCookie("https://m.facebook.com");

			doc = Jsoup.connect(url)
					.userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
					.timeout(3000)
					.header("Cookie", cookies)
					.get();

			org.jsoup.select.Elements elemImg = doc.select("img");
			//get the links and label and picture
			
			for(org.jsoup.nodes.Element img:elemImg){
				String imgSrc = img.attr("src");
				// Only images whose src contains ".jpg" count as result thumbnails. The first
				// sibling of the image's parent that holds a link gives the label and URL, so each
				// image adds at most one item.
				if (imgSrc != null && imgSrc.contains(".jpg")) {
					org.jsoup.select.Elements parent = img.parent().siblingElements();
					for (org.jsoup.nodes.Element elem : parent) { // img parent sibling contains a tag which has page
																												// name and url. break after found
						String labelText = null;
						String labelLink = null;
						org.jsoup.nodes.Element link = elem.select("a").first();
						if (link != null) {
							labelText = link.text();
							labelLink = link.attr("href");
						}
						if (labelText != null && labelLink != null) {
							// The href is site-relative, so the host is prefixed.
							newPages.add(new FavoriteItem(labelText, imgSrc, "https://m.facebook.com" + labelLink, false));
							break;
						}
					}
				}
			}
			
					// search label to load more results
			org.jsoup.select.Elements elemA = doc.getElementsByTag("a");
			for (org.jsoup.nodes.Element elem : elemA) {
				String label = elem.text();
				// Matched by exact English label text, so any other wording finds no next page.
				if (label != null && label.equals("See More Results")) {
					String link = "https://m.facebook.com" + elem.attr("href");
					// Starting from depth 0, pages 2, 3 and 4 are followed (depth 1..3). The link
					// found on page 4 is stored for Load More but not followed, and depth goes back
					// to 0. A chain that ends earlier stores nothing.
					if (depth < 3) {
						depth++;
						loadSearchPage(link);
					} else {
						depth = 0;
						searchLinks.add(new PageLink("https://m.facebook.com" + elem.attr("href"), true));
					}
					break;
				}
			}
	

		} catch (IOException e) {
			loadFailed = true;
		}
	}

	private class SearchTask extends AsyncTask<Void, Void, Void> {
		private String					url;

		public SearchTask(String url) {
			super();
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SearchPeoplePageGroupActivity.this);
			dialog.setMessage("Please wait..");
			dialog.setIndeterminate(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			depth = 0;
			loadFailed = false;
			loadSearchPage(url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			pages.addAll(newPages);
			newPages.clear();
			if (loadFailed) {
				Toast.makeText(SearchPeoplePageGroupActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
			}
			// The adapter is created only here, on the UI thread, after the first load.
			if (adapterReady == 0) {
				adapter = new FriendsAdapter(SearchPeoplePageGroupActivity.this, pages, false);
				listView.setAdapter(adapter);
				adapterReady = 1;
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_people_page_group);
		
		listView = (ListView) findViewById(R.id.lisViewSearch);
		pages = new ArrayList<FavoriteItem>();
		searchLinks = new ArrayList<PageLink>();
		// find videos of friends
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes pages directly. The footer button comes after every item.
				startActivity(new Intent(SearchPeoplePageGroupActivity.this,
						OnlineVideosActivity.class)
						.putExtra("friendsPageUrl", pages.get(position).getUrl())
						.putExtra("Type", "Search"));

			}
		});
		loadMoreButton = new Button(this);
		loadMoreButton.setText("Load More");
		loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
		loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));
		listView.addFooterView(loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the toast when no link exists yet or when the newest link was already
				// used.
				if (!(searchLinks.size() > 0) || !searchLinks.get(searchLinks.size() - 1).isPending()) {
					Toast.makeText(SearchPeoplePageGroupActivity.this,
							"No more search found", Toast.LENGTH_SHORT).show();
					return;
				}
				String link = searchLinks.get(searchLinks.size() - 1).getUrl();
				if (link != null) {
					// Cleared before the task starts so a second tap cannot fetch the same page
					// again.
					searchLinks.get(searchLinks.size() - 1).pending = false;
					new SearchTask(link).execute();
				}
			}
		});
		AdBannerSizer.setAdHeight(this);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		if(AdManager.interstitialAd!=null){
			if(AdManager.interstitialAd.isLoaded()) AdManager.interstitialAd.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 //Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_search_people_page_group, menu);
			setupSearchView(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_refresh) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		MyApplication.getInstance().trackScreen("SeachPeoplePageGroup Activity");
		    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running then finds its dialog dismissed instead of a window that is gone.
		if (dialog != null) dialog.dismiss();
	}
}
