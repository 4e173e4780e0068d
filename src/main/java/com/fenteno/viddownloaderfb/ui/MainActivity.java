/*
 * Home screen: a menu of eleven sections plus a login panel showing the profile name and picture.
 * Logging in goes through a WebView dialog on the mobile site. Once it reaches the home or
 * phone-confirm page, its cookies are stored under "isToLogin" and LoginCheckTask scrapes the name
 * and picture into the "profileName" and "profilePic" preferences, which updateProfileView reads
 * to draw the panel. Logging out overwrites the site's cookies, empties those preferences and
 * clears AppDatabase, and on the first launch an existing session is logged out once.
 * loginAttempts and loginSucceeded carry results from the background profile fetch to the main
 * thread.
 */
package com.fenteno.viddownloaderfb.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.adapter.MenuAdapter;
import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.helper.AdBannerSizer;
import com.fenteno.viddownloaderfb.helper.ToastHelper;
import com.fenteno.viddownloaderfb.utils.LoginHelper;
import com.fenteno.viddownloaderfb.uihelp.HelpBrowseActivity;
import com.fenteno.viddownloaderfb.utils.NetworkChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {
    private TextView profileNameView;
    private ImageView profileImage;
    private RelativeLayout loginPanel;
    private Button loginButton;
    private ImageView expandButton;
    /**
     * Set by fetchProfile when a name and picture were saved; onPostExecute shows the success
     * toast once and then resets it.
     */
    private boolean loginSucceeded = false;
    /**
     * Counts successful profile fetches; 0 makes LoginCheckTask show its dialog and 1 makes it run
     * once more.
     */
    private int loginAttempts = 0;
    /**
     * Shared by LoginCheckTask and LogoutTask; each task that shows a dialog replaces the field
     * with its own.
     */
    private ProgressDialog progressDialog;


    /**
     * Wires the login button and the two views that open and close the login panel; onCreate calls
     * it after the views are looked up.
     */
    private void setupClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper helper = new LoginHelper();
                // With no stored session the login WebView opens; with one, the button text
                // decides: anything but "Login" logs out, while "Login" only redraws the profile
                // panel.
                if (helper.needsLogin(MainActivity.this)) {
                    showLoginDialog();
                } else {
                    String status = loginButton.getText().toString();

                    if (!status.equals("Login")) {
                        new LogoutTask().execute();
                    } else {
                        updateProfileView();
                    }
                }
            }
        });

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // expandButton and loginPanel are shown one at a time: opening the panel hides the
                // button, and a tap on the panel reverses this.
                if (!loginPanel.isShown()) {
                    loginPanel.setVisibility(View.VISIBLE);
                    expandButton.setVisibility(View.GONE);
                }
            }
        });

        loginPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPanel.isShown()) {
                    loginPanel.setVisibility(View.GONE);
                    expandButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void logout() {
        // The cookie writes, preference edits and view updates are posted to the main thread,
        // because this method is called from LogoutTask's background thread and views may only be
        // changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each cookie of the site the session is read from is overwritten with an empty
                // value rather than removed.
                CookieManager.getInstance().setCookie("https://m.facebook.com", "lu=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "datr=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "fr=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "xs=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "csm=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "s=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "m_user=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "m_pixel_ratio=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "wd=");
                CookieManager.getInstance().setCookie("https://m.facebook.com", "wd=");


                // Logout writes empty strings rather than removing keys; updateProfileView treats
                // an empty name or picture URL as none.
                SharedPreferences.Editor editor = getSharedPreferences("profileName", MODE_PRIVATE).edit();
                editor.putString("profileName", "");
                editor.commit();


                SharedPreferences.Editor editor2 = getSharedPreferences("profilePic", MODE_PRIVATE).edit();
                editor2.putString("profilePic", "");
                editor2.commit();
                loginButton.setText("Login");
                profileImage.setImageBitmap(null);
                updateProfileView();

                // Empties the session cookies that the login dialog stored under this key.
                SharedPreferences.Editor firsttime = getSharedPreferences("isToLogin", MODE_PRIVATE).edit();
                firsttime.putString("isToLogin", "");
                firsttime.commit();

                // Clears the local database through AppDatabase, so a screen such as LikesActivity
                // finds its table empty and fetches again after the next login.
                new AppDatabase(MainActivity.this).clearAll();

            }
        });
    }

    private void showLoginDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View myview = li.inflate(R.layout.dialog_login, null, false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(myview);
        dialog.setTitle("Preparing login");

        // Looked up through the dialog after setContentView, because the WebView is in the
        // dialog's layout, not the activity's.
        WebView webView = (WebView) dialog.findViewById(R.id.webV);
        dialog.show();

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page other than the home page keeps the dialog open, retitled to
                // ask the user to finish logging in.
                if (!url.contains("home.php")) {
                    dialog.setTitle("Please finalising login first");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reaching home.php or confirmphone.php counts as a completed login: the cookies
                // for that URL are stored under isToLogin, the profile check starts and the dialog
                // closes. Any other page, such as the login form, passes through unchanged.
                if (url.contains("home.php")) {
                    String cookies = CookieManager.getInstance().getCookie(url);

                    SharedPreferences.Editor editor = getSharedPreferences("isToLogin", MODE_PRIVATE).edit();
                    editor.putString("isToLogin", cookies);
                    editor.commit();
                    new LoginCheckTask().execute();
                    dialog.dismiss();
                    dialog.hide();
                } else if (url.contains("confirmphone.php")) {
                    String cookies1 = CookieManager.getInstance().getCookie(url);
                    SharedPreferences.Editor editor = getSharedPreferences("isToLogin", MODE_PRIVATE).edit();
                    editor.putString("isToLogin", cookies1);
                    editor.commit();
                    new LoginCheckTask().execute();
                    dialog.dismiss();
                    dialog.hide();
                }

            }


        });

        webView.loadUrl("https://m.facebook.com");
    }

    /**
     * Runs on LoginCheckTask's background thread. It fetches the home page with the WebView's
     * cookies and saves the first matching image's alt text and src as the profile name and
     * picture.
     */
    private void fetchProfile() {
        try {

            String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
            // Without cookies no request is made, and loginAttempts and loginSucceeded keep their
            // values.
            if (cookies != null) {
                Document doc = Jsoup.connect("https://m.facebook.com/home.php").userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0").timeout(3000).header("Cookie", cookies).get();
                Elements es = doc.select("img[src*=.jpg]");
                for (Element element : es) {
                    String imageUrl = element.attr("src");
                    // select("img") on an img includes the element itself, so this reads its own
                    // alt; jsoup gives an empty string, not null, for a missing attribute, so the
                    // first .jpg image is always the one taken.
                    String name = element.select("img").attr("alt");
                    if (name != null && imageUrl != null) {
                        SharedPreferences.Editor editor1 = getSharedPreferences("profileName", MODE_PRIVATE).edit();
                        editor1.putString("profileName", name);
                        editor1.commit();


                        SharedPreferences.Editor editor2 = getSharedPreferences("profilePic", MODE_PRIVATE).edit();
                        editor2.putString("profilePic", imageUrl);
                        editor2.commit();
                        // The count drives LoginCheckTask: the first success makes loginAttempts
                        // 1, which triggers exactly one rerun.
                        loginAttempts++;
                        loginSucceeded = true;
                        break;
                    }

                }

            }
        } catch (IOException e) {
            // On an IOException the preferences stay unchanged, so the following updateProfileView
            // shows whatever was stored before.
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored name and picture URL and decides whether the login panel or the expand
     * button is shown.
     */
    private void updateProfileView() {
        SharedPreferences profileNamePref = getSharedPreferences("profileName", MODE_PRIVATE);
        String profileName = profileNamePref.getString("profileName", "");

        profileNameView.setText(profileName);


        // With a login needed and no stored name, the panel opens. In every other case it is
        // collapsed, the button reads "Logout" and a non-empty picture URL is loaded.
        if (new LoginHelper().needsLogin(MainActivity.this)) {
            if (profileName.equals("")) {
                expandButton.setVisibility(View.GONE);
                loginPanel.setVisibility(View.VISIBLE);
            } else {
                expandButton.setVisibility(View.VISIBLE);
                loginPanel.setVisibility(View.GONE);
                SharedPreferences profilePicPath = getSharedPreferences("profilePic", MODE_PRIVATE);
                // The default applies only when the key was never written; the empty string logout
                // writes skips the load below.
                String profileImageUrl = profilePicPath.getString("profilePic", "mnt/sdcard");
                loginButton.setText("Logout");
                if (profileImageUrl != null) {
                    if (profileImageUrl.length() > 0) {
                        // Picasso shows ic_user while loading or on error and fits the image to
                        // the view's size.
                        Picasso.with(this).load(profileImageUrl).placeholder(R.drawable.ic_user).error(R.drawable.ic_user).fit().into(profileImage);
                    }
                }
            }
        } else {
            expandButton.setVisibility(View.VISIBLE);
            loginPanel.setVisibility(View.GONE);
            SharedPreferences profilePicPath = getSharedPreferences("profilePic", MODE_PRIVATE);
            String profileImageUrl = profilePicPath.getString("profilePic", "mnt/sdcard");
            loginButton.setText("Logout");
            if (profileImageUrl != null) {
                if (profileImageUrl.length() > 0) {
                    Picasso.with(this).load(profileImageUrl).placeholder(R.drawable.ic_user).error(R.drawable.ic_user).fit().into(profileImage);
                }
            }
        }

    }

    /**
     * Runs once per install: the firstTime flag reads false until it is written below.
     */
    private void runFirstTimeSetup() {
        SharedPreferences pref = getSharedPreferences("firstTime", MODE_PRIVATE);
        Boolean isFirst = pref.getBoolean("firstTime", false);
        if (!isFirst) {


            // An existing session found on the first launch is logged out.
            if (!new LoginHelper().needsLogin(MainActivity.this)) {
                new LogoutTask().execute();
            }


            // The flag is written right after the logout task starts, without waiting for it, so
            // this block cannot run again on a later launch.
            SharedPreferences.Editor firsttime = getSharedPreferences("firstTime", MODE_PRIVATE).edit();
            firsttime.putBoolean("firstTime", true);
            firsttime.commit();
        }
    }

    /**
     * Positions 0 to 10 here must match the cases in openSection; adding or moving a title means
     * moving its case as well.
     */
    public List<String> getMenuTitles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 11; i++) {
            switch (i) {
                case 0:
                    titles.add("My Videos");
                    break;
                case 1:
                    titles.add("News Feed");
                    break;
                case 2:
                    titles.add("Browse");
                    break;
                case 3:
                    titles.add("Friends");
                    break;
                case 4:
                    titles.add("Like Pages");
                    break;
                case 5:
                    titles.add("Joined Group");
                    break;
                case 6:
                    titles.add("Search");
                    break;
                case 7:
                    titles.add("Favorite");
                    break;
                case 8:
                    titles.add("Downloading");
                    break;
                case 9:
                    titles.add("Downloads");
                    break;
                case 10:
                    titles.add("Recommended");
                    break;
            }
        }

        return titles;
    }

    /**
     * Maps a menu position to its screen. Positions 0 to 8 need a connection and show a
     * no-internet toast without one; 9 and 10 open offline.
     */
    public void openSection(int i) {
        switch (i) {
            case 0:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, MyProfileVideosActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 1:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, NewsFeedActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 2:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, HelpBrowseActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 3:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, FriendsList.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 4:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, LikesActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 5:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, JoinedGroupActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 6:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, SearchPeoplePageGroupActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 7:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 8:
                if (new NetworkChecker().isConnected(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, DownloadingActivity.class));
                } else {
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 9:
                startActivity(new Intent(MainActivity.this, DownloadsActivity.class));
                break;
            case 10:
                startActivity(new Intent(MainActivity.this, RecommendedActivity.class));
                break;
        }


        // An open login panel is collapsed after any menu choice, whether or not a screen was
        // opened.
        if (loginPanel.isShown()) {
            loginPanel.setVisibility(View.GONE);
            expandButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView listView = (ListView) findViewById(R.id.listViewMan);

        getSupportActionBar().hide();
        // These fields are looked up before updateProfileView and setupClickListeners, which both
        // use them.
        profileImage = (ImageView) findViewById(R.id.imgP);
        expandButton = (ImageView) findViewById(R.id.imgDown);
        profileNameView = (TextView) findViewById(R.id.txtProfileName);
        loginButton = (Button) findViewById(R.id.btnLog);
        loginPanel = (RelativeLayout) findViewById(R.id.rel);
        updateProfileView();
        setupClickListeners();
        new AppDatabase(MainActivity.this).initialize();
        List<String> titles = getMenuTitles();
        listView.setAdapter(new MenuAdapter(MainActivity.this, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSection(position);

            }
        });

        AdBannerSizer.setAdHeight(MainActivity.this);


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Runs last, after the views that a first-launch logout redraws have been looked up.
        runFirstTimeSetup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity2, menu);
        return true;
    }

    /**
     * No item is handled here; every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running then finds its dialog dismissed instead of a window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Checks the login by fetching the profile on a background thread, then redraws the panel on
     * the main thread.
     */
    private class LoginCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Only the first check shows a dialog; a rerun finds it already dismissed. Until a
            // dialog is shown the field is null, which is why onPostExecute checks for null.
            if (loginAttempts == 0) {
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage("Please wait..");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            fetchProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            // After the first successful fetch, run the check once more.
            if (loginAttempts == 1) {

                // Setting 2 before the rerun stops a chain: a successful rerun counts to 3, which
                // is neither the 0 that shows a dialog nor the 1 that reruns. A failed first check
                // leaves 0, so there is no rerun.
                loginAttempts = 2;
                new LoginCheckTask().execute();
            }


            // Redraws from whatever fetchProfile stored, after both the first check and the rerun.
            updateProfileView();


            // Reset after the toast, so a later check shows it only if that check succeeded as
            // well.
            if (loginSucceeded == true) {
                new ToastHelper().showToast(MainActivity.this, getString(R.string.login_successfully));
                loginSucceeded = false;
            }
        }

    }

    /**
     * Shows a dialog while logout runs; logout itself posts all its work to the main thread.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Logout,please wait..");
            progressDialog.setIndeterminate(true);
            // Unlike the login check's dialog, this one is left cancelable.
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            logout();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
        }

    }
}
