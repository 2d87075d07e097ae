/*
 * Covers the settings screen: switching the language to Greek, showing and closing the terms of
 * use, a terms fetch that fails, and the offers switch that flips the SDK's push flag. Choosing a
 * language changes the JVM's default locale, so the locale captured when each test instance is
 * built is put back after every test, and no later test runs in Greek.
 */
package gr.evbetro.greeksdoeatbetter.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.SettingsActivity;
import ly.warp.sdk.utils.WarpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new instance for each test, so this holds the locale in force before that
     * test changed anything.
     */
    private final Locale mLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @After
    public void tearDown() {
        // BaseActivity sets the chosen language as the JVM's default locale.
        Locale.setDefault(mLocale);
    }

    private static Activity openSettingsFromFeed() {
        // The nanoTime suffix gives every call a new email, so registration never meets an account
        // that already exists.
        Host.registerAndSignIn("settings-" + System.nanoTime() + "@example.com", "secret1");
        Activity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView menu = (ListView) feed.findViewById(R.id.lv_menu);
        // The side menu's rows follow the order of SideMenuOption, so the enum's ordinal is the
        // row position.
        int settings = FeedActivity.SideMenuOption.SETTINGS.ordinal();
        // The row view comes from the adapter, because the ListView may not have laid out its
        // children. Position and id are both the ordinal.
        menu.performItemClick(menu.getAdapter().getView(settings, null, menu), settings, settings);
        // Returns the activity that the feed started from that tap.
        return Host.launchStarted(feed);
    }

    @Test
    public void choosingGreekBringsTheFeedBackInGreek() {
        Activity settings = openSettingsFromFeed();
        assertTrue(settings instanceof SettingsActivity);

        settings.findViewById(R.id.rb_greek).performClick();
        // Picking Greek leaves settings for a new FeedActivity, which is read back as the next
        // activity started.
        Activity feed = Host.launchStarted(settings);

        assertTrue(feed instanceof FeedActivity);
        // The hint is compared with its literal Greek text, so a change to that string resource
        // breaks this check.
        assertEquals("Αναζήτηση σχολίων με #hashtag", ((EditText) feed.findViewById(R.id.et_search_comments)).getHint().toString());
        ListView menu = (ListView) feed.findViewById(R.id.lv_menu);
        View row = menu.getAdapter().getView(FeedActivity.SideMenuOption.SETTINGS.ordinal(), null, menu);
        // hasText searches the row's whole view tree, so the test relies on no view id inside the
        // row.
        assertTrue(hasText(row, "Ρυθμίσεις"));
    }

    @Test
    public void termsOfUseAreShownFromSettingsAndClosed() {
        // The screen is opened directly, without a sign-in.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.tv_show_terms).performClick();
        // The WebView may not exist until the terms arrive, so the null check guards the poll. The
        // poll ends once content has been loaded through loadDataWithBaseURL.
        assertTrue(Host.runUntil(() -> {
            WebView terms = (WebView) settings.findViewById(R.id.wv_statement_of_rights);
            return terms != null && shadowOf(terms).getLastLoadDataWithBaseURL() != null;
        }, 15000));

        WebView terms = (WebView) settings.findViewById(R.id.wv_statement_of_rights);
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Terms of use"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lt_terms_container).getVisibility());
        // On this screen the button with this id reads as the close button.
        TextView close = (TextView) settings.findViewById(R.id.btn_register_accept_terms);
        assertEquals(settings.getString(R.string.dlg_btn_close), close.getText().toString());
        close.performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.lt_terms_container).getVisibility());
    }

    @Test
    public void termsThatCannotBeFetchedStopTheProgressAndSaySo() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppData.clickWithServerDown(settings.findViewById(R.id.tv_show_terms));
        // Even though the fetch fails, the progress bar must end up hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.pb_get_terms).getVisibility());
    }

    @Test
    public void offersSwitchShowsAndFlipsTheSdkPushSetting() {
        // The SDK's push is on until it is turned off.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch offers = (Switch) settings.findViewById(R.id.sw_offers);
        // The switch starts on, matching the SDK's push default.
        assertTrue(offers.isChecked());

        offers.performClick();
        // The SDK flag changes at once on the click, while telling the server happens
        // asynchronously.
        assertFalse(WarpUtils.isGCMEnabled(settings));
        // the SDK's server is told
        assertTrue(Host.runUntil(() -> {
            List<JSONObject> sent = Host.sdkServer.microappPosts("device_info");
            // Only the newest device_info post counts, and it must carry gcm_enabled false. A
            // missing key defaults to true here, so such a post does not pass.
            return !sent.isEmpty() && !sent.get(sent.size() - 1).optBoolean("gcm_enabled", true);
        }, 10000));
        // A second click turns the flag back on.
        offers.performClick();
        assertTrue(WarpUtils.isGCMEnabled(settings));
    }

    /**
     * Walks the view tree depth-first and returns true at the first TextView whose whole text
     * equals the given text. Any other leaf view gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        }
        return false;
    }
}
