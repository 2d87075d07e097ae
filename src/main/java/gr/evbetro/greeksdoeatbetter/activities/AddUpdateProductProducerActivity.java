/*
 * Hosts the form for adding or updating a Producer or a Product, shown as a fragment in
 * fl_fragment_container. onCreate reads an optional product or producer from the intent. initViews
 * then chooses the mode: with neither, the add tabs are shown and the producer form opens first;
 * with one, the tabs are hidden and that entity's update form is shown. The latest fragment of
 * each kind is kept in a field so that onBackPressed can ask whether an update succeeded and let
 * that fragment navigate instead of closing.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.fragments.AddUpdateProducerFragment;
import gr.evbetro.greeksdoeatbetter.fragments.AddUpdateProductFragment;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

/**
 * AddUpdateProductProducerActivity is an {@link BaseActivity} used to add or update a Product or Producer.
 */
public class AddUpdateProductProducerActivity extends BaseActivity {

    @InjectView(R.id.tab_add_producer)
    TextView mBtnProducer;

    @InjectView(R.id.tab_add_product)
    TextView mBtnProduct;

    @InjectView(R.id.lt_add_product_producer_btn)
    LinearLayout mLtBtnContainer;

    private Product mUpdProduct;
    private Producer mUpdProducer;
    private AddUpdateProductFragment mProductFragment;
    private AddUpdateProducerFragment mProducerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_producer);
        mUpdProduct = getIntent().getParcelableExtra(EXTRA_KEY_PRODUCT);
        mUpdProducer = getIntent().getParcelableExtra(EXTRA_KEY_PRODUCER);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Binds the @InjectView fields and @OnClick handlers, and must run before the fields are
        // used below.
        ButterKnife.inject(this);

        //hide add product/ producer buttons if we have a product or producer update intent
        if (mUpdProduct == null && mUpdProducer == null) {
            mLtBtnContainer.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.title_activity_add));
            showAddProducerFragment();
        } else {
            mLtBtnContainer.setVisibility(View.GONE);
            setTitle(getString(R.string.title_activity_update));
            // If the intent carries both entities, the product takes precedence.
            if (mUpdProduct != null) {
                showAddProductFragment(mUpdProduct);
            } else {
                showAddProducerFragment(mUpdProducer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful update, back is handed to the fragment's
        // goToProductActivityAfterUpdate or goToProducerPageAfterUpdate instead of closing normally.
        if (mProductFragment != null && mProductFragment.productWasUpdated()) {
            mProductFragment.goToProductActivityAfterUpdate();
        } else if (mProducerFragment != null && mProducerFragment.producerWasUpdated()) {
            mProducerFragment.goToProducerPageAfterUpdate();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.tab_add_producer)
    void onBtnProducerClick() {
        showAddProducerFragment();
    }

    @OnClick(R.id.tab_add_product)
    void onBtnProductClick() {
        showAddProductFragment();
    }

    /**
     * Show the {@link AddUpdateProducerFragment} Fragment
     */
    private void showAddProducerFragment() {
        showAddProducerFragment(null);
    }

    /**
     * Show the {@link AddUpdateProductFragment} Fragment
     */
    private void showAddProductFragment() {
        showAddProductFragment(null);
    }

    /**
     * Show the {@link AddUpdateProducerFragment} Fragment
     *
     * @param updateProducer the producer to be updated
     */
    private void showAddProducerFragment(Producer updateProducer) {
        mBtnProducer.setSelected(true);
        mBtnProduct.setSelected(false);
        // Every call builds a new fragment; the field keeps the latest one, and onBackPressed
        // checks that fragment.
        mProducerFragment = (updateProducer != null) ? AddUpdateProducerFragment.newInstance(updateProducer) : AddUpdateProducerFragment.newInstance();
        switchToFragment(mProducerFragment, R.id.fl_fragment_container, false, true);
    }

    /**
     * Show the {@link AddUpdateProductFragment} Fragment
     *
     * @param updateProduct the product to be updated
     */
    private void showAddProductFragment(Product updateProduct) {
        mBtnProduct.setSelected(true);
        mBtnProducer.setSelected(false);
        // With a null argument this shows an empty add form; otherwise the form edits
        // updateProduct. The selected flags above mark the active tab.
        mProductFragment = (updateProduct != null) ? AddUpdateProductFragment.newInstance(updateProduct) : AddUpdateProductFragment.newInstance();
        switchToFragment(mProductFragment, R.id.fl_fragment_container, false, true);
    }
}
