/*
 * Runs the second registration step, which collects a required description and a required profile
 * logo. A picked image comes back from the host activity's take-image dialog through onImageTook
 * and is uploaded through ApiService. The returned URL is then loaded into the ImageView with
 * ImageLoader, and mUploadedLogoUrl is set only once that load succeeds. ApiService callbacks
 * reach this fragment only between onResume and onPause. On continue, both values go to
 * RegisterActivity and Register3Fragment replaces this step; when the activity's account matches
 * the email in preferences, the form is prefilled from it.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.RegisterActivity;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

public class Register2Fragment extends Fragment implements View.OnClickListener, BaseActivity.TakeImageListener {

    private TextView mTvChooseUserLogo;
    private ImageView mIvProfilePic;
    private ProgressBar mPbImageUpload;
    private TextView mTvRegisterDescriptionLengthTitle;
    private EditText mEdtDescription;
    /**
     * Set only by a successful image load or from the account being edited. An empty or null value
     * means no logo and blocks continue. It is a field, not view state, so onViewCreated reloads
     * it when the view is recreated.
     */
    private String mUploadedLogoUrl;
    private View mLtEdtDescription;
    private View mBtnContinue;

    public Register2Fragment() {
    }

    public static Register2Fragment newInstance() {
        return new Register2Fragment();
    }

    /**
     * Registers this fragment with the host as the receiver of picked images, so that onImageTook
     * gets the Uri. The host must be a BaseActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity)getActivity()).setTakeImageListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so upload callbacks that touch views only arrive
        // while the fragment is resumed.
        ApiService.registerListener(mServiceApiListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register2, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLtEdtDescription = view.findViewById(R.id.lt_et_register_description);
        mEdtDescription = (EditText) view.findViewById(R.id.et_register_description);
        mEdtDescription.addTextChangedListener(mTextWatcher);
        mBtnContinue = view.findViewById(R.id.btn_register_continue);
        mBtnContinue.setOnClickListener(this);
        mTvRegisterDescriptionLengthTitle = (TextView) view.findViewById(R.id.tv_description_length);
        // Shows the counter for the existing text before any edit, for example 0 for an empty
        // field.
        updateLettersCounter(mEdtDescription.getText().toString().length());
        mTvChooseUserLogo = (TextView) view.findViewById(R.id.btn_profile_pic);
        mTvChooseUserLogo.setOnClickListener(this);
        mIvProfilePic = (ImageView) view.findViewById(R.id.iv_profile_pic);
        mIvProfilePic.setOnClickListener(this);
        mPbImageUpload = (ProgressBar) view.findViewById(R.id.pb_image_upload);
        // Reloads a logo uploaded before the view was recreated. With no URL, this only resets the
        // field to an empty string.
        downloadUserLogo(mUploadedLogoUrl);
        // Runs last, so an edited account's logo URL replaces whatever downloadUserLogo left in
        // the field.
        checkIfEditProfile();
    }

    @Override
    public void onClick(View v) {
        final RegisterActivity parent = ((RegisterActivity) getActivity());
        switch (v.getId()) {
            case R.id.btn_register_continue:
                // Proceeds only when the description and the logo URL are both non-empty;
                // otherwise only the red error styling is applied.
                if (checkValidFields()) {
                    parent.setLoginUserData(mUploadedLogoUrl, mEdtDescription.getText().toString());
                    // Replaces this step with category selection inside lt_register_fragment.
                    parent.switchToFragment(Register3Fragment.newInstance(), R.id.lt_register_fragment, true, true);
                }
                break;
            case R.id.iv_profile_pic:
            case R.id.btn_profile_pic:
                parent.showTakeImageDialog();
                break;
        }
    }

    @Override
    public void onImageTook(Uri imageContent) {
        uploadUserLogo(imageContent);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only when the edited text is the description field's own text. The first
            // keystroke then turns a red error border and hint back to blue.
            if (mEdtDescription.getText().toString().equals(s.toString())) {
                updateLettersCounter(s.length());
                mLtEdtDescription.setBackgroundResource(R.drawable.rounded_square_white_with_blue_border);
                mEdtDescription.setHintTextColor(getResources().getColor(R.color.blue));
            }
        }
    };

    /**
     * Both checks run before returning, so each field shows its own state in one pass. For
     * example, an empty description with a logo gives a red description border, a blue logo button
     * and false.
     */
    private boolean checkValidFields() {
        final boolean isDescriptionInValid = TextUtils.isEmpty(mEdtDescription.getText());
        mLtEdtDescription.setBackgroundResource(isDescriptionInValid ? R.drawable.rounded_square_white_with_red_border : R.drawable.rounded_square_white_with_blue_border);
        mEdtDescription.setHintTextColor(getResources().getColor(isDescriptionInValid ? R.color.red : R.color.blue));

        final boolean isLogoNotSelected = TextUtils.isEmpty(mUploadedLogoUrl);
        setError(mTvChooseUserLogo, isLogoNotSelected);

        return !isDescriptionInValid && !isLogoNotSelected;
    }

    private void setError(TextView tv, boolean error) {
        Utils.setErrorIndicator(tv, getResources().getColor(error ? R.color.red : R.color.blue),
                error ? R.drawable.rounded_square_white_with_red_border : R.drawable.rounded_square_white_with_blue_border);
    }

    private void updateLettersCounter(int length) {
        // Fills the template with the current length and the configured maximum; this method does
        // not enforce the maximum.
        mTvRegisterDescriptionLengthTitle.setText(String.format(getResources().getString(R.string.text_length_template), length, getResources().getInteger(R.integer.description_max_length)));
    }

    /**
     * Used to block a second pick or continue while an upload or image load is pending.
     */
    private void enableViews(boolean enable) {
        mIvProfilePic.setEnabled(enable);
        mTvChooseUserLogo.setEnabled(enable);
        mBtnContinue.setEnabled(enable);
    }

    private void uploadUserLogo(Uri bitmapContentUri) {
        // The views stay disabled until an image loader callback or onRequestFailed enables them
        // again.
        enableViews(false);
        mPbImageUpload.setVisibility(View.VISIBLE);
        ApiService.uploadUserLogo(getActivity(), bitmapContentUri);
    }

    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {
        @Override
        public void onImageUploaded(String url) {
            // The upload reply only supplies a URL; the logo counts as chosen once that URL has
            // loaded into the view.
            downloadUserLogo(url);
        }

        @Override
        public void onRequestFailed(Exception e) {
            enableViews(true);
            // Clears rather than sets the logo error. mUploadedLogoUrl keeps its earlier value, so
            // a previous logo still counts.
            setError(mTvChooseUserLogo, false);
            mPbImageUpload.setVisibility(View.GONE);
            ((BaseActivity)getActivity()).showErrorDialog();
        }
    };

    private void downloadUserLogo(String url) {
        // With an empty url, only the field is reset; the progress bar and enabled state are left
        // untouched.
        if (!TextUtils.isEmpty(url)) {
            mPbImageUpload.setVisibility(View.VISIBLE);
            // Caches in memory but not on disk. The view is not cleared first, so the previous
            // picture stays visible while loading.
            ImageLoader.getInstance().displayImage(url, mIvProfilePic, new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(false)
                            .cacheInMemory(true)
                            .cacheOnDisk(false)
                    .build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // imageUri is the URL given to displayImage, so this stores the uploaded URL
                    // that continue later hands to the activity.
                    mUploadedLogoUrl = imageUri;
                    setError(mTvChooseUserLogo, false);
                    enableViews(true);
                    mPbImageUpload.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // A failed or cancelled load leaves mUploadedLogoUrl unchanged and shows no
                    // error here; checkValidFields flags an empty URL at continue.
                    setError(mTvChooseUserLogo, false);
                    enableViews(true);
                    mPbImageUpload.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    setError(mTvChooseUserLogo, false);
                    enableViews(true);
                    mPbImageUpload.setVisibility(View.GONE);
                }
            });
        } else {
            mUploadedLogoUrl = "";
        }
    }

    private void checkIfEditProfile() {
        final User user = ((RegisterActivity) getActivity()).getUserAccount();
        // Prefills only when the account's email equals the stored user email; user.getEmail() is
        // dereferenced without a null check.
        if (user != null && user.getEmail().equals(PrefsUtils.getUserEmail())) {
            mEdtDescription.setText(user.getDescription());
            // Displaying the image is left to User, while the URL is copied directly so validation
            // passes without a new upload.
            user.getLogo(mIvProfilePic);
            mUploadedLogoUrl = user.getLogoUrl();
        }
    }
}
