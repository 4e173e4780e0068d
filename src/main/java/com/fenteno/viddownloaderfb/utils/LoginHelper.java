/*
 * Decides from the m.facebook.com cookie whether a login is needed, runs the login in a WebView
 * dialog, and then stores the user's name and picture URL in SharedPreferences. showLoginDialog
 * loads the mobile site. When a navigation to home.php or confirmphone.php starts, it saves the
 * cookies, starts a ProfileFetchTask and dismisses the dialog. The task runs fetchProfile in the
 * background and chains a second fetch, tracked by the loginStep field that all tasks of one
 * LoginHelper share. After that fetch it finishes the context's Activity.
 */
package com.fenteno.viddownloaderfb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.helper.ToastHelper;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 *         This class performs the login to Facebook.
 */
public class LoginHelper {

	/**
	 * Fetches the users profile in async task
	 */
	public class ProfileFetchTask extends AsyncTask<Void, Void, Void> {

		/**
		 * This is created only in onPreExecute at loginStep 0, so it stays null for the chained
		 * fetch.
		 */
		private ProgressDialog progressDialog;
		/**
		 * fetchProfile also uses this context off the main thread to write SharedPreferences.
		 */
		private Context context;

		public ProfileFetchTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog appears only for the first fetch, while loginStep is 0.
			if (loginStep == 0) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Please wait..");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			fetchProfile(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// After the first fetch (0, then 1) a second fetch starts with loginStep 2; only after
			// that second one is the activity finished, so context must be an Activity, and the
			// toast shown once.
			if (loginStep == 0) {
				loginStep = 1;
			}
			if (loginStep == 1) {
				loginStep = 2;
				new ProfileFetchTask(context).execute();
			} else if (loginStep == 2) {
				((Activity) context).finish();

				new ToastHelper().showToast(context, context.getString(R.string.login_successfully));
			}

		}
	}

	/**
	 * The value is kept per LoginHelper instance and never reset. So if a login is repeated on the
	 * same helper, the new task starts at 2: it shows no dialog, fetches once, and finishes the
	 * activity.
	 */
	private int loginStep = 0;

	public boolean needsLogin(Context context) {
		boolean needsLogin = false;
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			// The cookie stays null if there is no CookieManager or no cookie for the host, and
			// both cases return true.
			String cookie = null;
			if (cookieManager != null) {
				cookie = cookieManager.getCookie("https://m.facebook.com");
			}

			if (cookie == null) {
				return true;
			}
			// Cookie pairs are joined with "; ", so splitting on whitespace gives tokens such as
			// "lu=abc;" with the trailing semicolon kept.
			String[] split = cookie.split("\\s+");
			// The default "l" has no "lu=", so when no token matches, the check below sets
			// needsLogin to true.
			String lCookie = "l";

			for (int i = 0; i < split.length; i++) {
				if (split[i].contains("lu=")) {
					lCookie = split[i];
					break;
				}
			}
			// a usable "lu=" cookie means the user is already logged in
			if (lCookie.contains("lu=") && lCookie.length() > 5) {
				// This branch needs a token over five characters: "lu=xy;" (6) passes, while
				// "lu=x;" (5) falls to the else branch.
				needsLogin = false;
			} else {
				needsLogin = true;
			}

		} catch (Exception e) {
			// Any exception leaves needsLogin at its initial false, so a failure here reports that
			// no login is needed.
			e.printStackTrace();
		}
		return needsLogin;
	}

	/**
	 * Fetch profile picture and name of user
	 */
	private void fetchProfile(Context context) {
		Document doc;
		Elements images;
		String url;
		try {
			// This runs on the background thread, and the whole cookie string is sent as the
			// Cookie header so the request carries the WebView's session.
			final String session = CookieManager.getInstance().getCookie(
					"https://m.facebook.com");

			// A timeout after 3000 ms or an HTTP error comes out as an IOException, which is
			// printed and leaves the stored preferences unchanged.
			doc = Jsoup
					.connect("https://m.facebook.com/home.php")
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
					.timeout(3000).header("Cookie", session)
					.get();

			String uName = null;

			// The first img whose src contains .jpg wins. Jsoup's attr() returns an empty string
			// for a missing attribute, so the null check passes and that first match is stored
			// even with an empty alt.
			images = doc.select("img[src*=.jpg]");
			for (Element element : images) {
				url = element.attr("src");
				uName = element.select("img").attr("alt");
				if (uName != null && url != null) {

					// The name and picture URL go into two separate preference files, each keyed
					// by its file name. commit() writes synchronously, which runs here off the
					// main thread.
					SharedPreferences prefs = context.getSharedPreferences(
						"profileName", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor;
					editor = prefs.edit();
					editor.putString("profileName", uName);
					editor.commit();

					SharedPreferences pref = context.getSharedPreferences(
							"profilePic", Context.MODE_PRIVATE);

					editor = pref.edit();
					editor.putString("profilePic", url);
					editor.commit();
					break;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context must be able to host a Dialog, and it is later passed to ProfileFetchTask, whose
	 * post step casts it to Activity.
	 */
	public void showLoginDialog(final Context context) {
		final Dialog dialog;
		LayoutInflater li;
		View view;

		dialog = new Dialog(context);
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.dialog_login, null, false);

		WebView webView;
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.setTitle("Preparing login");
		webView = (WebView) dialog.findViewById(R.id.webV);

		// The dialog is shown before the WebView is configured; loading starts only at loadUrl at
		// the end.
		dialog.show();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Both branches store the cookie string under isToLogin, start a fetch and close
				// the dialog. Every matching navigation starts another ProfileFetchTask on the
				// same helper.
				if (url.contains("home.php")) {
					String cookies = CookieManager.getInstance().getCookie(url);
					SharedPreferences prefs = context.getSharedPreferences(
							"isToLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("isToLogin", cookies);
					editor.commit();

					new ProfileFetchTask(context).execute();
					dialog.dismiss();
					dialog.hide();
				} else if (url.contains("confirmphone.php")) {
					String cookies = CookieManager.getInstance().getCookie(url);
					SharedPreferences prefs = context.getSharedPreferences(
							"isToLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("isToLogin", cookies);
					editor.commit();

					new ProfileFetchTask(context).execute();
					dialog.dismiss();
					dialog.hide();
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Any finished page other than home.php retitles the dialog, including the first
				// page loaded.
				if (!url.contains("home.php")) {
					dialog.setTitle("Please finalising login first");
				}
			}

		});
		webView.loadUrl("https://m.facebook.com");

	}

}
