/*
 * Runs a product search screen. Tapping a category in the horizontal grid selects it, enables the
 * product name field and fills its dropdown with that category's product names, which are fetched
 * once by autocomplete request and cached by category id. The area label opens a popup whose
 * buttons switch isNearestArea between all and nearest. Search sends the selected category, the
 * trimmed typed name and the rating to ApiService.searchProducts. Results and autocomplete names
 * come back to mApiServiceBaseListener, which ApiService holds only from onResume to onPause. A
 * non-empty product list opens SearchResultsActivity with the area flag; an empty list shows an
 * error dialog.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.io.service.AutocompleteRequests;
import gr.evbetro.greeksdoeatbetter.ui.adapters.CategoriesSingleSelectGridAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.NotoAutoCompleteTextView;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

/**
 * The fragment handles its own clicks, category taps, text changes, dropdown clicks and touches,
 * and these are wired in onViewCreated and the area popup.
 */
public class SearchProductFragment extends Fragment implements View.OnClickListener, ListViewArrayAdapter.OnViewInItemClickListener,
             AdapterView.OnItemClickListener, TextWatcher, View.OnTouchListener{

    private NotoAutoCompleteTextView mEtProductName;
    private CategoriesSingleSelectGridAdapter mCategoriesAdapter;
    private RatingBar mRatingBar;
    private TextView mTvProductArea;

    private View mProgressSearch;
    private View mProgressCategory;

    private PopupWindow mAreaPopUp;

    /**
     * Set by the popup's all and nearest buttons and sent to the results screen; it starts as all
     * areas.
     */
    private boolean isNearestArea = false;

    /**
     * Stores only product names per category id, since this search sends a name rather than a
     * product id. An empty response is never stored.
     */
    private SparseArray<List<String>> mCategoryNamesProductListHashMap;
    /**
     * Holds the category ids awaiting an autocomplete reply, in the order they were requested.
     */
    private final AutocompleteRequests mAutocompleteRequests = new AutocompleteRequests();

    public static SearchProductFragment newInstance(){
        return new SearchProductFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_product, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressSearch = view.findViewById(R.id.lt_progress_search_container);

        mCategoryNamesProductListHashMap = new SparseArray<>();
        mEtProductName = (NotoAutoCompleteTextView) view.findViewById(R.id.et_search_product_name);
        mEtProductName.setOnItemClickListener(this);
        mEtProductName.addTextChangedListener(this);
        // Suggestions start filtering after one typed character.
        mEtProductName.setThreshold(1);
        // The touch listener opens the dropdown, so suggestions show before any typing.
        mEtProductName.setOnTouchListener(this);

        view.findViewById(R.id.btn_search).setOnClickListener(this);

        mRatingBar = (RatingBar) view.findViewById(R.id.rb_product_rating);
        mTvProductArea = (TextView) view.findViewById(R.id.tv_product_area);
        mTvProductArea.setOnClickListener(this);

        TwoWayView twvProductCategories = (TwoWayView)view.findViewById(R.id.twv_product_type);
        mCategoriesAdapter = new CategoriesSingleSelectGridAdapter();
        mCategoriesAdapter.setOnViewInItemClickListener(this);
        twvProductCategories.setAdapter(mCategoriesAdapter);

        mCategoriesAdapter.updateData(CategoryModel.getCategories());
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(mApiServiceBaseListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with onPause, so the listener receives ApiService callbacks only
        // while the fragment is resumed.
        ApiService.registerListener(mApiServiceBaseListener);
    }

    @Override
    public void onClick(View v) {
        // Every click, including the area label and the popup buttons, shows an error dialog until
        // a category is selected.
        if(!checkValidFields()){
            showError();
        }else {
            switch (v.getId()) {
                case R.id.btn_search:
                    searchProductsRequest();
                    break;
                case R.id.tv_product_area:
                    displayAreaPopUpWindow(v);
                    break;
                case R.id.btn_all:
                    isNearestArea = false;
                    mTvProductArea.setText(getString(R.string.popup_all));
                    // The popup exists here, because these buttons live only in its layout.
                    mAreaPopUp.dismiss();
                    break;
                case R.id.btn_nearest:
                    isNearestArea = true;
                    mTvProductArea.setText(getString(R.string.popup_nearest));
                    mAreaPopUp.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        // The selection is stored before validating, so the check sees the tapped item.
        mCategoriesAdapter.setSelectedPosition(itemPosition);
        if(checkValidFields()){
            // The spinner lives inside the tapped category item and stays null until the first
            // valid tap. The previous item's spinner is hidden, as its response no longer reaches it.
            hideCategoryProgress();
            mProgressCategory = v.findViewById(R.id.lt_progress_category_products);
            updateProducts();
            // This undoes the disabling done by beforeTextChanged when typing happened before a
            // category was chosen.
            mEtProductName.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(!checkValidFields()){
            // Once disabled here, the field stays off until a valid category tap.
            mEtProductName.setEnabled(false);
            showError();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        mEtProductName.showDropDown();
        // Returning false lets the field still handle the touch normally.
        return false;
    }

    private boolean checkValidFields(){
        // Valid means the selected item has a category, which every getCategory().getId() call
        // below dereferences.
        return mCategoriesAdapter.getSelectedItem() != null &&
                mCategoriesAdapter.getSelectedItem().getCategory() != null;
    }

    private void showError(){
        ((BaseActivity)getActivity()).showErrorDialog(getResources().getString(R.string.no_category_error_dialog));
    }

    @SuppressLint("NewApi")
    private void displayAreaPopUpWindow(View anchorView) {
        // The popup and its button listeners are set up only on the first open.
        if (mAreaPopUp == null) {
            View popupLayout = getActivity().getLayoutInflater().inflate(R.layout.search_area_popup, null);
            mAreaPopUp = new PopupWindow(popupLayout, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            mAreaPopUp.setOutsideTouchable(true);
            mAreaPopUp.setFocusable(true);


            // The API 21 themed getDrawable overload is used in this branch, which the NewApi
            // suppression covers.
            if (Utils.hasLolliPop()) {
                mAreaPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border,
                        getActivity().getTheme()));
            } else {
                mAreaPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
            }
            popupLayout.findViewById(R.id.btn_all).setOnClickListener(this);
            popupLayout.findViewById(R.id.btn_nearest).setOnClickListener(this);
        }
        // The popup drops below the label, offset down by the divider size.
        mAreaPopUp.showAsDropDown(anchorView, 0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
    }

    private void searchProductsRequest(){
        showSearchProgress();
        SearchProductProducerRequest searchRequest = new SearchProductProducerRequest.Builder(UserProfile.getInstance().getEmail())
                .setCategory(mCategoriesAdapter.getSelectedItem().getCategory().getId() + "")
                .setName(mEtProductName.getText().toString().trim())
                .setRating(mRatingBar.getRating()).build();

        ApiService.searchProducts(getActivity(), searchRequest);

    }

    private void showResultsActivity(List<Product> results){
        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
        intent.putExtra(BaseActivity.EXTRA_KEY_SEARCH_RESULT_USE_NEAREST_AREA, isNearestArea);
        // This only works if the response list is an ArrayList of Parcelable products.
        intent.putParcelableArrayListExtra(BaseActivity.EXTRA_KEY_SEARCH_RESULT,
                (ArrayList<? extends Parcelable>) results);
        startActivity(intent);
    }

    private void updateProducts(){
        // A missing cache entry triggers the spinner and an autocomplete request; a cached one
        // refreshes the dropdown straight away.
        if(mCategoryNamesProductListHashMap.get(mCategoriesAdapter.getSelectedItem().getCategory().getId()) == null){
            showCategoryProgress();
            mAutocompleteRequests.request(getActivity(), mCategoriesAdapter.getSelectedItem().getCategory().getId());
        }else{
            updateAdapter(mCategoriesAdapter.getSelectedItem().getCategory().getId());
        }
    }

    /**
     * Each call installs a new adapter over the cached name list, and an uncached category leaves
     * the current adapter in place.
     */
    private void updateAdapter(int categoryID){
        if(mCategoryNamesProductListHashMap.get(categoryID) != null){
            List<String> productList = mCategoryNamesProductListHashMap.get(categoryID);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line,productList);
            mEtProductName.setAdapter(arrayAdapter);
        }
    }

    private void showSearchProgress(){
        mProgressSearch.setVisibility(View.VISIBLE);
    }

    private void hideSearchProgress(){
        mProgressSearch.setVisibility(View.GONE);
    }

    private void showCategoryProgress(){
        // Null until the first valid category tap.
        if(mProgressCategory != null){
            mProgressCategory.setVisibility(View.VISIBLE);
        }
    }

    private void hideCategoryProgress(){
        if(mProgressCategory != null){
            mProgressCategory.setVisibility(View.GONE);
        }
    }


    private ApiServiceListener mApiServiceBaseListener = new ApiServiceListener(){
        @Override
        public void onProductsResponse(List<Product> products) {
            hideSearchProgress();
            // Null and empty lists both show the no-products dialog.
            if(products != null && products.size()>0){
                showResultsActivity(products);
            }else{
                ((BaseActivity)getActivity()).showErrorDialog(getResources().getString(R.string.no_products_found));
            }
        }

        @Override
        public void onProductAutocompleteResponse(List<ProductAutocomplete> products) {
            hideCategoryProgress();
            // An id is taken from the queue for every response, so the queue does not drift out of
            // step even when the response is dropped.
            Integer categoryId = mAutocompleteRequests.poll();
            if(products != null && products.size() > 0 && categoryId != null){
                List<String> productNamesList = new ArrayList<>();
                for(ProductAutocomplete product : products){
                    productNamesList.add(product.getName());
                }

                // Names are stored under the category they were requested for, and shown only
                // while that category is still the selected one.
                mCategoryNamesProductListHashMap.put(categoryId, productNamesList);
                // The selection is checked for null before its id is compared with the polled one.
                if(mCategoriesAdapter.getSelectedItem() != null
                        && mCategoriesAdapter.getSelectedItem().getCategory().getId() == categoryId){
                    updateAdapter(categoryId);
                }
            }
        }

        @Override
        public void onRequestFailed(Exception exception) {
            hideSearchProgress();
            hideCategoryProgress();
            // Dropping the pending ids keeps them from being matched to later responses after a
            // failure.
            mAutocompleteRequests.clear();
            ((BaseActivity)getActivity()).showErrorDialog();
        }
    };
}
