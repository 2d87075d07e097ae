/*
 * Shows one producer received through the launching intent: its images, products, rating, distance
 * and a paged list of comments, plus actions to favorite, share, report, edit, delete, call, mail
 * and attach products to it. Each network action goes through ApiService static calls, and the
 * answers come back asynchronously to mServiceApiListener, which is registered only between
 * onResume and onPause, so responses arriving while paused are not delivered here. Every change
 * made from this screen calls producerChanged so the caller receives RESULT_OK. The add-product
 * dialog keeps a per-category cache of autocomplete products that the category clicks fill and the
 * confirm button reads.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.maps.android.SphericalUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import gr.evbetro.greeksdoeatbetter.PlayServicesLocationManager;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.models.ProductImageAndTitle;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.share.ShareHelper;
import gr.evbetro.greeksdoeatbetter.ui.adapters.CategoriesSingleSelectGridAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.EndlessScrollRecyclerListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.ImagesPagerAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.CommentRecyclerViewsHolder;
import gr.evbetro.greeksdoeatbetter.ui.views.DetailsImageRecyclerViewsHolder;
import gr.evbetro.greeksdoeatbetter.ui.views.PopUpMenu;
import gr.evbetro.greeksdoeatbetter.ui.views.ViewPagerSmooth;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;
import gr.evbetro.greeksdoeatbetter.utils.Constants;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lucasr.twowayview.TwoWayView;

/**
 * The ProducerDetailsActivity is used to Display Details of A Producer.
 */
