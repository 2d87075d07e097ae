/*
 * Drives RegisterActivity one step at a time. The steps swap views inside the same activity, and
 * several parts arrive asynchronously from the test servers: the terms, the city suggestions and
 * the picture upload. Each helper therefore waits for the views of the step it needs. Step 1 needs
 * accepted terms, names, an e-mail, a sex, the password twice and a city picked from the
 * suggestions. Step 2 needs a gallery picture, answered through Screens.pickPictureFromGallery,
 * and a description. Step 3 keeps Finish disabled with four interests and enables it once a fifth
 * is chosen. Editing a profile reuses steps 1 to 3 without the terms.
 */
package gr.evbetro.greeksdoeatbetter.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.LandingActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.activities.RegisterActivity;
import gr.evbetro.greeksdoeatbetter.io.models.FacebookAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration in three steps, from the landing screen or from a Facebook profile, and editing one's own profile through the same steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        // Starts servers, then logs out the shared UserProfile singleton, so every test begins
        // signed out.
        Host.startServers();
        UserProfile.getInstance().logout();
    }

    /**
     * Casts the view so that the tests can read its shown text.
     */
    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** Accepts the terms once they have arrived. */
    private static void acceptTerms(Activity register) {
        // The accept button may not exist at all until the terms load, so it is checked for null
        // before isEnabled; the wait lasts up to 20 seconds.
        assertTrue(Host.runUntil(() -> register.findViewById(R.id.btn_register_accept_terms) != null
                && register.findViewById(R.id.btn_register_accept_terms).isEnabled(), 20000));
        Screens.click(register, R.id.btn_register_accept_terms);
        // After accepting, waits up to 5 seconds for the first-name field of step 1 to appear.
        Host.runUntil(() -> register.findViewById(R.id.et_register_first_name) != null, 5000);
    }

    private static void chooseSex(Activity register, int button) {
        Screens.click(register, R.id.btn_register_sex);
        // The sex button opens a popup window, not a dialog, so the latest popup is read from the
        // application's shadow; the given button id picks the choice inside it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** Step 2: a picture from the gallery and a description; without them Continue stays on the step. */
    private static void photoAndDescription(Activity register, String description) throws Exception {
        assertTrue(Host.runUntil(() -> register.findViewById(R.id.et_register_description) != null, 5000));
        // With nothing filled in, Continue is clicked and 100 ms are let pass; the step-3 grid
        // must still be absent, meaning the activity stayed on step 2.
        Screens.click(register, R.id.btn_register_continue);
        Host.runUntil(() -> false, 100);
        assertNull(register.findViewById(R.id.gv_product_categories));

        Screens.click(register, R.id.btn_profile_pic);
        Screens.pickPictureFromGallery(register);
        View continueButton = register.findViewById(R.id.btn_register_continue);
        View progress = register.findViewById(R.id.pb_image_upload);
        // The upload counts as done only when Continue is enabled again and the upload progress is
        // gone; this is checked for up to 20 seconds.
        assertTrue(Host.runUntil(() -> continueButton.isEnabled() && progress.getVisibility() == View.GONE, 20000));
        Screens.type(register, R.id.et_register_description, description);
        Screens.click(register, R.id.btn_register_continue);
        // Continue with both filled moves to step 3; this waits up to 5 seconds for the interests
        // grid.
        Host.runUntil(() -> register.findViewById(R.id.gv_product_categories) != null, 5000);
    }

    /** Step 3: taps interests. */
    private static void chooseInterests(Activity register, int... positions) {
        GridView grid = register.findViewById(R.id.gv_product_categories);
        for (int position : positions) {
            // getChildAt indexes only the children on screen, so the adapter position is shifted
            // by the first visible one; for example, position 5 with first visible 2 is child 3. A
            // cell off screen gives null, and a fresh view from the adapter is clicked instead.
            View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
            if (item == null)
                item = grid.getAdapter().getView(position, null, grid);
            item.performClick();
        }
    }

    /** The colour that a cell of the interests grid shows. */
    private static int look(GridView grid, int position) {
        ViewGroup cell = (ViewGroup) grid.getChildAt(position - grid.getFirstVisiblePosition());
        // The colour is read from the first child of the cell; getCurrent picks the drawable for
        // the cell's current state, which must be a ColorDrawable.
        return ((ColorDrawable) cell.getChildAt(0).getBackground().getCurrent()).getColor();
    }

    /**
     * Finishes step 1 with a matching password pair and a picked city, then presses Continue.
     */
    private static void continueStep1WithPassword(Activity register, String city) {
        Screens.type(register, R.id.et_register_password, "secret1");
        Screens.type(register, R.id.et_register_reenter_password, "secret1");
        pickCity(register, city);
        Screens.click(register, R.id.btn_register_continue);
    }

    /** Types a city, which keeps Continue on the step, then picks the first place suggested for it. */
    private static void pickCity(Activity register, String city) {
        AutoCompleteTextView field = register.findViewById(R.id.et_register_city);
        Screens.type(register, R.id.et_register_city, city);
        // A typed city that has not been picked from the suggestions must keep Continue on step 1;
        // runUntil has to report false after 300 ms.
        Screens.click(register, R.id.btn_register_continue);
        assertFalse(Host.runUntil(() -> register.findViewById(R.id.et_register_description) != null, 300));
        // Suggestions for the typed city arrive asynchronously; this waits up to 20 seconds for at
        // least one.
        assertTrue(Host.runUntil(() -> field.getAdapter().getCount() > 0, 20000));
        // The first suggestion's text replaces what was typed, and that text later becomes the
        // address; for example, typing Patra ends as "Patras, Greece".
        field.setText(field.getAdapter().getItem(0).toString());
    }

    @Test
    public void registerInThreeStepsSignsInAndOpensTheFeed() throws Exception {
        String email = "register-" + System.nanoTime() + "@example.com";
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Screens.click(landing, R.id.btn_landing_register);
        Intent[] request = new Intent[1];
        // The landing screen started registration for a result; the request is kept so that the
        // result can be returned at the end.
        RegisterActivity register = Screens.launchForResult(landing, RegisterActivity.class, request);

        acceptTerms(register);
        Screens.type(register, R.id.et_register_first_name, "Nikos");
        Screens.type(register, R.id.et_register_last_name, "Georgiou");
        Screens.type(register, R.id.et_register_email, email);
        chooseSex(register, R.id.btn_male);
        continueStep1WithPassword(register, "Patra");

        photoAndDescription(register, "I like cheese");
        // a tapped category looks chosen, the others plain; tapped again, it looks plain
        GridView grid = register.findViewById(R.id.gv_product_categories);
        int chosen = register.getColor(R.color.blue_light);
        int plain = register.getColor(R.color.white);
        chooseInterests(register, 5);
        // Only the tapped cell 5 turns to the chosen colour, while its neighbours 4 and 6 stay
        // plain; runUntil allows time for the redraw.
        assertTrue(Host.runUntil(() -> look(grid, 5) == chosen && look(grid, 4) == plain && look(grid, 6) == plain, 5000));
        // A second tap on the same cell deselects it.
        chooseInterests(register, 5);
        assertTrue(Host.runUntil(() -> look(grid, 5) == plain, 5000));
        chooseInterests(register, 0, 1, 2, 3);
        // With only four interests chosen, Finish stays disabled.
        assertFalse(register.findViewById(R.id.btn_register_finish).isEnabled());
        chooseInterests(register, 4);
        // With the fifth interest, Finish is enabled; Screens.click asserts that before clicking.
        Screens.click(register, R.id.btn_register_finish);

        assertTrue(Host.runUntil(register::isFinishing, 20000));
        // Once the landing screen has the registration result, it must start the feed.
        Screens.returnResult(register, landing, request[0]);
        assertEquals(FeedActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserProfile.getInstance().isLoggedIn());
        assertEquals(email, UserProfile.getInstance().getEmail());
        // The saved address is the suggestion's text, not the typed "Patra".
        assertEquals("Patras, Greece", UserProfile.getInstance().getLoginUserData().getAddress());
    }

    @Test
    public void registerFromAFacebookProfileStartsPrefilled() throws Exception {
        String email = "facebook-" + System.nanoTime() + "@example.com";
        // A Facebook profile given as JSON fields; its gender value "male" should set the sex
        // button to the male label.
        FacebookAccount account = new FacebookAccount(new JSONObject()
                .put("first_name", "Maria").put("last_name", "Kosta").put("email", email).put("gender", "male"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterActivity.EXTRA_FACEBOOK_ACCOUNT, account);
        // Started directly, with no caller, so the outcome is checked through the shadow's result
        // code further down.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        acceptTerms(register);
        assertEquals("Maria", text(register, R.id.et_register_first_name).getText().toString());
        assertEquals("Kosta", text(register, R.id.et_register_last_name).getText().toString());
        assertEquals(email, text(register, R.id.et_register_email).getText().toString());
        assertEquals(register.getString(R.string.register_sex_male), text(register, R.id.btn_register_sex).getText().toString());
        // A Facebook profile still needs a password and a city picked in step 1.
        continueStep1WithPassword(register, "Volos");

        photoAndDescription(register, "From Volos");
        chooseInterests(register, 0, 1, 2, 3, 4);
        Screens.click(register, R.id.btn_register_finish);

        assertTrue(Host.runUntil(register::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(UserProfile.getInstance().isLoggedIn());
        assertEquals(email, UserProfile.getInstance().getEmail());
        assertEquals("Maria", UserProfile.getInstance().getLoginUserData().getName());
    }

    @Test
    public void editOwnProfileShowsTheNewData() throws Exception {
        String email = "edit-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(email, "secret1");
        // Opens the signed-in user's own profile by putting its e-mail in the result-area extra.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("extra_key_result_area", email);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, show).setup().get();
        View edit = profile.findViewById(R.id.btn_toolbar_edit);
        // The edit button only becomes visible once the profile has loaded; this waits up to 20
        // seconds.
        assertTrue(Host.runUntil(() -> edit.getVisibility() == View.VISIBLE, 20000));

        edit.performClick();
        Intent[] request = new Intent[1];
        RegisterActivity register = Screens.launchForResult(profile, RegisterActivity.class, request);
        Host.runUntil(() -> register.findViewById(R.id.et_register_first_name) != null, 5000);
        // Editing opens step 1 prefilled with the account's stored first name.
        assertEquals("Eleni", text(register, R.id.et_register_first_name).getText().toString());
        // The e-mail cannot be changed while editing.
        assertFalse(register.findViewById(R.id.et_register_email).isEnabled());
        Screens.type(register, R.id.et_register_last_name, "Nikolaou");
        // The city has to be picked from the suggestions again before Continue moves on.
        pickCity(register, "Chania");
        // Editing has no terms step, so Continue is pressed directly from step 1.
        Screens.click(register, R.id.btn_register_continue);

        photoAndDescription(register, "Now in Crete");
        // One interest came from the account; four more make five.
        chooseInterests(register, 1, 2, 3, 4);
        Screens.click(register, R.id.btn_register_finish);

        AppData.awaitDialog(register.getString(R.string.dlg_successfully_updated_user));
        // android.R.id.button3 is the neutral button of the dialog; pressing it dismisses the
        // success message.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Screens.returnResult(register, profile, request[0]);
        // The profile screen reloads after the edit result arrives; this waits up to 20 seconds
        // for the new description.
        assertTrue(Host.runUntil(() -> "Now in Crete".equals(text(profile, R.id.tv_description).getText().toString()), 20000));
        assertEquals("Eleni Nikolaou", text(profile, R.id.tv_name_profile).getText().toString());
        // As in registration, the address shown is the picked suggestion's text.
        assertEquals("Chania, Greece", text(profile, R.id.tv_address_profile).getText().toString());
    }
}
