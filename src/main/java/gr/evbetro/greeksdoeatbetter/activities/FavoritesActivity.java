/*
 * Shows a user's favorite products and producers, or the ones the user created when the intent
 * asks for that, in one list whose adapter is switched by a radio group. initViews reads the
 * intent extras, builds the views and adapters, and checks a radio button. onCheckedChanged reacts
 * by setting the matching adapter and requesting data only when that kind has not been fetched.
 * Responses come back through mApiServiceBaseListener, which hides the progress view, marks the
 * kind as fetched, and fills the adapter or shows an empty message. Returning from a details
 * screen with RESULT_OK clears both adapters and flags so the data is fetched again.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.ProducersListAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.ProductsListAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.ProductListViewItem;

import java.util.List;

public class FavoritesActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {

	/* Request codes used for calling activities for result */
	private static final int REQUEST_CODE_DETAILS = 6212;

	private ListView mLvFavorites;

	private View mPbFavorites;

	/**
	 * Records that a producer response arrived, so a fetched but empty list is told apart from one
	 * never requested and is not requested again on every tab switch.
	 */
	private boolean mFavoriteProducersRetrieved;

	private boolean mFavoriteProductsRetrieved;

	private ProducersListAdapter mProducerListAdapter;

	private ProductsListAdapter mProductListAdapter;

	private RadioGroup rgFavoritesViewType;

	private View mListViewContainer;

	private View mViewNoFavorites;

	private String mUserEmail;

	private String mUserFullName;

	/**
	 * When true, requests ask for entities created by mUserEmail instead of favorites, and the
	 * empty messages name mUserFullName.
	 */
	private boolean mGetCreated = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
	}

	@Override
	protected void initViews() {
		if (getIntent().hasExtra(EXTRA_KEY_USER_FULL_NAME)) {
			mUserFullName = getIntent().getStringExtra(EXTRA_KEY_USER_FULL_NAME);
		}
		// The title is set only in created-entities mode, using the full name read above, which
		// stays null if that extra was absent.
		if (getIntent().hasExtra(EXTRA_KEY_GET_CREATED_ENTITIES)) {
			mGetCreated = getIntent().getBooleanExtra(EXTRA_KEY_GET_CREATED_ENTITIES, false);

			this.setTitle(mUserFullName);
		}

		super.initViews();

		// Both kinds start unfetched, so the first selection of each tab triggers a request.
		mFavoriteProductsRetrieved = false;
		mFavoriteProducersRetrieved = false;

		mListViewContainer = findViewById(R.id.rl_listview_container);
		mViewNoFavorites = findViewById(R.id.rl_no_favorites);

		// The listener must be registered before the radio button is checked below, because
		// checking it can start a request at once.
		ApiService.registerListener(mApiServiceBaseListener);

		mLvFavorites = (ListView) findViewById(R.id.lv_favorites);
		mPbFavorites = findViewById(R.id.lt_progress_favorites);

		mProductListAdapter = new ProductsListAdapter();
		mProducerListAdapter = new ProducersListAdapter();

		rgFavoritesViewType = (RadioGroup) findViewById(R.id.rg_favorites_view_type);
		rgFavoritesViewType.setOnCheckedChangeListener(this);

		// Picks whose data to load and which tab opens first; checking a button fires
		// onCheckedChanged, which performs the first load.
		if (getIntent().hasExtra(EXTRA_KEY_USER_EMAIL)) {
			mUserEmail = getIntent().getExtras().getString(EXTRA_KEY_USER_EMAIL);
			// A null or empty value falls back to the logged-in user's own email and products tab.
			if (TextUtils.isEmpty(mUserEmail)) {
				mUserEmail = UserProfile.getInstance().getEmail();
				rgFavoritesViewType.check(R.id.rb_from_product_views);
			} else {
				if (getIntent().hasExtra(EXTRA_GO_TO_PRODUCERS) || getIntent().hasExtra(EXTRA_GO_TO_PRODUCTS)) {
					if (getIntent().getExtras().getBoolean(EXTRA_GO_TO_PRODUCERS)) {
						rgFavoritesViewType.check(R.id.rb_from_producer_views);
					}
					// This check runs after the producers one, so if both extras are true the
					// products tab ends up selected.
					if (getIntent().getExtras().getBoolean(EXTRA_GO_TO_PRODUCTS)) {
						rgFavoritesViewType.check(R.id.rb_from_product_views);
					}
				} else {
					rgFavoritesViewType.check(R.id.rb_from_product_views);
				}
			}
		} else {
			mUserEmail = UserProfile.getInstance().getEmail();
			rgFavoritesViewType.check(R.id.rb_from_product_views);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_DETAILS:
				// Only a RESULT_OK from the details screen is taken as a sign that something
				// changed.
				if (resultCode == Activity.RESULT_OK) {
					/*
					* If there are changes in the view caused by the user we will destroy all the
					* existing data and make a new request
					*/
					if (mProductListAdapter != null) {
						mProductListAdapter.clear();
						mFavoriteProductsRetrieved = false;
					}
					if (mProducerListAdapter != null) {
						mProducerListAdapter.clear();
						mFavoriteProducersRetrieved = false;
					}
					rgFavoritesViewType.check(rgFavoritesViewType.getCheckedRadioButtonId());
					// The current tab is reloaded directly here; the other tab refetches later
					// when selected, since its flag is now false.
					switch (rgFavoritesViewType.getCheckedRadioButtonId()) {
						case R.id.rb_from_product_views:
							getFavoriteProductsIfNeedIt();
							break;
						case R.id.rb_from_producer_views:
							getFavoriteProducersIfNeedIt();
							break;
					}
				}
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undone here and redone in onResume, so the listener is attached only while the activity
		// is in the foreground.
		ApiService.unregisterListener(mApiServiceBaseListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ApiService.registerListener(mApiServiceBaseListener);

		mLvFavorites.setOnItemClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_from_product_views:
				// The adapter is swapped before the fetch check, so cached rows appear immediately
				// without a new request.
				mLvFavorites.setAdapter(mProductListAdapter);
				getFavoriteProductsIfNeedIt();
				break;
			case R.id.rb_from_producer_views:
				mLvFavorites.setAdapter(mProducerListAdapter);
				getFavoriteProducersIfNeedIt();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Product rows are ProductListViewItem views; any other row is cast as a producer. Both
		// use the same request code, so a change on either details screen resets both lists.
		if (view instanceof ProductListViewItem) {
			Product product = (Product) parent.getItemAtPosition(position);

			Intent intent = new Intent(FavoritesActivity.this, ProductDetailsActivity.class);
			intent.putExtra(EXTRA_KEY_PRODUCT, product);
			startActivityForResult(intent, REQUEST_CODE_DETAILS);
		} else {
			Producer producer = (Producer) parent.getItemAtPosition(position);

			Intent intent = new Intent(FavoritesActivity.this, ProducerDetailsActivity.class);
			intent.putExtra(EXTRA_KEY_PRODUCER, producer);
			startActivityForResult(intent, REQUEST_CODE_DETAILS);
		}
	}

	/**
	 * Gets the favorite producers only if they are needed. That means if they have not been retrieved
	 * before. Otherwise it shows either the existing producers or the empty message.
	 *
	 */
	private void getFavoriteProducersIfNeedIt() {
		// Three cases: empty and never fetched sends a request; fetched but empty, for example
		// after a response of zero producers, shows the message without a new request; otherwise
		// the cached list is shown.
		if (mProducerListAdapter.isEmpty() && !mFavoriteProducersRetrieved) {
			showProgress();

			// The builder gets the logged-in user's email while setEmail gets the email whose data
			// is wanted, which may belong to another user.
			SearchProductProducerRequest request = new SearchProductProducerRequest
					.Builder(UserProfile.getInstance().getEmail())
					.setEmail(mUserEmail)
					.setGetCreated(mGetCreated)
					.build();

			ApiService.searchProducers(FavoritesActivity.this, request);
		} else if (mProducerListAdapter.isEmpty()) {
			showNoFavoritesView(getEmptyProducerAdapterMessage());
		} else {
			mViewNoFavorites.setVisibility(View.GONE);
			mLvFavorites.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gets the favorite products only if they are needed. That means if they have not been retrieved
	 * before. Otherwise it shows either the existing products or the empty message.
	 *
	 */
	private void getFavoriteProductsIfNeedIt() {
		// Same three-way logic as for producers, using the product adapter, flag and message.
		if (mProductListAdapter.isEmpty() && !mFavoriteProductsRetrieved) {
			showProgress();

			final SearchProductProducerRequest request = new SearchProductProducerRequest
					.Builder(UserProfile.getInstance().getEmail())
					.setEmail(mUserEmail)
					.setGetCreated(mGetCreated)
					.build();

			ApiService.searchProducts(FavoritesActivity.this, request);
		} else if (mProductListAdapter.isEmpty()) {
			showNoFavoritesView(getEmptyProductAdapterMessage());
		} else {
			mViewNoFavorites.setVisibility(View.GONE);
			mLvFavorites.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This will show the message that we have no favorites
	 *
	 * @param message
	 * 		The message that we want to show with no favorites.It can be products or producers
	 */
	private void showNoFavoritesView(String message) {
		// Only the list and the empty view are toggled here; the container around them is handled
		// by showProgress and hideProgress.
		mLvFavorites.setVisibility(View.GONE);
		mViewNoFavorites.setVisibility(View.VISIBLE);
		TextView tvNoFavorites = (TextView) mViewNoFavorites.findViewById(R.id.tv_no_favorites);
		// Guarded so a layout without the text view still switches visibility without a crash.
		if (tvNoFavorites != null) {
			tvNoFavorites.setText(message);
		}
	}

	private void showProgress() {
		// The whole list container is hidden while loading and restored by hideProgress in each
		// response or failure callback.
		mListViewContainer.setVisibility(View.GONE);
		mPbFavorites.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		mPbFavorites.setVisibility(View.GONE);
		mListViewContainer.setVisibility(View.VISIBLE);
	}

	private ApiServiceListener mApiServiceBaseListener = new ApiServiceListener() {
		@Override
		public void onProducersResponse(List<Producer> producers) {
			hideProgress();

			// Set before the size check, so an empty result also counts as fetched.
			mFavoriteProducersRetrieved = true;

			if (producers.size() > 0) {
				// The adapter is filled only when rows exist; for zero rows it stays empty and the
				// message is shown instead.
				mProducerListAdapter.updateData(producers);

				mViewNoFavorites.setVisibility(View.GONE);
				mLvFavorites.setVisibility(View.VISIBLE);
			} else {
				showNoFavoritesView(getEmptyProducerAdapterMessage());
			}
		}

		@Override
		public void onProductsResponse(List<Product> products) {
			hideProgress();

			mFavoriteProductsRetrieved = true;

			// Mirrors the producer branch: non-empty results fill the product adapter, zero
			// results show the product empty message.
			if (products.size() > 0) {
				mProductListAdapter.updateData(products);

				mViewNoFavorites.setVisibility(View.GONE);
				mLvFavorites.setVisibility(View.VISIBLE);
			} else {
				showNoFavoritesView(getEmptyProductAdapterMessage());
			}
		}

		@Override
		public void onRequestFailed(Exception e) {
			// Neither flag is set on failure, so selecting the tab again later sends the request
			// once more.
			hideProgress();
			showErrorDialog();
		}
	};

	/**
	 * @return The message we want to display in a case that no favorite producers are available
	 * according to the fetch mode
	 */
	private String getEmptyProducerAdapterMessage() {
		// In created-entities mode the user's full name is filled into the string; the favorites
		// string is used as is.
		return mGetCreated ? String.format(getString(R.string.tv_no_created_producers_from_user), mUserFullName)
				: getString(R.string.tv_no_favorite_producers);
	}

	/**
	 * @return The message we want to display in a case that no favorite products are available
	 * according to the fetch mode
	 */
	private String getEmptyProductAdapterMessage() {
		// Same choice as for producers, using the product strings.
		return mGetCreated ? String.format(getString(R.string.tv_no_created_products_from_user), mUserFullName)
				: getString(R.string.tv_no_favorite_products);
	}
}