public class ProducerDetailsActivity extends PromptHelperActivity implements
        View.OnClickListener, RecyclerViewArrayAdapter.OnViewInItemClickListener, BaseActivity.TakeImageListener,
        ListViewArrayAdapter.OnViewInItemClickListener, PopUpMenu.OnMenuItemClickListener {
    /**
     * Request code to add a comment.
     */
    private static final int REQUEST_CODE_PRODUCER_ADD_COMMENT = 6210;

    /**
     * The producer whose details are shown.
     */
    private Producer mSelectedProducer;
    /**
     * The Adapter for categories list.
     */
    private CategoriesSingleSelectGridAdapter mCategoriesAdapter;
    /**
     * The Adapter for the comments list.
     */
    private RecyclerViewArrayAdapter<FeedItem, CommentRecyclerViewsHolder> mRecyclerCommentsAdapter;

    /**
     * Adapter for the horizontal strip of product thumbnails; setupProductsImages refills it from
     * the producer's products and mProductsImagesRecyclerItemClickListener reads its items back by
     * position.
     */
    private RecyclerViewArrayAdapter<ProductImageAndTitle, DetailsImageRecyclerViewsHolder>
            mRecyclerProductsImagesAdapter;

    /**
     * Progress view inside the most recently clicked category cell of the add-product dialog;
     * stays null until a valid category is clicked, which is why show/hideCategoryProgress check
     * it first.
     */
    private View mProgressCategory;
    /**
     * The favorites button at the toolbar.
     */
    private ImageView mBtnFavorite;
    /**
     * Progress Bar While Favorite Requests are taking place.
     */
    private ProgressBar mPbFavorite;
    /**
     * Progress Bar For Adding An Image at the Producer's Images or For Getting the entity's comments.
     */
    private ProgressBar mPbAddImage, mPbComments;
    /**
     * TextView for the number of comments
     */
    private TextView mTvCommentsCount;
    /**
     * View pager holding the producer's images.
     */
    private ViewPagerSmooth mVpProducerImages;
    /**
     * Horizontal list of product thumbnails, hidden in favour of the no-products text when the
     * producer has no products.
     */
    private RecyclerView mRvProductsImages;
    /**
     * Button to add an image to the producer's images.
     */
    private View mBtnAddImage;
    /**
     * RecyclerView for the comments list
     */
    private RecyclerView mRvComments;
    /**
     * Read by the app bar offset listener to decide, from its height and minimum height, when the
     * subtitle scrim should appear.
     */
    private CollapsingToolbarLayout mCollapsingToolBar;
    /**
     * Tracks whether the subtitle background currently shows the scrim color, so showSubtitleScrim
     * animates only on a real change; starts false.
     */
    private boolean mSubTitleScrimsAreShown;
    /**
     * Shows the producer's name inside the toolbar; its measured height also sets the toolbar
     * height and its background carries the animated scrim.
     */
    private TextView mTvToolBarSubTitle;
    /**
     * To help us share the producer in social networks.
     */
    private ShareHelper mSharerHelper;
    /**
     * Menu Used to Choose Where To Share The Entity.
     */
    private PopUpMenu mSharePopUpMenu;
    /**
     * When we arrive here after an update, going back returns to the feed.
     */
    private boolean isAfterUpdate;
    /**
     * Popup that Displays The Settings For A Comment of the current user.
     */
    private PopupWindow mSameUserCommentSettingsPopUp;
    /**
     * FeedItem That We Clicked The Settings For.
     */
    private FeedItem mClickedFeedItem;

    /**
     * Kept so a prompt already on screen is dismissed before a new one of the same kind is built.
     */
    private AlertDialog mReportCommentPrompt, mReportProducerPrompt;

    /**
     * Owner-only menu with share, edit and delete entries, anchored to the toolbar settings
     * button.
     */
    private PopUpMenu mSettingsPopUp;

    /**
     * Popup that Displays The Settings For A Comment of another user.
     */
    private PopupWindow mDifferentUserCommentSettingsPopUp;

    /**
     * Alert Dialog to Provide The Possibility of Adding A Product That Our Producer Owns.
     */
    private AlertDialog mAddProductDialog;
    /** Map with list of product for each specific category. */
    private Map<Integer, List<ProductAutocomplete>> mCategoryNamesProductListHashMap;
    /**
     * Auto Complete TextView for the product name.
     */
    private AutoCompleteTextView mEtProduct;

    /**
     * Confirmation before dialing; kept so an earlier instance can be dismissed and so its button
     * listeners can dismiss it.
     */
    private AlertDialog mPhoneToProducer;

    /**
     * Confirmation before composing a mail; kept for the same reasons as the dial confirmation.
     */
    private AlertDialog mMailToProducer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producer_details);
        // The producer is required for everything below; without it the activity finishes.
        mSelectedProducer = getIntent().getParcelableExtra(EXTRA_KEY_PRODUCER);
        if (mSelectedProducer == null) {
            finish();
        }
        // Read once here for onBackPressed; onResume reads the same extra again on each resume.
        isAfterUpdate = getIntent().getBooleanExtra(EXTRA_KEY_AFTER_UPDATE, false);
        // Registers this activity so that an image chosen through showTakeImageDialog arrives in
        // onImageTook.
        setTakeImageListener(this);
        mSharerHelper = new ShareHelper(this);
    }

    @Override
    protected void initViews() {
        // Wires the toolbar controls, the image and product strips, the comment list with its
        // endless scroll, and then fills the header from mSelectedProducer.
        super.initViews();
        Toolbar toolBar = getToolBar();
        if (toolBar != null) {
            View btnSettings = toolBar.findViewById(R.id.btn_toolbar_settings);
            View btnShare = toolBar.findViewById(R.id.btn_toolbar_share);
            // The settings button is shown only when the producer belongs to the current user; it
            // is still wired either way.
            if (mSelectedProducer.isSameUser()) {
                btnSettings.setVisibility(View.VISIBLE);
            }
            btnSettings.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            /**Prepare the Share More Popup Menu.*/
            mSharePopUpMenu = new PopUpMenu(this, btnShare);
            mSharePopUpMenu.inflate(R.menu.share_menu);
            mSharePopUpMenu.setOnMenuItemClickListener(this);
            // The settings menu is anchored to the settings button, while its share entry reopens
            // mSharePopUpMenu anchored to the share button.
            mSettingsPopUp = new PopUpMenu(this, btnSettings);
            mSettingsPopUp.inflate(R.menu.entity_settings_menu);
            mSettingsPopUp.setOnMenuItemClickListener(this);
            mBtnFavorite = (ImageView) toolBar.findViewById(R.id.btn_toolbar_favorite);
            mBtnFavorite.setOnClickListener(this);
            mPbFavorite = (ProgressBar) toolBar.findViewById(R.id.pb_favorite);
        }
        mPbAddImage = (ProgressBar) findViewById(R.id.pb_add_picture);
        mPbComments = (ProgressBar) findViewById(R.id.pb_comments);
        mCollapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mTvToolBarSubTitle = (TextView) findViewById(R.id.tv_toolbar_subtitle);
        ImageView ivCategory = (ImageView) findViewById(R.id.iv_entity_category);
        ImageView ivForeground = (ImageView) findViewById(R.id.iv_producer_details_foreground);
        View ltProducerImages = findViewById(R.id.lt_producer_images);
        mVpProducerImages = (ViewPagerSmooth) findViewById(R.id.vp_producer_images);
        TextView tvProducerAddress = (TextView) findViewById(R.id.tv_producer_address);
        // The thumbnail adapter gets its own item click listener, separate from the comment list's
        // listener, which is this activity.
        mRecyclerProductsImagesAdapter = new RecyclerViewArrayAdapter<>(DetailsImageRecyclerViewsHolder.class);
        mRvProductsImages = (RecyclerView) findViewById(R.id.rv_producer_images);
        mRvProductsImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvProductsImages.setHasFixedSize(true);
        mRvProductsImages.setAdapter(mRecyclerProductsImagesAdapter);
        mRecyclerProductsImagesAdapter.setOnViewInItemClickListener(mProductsImagesRecyclerItemClickListener);
        RatingBar rb = (RatingBar) findViewById(R.id.rb_producer_details);
        mTvCommentsCount = (TextView) findViewById(R.id.tv_comments_counter);
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
        findViewById(R.id.btn_find_it).setOnClickListener(this);
        findViewById(R.id.btn_add_product).setOnClickListener(this);
        mBtnAddImage = findViewById(R.id.btn_add_picture);
        mBtnAddImage.setOnClickListener(this);
        mRecyclerCommentsAdapter = new RecyclerViewArrayAdapter<>(CommentRecyclerViewsHolder.class);
        mRecyclerCommentsAdapter.setOnViewInItemClickListener(this);
        mRvComments = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRvComments.setLayoutManager(llm);
        mRvComments.setHasFixedSize(true);
        mRvComments.setAdapter(mRecyclerCommentsAdapter);
        // A divider in the translucent blue goes between comments and after the last one.
        mRvComments.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.blue_translucent))
                .sizeResId(R.dimen.divider_size)
                .showLastDivider()
                .build());
        // When the list scrolls near its end, the listener asks for more through updateComments
        // with the page and the number of items loaded so far.
        mRvComments.addOnScrollListener(new EndlessScrollRecyclerListener(llm, 5) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                updateComments(page, totalItemsCount);
            }
        });
        findViewById(R.id.fab_add_comment).setOnClickListener(this);
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(mAppBarOffsetListener);
        // Without a category the header keeps the images and colors from the layout.
        if (mSelectedProducer.getCategory() != null) {
            ivForeground.setBackgroundResource(mSelectedProducer.getCategory().getBgrDetailsRes());
            ivCategory.setImageResource(mSelectedProducer.getCategory().getIcRes());
            ltProducerImages.setBackgroundColor(getResources().getColor(mSelectedProducer.getCategory().getColorRes()));
        }
        mTvToolBarSubTitle.setText(mSelectedProducer.getName());
        // The address and the formatted distance are separated by four spaces; the distance is 0
        // when the producer has no location.
        tvProducerAddress.setText(mSelectedProducer.getAddress() + "    " +
                Utils.formatDistance(this, getDistanceToProducer(mSelectedProducer)));
        setupProducerImages();
        setupProductsImages();
        rb.setRating(mSelectedProducer.getAvgRating());
        setFavoriteView(mSelectedProducer.isFavorite());
        // The toolbar height must be set before the first scrim toggle so the subtitle sits below
        // the action bar area.
        setToolBarHeight();
        // Starts with the scrim shown; the offset listener switches it off while the app bar is
        // expanded.
        showSubtitleScrim(true);
    }

    @Override
    protected void onResume() {
        // Connects location before anything reads coordinates and registers the API listener so
        // results of requests made here are received.
        super.onResume();
        PlayServicesLocationManager.getInstance(this).connect();
        ApiService.registerListener(mServiceApiListener);
        // onActivityResult runs before onResume, so clearing the adapter after a new comment makes
        // this branch reload comments from the start; a non-empty list is kept as it is.
        if (mRecyclerCommentsAdapter != null && mRecyclerCommentsAdapter.isEmpty()) {
            getComments();
        }
        // Screens opened after an update keep reporting RESULT_OK on each resume.
        if (getIntent().getBooleanExtra(EXTRA_KEY_AFTER_UPDATE, false)) {
            producerChanged();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here means responses for requests still running when the screen pauses are
        // not handled by this activity.
        super.onPause();
        PlayServicesLocationManager.getInstance(this).disconnect();
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Override
    public void onBackPressed() {
        // After an update, going back restarts the feed with FLAG_ACTIVITY_CLEAR_TOP, which
        // removes the activities stacked above an existing feed instance instead of returning to
        // the previous screen.
        if (isAfterUpdate) {
            startActivity(new Intent(this, FeedActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else
            finish();
    }

    @Override

    public void onClick(View v) {
        // Handles the toolbar, header and comment-popup buttons; the popup buttons reach here
        // because displayCommentSettingsPopUpWindow registers this activity on them.
        switch (v.getId()) {
            case R.id.btn_toolbar_favorite:
                // The spinner stays until onFavoriteAdded, onFavoriteRemoved or onRequestFailed
                // hides it; the icon changes only when the answer arrives.
                mPbFavorite.setVisibility(View.VISIBLE);
                if (mSelectedProducer.isFavorite()) {
                    ApiService.removeFavorite(this, UserProfile.getInstance().getEmail(), mSelectedProducer);
                } else
                    ApiService.addFavorite(this, UserProfile.getInstance().getEmail(), mSelectedProducer);
                break;
            case R.id.btn_toolbar_share:
                mSharePopUpMenu.show();
                break;
            case R.id.btn_add_picture:
                showTakeImageDialog();
                break;
            case R.id.fab_add_comment:
                // A bitmap of the whole details layout is stored in UserProfile before the comment
                // screen starts.
                UserProfile.getInstance().setProcedureBgr(
                        BitmapUtils.getBitmapFromView(findViewById(R.id.lt_producer_details_root)));
                startActivityForResult(new Intent(this, AddUpdateCommentsActivity.class)
                        .putExtra(EXTRA_KEY_COMMENT_ENTITY, mSelectedProducer), REQUEST_CODE_PRODUCER_ADD_COMMENT);
                break;
            case R.id.btn_edit_comment:
                // Editing is launched only for comments attached to a producer; the comment id,
                // text and rating are passed so the edit screen starts filled in.
                if (mClickedFeedItem.belongToProducer()) {
                    UserProfile.getInstance().setProcedureBgr(
                            BitmapUtils.getBitmapFromView(findViewById(R.id.lt_producer_details_root)));
                    Intent intent = new Intent(this, AddUpdateCommentsActivity.class);
                    intent.putExtra(EXTRA_KEY_COMMENT_ENTITY, mClickedFeedItem.getProducer());
                    intent.putExtra(EXTRA_KEY_COMMENT_ID, mClickedFeedItem.getCommentId());
                    intent.putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment());
                    intent.putExtra(EXTRA_KEY_COMMENT_RATING, mClickedFeedItem.getRating());
                    startActivityForResult(intent, REQUEST_CODE_PRODUCER_ADD_COMMENT);
                }
                // Dismisses whichever popup was shown for this comment, chosen by the same
                // ownership test used when it was opened.
                if (mClickedFeedItem.belongsToSameUser())
                    mSameUserCommentSettingsPopUp.dismiss();
                else
                    mDifferentUserCommentSettingsPopUp.dismiss();
                break;
            case R.id.btn_delete_comment:
                showDeleteCommentPrompt();
                break;
            case R.id.btn_report_comment:
                showReportCommentPrompt();
                mDifferentUserCommentSettingsPopUp.dismiss();
                break;
            case R.id.btn_call:
                // Empty or missing contact data shows an error dialog instead of the confirmation.
                if (!TextUtils.isEmpty(mSelectedProducer.getPhoneNumber())) {
                    showPoneConfirmDialog();
                } else {
                    showErrorDialog(getString(R.string.producer_no_phone_number));
                }
                break;
            case R.id.btn_email:
                if (!TextUtils.isEmpty(mSelectedProducer.getEmail())) {
                    showMailConfirmDialog();
                } else {
                    showErrorDialog(getString(R.string.producer_no_email));
                }
                break;
            case R.id.btn_find_it:
                // The search results screen takes a list, so the single producer is wrapped in a
                // one-element list.
                ArrayList<Producer> wrap = new ArrayList<>(1);
                wrap.add(mSelectedProducer);
                Intent intent = new Intent(this, SearchResultsActivity.class);
                intent.putParcelableArrayListExtra(EXTRA_KEY_SEARCH_RESULT, wrap);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_add_product:
                showAddProductDialog();
                break;
            case R.id.btn_toolbar_settings:
                mSettingsPopUp.show();
                break;
        }
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        // The clicked item is remembered because the popup buttons, delete and report later act on
        // it without receiving a position.
        mClickedFeedItem = mRecyclerCommentsAdapter.getItem(itemPosition);
        switch (v.getId()) {
            case R.id.iv_comment_settings_btn:
                displayCommentSettingsPopUpWindow(v, mClickedFeedItem.belongsToSameUser());
                break;
            default:
                // The full comment screen opens only when the comment's author has a non-empty
                // email.
                if (!TextUtils.isEmpty(mClickedFeedItem.getUser().getEmail())) {
                    UserProfile.getInstance().setProcedureBgr(
                            BitmapUtils.getBitmapFromView(findViewById(R.id.lt_producer_details_root)));
                    startActivity(new Intent(this, ShowCommentActivity.class)
                            .putExtra(EXTRA_KEY_COMMENT_DATE, mClickedFeedItem.getCreationDate())
                            .putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment())
                            .putExtra(EXTRA_KEY_USER, mClickedFeedItem.getUser()));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share helper receives every result too, so share flows started from the menu can
        // finish.
        mSharerHelper.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PRODUCER_ADD_COMMENT:
                // A saved comment marks the producer as changed and clears the list so that
                // onResume fetches comments again from the start.
                if (resultCode == RESULT_OK) {
                    producerChanged();
                    mRecyclerCommentsAdapter.clear();
                }
                break;
        }
    }

    @Override
    public void onImageTook(Uri imageContent) {
        // The add button stays disabled and the spinner visible until onImageUploaded or
        // onRequestFailed.
        mBtnAddImage.setEnabled(false);
        mPbAddImage.setVisibility(View.VISIBLE);
        ApiService.uploadProducerImage(this, imageContent, mSelectedProducer.getId(),
                UserProfile.getInstance().getEmail());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles both popup menus; returning false does not stop either menu from closing.
        switch (item.getItemId()) {
            case R.id.settings_share:
                // For the owner, the report entry is hidden before the share menu is shown, so
                // users cannot report their own producer.
                if (mSelectedProducer.isSameUser())
                    mSharePopUpMenu.getMenu().findItem(R.id.report_entity).setVisible(false);
                mSharePopUpMenu.show();
                break;
            case R.id.settings_edit:
                // Editing is guarded again by ownership even though the settings button is only
                // visible to the owner.
                if (mSelectedProducer.isSameUser()) {
                    startActivity(new Intent(this, AddUpdateProductProducerActivity.class)
                            .putExtra(EXTRA_KEY_PRODUCER, mSelectedProducer));
                }
                break;
            case R.id.settings_delete:
                showDeleteProducerPrompt();
                break;
            case R.id.share_facebook:
                mSharerHelper.shareWithFacebook(mSelectedProducer);
                break;
            case R.id.share_twitter:
                // These share calls receive mPbAddImage, the same spinner used for image uploads.
                mSharerHelper.shareWithTwitter(mSelectedProducer, mPbAddImage);
                break;
            case R.id.share_instagram:
                mSharerHelper.shareWithInstagram(mSelectedProducer, mPbAddImage);
                break;
            case R.id.share_email:
                mSharerHelper.shareWithEmail(mSelectedProducer, mPbAddImage);
                break;
            case R.id.report_entity:
                showReportProducerPrompt();
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    private void setViewNoComment(int commentCount) {
        // A count of zero hides the list and shows the no-reviews text; any other count does the
        // reverse.
        if (commentCount == 0) {
            mRvComments.setVisibility(View.GONE);
            findViewById(R.id.tv_no_reviews).setVisibility(View.VISIBLE);
        } else {
            mRvComments.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_reviews).setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the clicked comment, using the id of the producer or the product it belongs to.
     */
    @Override
    protected void deleteCommentRequest() {
        // Sends the delete with either the producer id or the product id of the comment and null
        // for the other, then closes the popup that belongs to the comment's owner.
        super.deleteCommentRequest();
        if (mClickedFeedItem.belongToProducer()) {
            mPbComments.setVisibility(View.VISIBLE);
            ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(),
                    mClickedFeedItem.getProducer().getId(), null, mClickedFeedItem.getCommentId());
        } else {
            mPbComments.setVisibility(View.VISIBLE);
            ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(), null,
                    mClickedFeedItem.getProduct().getId(), mClickedFeedItem.getCommentId());
        }
        if (mClickedFeedItem.belongsToSameUser())
            mSameUserCommentSettingsPopUp.dismiss();
        else
            mDifferentUserCommentSettingsPopUp.dismiss();
    }

    @Override
    protected void deleteProducerRequest() {
        // Only the owner's producer is deleted; both spinners show until onProducerDelete or
        // onRequestFailed.
        super.deleteProducerRequest();
        if (mSelectedProducer.isSameUser()) {
            mPbAddImage.setVisibility(View.VISIBLE);
            mPbComments.setVisibility(View.VISIBLE);
            ApiService.deleteProducer(this, UserProfile.getInstance().getEmail(), mSelectedProducer.getId());
        }
    }

    private void setToolBarHeight() {
        Toolbar toolBar = getToolBar();
        if (toolBar != null) {
            // Stays 0 when the theme does not resolve actionBarSize, leaving only the subtitle
            // height.
            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            /**The subtitle may not be measured yet, so we measure it manually.*/
            mTvToolBarSubTitle.measure(0, 0);
            ViewGroup.LayoutParams lp = toolBar.getLayoutParams();
            // For example an action bar size of 56dp on a density of 3 gives 168 px, and a 60 px
            // subtitle makes the toolbar 228 px tall.
            lp.height = mTvToolBarSubTitle.getMeasuredHeight() + actionBarHeight;
            toolBar.setLayoutParams(lp);
        }
    }

    private void showSubtitleScrim(boolean makeItVifible) {
        /* Animate only when the scrim state changes.*/
        if ((makeItVifible && !mSubTitleScrimsAreShown) || (!makeItVifible && mSubTitleScrimsAreShown)) {
            // The scrim takes the category's color; without a category, the toolbar's blue.
            int scrimColorRes = mSelectedProducer.getCategory() != null ? mSelectedProducer.getCategory().getColorRes() : R.color.blue;
            // Showing animates from translucent to the scrim color and hiding animates the
            // reverse, so each toggle starts from the color the previous one ended on.
            Integer colorFrom = getResources().getColor(makeItVifible ? R.color.translucent : scrimColorRes);
            Integer colorTo = getResources().getColor(makeItVifible ? scrimColorRes : R.color.translucent);
            // ArgbEvaluator blends each color channel separately so the fade passes through
            // intermediate colors rather than jumping.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mTvToolBarSubTitle.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.setDuration(600L);
            colorAnimation.start();
            // The flag flips right after the animation starts, so a second call with the same
            // argument during the 600 ms does nothing.
            mSubTitleScrimsAreShown = !mSubTitleScrimsAreShown;
        }
    }
    /**
     * Returns the distance in meters from the current location to the producer's.
     */
    public double getDistanceToProducer(Producer producer) {
        // Returns 0 when the producer or its location is missing; otherwise the great-circle
        // distance in meters from the current coordinates to the producer's coordinates.
        return producer != null && producer.getLocation() != null ? SphericalUtil
                .computeDistanceBetween(PlayServicesLocationManager.getInstance(this)
                        .getCurrentCoordinates(Constants.ATHENS), producer.getCoordinates()) : 0;
    }

    /**
     * Receives every ApiService result while the screen is resumed; each callback hides the
     * progress it owns and updates mSelectedProducer or the adapters.
     */
    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {

        @Override
        public void onCommentsResponse(List<FeedItem> comments) {
            // Results are appended, so the first page must follow a clear, as getComments does.
            mRecyclerCommentsAdapter.addData(comments);
            mPbComments.setVisibility(View.GONE);
            updateCommentsCounter();
            // The empty view depends on the total loaded count, not on the size of this page.
            setViewNoComment(mRecyclerCommentsAdapter.getItemCount());
        }

        @Override
        public void onFavoriteAdded() {
            // The model is updated first so setFavoriteView and any later favorite click read the
            // new state.
            mSelectedProducer.setFavorite(true);
            setFavoriteView(mSelectedProducer.isFavorite());
            mPbFavorite.setVisibility(View.GONE);
            producerChanged();
        }

        @Override
        public void onFavoriteRemoved() {
            mSelectedProducer.setFavorite(false);
            setFavoriteView(mSelectedProducer.isFavorite());
            mPbFavorite.setVisibility(View.GONE);
            producerChanged();
        }

        @Override
        public void onImageUploaded(String logoUrl) {
            // The new image URL is added to the producer and the pager is rebuilt from the full
            // list.
            mSelectedProducer.addImage(logoUrl);
            mBtnAddImage.setEnabled(true);

            mPbAddImage.setVisibility(View.GONE);
            setupProducerImages();
            producerChanged();
        }

        @Override
        public void onAddProductToProducerResponse(Product product) {
            showProgressAddProduct(false);
            // The added product joins the producer's list and the thumbnail strip is rebuilt from
            // it.
            mSelectedProducer.getProducts().add(product);
            setupProductsImages();
        }
        @Override
        public void onProductAutocompleteResponse(List<ProductAutocomplete> products) {
            hideCategoryProgress();
            // A null or empty answer leaves the cache without an entry for the category, so
            // selecting it again repeats the request.
            if(products != null && products.size() > 0) {
                // The result is stored under the category selected when the response arrives and
                // then fed to the autocomplete field.
                int categoryId = mCategoriesAdapter.getSelectedItem().getCategory().getId();
                mCategoryNamesProductListHashMap.put(categoryId, products);
                updateCategoriesAdapter(categoryId);
            }
        }

        @Override
        public void onCommentDelete() {
            // After a delete, the list is cleared and the first page is requested again.
            producerChanged();
            getComments();
        }

        @Override
        public void onProducerDelete() {
            mPbAddImage.setVisibility(View.GONE);
            mPbComments.setVisibility(View.GONE);
            // The result is set before finishing so the caller learns of the deletion.
            producerChanged();
            finish();
        }

        @Override
        public void onSuccessfulReport() {
            super.onSuccessfulReport();
            showErrorDialog(getString(R.string.dlg_successful_report));
        }

        @Override
        public void onRequestFailed(Exception e) {
            // Resets every progress indicator this screen can show, re-enables the image button
            // and redraws the favorite icon from the unchanged model, since any request may be the
            // one that failed.
            mRecyclerCommentsAdapter.showLastItemProgress(false);
            mBtnAddImage.setEnabled(true);
            mPbAddImage.setVisibility(View.GONE);
            mPbComments.setVisibility(View.GONE);
            mPbFavorite.setVisibility(View.GONE);
            setFavoriteView(mSelectedProducer.isFavorite());
            updateCommentsCounter();
            showProgressAddProduct(false);
        }

    };

    private void getComments() {
        // Updates the counter before clearing, then requests the first page with bounds 0 and 5,
        // the same step of five used by updateComments.
        updateCommentsCounter();
        mPbComments.setVisibility(View.VISIBLE);
        mRecyclerCommentsAdapter.clear();
        ApiService.getProducerComments(this, UserProfile.getInstance().getEmail(),
                mSelectedProducer.getId(), 0, 5);
    }

    private void updateComments(int currentPage, int totalItemsCount) {
        // More comments are requested only when page times 5 exceeds the loaded count; for example
        // page 2 with 5 loaded asks for 5 to 10, while page 2 with 10 loaded asks for nothing.
        if (currentPage * 5 > totalItemsCount) {
            updateCommentsCounter();
            // Shows the adapter's trailing progress row until the page arrives or onRequestFailed
            // hides it.
            mRecyclerCommentsAdapter.showLastItemProgress(true);
            ApiService.getProducerComments(this, UserProfile.getInstance().getEmail(),
                    mSelectedProducer.getId(), totalItemsCount, totalItemsCount + 5);
        }
    }

    private void updateCommentsCounter() {
        // The plural form is chosen from the loaded item count, and the same count is formatted
        // into it.
        String commentsFormat = getResources().getQuantityString(R.plurals.reviews_count, mRecyclerCommentsAdapter.getItemCount());
        mTvCommentsCount.setText(String.format(commentsFormat, mRecyclerCommentsAdapter.getItemCount()));
    }

    public void setFavoriteView(boolean favorite) {
        if (mBtnFavorite != null) {
            // Level 1 selects the favorite look of the button's drawable and level 0 the plain
            // one; nothing happens before the toolbar button exists.
            mBtnFavorite.setImageLevel(favorite ? 1 : 0);
        }
    }

    private void producerChanged() {
        // Only sets the result; the activity keeps running and the caller sees RESULT_OK once this
        // screen finishes.
        setResult(RESULT_OK);
    }

    private AppBarLayout.OnOffsetChangedListener mAppBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Skipped when the collapsing toolbar has no status bar scrim.
            if (mCollapsingToolBar.getStatusBarScrim() != null) {
                // The scrim shows once the visible height is below twice the minimum height; for
                // example height 600, minimum 150 and offset -350 give 250, under 300, so it
                // shows.
                if (mCollapsingToolBar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(
                        mCollapsingToolBar)) {
                    showSubtitleScrim(true);
                } else {
                    showSubtitleScrim(false);
                }
            }
        }
    };

    private void setupProducerImages() {
        // Rebuilt from the producer's current image list, so it runs again after an upload adds a
        // URL.
        new ImagesPagerAdapter(mVpProducerImages, getSupportFragmentManager(), mSelectedProducer.getImages());
    }

    private void setupProductsImages() {
        List<Product> products = mSelectedProducer.getProducts();
        // A null or empty product list hides the strip and shows the no-products text instead.
        if(products != null && products.size() > 0){
            mRvProductsImages.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_producer_no_products).setVisibility(View.GONE);
            List<ProductImageAndTitle> imagesModels = new ArrayList<>();
            for (Product p : products) {
                List<String> productImages = p.getImages();
                // Products with a null image list get no thumbnail; an empty list uses the
                // category icon and otherwise the first image URL.
                if(productImages != null){
                    if(productImages.size() == 0){
                        // For example products A with no images, B with two images and C with a
                        // null list yield two items, A with its icon and B with its first image.
                        imagesModels.add(new ProductImageAndTitle(p.getId(), p.getCategory().getIcRes(), p.getName()));
                    } else {
                        imagesModels.add(new ProductImageAndTitle(p.getId(), p.getImages().get(0), p.getName()));
                    }
                }
            }
            // Replaces the strip's previous items with the list built above.
            mRecyclerProductsImagesAdapter.updateData(imagesModels);
        }else{
            mRvProductsImages.setVisibility(View.GONE);
            findViewById(R.id.tv_producer_no_products).setVisibility(View.VISIBLE);
        }
    }

    /** Method used to add the product with the given id to the producer that is shown at the moment.*/
    private void addProductToProducer(String productId) {
        // An empty id sends nothing and leaves the add button enabled.
        if(!TextUtils.isEmpty(productId)) {
            showProgressAddProduct(true);
            ApiService.addProductOnProducer(this, productId, mSelectedProducer.getId(), UserProfile.getInstance().getEmail());
        }
    }

    private void showProgressAddProduct(boolean loading) {
        // While loading, the add button is disabled and its icon is swapped for a spinner; false
        // restores both.
        findViewById(R.id.btn_add_product).setEnabled(!loading);
        findViewById(R.id.pb_add_product).setVisibility(loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.img_add_product).setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void showAddProductDialog(){
        // Any dialog still on screen is dismissed before a new one is built, so only one is open
        // at a time.
        if (mAddProductDialog != null && mAddProductDialog.isShowing())
            mAddProductDialog.dismiss();
        // Not cancelable, so only the close or add buttons end it; close also hides the keyboard
        // opened by the product field.
        mAddProductDialog = new AlertDialog.Builder(this).setCancelable(false)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAddProductDialog.dismiss();
                        hideKeyboard();
                    }
                }).setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A category must be selected first, then the typed name must match a
                        // cached product of that category, each failure showing its own error.
                        if (checkValidFields()) {
                            String productId = getIdOfSelectedProduct(
                                    mCategoriesAdapter.getSelectedItem().getCategory().getId(),
                                    mEtProduct.getText().toString());
                            if(!TextUtils.isEmpty(productId)) {
                                mAddProductDialog.dismiss();
                                hideKeyboard();
                                addProductToProducer(productId);
                            } else {
                                showErrorDialog(getString(R.string.no_product_selected_error_dialog));
                            }
                        } else {
                            showErrorDialog(getString(R.string.no_category_error_dialog));
                        }
                    }
                }).create();
        View view = LayoutInflater.from(this).inflate(R.layout.add_product_on_producer, null);
        mAddProductDialog.setView(view);
        // The cache and category adapter are recreated on each open, so autocomplete lists are
        // fetched again for every new dialog.
        mCategoryNamesProductListHashMap = new HashMap<>();
        TwoWayView twvProductCategories = (TwoWayView) view.findViewById(R.id.twv_categories);
        mCategoriesAdapter = new CategoriesSingleSelectGridAdapter();
        mCategoriesAdapter.setOnViewInItemClickListener(mCategoriesItemClickListener);
        twvProductCategories.setAdapter(mCategoriesAdapter);
        mCategoriesAdapter.updateData(CategoryModel.getCategories());
        mEtProduct = (AutoCompleteTextView) view.findViewById(R.id.et_product);
        // Suggestions appear from the first typed character.
        mEtProduct.setThreshold(1);
        // Touching the field opens the suggestion list at once; returning false lets the normal
        // touch handling still place the cursor and focus.
        mEtProduct.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEtProduct.showDropDown();
                return false;
            }
        });
        // Not shown when the activity is finishing, since its window would no longer be valid.
        if (!isFinishing())
            mAddProductDialog.show();
    }

    private void showCategoryProgress(){
        // Guarded because no category cell has provided its progress view until one is clicked.
        if(mProgressCategory != null){
            mProgressCategory.setVisibility(View.VISIBLE);
        }
    }

    private void hideCategoryProgress(){
        if(mProgressCategory != null){
            mProgressCategory.setVisibility(View.GONE);
        }
    }

    private void updateProducts() {
        // A cached list for the selected category feeds the field directly; otherwise the progress
        // shows and the response fills the cache and then the field.
        if (mCategoryNamesProductListHashMap.get(mCategoriesAdapter.getSelectedItem().getCategory().getId()) == null) {
            showCategoryProgress();
            ApiService.getProductsAutoComplete(this,
                    String.valueOf(mCategoriesAdapter.getSelectedItem().getCategory().getId()));
        } else {
            updateCategoriesAdapter(mCategoriesAdapter.getSelectedItem().getCategory().getId());
        }
    }

    private void updateCategoriesAdapter(int categoryId) {
        // Builds the suggestion list from the cached product names in their cached order; a
        // category without a cached list leaves the current suggestions in place.
        if(mCategoryNamesProductListHashMap.get(categoryId) != null) {
            List<ProductAutocomplete> productsList = mCategoryNamesProductListHashMap.get(categoryId);
            List<String> productName = new ArrayList<>();
            for (ProductAutocomplete product : productsList) {
                productName.add(product.getName());
            }
            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, productName);
            mEtProduct.setAdapter(arrayAdapter);
        }
    }
    private String getIdOfSelectedProduct(int category, String productName){
        List<ProductAutocomplete> products =
                mCategoryNamesProductListHashMap.get(category);
        if(products != null && products.size() > 0) {
            for (int i=0; i<products.size(); i++) {
                ProductAutocomplete product = products.get(i);
                // Matching ignores case and the first match wins; for example a cache of {3: [id
                // 17, name Feta]} and the text feta give the string 17.
                if(product.getName().equalsIgnoreCase(productName)) {
                    return product.getId() + "";
                }
            }
        } else {
            // Returns an empty string both when the category has no cached list and when no name
            // matches, which the add button treats as no product selected.
            return "";
        }
        return "";
    }
    private boolean checkValidFields() {
        // Only the category selection is checked; the product name is checked later through
        // getIdOfSelectedProduct.
        if (mCategoriesAdapter.getSelectedItem() == null || mCategoriesAdapter.getSelectedItem().getCategory() == null) {
            return false;
        }
        return true;
    }

    private ListViewArrayAdapter.OnViewInItemClickListener mCategoriesItemClickListener = new ListViewArrayAdapter.OnViewInItemClickListener() {

        @Override
        public void onViewInItemClick(View v, int itemPosition) {
            // The selection is set before validating so checkValidFields and updateProducts read
            // the clicked category.
            mCategoriesAdapter.setSelectedPosition(itemPosition);
            if (checkValidFields()) {
                // The progress view of the clicked cell becomes the one show/hideCategoryProgress
                // toggle.
                mProgressCategory = v.findViewById(R.id.lt_progress_category_products);
                mEtProduct.setEnabled(true);
                updateProducts();
            }
        }
    };

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the product field's window token, so it depends on the add-product dialog having
        // been built.
        inputMethodManager.hideSoftInputFromWindow(mEtProduct.getWindowToken(), 0);
    }

    private RecyclerViewArrayAdapter.OnViewInItemClickListener mProductsImagesRecyclerItemClickListener
            = new RecyclerViewArrayAdapter.OnViewInItemClickListener() {
        @Override
        public void onViewInItemClick(View v, int itemPosition) {
            // The clicked thumbnail's id is looked up in the producer's own products; an id with
            // no match opens nothing.
            ProductImageAndTitle imageModel = mRecyclerProductsImagesAdapter.getItem(itemPosition);
            Product product = mSelectedProducer.getProduct(imageModel.getId());
            if(product != null) {
                startActivity(new Intent(ProducerDetailsActivity.this, ProductDetailsActivity.class)
                        .putExtra(EXTRA_KEY_PRODUCT, product));
            }
        }
    };
    /**
     * Not cancelable, so only its buttons close it; confirming dials the producer's number.
     */
    private void showPoneConfirmDialog() {
        if (mPhoneToProducer != null && mPhoneToProducer.isShowing())
            mPhoneToProducer.dismiss();
        mPhoneToProducer = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.producer_phone_confirm)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPhoneToProducer.dismiss();
                    }
                }).setPositiveButton(R.string.dlg_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPhoneToProducer.dismiss();
                        Utils.dialNumber(ProducerDetailsActivity.this, mSelectedProducer.getPhoneNumber());
                    }
                }).create();
        if (!isFinishing())
            mPhoneToProducer.show();
    }

    /**
     * Confirming opens a mail with the producer's address as the only recipient and no subject,
     * body or attachment.
     */
    private void showMailConfirmDialog() {
        if (mMailToProducer != null && mMailToProducer.isShowing())
            mMailToProducer.dismiss();
        mMailToProducer = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.producer_mail_confirm)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMailToProducer.dismiss();
                    }
                }).setPositiveButton(R.string.dlg_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMailToProducer.dismiss();
                        Utils.sendEmail(ProducerDetailsActivity.this, null,
                                new String[]{mSelectedProducer.getEmail()}, null, null);
                    }
                }).create();
        if (!isFinishing())
            mMailToProducer.show();
    }

    /**
     * Reports the clicked comment by its id; the other identifiers are null, and the result
     * arrives in onSuccessfulReport or onRequestFailed.
     */
    private void reportCommentRequest() {
        ApiService.report(this, UserProfile.getInstance().getEmail(), null,
                null, mClickedFeedItem.getCommentId(), null);
    }

    /**
     * Reports the producer by its id; the comment and other identifiers are null.
     */
    private void reportProducerRequest() {
        ApiService.report(this, UserProfile.getInstance().getEmail(), null,
                mSelectedProducer.getId(), null, null);
    }
    /**
     * Each kind of popup is built once from the same layout and reused: the owner's shows edit and
     * delete, the other shows only report, and both send clicks to onClick.
     */
    @SuppressLint("NewApi")
    private void displayCommentSettingsPopUpWindow(View anchorView, boolean belonsToSameUser) {
        if (belonsToSameUser) {
            if (mSameUserCommentSettingsPopUp == null) {
                View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
                mSameUserCommentSettingsPopUp = new PopupWindow(popupLayout,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Outside touches and focus let a tap elsewhere or the back key close the popup.
                mSameUserCommentSettingsPopUp.setOutsideTouchable(true);
                mSameUserCommentSettingsPopUp.setFocusable(true);
                // The themed getDrawable overload is used only on Lollipop and later, where it
                // exists; older versions use the single-argument form.
                if (Utils.hasLolliPop()) {
                    mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .rounded_square_white_with_blue_border, getTheme()));
                } else {
                    mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .rounded_square_white_with_blue_border));
                }
                popupLayout.findViewById(R.id.btn_edit_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_delete_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_report_comment).setVisibility(View.GONE);
            }
            // Drops below the settings icon, shifted down by the divider size.
            mSameUserCommentSettingsPopUp.showAsDropDown(anchorView, 0,
                    getResources().getDimensionPixelOffset(R.dimen.divider_size));
        } else {
            if (mDifferentUserCommentSettingsPopUp == null) {
                View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
                mDifferentUserCommentSettingsPopUp = new PopupWindow(popupLayout,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mDifferentUserCommentSettingsPopUp.setOutsideTouchable(true);
                mDifferentUserCommentSettingsPopUp.setFocusable(true);
                if (Utils.hasLolliPop()) {
                    mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .rounded_square_white_with_blue_border, getTheme()));
                } else {
                    mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .rounded_square_white_with_blue_border));
                }
                popupLayout.findViewById(R.id.btn_report_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_edit_comment).setVisibility(View.GONE);
                popupLayout.findViewById(R.id.btn_delete_comment).setVisibility(View.GONE);
            }
            mDifferentUserCommentSettingsPopUp.showAsDropDown(anchorView, 0,
                    getResources().getDimensionPixelOffset(R.dimen.divider_size));
        }
    }

    private void showReportCommentPrompt() {
        if (mReportCommentPrompt != null && mReportCommentPrompt.isShowing())
            mReportCommentPrompt.dismiss();
        // The shared report message is formatted with the word for a comment.
        String reportMessage = String.format(getString(R.string.dlg_prompt_report), getString(R.string.report_comment));
        // Cancelable, so back or an outside tap closes it; confirming sends the report for
        // mClickedFeedItem.
        mReportCommentPrompt = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(reportMessage).setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mReportCommentPrompt.dismiss();
            }
        }).setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportCommentRequest();
            }
        }).create();
        mReportCommentPrompt.show();
    }

    private void showReportProducerPrompt() {
        if (mReportProducerPrompt != null && mReportProducerPrompt.isShowing())
            mReportProducerPrompt.dismiss();
        // The same report message as for comments, formatted with the word for a producer.
        String reportMessage = String.format(getString(R.string.dlg_prompt_report), getString(R.string.report_producer));
        mReportProducerPrompt = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(reportMessage).setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mReportProducerPrompt.dismiss();
            }
        }).setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the report for the whole producer.
                reportProducerRequest();
            }
        }).create();
        mReportProducerPrompt.show();
    }
}
