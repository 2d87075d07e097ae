/*
 * Runs a producer search screen. Tapping a category in the horizontal grid enables the product
 * field and loads that category's autocomplete products, and the user may also type a producer
 * name, set a rating and choose all or nearest areas from a popup. Autocomplete replies reach
 * mApiServiceBaseListener, which is registered with ApiService from onResume to onPause. Each
 * reply is matched to a category id queued in mAutocompleteRequests and cached in a SparseArray.
 * Search sends the selected category, the trimmed name, the id of the cached product matching the
 * typed text, and the rating. A non-empty producer list opens SearchResultsActivity with the area
 * choice; otherwise an error dialog appears.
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
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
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
 * The fragment is its own listener for clicks, category taps, text changes, dropdown item clicks
 * and touches, and onViewCreated and the popup wire each of these up.
 */
public class SearchProducerFragment extends Fragment implements View.OnClickListener, ListViewArrayAdapter.OnViewInItemClickListener,TextWatcher ,AdapterView.OnItemClickListener, View.OnTouchListener {

    private TextView mTvProducerArea;
    private RatingBar mRbProducer;
    private EditText mEtProducerName;
    private AutoCompleteTextView mEtSearchProduct;
    private CategoriesSingleSelectGridAdapter mCategoriesAdapter;

    private View mProgressSearch;
    private View mProgressCategory;

    private PopupWindow mAreaPopUp;

    /**
     * Holds the full autocomplete entries (name and id) per category id, so a typed name can later
     * be turned back into a product id. Only non-empty responses are stored, so a category whose
     * lookup returned nothing is requested again on its next tap.
     */
    private SparseArray<List<ProductAutocomplete>> mCategoryNamesProductListHashMap;
    /**
     * Holds the category ids of pending autocomplete requests; each response polls one id to learn
     * which category it answers.
     */
    private final AutocompleteRequests mAutocompleteRequests = new AutocompleteRequests();

    /**
     * Switched by the popup's buttons and passed to the results screen; it starts as all areas.
     */
    private boolean isNearestArea = false;

    public static SearchProducerFragment newInstance(){
        return new SearchProducerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_producer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressSearch = view.findViewById(R.id.lt_progress_search_container);

        mCategoryNamesProductListHashMap = new SparseArray<>();
        mEtProducerName = (EditText) view.findViewById(R.id.et_producer_name);

        mEtSearchProduct = (NotoAutoCompleteTextView) view.findViewById(R.id.et_search_product);
        mEtSearchProduct.setOnItemClickListener(this);
        mEtSearchProduct.addTextChangedListener(this);
        mEtSearchProduct.setOnTouchListener(this);
        // With a threshold of 1, the suggestions are filtered as soon as one character is typed.
        mEtSearchProduct.setThreshold(1);
        mRbProducer = (RatingBar) view.findViewById(R.id.rb_producer_rating);

        mTvProducerArea = (TextView) view.findViewById(R.id.tv_producer_area);
        mTvProducerArea.setOnClickListener(this);
        view.findViewById(R.id.et_producer_name).setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);

        TwoWayView twvProductCategories = (TwoWayView)view.findViewById(R.id.twv_product_type);
        mCategoriesAdapter = new CategoriesSingleSelectGridAdapter();
        mCategoriesAdapter.setOnViewInItemClickListener(this);
        twvProductCategories.setAdapter(mCategoriesAdapter);

        // Fills the grid with the fixed category list; no product lookup starts until an item is
        // tapped.
        mCategoriesAdapter.updateData(CategoryModel.getCategories());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the listener is held by
        // ApiService only while the fragment is resumed.
        ApiService.unregisterListener(mApiServiceBaseListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiService.registerListener(mApiServiceBaseListener);
    }

