/*
 * Drives the ApiService calls the screens use, against the servers Host starts, and checks what
 * comes back through a listener. Every listener callback stores its argument in one shared slot.
 * await polls that slot, returns its value and empties it, so each call is followed by one await
 * before the next call. Further tests cover query encoding, the geocoder, image uploads, the JSON
 * and parcel round trips of User, and the category map pins, none of which use the shared
 * listener.
 */
package gr.evbetro.greeksdoeatbetter.io;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.geocoder.GeoCoder;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The network path (ApiService, its worker, ProxyClient, RestHttpClient, the models) as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * A one-element array lets the anonymous listener write to it. It holds whichever result or
     * failure arrived last.
     */
    private final Object[] mResult = new Object[1];
    private final ApiServiceListener mListener = new ApiServiceListener() {
        @Override public void onLoginResponse(LoginUserData loginData) {
            mResult[0] = loginData;
        }

        @Override public void onProductAddedResponse(Product product) {
            mResult[0] = product;
        }

        @Override public void onProductsResponse(List<Product> products) {
            mResult[0] = products;
        }

        @Override public void onRequestFailed(Exception ex) {
            mResult[0] = ex;
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // The listener is registered before each test and removed after it, so it cannot receive
        // results from another test.
        ApiService.registerListener(mListener);
    }

    @After
    public void tearDown() {
        ApiService.unregisterListener(mListener);
    }

    /**
     * Fails if nothing arrives within 20000 ms. Clearing the slot after reading means the next
     * await waits for a new result instead of returning this one again.
     */
    private Object await() {
        assertTrue(Host.runUntil(() -> mResult[0] != null, 20000));
        Object result = mResult[0];
        mResult[0] = null;
        return result;
    }

    @Test
    public void loginReturnsTheProfileAndAWrongPasswordTheServersMessage() {
        String email = "api-login-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(email, "secret1");

        // The first login uses the right password, so the login callback gets the profile the
        // sign-in helper registered.
        ApiService.login(RuntimeEnvironment.getApplication(), email, "secret1");
        LoginUserData profile = (LoginUserData) await();
        assertEquals(email, profile.getEmail());
        assertEquals("Eleni", profile.getName());
        assertEquals("Papadaki", profile.getSurname());
        assertEquals("Athens", profile.getAddress());

        ApiService.login(RuntimeEnvironment.getApplication(), email, "wrong-password");
        Exception error = (Exception) await();
        // A failed login reaches onRequestFailed, with the server's message as the exception
        // message.
        assertEquals("Wrong e-mail or password.", error.getMessage());
    }

    @Test
    public void anAddedProductIsFoundBySearchingItsCategory() {
        String email = "api-product-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(email, "secret1");
        String name = "Graviera " + System.nanoTime();
        CategoryModel.Category category = CategoryModel.Category.BAKERY;
        // The postal code is checked after the round trip through the server, read from toJson
        // under "postal_code".
        Location location = new Location(38.0, 23.7, "Athinas 1", "Athens", "Attica", "Central market", "Greece", "10551");

        ApiService.addProduct(RuntimeEnvironment.getApplication(), UserProfile.getInstance().getEmail(),
                new Product(category, name, null, location));
        assertNotNull((Product) await());

        ApiService.searchProducts(RuntimeEnvironment.getApplication(),
                new SearchProductProducerRequest.Builder(email).setCategory(category.getId() + "").build());
        @SuppressWarnings("unchecked")
        List<Product> found = (List<Product>) await();
        Product match = null;
        for (Product product : found)
            if (name.equals(product.getName()))
                match = product;
        assertNotNull(match);
        assertEquals(category, match.getCategory());
        assertEquals("Athinas 1", match.getLocation().get(0).getAddress());
        assertEquals("10551", match.getLocation().get(0).toJson().optString("postal_code"));
    }

    @Test
    public void queryValuesAreEncodedAndTheGeocoderListsOnlyWhatItFound() {
        String url = ProxyUrl.buildProxyUrl(ProxyUrl.GET_FEED, Arrays.asList(new BasicNameValuePair("q", "feta & μέλι")));
        // The value must come out percent-encoded: spaces as %20 rather than '+', the ampersand as
        // %26 so it does not split the query, and the non-ASCII letters as their UTF-8 bytes. The
        // URL is passed as the assertion's message so a failure shows it.
        assertTrue(url, url.endsWith("&q=feta%20%26%20%CE%BC%CE%AD%CE%BB%CE%B9"));
        // Asked for up to five results, the geocoder returns a list of just the one it found, not
        // one padded to the maximum.
        assertEquals(1, new GeoCoder().getFromLocationName("Marathon", 5).size());
    }

    @Test
    public void twoImagesOfOneKindAreTwoUploads() {
        Context app = RuntimeEnvironment.getApplication();
        int[] failed = new int[1];
        // This second listener only counts failures. The uploads of these content URIs are
        // expected to fail, and each failure adds one.
        ApiService.registerListener(new ApiServiceListener() {
            @Override public void onRequestFailed(Exception ex) {
                failed[0]++;
            }
        });
        int first = ApiService.uploadProductImage(app, Uri.parse("content://media/1"));
        // Two uploads of the same kind must get different request ids and produce two failures,
        // showing that the second upload neither replaced nor merged with the first.
        assertNotEquals(first, ApiService.uploadProductImage(app, Uri.parse("content://media/2")));
        assertTrue(Host.runUntil(() -> failed[0] == 2, 20000));
    }

    @Test
    public void aUserKeepsItsCountAndListsThroughJsonAndAnEmptyUserParcels() throws Exception {
        User user = new User(new JSONObject("{\"following\":3,\"badges\":[\"1\"],\"categories\":[2]}"));
        // Serialises the user and parses the result again, so the count and the lists below must
        // survive toJson.
        User back = new User(new JSONObject(user.toJson().toString()));
        // The JSON key is "following" while the getter is getFollows; the round trip must keep the
        // value 3 under that key.
        assertEquals(3, back.getFollows());
        assertEquals(Arrays.asList("1"), back.getBadges());
        assertEquals(Arrays.asList(2), back.getCategories());

        User empty = new User((JSONObject) null);
        // A user built from null JSON has no sex, and toJson leaves the key out instead of writing
        // a null.
        assertFalse(empty.toJson().has("sex"));
        Parcel parcel = Parcel.obtain();
        empty.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading, because createFromParcel reads from the current
        // position.
        parcel.setDataPosition(0);
        assertNull(User.CREATOR.createFromParcel(parcel).getSex());
    }

    @Test
    public void poultryHasItsOwnMapPins() {
        // Poultry and pulses must resolve to different pin drawables, for both the plain and the
        // selected pin.
        assertNotEquals(CategoryModel.Category.PULSES.getMapPinRes(), CategoryModel.Category.POULTRY.getMapPinRes());
        assertNotEquals(CategoryModel.Category.PULSES.getMapPinSelectedRes(), CategoryModel.Category.POULTRY.getMapPinSelectedRes());
    }
}
