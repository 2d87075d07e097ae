/*
 * Runs the final registration step: the user picks product categories in a multi-select grid, and
 * the finish button enables only at MIN_CATEGORIES_AMOUNT or more. On finish, the selected
 * categories are written into the LoginUserData gathered by RegisterActivity. ApiService then
 * registers a new user, or updates the user when the activity held an account at view creation.
 * Replies arrive through mServiceApiListener, which is registered only between onResume and
 * onPause. On success the user is logged into UserProfile and RESULT_OK is set; registration
 * finishes the activity at once, while an update finishes it from a dialog's close button.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.RegisterActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.CategoriesMultiSelectGridAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class Register3Fragment extends Fragment implements ListViewArrayAdapter.OnViewInItemClickListener, View.OnClickListener {

    /**
     * The count is of selected grid items: 4 keeps finish disabled and 5 enables it.
     */
    private static final int MIN_CATEGORIES_AMOUNT = 5;
    private CategoriesMultiSelectGridAdapter mProductCategoriesGridAdapter;
    private View mBtnRegister;
    /**
     * Shown while a request runs so that the grid cannot be changed, and hidden again when any
     * reply arrives.
     */
    private View mGvTouchInterceptor;
    /**
     * Decided once in checkIfEditProfile by whether RegisterActivity has an account; true sends
     * updateUser instead of register.
     */
    private boolean mIsEdittingUser;
    private AlertDialog mDialog;
    private View mProgress;

    public Register3Fragment() {
    }

    public static Register3Fragment newInstance() {
        return new Register3Fragment();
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
        return inflater.inflate(R.layout.fragment_register3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = view.findViewById(R.id.lt_progress_register);
        mBtnRegister = view.findViewById(R.id.btn_register_finish);
        mBtnRegister.setOnClickListener(this);
        // Starts disabled and is enabled only by the selection count checks in onViewInItemClick
        // and checkIfEditProfile.
        mBtnRegister.setEnabled(false);
        mGvTouchInterceptor = view.findViewById(R.id.gv_product_categories_touch_interceptor);
        GridView gvProductCategories = (GridView) view.findViewById(R.id.gv_product_categories);
        mProductCategoriesGridAdapter = new CategoriesMultiSelectGridAdapter();
        mProductCategoriesGridAdapter.setOnViewInItemClickListener(this);
        // Grid positions follow the order of CategoryModel.getCategories(), which
        // checkIfEditProfile relies on when turning ids into positions.
        mProductCategoriesGridAdapter.setData(CategoryModel.getCategories());
        gvProductCategories.setAdapter(mProductCategoriesGridAdapter);
        checkIfEditProfile();
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        mProductCategoriesGridAdapter.setSelectedPosition(itemPosition);
        // Re-evaluated after every tap from the adapter's count, so the button follows the current
        // selection.
        mBtnRegister.setEnabled(mProductCategoriesGridAdapter.getSelectedCount() >= MIN_CATEGORIES_AMOUNT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_finish:
                final RegisterActivity parent = ((RegisterActivity) getActivity());
                final LoginUserData userData = parent.getLoginUserData();
                final ArrayList<CategoryModel> categoriesList = mProductCategoriesGridAdapter.getSelectedItems();
                // Checks the minimum again and requires data from the earlier steps; if either
                // check fails, the tap does nothing.
                if (userData != null && categoriesList.size() >= MIN_CATEGORIES_AMOUNT) {
                    // Copies each selected model's Category in the order the adapter returns them.
                    final CategoryModel.Category[] categories = new CategoryModel.Category[categoriesList.size()];
                    for (int i = 0; i < categoriesList.size(); i++) {
                        categories[i] = categoriesList.get(i).getCategory();
                    }
                    userData.setCategories(categories);
                    // Every listener callback re-enables these views.
                    enableViews(false);
                    mProgress.setVisibility(View.VISIBLE);
                    if (mIsEdittingUser) {
                        ApiService.updateUser(getActivity(), userData);
                    } else {
                        ApiService.register(getActivity(), userData);
                    }
                }
                break;
        }
    }

    private void enableViews(boolean enable) {
        mGvTouchInterceptor.setVisibility(enable ? View.GONE : View.VISIBLE);
        mBtnRegister.setEnabled(enable);
    }

    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {
        @Override
        public void onRegisterResponse(LoginUserData loginUserData) {
            final RegisterActivity parent = ((RegisterActivity) getActivity());
            // The password comes from the data the activity sent, not from the reply, so
            // parent.getLoginUserData() must still be non-null here.
            UserProfile.getInstance().login(loginUserData.getEmail(), parent.getLoginUserData().getPassword(), loginUserData);
            enableViews(true);
            mProgress.setVisibility(View.GONE);
            ((BaseActivity)getActivity()).showErrorDialog(getString(R.string.dlg_successfully_registered));
            // The result is set before finish so the caller sees success; the success text goes
            // through the error dialog helper just above.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onUpdateUser(LoginUserData loginUserData) {
            final RegisterActivity parent = ((RegisterActivity) getActivity());
            UserProfile.getInstance().login(loginUserData.getEmail(), parent.getLoginUserData().getPassword(), loginUserData);
            enableViews(true);
            mProgress.setVisibility(View.GONE);
            getActivity().setResult(Activity.RESULT_OK);
            // Unlike registration, the activity finishes only when the dialog's close button is
            // tapped.
            showDialog(getString(R.string.dlg_successfully_updated_user));
        }

        @Override
        public void onRequestFailed(Exception e) {
            // Restores the grid and button so the user can retry; the exception message is shown
            // as it is.
            enableViews(true);
            mProgress.setVisibility(View.GONE);
            ((BaseActivity)getActivity()).showErrorDialog(e.getMessage());
        }
    };

    private void checkIfEditProfile() {
        final User user = ((RegisterActivity) getActivity()).getUserAccount();
        if (user != null) {
            final List<Integer> categories = user.getCategories();
            // category ids are 1-based, grid positions 0-based
            for (Integer category : categories) {
                // For example, category id 1 selects position 0 and id 12 selects position 11.
                mProductCategoriesGridAdapter.setSelectedPosition(category - 1);
            }
            // A prefilled selection of five or more enables finish immediately.
            mBtnRegister.setEnabled(mProductCategoriesGridAdapter.getSelectedCount() >= MIN_CATEGORIES_AMOUNT);
            mIsEdittingUser = true;
        } else {
            mIsEdittingUser = false;
        }
    }

    public void showDialog(String message) {
        // Only one dialog is kept; an open one is dismissed before the new one replaces it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(message)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the activity first and then dismisses the dialog stored in the
                        // field.
                        getActivity().finish();
                        mDialog.dismiss();
                    }
                }).create();
        // Skips showing once the activity is finishing, although the dialog is still kept in
        // mDialog.
        if (!getActivity().isFinishing()) {
            mDialog.show();
        }
    }
}
