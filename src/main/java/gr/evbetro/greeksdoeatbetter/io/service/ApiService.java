/*
 * Runs the app's server requests as an Android started service. Static helpers, called on the main
 * thread, pack an operation code and its arguments into a pooled Intent, give it a fresh request
 * id, and start the service unless an identical request is already pending. onStartCommand queues
 * each intent on a ServiceThread built with this service as its IntentProcessor. processIntent
 * makes the synchronous ProxyClient call and posts the result to a main-looper Handler.
 * onIntentProcessed then checks the result for its operation, notifies every registered listener,
 * drops the request from the static pending table and returns the intent to the pool; once the
 * table is empty, a delayed runnable stops the service.
 */
package gr.evbetro.greeksdoeatbetter.io.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import gr.evbetro.greeksdoeatbetter.io.ProxyClient;
import gr.evbetro.greeksdoeatbetter.io.models.AddProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.models.AddProductRequest;
import gr.evbetro.greeksdoeatbetter.io.models.ApiServiceRequest;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.rest.exceptions.NetworkUnavailableException;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pending requests, listeners, the intent pool and the main Handler are static, so they outlive
 * any one service instance. The worker thread and client belong to the instance the system
 * creates. Callers never hold a service reference: they call the static request methods and learn
 * results only through ApiServiceBaseListener callbacks. Those callbacks carry the result but not
 * the request id returned at submission.
 */
public class ApiService extends Service implements ServiceThread.IntentProcessor {
    private static final String TAG = ApiService.class.getSimpleName();

    /**
     * Last id handed out. generateRequestId pre-increments it, so the first request gets 1 and -1
     * stays free to mean that nothing was sent. An id is used up even when startCommand ends up
     * returning a pending duplicate's id, so the ids callers see can skip numbers.
     */
    private static Integer sLastRequestId = 0;
    /**
     * Entries are added only in startCommand and removed only in finalizeRequest, and in this
     * class both run on the main thread. An entry lives from submission until its result has been
     * delivered, and an empty table is the condition for stopping the service.
     */
    private static final SparseArray<Intent> sPendingIntents = new SparseArray<>(); //request id (key): pending Intent (value)
    /**
     * CopyOnWriteArrayList lets a listener register or unregister from inside a callback; the
     * delivering loop keeps iterating the snapshot it started with. The list allows duplicates, so
     * a listener added twice is notified twice.
     */
    private static final List<ApiServiceBaseListener> sListeners = new CopyOnWriteArrayList<>();
    /**
     * Source of request intents for the static helpers. startCommand puts back an intent it merged
     * into a pending duplicate, and onIntentProcessed puts back each intent once its request is
     * finished.
     */
    private static final IntentPool sIntentPool = new IntentPool(40);
    /**
     * Created on the first onCreate with the main looper and kept for later instances.
     * completeRequest and the stop timer both post through it, so result delivery, listener calls
     * and finalizeRequest run on the main thread.
     */
    private static Handler sHandler;
    /**
     * Worker thread created and started in onCreate and quit in onDestroy; onStartCommand queues
     * each accepted intent on it with put.
     */
    private ServiceThread mApiThread;
    /**
     * Makes the synchronous server calls in processIntent; a new client is created for each
     * service instance, with the service as its Context.
     */
    private ProxyClient mClient;

