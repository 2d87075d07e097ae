package gr.evbetro.greeksdoeatbetter.io;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The network path (ApiService, its worker, ProxyClient, RestHttpClient, the models) as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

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
        ApiService.registerListener(mListener);
    }

    @After
    public void tearDown() {
        ApiService.unregisterListener(mListener);
    }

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

        ApiService.login(RuntimeEnvironment.getApplication(), email, "secret1");
        LoginUserData profile = (LoginUserData) await();
        assertEquals(email, profile.getEmail());
        assertEquals("Eleni", profile.getName());
        assertEquals("Papadaki", profile.getSurname());
        assertEquals("Athens", profile.getAddress());

        ApiService.login(RuntimeEnvironment.getApplication(), email, "wrong-password");
        Exception error = (Exception) await();
        assertEquals("Wrong e-mail or password.", error.getMessage());
    }

    @Test
    public void anAddedProductIsFoundBySearchingItsCategory() {
        String email = "api-product-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(email, "secret1");
        String name = "Graviera " + System.nanoTime();
        CategoryModel.Category category = CategoryModel.Category.BAKERY;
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
    }
}
