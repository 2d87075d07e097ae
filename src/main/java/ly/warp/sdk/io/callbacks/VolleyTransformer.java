/*
 * Bridges Volley's success and error listeners to a CallbackReceiver of JSONObject. Transport
 * errors become negative codes or the HTTP status. A received response succeeds only when its
 * "status" field is 1; otherwise that status value itself is reported through onFailure.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.Warply;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyTransformer implements Response.Listener<JSONObject>, Response.ErrorListener {

	private static final String WARPLY_STATUS = "status";

	private final CallbackReceiver<JSONObject> mListener;

	public VolleyTransformer(CallbackReceiver<JSONObject> listener) {
		mListener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mListener != null) {
			// Fallback for errors that match none of the types below and carry no network
			// response.
			int resultCode = -6;

			// The type checks run before the status-code fallback, so a ServerError reports -3
			// even though it may carry an HTTP response; only other error types use
			// networkResponse.statusCode.
			if (NoConnectionError.class.isInstance(error)) {
				resultCode = -1;
			} else if (ParseError.class.isInstance(error)) {
				resultCode = -2;
			} else if (ServerError.class.isInstance(error)) {
				resultCode = -3;
			} else if (TimeoutError.class.isInstance(error)) {
				resultCode = -5;
			}

			else if (error.networkResponse != null) {
				resultCode = error.networkResponse.statusCode;
			}

			WarpUtils.warn("[WARP Trace] Warply Connection Error: " + resultCode, error);
			mListener.onFailure(resultCode);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mListener != null) {

			WarpUtils.log("**************** WARPLY Reponse *****************");
			WarpUtils.verbose("[WARP Trace] HTTP Web Id: "
					+ WarpUtils.getWebId(Warply.INSTANCE.mContext.get()));
			WarpUtils.verbose("[WARP Trace] HTTP API Key: "
					+ WarpUtils.getAppUUID(Warply.INSTANCE.mContext.get()));
			if (response != null) {
				try {
					WarpUtils.log("[WARP Trace] Request: " + response.toString(2));
				} catch (JSONException e) {
					WarpUtils.warn("[WARP Trace] Failed conversting JSON to string", e);
				}
			}
			WarpUtils.log("*************************************************");

			// optInt yields 0 when the key is missing or not numeric, so such a response is
			// treated as a failure with code 0.
			int serverResult = response.optInt(WARPLY_STATUS);
			if (serverResult != 1) {
				// status 9 means the web id is no longer valid
				if (serverResult == 9 && Warply.isInitialized())
					Warply.resetWarplyWebId();

				WarpUtils.log("************* WARPLY Request Error ********************");
				WarpUtils.log("[WARP Trace] Warply Request Error: " + serverResult);
				WarpUtils.log("*******************************************************");

				// Server status codes share onFailure with the negative transport codes from
				// onErrorResponse.
				mListener.onFailure(serverResult);
			} else {
				mListener.onSuccess(response);
			}
		}
	}
}
