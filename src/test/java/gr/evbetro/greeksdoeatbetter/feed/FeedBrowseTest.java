/*
 * Robolectric tests of browsing the feed against started servers. Products and comments are
 * created through AppData, the feed is built with setup(), and Host.runUntil polls the
 * RecyclerView rows that FeedData reads until the loaded state shows. The first test covers order,
 * row contents, paging on scroll and pull-to-refresh over the unfiltered feed. The second filters
 * by a tag and checks that the row of a product without a picture never gets a drawable.
 */
package gr.evbetro.greeksdoeatbetter.feed;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.RecyclerViewArrayAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBrowseTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedShowsNewestItemsPagesOnScrollAndRefreshes() throws Exception {
        String email = AppData.email("browse");
        Host.registerAndSignIn(email, "secret1");
        String name = "Browse sausage " + System.nanoTime();
        // The picture is uploaded first and its URL given to the product, so the product's rows
        // have an image to load.
        String imageUrl = AppData.uploadProductImage(AppData.jpeg(AppData.unique("feed"), Color.GREEN));
        Product product = AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, name, imageUrl, AppData.athens("Market"));
        // With the product's own addition, this gives seven feed items for the product: the
        // addition and six comments.
        for (int i = 1; i <= 6; i++)
            AppData.addProductComment(email, product.getId(), "browse comment " + i, 4);

        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // At least five rather than exactly five, since the unfiltered feed may also hold items
        // from other tests.
        assertTrue(Host.runUntil(() -> FeedData.itemCount(feed, R.id.rv) >= 5, 20000));

        // Newest first: comment 6 on top, with its author, rating, product name and picture.
        View top = FeedData.rows(feed, R.id.rv).get(0);
        assertEquals("browse comment 6", ((TextView) top.findViewById(R.id.tv_comment)).getText().toString());
        // registerAndSignIn is given no name, so this expected author name is whatever name the
        // test accounts are given.
        assertEquals("Eleni Papadaki", ((TextView) top.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(4f, ((RatingBar) top.findViewById(R.id.rb_comment)).getRating(), 0f);
        assertEquals(name, ((TextView) top.findViewById(R.id.tv_added_entity_name)).getText().toString());
        ImageView picture = (ImageView) top.findViewById(R.id.iv_entity_photo);
        assertTrue(Host.runUntil(() -> picture.getDrawable() != null, 10000));

        // Scrolling down loads the next page, in order: the product's own addition follows the comments.
        RecyclerView recycler = (RecyclerView) feed.findViewById(R.id.rv);
        // Scrolling to the last loaded row is what asks for the next page.
        recycler.scrollToPosition(FeedData.itemCount(feed, R.id.rv) - 1);
        assertTrue(Host.runUntil(() -> FeedData.itemCount(feed, R.id.rv) >= 7, 20000));
        // Index 6 is the seventh item: comments 6 down to 1 fill positions 0 to 5, followed by the
        // product's addition, which came before them.
        FeedItem seventh = ((RecyclerViewArrayAdapter<FeedItem, ?>) recycler.getAdapter()).getItem(6);
        assertEquals(FeedItem.FeedItemType.ADD, seventh.getType());
        assertEquals(name, seventh.getProduct().getName());

        // Pulling to refresh reloads from the top and shows what was added since.
        AppData.addProductComment(email, product.getId(), "browse comment 7", 5);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swipe_refresh);
        // The refresh listener is private in SwipeRefreshLayout, so reflection fetches it and
        // calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Reads the holder bound at position 0, which is null until that row is laid out, and
        // waits for it to show the newest comment.
        assertTrue(Host.runUntil(() -> {
            RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
            return first != null && "browse comment 7".equals(
                    ((TextView) first.itemView.findViewById(R.id.tv_comment)).getText().toString());
        }, 20000));
    }

    @Test
    public void aRowOfAnItemWithoutPictureShowsNoPicture() throws Exception {
        String email = AppData.email("bare");
        Host.registerAndSignIn(email, "secret1");
        // The tag goes into the product names, and the feed is filtered by it with a leading '#',
        // so only this test's products are listed.
        String tag = "pic" + System.nanoTime();
        String imageUrl = AppData.uploadProductImage(AppData.jpeg(AppData.unique("bare"), Color.BLUE));
        AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, "Pictured " + tag, imageUrl, AppData.athens("Market"));
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class,
                new Intent().putExtra("extra_key_search_hash_tag", "#" + tag)).setup().get();
        assertTrue(Host.runUntil(() -> FeedData.rows(feed, R.id.rv).size() == 1, 20000));
        ImageView top = (ImageView) FeedData.rows(feed, R.id.rv).get(0).findViewById(R.id.iv_entity_photo);
        // The pictured row must get a drawable, which shows pictures do load in this setup before
        // the bare row is checked.
        assertTrue(Host.runUntil(() -> top.getDrawable() != null, 10000));

        // A product added without a picture tops the refreshed list, with no picture in its row.
        String name = "Bare " + tag;
        AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, name, null, AppData.athens("Market"));
        // Refresh is started by calling the activity's onRefresh directly.
        feed.onRefresh();
        RecyclerView recycler = (RecyclerView) feed.findViewById(R.id.rv);
        assertTrue(Host.runUntil(() -> {
            RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
            return FeedData.itemCount(feed, R.id.rv) == 2 && first != null && name.equals(
                    ((TextView) first.itemView.findViewById(R.id.tv_added_entity_name)).getText().toString());
        }, 20000));
        ImageView bare = (ImageView) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_entity_photo);
        // runUntil returns false when 2 seconds pass with no drawable, which is the expected
        // outcome here.
        assertFalse(Host.runUntil(() -> bare.getDrawable() != null, 2000));
    }
}
