/*
 * Runs the first registration step: name, surname, email, password typed twice, a city with places
 * autocomplete, and sex chosen from a popup. When the view is created, the fields are filled from
 * the host's Facebook account and then from the stored user when the user is editing their own
 * profile. Continue runs checkValidFields, which colours every field red or blue through setError,
 * then passes the values to RegisterActivity and switches to Register2Fragment. The host must be a
 * RegisterActivity, because it is cast to one without a check. A shared TextWatcher clears error
 * marks as the user types.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.RegisterActivity;
import gr.evbetro.greeksdoeatbetter.io.models.FacebookAccount;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.ui.adapters.PlacesAutoCompleteAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.NotoAutoCompleteTextView;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

public class Register1Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText mEdtFirstName, mEdtLastName, mEdtEmail, mEdtPassword, mEdtRetypePassword;
    private NotoAutoCompleteTextView mEdtCity;
    private TextView mTvSex;

    /**
     * Built the first time the sex button is tapped and reused afterwards. Its three buttons send
     * their clicks to this fragment's onClick.
     */
    private PopupWindow mSexPopUp = null;

    /**
     * Stays null until the user picks a value or a prefill sets one; null fails validation and
     * marks the sex button red.
     */
    private User.Sex mSelectedSex;

    private PlacesAutoCompleteAdapter mPlacesAutoCompleteAdapter;

    public static Register1Fragment newInstance() {
        return new Register1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEdtFirstName = (EditText) view.findViewById(R.id.et_register_first_name);
        mEdtLastName = (EditText) view.findViewById(R.id.et_register_last_name);
        mEdtEmail = (EditText) view.findViewById(R.id.et_register_email);
        mEdtPassword = (EditText) view.findViewById(R.id.et_register_password);
        mEdtRetypePassword = (EditText) view.findViewById(R.id.et_register_reenter_password);
        mEdtCity = (NotoAutoCompleteTextView) view.findViewById(R.id.et_register_city);

        // The adapter's current suggestions also act as the list of accepted cities in
        // checkCityFromGeocoder.
        mPlacesAutoCompleteAdapter = new PlacesAutoCompleteAdapter("cities");
        mEdtCity.setAdapter(mPlacesAutoCompleteAdapter);
        mEdtCity.setOnItemClickListener(this);

        mEdtFirstName.addTextChangedListener(mTextChangeListener);
        mEdtLastName.addTextChangedListener(mTextChangeListener);
        mEdtEmail.addTextChangedListener(mTextChangeListener);
        mEdtPassword.addTextChangedListener(mTextChangeListener);
        mEdtRetypePassword.addTextChangedListener(mTextChangeListener);
        mEdtCity.addTextChangedListener(mTextChangeListener);

        view.findViewById(R.id.btn_register_continue).setOnClickListener(this);
        mTvSex = (TextView) view.findViewById(R.id.btn_register_sex);
        mTvSex.setOnClickListener(this);

        // The order matters: when both sources exist, checkIfEditProfile runs second and
        // overwrites the fields the Facebook data filled.
        checkIfLoginWithFacebook();
        checkIfEditProfile();
    }

    private void checkIfLoginWithFacebook() {
        final RegisterActivity activity = (RegisterActivity) getActivity();
        final FacebookAccount facebookAccount = activity.getFacebookAccount();
        if (facebookAccount != null) {
            mEdtFirstName.setText(facebookAccount.getFirstName());
            mEdtLastName.setText(facebookAccount.getLastName());
            mEdtEmail.setText(facebookAccount.getEmail());
            // The gender is compared case-insensitively with MALE's value. Any other value,
            // including null, gives FEMALE.
            if (User.Sex.MALE.getValue().equalsIgnoreCase(facebookAccount.getGender())) {
                mTvSex.setText(getString(R.string.register_sex_male));
                mSelectedSex = User.Sex.MALE;
            } else {
                mTvSex.setText(getString(R.string.register_sex_female));
                mSelectedSex = User.Sex.FEMALE;
            }
        }
    }

    private void checkIfEditProfile() {
        final RegisterActivity activity = (RegisterActivity) getActivity();
        final User user = activity.getUserAccount();
        // Fills the fields only when the account's email equals the stored one. The email field is
        // then disabled, so the email cannot be changed on this screen.
        if (user != null && user.getEmail().equals(PrefsUtils.getUserEmail())) {
            mEdtFirstName.setText(user.getName());
            mEdtLastName.setText(user.getSurname());
            mEdtEmail.setText(user.getEmail());
            mEdtEmail.setEnabled(false);
            // Both password fields get the stored password, so the match check passes if the user
            // leaves them unchanged.
            mEdtPassword.setText(PrefsUtils.getUserPassword());
            mEdtRetypePassword.setText(PrefsUtils.getUserPassword());
            // Any sex whose value does not match MALE is shown and stored as FEMALE.
            if (User.Sex.MALE.getValue().equalsIgnoreCase(user.getSex().getValue())) {
                mTvSex.setText(getString(R.string.register_sex_male));
                mSelectedSex = User.Sex.MALE;
            } else {
                mTvSex.setText(getString(R.string.register_sex_female));
                mSelectedSex = User.Sex.FEMALE;
            }
            mEdtCity.setText(user.getAddress());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register_sex:
                // The popup drops below the retype-password field and takes that field's width.
                displaySexPopUpWindow(mEdtRetypePassword);
                break;
            case R.id.btn_register_continue:
                // Values are handed over only when every check passes; otherwise the fields stay
                // marked and the user remains on this step.
                if (checkValidFields()) {
                    final RegisterActivity activity = (RegisterActivity) getActivity();
                    activity.setLoginUserData(mEdtFirstName.getText().toString(), mEdtLastName.getText().toString(),
                            mEdtEmail.getText().toString(), mEdtPassword.getText().toString(),
                            mEdtCity.getText().toString(), mSelectedSex);
                    activity.switchToFragment(Register2Fragment.newInstance(), R.id.lt_register_fragment,
                            true, true);
                }
                break;
            // These ids exist only inside the popup, so mSexPopUp is already built when they fire.
            // Each button stores the choice, clears the error mark, updates the label and closes
            // the popup.
            case R.id.btn_male:
                mSelectedSex = User.Sex.MALE;
                setError(mTvSex, false);
                mTvSex.setText(getString(R.string.register_sex_male));
                mSexPopUp.dismiss();
                break;
            case R.id.btn_female:
                mSelectedSex = User.Sex.FEMALE;
                setError(mTvSex, false);
                mTvSex.setText(getString(R.string.register_sex_female));
                mSexPopUp.dismiss();
                break;
            case R.id.btn_no_stating:
                mSelectedSex = User.Sex.OTHER;
                setError(mTvSex, false);
                mTvSex.setText(getString(R.string.register_sex_no_stating));
                mSexPopUp.dismiss();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void displaySexPopUpWindow(View anchorView) {
        if (mSexPopUp == null) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.register_sex_popup, null);
            mSexPopUp = new PopupWindow(contentView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            mSexPopUp.setOutsideTouchable(true);
            mSexPopUp.setFocusable(true);
            // Lollipop and later use the getDrawable overload that takes a theme; older versions
            // use the overload without one.
            if (Utils.hasLolliPop()) {
                mSexPopUp.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rounded_square_white_with_blue_border, getActivity().getTheme()));
            } else {
                mSexPopUp.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rounded_square_white_with_blue_border));
            }

            contentView.findViewById(R.id.btn_male).setOnClickListener(this);
            contentView.findViewById(R.id.btn_female).setOnClickListener(this);
            contentView.findViewById(R.id.btn_no_stating).setOnClickListener(this);
        }

        // The popup is pushed down from the anchor by the divider dimension.
        mSexPopUp.showAsDropDown(anchorView, 0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
    }

    /**
     * An error gives red text colour and a red border; no error gives blue for both.
     */
    private void setError(TextView textView, boolean isError) {
        Utils.setErrorIndicator(textView, getResources().getColor(
                isError ? R.color.red : R.color.blue), isError ?
                R.drawable.rounded_square_white_with_red_border :
                R.drawable.rounded_square_white_with_blue_border);
    }

    /**
     * Every check runs and marks its own field before the result is combined, so all errors show
     * at once instead of stopping at the first one.
     */
    private boolean checkValidFields() {
        boolean isError = false;
        boolean hasErrorFirstName, hasErrorLastName, hasErrorPassword,
                hasErrorRetypePassword, hasErrorCity, hasEmailError;

        hasErrorFirstName = TextUtils.isEmpty(mEdtFirstName.getText());
        setError(mEdtFirstName, hasErrorFirstName);

        hasErrorLastName = TextUtils.isEmpty(mEdtLastName.getText());
        setError(mEdtLastName, hasErrorLastName);

        // A password must be non-empty, contain at least one printable character and be at least 6
        // characters long. For example, "abc12" fails on length, and six spaces fail the
        // printable-character test.
        hasErrorPassword = TextUtils.isEmpty(mEdtPassword.getText()) || !TextUtils.isGraphic(
                mEdtPassword.getText().toString()) || mEdtPassword.getText().toString().length() < 6;
        setError(mEdtPassword, hasErrorPassword);

        // The retyped password must be non-empty and exactly equal to the password, case included.
        hasErrorRetypePassword = TextUtils.isEmpty(mEdtRetypePassword.getText().toString()) ||
                !mEdtPassword.getText().toString().equals(mEdtRetypePassword.getText().toString());
        setError(mEdtRetypePassword, hasErrorRetypePassword);

        // A city passes when it is non-empty and checkCityFromGeocoder accepts it.
        hasErrorCity = TextUtils.isEmpty(mEdtCity.getText().toString()) || !checkCityFromGeocoder();
        setError(mEdtCity, hasErrorCity);

        hasEmailError = !Utils.isEmailValid(mEdtEmail.getText().toString());
        setError(mEdtEmail, hasEmailError);

        setError(mTvSex, mSelectedSex == null);

        // The dialog appears only when the password is the only failing check. For example, if
        // every field is valid and the password is "abc12", the length rule alone shows the
        // dialog.
        if (!hasErrorFirstName && !hasErrorLastName && !hasErrorCity && !hasEmailError && hasErrorPassword &&
                !hasErrorRetypePassword && mSelectedSex != null) {
            BaseActivity base = (BaseActivity) getActivity();
            base.showErrorDialog(getString(R.string.dlg_invalid_password));
        }
        isError = hasErrorFirstName || hasErrorLastName || hasErrorCity || hasEmailError || hasErrorPassword ||
                hasErrorRetypePassword || mSelectedSex == null;
        return !isError;
    }

    /**
     * Accepts the typed city only if it exactly matches (case-sensitive) one of the adapter's
     * current suggestions. The exception is the address saved in the stored user data.
     */
    private boolean checkCityFromGeocoder() {
        boolean isValidCity = false;
        if (mPlacesAutoCompleteAdapter.getCount() > 0) {
            for (String s : mPlacesAutoCompleteAdapter.getItems()) {
                if (mEdtCity.getText().toString().equals(s)) {
                    isValidCity = true;
                    break;
                }
            }
        }
        // Only the address already saved for the account passes without a matching suggestion.
        boolean isCityChangedFromEdit = true;
        // With no stored user data, only a match with a suggestion makes the city valid.
        if (PrefsUtils.getUserData() != null && mEdtCity.getText().toString().equals(
                PrefsUtils.getUserData().getAddress())) {
            isCityChangedFromEdit = false;
        }
        return isValidCity || !isCityChangedFromEdit;
    }

    /**
     * One watcher serves all six fields and is not told which one changed.
     */
    private TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The edited field is found by comparing each field's text with the new content. The
            // error mark is cleared on every field whose text matches, which includes the edited
            // one.
            if (mEdtFirstName.getText().toString().equals(editable.toString())) {
                setError(mEdtFirstName, false);
            }
            if (mEdtLastName.getText().toString().equals(editable.toString())) {
                setError(mEdtLastName, false);
            }
            if (mEdtEmail.getText().toString().equals(editable.toString())) {
                setError(mEdtEmail, false);
            }
            if (mEdtPassword.getText().toString().equals(editable.toString())) {
                setError(mEdtPassword, false);
            }
            if (mEdtRetypePassword.getText().toString().equals(editable.toString())) {
                setError(mEdtRetypePassword, false);
            }
            if (mEdtCity.getText().toString().equals(editable.toString())) {
                setError(mEdtCity, false);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mPlacesAutoCompleteAdapter.getItem(position);
    }
}
