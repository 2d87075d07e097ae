package gr.evbetro.greeksdoeatbetter.feed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

/** Creates the feed tests' data through ApiService, as the app's screens send it. */
final class FeedData {

    /** A 1x1 PNG. */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

    private FeedData() {
    }

    static String unique(String prefix) {
        return prefix + "-" + System.nanoTime() + "@example.com";
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static Location athens() {
        return new Location(37.98, 23.73, "Athinas 1", "Athens", "Attica", "Market", "Greece", "10551");
    }

    /** Uploads a small picture as the add forms do; returns its address. */
    static String uploadPicture() throws Exception {
        File file = File.createTempFile("feed", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        final String[] url = new String[1];
        await(new ApiServiceListener() {
            @Override
            public void onImageUploaded(String path) {
                url[0] = path;
            }
        }, () -> ApiService.uploadProductImage(ctx(), Uri.fromFile(file)), () -> url[0] != null);
        return url[0];
    }

    static Product addProduct(String email, String name, String imageUrl) {
        final Product[] added = new Product[1];
        await(new ApiServiceListener() {
            @Override
            public void onProductAddedResponse(Product product) {
                added[0] = product;
            }
        }, () -> ApiService.addProduct(ctx(), email,
                new Product(CategoryModel.Category.CHARCUTERIE, name, imageUrl, athens())), () -> added[0] != null);
        return added[0];
    }

    static Producer addProducer(String email, String name) {
        final Producer[] added = new Producer[1];
        await(new ApiServiceListener() {
            @Override
            public void onProducerAddedResponse(Producer producer) {
                added[0] = producer;
            }
        }, () -> ApiService.addProducer(ctx(), email, new Producer(name, "", "", "", null,
                CategoryModel.Category.CHARCUTERIE, athens(), false, null), false), () -> added[0] != null);
        return added[0];
    }

    static void addProductComment(String email, String productId, String text, float rating) {
        final boolean[] added = new boolean[1];
        await(new ApiServiceListener() {
            @Override
            public void onCommentAdded() {
                added[0] = true;
            }
        }, () -> ApiService.addProductComment(ctx(), email, productId, text, rating), () -> added[0]);
    }

    private static void await(ApiServiceListener listener, Runnable request, java.util.function.BooleanSupplier done) {
        ApiService.registerListener(listener);
        try {
            request.run();
            if (!Host.runUntil(done, 20000))
                throw new IllegalStateException("no answer from the stand-in");
        } finally {
            ApiService.unregisterListener(listener);
        }
    }

    /** The recycler's laid-out rows, top to bottom. */
    static List<View> rows(Activity activity, int recyclerId) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(recyclerId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            rows.add(recycler.getChildAt(i));
        return rows;
    }

    static int itemCount(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** The message of the dialog shown last, or null when none is showing. */
    static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        android.widget.TextView message = (android.widget.TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A shown view with this id in any window, such as a popup's; null when none shows one. */
    static View shownInAnyWindow(int id) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.isShown())
                return view;
        }
        return null;
    }

    /** Presses a button of the dialog shown last. */
    static void pressDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(which).performClick();
    }
}
