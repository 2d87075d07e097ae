/*
 * Robolectric tests of how the app starts and what the landing screen offers. Launched from the
 * splash screen, a signed-out user reaches the landing screen and a signed-in user reaches the
 * feed. The landing buttons start the login, register and Facebook sign-in screens. Each test
 * first starts the test servers through Host, and startFromLauncher is the shared way to launch
 * the splash screen and catch the activity it hands off to.
 */
package gr.evbetro.greeksdoeatbetter;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.LandingActivity;
import gr.evbetro.greeksdoeatbetter.activities.LoginActivity;
import gr.evbetro.greeksdoeatbetter.activities.RegisterActivity;
import gr.evbetro.greeksdoeatbetter.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    /**
     * Builds the splash screen through its full Robolectric lifecycle with setup(). It then
     * returns the next activity the splash screen starts, waiting at most 15000 ms for it.
     */
    private Activity startFromLauncher() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Host.awaitNextActivity(splash, 15000);
    }

    @Test
    public void signedOutStartReachesLanding() {
        assertTrue(startFromLauncher() instanceof LandingActivity);
    }

    @Test
    public void signedInStartReachesFeed() {
        // The nanoTime suffix keeps the address unique, so this registration cannot collide with
        // accounts already on the shared server.
        Host.registerAndSignIn("start-" + System.nanoTime() + "@example.com", "secret1");
        assertTrue(startFromLauncher() instanceof FeedActivity);
    }

    @Test
    public void landingOffersLoginRegisterAndFacebook() {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();

        landing.findViewById(R.id.btn_landing_login).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so each click's
        // intent is used up before the next click is checked.
        assertEquals(LoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        landing.findViewById(R.id.btn_landing_register).performClick();
        Intent register = shadowOf(landing).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // Registering from the landing screen must not carry a Facebook account extra; an intent
        // with no extras at all also counts as carrying none.
        assertTrue(register.getExtras() == null || !register.hasExtra(RegisterActivity.EXTRA_FACEBOOK_ACCOUNT));

        landing.findViewById(R.id.btn_landing_facebook).performClick();
        Intent facebook = shadowOf(landing).getNextStartedActivity();
        // The target is compared by its class name string, because that activity class is not
        // imported here.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }
}