    /**
     * Stops the service only if nothing is pending when it runs, because a new request may have
     * been submitted during the delay that finalizeRequest set.
     */
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (sPendingIntents.size() == 0) {
                // stopSelf leads to onDestroy, which quits the worker thread; the next
                // startService creates a new instance with a new thread and client.
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once; later instances of the service reuse the same main-looper Handler, which
        // the static helpers and pending results depend on.
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        mClient = new ProxyClient(this);
        // The thread gets sHandler and this service as its IntentProcessor. Android calls onCreate
        // before onStartCommand, so the thread is started before any intent is queued on it.
        mApiThread = new ServiceThread("NBGApiThread", sHandler, this);
        mApiThread.start();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped without queuing anything.
        if (intent != null) {
            int op = intent.getIntExtra(Parameters.OPERATION, -1);
            switch (op) {
                case Operations.REGISTER:
                case Operations.LOGIN:
                case Operations.UPLOAD_USER_LOGO:
                case Operations.UPLOAD_PRODUCT_IMAGE:
                case Operations.UPLOAD_PRODUCER_IMAGE:
                case Operations.SEARCH_PRODUCERS:
                case Operations.SEARCH_PRODUCTS:
                case Operations.ADD_PRODUCT:
                case Operations.ADD_PRODUCER:
                case Operations.ADD_PRODUCT_COMMENT:
                case Operations.ADD_PRODUCER_COMMENT:
                case Operations.GET_FEED:
                case Operations.GET_PRODUCT_COMMENTS:
                case Operations.GET_PRODUCER_COMMENTS:
                case Operations.GET_USER:
                case Operations.GET_FOLLOWERS:
                case Operations.SEARCH_USERS:
                case Operations.FOLLOW:
                case Operations.UNFOLLOW:
                case Operations.AUTOCOMPLETE_PRODUCTS:
                case Operations.ADD_FAVORITE_PRODUCT:
                case Operations.ADD_FAVORITE_PRODUCER:
                case Operations.REMOVE_FAVORITE_PRODUCT:
                case Operations.REMOVE_FAVORITE_PRODUCER:
                case Operations.SEARCH_FACEBOOK_USERS:
                case Operations.ADD_PRODUCT_LOCATION:
                case Operations.GET_USER_COMMENTS:
                case Operations.ADD_PRODUCT_ON_PRODUCER:
                case Operations.RESET_PASSWORD:
                case Operations.CHANGE_PASSWORD:
                case Operations.UPDATE_USER:
                case Operations.DELETE_COMMENT:
                case Operations.UPDATE_COMMENT:
                case Operations.DELETE_PRODUCT:
                case Operations.DELETE_PRODUCER:
                case Operations.UPDATE_PRODUCT:
                case Operations.UPDATE_PRODUCER:
                case Operations.REPORT:
                case Operations.BLOCK_USER:
                case Operations.UNBLOCK_USER:
                case Operations.GET_TERMS:
                    // Only queues the intent; the server call itself happens later in
                    // processIntent.
                    mApiThread.put(intent);
                    break;
                default:
                    // An intent rejected here is not removed from sPendingIntents and gets no
                    // listener callback.
                    Log.e(TAG, "No thread assigned: " + op);
                    break;
            }
        }
        // START_NOT_STICKY: after the system kills the service, it is not restarted unless new
        // start intents are waiting, and nothing here resends requests that were lost with it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mApiThread != null) {
            mApiThread.quit();
            mApiThread = null;
        }
    }

    @Override
    public void processIntent(Intent intent) {
        try {
            // -1 when the extra is missing; that value reaches the default branch and then the
            // catch.
            int op = intent.getIntExtra(Parameters.OPERATION, -1);
            switch (op) {
                case Operations.REGISTER: {
                    // The JSON text was built by register from LoginUserData.toJson on the
                    // caller's thread; only the string crosses to the worker.
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    LoginUserData loginUserData = mClient.register(jsonBody);
                    completeRequest(intent, null, loginUserData, true);
                    break;
                }
                case Operations.LOGIN: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    LoginUserData loginUserData = mClient.login(jsonBody);
                    completeRequest(intent, null, loginUserData, true);
                    break;
                }
                case Operations.UPLOAD_USER_LOGO:
                case Operations.UPLOAD_PRODUCT_IMAGE:
                case Operations.UPLOAD_PRODUCER_IMAGE: {
                    // The three upload codes share one path. op tells the client which kind of
                    // image it is, and the image travels as the intent's data Uri. ENTITY_ID and
                    // USER_EMAIL are null for helpers that do not set them, such as
                    // uploadUserLogo.
                    String entityId = intent.getStringExtra(Parameters.ENTITY_ID);
                    String userEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    String uploadImageResponse = mClient.uploadImage(op, intent.getData(), entityId, userEmail);
                    completeRequest(intent, null, uploadImageResponse, true);
                    break;
                }
                case Operations.SEARCH_PRODUCERS: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    List<Producer> producers = mClient.searchProducers(jsonBody);
                    completeRequest(intent, null, producers, true);
                    break;
                }
                case Operations.SEARCH_PRODUCTS: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    List<Product> products = mClient.searchProducts(jsonBody);
                    completeRequest(intent, null, products, true);
                    break;
                }
                case Operations.ADD_PRODUCT: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    Product product = mClient.addProduct(jsonBody);
                    completeRequest(intent, null, product, true);
                    break;
                }
                case Operations.ADD_PRODUCER: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    Producer producer = mClient.addProducer(jsonBody);
                    completeRequest(intent, null, producer, true);
                    break;
                }
                case Operations.ADD_PRODUCT_COMMENT:
                case Operations.ADD_PRODUCER_COMMENT: {
                    String email = intent.getStringExtra(Parameters.USER_EMAIL);
                    String id = intent.getStringExtra(Parameters.ENTITY_ID);
                    String comment = intent.getStringExtra(Parameters.COMMENT);
                    float rating = intent.getFloatExtra(Parameters.RATING, 0);
                    // The client returns a Boolean; onIntentProcessed counts only Boolean.TRUE as
                    // success, and op tells the client whether the comment is on a product or a
                    // producer.
                    Boolean commentAdded = mClient.addComment(op, email, id, comment, rating);
                    completeRequest(intent, null, commentAdded, true);
                    break;
                }
                case Operations.GET_FEED: {
                    String email = intent.getStringExtra(Parameters.USER_EMAIL);
                    // Page indices default to 0 if absent; getFeed always writes both, and writes
                    // an empty string rather than null for INPUT.
                    int startPageIndex = intent.getIntExtra(Parameters.START_PAGE_INDEX, 0);
                    int endPageIndex = intent.getIntExtra(Parameters.END_PAGE_INDEX, 0);
                    String input = intent.getStringExtra(Parameters.INPUT);
                    List<FeedItem> feed = mClient.getFeed(email, startPageIndex, endPageIndex, input);
                    completeRequest(intent, null, feed, true);
                    break;
                }
                case Operations.GET_PRODUCT_COMMENTS:
                case Operations.GET_PRODUCER_COMMENTS: {
                    // The comment lookups read the viewer's email from LOGIN_USER_EMAIL, not
                    // USER_EMAIL, matching what getProductComments and getProducerComments write.
                    String email = intent.getStringExtra(Parameters.LOGIN_USER_EMAIL);
                    String id = intent.getStringExtra(Parameters.ENTITY_ID);
                    int startPageIndex = intent.getIntExtra(Parameters.START_PAGE_INDEX, 0);
                    int endPageIndex = intent.getIntExtra(Parameters.END_PAGE_INDEX, 0);
                    List<FeedItem> feed = mClient.getProductProducersComments(op, email, id, startPageIndex, endPageIndex);
                    completeRequest(intent, null, feed, true);
                    break;
                }
                case Operations.GET_USER: {
                    // USER_EMAIL holds the logged-in user and EMAIL the user being fetched, as
                    // written by getUser.
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    String email = intent.getStringExtra(Parameters.EMAIL);
                    User user = mClient.getUser(loginUserEmail, email);
                    completeRequest(intent, null, user, true);
                    break;
                }
                case Operations.SEARCH_USERS: {
                    String email = intent.getStringExtra(Parameters.USER_EMAIL);
                    String input = intent.getStringExtra(Parameters.SEARCH_INPUT);
                    List<User> user = mClient.searchUsers(email, input);
                    completeRequest(intent, null, user, true);
                    break;
                }
                case Operations.GET_FOLLOWERS: {
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    // Defaults to true if absent; getFollowersFollowingUsers always sets it.
                    boolean follow = intent.getBooleanExtra(Parameters.FOLLOW, true);
                    // onIntentProcessed accepts this result only when it holds exactly two
                    // entries.
                    SparseArray<List<User>> followUsers = mClient.getFollowers(loginUserEmail, follow);
                    completeRequest(intent, null, followUsers, true);
                    break;
                }
                case Operations.FOLLOW: {
                    String fromEmail = intent.getStringExtra(Parameters.FROM_EMAIL);
                    String toEmail = intent.getStringExtra(Parameters.TO_EMAIL);
                    Boolean success = mClient.follow(fromEmail, toEmail);
                    completeRequest(intent, null, success, true);
                    break;
                }
                case Operations.UNFOLLOW: {
                    String fromEmail = intent.getStringExtra(Parameters.FROM_EMAIL);
                    String toEmail = intent.getStringExtra(Parameters.TO_EMAIL);
                    Boolean success = mClient.unfollow(fromEmail, toEmail);
                    completeRequest(intent, null, success, true);
                    break;
                }
                case Operations.AUTOCOMPLETE_PRODUCTS: {
                    String category = intent.getStringExtra(Parameters.CATEGORY);
                    List<ProductAutocomplete> products = mClient.getAutoCompleteProducts(category);
                    completeRequest(intent, null, products, true);
                    break;
                }
                case Operations.ADD_FAVORITE_PRODUCT:
                case Operations.ADD_FAVORITE_PRODUCER: {
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    String entityId = intent.getStringExtra(Parameters.ENTITY_ID);
                    Boolean favoriteAdded = mClient.addFavorite(op, loginUserEmail, entityId);
                    completeRequest(intent, null, favoriteAdded, true);
                    break;
                }
                case Operations.REMOVE_FAVORITE_PRODUCT:
                case Operations.REMOVE_FAVORITE_PRODUCER: {
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    String entityId = intent.getStringExtra(Parameters.ENTITY_ID);
                    Boolean favoriteRemoved = mClient.removeFavorite(op, loginUserEmail, entityId);
                    completeRequest(intent, null, favoriteRemoved, true);
                    break;
                }
                case Operations.SEARCH_FACEBOOK_USERS: {
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    // Read with the getter matching putStringArrayListExtra in
                    // searchFacebookUsers.
                    ArrayList<String> facebookFriendsIds = intent.getStringArrayListExtra(Parameters.FACEBOOK_FRIENDS_IDS);
                    List<User> user = mClient.searchFacebookUsers(loginUserEmail, facebookFriendsIds);
                    completeRequest(intent, null, user, true);
                    break;
                }
                case Operations.ADD_PRODUCT_LOCATION: {
                    String entityId = intent.getStringExtra(Parameters.ENTITY_ID);
                    String location = intent.getStringExtra(Parameters.LOCATION);
                    // This case takes the user from LOGIN_USER_EMAIL, as written by
                    // addProductLocation.
                    String loginUserEmail = intent.getStringExtra(Parameters.LOGIN_USER_EMAIL);
                    Boolean success = mClient.addProductLocation(entityId, location, loginUserEmail);
                    completeRequest(intent, null, success, true);
                    break;
                }
                case Operations.GET_USER_COMMENTS: {
                    String userEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    // USER_EMAIL names the user whose comments are fetched and LOGIN_USER_EMAIL
                    // the viewer, as written by getUserComments.
                    String loginUserEmail = intent.getStringExtra(Parameters.LOGIN_USER_EMAIL);
                    int startPageIndex = intent.getIntExtra(Parameters.START_PAGE_INDEX, 0);
                    int endPageIndex = intent.getIntExtra(Parameters.END_PAGE_INDEX, 0);
                    List<FeedItem> userComments = mClient.getUserComments(op, userEmail, loginUserEmail, startPageIndex, endPageIndex);
                    completeRequest(intent, null, userComments, true);
                    break;
                }
                case Operations.ADD_PRODUCT_ON_PRODUCER: {
                    // PRODUCT_ID and PRODUCER_ID are read instead of ENTITY_ID because this call
                    // involves two entities.
                    String productId = intent.getStringExtra(Parameters.PRODUCT_ID);
                    String producerId = intent.getStringExtra(Parameters.PRODUCER_ID);
                    String loginUserEmail = intent.getStringExtra(Parameters.LOGIN_USER_EMAIL);
                    Product product = mClient.addProductOnProducer(productId, producerId, loginUserEmail);
                    completeRequest(intent, null, product, true);
                    break;
                }
                case Operations.RESET_PASSWORD: {
                    String usernameEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    Boolean response = mClient.resetPassword(usernameEmail);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.CHANGE_PASSWORD: {
                    String email = intent.getStringExtra(Parameters.USER_EMAIL);
                    String token = intent.getStringExtra(Parameters.CONF_TOKEN);
                    String password = intent.getStringExtra(Parameters.PASSWORD);
                    Boolean response = mClient.changePassword(email, token, password);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.UPDATE_USER: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    LoginUserData loginUserData = mClient.updateUser(jsonBody);
                    completeRequest(intent, null, loginUserData, true);
                    break;
                }
                case Operations.DELETE_COMMENT: {
                    // Producer and product ids are never null here: deleteComment writes an empty
                    // string for whichever one it was given as null.
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    String producerId = intent.getStringExtra(Parameters.PRODUCER_ID);
                    String productId = intent.getStringExtra(Parameters.PRODUCT_ID);
                    String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
                    Boolean response = mClient.deleteComment(loginUserEmail, producerId, productId, commentId);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.UPDATE_COMMENT: {
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    String producerId = intent.getStringExtra(Parameters.PRODUCER_ID);
                    String productId = intent.getStringExtra(Parameters.PRODUCT_ID);
                    String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
                    String text = intent.getStringExtra(Parameters.COMMENT_TEXT);
                    // Rating defaults to 0 if absent; updateComment always writes it, along with
                    // the new text under COMMENT_TEXT.
                    float rating = intent.getFloatExtra(Parameters.RATING, 0);
                    Boolean response = mClient.updateComment(loginUserEmail, producerId, productId, commentId, text, rating);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.DELETE_PRODUCT: {
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    // The delete cases read the product or producer id from ENTITY_ID.
                    String productId = intent.getStringExtra(Parameters.ENTITY_ID);
                    Boolean response = mClient.deleteProduct(loginUserEmail, productId);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.DELETE_PRODUCER: {
                    String loginUserEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    String producerId = intent.getStringExtra(Parameters.ENTITY_ID);
                    Boolean response = mClient.deleteProducer(loginUserEmail, producerId);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.UPDATE_PRODUCT: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    Product product = mClient.updateProduct(jsonBody);
                    completeRequest(intent, null, product, true);
                    break;
                }
                case Operations.UPDATE_PRODUCER: {
                    String jsonBody = intent.getStringExtra(Parameters.REQUEST_BODY);
                    Producer producer = mClient.updateProducer(jsonBody);
                    completeRequest(intent, null, producer, true);
                    break;
                }
                case Operations.REPORT: {
                    // LOGIN_USER_EMAIL names the reporter and USER_EMAIL the reported user; report
                    // writes empty strings for each of the four targets left null.
                    String loginUserEmail = intent.getStringExtra(Parameters.LOGIN_USER_EMAIL);
                    String productId = intent.getStringExtra(Parameters.PRODUCT_ID);
                    String producerId = intent.getStringExtra(Parameters.PRODUCER_ID);
                    String commentId = intent.getStringExtra(Parameters.COMMENT_ID);
                    String userEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    Boolean response = mClient.report(loginUserEmail, productId, producerId, commentId, userEmail);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.BLOCK_USER: {
                    String loginUserEmail = intent.getStringExtra(Parameters.LOGIN_USER_EMAIL);
                    String userEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    // BLOCK_USER and UNBLOCK_USER read the acting user from LOGIN_USER_EMAIL and
                    // the target from USER_EMAIL.
                    Boolean response = mClient.blockUser(loginUserEmail, userEmail);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.UNBLOCK_USER: {
                    String loginUserEmail = intent.getStringExtra(Parameters.LOGIN_USER_EMAIL);
                    String userEmail = intent.getStringExtra(Parameters.USER_EMAIL);
                    Boolean response = mClient.unblockUser(loginUserEmail, userEmail);
                    completeRequest(intent, null, response, true);
                    break;
                }
                case Operations.GET_TERMS: {
                    // GET_TERMS carries no extras besides the operation code and request id.
                    String response = mClient.getTerms();
                    completeRequest(intent, null, response, true);
                    break;
                }
                // Caught below, so an unknown code reaches listeners as a failed request instead
                // of ending the worker.
                default: throw new IllegalArgumentException("Unhandled operation: " + op);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Output is null, so onIntentProcessed skips the per-operation checks and calls
            // onRequestFailed with this exception.
            completeRequest(intent, ex, null, true);
        }
    }

    @Override
    public void onServiceThreadEnd() {
    }



    /**
     * Each request helper below has the same shape. If the network check fails it returns -1
     * without touching the pool; listeners have already been told. Otherwise it fills a pooled
     * intent and returns the id from startCommand, which may be the id of an identical pending
     * request. Past the network check it must run on the main thread, or startCommand throws. Here
     * a null data also gives -1, but with no listener notified.
     */
    public static int register(Context context, LoginUserData data) {
        int requestId = -1;
        if (isNetworkAvailable(context) && data != null) {
            // Takes an intent aimed at ApiService from the pool instead of constructing a new one.
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.REGISTER);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int login(Context context, String email, String password) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            // Email and password travel inside one JSON body, so two logins with the same
            // credentials while one is pending share a request id.
            ApiServiceRequest data = new ApiServiceRequest.Builder().setEmail(email).setPassword(password).build();
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.LOGIN);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Sets no email or entity id, so processIntent passes null for both to uploadImage.
     */
    public static int uploadUserLogo(Context context, Uri imageContent) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPLOAD_USER_LOGO);
            intent.setData(imageContent);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Same operation code as uploadUserLogo but with an email extra. The extra counts differ
     * (three against two), so a pending uploadUserLogo for the same Uri is not treated as a
     * duplicate of this call.
     */
    public static int changeUserLogo(Context context, Uri imageContent, String email) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPLOAD_USER_LOGO);
            intent.putExtra(Parameters.USER_EMAIL, email);
            intent.setData(imageContent);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The two-argument and four-argument forms differ only by the ENTITY_ID and USER_EMAIL extras.
     */
    public static int uploadProductImage(Context context, Uri imageContent) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPLOAD_PRODUCT_IMAGE);
            intent.setData(imageContent);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int uploadProductImage(Context context, Uri imageContent, String productId, String userEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPLOAD_PRODUCT_IMAGE);
            intent.putExtra(Parameters.ENTITY_ID, productId);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.setData(imageContent);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Mirrors uploadProductImage with the producer code.
     */
    public static int uploadProducerImage(Context context, Uri imageContent) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPLOAD_PRODUCER_IMAGE);
            intent.setData(imageContent);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int uploadProducerImage(Context context, Uri imageContent, String producerId, String userEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPLOAD_PRODUCER_IMAGE);
            intent.putExtra(Parameters.ENTITY_ID, producerId);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.setData(imageContent);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The request object is serialized to JSON here. A null request gives -1 without notifying
     * listeners. Two searches whose JSON bodies are equal strings are merged by startCommand.
     */
    public static int searchProducts(Context context, SearchProductProducerRequest data) {
        int requestId = -1;
        if (isNetworkAvailable(context) && data != null) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.SEARCH_PRODUCTS);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Uses the same request type as searchProducts, but the operation extra differs, so a product
     * search and a producer search with the same body are never merged.
     */
    public static int searchProducers(Context context, SearchProductProducerRequest data) {
        int requestId = -1;
        if (isNetworkAvailable(context) && data != null) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.SEARCH_PRODUCERS);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * product must be non-null with a non-null category and an element at index 0 of its
     * locations, which is cast to Location. If any of these fails, the exception is thrown on the
     * caller's thread after the network check and before an intent is taken from the pool.
     */
    public static int addProduct(Context context, String userEmail, Product product) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            AddProductRequest data = new AddProductRequest(userEmail, product.getName(), String.valueOf(product.getCategory().getId()),
                    null, product.getBasicImageUrl(), (Location) product.getLocation().get(0));
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_PRODUCT);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Same data as addProduct with the product id as the first constructor argument, sent under
     * UPDATE_PRODUCT.
     */
    public static int updateProduct(Context context, String userEmail, Product product) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            AddProductRequest data = new AddProductRequest(product.getId(), userEmail, product.getName(), String.valueOf(product.getCategory().getId()),
                    null, product.getBasicImageUrl(), (Location) product.getLocation().get(0));
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPDATE_PRODUCT);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The category id is sent as a decimal string, and isUser is passed to AddProducerRequest
     * unchanged; producer and its category must be non-null.
     */
    public static int addProducer(Context context, String userEmail, Producer producer, boolean isUser) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            AddProducerRequest data = new AddProducerRequest(userEmail, producer.getName(), producer.getPhoneNumber(),
                    Integer.toString(producer.getCategory().getId()), producer.getBasicImageUrl(), producer.getEmail(),
                    producer.getSite(), producer.getLocation(), producer.getProductId(), isUser);
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_PRODUCER);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Like addProducer with the producer id first, sent under UPDATE_PRODUCER.
     */
    public static int updateProducer(Context context, String userEmail, Producer producer, boolean isUser) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            AddProducerRequest data = new AddProducerRequest(producer.getId(), userEmail, producer.getName(), producer.getPhoneNumber(),
                    Integer.toString(producer.getCategory().getId()), producer.getBasicImageUrl(), producer.getEmail(),
                    producer.getSite(), producer.getLocation(), producer.getProductId(), isUser);
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPDATE_PRODUCER);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The product id goes under ENTITY_ID, which processIntent reads for DELETE_PRODUCT.
     */
    public static int deleteProduct(Context context, String userEmail, String productId) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.DELETE_PRODUCT);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.ENTITY_ID, productId);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int deleteProducer(Context context, String userEmail, String producerId) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.DELETE_PRODUCER);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.ENTITY_ID, producerId);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The rating is stored as a float extra and read back with a default of 0; for duplicate
     * detection, a rating of 4.5 against 4.0 makes two otherwise equal comments different
     * requests.
     */
    public static int addProductComment(Context context, String userEmail, String productId, String commentText, float rating) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_PRODUCT_COMMENT);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.ENTITY_ID, productId);
            intent.putExtra(Parameters.COMMENT, commentText);
            intent.putExtra(Parameters.RATING, rating);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int addProducerComment(Context context, String userEmail, String producerId, String comment, float rating) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_PRODUCER_COMMENT);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.ENTITY_ID, producerId);
            intent.putExtra(Parameters.COMMENT, comment);
            intent.putExtra(Parameters.RATING, rating);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Page indices pass through unchanged. A null input is stored as an empty string, so a null
     * search and an empty one count as the same request for duplicate detection.
     */
    public static int getFeed(Context context, String userEmail, int startPageIndex, int endPageIndex, String input) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.GET_FEED);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.START_PAGE_INDEX, startPageIndex);
            intent.putExtra(Parameters.END_PAGE_INDEX, endPageIndex);
            intent.putExtra(Parameters.INPUT, input == null ? "" : input);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The email goes under LOGIN_USER_EMAIL, which processIntent reads for both comment lookups.
     */
    public static int getProductComments(Context context, String userEmail, String productId, int startPageIndex, int endPageIndex) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.GET_PRODUCT_COMMENTS);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, userEmail);
            intent.putExtra(Parameters.ENTITY_ID, productId);
            intent.putExtra(Parameters.START_PAGE_INDEX, startPageIndex);
            intent.putExtra(Parameters.END_PAGE_INDEX, endPageIndex);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int getProducerComments(Context context, String userEmail, String producerId, int startPageIndex, int endPageIndex) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.GET_PRODUCER_COMMENTS);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, userEmail);
            intent.putExtra(Parameters.ENTITY_ID, producerId);
            intent.putExtra(Parameters.START_PAGE_INDEX, startPageIndex);
            intent.putExtra(Parameters.END_PAGE_INDEX, endPageIndex);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * loginUserEmail goes under USER_EMAIL and the other user's email under EMAIL.
     */
    public static int getUser(Context context, String loginUserEmail, String otherUserEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.GET_USER);
            intent.putExtra(Parameters.USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.EMAIL, otherUserEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int searchUsers(Context context, String userEmail, String input) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.SEARCH_USERS);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.SEARCH_INPUT, input);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * follow is stored as a boolean extra; the result arrives as two lists through
     * onGetFollowingResponse.
     */
    public static int getFollowersFollowingUsers(Context context, String userEmail, boolean follow) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.GET_FOLLOWERS);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.FOLLOW, follow);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Follow and unfollow for the same pair are separate requests because their codes differ; two
     * identical follows while one is pending share an id.
     */
    public static int follow(Context context, String fromEmail, String toEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.FOLLOW);
            intent.putExtra(Parameters.FROM_EMAIL, fromEmail);
            intent.putExtra(Parameters.TO_EMAIL, toEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int unfollow(Context context, String fromEmail, String toEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UNFOLLOW);
            intent.putExtra(Parameters.FROM_EMAIL, fromEmail);
            intent.putExtra(Parameters.TO_EMAIL, toEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The category id is sent as a string under CATEGORY.
     */
    public static int getProductsAutoComplete(Context context, String categoryId) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.AUTOCOMPLETE_PRODUCTS);
            intent.putExtra(Parameters.CATEGORY, categoryId);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The Product and Producer overloads differ only in operation code; both put the entity's id
     * under ENTITY_ID, so the argument must be non-null.
     */
    public static int addFavorite(Context context, String loginUserEmail, Product product) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_FAVORITE_PRODUCT);
            intent.putExtra(Parameters.USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.ENTITY_ID, product.getId());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int addFavorite(Context context, String loginUserEmail, Producer producer) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_FAVORITE_PRODUCER);
            intent.putExtra(Parameters.USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.ENTITY_ID, producer.getId());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Mirrors addFavorite with the REMOVE codes; an add and a remove for the same entity are
     * separate requests.
     */
    public static int removeFavorite(Context context, String loginUserEmail, Product product) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.REMOVE_FAVORITE_PRODUCT);
            intent.putExtra(Parameters.USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.ENTITY_ID, product.getId());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int removeFavorite(Context context, String loginUserEmail, Producer producer) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.REMOVE_FAVORITE_PRODUCER);
            intent.putExtra(Parameters.USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.ENTITY_ID, producer.getId());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The id list is compared with equals during duplicate detection, so two pending searches
     * match only when the lists hold the same ids in the same order.
     */
    public static int searchFacebookUsers(Context context, String userEmail, ArrayList<String> facebookIds) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.SEARCH_FACEBOOK_USERS);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putStringArrayListExtra(Parameters.FACEBOOK_FRIENDS_IDS, facebookIds);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Stores the location as a plain string and the user under LOGIN_USER_EMAIL.
     */
    public static int addProductLocation(Context context, String productId, String location, String loginUserEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_PRODUCT_LOCATION);
            intent.putExtra(Parameters.ENTITY_ID, productId);
            intent.putExtra(Parameters.LOCATION, location);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, loginUserEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Results arrive through onCommentsResponse, the same callback used for product and producer
     * comments.
     */
    public static int getUserComments(Context context, String userEmail, String loginUserEmail, int startPageIndex, int endPageIndex) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.GET_USER_COMMENTS);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.START_PAGE_INDEX, startPageIndex);
            intent.putExtra(Parameters.END_PAGE_INDEX, endPageIndex);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Writes PRODUCT_ID and PRODUCER_ID rather than ENTITY_ID; the result is the Product returned
     * by the client.
     */
    public static int addProductOnProducer(Context context, String productId, String producerId, String loginUserEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.ADD_PRODUCT_ON_PRODUCER);
            intent.putExtra(Parameters.PRODUCT_ID, productId);
            intent.putExtra(Parameters.PRODUCER_ID, producerId);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, loginUserEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Only the email is sent; onResetPassword fires only when the client returns Boolean.TRUE.
     */
    public static int resetPassword(Context context, String userEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.RESET_PASSWORD);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Email, confToken and password travel as separate string extras, so they take part in
     * duplicate detection one by one.
     */
    public static int changePassword(Context context, String userEmail, String confToken, String password) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.CHANGE_PASSWORD);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.CONF_TOKEN, confToken);
            intent.putExtra(Parameters.PASSWORD, password);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Unlike register, data is not checked for null here, so it must be non-null.
     */
    public static int updateUser(Context context, LoginUserData data) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UPDATE_USER);
            intent.putExtra(Parameters.REQUEST_BODY, data.toJson().toString());
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Null ids become empty strings before being stored, so the client receives an empty string
     * rather than null, and duplicate detection treats null and empty as the same.
     */
    public static int deleteComment(Context context, String userEmail, @Nullable String producerId, @Nullable String productId, String commentId) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            producerId = producerId == null ? "" : producerId;
            productId = productId == null ? "" : productId;
            intent.putExtra(Parameters.OPERATION, Operations.DELETE_COMMENT);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.PRODUCER_ID, producerId);
            intent.putExtra(Parameters.PRODUCT_ID, productId);
            intent.putExtra(Parameters.COMMENT_ID, commentId);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Same id handling as deleteComment, plus the new text and rating.
     */
    public static int updateComment(Context context, String userEmail, @Nullable String producerId, @Nullable String productId,
                                    String commentId, String commentText, float rating) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            producerId = producerId == null ? "" : producerId;
            productId = productId == null ? "" : productId;
            intent.putExtra(Parameters.OPERATION, Operations.UPDATE_COMMENT);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            intent.putExtra(Parameters.PRODUCER_ID, producerId);
            intent.putExtra(Parameters.PRODUCT_ID, productId);
            intent.putExtra(Parameters.COMMENT_ID, commentId);
            intent.putExtra(Parameters.COMMENT_TEXT, commentText);
            intent.putExtra(Parameters.RATING, rating);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The four optional targets become empty strings when null. The reporter goes under
     * LOGIN_USER_EMAIL and the reported user under USER_EMAIL.
     */
    public static int report(Context context, String loginUserEmail, @Nullable String productId, @Nullable String producerId,
                             @Nullable String commentId, @Nullable String userEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            producerId = producerId == null ? "" : producerId;
            productId = productId == null ? "" : productId;
            commentId = commentId == null ? "" : commentId;
            userEmail = userEmail == null ? "" : userEmail;
            intent.putExtra(Parameters.OPERATION, Operations.REPORT);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.PRODUCER_ID, producerId);
            intent.putExtra(Parameters.PRODUCT_ID, productId);
            intent.putExtra(Parameters.COMMENT_ID, commentId);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * The blocked user goes under USER_EMAIL and the acting user under LOGIN_USER_EMAIL;
     * unblockUser uses the same keys with its own code.
     */
    public static int blockUser(Context context, String loginUserEmail, String userEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.BLOCK_USER);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    public static int unblockUser(Context context, String loginUserEmail, String userEmail) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.UNBLOCK_USER);
            intent.putExtra(Parameters.LOGIN_USER_EMAIL, loginUserEmail);
            intent.putExtra(Parameters.USER_EMAIL, userEmail);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * With only the operation and request id as extras, each getTerms call made while one is
     * pending returns that pending request's id.
     */
    public static int getTerms(Context context) {
        int requestId = -1;
        if (isNetworkAvailable(context)) {
            Intent intent = sIntentPool.get(context, ApiService.class);
            intent.putExtra(Parameters.OPERATION, Operations.GET_TERMS);
            requestId = startCommand(context, intent);
        }
        return requestId;
    }

    /**
     * Null is ignored. A listener stays registered until unregisterListener is called and receives
     * the result of every request, including those started by other callers.
     */
    public static void registerListener(ApiServiceBaseListener listener) {
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence; unregistering a listener that is not present does nothing.
     */
    public static void unregisterListener(ApiServiceBaseListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Used when a result is missing or does not count as success, so listeners get a
     * NetworkUnavailableException even if the network was reachable.
     */
    private static void notifyRequestFailedListeners() {
        notifyRequestFailedListeners(new NetworkUnavailableException());
    }

    /**
     * Runs on the main thread when called from onIntentProcessed, and on the caller's thread when
     * called from isNetworkAvailable.
     */
    private static void notifyRequestFailedListeners(Exception e) {
        for (ApiServiceBaseListener listener : sListeners) {
            listener.onRequestFailed(e);
        }
    }

    /**
     * Gives the intent a new request id, then either merges it into an identical pending request
     * or records it as pending and starts the service. The main-thread check keeps the id counter
     * and sPendingIntents on one thread; it throws anywhere else. Example: two getTerms calls in a
     * row get ids 5 and 6; the second finds the first pending, returns 5 and puts its own intent
     * back in the pool.
     */
    private static int startCommand(Context context, Intent intent) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("startCommand must be called on the UI thread");
        }
        // The id is written before the duplicate search; getPendingRequestId skips REQUEST_ID, so
        // different ids do not prevent a match.
        int requestId = generateRequestId();
        if (intent != null) {
            intent.putExtra(Parameters.REQUEST_ID, requestId);
            // The search runs before the new intent is stored, so it cannot match itself.
            Integer currentRequestId = getPendingRequestId(intent);
            if (currentRequestId != null) {
                // An identical request is already pending: reuse its id instead of starting a new one
                sIntentPool.put(intent);
                requestId = currentRequestId;
            } else {
                // Stored before startService, so a repeat of the same call made right away already
                // finds it pending.
                sPendingIntents.put(requestId, intent);
                // startService delivers the intent to onStartCommand, creating the service first
                // if it is not running.
                context.startService(intent);
            }
        }
        return requestId;
    }

    /**
     * Pre-increment gives 1 for the first request; only startCommand calls this, and always on the
     * main thread.
     */
    private static int generateRequestId() {
        synchronized (sLastRequestId) {
            sLastRequestId++;
            return sLastRequestId;
        }
    }


    /**
     * Looks for a pending request whose extras equal this intent's extras, ignoring only the
     * request id, and whose data Uri (an upload's image) is the same. It returns that request's
     * id, or null when nothing matches or the intent is null. At this point both intents carry a
     * request id, so equal extras also means equal sizes, and the size check skips most
     * candidates before any keys are compared. Only the extras and the data Uri take part in the
     * match. The scan is linear in the number of pending requests and runs on the main thread.
     */
    private static Integer getPendingRequestId(Intent intent) {
        boolean found = false;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Stops at the first full match; SparseArray keeps keys in ascending order, so pending
            // requests are visited from the oldest id.
            for (int i = 0; !found && i < sPendingIntents.size(); i++) {
                Intent pi = sPendingIntents.valueAt(i);
                if (pi != null) {
                    Bundle piExtras = pi.getExtras();
                    // Example: two getFeed calls for the same email, pages 0 to 1 and input ""
                    // match; a different end page passes the size check but fails the value check.
                    if (extras != null && extras.size() == piExtras.size()
                            && (intent.getData() == null ? pi.getData() == null : intent.getData().equals(pi.getData()))) {
                        found = true;
                        // found starts true and the first key that fails clears it, which ends the
                        // inner loop.
                        Iterator<String> extrasIt = piExtras.keySet().iterator();
                        while (found && extrasIt.hasNext()) {
                            String key = extrasIt.next();
                            // Every other key of the pending intent must exist in the new one with
                            // an equal value.
                            if (!Parameters.REQUEST_ID.equals(key)) {
                                if (extras.containsKey(key)) {
                                    Object value = extras.get(key);
                                    Object piValue = piExtras.get(key);
                                    // Values are compared with equals, and two nulls count as
                                    // equal.
                                    if (value == null ? piValue == null : value.equals(piValue)) {
                                        continue;
                                    }
                                }
                                // Reached when the key is missing from the new intent or its
                                // values differ.
                                found = false;
                            }
                        }
                        if (found) {
                            // Returns the pending request's own id, so both callers hold the same
                            // id.
                            return pi.getIntExtra(Parameters.REQUEST_ID, -1);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves a result from the worker thread to the main thread by posting to sHandler. Nothing is
     * delivered until the main looper reaches the posted runnable.
     */
    private void completeRequest(final Intent intent, final Exception error, final Object output, final boolean iterate) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                onIntentProcessed(intent, output, error, iterate);
            }
        });
    }

    /**
     * Delivers one result on the main thread. With no error, the code picks the cast and the
     * success test: LoginUserData must be filled, strings non-empty, objects and lists non-null,
     * Booleans exactly Boolean.TRUE. On success each listener gets the matching callback;
     * otherwise each gets onRequestFailed. With an error, only onRequestFailed with that exception
     * is called. When iterate is true, the request is then finalized and its intent returned to
     * the pool; every call in processIntent passes true, while false would leave the request
     * pending.
     */
    public void onIntentProcessed(Intent intent, Object output, Exception error, boolean iterate) {
        // A null intent skips every callback; with iterate true it still reaches finalizeRequest,
        // which then only checks whether anything is pending.
        if (error == null && intent != null) {
            int op = intent.getIntExtra(Parameters.OPERATION, -1);
            switch (op) {
                case Operations.REGISTER:
                    LoginUserData loginUserData = (LoginUserData) output;
                    // A LoginUserData that is present but not filled is reported as a failure.
                    if (loginUserData != null && loginUserData.isFilled()) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onRegisterResponse(loginUserData);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.LOGIN:
                    LoginUserData loginResponse = (LoginUserData) output;
                    if (loginResponse != null && loginResponse.isFilled()) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onLoginResponse(loginResponse);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.UPLOAD_USER_LOGO:
                case Operations.UPLOAD_PRODUCT_IMAGE:
                case Operations.UPLOAD_PRODUCER_IMAGE:
                    String uploadImageResponse = (String) output;
                    // TextUtils.isEmpty treats both null and an empty string as failure.
                    if (!TextUtils.isEmpty(uploadImageResponse)) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onImageUploaded(uploadImageResponse);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.SEARCH_PRODUCERS:
                    // Unchecked cast: the element type of the list is not checked at runtime.
                    List<Producer> producers = (List<Producer>) output;
                    // Only null fails; an empty list is passed to listeners as a valid result.
                    if (producers != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProducersResponse(producers);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.SEARCH_PRODUCTS:
                    List<Product> products = (List<Product>) output;
                    if (products != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProductsResponse(products);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.ADD_PRODUCT:
                    Product product = (Product) output;
                    if (product != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProductAddedResponse(product);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.ADD_PRODUCER:
                    Producer producer = (Producer) output;
                    if (producer != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProducerAddedResponse(producer);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.ADD_PRODUCT_COMMENT:
                case Operations.ADD_PRODUCER_COMMENT:
                    // Boolean.TRUE.equals is false for both null and FALSE, so either one makes
                    // this a failure.
                    boolean commentAdded = Boolean.TRUE.equals(output);
                    if (commentAdded) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onCommentAdded();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.GET_FEED:
                    List<FeedItem> feed = (List<FeedItem>) output;
                    if (feed != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onFeedResponse(feed);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.GET_PRODUCT_COMMENTS:
                case Operations.GET_PRODUCER_COMMENTS:
                    List<FeedItem> comments = (List<FeedItem>) output;
                    if (comments != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onCommentsResponse(comments);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.GET_USER:
                    User user = (User) output;
                    if (user != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onUserResponse(user);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.SEARCH_USERS:
                    List<User> users = (List<User>) output;
                    if (users != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onSearchUserResponse(users);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.GET_FOLLOWERS:
                    SparseArray<List<User>> followUsers = (SparseArray<List<User>>) output;
                    // Exactly two entries are required; the values under keys 0 and 1 are passed
                    // in that order, and a key that is absent gives null.
                    if (followUsers != null && followUsers.size() == 2) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onGetFollowingResponse(followUsers.get(0), followUsers.get(1));
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.FOLLOW:
                    boolean isSuccessFollow = Boolean.TRUE.equals(output);
                    if (isSuccessFollow) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            // The flag passed here is always true, because a false result takes
                            // the failure branch.
                            listener.onFollow(isSuccessFollow);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.UNFOLLOW:
                    boolean isSuccessUnfollow = Boolean.TRUE.equals(output);
                    if (isSuccessUnfollow) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onUnfollow(isSuccessUnfollow);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.AUTOCOMPLETE_PRODUCTS:
                    List<ProductAutocomplete> autocompleteProducts = (List<ProductAutocomplete>) output;
                    if (autocompleteProducts != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProductAutocompleteResponse(autocompleteProducts);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.ADD_FAVORITE_PRODUCT:
                case Operations.ADD_FAVORITE_PRODUCER:
                    boolean favoriteAdded = Boolean.TRUE.equals(output);
                    if (favoriteAdded) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onFavoriteAdded();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.REMOVE_FAVORITE_PRODUCT:
                case Operations.REMOVE_FAVORITE_PRODUCER:
                    boolean favoriteRemoved = Boolean.TRUE.equals(output);
                    if (favoriteRemoved) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onFavoriteRemoved();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.SEARCH_FACEBOOK_USERS:
                    List<User> fUsers = (List<User>) output;
                    if (fUsers != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onSearchFacebookUserResponse(fUsers);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.ADD_PRODUCT_LOCATION:
                    boolean isSuccess = Boolean.TRUE.equals(output);
                    if (isSuccess) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onAddProductLocationResponse();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.GET_USER_COMMENTS:
                    // Uses onCommentsResponse like the product and producer comment cases, so
                    // listeners cannot tell these lists apart by callback.
                    List<FeedItem> userComments = (List<FeedItem>) output;
                    if (userComments != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onCommentsResponse(userComments);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.ADD_PRODUCT_ON_PRODUCER:
                    Product productProducer = (Product) output;
                    if (productProducer != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onAddProductToProducerResponse(productProducer);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.RESET_PASSWORD:
                    boolean resetPassword = Boolean.TRUE.equals(output);
                    if (resetPassword) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onResetPassword();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.CHANGE_PASSWORD:
                    boolean changePasswordSuccess = Boolean.TRUE.equals(output);
                    if (changePasswordSuccess) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onChangePassword(changePasswordSuccess);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.UPDATE_USER:
                    LoginUserData updateUser = (LoginUserData) output;
                    if (updateUser != null && updateUser.isFilled()) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onUpdateUser(updateUser);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.DELETE_COMMENT:
                    boolean deleteComment = Boolean.TRUE.equals(output);
                    if (deleteComment) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onCommentDelete();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.UPDATE_COMMENT:
                    boolean updateComment = Boolean.TRUE.equals(output);
                    if (updateComment) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onCommentUpdate();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.DELETE_PRODUCT:
                    boolean deleteProduct = Boolean.TRUE.equals(output);
                    if (deleteProduct) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProductDelete();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.DELETE_PRODUCER:
                    boolean deleteProducer = Boolean.TRUE.equals(output);
                    if (deleteProducer) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProducerDelete();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.UPDATE_PRODUCT:
                    Product updateProduct = (Product) output;
                    if (updateProduct != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProductUpdateResponse(updateProduct);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.UPDATE_PRODUCER:
                    Producer updatedProducer = (Producer) output;
                    if (updatedProducer != null) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onProducerUpdateResponse(updatedProducer);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.REPORT:
                    boolean report = Boolean.TRUE.equals(output);
                    if (report) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onSuccessfulReport();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.BLOCK_USER:
                    boolean block = Boolean.TRUE.equals(output);
                    if (block) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onSuccessfulBlock();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.UNBLOCK_USER:
                    boolean unblock = Boolean.TRUE.equals(output);
                    if (unblock) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onUnBlock();
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                case Operations.GET_TERMS:
                    String getTerms = (String) output;
                    if (!TextUtils.isEmpty(getTerms)) {
                        for (ApiServiceBaseListener listener : sListeners) {
                            listener.onTermsRetrieved(getTerms);
                        }
                    } else {
                        notifyRequestFailedListeners();
                    }
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
                // A code with no case here delivers nothing to listeners but is still finalized.
                default:
                    if (iterate) {
                        finalizeRequest(intent);
                    }
                    break;
            }
        }
        // Errors from processIntent are passed on unchanged rather than replaced by
        // NetworkUnavailableException.
        if (error != null) {
            notifyRequestFailedListeners(error);
        }
        // Also runs after the switch. A second finalizeRequest for the same intent finds nothing
        // to remove and only restarts the stop delay.
        if (iterate) {
            finalizeRequest(intent);
        }
        if (iterate) {
            // The intent goes back to the pool only after it has left sPendingIntents, so the
            // duplicate search can no longer find it.
            sIntentPool.put(intent);
        }
    }

    /**
     * Removes the request from the pending ones and, if none is left,
     * schedules the service to stop itself
     * @param intent The intent to be finalized
     */
    private void finalizeRequest(Intent intent) {
        if (intent != null) {
            // The default -1 matches no stored id, since ids start at 1; removing an absent key
            // does nothing.
            sPendingIntents.remove(intent.getIntExtra(Parameters.REQUEST_ID, -1));
        }
        // Only a completion that leaves the table empty schedules a stop.
        if (sPendingIntents.size() == 0) {
            // Cancelling first keeps just one stop queued, and each completion that empties the
            // table moves it to 5000 ms later. Example: the last request ends at 0 ms, another is
            // sent at 2000 ms and ends at 7000 ms; the check at 5000 ms finds one pending and does
            // nothing, and the next runs at 12000 ms.
            sHandler.removeCallbacks(mStopRunnable);
            sHandler.postDelayed(mStopRunnable, 5000);
        }
    }



    /**
     * Returns false and calls onRequestFailed with a NetworkUnavailableException on every listener
     * when Utils reports no network. The exception is thrown and caught right here, only to build
     * the value passed to listeners.
     */
    private static boolean isNetworkAvailable(Context context) {
        boolean isNetwork;
        try {
            if (!Utils.isNetworkAvailable(context)) {
                throw new NetworkUnavailableException();
            }
            isNetwork = true;
        } catch (NetworkUnavailableException e) {
            // Runs on the caller's thread before any request id exists, so listeners cannot tie
            // this failure to a request.
            notifyRequestFailedListeners(e);
            isNetwork = false;
        }
        return isNetwork;
    }

    /**
     * Operation codes run consecutively from 1 (REGISTER) to 41 (GET_TERMS), each one the previous
     * plus 1, so inserting a code in the middle renumbers every later one. -1, the value read when
     * an intent has no code, is not among them. Several codes are passed straight to ProxyClient
     * as op, so the client sees these numbers too.
     */
    public interface Operations {
        public static final int REGISTER = 1;
        public static final int LOGIN = REGISTER + 1;
        public static final int UPLOAD_USER_LOGO = LOGIN + 1;
        public static final int UPLOAD_PRODUCT_IMAGE = UPLOAD_USER_LOGO + 1;
        public static final int UPLOAD_PRODUCER_IMAGE = UPLOAD_PRODUCT_IMAGE + 1;
        public static final int SEARCH_PRODUCERS = UPLOAD_PRODUCER_IMAGE + 1;
        public static final int SEARCH_PRODUCTS = SEARCH_PRODUCERS + 1;
        public static final int ADD_PRODUCT = SEARCH_PRODUCTS + 1;
        public static final int ADD_PRODUCER = ADD_PRODUCT + 1;
        public static final int ADD_PRODUCT_COMMENT = ADD_PRODUCER + 1;
        public static final int ADD_PRODUCER_COMMENT = ADD_PRODUCT_COMMENT + 1;
        public static final int GET_FEED = ADD_PRODUCER_COMMENT + 1;
        public static final int GET_PRODUCT_COMMENTS = GET_FEED + 1;
        public static final int GET_PRODUCER_COMMENTS = GET_PRODUCT_COMMENTS + 1;
        public static final int GET_USER = GET_PRODUCER_COMMENTS + 1;
        public static final int SEARCH_USERS = GET_USER + 1;
        public static final int GET_FOLLOWERS = SEARCH_USERS + 1;
        public static final int FOLLOW = GET_FOLLOWERS + 1;
        public static final int UNFOLLOW = FOLLOW + 1;
        public static final int AUTOCOMPLETE_PRODUCTS = UNFOLLOW + 1;
        public static final int ADD_FAVORITE_PRODUCT = AUTOCOMPLETE_PRODUCTS + 1;
        public static final int REMOVE_FAVORITE_PRODUCT = ADD_FAVORITE_PRODUCT + 1;
        public static final int ADD_FAVORITE_PRODUCER = REMOVE_FAVORITE_PRODUCT + 1;
        public static final int REMOVE_FAVORITE_PRODUCER = ADD_FAVORITE_PRODUCER + 1;
        public static final int SEARCH_FACEBOOK_USERS = REMOVE_FAVORITE_PRODUCER + 1;
        public static final int ADD_PRODUCT_LOCATION = SEARCH_FACEBOOK_USERS + 1;
        public static final int GET_USER_COMMENTS = ADD_PRODUCT_LOCATION + 1;
        public static final int ADD_PRODUCT_ON_PRODUCER = GET_USER_COMMENTS + 1;
        public static final int RESET_PASSWORD = ADD_PRODUCT_ON_PRODUCER + 1;
        public static final int CHANGE_PASSWORD = RESET_PASSWORD + 1;
        public static final int UPDATE_USER = CHANGE_PASSWORD + 1;
        public static final int DELETE_COMMENT = UPDATE_USER + 1;
        public static final int UPDATE_COMMENT = DELETE_COMMENT + 1;
        public static final int DELETE_PRODUCT = UPDATE_COMMENT + 1;
        public static final int DELETE_PRODUCER = DELETE_PRODUCT + 1;
        public static final int UPDATE_PRODUCT = DELETE_PRODUCER + 1;
        public static final int UPDATE_PRODUCER = UPDATE_PRODUCT + 1;
        public static final int REPORT = UPDATE_PRODUCER + 1;
        public static final int BLOCK_USER = REPORT + 1;
        public static final int UNBLOCK_USER = BLOCK_USER + 1;
        public static final int GET_TERMS = UNBLOCK_USER + 1;
    }

    /**
     * Extra keys that the static helpers write and processIntent reads; each value must be written
     * and read under the same constant. One key can hold different roles in different operations,
     * such as USER_EMAIL holding the reported user in REPORT but the logged-in user in GET_FEED.
     */
    private interface Parameters {
        /**
         * Left out of duplicate detection, since each submission gets a new value.
         */
        public static final String REQUEST_ID = "rid";
        /**
         * Read with a default of -1 in onStartCommand, processIntent and onIntentProcessed.
         */
        public static final String OPERATION = "op";
        public static final String REQUEST_BODY = "request_body";
        public static final String USER_EMAIL = "user_email";
        public static final String START_PAGE_INDEX = "start_index";
        public static final String END_PAGE_INDEX = "end_index";
        public static final String ENTITY_ID = "entity_id";
        public static final String COMMENT = "comment";
        public static final String RATING = "rating";
        public static final String LOGIN_USER_EMAIL = "login_user_email";
        public static final String INPUT = "input";
        public static final String EMAIL = "email";
        public static final String FOLLOW = "follow";
        public static final String TO_EMAIL = "toEmail";
        public static final String FROM_EMAIL = "fromEmail";
        public static final String CATEGORY = "category";
        public static final String FACEBOOK_FRIENDS_IDS = "facebook_friends_ids";
        public static final String LOCATION = "location";
        public static final String PRODUCT_ID = "product_id";
        public static final String PRODUCER_ID = "producer_id";
        public static final String SEARCH_INPUT = "search_input";
        public static final String CONF_TOKEN = "confToken";
        public static final String PASSWORD = "password";
        public static final String COMMENT_ID = "comment_id";
        /**
         * UPDATE_COMMENT sends its text under this key, while the add-comment operations use
         * COMMENT.
         */
        public static final String COMMENT_TEXT = "text";
        public static final String USER_NAME = "name";
        public static final String USER_SURNAME = "surname";
    }
}
