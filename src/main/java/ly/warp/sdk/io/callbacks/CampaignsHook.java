/*
 * Adapts a JSON callback into a campaign-list callback: success results are parsed into a
 * CampaignList, failure codes pass through unchanged, and a null listener makes both calls no-ops.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CampaignList;

import org.json.JSONObject;

public class CampaignsHook implements CallbackReceiver<JSONObject> {

	private final CallbackReceiver<CampaignList> mListener;

	public CampaignsHook(CallbackReceiver<CampaignList> listener) {
		mListener = listener;
	}

	@Override
	public void onSuccess(JSONObject result) {
		if (mListener != null) {
			mListener.onSuccess(new CampaignList(result));
		}
	}

	@Override
	public void onFailure(int errorCode) {
		if (mListener != null) {
			mListener.onFailure(errorCode);
		}
	}
}
