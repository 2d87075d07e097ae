/*
 * Runs the form for adding a new product or, when a product arrives in the arguments, for editing
 * it. The user picks a category in a horizontal grid, types a name, picks a location in a separate
 * activity and uploads a picture, then saves. Server work goes through static ApiService calls,
 * whose results come back on mServiceApiListener; that listener is registered only between
 * onResume and onPause. Picking a category loads that category's existing product names, cached
 * per category id, into the name field's dropdown, and choosing one of them is refused as a
 * duplicate. A successful add or update shows AddConfirmFragment, whose link opens the product
 * page and finishes the activity.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.AddProductProducerLocationActivity;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.io.service.AutocompleteRequests;
import gr.evbetro.greeksdoeatbetter.ui.adapters.CategoriesSingleSelectGridAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.DropDownAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.NotoTextView;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lucasr.twowayview.TwoWayView;

public class AddUpdateProductFragment extends Fragment implements ListViewArrayAdapter.OnViewInItemClickListener, BaseActivity.TakeImageListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the location picker; onActivityResult accepts a result only when it comes
     * back with this code and RESULT_OK.
     */
    private int REQUEST_CODE_ADD_LOCATION = 0;

    private CategoriesSingleSelectGridAdapter mCategoriesGridAdapter;

    private Location mLocation;
    /**
     * Existing product names per category id, filled by autocomplete responses and checked before
     * a request is sent, so a category whose names have arrived is not fetched again.
     */
    private Map<Integer, List<ProductAutocomplete>> mCategoryNamesProductListHashMap;
    /**
     * Tracks outstanding name requests; poll supplies the category id that a response belongs to,
     * and any failure clears it.
     */
    private final AutocompleteRequests mAutocompleteRequests = new AutocompleteRequests();
    private String mAddedImageUrl;
    /**
     * Non-null only in edit mode; after a successful update it is replaced by the product the
     * server returned.
     */
    private Product mUpdateProduct;
    /**
     * Set once any update succeeds, and read from outside through productWasUpdated.
     */
    private boolean mProductWasUpdated = false;
    /**
     * True while the local product holds changes the server has not confirmed, so a save after a
     * failed update sends them again.
     */
    private boolean mUpdateNotConfirmed = false;

    @InjectView(R.id.actv_product_type)
    AutoCompleteTextView mEdtProductName;
    @InjectView(R.id.twv_product_type)
    TwoWayView mTwvProductCategories;
    @InjectView(R.id.tv_add_location)
    NotoTextView mTvProductAddLocation;
    @InjectView(R.id.tv_add_picture)
    NotoTextView mTvProductAddPicture;
    @InjectView(R.id.pb_add_picture)
    ProgressBar mPbUploadPicture;
    @InjectView(R.id.tv_product_add)
    TextView mBtnAdd;
    @InjectView(R.id.pb_add_product)
    ProgressBar mPbAdd;

    public static AddUpdateProductFragment newInstance() {
        return new AddUpdateProductFragment();
    }

    /**
     * Edit mode: the product travels in the arguments and is read back in onCreate.
     */
    public static AddUpdateProductFragment newInstance(Product updateProduct) {
        AddUpdateProductFragment fr = newInstance();
        Bundle args = new Bundle();
        args.putParcelable(BaseActivity.EXTRA_KEY_PRODUCT, updateProduct);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The host must be a BaseActivity, as this cast and the ones below require; the fragment
        // registers for pictures from its take-image dialog, and onImageTook then starts the
        // upload.
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).setTakeImageListener(this);
        if (getArguments() != null) {
            mUpdateProduct = getArguments().getParcelable(BaseActivity.EXTRA_KEY_PRODUCT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Server callbacks reach this fragment only while it is resumed.
        ApiService.registerListener(mServiceApiListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_product, container, false);
        // Binds the annotated fields and click handlers, which stay null until this runs.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategoriesGridAdapter = new CategoriesSingleSelectGridAdapter();
        mCategoriesGridAdapter.setOnViewInItemClickListener(this);
        mTwvProductCategories.setAdapter(mCategoriesGridAdapter);
        mCategoriesGridAdapter.updateData(CategoryModel.getCategories());
        // A threshold of 1 shows suggestions after a single typed character, and the touch
        // listener opens the list on any touch; returning false keeps normal focus and cursor
        // handling.
        mEdtProductName.setThreshold(1);
        mEdtProductName.setOnItemClickListener(this);
        mEdtProductName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEdtProductName.showDropDown();
                return false;
            }
        });
        // Created anew with each view, so cached names do not outlive it.
        mCategoryNamesProductListHashMap = new HashMap<>();

        // Add mode stops here with an empty form; the rest copies the loaded product into the
        // fields.
        if (mUpdateProduct == null) {
            return;
        }
        mEdtProductName.setText(mUpdateProduct.getName());

        List<CategoryModel> categories = mCategoriesGridAdapter.getItems();
        int position = -1;
        for (int i = 0; i < categories.size(); i++) {
            // Categories are compared with ==; when no grid entry matches the product's category,
            // nothing is preselected.
            if (categories.get(i).getCategory() == mUpdateProduct.getCategory()) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            final int pos = position;
            mCategoriesGridAdapter.setSelectedPosition(pos);

            // Scrolling waits for the first layout pass, when the grid has item positions to
            // scroll to, and the listener removes itself so it runs only once.
            // removeOnGlobalLayoutListener exists from Jelly Bean on, and the older method name is
            // used before that.
            mTwvProductCategories.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Utils.hasJellyBean()) {
                        mTwvProductCategories.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mTwvProductCategories.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    mTwvProductCategories.smoothScrollToPosition(pos);
                }
            });
        }

        // Only the first entry of the product's location list is shown; saveProduct puts a changed
        // location at index 0, so that entry is treated as the current one.
        mLocation = mUpdateProduct.getLocation() != null ? mUpdateProduct.getLocation().get(0) : null;
        if (mLocation != null) {
            notifyLocationIsAdded();
        }

        mAddedImageUrl = mUpdateProduct.getBasicImageUrl();
        if (!TextUtils.isEmpty(mAddedImageUrl)) {
            notifyPictureIsAdded();
        }

        // In edit mode the save button is relabelled as an update.
        mBtnAdd.setText(getString(R.string.title_activity_update));
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        // The selection is recorded even when the check below fails, for example for an entry
        // whose category is null.
        mCategoriesGridAdapter.setSelectedPosition(itemPosition);

        if (checkValidFields()) {
            // The progress view inside the tapped item is kept so the pending name request can
            // show and hide it; the name field is enabled only once a valid category is chosen.
            mProgressCategory = v.findViewById(R.id.lt_progress_category_products);
            mEdtProductName.setEnabled(true);
            updateProducts();
        }
    }

    @OnClick(R.id.tv_add_location)
    void onAddLocationClick() {
        // A location needs a category first because the picker shows that category's map pin; a
        // location already chosen is passed in so the picker can start from it.
        if (mCategoriesGridAdapter.getSelectedItem() != null) {
            CategoryModel category = mCategoriesGridAdapter.getSelectedItem();
            Intent intent = new Intent(getActivity(), AddProductProducerLocationActivity.class).putExtra(AddProductProducerLocationActivity.KEY_MAP_TITLE, getString(R.string.title_products)).putExtra(AddProductProducerLocationActivity.KEY_CATEGORY_PIN, category.getCategory().getMapPinRes()).putExtra(AddProductProducerLocationActivity.KEY_FROM_ADD_PRODUCT, true);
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
        // A cancelled pick keeps the previous location and check mark.
        if (requestCode == REQUEST_CODE_ADD_LOCATION && resultCode == Activity.RESULT_OK) {
            notifyLocationIsAdded();
            mLocation = data.getParcelableExtra(BaseActivity.EXTRA_KEY_LOCATION);
        }
    }

    @OnClick(R.id.tv_product_add)
    void onAddBtnClick() {
        // Saving needs a non-empty name, a location, a selected category and an uploaded picture
        // URL; if any is missing, one generic error is shown.
        if (isAllFieldsValid()) {
            saveProduct();
        } else {
            ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.fill_empty_fields));
        }
    }

    @Override
    public void onImageTook(Uri imageContent) {
        uploadProductImage(imageContent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.dlg_product_exists));
        // Names in the dropdown belong to existing products, so picking one counts as a duplicate
        // and the field is emptied.
        mEdtProductName.setText("");
    }

    private boolean checkValidFields() {
        // True only when an entry is selected and it carries a category, which updateProducts
        // needs for the id.
        return mCategoriesGridAdapter.getSelectedItem() != null && mCategoriesGridAdapter.getSelectedItem().getCategory() != null;
    }

    private void notifyPictureIsAdded() {
        mTvProductAddPicture.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
    }

    private void notifyLocationIsAdded() {
        mTvProductAddLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
    }

    private void showConfirmationAddDialog(final Product product, final boolean isUpdate) {
        ((BaseActivity) getActivity()).switchToFragment(AddConfirmFragment.newInstance(BitmapUtils.getBitmapFromView(getActivity().findViewById(R.id.lt_fragment_container_dialog)), getString(isUpdate ? R.string.dlg_msg_product_updated : R.string.dlg_msg_product_added), getString(R.string.dlg_btn_product_page), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProductActivity(product, isUpdate);
            }
        }), R.id.lt_fragment_container_dialog, true, true);
    }

    public void goToProductActivityAfterUpdate() {
        goToProductActivity(mUpdateProduct, true);
    }

    private void goToProductActivity(Product product, boolean isUpdate) {
        // CLEAR_TOP reuses a product page already in the task and drops the screens above it; this
        // form's activity is finished so that back does not return to it.
        startActivity(new Intent(getActivity(), ProductDetailsActivity.class).putExtra(BaseActivity.EXTRA_KEY_PRODUCT, product).putExtra(BaseActivity.EXTRA_KEY_AFTER_UPDATE, isUpdate).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }

    private boolean isAllFieldsValid() {
        boolean isProductNameValid = !TextUtils.isEmpty(mEdtProductName.getText().toString());
        boolean isLocationValid = mLocation != null;
        boolean isCategoryChosen = mCategoriesGridAdapter.getSelectedItem() != null;
        boolean isPictureValid = !TextUtils.isEmpty(mAddedImageUrl);

        return isProductNameValid && isLocationValid && isCategoryChosen && isPictureValid;
    }

    private void uploadProductImage(Uri bitmapContentUri) {
        // The picture button and save stay disabled until onImageUploaded or onRequestFailed
        // re-enables them.
        mTvProductAddPicture.setEnabled(false);
        mBtnAdd.setEnabled(false);
        mPbUploadPicture.setVisibility(View.VISIBLE);
        ApiService.uploadProductImage(getActivity(), bitmapContentUri);
    }

    private void saveProduct() {
        CategoryModel.Category category = mCategoriesGridAdapter.getSelectedItem().getCategory();
        String name = mEdtProductName.getText().toString();

        // In edit mode nothing is sent when no field differs from the loaded product and no earlier
        // update is still unconfirmed.
        if (mUpdateProduct != null) {
            // Example: the loaded name is "Feta" and the field still says "Feta", with the same
            // category, URL and location, so nothing is sent; change the name to "Feta PDO" and an
            // update goes out. After a failed update, the flag forces a resend even if the fields
            // now match.
            if (mUpdateNotConfirmed || isUpdateProductChanged()) {
                mUpdateProduct.setName(name);
                mUpdateProduct.setCategory(category);
                if (!TextUtils.equals(mUpdateProduct.getBasicImageUrl(), mAddedImageUrl)) {
                    mUpdateProduct.setBasicImageUrl(mAddedImageUrl);
                }
                // A different location is put in front of the existing list rather than replacing
                // it.
                if (mLocation != null && mUpdateProduct.getLocation() != null) {
                    if (!mLocation.equals(mUpdateProduct.getLocation().get(0))) {
                        mUpdateProduct.getLocation().add(0, mLocation);
                    }
                }

                // Set before sending, and cleared only by onProductUpdateResponse.
                mUpdateNotConfirmed = true;
                mBtnAdd.setEnabled(false);
                mPbAdd.setVisibility(View.VISIBLE);
                ApiService.updateProduct(getActivity(), UserProfile.getInstance().getEmail(), mUpdateProduct);
            }
        } else {
            // Add mode always sends; the button is re-enabled by the add response or by a failure.
            Product product = new Product(category, name, mAddedImageUrl, mLocation);

            mBtnAdd.setEnabled(false);
            mPbAdd.setVisibility(View.VISIBLE);
            ApiService.addProduct(getActivity(), UserProfile.getInstance().getEmail(), product);
        }
    }

    private boolean isUpdateProductChanged() {
        // Counts as changed when the name differs, the category differs, the image URL differs
        // (null-aware), or a location is chosen and either differs from the product's first one or
        // the product has no list.
        return mUpdateProduct != null && (!mUpdateProduct.getName().equals(mEdtProductName.getText().toString()) || mUpdateProduct.getCategory() != mCategoriesGridAdapter.getSelectedItem().getCategory() || !TextUtils.equals(mUpdateProduct.getBasicImageUrl(), mAddedImageUrl) || (mLocation != null && (mUpdateProduct.getLocation() == null || !mLocation.equals(mUpdateProduct.getLocation().get(0)))));
    }

    private void showNoCategorySelectedAlert() {
        ((BaseActivity) getActivity()).showErrorDialog(getResources().getString(R.string.no_category_error_dialog));
    }

    public boolean productWasUpdated() {
        return mProductWasUpdated;
    }

    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {
        // Stores the URL of the uploaded picture, which isAllFieldsValid and saveProduct read.
        @Override
        public void onImageUploaded(String logoUrl) {
            notifyPictureIsAdded();
            mAddedImageUrl = logoUrl;
            mTvProductAddPicture.setEnabled(true);
            mBtnAdd.setEnabled(true);
            mPbUploadPicture.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(Exception e) {
            // Any failure, whichever request caused it, resets both progress indicators and the
            // pending name requests; mUpdateNotConfirmed stays set, so the next save resends.
            mTvProductAddPicture.setEnabled(true);
            mBtnAdd.setEnabled(true);
            mPbUploadPicture.setVisibility(View.GONE);
            mPbAdd.setVisibility(View.GONE);
            mAutocompleteRequests.clear();
            ((BaseActivity) getActivity()).showErrorDialog();
        }

        @Override
        public void onProductAddedResponse(Product product) {
            mBtnAdd.setEnabled(true);
            mPbAdd.setVisibility(View.GONE);
            showConfirmationAddDialog(product, false);
        }

        @Override
        public void onProductUpdateResponse(Product product) {
            // Keeps the server's copy, so later change checks and goToProductActivityAfterUpdate
            // use it.
            mUpdateProduct = product;
            mProductWasUpdated = true;
            mUpdateNotConfirmed = false;
            mBtnAdd.setEnabled(true);
            mPbAdd.setVisibility(View.GONE);
            showConfirmationAddDialog(mUpdateProduct, true);
        }

        @Override
        public void onProductAutocompleteResponse(List<ProductAutocomplete> products) {
            hideCategoryProgress();
            // A null or empty result is not cached, so the next selection requests it again. The
            // key is the category the names were requested for; they show only while it is
            // selected.
            Integer categoryId = mAutocompleteRequests.poll();
            if (products != null && products.size() > 0 && categoryId != null) {
                mCategoryNamesProductListHashMap.put(categoryId,
                        products);
                // Example: names are requested for category 3, the user switches to 5, then the
                // answer for 3 arrives; it is cached under 3, but the dropdown is left alone until
                // 3 is selected again.
                if (mCategoriesGridAdapter.getSelectedItem().getCategory().getId() == categoryId) {
                    updateProductsAutocomplete(categoryId);
                }
            }
        }
    };

    private void updateProducts() {
        // Cached names are shown at once; otherwise the item's progress view appears and a request
        // goes out, which onProductAutocompleteResponse answers.
        if (mCategoryNamesProductListHashMap.get(mCategoriesGridAdapter.getSelectedItem().getCategory().getId()) == null) {
            showCategoryProgress();
            mAutocompleteRequests.request(getActivity(), mCategoriesGridAdapter.getSelectedItem().getCategory().getId());
        } else {
            updateProductsAutocomplete(mCategoriesGridAdapter.getSelectedItem().getCategory().getId());
        }
    }

    /**
     * Set on the first valid category tap; until then the show and hide helpers do nothing.
     */
    private View mProgressCategory;

    private void updateProductsAutocomplete(int categoryId) {
        if (mCategoryNamesProductListHashMap.get(categoryId) != null) {
            List<ProductAutocomplete> productsList = mCategoryNamesProductListHashMap.get(categoryId);
            List<String> productNames = new ArrayList<>();
            for (ProductAutocomplete product : productsList) {
                productNames.add(product.getName());
            }
            // Replaces the dropdown with the names of the category's existing products, passing a
            // hint string from the resources as well.
            mEdtProductName.setAdapter(new DropDownAdapter<>(getContext(), productNames, getString(R.string.existing_products_hint)));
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
}
