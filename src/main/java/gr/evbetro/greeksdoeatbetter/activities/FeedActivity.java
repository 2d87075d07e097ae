/*
 * Shows a paged social feed of comments in a list, with pull-to-refresh, a side drawer menu,
 * hashtag filtering and per-comment actions (edit, delete, report). Calls to ApiService start each
 * request, and the single mServiceApiListener handles the responses. It is registered only between
 * onResume and onPause, and it fills the adapter, opens details screens or reloads the feed.
 * mClickedFeedItem is set when a feed item is tapped, and every later popup, dialog or request
 * reads it. Clearing the adapter after a child screen returns OK makes the next onResume reload
 * the feed, because that path reloads only when the adapter is empty.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.EndlessScrollRecyclerListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.FeedRecyclerViewsHolder;
import gr.evbetro.greeksdoeatbetter.ui.views.SideMenuListItem;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Serves as the drawer list's item listener, the feed items' inner-view listener, the swipe
 * refresh listener, the click listener for the search icon and popup buttons, and the app bar
 * offset listener.
 */
public class FeedActivity extends PromptHelperActivity implements AdapterView.OnItemClickListener,
        RecyclerViewArrayAdapter.OnViewInItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AppBarLayout.OnOffsetChangedListener{

    private DrawerLayout mDrawerLayout;

    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * Holds the loaded feed pages in order; onFeedResponse appends to it, and getFeed empties it
     * before requesting page zero.
     */
    private RecyclerViewArrayAdapter<FeedItem, FeedRecyclerViewsHolder> mFeedAdapter;

    private EditText mEtSearchComments;

    /**
     * The feed item whose inner view was tapped last; the popup buttons, deleteCommentRequest and
     * reportRequest all act on it.
     */
    private FeedItem mClickedFeedItem;

    /**
     * Created lazily, once each, in displayCommentSettingsPopUpWindow and reused afterwards; the
     * first shows edit and delete, the second only report.
     */
    private PopupWindow mSameUserCommentSettingsPopUp;
    private PopupWindow mDifferentUserCommentSettingsPopUp;

    /**
     * Distinct request codes let onActivityResult tell details screens apart from the two
     * comment-edit flows.
     */
    private static final int REQUEST_CODE_DETAILS = 6209;
    private static final int REQUEST_CODE_PRODUCER_UPDATE_COMMENT = 6210;
    private static final int REQUEST_CODE_PRODUCT_UPDATE_COMMENT = 6211;

    private AlertDialog mReportPrompt;

    private AppBarLayout mAppBarLayout;

    /**
     * Result of Utils.makeHashTags on the search text; stays null until the user types, and is
     * sent with every feed request as the filter.
     */
    private String mInputHashTag = null;

    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {
        // Appends rather than replaces, so the same handler serves both the first page (after
        // getFeed cleared the list) and later pages from endless scrolling.
        @Override
        public void onFeedResponse(List<FeedItem> feed) {
            mFeedAdapter.addData(feed);
            mSwipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProductsResponse(List<Product> products) {
            // The spinner is stopped before branching because both branches end the refresh that
            // getProduct started.
            mSwipeRefresh.setRefreshing(false);
            // A null or empty result shows an error and falls back to reloading the normal feed;
            // otherwise only the first match is opened.
            if(products == null || products.size() == 0){
                showErrorDialog(getResources().getString(R.string.no_products_found));
                getFeed(true);
            } else {
                showProductDetailsActivity(products.get(0));
            }
        }

        @Override
        public void onProducersResponse(List<Producer> producers) {
            mSwipeRefresh.setRefreshing(false);
            // Same rule as for products: no match means an error plus a feed reload, and a match
            // opens the first producer.
            if(producers == null || producers.size() == 0){
                showErrorDialog(getResources().getString(R.string.no_producers_found));
                getFeed(true);
            } else {
                showProducerDetailsActivity(producers.get(0));
            }
        }

        // Any change to a comment can alter the visible items, so the whole feed is fetched again
        // from offset zero.
        @Override
        public void onCommentDelete() {
            getFeed(true);
        }

        @Override
        public void onCommentUpdate() {
            getFeed(true);
        }

        @Override
        public void onSuccessfulReport() {
            super.onSuccessfulReport();
            showErrorDialog(getString(R.string.dlg_successful_report));
        }

        @Override
        public void onRequestFailed(Exception e) {
            // A failed request can come from the initial load or from a page load, so both the
            // bottom progress item and the swipe spinner are turned off.
            mFeedAdapter.showLastItemProgress(false);
            mSwipeRefresh.setRefreshing(false);
        }
    };
    private TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // The edit text's current content is compared with the edited text, so only changes
            // that match the field's current content are turned into hashtags.
            if(mEtSearchComments.getText().toString().equals(s.toString())){
                // Removing the listener so that we don't end up in an infinite loop
                mEtSearchComments.removeTextChangedListener(this);

                mInputHashTag  = Utils.makeHashTags(FeedActivity.this, s);

                // Re-adding the watcher after the process is over.
                mEtSearchComments.addTextChangedListener(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_v2);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initDrawerMenu();

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        mEtSearchComments = (EditText) findViewById(R.id.et_search_comments);
        // The watcher is attached before the intent's hashtag is written below, so a hashtag
        // passed in by another screen is parsed into mInputHashTag too.
        mEtSearchComments.addTextChangedListener(mTextChangeListener);

        String searchHashTag = getIntent().getStringExtra(EXTRA_KEY_SEARCH_HASHTAG);
        if(!TextUtils.isEmpty(searchHashTag)){
            mEtSearchComments.setText(searchHashTag);
        }

        findViewById(R.id.iv_search_comments).setOnClickListener(this);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setColorSchemeResources(R.color.blue);

        // The adapter builds FeedRecyclerViewsHolder instances from the class passed here, and
        // inner view clicks come back through onViewInItemClick.
        mFeedAdapter = new RecyclerViewArrayAdapter<FeedItem, FeedRecyclerViewsHolder>(FeedRecyclerViewsHolder.class);
        mFeedAdapter.setOnViewInItemClickListener(this);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycler.setLayoutManager(llm);
        recycler.setHasFixedSize(false);
        recycler.setAdapter(mFeedAdapter);
        // Reports when the list nears its end; loading the next page is left to updateFeed, which
        // decides whether more data should be requested.
        recycler.addOnScrollListener(new EndlessScrollRecyclerListener(llm, FEED_ITEMS_PER_PAGE) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                updateFeed(current_page, totalItemsCount);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means API responses are handled by this
        // screen only while it is in the foreground.
        ApiService.registerListener(mServiceApiListener);
        mAppBarLayout.addOnOffsetChangedListener(this);

        // A drawer left open when another screen was launched from the menu is closed on return.
        if(mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.closeDrawers();
        }

        // Runs on every resume, so a pending app link or an adapter emptied by onActivityResult
        // triggers a load here.
        waitForSwipeAndUpdateDataIfNeed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAppBarLayout.removeOnOffsetChangedListener(this);
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The drawer closes first so it is not left open when the user comes back from the chosen
        // screen.
        mDrawerLayout.closeDrawers();

        // The cast is valid because the menu adapter is filled only with SideMenuOption.values()
        // in initDrawerMenu.
        SideMenuOption sideMenuOption = (SideMenuOption) adapterView.getItemAtPosition(position);
        switch (sideMenuOption){
            case FEED:
                // already in Feed Activity, do nothing
                break;
            case SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case ADD:
                startActivity(new Intent(this, AddUpdateProductProducerActivity.class));
                break;
            case USERS:
                startActivity(new Intent(this, UsersActivity.class));
                break;
            case FAVORITES:
                startActivity(new Intent(this, FavoritesActivity.class));
                break;
            case PROFILE:
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra(EXTRA_KEY_USER_EMAIL, UserProfile.getInstance().getEmail());
                startActivity(intent);
                break;
            case SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            // Logging out clears the profile, opens the landing screen and finishes this activity
            // so back navigation cannot return to the feed.
            case LOGOUT:
                UserProfile.getInstance().logout();
                startActivity(new Intent(this, LandingActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        // The item is stored before the switch because the popup and dialogs opened below act on
        // it later, after this method has returned.
        mClickedFeedItem = mFeedAdapter.getItem(itemPosition);
        switch (v.getId()){
            case R.id.btn_user_profile:
                // An author without an email is not opened, since the profile screen is keyed by
                // that email.
                if(!TextUtils.isEmpty(mClickedFeedItem.getUser().getEmail())) {
                    startActivity(new Intent(this, ProfileActivity.class)
                            .putExtra(EXTRA_KEY_USER_EMAIL, mClickedFeedItem.getUser().getEmail()));
                }
                break;
            case R.id.tv_comment:
            case R.id.lt_comment:
                // Stores a bitmap of the whole drawer layout in UserProfile before the comment
                // screen opens.
                UserProfile.getInstance().setProcedureBgr(BitmapUtils.getBitmapFromView(findViewById(R.id.drawer_layout)));
                startActivity(new Intent(this, ShowCommentActivity.class)
                        .putExtra(EXTRA_KEY_COMMENT_DATE, mClickedFeedItem.getCreationDate())
                        .putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment())
                        .putExtra(EXTRA_KEY_USER, mClickedFeedItem.getUser()));
                break;
            case R.id.iv_comment_settings_btn:
                // The popup chosen depends on whether the comment belongs to the current user; see
                // displayCommentSettingsPopUpWindow.
                displayCommentSettingsPopUpWindow(v, mClickedFeedItem.belongsToSameUser());
                break;
            case R.id.fl_added_entity_name_container:
            case R.id.tv_added_entity_name:
            case R.id.iv_entity_photo:
                // An item tied to neither a product nor a producer opens nothing.
                if(mClickedFeedItem.belongToProduct()){
                    showProductDetailsActivity(mClickedFeedItem.getProduct());
                } else if(mClickedFeedItem.belongToProducer()){
                    showProducerDetailsActivity(mClickedFeedItem.getProducer());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // No progress flag is passed because the swipe gesture already shows the refresh spinner.
        getFeed(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three results are handled the same way: on RESULT_OK the list is emptied, and the
        // onResume that follows sees an empty adapter and reloads the feed.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_DETAILS:
                if(resultCode == Activity.RESULT_OK){
                    mFeedAdapter.clear();
                }
                break;
            case REQUEST_CODE_PRODUCER_UPDATE_COMMENT:
                if(resultCode == Activity.RESULT_OK){
                    mFeedAdapter.clear();
                }
                break;
            case REQUEST_CODE_PRODUCT_UPDATE_COMMENT:
                if(resultCode == Activity.RESULT_OK){
                    mFeedAdapter.clear();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_search_comments:
                // Both checks are needed: the field can hold text that produced no hashtag, in
                // which case mInputHashTag is empty and the search is refused.
                if(TextUtils.isEmpty(mEtSearchComments.getText().toString())
                        || TextUtils.isEmpty(mInputHashTag)){
                    showErrorDialog(getString(R.string.dlg_invalid_comment_search));
                } else {
                    getFeed(true);
                }
                break;
            case R.id.btn_edit_comment:
                // The entity type picks the request code; either code leads to a feed reload when
                // the edit screen returns OK.
                if (mClickedFeedItem.belongToProducer()){
                    Intent intent = new Intent(this, AddUpdateCommentsActivity.class);
                    intent.putExtra(EXTRA_KEY_COMMENT_ENTITY, mClickedFeedItem.getProducer());
                    intent.putExtra(EXTRA_KEY_COMMENT_ID, mClickedFeedItem.getCommentId());
                    intent.putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment());
                    intent.putExtra(EXTRA_KEY_COMMENT_RATING, mClickedFeedItem.getRating());
                    startActivityForResult(intent, REQUEST_CODE_PRODUCER_UPDATE_COMMENT);
                } else if(mClickedFeedItem.belongToProduct()){
                    Intent intent = new Intent(this, AddUpdateCommentsActivity.class);
                    intent.putExtra(EXTRA_KEY_COMMENT_ENTITY, mClickedFeedItem.getProduct());
                    intent.putExtra(EXTRA_KEY_COMMENT_ID, mClickedFeedItem.getCommentId());
                    intent.putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment());
                    intent.putExtra(EXTRA_KEY_COMMENT_RATING, mClickedFeedItem.getRating());
                    startActivityForResult(intent, REQUEST_CODE_PRODUCT_UPDATE_COMMENT);
                }
                // The edit and delete buttons have listeners only in the same-user popup, so that
                // popup exists whenever these cases run.
                mSameUserCommentSettingsPopUp.dismiss();
                break;
            case R.id.btn_delete_comment:
                showDeleteCommentPrompt();
                mSameUserCommentSettingsPopUp.dismiss();
                break;
            case R.id.btn_report_comment:
                showReportCommentPrompt();
                // Report has a listener only in the other-user popup, so that popup is the one to
                // dismiss here.
                mDifferentUserCommentSettingsPopUp.dismiss();
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is zero only when the app bar is fully expanded; refresh is disabled
        // otherwise so a downward drag expands the bar instead of starting a reload.
        mSwipeRefresh.setEnabled(i == 0);
    }

    /**
     * Sends the producer id or the product id, never both, with the other left null; the response
     * triggers onCommentDelete, which reloads the feed.
     */
    @Override
    protected void deleteCommentRequest() {
        super.deleteCommentRequest();
        if(mClickedFeedItem.belongToProducer()){
            mSwipeRefresh.setRefreshing(true);
            ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(), mClickedFeedItem.getProducer().getId(),
                    null, mClickedFeedItem.getCommentId());
        } else if(mClickedFeedItem.belongToProduct()){
            mSwipeRefresh.setRefreshing(true);
            ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(), null,
                    mClickedFeedItem.getProduct().getId(), mClickedFeedItem.getCommentId());
        }
    }

    private void initDrawerMenu(){
        View menuContent = findViewById(R.id.menu_content);
        // The drawer panel takes 80% of the screen width; on a 1080 px wide display this gives 864
        // px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * .8f); //80%
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuContent.getLayoutParams();
        params.width = width;
        menuContent.setLayoutParams(params);

        // On KitKat and newer the menu is pushed down by the status bar height so its content does
        // not sit under the status bar.
        if(Utils.hasKitKat()) {
            menuContent.setPadding(menuContent.getPaddingLeft(), Utils.getStatusBarHeight(this),
                menuContent.getPaddingRight(), menuContent.getPaddingBottom());
        }

        View ivToolBarTitle = findViewById(R.id.iv_toolbar_title);
        ivToolBarTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.home_as_up_default_offset),
                ivToolBarTitle.getPaddingTop(), ivToolBarTitle.getPaddingRight(), ivToolBarTitle.getPaddingBottom());

        View btnMenu = findViewById(R.id.btn_toolbar_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btn_toolbar_menu){
                    // mDrawerLayout is assigned only at the end of this method, so the null check
                    // guards a tap that arrives before that.
                    if(mDrawerLayout != null){
                        if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                            mDrawerLayout.closeDrawers();
                        } else {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                }
            }
        });

        ListView lvMenu = (ListView) findViewById(R.id.lv_menu);
        ListViewArrayAdapter<SideMenuOption, SideMenuListItem> adapter =
                new ListViewArrayAdapter<SideMenuOption, SideMenuListItem>(SideMenuListItem.class) {
                    @Override
                    protected void initItemView(SideMenuListItem view, SideMenuOption item, int position) {
                        view.init(item.getTitleRes(), item.getIconRes());
                    }
        };
        lvMenu.setOnItemClickListener(this);
        lvMenu.setAdapter(adapter);
        // The menu order follows the enum's declaration order, since values() returns the
        // constants in that order.
        adapter.updateData(Arrays.asList(SideMenuOption.values()));

        ImageView ivLogo = (ImageView) findViewById(R.id.img_logo);
        // Only the code "en" gets the English logo; every other language uses the default one.
        if(PrefsUtils.getLanguageCode().equals("en")){
            ivLogo.setImageResource(R.drawable.evbetro_logo_en);
        } else {
            ivLogo.setImageResource(R.drawable.evbetro_logo);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Defers the first data load until the swipe layout is about to be drawn, then posts it so it
     * runs after that pass.
     */
    private void waitForSwipeAndUpdateDataIfNeed(){
        if (mSwipeRefresh.getViewTreeObserver().isAlive()) {
            mSwipeRefresh.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the load runs once per resume, not on every
                    // frame.
                    mSwipeRefresh.getViewTreeObserver().removeOnPreDrawListener(this);
                    mSwipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            UserProfile up = UserProfile.getInstance();
                            // A pending product link wins over a producer link, and both win over
                            // the plain feed; clearing the links afterwards stops the next resume
                            // from opening the same entity again.
                            if (up.getAppLinkProductId() != null){
                                getProduct(up.getAppLinkProductId());
                                up.clearAppLinks();
                            } else if(up.getAppLinkProducerId() != null) {
                                getProducer(up.getAppLinkProducerId());
                                up.clearAppLinks();
                            } else if(mFeedAdapter != null && mFeedAdapter.isEmpty()) {
                                getFeed(true);
                            }
                        }
                    });
                    // Returning false cancels this one drawing pass; the view draws again on the
                    // next frame.
                    return false;
                }
            });
        }
    }

    /**
     * Always restarts from offset zero with FEED_ITEMS_PER_PAGE items and the current hashtag
     * filter, clearing the list first so the response fills it from scratch.
     */
    private void getFeed(boolean showProgress){
        if(showProgress) {
            mSwipeRefresh.setRefreshing(true);
        }
        mFeedAdapter.clear();
        ApiService.getFeed(this, UserProfile.getInstance().getEmail(), 0,
                FEED_ITEMS_PER_PAGE, mInputHashTag);
    }

    /**
     * Looks up a single product by id; the answer arrives in onProductsResponse, which opens its
     * details or falls back to the feed.
     */
    private void getProduct(String id){
        mSwipeRefresh.setRefreshing(true);
        SearchProductProducerRequest request = new SearchProductProducerRequest.Builder(UserProfile.getInstance().getEmail())
                .setId(id)
                .build();
        ApiService.searchProducts(this, request);
    }

    private void getProducer(String id){
        mSwipeRefresh.setRefreshing(true);
        SearchProductProducerRequest request = new SearchProductProducerRequest.Builder(UserProfile.getInstance().getEmail())
                .setId(id)
                .build();
        ApiService.searchProducers(this, request);
    }

    /**
     * The two numbers sent are the start and end offsets; for example, with FEED_ITEMS_PER_PAGE of
     * 10, page 2 and 10 items loaded, 20 > 10, so items 10 to 20 are requested. With 20 items
     * already loaded the test fails and nothing is sent.
     */
    private void updateFeed(int current_page, final int totalItemsCount){
        if((current_page * FEED_ITEMS_PER_PAGE) > totalItemsCount) {  // otherwise, you've reached the end of the list
            mFeedAdapter.showLastItemProgress(true);
            ApiService.getFeed(this, UserProfile.getInstance().getEmail(), totalItemsCount,
                    (totalItemsCount + FEED_ITEMS_PER_PAGE), mInputHashTag);
        }
    }

    @SuppressLint("NewApi")
    private void displayCommentSettingsPopUpWindow(View anchorView, boolean belonsToSameUser) {
        if(belonsToSameUser) {
            if (mSameUserCommentSettingsPopUp == null) {
                // The layout is inflated without a parent because the PopupWindow, not a view
                // group, holds it.
                View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
                mSameUserCommentSettingsPopUp = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Outside touches and focus let a tap elsewhere or the back key dismiss the popup.
                mSameUserCommentSettingsPopUp.setOutsideTouchable(true);
                mSameUserCommentSettingsPopUp.setFocusable(true);
                // From Lollipop on, the drawable is loaded with the activity theme; older versions
                // use the call without a theme.
                if(Utils.hasLolliPop()) {
                    mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border, getTheme()));
                } else {
                    mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
                }
                popupLayout.findViewById(R.id.btn_edit_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_delete_comment).setOnClickListener(this);
                // Both popups share one layout, so each hides the buttons that do not apply to it;
                // the owner cannot report their own comment.
                popupLayout.findViewById(R.id.btn_report_comment).setVisibility(View.GONE);
            }
            // Drops the popup just below the settings icon, offset down by one divider size.
            mSameUserCommentSettingsPopUp.showAsDropDown(anchorView, 0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
        } else {
            if(mDifferentUserCommentSettingsPopUp == null){
                View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
                mDifferentUserCommentSettingsPopUp = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mDifferentUserCommentSettingsPopUp.setOutsideTouchable(true);
                mDifferentUserCommentSettingsPopUp.setFocusable(true);
                if(Utils.hasLolliPop()) {
                    mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border, getTheme()));
                } else {
                    mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
                }
                popupLayout.findViewById(R.id.btn_report_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_edit_comment).setVisibility(View.GONE);
                popupLayout.findViewById(R.id.btn_delete_comment).setVisibility(View.GONE);
            }
            mDifferentUserCommentSettingsPopUp.showAsDropDown(anchorView, 0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
        }
    }

    private void showProductDetailsActivity(Product product){
        startActivityForResult(new Intent(this, ProductDetailsActivity.class).
                putExtra(EXTRA_KEY_PRODUCT, product), REQUEST_CODE_DETAILS);
    }

    private void showProducerDetailsActivity(Producer producer){
        startActivityForResult(new Intent(this, ProducerDetailsActivity.class).
                putExtra(EXTRA_KEY_PRODUCER, producer),REQUEST_CODE_DETAILS);
    }

    private void showReportCommentPrompt(){
        // Any report dialog still showing is dismissed before a new one replaces the field, so two
        // dialogs never stack.
        if(mReportPrompt != null && mReportPrompt.isShowing()){
            mReportPrompt.dismiss();
        }
        // The formatted message inserts the "report comment" string into the generic report prompt
        // text.
        String reportMessage = String.format(getString(R.string.dlg_prompt_report), getString(R.string.report_comment));
        mReportPrompt = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(reportMessage)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mReportPrompt.dismiss();
                    }
                })
                .setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportRequest();
                    }
                })
                .create();
        mReportPrompt.show();
    }

    /**
     * Only the comment id is sent, with the other targets null; success arrives in
     * onSuccessfulReport, which shows a confirmation dialog.
     */
    private void reportRequest() {
        ApiService.report(this, UserProfile.getInstance().getEmail(), null, null,
                mClickedFeedItem.getCommentId(), null);
    }

    /**
     * Each constant pairs a menu title with its icon; the drawer list shows them in declaration
     * order, and onItemClick switches on them to pick the screen to open.
     */
    public enum SideMenuOption {
        FEED(R.string.menu_feed, R.drawable.ic_menu_feed),
        SEARCH(R.string.menu_search, R.drawable.ic_menu_search),
        ADD(R.string.menu_add, R.drawable.ic_menu_add),
        USERS(R.string.menu_users, R.drawable.ic_menu_users),
        FAVORITES(R.string.menu_favorites, R.drawable.ic_menu_favorites),
        PROFILE(R.string.menu_profile, R.drawable.ic_menu_profile),
        SETTINGS(R.string.menu_settings, R.drawable.ic_menu_settings),
        LOGOUT(R.string.menu_logout, R.drawable.ic_menu_logout);

        private int titleResId;
        private int iconResId;
        SideMenuOption(@StringRes int titleResId, @DrawableRes int iconResId){
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }

        public int getTitleRes() {
            return titleResId;
        }

        public int getIconRes() {
            return iconResId;
        }
    }
}