    @Override
    public void onClick(View v) {
        // Any click is refused with an error dialog until the selected item carries a category.
        // This also applies to the area label and the popup's buttons.
        if(!checkValidFields()){
            showError();
        }else {
            switch (v.getId()) {
                case R.id.tv_producer_area:
                    displayAreaPopUpWindow(v);
                    break;
                case R.id.btn_search:
                    searchProducerRequest();
                    break;
                case R.id.btn_all:
                    isNearestArea = false;
                    mTvProducerArea.setText(getString(R.string.popup_all));
                    // The popup is not null here, because btn_all and btn_nearest only exist
                    // inside the popup built by displayAreaPopUpWindow.
                    mAreaPopUp.dismiss();
                    break;
                case R.id.btn_nearest:
                    isNearestArea = true;
                    mTvProducerArea.setText(getString(R.string.popup_nearest));
                    mAreaPopUp.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        // The selection is stored first so that checkValidFields judges the item just tapped.
        mCategoriesAdapter.setSelectedPosition(itemPosition);
        if(checkValidFields()){
            // This is the spinner inside the tapped item, kept so that the autocomplete response
            // can hide it.
            mProgressCategory = v.findViewById(R.id.lt_progress_category_products);
            mEtSearchProduct.setEnabled(true);
            updateProducts();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(!checkValidFields()){
            // Typing with no category selected disables the field, and only a valid category tap
            // enables it again.
            mEtSearchProduct.setEnabled(false);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Opening the dropdown on touch shows cached suggestions even before any text is typed.
        mEtSearchProduct.showDropDown();
        // Returning false passes the touch on to the view's own handling, so focus and cursor
        // placement still work.
        return false;
    }

    private boolean checkValidFields(){
        // Every category lookup below calls getSelectedItem().getCategory(), so they rely on this
        // check having passed.
        return mCategoriesAdapter.getSelectedItem() != null &&
                mCategoriesAdapter.getSelectedItem().getCategory() != null;
    }

    @SuppressLint("NewApi")
    private void displayAreaPopUpWindow(View anchorView) {
        // The popup is built on the first open and then reused, so its button listeners are
        // attached once.
        if (mAreaPopUp == null) {
            View popupLayout = getActivity().getLayoutInflater().inflate(R.layout.search_area_popup, null);
            // The popup takes the anchor's width and wraps its content's height.
            mAreaPopUp = new PopupWindow(popupLayout, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches plus focus let a tap elsewhere dismiss the popup.
            mAreaPopUp.setOutsideTouchable(true);
            mAreaPopUp.setFocusable(true);


            // The themed getDrawable overload needs API 21, and the NewApi suppression covers its
            // use in this branch.
            if (Utils.hasLolliPop()) {
                mAreaPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border,
                        getActivity().getTheme()));
            } else {
                mAreaPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
            }
            popupLayout.findViewById(R.id.btn_all).setOnClickListener(this);
            popupLayout.findViewById(R.id.btn_nearest).setOnClickListener(this);
        }
        // Shows the popup just below the anchor, pushed down by the divider size in pixels.
        mAreaPopUp.showAsDropDown(anchorView, 0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
    }

    private void showError(){
        ((BaseActivity)getActivity()).showErrorDialog(getResources().getString(R.string.no_category_error_dialog));
    }

    private void searchProducerRequest(){
        showSearchProgress();
        // The builder takes the user's email; the category id is sent as a string and the rating
        // as the bar's float value.
        SearchProductProducerRequest searchRequest = new SearchProductProducerRequest.Builder(UserProfile.getInstance().getEmail())
                .setCategory(mCategoriesAdapter.getSelectedItem().getCategory().getId() + "")
                .setName(mEtProducerName.getText().toString().trim())
                .setProduct(getIdOfSelectedProduct(mCategoriesAdapter.getSelectedItem().getCategory().getId(), mEtSearchProduct.getText().toString()))
                .setRating(mRbProducer.getRating()).build();

        ApiService.searchProducers(getActivity(), searchRequest);
    }

    private ApiServiceListener mApiServiceBaseListener = new ApiServiceListener(){
        @Override
        public void onProducersResponse(List<Producer> producers) {
            hideSearchProgress();
            // A null list and an empty list both count as no producers found.
            if(producers != null && producers.size()>0){
                showResultsActivity(producers);
            }else{
                ((BaseActivity)getActivity()).showErrorDialog(getResources().getString(R.string
                        .no_producers_found));
            }
        }

        @Override
        public void onProductAutocompleteResponse(List<ProductAutocomplete> products) {
            hideCategoryProgress();
            // An id is polled on every response, even an unusable one, so the queue stays in step
            // with the requests.
            Integer categoryId = mAutocompleteRequests.poll();
            if(products != null && products.size() > 0 && categoryId != null){
                // Stored under the category they were requested for, and shown only while that
                // category is still the selected one.
                mCategoryNamesProductListHashMap.put(categoryId, products);
                if(mCategoriesAdapter.getSelectedItem().getCategory().getId() == categoryId){
                    updateCategoriesAdapter(categoryId);
                }
            }
        }

        @Override
        public void onRequestFailed(Exception exception) {
            hideSearchProgress();
            hideCategoryProgress();
            // Clearing the pending ids stops a failed request's id from being paired with a later
            // response.
            mAutocompleteRequests.clear();
            ((BaseActivity)getActivity()).showErrorDialog();
        }
    };

    private void updateProducts(){
        // On a cache miss, the category spinner is shown and a request is queued. On a hit, the
        // dropdown is rebuilt at once with no network call.
        if(mCategoryNamesProductListHashMap.get(mCategoriesAdapter.getSelectedItem().getCategory().getId()) == null){
            showCategoryProgress();
            mAutocompleteRequests.request(getActivity(), mCategoriesAdapter.getSelectedItem().getCategory().getId());
        }else{
            updateCategoriesAdapter(mCategoriesAdapter.getSelectedItem().getCategory().getId());
        }
    }

    /**
     * Builds a fresh dropdown adapter from the cached entries' names; it does nothing if the
     * category is not cached.
     */
    private void updateCategoriesAdapter(int categoryID){
        if(mCategoryNamesProductListHashMap.get(categoryID) != null){
            List<ProductAutocomplete> productsList = mCategoryNamesProductListHashMap.get(categoryID);
            List<String> productsNames = new ArrayList<>();
            for(ProductAutocomplete product : productsList){
                productsNames.add(product.getName());
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line,productsNames);
            mEtSearchProduct.setAdapter(arrayAdapter);
        }
    }

    private void showResultsActivity(List<Producer> results){
        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
        intent.putExtra(BaseActivity.EXTRA_KEY_SEARCH_RESULT_USE_NEAREST_AREA, isNearestArea);
        // The cast requires the response list to really be an ArrayList of Parcelable producers.
        intent.putParcelableArrayListExtra(BaseActivity.EXTRA_KEY_SEARCH_RESULT,
                (ArrayList<? extends Parcelable>) results);
        startActivity(intent);
    }

    private void showSearchProgress(){
        mProgressSearch.setVisibility(View.VISIBLE);
    }

    private void hideSearchProgress(){
        mProgressSearch.setVisibility(View.GONE);
    }

    private void showCategoryProgress(){
        // mProgressCategory stays null until the first valid category tap, so the show and hide
        // calls do nothing before then.
        if(mProgressCategory != null){
            mProgressCategory.setVisibility(View.VISIBLE);
        }
    }

    private void hideCategoryProgress(){
        if(mProgressCategory != null){
            mProgressCategory.setVisibility(View.GONE);
        }
    }

    // Id of the cached product of the category whose name matches, or an empty string
    private String getIdOfSelectedProduct(int category, String productName){
        List<ProductAutocomplete> products = mCategoryNamesProductListHashMap.get(category);
        if(products != null && products.size() > 0) {
            // For example, with cached [{id 7, Feta}, {id 9, Honey}], typing feta returns "7",
            // while typing Fet returns "". The first case-insensitive match wins.
            for(int i = 0; i < products.size(); i++){
                ProductAutocomplete product = products.get(i);
                if(product.getName().equalsIgnoreCase(productName)){
                    return String.valueOf(product.getId());
                }

            }
            return "";
        }
        return "";
    }
}
