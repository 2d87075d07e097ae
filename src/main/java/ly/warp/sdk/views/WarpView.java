/*
 * Shows SDK web pages in a WebView with JavaScript, DOM storage, a database, geolocation and zoom
 * turned on, over a transparent background. Link clicks go first to an optional action handler
 * class named in the app's configuration; otherwise tel, sms, mailto and Play Store links open
 * other apps and then log an urgent analytics event. loadWarpUrl(Intent) stores the session UUID
 * that those events carry, so it should run before the user taps such links. Page loads add a
 * web-id header, and an optional progress bar follows the loading progress.
 */
package ly.warp.sdk.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyActionHandler;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarpView extends WebView {

	private static final String URL_ACTION_RSMS = "rsms";
	private static final String URL_ACTION_TEL = "tel";
	private static final String URL_ACTION_SMS = "sms";
	private static final String URL_ACTION_MAIL = "mailto";
	private static final String URL_ACTION_MARKET = "market";
	private static final String URL_ACTION_MARKET_AUTHORITY = "play.google.com";

	/**
	 * Set only by loadWarpUrl(Intent) when the intent has a sessionUUID extra; while it stays
	 * null, putOpt skips the key and events go out without a session_uuid.
	 */
	private String sessionUUID;

	/**
	 * Null when no handler class is configured or loading it failed; link clicks then use only the
	 * built-in scheme dispatch.
	 */
	private WarplyActionHandler mHandler;
	/**
	 * Optional; stays null until setProgressBar is called, and progress updates are ignored until
	 * then.
	 */
	private ProgressBar mProgress;

	public WarpView(Context context) {
		// Delegates to the two-argument constructor, so init runs once for every constructor.
		this(context, null);
	}

	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WarpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init() {

		setOverScrollMode(View.OVER_SCROLL_NEVER);

		setFadingEdgeLength(0);

		WebSettings webSettings = getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationDatabasePath(getContext().getCacheDir()
				.getAbsolutePath());
		webSettings.setGeolocationEnabled(true);
		getSettings().setBuiltInZoomControls(true);

		setBackgroundColor(getResources().getColor(
				android.R.color.transparent));

		setWebViewClient(new WarplyWebViewClient());
		setWebChromeClient(new WarplyWebChromeClient());

		initCustomActionHandler();
	}

	/**
	 * Loads the handler class by reflection when the view is built; every failure is only logged
	 * and leaves mHandler null, so the view still works.
	 */
	private void initCustomActionHandler() {
		// retrieve the handler class name
		String className = WarpUtils
				.getWarplyActionHandlerClassName(getContext());
		if (!TextUtils.isEmpty(className)) {

			// support leading dot
			if (className.startsWith(".")) {
				// A name such as ".MyHandler" in package com.example becomes
				// "com.example.MyHandler".
				className = getContext().getPackageName() + className;
			}

			// load the class
			try {
				Class<?> handlerClass = Class.forName(className);
				// newInstance needs an accessible no-argument constructor, and the cast throws
				// ClassCastException when the class does not implement WarplyActionHandler.
				mHandler = (WarplyActionHandler) handlerClass.newInstance();
			} catch (ClassNotFoundException e) {
				WarpUtils.warn("Warply action handler class was not found", e);
			} catch (ClassCastException e) {
				WarpUtils.warn(
						"Warply action handler does not implement the correct interface",
						e);
			} catch (InstantiationException e) {
				WarpUtils
						.warn("Warply action handler could not be instantiated, maybe missing default constructor",
								e);
			} catch (IllegalAccessException e) {
				WarpUtils.warn("Warply action handler could not be accessed", e);
			}

		}
	}

	private void actionTel(Uri uri) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL).setData(uri);
		// The event is logged only after an app has actually taken the intent.
		if (!startLinkActivity(intent))
			return;
		try {
			JSONObject specData = new JSONObject();
			specData.putOpt("session_uuid", sessionUUID);
			JSONArray result = new JSONArray("[\"call_clicked\"]");
			specData.putOpt("result", result);
			WarplyAnalyticsManager.logUrgentEvent("TEL", "NB_CUSTOM_ACTION", specData);
		} catch (JSONException e) {
		}
	}

	/**
	 * Only writes the link to the log; it starts no activity and sends no event.
	 */
	private void actionRSMS(Uri uri) {
		WarpUtils.log(uri.toString());
	}

	private void actionSMS(Uri uri) {
		// For "sms:12345?body=hi" the host is null, so the number becomes "12345" and the message
		// becomes "hi".
		String number = uri.getHost();
		// sms:number carries the number before the query, sms://number as the host
		if (number == null)
			number = uri.getSchemeSpecificPart().split("\\?")[0];

		String message = splitQuery(uri).get("body");
		// A link without a body parameter opens the SMS app with an empty message.
		if (message == null)
			message = new String();

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("sms:" + number));
		i.putExtra("sms_body", message);
		if (!startLinkActivity(i))
			return;

		JSONObject specData = new JSONObject();
		try {
			specData.putOpt("session_uuid", sessionUUID);
			JSONArray result = new JSONArray("[\"sms_prompt_clicked\"]");
			specData.putOpt("result", result);

			WarpUtils.log(specData.toString());

			WarplyAnalyticsManager.logUrgentEvent("SMS", "NB_CUSTOM_ACTION", specData);
		} catch (JSONException e) {
			WarpUtils.log(e.toString());
		}

	}

	private void actionMail(Uri uri) {
		Map<String, String> query_params = splitQuery(uri);

		String subject = query_params.get("subject");
		if (subject == null)
			subject = new String();
		String body = query_params.get("body");
		if (body == null)
			body = new String();

		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { uri.getSchemeSpecificPart().split("\\?")[0] });
		i.setData(Uri.parse("mailto:"));
		i.setType("text/plain");

		if (!startLinkActivity(i))
			return;

		JSONObject specData = new JSONObject();
		try {
			specData.putOpt("session_uuid", sessionUUID);
			JSONArray result = new JSONArray("[\"mailto_prompt_clicked\"]");
			specData.putOpt("result", result);

			WarpUtils.log(specData.toString());

			WarplyAnalyticsManager.logUrgentEvent("MAIL_TO", "NB_CUSTOM_ACTION", specData);
		} catch (JSONException e) {
			WarpUtils.log(e.toString());
		}

	}

	/**
	 * Handles both market: links and Play Store web links; the event also records the full URL.
	 */
	private void actionMarket(Uri remarketLink) {
		Intent link = new Intent(Intent.ACTION_VIEW);
		link.setData(remarketLink);
		if (!startLinkActivity(link))
			return;

		JSONObject specData = new JSONObject();
		try {
			JSONArray result = new JSONArray("[\"PLAYSTORE\"]");
			specData.putOpt("result", result);
			specData.putOpt("session_uuid", sessionUUID);
			specData.putOpt("url", remarketLink.toString());

			WarplyAnalyticsManager.logUrgentEvent("APP_DOWNLOAD", "NB_CUSTOM_ACTION", specData);
		} catch (JSONException e) {
		}
	}

	/**
	 * Starts the app a link hands on to; false, and nothing is logged, when the device has none.
	 */
	private boolean startLinkActivity(Intent intent) {
		try {
			getContext().startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			if (WarpConstants.DEBUG)
				e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the query parameters in link order. Pairs without "=" are skipped, a repeated name
	 * keeps its last value, and a pair with a bad percent escape is dropped on its own. For
	 * "a=1&b&c=x%20y" the result is {a=1, c="x y"}, and "k=v=w" maps k to "v=w".
	 */
	private Map<String, String> splitQuery(Uri uri) {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		// still encoded, so each name and value is decoded once, below
		String query = uri.getEncodedQuery();
		// links without a query part carry no parameters
		if (query == null)
			return query_pairs;
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			if (!TextUtils.isEmpty(pair)) {
				int idx = pair.indexOf("=");
				if (idx != -1) {
					try {
						query_pairs.put(
								URLDecoder.decode(pair.substring(0, idx),
										"UTF-8"),
								URLDecoder.decode(pair.substring(idx + 1),
										"UTF-8"));
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return query_pairs;
	}

	private class WarplyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// about:blank is what onReceivedError loads over a failed page on newer platforms;
			// clearing history once it finishes removes the earlier pages from back navigation.
			if (url.contains("about:blank"))
				clearHistory();
		}

		/**
		 * Returning true stops the WebView from loading the link itself. That happens for every
		 * link the custom handler accepts and every matched scheme, even when no app could be
		 * started. A link with no scheme or an unknown scheme returns false and loads in the view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
			// call custom handler, if canHandleUrl returns true
			if (mHandler != null && mHandler.canHandleUrl(strUrl)) {
				mHandler.handleUrl(getContext(), strUrl);
			} else {
				Uri uri = Uri.parse(strUrl);
				String scheme = uri.getScheme();
				String authority = uri.getAuthority();
				if (scheme == null) {
					return false;
				} else if (scheme.equalsIgnoreCase(URL_ACTION_TEL)) {
					actionTel(uri);
				} else if (scheme.equalsIgnoreCase(URL_ACTION_RSMS)) {
					actionRSMS(uri);
				} else if (scheme.equalsIgnoreCase(URL_ACTION_SMS)) {
					actionSMS(uri);
				} else if (scheme.equalsIgnoreCase(URL_ACTION_MAIL)) {
					actionMail(uri);
				} else if (scheme.equals(URL_ACTION_MARKET)) {
					actionMarket(uri);
				} else if (authority != null
						&& authority
								.equalsIgnoreCase(URL_ACTION_MARKET_AUTHORITY)) {
					actionMarket(uri);
				} else {
					return false;
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			WarpUtils.log("Error " + errorCode + " loading url " + failingUrl);
			WarpUtils.log("Error description " + description);

			// Newer platforms replace the failed page with about:blank; older ones use clearView.
			// Either way the error description is shown as a toast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				loadUrl("about:blank");
			} else {
				clearView();
			}
			Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
		}

	}

	private class WarplyWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Only the SDK server's own pages get the location, and only for this request.
			callback.invoke(origin, TextUtils.equals(Uri.parse(origin).getHost(),
					Uri.parse(WarpConstants.getBaseUrl()).getHost()), false);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The progress bar is driven from the chrome client's progress callbacks, from 0 to
			// 100.
			updateProgress(newProgress);
		}
	}

	/**
	 * Showing and hiding are driven by the value the bar reads back, and visibility is changed
	 * only when it differs. For example, 40 shows the bar and 100 hides it; INVISIBLE keeps its
	 * layout space.
	 */
	private void updateProgress(int progress) {
		if (mProgress != null) {
			mProgress.setProgress(progress);
			if (mProgress.getProgress() == 100) {
				if (mProgress.getVisibility() != View.INVISIBLE)
					mProgress.setVisibility(View.INVISIBLE);
			} else {
				if (mProgress.getVisibility() != View.VISIBLE)
					mProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * May be called at any time; it takes effect from the next progress callback.
	 */
	public void setProgressBar(ProgressBar progress) {
		this.mProgress = progress;
	}

	/**
	 * The sessionUUID extra wins over sessionUrl. An intent with neither extra loads nothing and
	 * leaves the stored session unchanged.
	 */
	public void loadWarpUrl(Intent warpIntent) {
		if (warpIntent.hasExtra("sessionUUID")) {
			sessionUUID = warpIntent.getStringExtra("sessionUUID");
			loadWarpUrlWithSessionUUID(warpIntent.getStringExtra("sessionUUID"), null);
		} else if (warpIntent.hasExtra("sessionUrl")) {
			loadWarpUrl(warpIntent.getStringExtra("sessionUrl"), null);
		}
	}

	/**
	 * A caller's map is used directly, so the web-id header is added to it and overwrites any
	 * value under the same key.
	 */
	public void loadWarpUrl(String url, Map<String, String> additionalHeaders) {
		Map<String, String> headers = null;
		if (additionalHeaders != null)
			headers = additionalHeaders;
		else
			headers = new HashMap<String, String>();
		headers.put(WarpConstants.HEADER_WEB_ID, WarpUtils.getWebId(getContext()));
		WarpUtils.log("URL Loading: " + url);
		WarpUtils.log("Header: loyalty-web-id:"
				+ WarpUtils.getWebId(getContext()));
		// adding loyalty-web-id into header:
		loadUrl(url, headers);
	}

	public void loadWarpUrlWithSessionUUID(String sessionUUID,
			Map<String, String> additionalHeaders) {
		// With the UUID "abc" this loads the base URL followed by "/api/session/abc". It does not
		// update the sessionUUID field that the action events use.
		loadWarpUrl(WarpConstants.getBaseUrl() + "/api/session/" + sessionUUID,
				additionalHeaders);
	}

}
