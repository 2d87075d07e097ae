/*
 * Shows a form that creates a producer, or edits one when a producer is passed in, and sends it to
 * the server. Name, email, phone and site come from text fields, while the category, the map
 * location, the uploaded picture URL and a product id are each collected by their own action and
 * kept in fields until saveProducer puts them together. The product is picked in a dialog whose
 * product names are fetched from the server for each category and cached. Server replies reach the
 * listener only between onResume and onPause; success swaps in a confirmation fragment whose
 * button opens the producer page and finishes the activity.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.AddProductProducerLocationActivity;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.io.service.AutocompleteRequests;
import gr.evbetro.greeksdoeatbetter.ui.adapters.CategoriesSingleSelectGridAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.NotoEditText;
import gr.evbetro.greeksdoeatbetter.ui.views.NotoTextView;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lucasr.twowayview.TwoWayView;

public class AddUpdateProducerFragment extends Fragment
        implements ListViewArrayAdapter.OnViewInItemClickListener,
        BaseActivity.TakeImageListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These fields are set by ButterKnife.inject in onCreateView and are null before the view
     * exists.
     */
    @InjectView(R.id.et_producer_name)
    NotoEditText mEtProducerName;
    @InjectView(R.id.et_producer_email)
    NotoEditText mEtProducerEmail;
    @InjectView(R.id.et_producer_phone_number)
    NotoEditText mEtProducerPhoneNumber;
    @InjectView(R.id.et_producer_site)
    NotoEditText mEtProducerSite;

    @InjectView(R.id.tv_add_product)
    TextView mTvProducerAddProduct;
    @InjectView(R.id.tv_add_location)
    NotoTextView mTvProducerAddLocation;
    @InjectView(R.id.twv_product_type)
    TwoWayView mTwvProductCategories;
    @InjectView(R.id.tv_add_picture)
    NotoTextView mTvProducerAddPicture;
    @InjectView(R.id.pb_add_picture)
    ProgressBar mPbUploadPicture;
    @InjectView(R.id.tv_producer_add)
    TextView mBtnAdd;
    @InjectView(R.id.pb_add_producer)
    ProgressBar mPbAdd;

    /**
     * Looked up by hand in onViewCreated; while it is checked, email and phone are required by
     * isAllFieldsValid and their hints end with an asterisk.
     */
    private CheckBox mCbProducerIsTheSame;
    /**
     * Selects the producer's own category on the form; its selection also picks the map pin and is
     * the fallback preselection in the product dialog.
     */
    private CategoriesSingleSelectGridAdapter mProducerCategoriesAdapter;
    /**
     * Category grid inside the product dialog, built again on each call to showAddProductDialog.
     */
    private CategoriesSingleSelectGridAdapter mProductCategoriesAdapter;
    /**
     * Product name field inside the dialog; it is null until the dialog has been shown once.
     */
    private AutoCompleteTextView mEtProduct;
    /**
     * Progress view inside the category item that was last clicked in the dialog, taken from that
     * item on each click.
     */
    private View mProgressCategory;
    private int REQUEST_CODE_ADD_LOCATION = 0;
    /**
     * mLocation, mAddedProductId and mAddedImageUrl are filled by separate actions and read
     * together by isAllFieldsValid and saveProducer; in edit mode they start from the producer
     * being edited.
     */
    private Location mLocation;
    private String mAddedProductId;
    private String mAddedImageUrl;
    private AlertDialog mAddProductDialog;
    /**
     * Non-null means edit mode; after a successful update it is replaced by the server's copy.
     */
    private Producer mUpdateProducer;
    private boolean mProducerWasUpdated = false;
    /**
     * True while the local producer holds changes the server has not confirmed, so a save after a
     * failed update sends them again.
     */
    private boolean mUpdateNotConfirmed = false;
    /**
     * Cache of fetched product lists keyed by category id; showAddProductDialog replaces it with
     * an empty map, so lists are fetched again each time the dialog opens.
     */
    private Map<Integer, List<ProductAutocomplete>> mCategoryNamesProductListHashMap;
    /**
     * Autocomplete replies carry no category id; the response handler gets it from here with poll,
     * and a failed request clears it.
     */
    private final AutocompleteRequests mAutocompleteRequests = new AutocompleteRequests();

    /**
     * Click handler for the dialog's category grid: it selects the item, enables the product field
     * and shows cached names or starts a fetch for that category.
     */
    private ListViewArrayAdapter.OnViewInItemClickListener mCategoriesItemClickListener = new ListViewArrayAdapter.OnViewInItemClickListener() {
        @Override
        public void onViewInItemClick(View v, int itemPosition) {
            mProductCategoriesAdapter.setSelectedPosition(itemPosition);
            if (checkValidFields()) {
                mProgressCategory = v.findViewById(R.id.lt_progress_category_products);
                mEtProduct.setEnabled(true);
                updateProducts();
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause, so these callbacks reach the fragment only
     * while it is resumed.
     */
    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {

        // Stores the URL that saveProducer sends and re-enables the buttons that
        // uploadProducerImage disabled.
        @Override
        public void onImageUploaded(String logoUrl) {
            notifyPictureIsAdded();
            mAddedImageUrl = logoUrl;
            mTvProducerAddPicture.setEnabled(true);
            mBtnAdd.setEnabled(true);
            mPbUploadPicture.setVisibility(View.GONE);
        }

        // Results are filed under the category they were requested for, and shown only while it is
        // selected. A null or empty list stores nothing, so the next click on that category
        // fetches again.
        @Override
        public void onProductAutocompleteResponse(List<ProductAutocomplete> products) {
            hideCategoryProgress();
            // Polled before the empty check, so every reply uses up its own request's id even when
            // it brings no products.
            Integer categoryId = mAutocompleteRequests.poll();
            if (products != null && products.size() > 0 && categoryId != null) {
                mCategoryNamesProductListHashMap.put(categoryId, products);
                if (mProductCategoriesAdapter.getSelectedItem() != null
                        && mProductCategoriesAdapter.getSelectedItem().getCategory().getId() == categoryId) {
                    updateCategoriesAdapter(categoryId);
                }
            }
        }

        @Override
        public void onRequestFailed(Exception e) {
            // The failed request could be an upload, a save or an autocomplete, so every busy
            // state those start is undone here.
            mTvProducerAddPicture.setEnabled(true);
            mBtnAdd.setEnabled(true);
            mPbUploadPicture.setVisibility(View.GONE);
            mPbAdd.setVisibility(View.GONE);
            mAutocompleteRequests.clear();
            ((BaseActivity) getActivity()).showErrorDialog();
        }

        @Override
        public void onProducerAddedResponse(Producer producer) {
            mBtnAdd.setEnabled(true);
            mPbAdd.setVisibility(View.GONE);
            showConfirmationDialog(producer, false);
        }

        // Keeps the returned producer so goToProducerPageAfterUpdate opens the updated data.
        @Override
        public void onProducerUpdateResponse(Producer producer) {
            mUpdateProducer = producer;
            mProducerWasUpdated = true;
            // Clearing this means the next save is sent only when the form differs from the copy
            // just returned.
            mUpdateNotConfirmed = false;
            mBtnAdd.setEnabled(true);
            mPbAdd.setVisibility(View.GONE);
            showConfirmationDialog(producer, true);
        }
    };

    /**
     * With no arguments the fragment runs in add mode.
     */
    public static AddUpdateProducerFragment newInstance() {
        return new AddUpdateProducerFragment();
    }

    /**
     * The producer travels as a parcelable argument, which onCreate reads back into
     * mUpdateProducer to switch on edit mode.
     */
    public static AddUpdateProducerFragment newInstance(Producer updateProducer) {
        AddUpdateProducerFragment fr = AddUpdateProducerFragment.newInstance();
        Bundle args = new Bundle();
        args.putParcelable(BaseActivity.EXTRA_KEY_PRODUCER, updateProducer);
        fr.setArguments(args);
        return fr;
    }

    /**
     * Registering as the activity's take-image listener is what routes a chosen picture to
     * onImageTook.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).setTakeImageListener(this);
        if (getArguments() != null) {
            mUpdateProducer = getArguments().getParcelable(BaseActivity.EXTRA_KEY_PRODUCER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiService.registerListener(mServiceApiListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_producer, container, false);
        // Fills the @InjectView fields and attaches the @OnClick handlers for this view.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //product categories
        mProducerCategoriesAdapter = new CategoriesSingleSelectGridAdapter();
        // Clicks on the form's category grid only change the selection; nothing is loaded.
        mProducerCategoriesAdapter.setOnViewInItemClickListener(this);
        mTwvProductCategories.setAdapter(mProducerCategoriesAdapter);
        mProducerCategoriesAdapter.updateData(CategoryModel.getCategories());
        mCbProducerIsTheSame = (CheckBox) view.findViewById(R.id.cb_producer_is_the_same);
        mCbProducerIsTheSame.setOnCheckedChangeListener(this);

        if (mUpdateProducer != null) {
            mEtProducerName.setText(mUpdateProducer.getName());
            // setChecked calls onCheckedChanged when the state changes, which updates the
            // required-field hints.
            mCbProducerIsTheSame.setChecked(mUpdateProducer.isUser());
            mEtProducerEmail.setText(mUpdateProducer.getEmail());
            mEtProducerPhoneNumber.setText(mUpdateProducer.getPhoneNumber());
            mEtProducerSite.setText(mUpdateProducer.getSite());
            // Categories are matched by identity; when none matches, position stays -1, nothing is
            // selected and the user has to pick one before saving.
            int position = -1;
            List<CategoryModel> categories = mProducerCategoriesAdapter.getItems();
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getCategory() == mUpdateProducer.getCategory()) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                final int pos = position;
                mProducerCategoriesAdapter.setSelectedPosition(pos);
                // The grid has no laid-out items until the first layout pass, so the scroll waits
                // for it; the listener removes itself so it runs once, using the older method name
                // below Jelly Bean.
                mTwvProductCategories.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Utils.hasJellyBean()) {
                            mTwvProductCategories.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            mTwvProductCategories.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        mTwvProductCategories.smoothScrollToPosition(pos);
                    }
                });
            }

            //like producer was added
            mLocation = mUpdateProducer.getLocation();
            if (mLocation != null) {
                notifyLocationIsAdded();
            }
            // The producer's own product id wins; otherwise the first listed product's id is used,
            // and with neither the product stays unset.
            mAddedProductId = mUpdateProducer.getProductId();
            if (TextUtils.isEmpty(mAddedProductId)
                    && mUpdateProducer.getProducts() != null
                    && mUpdateProducer.getProducts().size() > 0) {
                mAddedProductId = mUpdateProducer.getProducts().get(0).getId();
            }
            if (!TextUtils.isEmpty(mAddedProductId)) {
                notifyProductIdAdded();
            }
            mAddedImageUrl = mUpdateProducer.getBasicImageUrl();
            if (!TextUtils.isEmpty(mAddedImageUrl)) {
                notifyPictureIsAdded();
            }
            mBtnAdd.setText(getString(R.string.title_activity_update));
        }

    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        mProducerCategoriesAdapter.setSelectedPosition(itemPosition);
    }

    /**
     * A category is required because its map pin resource goes to the location screen; the current
     * location, when set, is passed along too.
     */
    @OnClick(R.id.tv_add_location)
    void onAddLocationClick() {
        if (mProducerCategoriesAdapter.getSelectedItem() != null) {
            CategoryModel category = mProducerCategoriesAdapter.getSelectedItem();
            Intent intent = new Intent(getActivity(), AddProductProducerLocationActivity.class);
            intent.putExtra(AddProductProducerLocationActivity.KEY_MAP_TITLE, getString(R.string.title_producers));
            intent.putExtra(AddProductProducerLocationActivity.KEY_CATEGORY_PIN, category.getCategory().getMapPinRes());
            if (mLocation != null) {
                intent.putExtra(BaseActivity.EXTRA_KEY_LOCATION, mLocation);
            }
            startActivityForResult(intent, REQUEST_CODE_ADD_LOCATION);
        } else {
            showNoCategorySelectedAlert();
        }
    }

    @OnClick(R.id.tv_add_picture)
    void onAddPictureClick() {
        ((BaseActivity) getActivity()).showTakeImageDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the location request is used; a cancel keeps the previous
        // location.
        if (requestCode == REQUEST_CODE_ADD_LOCATION && resultCode == Activity.RESULT_OK) {
            notifyLocationIsAdded();
            mLocation = data.getParcelableExtra(BaseActivity.EXTRA_KEY_LOCATION);
        }
    }

    @OnClick(R.id.tv_producer_add)
    void onAddBtnClick() {
        // On failure the user sees one generic message that does not say which field is missing.
        if (isAllFieldsValid()) {
            saveProducer();
        } else {
            ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.fill_empty_fields));
        }
    }

    @OnClick(R.id.tv_add_product)
    void onAddProductClick() {
        showAddProductDialog();
    }

    /**
     * Called by the activity once a picture has been taken or chosen; the upload result arrives in
     * onImageUploaded or onRequestFailed.
     */
    @Override
    public void onImageTook(Uri imageContent) {
        uploadProducerImage(imageContent);
    }

    /**
     * The asterisk marks email and phone as required, which matches the extra checks in
     * isAllFieldsValid.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            mEtProducerEmail.setHint(getString(R.string.email) + "*");
            mEtProducerPhoneNumber.setHint(getString(R.string.phone_number) + "*");
        } else {
            mEtProducerEmail.setHint(getString(R.string.email));
            mEtProducerPhoneNumber.setHint(getString(R.string.phone_number));
        }
    }

    /**
     * A bitmap of the dialog container is passed to the confirmation fragment, which then goes
     * into that same container; its button leads to the producer page with the add or update flag.
     */
    private void showConfirmationDialog(final Producer producer, final boolean isUpdate) {
        ((BaseActivity) getActivity()).switchToFragment(AddConfirmFragment.newInstance(
                BitmapUtils.getBitmapFromView(getActivity().findViewById(R.id.lt_fragment_container_dialog)),
                isUpdate ? getString(R.string.dlg_msg_producer_updated) : getString(R.string.dlg_msg_producer_added),
                getString(R.string.dlg_btn_producers_page),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToProducerPage(producer, isUpdate);
                    }
                }),
                R.id.lt_fragment_container_dialog, true, true);
    }

    /**
     * Opens details for mUpdateProducer, which after a successful update holds the server's copy
     * rather than the one first passed in.
     */
    public void goToProducerPageAfterUpdate() {
        goToProducerPage(mUpdateProducer, true);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing details screen in the task, and
     * finishing this activity keeps the form off the back stack.
     */
    private void goToProducerPage(Producer producer, boolean isUpdate) {
        startActivity(new Intent(getActivity(), ProducerDetailsActivity.class)
                .putExtra(BaseActivity.EXTRA_KEY_PRODUCER, producer)
                .putExtra(BaseActivity.EXTRA_KEY_AFTER_UPDATE, isUpdate)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }

    /**
     * The product id is not required. Example: checkbox unchecked, name set, location chosen,
     * category selected and picture uploaded gives true even with email and phone empty.
     */
    private boolean isAllFieldsValid() {
        boolean isNameValid = !TextUtils.isEmpty(mEtProducerName.getText().toString());
        boolean isLocationValid = mLocation != null;
        boolean isCategoryChosen = mProducerCategoriesAdapter.getSelectedItem() != null;
        boolean isPicturesValid = !TextUtils.isEmpty(mAddedImageUrl);
        boolean isEmailValid = true;
        boolean isPhoneValid = true;
        if (mCbProducerIsTheSame.isChecked()) {
            isPhoneValid = !TextUtils.isEmpty(mEtProducerPhoneNumber.getText());
            isEmailValid = Utils.isEmailValid(mEtProducerEmail.getText().toString());
        }
        return isNameValid && isLocationValid && isCategoryChosen && isPicturesValid && isPhoneValid && isEmailValid;
    }

    /**
     * The save button stays disabled until the upload ends, so a save cannot go out with a missing
     * or old picture URL.
     */
    private void uploadProducerImage(Uri bitmapContentUri) {
        mTvProducerAddPicture.setEnabled(false);
        mBtnAdd.setEnabled(false);
        mPbUploadPicture.setVisibility(View.VISIBLE);
        ApiService.uploadProducerImage(getActivity(), bitmapContentUri);
    }

    /**
     * In edit mode nothing is sent unless isUpdateProducerChanged finds a difference or an earlier
     * update is still unconfirmed; the button stays enabled and no message is shown. A new
     * producer is always sent once the fields are valid. The checkbox state is passed separately
     * from the producer.
     */
    private void saveProducer() {
        // isAllFieldsValid has already checked that a category is selected, so getSelectedItem is
        // non-null here.
        CategoryModel.Category category = mProducerCategoriesAdapter.getSelectedItem().getCategory();
        String name = mEtProducerName.getText().toString();
        String email = mEtProducerEmail.getText().toString();
        String site = mEtProducerSite.getText().toString();
        String phoneNumber = mEtProducerPhoneNumber.getText().toString();
        if (mUpdateProducer != null) {
            if (mUpdateNotConfirmed || isUpdateProducerChanged()) {
                mUpdateProducer.setName(name);
                mUpdateProducer.setEmail(email);
                mUpdateProducer.setPhoneNumber(phoneNumber);
                mUpdateProducer.setSite(site);
                mUpdateProducer.setCategory(category);
                // Calls equals on the stored URL, so the producer's image URL must be non-null.
                if (!mUpdateProducer.getBasicImageUrl().equals(mAddedImageUrl)) {
                    mUpdateProducer.setBasicImageUrl(mAddedImageUrl);
                }
                if (!TextUtils.equals(mUpdateProducer.getProductId(), mAddedProductId)) {
                    mUpdateProducer.setProductId(mAddedProductId);
                }
                // A location is replaced only when one has been chosen and it differs from the
                // stored one.
                if (mLocation != null && !mLocation.equals(mUpdateProducer.getLocation())) {
                    mUpdateProducer.setLocation(mLocation);
                }
                // The producer has already been changed above, so after a failed update
                // isUpdateProducerChanged would find no difference; this flag makes the next click
                // send it again. Example: rename, save, fail, click again: the flag is still true
                // and the update goes out.
                mUpdateNotConfirmed = true;
                mBtnAdd.setEnabled(false);
                mPbAdd.setVisibility(View.VISIBLE);
                ApiService.updateProducer(getActivity(),
                        UserProfile.getInstance().getEmail(), mUpdateProducer, mCbProducerIsTheSame.isChecked());
            }
        } else {
            // Add mode: the product id may still be null or empty here.
            Producer producer = new Producer(name, email, site, phoneNumber, mAddedImageUrl, category, mLocation, mCbProducerIsTheSame.isChecked(), mAddedProductId);
            mBtnAdd.setEnabled(false);
            mPbAdd.setVisibility(View.VISIBLE);
            ApiService.addProducer(getActivity(), UserProfile.getInstance().getEmail(), producer, mCbProducerIsTheSame.isChecked());
        }
    }

    /**
     * Compares every form value with the loaded producer; a location counts only when one was
     * chosen. equals is called on the producer's name, email, phone, site and image URL, so these
     * must be non-null here; the product id may be null.
     */
    private boolean isUpdateProducerChanged() {
        return mUpdateProducer != null
                && (!mUpdateProducer.getName().equals(mEtProducerName.getText().toString())
                || !mUpdateProducer.getEmail().equals(mEtProducerEmail.getText().toString())
                || !mUpdateProducer.getPhoneNumber().equals(mEtProducerPhoneNumber.getText().toString())
                || !mUpdateProducer.getSite().equals(mEtProducerSite.getText().toString())
                || mUpdateProducer.getCategory() != mProducerCategoriesAdapter.getSelectedItem().getCategory()
                || !mUpdateProducer.getBasicImageUrl().equals(mAddedImageUrl)
                || !TextUtils.equals(mUpdateProducer.getProductId(), mAddedProductId)
                || (mLocation != null && !mLocation.equals(mUpdateProducer.getLocation())));
    }

    private void showNoCategorySelectedAlert() {
        ((BaseActivity) getActivity()).showErrorDialog(getResources().getString(R.string.no_category_error_dialog));
    }

    private void notifyLocationIsAdded() {
        // The check mark is drawn at the end (right) of the text, with the other three drawables
        // cleared.
        mTvProducerAddLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
    }

    private void notifyPictureIsAdded() {
        mTvProducerAddPicture.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
    }

    private void notifyProductIdAdded() {
        mTvProducerAddProduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
    }

    /**
     * Any open dialog is closed first; the dialog, its category adapter and the product cache are
     * all rebuilt on each call.
     */
    private void showAddProductDialog() {
        if (mAddProductDialog != null && mAddProductDialog.isShowing()) {
            mAddProductDialog.dismiss();
        }
        mAddProductDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {

                    // Closing leaves the current product choice as it was.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAddProductDialog.dismiss();
                        hideKeyboard();
                    }
                })
                .setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name has to match a cached product of the selected category,
                        // ignoring case; otherwise an error dialog is shown and no product id is
                        // stored.
                        if (checkValidFields()) {
                            String productId = getIdOfSelectedProduct(mProductCategoriesAdapter.getSelectedItem().getCategory().getId(), mEtProduct.getText().toString());
                            if (!TextUtils.isEmpty(productId)) {
                                mAddProductDialog.dismiss();
                                hideKeyboard();
                                mAddedProductId = productId;
                                mAddProductDialog.dismiss();
                                notifyProductIdAdded();
                            } else {
                                ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.no_product_selected_error_dialog));
                            }
                        } else {
                            ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.no_category_error_dialog));
                        }
                    }
                }).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_product_on_producer, null);
        mAddProductDialog.setView(view);
        mCategoryNamesProductListHashMap = new HashMap<>();

        final TwoWayView twvProductCategories = (TwoWayView) view.findViewById(R.id.twv_categories);
        mProductCategoriesAdapter = new CategoriesSingleSelectGridAdapter();
        mProductCategoriesAdapter.setOnViewInItemClickListener(mCategoriesItemClickListener);
        twvProductCategories.setAdapter(mProductCategoriesAdapter);
        mProductCategoriesAdapter.updateData(CategoryModel.getCategories());
        mEtProduct = (AutoCompleteTextView) view.findViewById(R.id.et_product);
        // Suggestions start after one typed character, and each touch opens the drop-down;
        // returning false lets the field handle the touch as usual.
        mEtProduct.setThreshold(1);
        mEtProduct.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEtProduct.showDropDown();
                return false;
            }
        });
        // Preselection prefers the first product's category in edit mode and falls back to the
        // producer category chosen on the form. Only the edit case selects the item and fills the
        // name; the other case only scrolls to it. Preselection starts no fetch, so the filled-in
        // name finds no id until that category is clicked and its list arrives.
        CategoryModel.Category selectedCategory = null;
        if (mUpdateProducer != null
                && mUpdateProducer.getProducts() != null
                && mUpdateProducer.getProducts().size() > 0) {
            selectedCategory = mUpdateProducer.getProducts().get(0).getCategory();
        } else if (mProducerCategoriesAdapter.getSelectedItem() != null) {
            selectedCategory = mProducerCategoriesAdapter.getSelectedItem().getCategory();
        }
        if (selectedCategory != null) {
            int position = -1;
            List<CategoryModel> categories = mProductCategoriesAdapter.getItems();
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getCategory() == selectedCategory) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                final int pos = position;
                if (mUpdateProducer != null && mUpdateProducer.getProducts() != null && mUpdateProducer.getProducts().size() > 0) {
                    mProductCategoriesAdapter.setSelectedPosition(pos);
                    mEtProduct.setText(mUpdateProducer.getProducts().get(0).getName());
                }
                twvProductCategories.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Utils.hasJellyBean()) {
                            twvProductCategories.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            twvProductCategories.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        twvProductCategories.smoothScrollToPosition(pos);
                    }
                });
            }
        }
        // Showing a dialog on a finishing activity can fail because its window is going away.
        if (!getActivity().isFinishing()) {
            mAddProductDialog.show();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Uses the product field's window token, so it needs the dialog to have been built.
        inputMethodManager.hideSoftInputFromWindow(mEtProduct.getWindowToken(), 0);
    }

    /**
     * Returns the id as text, or an empty string when nothing is cached or no name matches.
     * Example: category 3 cached as one product named Feta with id 12; input "feta" returns "12".
     */
    private String getIdOfSelectedProduct(int category, String productName) {
        List<ProductAutocomplete> products = mCategoryNamesProductListHashMap.get(category);
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                ProductAutocomplete product = products.get(i);
                if (product.getName().equalsIgnoreCase(productName)) {
                    return product.getId() + "";
                }
            }
        }
        return "";
    }

    /**
     * A selection without a category also counts as invalid.
     */
    private boolean checkValidFields() {
        return mProductCategoriesAdapter.getSelectedItem() != null
                && mProductCategoriesAdapter.getSelectedItem().getCategory() != null;
    }

    /**
     * A cached list fills the suggestions at once; otherwise a fetch starts and its reply fills
     * them through the listener, provided the category is still selected.
     */
    private void updateProducts() {
        if (mCategoryNamesProductListHashMap.get(mProductCategoriesAdapter.getSelectedItem().getCategory().getId()) == null) {
            showCategoryProgress();
            mAutocompleteRequests.request(getActivity(), mProductCategoriesAdapter.getSelectedItem().getCategory().getId());
        } else {
            updateCategoriesAdapter(mProductCategoriesAdapter.getSelectedItem().getCategory().getId());
        }
    }

    private void showCategoryProgress() {
        if (mProgressCategory != null) {
            mProgressCategory.setVisibility(View.VISIBLE);
        }
    }

    private void hideCategoryProgress() {
        if (mProgressCategory != null) {
            mProgressCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter holding the names in cache order each time, replacing the field's
     * previous suggestions.
     */
    private void updateCategoriesAdapter(int categoryId) {
        if (mCategoryNamesProductListHashMap.get(categoryId) != null) {
            List<ProductAutocomplete> productsList = mCategoryNamesProductListHashMap.get(categoryId);
            List<String> productName = new ArrayList<>();
            for (ProductAutocomplete product : productsList) {
                productName.add(product.getName());
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_dropdown_item_1line, productName);
            mEtProduct.setAdapter(arrayAdapter);
        }
    }

    /**
     * Becomes true after any successful update while this fragment lives and is never set back.
     */
    public boolean producerWasUpdated() {
        return mProducerWasUpdated;
    }
}
