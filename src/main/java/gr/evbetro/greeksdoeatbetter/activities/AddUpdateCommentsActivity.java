/*
 * Lets the user write a new rated comment on a Product or Producer, or edit an existing one, and
 * submits it through ApiService. onCreate reads the target entity and any existing comment's id,
 * text and rating from the intent, and initViews prefills the form from those values, so they must
 * be read before it runs. Pressing add validates the form, disables input and sends an add or
 * update request. The result comes back through mServiceApiListener, which is registered only
 * between onResume and onPause; success sets RESULT_OK and closes the screen. Every finish() also
 * clears the shared background held in UserProfile.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

/**
 * AddUpdateCommentsActivity is an {@link BaseActivity} used to add or update Product and Producer comments.
 */
public class AddUpdateCommentsActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private EditText mEdtComment;
    private RatingBar mRbComment;
    private ProgressBar mPbAddComment;
    private TextView mTvCommentLength;
    /**
     * Together with mUpdCommentText this selects the mode: the screen is in update mode only when
     * both are non-empty, otherwise it adds a new comment.
     */
    private String mUpdCommentId;
    /**
     * The rating of the comment being edited, or 0 when the intent carries none; it is used to
     * prefill the bar and to detect an unchanged update.
     */
    private float mUptCommentRating;
    private String mUpdCommentText;
    /**
     * At most one of mCommentProduct and mCommentProducer is set in onCreate, and the one that is
     * set decides which API call is made.
     */
    private Product mCommentProduct;
    private Producer mCommentProducer;

    /**
     * A text watcher used to track text changes
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Acts only when the edited Editable has the same content as the field's current text.
            if (mEdtComment.getText().toString().equals(editable.toString())) {
                // The watcher is detached while Utils.makeHashTags works on the editable, so any
                // change it makes does not re-enter this method, and it is attached again
                // afterwards.
                mEdtComment.removeTextChangedListener(this);
                Utils.makeHashTags(AddUpdateCommentsActivity.this, editable);
                mEdtComment.addTextChangedListener(this);
                updateCommentLengthCounter(editable.length());
                // Any typing clears the red error border that checkValidFields may have set.
                setError(mEdtComment, false);
            }
        }
    };

    /**
     * A listener that is used to receive callback methods from ApiService
     */
    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {
        @Override
        public void onCommentAdded() {
            // Restores the form before closing, then returns RESULT_OK so the caller can react to
            // the new comment.
            super.onCommentAdded();
            enableViews(true);
            mPbAddComment.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onCommentUpdate() {
            super.onCommentUpdate();
            enableViews(true);
            mPbAddComment.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onRequestFailed(Exception exception) {
            // On failure the screen stays open with input re-enabled, so the user can retry after
            // the error dialog.
            enableViews(true);
            mPbAddComment.setVisibility(View.GONE);
            showErrorDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        // The same extra can hold either a Product or a Producer, and the instanceof checks tell
        // them apart.
        Parcelable commentEntity = getIntent().getParcelableExtra(EXTRA_KEY_COMMENT_ENTITY);
        if (commentEntity != null) {
            if (commentEntity instanceof Product) {
                mCommentProduct = (Product) commentEntity;
            } else if (commentEntity instanceof Producer) {
                mCommentProducer = (Producer) commentEntity;
            }
        }
        // Neither entity was supplied, so there is nothing to comment on and the screen closes.
        if (mCommentProduct == null && mCommentProducer == null) {
            finish();
        }
        mUpdCommentId = getIntent().getStringExtra(EXTRA_KEY_COMMENT_ID);
        mUpdCommentText = getIntent().getStringExtra(EXTRA_KEY_COMMENT_TEXT);
        mUptCommentRating = getIntent().getFloatExtra(EXTRA_KEY_COMMENT_RATING, 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.btn_close_comment).setOnClickListener(this);

        mRbComment = (RatingBar) findViewById(R.id.rb_comment);
        mRbComment.setOnRatingBarChangeListener(this);

        mTvCommentLength = (TextView) findViewById(R.id.tv_comment_length);

        mEdtComment = (EditText) findViewById(R.id.edt_comment);
        mEdtComment.addTextChangedListener(mTextWatcher);
        View btnAddComment = findViewById(R.id.btn_add_comment);
        btnAddComment.setOnClickListener(this);
        btnAddComment.setEnabled(true);
        mPbAddComment = (ProgressBar) findViewById(R.id.pb_add_comment);

        // Mirrors the mode check in onClick, so the form is prefilled only in update mode.
        if (!TextUtils.isEmpty(mUpdCommentId) && !TextUtils.isEmpty(mUpdCommentText)) {
            mEdtComment.setText(mUpdCommentText);
            mRbComment.setRating(mUptCommentRating);
        }

        // Starts the counter at the prefilled text length, or 0 for a new comment.
        updateCommentLengthCounter(mEdtComment.getText().toString().length());

        // fill and animate the background
        ImageView ivBlurBgr = (ImageView) findViewById(R.id.iv_blur_bgr);
        // Blurs the background image kept in UserProfile into ivBlurBgr and fades it from
        // transparent to opaque over 700 ms.
        Utils.setBlur(UserProfile.getInstance().getProcedureBgr(), ivBlurBgr, 25);
        ObjectAnimator.ofFloat(ivBlurBgr, "alpha", 0, 1).setDuration(700).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks are wanted only while the screen is in the foreground, and onPause removes the
        // listener again.
        ApiService.registerListener(mServiceApiListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path, including success, an unchanged update and a missing entity, so
        // the shared background is always released when the screen closes.
        UserProfile.getInstance().clearProcedureBgr();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close_comment:
                onBackPressed();
                break;
            case R.id.btn_add_comment:
                // check valid fields
                if (checkValidFields()) {
                    enableViews(false);
                    mPbAddComment.setVisibility(View.VISIBLE);
                    // Either value missing means add mode; for example, an id with empty text
                    // still adds a new comment.
                    if (TextUtils.isEmpty(mUpdCommentId) || TextUtils.isEmpty(mUpdCommentText)) {
                        // user pressed add comment
                        if (mCommentProduct != null) {
                            ApiService.addProductComment(this, UserProfile.getInstance().getEmail(), mCommentProduct.getId(), mEdtComment.getText().toString(), mRbComment.getRating());
                        } else if (mCommentProducer != null) {
                            ApiService.addProducerComment(this, UserProfile.getInstance().getEmail(), mCommentProducer.getId(), mEdtComment.getText().toString(), mRbComment.getRating());
                        }
                    } else {
                        // user pressed update comment; nothing changed, so just close
                        if (mUptCommentRating == mRbComment.getRating() && mUpdCommentText.equals(mEdtComment.getText().toString())) {
                            enableViews(true);
                            mPbAddComment.setVisibility(View.GONE);
                            finish();
                            return;
                        }
                        if (mCommentProduct != null) {
                            // updateComment takes a producer id slot and a product id slot; only
                            // the one matching the entity is filled and the other is null.
                            ApiService.updateComment(this, UserProfile.getInstance().getEmail(), null, mCommentProduct.getId(), mUpdCommentId, mEdtComment.getText().toString(), mRbComment.getRating());
                        } else if (mCommentProducer != null) {
                            ApiService.updateComment(this, UserProfile.getInstance().getEmail(), mCommentProducer.getId(), null, mUpdCommentId, mEdtComment.getText().toString(), mRbComment.getRating());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
        // Any rating change, including the prefill done in initViews, removes the rating bar's
        // error border.
        setError(mRbComment, false);
    }

    /**
     * Update the comment length textview
     *
     * @param length the current edit text text length
     */
    private void updateCommentLengthCounter(int length) {
        // Fills the resource template with the current length and the maximum comment length from
        // R.integer.comment_max_length.
        mTvCommentLength.setText(String.format(getResources().getString(R.string.text_length_template), length, getResources().getInteger(R.integer.comment_max_length)));
    }

    /**
     * Set the views enabled/disabled
     *
     * @param enabled boolean state enabled or disabled
     */
    private void enableViews(boolean enabled) {
        // Only the rating bar and the text field are toggled here.
        mRbComment.setEnabled(enabled);
        mEdtComment.setEnabled(enabled);
    }

    /**
     * Check if current {@link AddUpdateCommentsActivity} fields are valid
     *
     * @return true only if fields have been filled
     */
    private boolean checkValidFields() {
        // Both fields are always checked and marked, so every problem shows at once. For example,
        // text "hi" with rating 0 marks only the bar and returns false.
        boolean isCommentInValid = TextUtils.isEmpty(mEdtComment.getText());
        setError(mEdtComment, isCommentInValid);
        boolean isRateInValid = (mRbComment.getRating() <= 0);
        setError(mRbComment, isRateInValid);
        return !(isCommentInValid || isRateInValid);
    }

    /**
     * Set a rounded coloured border layout if the view is containing invalid content
     *
     * @param rb       {@link RatingBar} view to set the error indicator
     * @param hasError the boolean indicator
     */
    private void setError(final RatingBar rb, final boolean hasError) {
        if (rb != null) {
            // The background change is posted to the view's message queue instead of being applied
            // immediately.
            rb.post(new Runnable() {
                @Override
                public void run() {
                    rb.setBackgroundResource(hasError ? R.drawable.rounded_square_white_with_red_border : R.color.translucent);
                }
            });
        }
    }

    /**
     * Set a rounded coloured border layout if the view is containing invalid content
     *
     * @param tv       {@link TextView} view to set the error indicator
     * @param hasError the boolean indicator
     */
    private void setError(TextView tv, boolean hasError) {
        // An error gives a red colour with a red-bordered background; otherwise the colour is blue
        // with a blue-bordered background.
        Utils.setErrorIndicator(tv, getResources().getColor(hasError ? R.color.red : R.color.blue), hasError ? R.drawable.rounded_square_white_with_red_border
                : R.drawable.rounded_square_white_with_blue_border);
    }
}
