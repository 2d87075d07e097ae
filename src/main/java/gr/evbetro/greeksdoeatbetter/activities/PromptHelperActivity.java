/*
 * Base activity that builds confirmation dialogs for deleting a comment, a product or a producer.
 * Each show method dismisses any copy of its dialog that is still showing and builds a fresh one
 * with a close button and an OK button. OK calls the matching delete hook, which does nothing here
 * and is meant to be overridden by subclasses that send the request.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import gr.evbetro.greeksdoeatbetter.R;

public class PromptHelperActivity extends BaseActivity {

	private AlertDialog mDeleteCommentPrompt;
	private AlertDialog mDeleteProductPrompt;
	private AlertDialog mDeleteProducerPrompt;

	/**
	 * Empty hooks called when OK is pressed in the matching prompt; a subclass that shows a prompt
	 * without overriding the hook gets a dialog that does nothing on OK.
	 */
	protected void deleteCommentRequest(){}

	protected void deleteProductRequest(){}

	protected void deleteProducerRequest(){}

	/**
	 * Show a delete prompt
	 */
	protected void showDeleteCommentPrompt(){
		if(mDeleteCommentPrompt != null && mDeleteCommentPrompt.isShowing()) mDeleteCommentPrompt.dismiss();
		// The dialog text is the dlg_delete_comment format filled in with the report_comment
		// string.
		String deleteCommentMessage = String.format(getString(R.string.dlg_delete_comment), getString(R.string.report_comment));
		mDeleteCommentPrompt = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setMessage(deleteCommentMessage)
				.setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDeleteCommentPrompt.dismiss();
					}
				})
				.setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCommentRequest();
					}
				})
				.create();
		mDeleteCommentPrompt.show();
	}

	/**
	 * Works like showDeleteCommentPrompt, but confirming calls deleteProductRequest.
	 */
	protected void showDeleteProductPrompt(){
		if(mDeleteProductPrompt != null && mDeleteProductPrompt.isShowing()) mDeleteProductPrompt.dismiss();
		String deleteProductMessage = String.format(getString(R.string.dlg_delete_product), getString(R.string.report_comment));
		mDeleteProductPrompt = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setMessage(deleteProductMessage)
				.setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDeleteProductPrompt.dismiss();
					}
				})
				.setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteProductRequest();
					}
				})
				.create();
		mDeleteProductPrompt.show();
	}

	/**
	 * Works like showDeleteCommentPrompt, but confirming calls deleteProducerRequest.
	 */
	protected void showDeleteProducerPrompt(){
		if(mDeleteProducerPrompt != null && mDeleteProducerPrompt.isShowing()) mDeleteProducerPrompt.dismiss();
		String deleteProducerMessage = String.format(getString(R.string.dlg_delete_producer), getString(R.string.report_comment));
		mDeleteProducerPrompt = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setMessage(deleteProducerMessage)
				.setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDeleteProducerPrompt.dismiss();
					}
				})
				.setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteProducerRequest();
					}
				})
				.create();
		mDeleteProducerPrompt.show();
	}
}
