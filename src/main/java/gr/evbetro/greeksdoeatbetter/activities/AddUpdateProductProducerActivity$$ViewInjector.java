/*
 * Binds AddUpdateProductProducerActivity's views: inject finds the two tab views and the button
 * container in source, casts them into the target's fields, and gives both tabs debouncing click
 * listeners that call onBtnProducerClick and onBtnProductClick. reset sets the three fields back
 * to null.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import gr.evbetro.greeksdoeatbetter.R;

public class AddUpdateProductProducerActivity$$ViewInjector<T extends gr.evbetro.greeksdoeatbetter.activities.AddUpdateProductProducerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView uses the description string when reporting a missing view, so each listed
    // id must exist in the layout.
    view = finder.findRequiredView(source, R.id.tab_add_producer, "field 'mBtnProducer' and method 'onBtnProducerClick'");
    target.mBtnProducer = (TextView) finder.castView(view, R.id.tab_add_producer, "field 'mBtnProducer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBtnProducerClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tab_add_product, "field 'mBtnProduct' and method 'onBtnProductClick'");
    target.mBtnProduct = (TextView) finder.castView(view, R.id.tab_add_product, "field 'mBtnProduct'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBtnProductClick();
        }
      });
    view = finder.findRequiredView(source, R.id.lt_add_product_producer_btn, "field 'mLtBtnContainer'");
    target.mLtBtnContainer = (LinearLayout) finder.castView(view, R.id.lt_add_product_producer_btn, "field 'mLtBtnContainer'");
  }

  @Override public void reset(T target) {
    target.mBtnProducer = null;
    target.mBtnProduct = null;
    target.mLtBtnContainer = null;
  }
}
