/*
 * Tests signing in from the landing screen and signing out from the feed's side menu, against
 * servers started by Host. The login test plays the system's part for a result-returning launch.
 * Screens.launchForResult builds LoginActivity from the intent the landing screen started and
 * keeps that request. Screens.returnResult later hands the login result back to the landing
 * screen, which should then start the feed. The logout test checks that the profile and the stored
 * e-mail are cleared and that the landing screen stays open.
 */
package gr.evbetro.greeksdoeatbetter.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.LandingActivity;
import gr.evbetro.greeksdoeatbetter.activities.LoginActivity;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // UserProfile is a singleton that outlives a single test, so without this a sign-in left
        // by an earlier test would make the app start signed in.
        UserProfile.getInstance().logout();
    }

    @Test
    public void logInFromLandingOpensTheFeed() {
        String email = "login-" + System.nanoTime() + "@example.com";
        // The account is created through Host and then signed out, so the UI login below uses a
        // real account from a known, signed-out state.
        Host.registerAndSignIn(email, "secret1");
        UserProfile.getInstance().logout();

        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Screens.click(landing, R.id.btn_landing_login);
        // A one-element array used as an out-parameter: launchForResult stores the request intent
        // in it, and returnResult needs that intent later.
        Intent[] request = new Intent[1];
        LoginActivity login = Screens.launchForResult(landing, LoginActivity.class, request);

        // The button waits for both fields.
        Screens.type(login, R.id.et_login_username, email);
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        Screens.type(login, R.id.et_login_password, "wrong1");
        Screens.click(login, R.id.btn_login);
        // A wrong password must end in this exact dialog text, and the login screen must stay
        // open.
        AppData.awaitDialog("Wrong e-mail or password.");
        assertFalse(login.isFinishing());

        // Screens.type uses setText, so the wrong password is replaced rather than appended to.
        Screens.type(login, R.id.et_login_password, "secret1");
        Screens.click(login, R.id.btn_login);
        // Sign-in goes to the server asynchronously; runUntil reports whether the screen began
        // finishing within 20 seconds.
        assertTrue(Host.runUntil(login::isFinishing, 20000));
        Screens.returnResult(login, landing, request[0]);

        // Once the landing screen receives the login result, it must start the feed.
        assertEquals(FeedActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserProfile.getInstance().isLoggedIn());
        assertEquals(email, UserProfile.getInstance().getEmail());
    }

    @Test
    public void logOutFromTheFeedMenuGoesBackToLanding() {
        Host.registerAndSignIn("logout-" + System.nanoTime() + "@example.com", "secret1");
        Activity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();

        Screens.click(feed, R.id.btn_toolbar_menu);
        ListView menu = feed.findViewById(R.id.lv_menu);
        // The row position comes from the enum's ordinal; the next assertion confirms that the
        // adapter holds LOGOUT at that same position, so the click hits the right row.
        int logout = FeedActivity.SideMenuOption.LOGOUT.ordinal();
        assertEquals(FeedActivity.SideMenuOption.LOGOUT, menu.getAdapter().getItem(logout));
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // recycle.
        menu.performItemClick(menu.getAdapter().getView(logout, null, menu), logout, logout);

        assertTrue(feed.isFinishing());
        // Host.launchStarted builds the activity that the finishing feed started.
        Activity landing = Host.launchStarted(feed);
        assertTrue(landing instanceof LandingActivity);
        assertFalse(UserProfile.getInstance().isLoggedIn());
        // Logging out also clears the e-mail kept in preferences.
        assertEquals("", PrefsUtils.getUserEmail());
        // Signed out, the landing screen stays.
        Host.runUntil(() -> false, 200);
        assertFalse(landing.isFinishing());
    }
}
