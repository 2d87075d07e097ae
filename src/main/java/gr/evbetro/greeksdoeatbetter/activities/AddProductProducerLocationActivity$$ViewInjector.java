/*
 * Binds the location activity's three view fields and three click handlers to views looked up in
 * `source`, using ButterKnife's `Finder`. `inject` finds each required view by id, casts the three
 * field views to their declared types, and wraps each click method in a
 * `DebouncingOnClickListener`. `reset` clears only the three fields; the click listeners stay
 * attached to their views.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.ui.views.NotoTextView;

public class AddProductProducerLocationActivity$$ViewInjector<T extends gr.evbetro.greeksdoeatbetter.activities.AddProductProducerLocationActivity>
        implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string passed with each id names the field or method the view is for, so
        // a lookup failure can say which binding was missing.
        view = finder.findRequiredView(source, R.id.actv_address, "field 'mActvEnteredAddress'");
        target.mActvEnteredAddress = (AutoCompleteTextView) finder.castView(view, R.id.actv_address, "field 'mActvEnteredAddress'");
        view = finder.findRequiredView(source, R.id.tv_selected_address, "field 'mTvSelectedAddress'");
        target.mTvSelectedAddress = (NotoTextView) finder.castView(view, R.id.tv_selected_address, "field 'mTvSelectedAddress'");
        view = finder.findRequiredView(source, R.id.pb_searching_address, "field 'mPbSearchingAddress'");
        target.mPbSearchingAddress = (ProgressBar) finder.castView(view, R.id.pb_searching_address, "field 'mPbSearchingAddress'");
        // The back button, search icon and add label get listeners only and are stored in no
        // field, which is why `reset` has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.btn_toolbar_back, "method 'onToolBarBackBtnClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onToolBarBackBtnClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_search_address, "method 'onSearchAddressClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSearchAddressClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_location_add, "method 'onAddBtnClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onAddBtnClick();
                    }
                });
    }

    /**
     * After this the three fields are null, so the target must be injected again before any code
     * reads them.
     */
    @Override public void reset(T target) {
        target.mActvEnteredAddress = null;
        target.mTvSelectedAddress = null;
        target.mPbSearchingAddress = null;
    }
}
