/*
 * Checks logging in and out from the main screen, a section screen that asks for login when there
 * is no session, and which cookie values count as a session. Phone's login() sets the session
 * cookie, and settle() runs queued background work and main-thread messages before anything is
 * asserted.
 */
package com.fenteno.viddownloaderfb;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.fenteno.viddownloaderfb.database.AppDatabase;
import com.fenteno.viddownloaderfb.model.FavoriteItem;
import com.fenteno.viddownloaderfb.ui.FriendsList;
import com.fenteno.viddownloaderfb.ui.MainActivity;
import com.fenteno.viddownloaderfb.utils.LoginHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Phone {

    @Test
    public void loginShowsTheProfileAndLogoutClearsIt() {
        MainActivity main = open(MainActivity.class);
        Button button = (Button) main.findViewById(R.id.btnLog);
        // While logged out, this first click opens the login dialog that holds the browser.
        button.performClick();

        // The user logs in in the dialog's browser, which lands on home.php.
        WebView browser = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webV);
        login();
        // The test calls the browser client's onPageStarted itself with the home.php address,
        // after login() has set the cookie.
        shadowOf(browser).getWebViewClient().onPageStarted(browser, "https://m.facebook.com/home.php", null);
        // Lets the background work that the callback started finish and deliver its results, so
        // the profile name and button text are checked after it.
        settle();

        assertEquals("Test User", ((TextView) main.findViewById(R.id.txtProfileName)).getText().toString());
        assertEquals("Logout", button.getText().toString());
        assertEquals(main.getString(R.string.login_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSharedPreferences("isToLogin", 0).getString("isToLogin", "").contains("lu="));

        // A saved friend row means the final count can show that logging out empties the Friends
        // table.
        new AppDatabase(main).saveItems(Collections.singletonList(new FavoriteItem("Zoe", "z.jpg", "u", false)), "Friends");
        // The button now reads Logout, so this same click logs out.
        button.performClick();
        settle();

        assertTrue(new LoginHelper().needsLogin(main));
        // The profile name is stored as an empty string rather than removed; a removed key would
        // give the null default.
        assertEquals("", main.getSharedPreferences("profileName", 0).getString("profileName", null));
        assertEquals("Login", button.getText().toString());
        assertEquals(0, new AppDatabase(main).getCount("Friends"));
    }

    @Test
    public void aSectionAsksForLoginInsteadOfFetching() {
        FriendsList friends = open(FriendsList.class);
        settle();

        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webV));
        // No Friends rows are saved when the screen asks for login.
        assertEquals(0, new AppDatabase(friends).getCount("Friends"));
    }

    @Test
    public void onlyAUsableLuCookieIsASession() {
        LoginHelper helper = new LoginHelper();
        MainActivity main = open(MainActivity.class);
        assertTrue(helper.needsLogin(main));
        // A lu cookie with an empty value still needs login, while login()'s non-empty value below
        // does not.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "lu=; path=/");
        assertTrue(helper.needsLogin(main));
        login();
        assertFalse(helper.needsLogin(main));
    }
}
