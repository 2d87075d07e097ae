/*
 * Binds the product form's views to the fields of an AddUpdateProductFragment for ButterKnife and
 * wires three of them to its click handlers. inject looks up each id in the given source through
 * the Finder and casts the view to the field's type. For the location, picture and save views it
 * also installs a debouncing listener. reset nulls the same seven fields. The quoted descriptions
 * name the field and the method, so a missing or mistyped view can be reported by name.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import gr.evbetro.greeksdoeatbetter.R;

public class AddUpdateProductFragment$$ViewInjector<T extends AddUpdateProductFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the layout lacks the id, so every one
    // of these views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.actv_product_type, "field 'mEdtProductName'");
    target.mEdtProductName = finder.castView(view, R.id.actv_product_type, "field 'mEdtProductName'");
    view = finder.findRequiredView(source, R.id.twv_product_type, "field 'mTwvProductCategories'");
    target.mTwvProductCategories = finder.castView(view, R.id.twv_product_type, "field 'mTwvProductCategories'");
    view = finder.findRequiredView(source, R.id.tv_add_location, "field 'mTvProductAddLocation' and method 'onAddLocationClick'");
    target.mTvProductAddLocation = finder.castView(view, R.id.tv_add_location, "field 'mTvProductAddLocation'");
    // DebouncingOnClickListener turns taps that arrive in quick succession into one call, and the
    // tapped view is not passed on to the handler.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddLocationClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.tv_add_picture, "field 'mTvProductAddPicture' and method 'onAddPictureClick'");
    target.mTvProductAddPicture = finder.castView(view, R.id.tv_add_picture, "field 'mTvProductAddPicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddPictureClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.pb_add_picture, "field 'mPbUploadPicture'");
    target.mPbUploadPicture = finder.castView(view, R.id.pb_add_picture, "field 'mPbUploadPicture'");
    // The same view that shows the save label also triggers the save.
    view = finder.findRequiredView(source, R.id.tv_product_add, "field 'mBtnAdd' and method 'onAddBtnClick'");
    target.mBtnAdd = finder.castView(view, R.id.tv_product_add, "field 'mBtnAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddBtnClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.pb_add_product, "field 'mPbAdd'");
    target.mPbAdd = finder.castView(view, R.id.pb_add_product, "field 'mPbAdd'");
  }

  /**
   * Drops every reference that inject set, so the fragment no longer holds the old views; the
   * listeners attached to those views are left in place.
   */
  @Override public void reset(T target) {
    target.mEdtProductName = null;
    target.mTwvProductCategories = null;
    target.mTvProductAddLocation = null;
    target.mTvProductAddPicture = null;
    target.mPbUploadPicture = null;
    target.mBtnAdd = null;
    target.mPbAdd = null;
  }
}
