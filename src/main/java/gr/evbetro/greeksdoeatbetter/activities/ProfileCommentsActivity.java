/*
 * Shows a paged list of the comments written by one user, whose email comes from the launching
 * intent, and lets the viewer open, edit, delete or report each one. Comments arrive through an
 * ApiServiceListener that is registered only between onResume and onPause, and each response is
 * appended to the RecyclerView adapter. The item tapped last is kept in mClickedFeedItem, and the
 * popup buttons, the report prompt and the delete request inherited from PromptHelperActivity all
 * act on it. Editing sets a flag, and the next onResume clears the list and reloads the first
 * page.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.EndlessScrollRecyclerListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.UserCommentsRecyclerViewsHolder;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.List;

public class ProfileCommentsActivity extends PromptHelperActivity implements RecyclerViewArrayAdapter.OnViewInItemClickListener, View.OnClickListener {

	/**
	 * Email of the user whose comments are listed, read from EXTRA_KEY_USER_EMAIL in initViews;
	 * while it is null no comment request is ever made.
	 */
	private String mUserEmail;

	/**
	 * Set when an edit or details screen returns RESULT_OK, so that the next getComments() empties
	 * the adapter and reloads from offset 0 instead of keeping the stale list.
	 */
	private boolean mCommentsAdded     = false;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult treats all three alike and
	 * only uses them to decide whether to set mCommentsAdded.
	 */
	private static final int REQUEST_CODE_DETAILS                   = 6292;
	private static final int REQUEST_CODE_PRODUCER_UPDATE_COMMENT   = 4740;
	private static final int REQUEST_CODE_PRODUCT_UPDATE_COMMENT    = 4741;

	private ProgressBar                                                                 mPbComments;
	private RecyclerView                                                                mRvComments;
	private RecyclerViewArrayAdapter<FeedItem, UserCommentsRecyclerViewsHolder>    mRecyclerCommentsAdapter;

	private AlertDialog   mReportCommentPrompt;
	/**
	 * Comment chosen by the last item click; the popup buttons, the report request and
	 * deleteCommentRequest all read it, so it must be set before any popup is shown.
	 */
	private FeedItem      mClickedFeedItem;
	private PopupWindow   mSameUserCommentSettingsPopUp;
	private PopupWindow   mDifferentUserCommentSettingsPopUp;

	private ApiServiceListener mApiServiceListener = new ApiServiceListener() {

		// Hides the first-page spinner and appends the page; if the adapter is still empty after
		// the append, the user has no comments and the screen closes itself.
		@Override
		public void onCommentsResponse(List<FeedItem> comments) {
			super.onCommentsResponse(comments);
			mPbComments.setVisibility(View.GONE);
			mRecyclerCommentsAdapter.addData(comments);
			if(mRecyclerCommentsAdapter.isEmpty()){
				finish();
			}
		}

		@Override
		public void onSuccessfulReport() {
			super.onSuccessfulReport();
			showErrorDialog(getString(R.string.dlg_successful_report));
		}

		// After a deletion the list is cleared and reloaded from the start, because removing one
		// item would shift the offsets that later pages are requested with.
		@Override
		public void onCommentDelete() {
			getComments(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_comments);
	}

	@Override
	protected void initViews(){
		super.initViews();
		mPbComments = (ProgressBar) findViewById(R.id.pb_comments);

		mRvComments = (RecyclerView) findViewById(R.id.rv_comments);
		//Create a layout manager for the recycler views
		final LinearLayoutManager llm = new LinearLayoutManager(this);
		mRvComments.setLayoutManager(llm);
		mRvComments.setHasFixedSize(true);
		//Create a simple item decoration to have divider on each of the items
		mRvComments.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
				.color(getResources().getColor(R.color.blue_translucent))
				.sizeResId(R.dimen.divider_size)
				.showLastDivider()
				.build());

		// The adapter builds one UserCommentsRecyclerViewsHolder per row and reports clicks on
		// views inside a row to onViewInItemClick.
		mRecyclerCommentsAdapter = new RecyclerViewArrayAdapter<>(UserCommentsRecyclerViewsHolder.class);
		mRecyclerCommentsAdapter.setOnViewInItemClickListener(this);
		mRvComments.setAdapter(mRecyclerCommentsAdapter);
		//Create an endless scroll listener to handle loading more items when the screen is at the bottom
		mRvComments.addOnScrollListener(new EndlessScrollRecyclerListener(llm, COMMENT_ITEM_PER_PAGE) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The scroll listener supplies the page number and the count of items already
				// loaded; updateComments decides whether another request is needed.
				updateComments(page, totalItemsCount);
			}
		});

		// Without this extra mUserEmail stays null, and getComments and updateComments then
		// request nothing.
		if(getIntent().hasExtra(EXTRA_KEY_USER_EMAIL)){
			mUserEmail = getIntent().getExtras().getString(EXTRA_KEY_USER_EMAIL);
		}
	}

	/**
	 * Runs on first start and again after returning from an edit screen; getComments only fetches
	 * when the list is empty or has been marked stale.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ApiService.registerListener(mApiServiceListener);
		getComments();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApiService.unregisterListener(mApiServiceListener);
	}

	/**
	 * Android delivers this before onResume, so setting mCommentsAdded here makes the
	 * getComments() call in the following onResume clear and refetch the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case REQUEST_CODE_PRODUCER_UPDATE_COMMENT:
				if(resultCode == RESULT_OK) mCommentsAdded = true;
				break;

			case REQUEST_CODE_PRODUCT_UPDATE_COMMENT:
				if(resultCode == RESULT_OK) mCommentsAdded = true;
				break;

			case REQUEST_CODE_DETAILS:
				if(resultCode == RESULT_OK) mCommentsAdded = true;
				break;
		}
	}

	/**
	 * The tapped item is stored first, because the popup opened below and its buttons act on
	 * mClickedFeedItem later.
	 */
	@Override
	public void onViewInItemClick(View v, int itemPosition) {
		mClickedFeedItem = mRecyclerCommentsAdapter.getItem(itemPosition);
		switch (v.getId()){

			case R.id.iv_comment_settings_btn:
				// The owner of a comment gets edit and delete options; anyone else only gets
				// report.
				displayCommentSettingsPopUpWindow(v, mClickedFeedItem.belongsToSameUser());
				break;

			default:
				// A snapshot of the whole screen is stored on UserProfile as a background for the
				// next screen before ShowCommentActivity opens with the comment's date, text and
				// author.
				UserProfile.getInstance().setProcedureBgr(BitmapUtils.getBitmapFromView(findViewById(R.id.lt_profile_comments_root)));
				//Call the activity that shows the comment
				startActivity(new Intent(this, ShowCommentActivity.class)
						.putExtra(EXTRA_KEY_COMMENT_DATE, mClickedFeedItem.getCreationDate())
						.putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment())
						.putExtra(EXTRA_KEY_USER, mClickedFeedItem.getUser()));
				break;
		}
	}

	/**
	 * Called from onResume: it reuses the loaded list unless mCommentsAdded marks it stale.
	 */
	private void getComments(){
		if(mUserEmail != null){
			if(mCommentsAdded){
				mCommentsAdded = false;
				if(mRecyclerCommentsAdapter != null)    mRecyclerCommentsAdapter.clear();
			}

			// The first page is only requested into an empty adapter, so repeated resumes do not
			// append the same comments twice.
			if(mRecyclerCommentsAdapter != null && mRecyclerCommentsAdapter.isEmpty()) {
				mPbComments.setVisibility(View.VISIBLE);
				ApiService.getUserComments(this, mUserEmail, UserProfile.getInstance().getEmail(), 0, COMMENT_ITEM_PER_PAGE);
			}
		}
	}

	/**
	 * Same as getComments() except that the caller, not mCommentsAdded, decides whether to clear
	 * and reload.
	 */
	private void getComments(boolean forceCall){
		if(mUserEmail != null){
			if(forceCall){
				mCommentsAdded = false;
				if(mRecyclerCommentsAdapter != null)    mRecyclerCommentsAdapter.clear();
			}

			if(mRecyclerCommentsAdapter != null && mRecyclerCommentsAdapter.isEmpty()) {
				mPbComments.setVisibility(View.VISIBLE);
				ApiService.getUserComments(this, mUserEmail, UserProfile.getInstance().getEmail(), 0, COMMENT_ITEM_PER_PAGE);
			}
		}
	}

	/**
	 * Update the list of comments
	 */
	private void updateComments(int currentPage, int totalItemsCount){
		// Another page is requested only while page times page size exceeds the loaded count; for
		// example, with a page size of 10, page 2 and 15 loaded items, 20 > 15 triggers a request.
		if((currentPage * COMMENT_ITEM_PER_PAGE) > totalItemsCount ){
			mRecyclerCommentsAdapter.showLastItemProgress(true);
			// The last two arguments are the start and end offsets, so the example above asks for
			// items 15 to 25; the adapter shows a loading row at the bottom meanwhile.
			ApiService.getUserComments(this, mUserEmail, UserProfile.getInstance().getEmail(), totalItemsCount, totalItemsCount + COMMENT_ITEM_PER_PAGE);
		}
	}

	@SuppressLint("NewApi")
	private void  displayCommentSettingsPopUpWindow(View anchorView, boolean belonsToSameUser){
		// Two popups are built lazily from the same layout and reused afterwards; each one hides
		// the buttons that do not apply, so the button set is fixed when the popup is first built.
		if(belonsToSameUser) {
			if(mSameUserCommentSettingsPopUp == null) {
				View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
				mSameUserCommentSettingsPopUp = new PopupWindow(popupLayout, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				mSameUserCommentSettingsPopUp.setOutsideTouchable(true);
				mSameUserCommentSettingsPopUp.setFocusable(true);
				// From Lollipop onward the drawable is loaded with the activity theme; older
				// versions use the single-argument getDrawable.
				if (Utils.hasLolliPop()) {
					mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border, getTheme()));
				} else {
					mSameUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
				}
				popupLayout.findViewById(R.id.btn_edit_comment).setOnClickListener(this);
				popupLayout.findViewById(R.id.btn_delete_comment).setOnClickListener(this);
				popupLayout.findViewById(R.id.btn_report_comment).setVisibility(View.GONE);
			}
			// Drops the popup just below the settings icon, shifted down by one divider height.
			mSameUserCommentSettingsPopUp.showAsDropDown(anchorView,
					0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
		} else {
			if(mDifferentUserCommentSettingsPopUp == null) {
				View popupLayout = getLayoutInflater().inflate(R.layout.comment_settings_popup, null);
				mDifferentUserCommentSettingsPopUp = new PopupWindow(popupLayout, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				mDifferentUserCommentSettingsPopUp.setOutsideTouchable(true);
				mDifferentUserCommentSettingsPopUp.setFocusable(true);
				if (Utils.hasLolliPop()) {
					mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border, getTheme()));
				} else {
					mDifferentUserCommentSettingsPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
				}
				popupLayout.findViewById(R.id.btn_report_comment).setOnClickListener(this);
				popupLayout.findViewById(R.id.btn_edit_comment).setVisibility(View.GONE);
				popupLayout.findViewById(R.id.btn_delete_comment).setVisibility(View.GONE);
			}
			mDifferentUserCommentSettingsPopUp.showAsDropDown(anchorView,
					0, getResources().getDimensionPixelOffset(R.dimen.divider_size));
		}
	}

	/**
	 * Show a report prompt
	 */
	private void showReportCommentPrompt(){
		// Any prompt still showing is dismissed before a new one replaces the reference, so the
		// close button always dismisses the current dialog.
		if(mReportCommentPrompt != null && mReportCommentPrompt.isShowing()) mReportCommentPrompt.dismiss();
		String reportMessage = String.format(getString(R.string.dlg_prompt_report), getString(R.string.report_comment));
		mReportCommentPrompt = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setMessage(reportMessage)
				.setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mReportCommentPrompt.dismiss();
					}
				})
				.setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportCommentRequest();
					}
				})
				.create();
		mReportCommentPrompt.show();
	}

	/**
	 * Report about a comment
	 */
	private void reportCommentRequest(){
		// Only the comment id is sent for the report; the success callback is onSuccessfulReport
		// in mApiServiceListener.
		ApiService.report(this, UserProfile.getInstance().getEmail(), null, null, mClickedFeedItem.getCommentId(), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_report_comment:
				showReportCommentPrompt();
				// Only the different-user popup contains a report button, so that is the popup to
				// close.
				mDifferentUserCommentSettingsPopUp.dismiss();
				break;

			case R.id.btn_edit_comment:
				UserProfile.getInstance().setProcedureBgr(BitmapUtils.getBitmapFromView(findViewById(R.id.lt_profile_comments_root)));
				// A comment belongs either to a producer or to a product; the matching entity is
				// passed so AddUpdateCommentsActivity edits the right one, and each type uses its
				// own request code.
				if(mClickedFeedItem.belongToProducer()) {
					Intent intent = new Intent(this, AddUpdateCommentsActivity.class);
					intent.putExtra(EXTRA_KEY_COMMENT_ENTITY, mClickedFeedItem.getProducer());
					intent.putExtra(EXTRA_KEY_COMMENT_ID, mClickedFeedItem.getCommentId());
					intent.putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment());
					intent.putExtra(EXTRA_KEY_COMMENT_RATING, mClickedFeedItem.getRating());
					startActivityForResult(intent, REQUEST_CODE_PRODUCER_UPDATE_COMMENT);
				} else if (mClickedFeedItem.belongToProduct()){
					Intent intent = new Intent(this, AddUpdateCommentsActivity.class);
					intent.putExtra(EXTRA_KEY_COMMENT_ENTITY, mClickedFeedItem.getProduct());
					intent.putExtra(EXTRA_KEY_COMMENT_ID, mClickedFeedItem.getCommentId());
					intent.putExtra(EXTRA_KEY_COMMENT_TEXT, mClickedFeedItem.getComment());
					intent.putExtra(EXTRA_KEY_COMMENT_RATING, mClickedFeedItem.getRating());
					startActivityForResult(intent, REQUEST_CODE_PRODUCT_UPDATE_COMMENT);
				}
				// Closes whichever of the two popups the edit button was tapped in.
				if (mClickedFeedItem.belongsToSameUser())   mSameUserCommentSettingsPopUp.dismiss();
				else                                        mDifferentUserCommentSettingsPopUp.dismiss();
				break;

			case R.id.btn_delete_comment:
				// The inherited prompt calls deleteCommentRequest below when OK is pressed.
				showDeleteCommentPrompt();
				break;

			default:
				break;
		}
	}

	/**
	 * Runs when the delete prompt is confirmed; the id of the producer or of the product is sent
	 * together with the comment id and the author's email.
	 */
	@Override
	protected void deleteCommentRequest(){
		if(mClickedFeedItem.belongToProducer()){
			ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(), mClickedFeedItem.getProducer().getId(), null, mClickedFeedItem.getCommentId());
		} else {
			ApiService.deleteComment(this, mClickedFeedItem.getUser().getEmail(), null, mClickedFeedItem.getProduct().getId(), mClickedFeedItem.getCommentId());
		}
		if (mClickedFeedItem.belongsToSameUser())   mSameUserCommentSettingsPopUp.dismiss();
		else                                        mDifferentUserCommentSettingsPopUp.dismiss();
	}
}
