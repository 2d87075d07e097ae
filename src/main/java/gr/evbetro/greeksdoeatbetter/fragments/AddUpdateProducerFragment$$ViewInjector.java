/*
 * Fills the producer form fragment's view fields from its inflated layout and connects four of
 * those views to the fragment's click handlers. inject handles the eleven views in a fixed
 * sequence: it finds each id, casts the view to the field's type and, for the four clickable
 * views, attaches a listener that calls the matching fragment method. reset clears the same eleven
 * fields.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import gr.evbetro.greeksdoeatbetter.R;

public class AddUpdateProducerFragment$$ViewInjector<T extends gr.evbetro.greeksdoeatbetter.fragments.AddUpdateProducerFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with an exception naming the description string when the id is not in
   * the layout, and castView fails when the view's class does not fit the field, so a layout
   * change shows up here rather than as a null field later.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_producer_name, "field 'mEtProducerName'");
    target.mEtProducerName = finder.castView(view, R.id.et_producer_name, "field 'mEtProducerName'");
    view = finder.findRequiredView(source, R.id.et_producer_email, "field 'mEtProducerEmail'");
    target.mEtProducerEmail = finder.castView(view, R.id.et_producer_email, "field 'mEtProducerEmail'");
    view = finder.findRequiredView(source, R.id.et_producer_phone_number, "field 'mEtProducerPhoneNumber'");
    target.mEtProducerPhoneNumber = finder.castView(view, R.id.et_producer_phone_number, "field 'mEtProducerPhoneNumber'");
    view = finder.findRequiredView(source, R.id.et_producer_site, "field 'mEtProducerSite'");
    target.mEtProducerSite = finder.castView(view, R.id.et_producer_site, "field 'mEtProducerSite'");
    view = finder.findRequiredView(source, R.id.tv_add_product, "field 'mTvProducerAddProduct' and method 'onAddProductClick'");
    target.mTvProducerAddProduct = finder.castView(view, R.id.tv_add_product, "field 'mTvProducerAddProduct'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap on add product opens one dialog, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddProductClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_add_location, "field 'mTvProducerAddLocation' and method 'onAddLocationClick'");
    target.mTvProducerAddLocation = finder.castView(view, R.id.tv_add_location, "field 'mTvProducerAddLocation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddLocationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.twv_product_type, "field 'mTwvProductCategories'");
    target.mTwvProductCategories = finder.castView(view, R.id.twv_product_type, "field 'mTwvProductCategories'");
    view = finder.findRequiredView(source, R.id.tv_add_picture, "field 'mTvProducerAddPicture' and method 'onAddPictureClick'");
    target.mTvProducerAddPicture = finder.castView(view, R.id.tv_add_picture, "field 'mTvProducerAddPicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddPictureClick();
        }
      });
    view = finder.findRequiredView(source, R.id.pb_add_picture, "field 'mPbUploadPicture'");
    target.mPbUploadPicture = finder.castView(view, R.id.pb_add_picture, "field 'mPbUploadPicture'");
    // The description names both the field and the method because this one view feeds the mBtnAdd
    // field and also starts the save through onAddBtnClick.
    view = finder.findRequiredView(source, R.id.tv_producer_add, "field 'mBtnAdd' and method 'onAddBtnClick'");
    target.mBtnAdd = finder.castView(view, R.id.tv_producer_add, "field 'mBtnAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.pb_add_producer, "field 'mPbAdd'");
    target.mPbAdd = finder.castView(view, R.id.pb_add_producer, "field 'mPbAdd'");
  }

  /**
   * Only the fields are nulled; the click listeners set in inject stay on the views and still
   * point at the target.
   */
  @Override public void reset(T target) {
    target.mEtProducerName = null;
    target.mEtProducerEmail = null;
    target.mEtProducerPhoneNumber = null;
    target.mEtProducerSite = null;
    target.mTvProducerAddProduct = null;
    target.mTvProducerAddLocation = null;
    target.mTwvProductCategories = null;
    target.mTvProducerAddPicture = null;
    target.mPbUploadPicture = null;
    target.mBtnAdd = null;
    target.mPbAdd = null;
  }
}
