/*
 * Covers the favourites screen in two modes. The first is the signed-in user's own favourites,
 * reached from the feed's side menu, with a products tab and a producers tab. The second is
 * another user's creations, reached from that user's profile. A second user creates items, the
 * signed-in user marks some of them as favourites, and each list's product names are compared once
 * it loads. Screens are launched through ProfileSteps, which keeps only the newest one resumed,
 * and tearDown pauses whatever is left so no listener outlives the test.
 */
package gr.evbetro.greeksdoeatbetter.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FavoritesActivity;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.User;

import static gr.evbetro.greeksdoeatbetter.AppData.WAIT;
import static gr.evbetro.greeksdoeatbetter.AppData.click;
import static gr.evbetro.greeksdoeatbetter.profile.ProfileSteps.openProfile;
import static gr.evbetro.greeksdoeatbetter.profile.ProfileSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @After
    public void tearDown() {
        ProfileSteps.pauseAll();
    }

    @Test
    public void ownFavouritesAndAnotherUsersCreations() {
        String maker = AppData.email("maker");
        AppData.register(maker, "secret1", "Giorgos", "Maker", "Volos", User.Sex.MALE);
        String likedFeta = "Liked feta " + System.nanoTime();
        // Each item's location is named after the item, and the nanoTime suffixes keep names
        // unique across runs on the same servers.
        Product liked = AppData.addProduct(maker, CategoryModel.Category.CHARCUTERIE, likedFeta, null, AppData.athens(likedFeta));
        String otherFeta = "Other feta " + System.nanoTime();
        // This second product is never made a favourite, so it must stay out of the own-favourites
        // list yet appear among the maker's creations.
        AppData.addProduct(maker, CategoryModel.Category.CHARCUTERIE, otherFeta, null, AppData.athens(otherFeta));
        String likedFarm = "Liked farm " + System.nanoTime();
        Producer farm = AppData.addProducer(maker, CategoryModel.Category.CHARCUTERIE, likedFarm, "", "", null,
                AppData.athens(likedFarm), "", false);
        String me = AppData.email("fav");
        Host.registerAndSignIn(me, "secret1");
        // Only one product and one producer are made favourites, which is why each tab below must
        // show exactly one name.
        AppData.favorite(me, liked);
        AppData.favorite(me, farm);

        // Own favourites from the feed's menu: products first, then the producers tab.
        FavoritesActivity favorites = ProfileSteps.fromFeedMenu(FeedActivity.SideMenuOption.FAVORITES);
        ListView list = (ListView) favorites.findViewById(R.id.lv_favorites);
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, WAIT));
        // names joins the rows with '|', so equality with a single name proves the list shows
        // exactly that one row.
        assertEquals(liked.getName(), names(list));
        // Switching to the producers tab reloads the same ListView with the favourite producers.
        click(favorites.findViewById(R.id.rb_from_producer_views));
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() > 0, WAIT));
        assertEquals(farm.getName(), names(list));

        // The maker's profile: the products they created, newest first, under their name.
        ProfileActivity profile = openProfile(maker);
        // The maker created two products; the producer is not counted here.
        assertEquals("2", ProfileSteps.text(profile, R.id.tv_products_value_profile));
        click(profile.findViewById(R.id.bt_favorite_products));
        // The products button starts a FavoritesActivity that lists the maker's own products,
        // titled with the maker's name and surname.
        FavoritesActivity created = ProfileSteps.launchStarted(profile);
        assertEquals("Giorgos Maker", ProfileSteps.text(created, R.id.tv_toolbar_title));
        ListView createdList = (ListView) created.findViewById(R.id.lv_favorites);
        assertTrue(Host.runUntil(() -> createdList.getAdapter() != null && createdList.getAdapter().getCount() == 2, WAIT));
        // The list runs newest first: the later "Other feta" leads and the liked product follows
        // after a '|', as in "Other feta 2|Liked feta 1".
        assertTrue(names(createdList).startsWith("Other feta") && names(createdList).contains("|" + liked.getName()));
    }

    @Test
    public void anEmptyUserExtraShowsOwnFavouriteProducts() {
        String me = AppData.email("fav");
        Host.registerAndSignIn(me, "secret1");
        String name = "Own feta " + System.nanoTime();
        AppData.favorite(me, AppData.addProduct(me, CategoryModel.Category.CHARCUTERIE, name, null, AppData.athens(name)));
        // An empty "extra_key_result_area" is handled like no user at all, so the screen shows the
        // signed-in user's favourite products.
        FavoritesActivity favorites = ProfileSteps.launch(new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)
                .putExtra("extra_key_result_area", ""));
        ListView list = (ListView) favorites.findViewById(R.id.lv_favorites);
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, WAIT));
        assertEquals(name, names(list));
    }

    /**
     * Joins each laid-out row's product name with a '|' between names and none at the start. Rows
     * "A" and "B" give "A|B", and an empty list gives "".
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        List<View> rows = rows(list);
        for (View row : rows)
            names.append(names.length() > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tv_product_name)).getText());
        return names.toString();
    }
}
