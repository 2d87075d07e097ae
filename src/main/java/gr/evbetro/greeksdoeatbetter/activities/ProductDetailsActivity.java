/*
 * Shows one product passed in through the launching Intent: its images, category styling, average
 * rating and favorite state, plus a paged list of comments fetched from ApiService. The user can
 * favorite the product, add photos, add a location, and write, edit, delete or report comments;
 * the product itself can be edited, deleted, shared or reported. Requests go out through static
 * ApiService calls, and results come back through mServiceApiListener, which is registered only
 * between onResume and onPause. Any change that succeeds calls productChanged, so the starting
 * activity gets RESULT_OK. mClickedFeedItem and mAddedProductLocation carry state from a click or
 * picker result to the later request or response that uses it.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.share.ShareHelper;
import gr.evbetro.greeksdoeatbetter.ui.adapters.EndlessScrollRecyclerListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.ImagesPagerAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.CommentRecyclerViewsHolder;
import gr.evbetro.greeksdoeatbetter.ui.views.PopUpMenu;
import gr.evbetro.greeksdoeatbetter.ui.views.ViewPagerSmooth;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives view clicks, clicks inside comment rows, menu picks from both PopUpMenus, and photo
 * results from the image picker of BaseActivity.
 */
public class ProductDetailsActivity extends PromptHelperActivity implements View.OnClickListener,
        RecyclerViewArrayAdapter.OnViewInItemClickListener, BaseActivity.TakeImageListener,
        PopUpMenu.OnMenuItemClickListener {

    /**
     * Both request codes are matched in onActivityResult, which also passes every result to
     * ShareHelper first, so these must not clash with codes used there.
     */
    private static final int REQUEST_CODE_PRODUCT_ADD_UPDATE_COMMENT = 6482;
    private static final int REQUEST_CODE_ADD_LOCATION = 4930;
    private RecyclerView mRecycler;
    private View mBtnAddImage;
    private ViewPagerSmooth mVpProductImages;
    private PopUpMenu mSettingsPopUp;
    private PopUpMenu mSharePopUpMenu;
    private ImageView mBtnFavorite;
    private ShareHelper mSharerHelper;
    private Product mSelectedProduct;
    /**
     * Receives every ApiService response while the activity is resumed. Each success handler
     * updates mSelectedProduct or the comment list and then hides the progress bar that the
     * matching request showed.
     */
    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {

        @Override
        public void onCommentsResponse(List<FeedItem> comments) {
            // New comments are appended to the list, so a paged load grows it; getComments clears
            // the adapter first, which makes a full reload start from empty.
            mRecyclerCommentsAdapter.addData(comments);
            mPbComments.setVisibility(View.GONE);
            updateCommentsCounter();
            // An empty result switches the screen to the "no reviews" text instead of the list.
            setViewNoComment(mRecyclerCommentsAdapter.getItemCount());
        }

        @Override
        public void onFavoriteAdded() {
            // The local flag is only flipped once the server confirms, and the icon is redrawn
            // from that flag.
            mSelectedProduct.setFavorite(true);
            setFavoriteView(mSelectedProduct.isFavorite());
            mPbFavorite.setVisibility(View.GONE);
            productChanged();
        }

        @Override
        public void onFavoriteRemoved() {
            mSelectedProduct.setFavorite(false);
            setFavoriteView(mSelectedProduct.isFavorite());
            mPbFavorite.setVisibility(View.GONE);
            productChanged();
        }

        @Override
        public void onImageUploaded(String logoUrl) {
            // Adds the returned URL to the product and rebuilds the pager. It also re-enables the
            // add-picture button that onImageTook disabled.
            mSelectedProduct.addImage(logoUrl);
            mBtnAddImage.setEnabled(true);
            mPbAddImage.setVisibility(View.GONE);
            setupProductImages();
            productChanged();
        }

        @Override
        public void onAddProductLocationResponse() {
            // Depends on onActivityResult having stored mAddedProductLocation before sending the
            // request; the stored location is only added to the product once the server accepts
            // it.
            mSelectedProduct.getLocation().add(mAddedProductLocation);
            showAddLocationProgress(false);
            productChanged();
        }

        @Override
        public void onCommentDelete() {
            // Refetches from the first page, because getComments clears the adapter, so the
            // deleted comment drops out of the list.
            productChanged();
            getComments();
        }

        @Override
        public void onProductDelete() {
            // Hides the two progress bars that deleteProductRequest showed, sets RESULT_OK for the
            // caller, then closes the screen.
            mPbComments.setVisibility(View.GONE);
            mPbAddImage.setVisibility(View.GONE);
            productChanged();
            finish();
        }

        @Override
        public void onSuccessfulReport() {
            super.onSuccessfulReport();
            showErrorDialog(getString(R.string.dlg_successful_report));
        }

        @Override
        public void onRequestFailed(Exception e) {
            // Any failure resets all pending UI at once, whichever request failed. The favorite
            // icon is redrawn from the unchanged local flag, and the upload and location controls
            // are restored.
            mRecyclerCommentsAdapter.showLastItemProgress(false);
            mBtnAddImage.setEnabled(true);
            mPbAddImage.setVisibility(View.GONE);
            mPbComments.setVisibility(View.GONE);
            mPbFavorite.setVisibility(View.GONE);
            setFavoriteView(mSelectedProduct.isFavorite());
            updateCommentsCounter();
            showAddLocationProgress(false);
        }

    };
    private ProgressBar mPbComments;
    private RecyclerViewArrayAdapter<FeedItem, CommentRecyclerViewsHolder> mRecyclerCommentsAdapter;
    private TextView mTvCommentsCount;
    private ProgressBar mPbAddImage;
    private AlertDialog mReportProductPrompt;
    private AlertDialog mReportCommentPrompt;
    private ProgressBar mPbFavorite;
    private FeedItem mClickedFeedItem;
    private PopupWindow mSameUserCommentSettingsPopUp;
    private PopupWindow mDifferentUserCommentSettingsPopUp;
    /**
     * Set from EXTRA_KEY_AFTER_UPDATE; when true, back navigation goes to FeedActivity instead of
     * just finishing.
     */
    private boolean isAfterUpdate;
    /**
     * Location returned by the location picker, kept until onAddProductLocationResponse adds it to
     * the product.
     */
    private Location mAddedProductLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // The product arrives as a Parcelable extra; every other method reads it through
        // mSelectedProduct.
        mSelectedProduct = getIntent().getParcelableExtra(EXTRA_KEY_PRODUCT);
        if (mSelectedProduct == null)
            finish();
        isAfterUpdate = getIntent().getBooleanExtra(EXTRA_KEY_AFTER_UPDATE, false);
        // Registers this activity to receive the Uri from the image picker in onImageTook.
        setTakeImageListener(this);
        mSharerHelper = new ShareHelper(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Toolbar toolbar = getToolBar();
        // If there is no toolbar, the favorite button, favorite progress bar and both popup menus
        // stay null, and setFavoriteView checks for that.
        if (toolbar != null) {
            View btnSettings = toolbar.findViewById(R.id.btn_toolbar_settings);
            View btnShare = toolbar.findViewById(R.id.btn_toolbar_share);
            // The settings button is only made visible for a product that belongs to the current
            // user.
            if (mSelectedProduct.isSameUser())
                btnSettings.setVisibility(View.VISIBLE);
            btnSettings.setOnClickListener(this);
            btnShare.setOnClickListener(this);
            mSharePopUpMenu = new PopUpMenu(this, btnShare);
            mSharePopUpMenu.inflate(R.menu.share_menu);
            mSharePopUpMenu.setOnMenuItemClickListener(this);
            mSettingsPopUp = new PopUpMenu(this, btnSettings);
            mSettingsPopUp.inflate(R.menu.entity_settings_menu);
            mSettingsPopUp.setOnMenuItemClickListener(this);
            mBtnFavorite = (ImageView) toolbar.findViewById(R.id.btn_toolbar_favorite);
            mBtnFavorite.setOnClickListener(this);
            mPbFavorite = (ProgressBar) toolbar.findViewById(R.id.pb_favorite);
        }
        mPbAddImage = (ProgressBar) findViewById(R.id.pb_add_picture);
        mPbComments = (ProgressBar) findViewById(R.id.pb_comments);
        ImageView ivCategory = (ImageView) findViewById(R.id.iv_entity_category);
        ImageView ivForeground = (ImageView) findViewById(R.id.iv_product_details_foreground);
        View ltProductDetailsControls = findViewById(R.id.lt_product_details_controls);
        mVpProductImages = (ViewPagerSmooth) findViewById(R.id.vp_product_images);
        TextView tvProductTitle = (TextView) findViewById(R.id.tv_product_title);
        RatingBar rb = (RatingBar) findViewById(R.id.rb_product_details);
        mTvCommentsCount = (TextView) findViewById(R.id.tv_comments_counter);
        findViewById(R.id.btn_find_it).setOnClickListener(this);
        findViewById(R.id.btn_add_location).setOnClickListener(this);
        mBtnAddImage = findViewById(R.id.btn_add_picture);
        mBtnAddImage.setOnClickListener(this);
        // The adapter builds CommentRecyclerViewsHolder rows and sends clicks on views inside a
        // row to onViewInItemClick.
        mRecyclerCommentsAdapter = new RecyclerViewArrayAdapter<FeedItem, CommentRecyclerViewsHolder>(CommentRecyclerViewsHolder.class);
        mRecyclerCommentsAdapter.setOnViewInItemClickListener(this);
        mRecycler = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(llm);
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mRecyclerCommentsAdapter);
        // Change divider color from resources
        mRecycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.blue_translucent))
                .sizeResId(R.dimen.divider_size).showLastDivider()
                .build());
        // The scroll listener is given the layout manager and 5; each onLoadMore hands its page
        // number and current item count to updateComments, which decides whether to fetch.
        mRecycler.addOnScrollListener(new EndlessScrollRecyclerListener(llm, 5) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                updateComments(page, totalItemsCount);
            }
        });
        findViewById(R.id.fab_add_comment).setOnClickListener(this);
        // A product without a category keeps the layout's default background, icon and control
        // color.
        if (mSelectedProduct.getCategory() != null) {
            ivForeground.setBackgroundResource(mSelectedProduct.getCategory().getBgrDetailsRes());
            ivCategory.setImageResource(mSelectedProduct.getCategory().getIcRes());
            ltProductDetailsControls.setBackgroundColor(getResources().getColor(mSelectedProduct.getCategory().getColorRes()));
        }
        tvProductTitle.setText(mSelectedProduct.getName());
        setupProductImages();
        rb.setRating(mSelectedProduct.getAvgRating());
        setFavoriteView(mSelectedProduct.isFavorite());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiService.registerListener(mServiceApiListener);
        // Comments are fetched when the list is empty. That happens on the first resume and after
        // onActivityResult clears the adapter because a comment was added or edited, since Android
        // delivers activity results before onResume.
        if (mRecyclerCommentsAdapter != null && mRecyclerCommentsAdapter.isEmpty())
            getComments();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means responses that arrive while the screen is paused never reach
        // the listener.
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing FeedActivity forward and finishes the
        // activities above it in the task, including this one.
        if (isAfterUpdate) {
            startActivity(new Intent(this, FeedActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            finish();
        }

    }

    /**
     * Handle click events
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_favorite:
                // The progress bar stays visible until onFavoriteAdded, onFavoriteRemoved or
                // onRequestFailed hides it. The local favorite flag decides whether this is an add
                // or a remove request.
                mPbFavorite.setVisibility(View.VISIBLE);
                if (mSelectedProduct.isFavorite())
                    ApiService.removeFavorite(this, UserProfile.getInstance().getEmail(), mSelectedProduct);
                else
                    ApiService.addFavorite(this, UserProfile.getInstance().getEmail(), mSelectedProduct);
                break;
            case R.id.btn_toolbar_share:
                mSharePopUpMenu.show();
                break;
            case R.id.btn_add_picture:
                showTakeImageDialog();
                break;
            case R.id.fab_add_comment:
                // Stores a bitmap of the current screen in UserProfile before opening the comment
                // editor.
                UserProfile.getInstance().setProcedureBgr(BitmapUtils.getBitmapFromView(findViewById(R.id.lt_product_details_root)));
                startActivityForResult(new Intent(this, AddUpdateCommentsActivity.class).putExtra(EXTRA_KEY_COMMENT_ENTITY, mSelectedProduct),
                        REQUEST_CODE_PRODUCT_ADD_UPDATE_COMMENT);
                break;
            case R.id.btn_edit_comment:
                // Edit only opens for comments tied to a product; it pre-fills the editor with the
                // comment id, text and rating. Whichever settings popup is open is then closed,
                // chosen by whether the comment belongs to the current user.
                if (mClickedFeedItem.belongToProduct()) {
                    UserProfile.getInstance().setProcedureBgr(BitmapUtils.getBitmapFromView(findViewById(R.id.lt_product_details_root)));
                    Intent intent = new Intent(this, AddUpdateCommentsActivity.class);
                    intent.putExtra(EXTRA_KEY_COMMENT_ENTITY, mClickedFeedItem.getProduct());
                    intent.putExtra(EXTRA_KEY_COMMENT_ID, mClickedFeedItem.getCommentId());
                    intent.putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment());
                    intent.putExtra(EXTRA_KEY_COMMENT_RATING, mClickedFeedItem.getRating());
                    startActivityForResult(intent, REQUEST_CODE_PRODUCT_ADD_UPDATE_COMMENT);
                }
                if (mClickedFeedItem.belongsToSameUser())
                    mSameUserCommentSettingsPopUp.dismiss();
                else
                    mDifferentUserCommentSettingsPopUp.dismiss();
                break;
            case R.id.btn_delete_comment:
                // The delete prompt comes from the parent class. The popup for the user's own
                // comment is closed later in deleteCommentRequest.
                showDeleteCommentPrompt();
                break;
            case R.id.btn_report_comment:
                showReportCommentPrompt();
                mDifferentUserCommentSettingsPopUp.dismiss();
                break;
            case R.id.btn_find_it:
                // SearchResultsActivity takes a list of products, so the single product is wrapped
                // in a one-element list.
                ArrayList<Product> wrap = new ArrayList<>(1);
                wrap.add(mSelectedProduct);
                Intent intent = new Intent(this, SearchResultsActivity.class);
                intent.putParcelableArrayListExtra(EXTRA_KEY_SEARCH_RESULT, wrap);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_add_location:
                Intent intentLocation = new Intent(this, AddProductProducerLocationActivity.class);
                intentLocation.putExtra(AddProductProducerLocationActivity.KEY_MAP_TITLE, getString(R.string.title_products));
                // The picker needs a pin; a product without a category takes the first category's.
                intentLocation.putExtra(AddProductProducerLocationActivity.KEY_CATEGORY_PIN, (mSelectedProduct.getCategory() != null ? mSelectedProduct.getCategory()
                        : CategoryModel.Category.values()[0]).getMapPinRes());
                // Tells the location picker it was opened from a product screen.
                intentLocation.putExtra(AddProductProducerLocationActivity.KEY_FROM_ADD_PRODUCT, true);
                startActivityForResult(intentLocation, REQUEST_CODE_ADD_LOCATION);
                break;
            case R.id.btn_toolbar_settings:
                mSettingsPopUp.show();
                break;
            default:
                break;
        }
    }

    /**
     * Handles items from both the share menu and the settings menu, and returns true for every
     * item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_share:
                // For the user's own product, the report item is hidden before the share menu is
                // shown. It is never shown again on this menu instance.
                if (mSelectedProduct.isSameUser()) {
                    mSharePopUpMenu.getMenu().findItem(R.id.report_entity).setVisible(false);
                }
                mSharePopUpMenu.show();
                break;
            case R.id.settings_edit:
                // Editing opens only for the product's owner. It uses startActivity, so no result
                // comes back to this screen.
                if (mSelectedProduct.isSameUser())
                    startActivity(new Intent(this, AddUpdateProductProducerActivity.class)
                            .putExtra(EXTRA_KEY_PRODUCT, mSelectedProduct));
                break;
            case R.id.settings_delete:
                showDeleteProductPrompt();
                break;
            case R.id.share_facebook:
                mSharerHelper.shareWithFacebook(mSelectedProduct);
                break;
            case R.id.share_twitter:
                mSharerHelper.shareWithTwitter(mSelectedProduct, mPbAddImage);
                break;
            case R.id.share_instagram:
                mSharerHelper.shareWithInstagram(mSelectedProduct, mPbAddImage);
                break;
            case R.id.share_email:
                mSharerHelper.shareWithEmail(mSelectedProduct, mPbAddImage);
                break;
            case R.id.report_entity:
                showReportProductPrompt();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        // Stores the row's comment, which the popup buttons, the delete request and the report
        // request read later.
        mClickedFeedItem = mRecyclerCommentsAdapter.getItem(itemPosition);
        switch (v.getId()) {
            case R.id.iv_comment_settings_btn:
                displayCommentSettingsPopUpWindow(v, mClickedFeedItem.belongsToSameUser());
                break;
            default:
                // A comment whose user has an empty email does not open the full comment view.
                if (!TextUtils.isEmpty(mClickedFeedItem.getUser().getEmail())) {
                    UserProfile.getInstance().setProcedureBgr(BitmapUtils.getBitmapFromView(findViewById(R.id.lt_product_details_root)));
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
        // ShareHelper sees every result first, whatever the request code.
        mSharerHelper.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PRODUCT_ADD_UPDATE_COMMENT:
                if (resultCode == RESULT_OK) {
                    // Clearing the adapter makes onResume refetch the first page, so an added or
                    // edited comment appears.
                    productChanged();
                    mRecyclerCommentsAdapter.clear();
                }
                break;
            case REQUEST_CODE_ADD_LOCATION:
                if (resultCode == RESULT_OK) {
                    // The progress spinner replaces the add-location label until
                    // onAddProductLocationResponse or onRequestFailed hides it again.
                    showAddLocationProgress(true);
                    // The picked location is sent as a JSON string and also kept in the field,
                    // because the success callback has no location argument.
                    mAddedProductLocation = data.getParcelableExtra(EXTRA_KEY_LOCATION);
                    ApiService.addProductLocation(this, mSelectedProduct.getId(), mAddedProductLocation.toJson().toString(),
                            PrefsUtils.getUserEmail());
                }
                break;
        }
    }

    @Override
    public void onImageTook(Uri imageContent) {
        // The add-picture button stays disabled during the upload so a second upload cannot start;
        // onImageUploaded and onRequestFailed turn it back on.
        mBtnAddImage.setEnabled(false);
        mPbAddImage.setVisibility(View.VISIBLE);
        ApiService.uploadProductImage(this, imageContent, mSelectedProduct.getId(),
                UserProfile.getInstance().getEmail());
    }

    @Override
    protected void deleteCommentRequest() {
        super.deleteCommentRequest();
        // The deleteComment call has a producer id slot and a product id slot. Only the slot
        // matching the comment's owner type is filled; the other is null. A comment tied to
        // neither sends no request.
        if (mClickedFeedItem.belongToProducer()) {
            mPbComments.setVisibility(View.VISIBLE);
            ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(),
                    mClickedFeedItem.getProducer().getId(), null,
                    mClickedFeedItem.getCommentId());
        } else if (mClickedFeedItem.belongToProduct()) {
            mPbComments.setVisibility(View.VISIBLE);
            ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(), null,
                    mClickedFeedItem.getProduct().getId(),
                    mClickedFeedItem.getCommentId());
        }
        if (mClickedFeedItem.belongsToSameUser())
            mSameUserCommentSettingsPopUp.dismiss();
        else
            mDifferentUserCommentSettingsPopUp.dismiss();
    }

    @Override
    protected void deleteProductRequest() {
        super.deleteProductRequest();
        // Only the owner's product sends a delete request. Both progress bars stay visible until
        // onProductDelete or onRequestFailed.
        if (mSelectedProduct.isSameUser()) {
            mPbAddImage.setVisibility(View.VISIBLE);
            mPbComments.setVisibility(View.VISIBLE);
            ApiService.deleteProduct(this, UserProfile.getInstance().getEmail(),
                    mSelectedProduct.getId());
        }
    }

    /**
     * Reloads from the start. The counter is refreshed before clearing, then the adapter is
     * emptied and the first five positions, 0 to 5, are requested.
     */
    private void getComments() {
        updateCommentsCounter();
        mPbComments.setVisibility(View.VISIBLE);
        mRecyclerCommentsAdapter.clear();
        ApiService.getProductComments(this, UserProfile.getInstance().getEmail(),
                mSelectedProduct.getId(), 0, 5);
    }

    /**
     * Fetches only while pages times five exceeds the loaded count. For example, page 3 with 10
     * items gives 15 > 10, so positions 10 to 15 are requested. Page 2 with 10 items gives 10 >
     * 10, which is false, so nothing is sent.
     */
    private void updateComments(int currentPage, int totalItemsCount) {
        if (currentPage * 5 > totalItemsCount) {
            updateCommentsCounter();
            mRecyclerCommentsAdapter.showLastItemProgress(true);
            ApiService.getProductComments(this, UserProfile.getInstance().getEmail(),
                    mSelectedProduct.getId(), totalItemsCount, totalItemsCount + 5);
        }
    }

    private void updateCommentsCounter() {
        // The plural form and the number shown both come from the adapter's current item count.
        // Calls made before a fetch therefore show the count from before it.
        String commentsFormat = getResources().getQuantityString(R.plurals.reviews_count, mRecyclerCommentsAdapter.getItemCount());
        mTvCommentsCount.setText(String.format(commentsFormat, mRecyclerCommentsAdapter.getItemCount()));
    }


    /**
     * Level 1 of the button's image stands for favorite and level 0 for not favorite. It does
     * nothing when the toolbar was missing in initViews.
     */
    public void setFavoriteView(boolean favorite) {
        if (mBtnFavorite != null) {
            if (favorite)
                mBtnFavorite.setImageLevel(1);
            else mBtnFavorite.setImageLevel(0);
        }
    }

    /**
     * Only marks the result. The caller sees RESULT_OK after this activity finishes, and later
     * calls change nothing.
     */
    private void productChanged() {
        setResult(RESULT_OK);
    }

    private void setViewNoComment(int commentCount) {
        // Zero comments hides the list and shows the "no reviews" text; any other count reverses
        // that.
        if (commentCount == 0) {
            mRecycler.setVisibility(View.GONE);
            findViewById(R.id.tv_no_reviews).setVisibility(View.VISIBLE);
        } else {
            mRecycler.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_reviews).setVisibility(View.GONE);
        }
    }

    private void setupProductImages() {
        // Builds a new ImagesPagerAdapter from the pager, the fragment manager and the product's
        // current image list; the instance is not kept. It runs at setup and again after every
        // successful upload.
        new ImagesPagerAdapter(mVpProductImages, getSupportFragmentManager(), mSelectedProduct.getImages());
    }

    private void showAddLocationProgress(boolean visible) {
        // Spinner and label always have opposite visibility, so only one of them shows in the
        // add-location slot.
        findViewById(R.id.pb_add_location).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_add_location).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The Lollipop check guards getDrawable with a Theme argument, which needs API 21; older
     * versions use the overload without a theme.
     */
    @SuppressLint("NewApi")
    private void displayCommentSettingsPopUpWindow(View anchorView, boolean belonsToSameUser) {
        if (belonsToSameUser) {
            // Each popup is built once, on its first use, and then reused. Both inflate the same
            // layout: the own-comment popup hides the report button, and the other popup hides
            // edit and delete.
            if (mSameUserCommentSettingsPopUp == null) {
                View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
                mSameUserCommentSettingsPopUp = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Outside-touchable plus focusable lets a tap outside the popup close it.
                mSameUserCommentSettingsPopUp.setOutsideTouchable(true);
                mSameUserCommentSettingsPopUp.setFocusable(true);
                if (Utils.hasLolliPop())
                    mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border, getTheme()));
                else
                    mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
                popupLayout.findViewById(R.id.btn_edit_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_delete_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_report_comment).setVisibility(View.GONE);
            }
            // Drops the popup below the settings icon, shifted down by the divider size.
            mSameUserCommentSettingsPopUp.showAsDropDown(anchorView, 0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
        } else {
            if (mDifferentUserCommentSettingsPopUp == null) {
                View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
                mDifferentUserCommentSettingsPopUp = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mDifferentUserCommentSettingsPopUp.setOutsideTouchable(true);
                mDifferentUserCommentSettingsPopUp.setFocusable(true);
                if (Utils.hasLolliPop())
                    mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border, getTheme()));
                else
                    mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
                popupLayout.findViewById(R.id.btn_report_comment).setOnClickListener(this);
                popupLayout.findViewById(R.id.btn_edit_comment).setVisibility(View.GONE);
                popupLayout.findViewById(R.id.btn_delete_comment).setVisibility(View.GONE);
            }
            mDifferentUserCommentSettingsPopUp.showAsDropDown(anchorView, 0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
        }

    }

    private void showReportCommentPrompt() {
        // An earlier report dialog that is still showing is closed before a new one is built, so
        // only one is on screen.
        if (mReportCommentPrompt != null &&
                mReportCommentPrompt.isShowing())
            mReportCommentPrompt.dismiss();
        // One report message template is filled with the word for "comment" here and with the word
        // for "product" in showReportProductPrompt.
        String reportMessage = String.format(getString(R.string.dlg_prompt_report), getString(R.string.report_comment));
        mReportCommentPrompt = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(reportMessage)
                .setNeutralButton(R.string.dlg_btn_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mReportCommentPrompt.dismiss();
                            }
                        })
                .setPositiveButton(R.string.dlg_btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportCommentRequest();
                            }
                        }).create();
        mReportCommentPrompt.show();
    }

    private void reportCommentRequest() {
        // ApiService.report takes four id slots. For a comment, only the third slot gets the
        // clicked comment's id; the others are null. The request reads mClickedFeedItem when OK is
        // tapped.
        ApiService.report(this, UserProfile.getInstance().getEmail(), null, null,
                mClickedFeedItem.getCommentId(), null);
    }

    private void showReportProductPrompt() {
        if (mReportProductPrompt != null &&
                mReportProductPrompt.isShowing())
            mReportProductPrompt.dismiss();
        // Same dialog flow as showReportCommentPrompt, but it leads to reportProductRequest.
        String reportMessage = String.format(getString(R.string.dlg_prompt_report), getString(R.string.report_product));
        mReportProductPrompt = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(reportMessage)
                .setNeutralButton(R.string.dlg_btn_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mReportProductPrompt.dismiss();
                            }
                        })
                .setPositiveButton(R.string.dlg_btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportProductRequest();
                            }
                        }).create();
        mReportProductPrompt.show();
    }

    private void reportProductRequest() {
        // For a product, the id goes in the first slot and the remaining slots are null. The
        // success callback shows a confirmation dialog through onSuccessfulReport.
        ApiService.report(this, UserProfile.getInstance().getEmail(), mSelectedProduct.getId(), null,
                null, null);
    }
}
