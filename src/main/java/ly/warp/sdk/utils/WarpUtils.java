/*
 * Keeps SDK state in one private SharedPreferences store, reads settings from the app manifest's
 * meta-data, and adds logging, hashing, stream and drawing helpers. Web id, API key, GCM
 * registration data, the last GCM attempt time, and the last device info and application data all
 * pass through getPreferences, which caches the store after its first call. Manifest reads go
 * through three typed helpers that fall back to null or a default when the bundle is absent or the
 * package lookup fails. Registration state is derived rather than stored: a non-empty web id means
 * registered, and a GCM attempt less than an hour old counts as waiting. Log output reaches Logcat
 * only while WarpConstants.DEBUG is set.
 */
package ly.warp.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpProtocolParams;

public class WarpUtils {
	/**
	 * Name of the single preferences file; every key below is read and written in it.
	 */
	private static final String PREFERENCES_NAME = "ly.warp.sdk.warply_preferences";
	//Preferences Key
	private static final String PREFERENCES_PREFIX = "ly.warp.sdk.";
	/**
	 * These key strings are written to the device, so changing one makes earlier saved values
	 * unreachable under the new key.
	 */
	private static final String PREFERENCES_KEY_LAST_APPLICATION_UUID = PREFERENCES_PREFIX + "last_appplixation_uuid";
	private static final String PREFERENCES_KEY_WEB_ID = PREFERENCES_PREFIX + "web_id";
	private static final String PREFERENCES_KEY_LAST_TRY_GCM = PREFERENCES_PREFIX + "last_try_gcm";
	private static final String PREFERENCES_KEY_REGISTRATION_GCM = PREFERENCES_PREFIX + "registration_gcm";
	private static final String PREFERENCES_LAST_GCM_SENDER_ID = PREFERENCES_PREFIX + "last_gcm_sender_id";
	private static final String PREFERENCES_KEY_API_KEY= PREFERENCES_PREFIX + "api_key";
	private static final String PREFERENCES_KEY_DEVICE_INFO= PREFERENCES_PREFIX + "device_info";
	private static final String PREFERENCES_KEY_APPLICATION_DATA= PREFERENCES_PREFIX + "application_data";
	private static final String PREFERENCES_KEY_GCM_ENABLED= PREFERENCES_PREFIX + "gcm_enabled";

	/**
	 * Null until the first getPreferences call, then reused by every later read and write.
	 */
	private static SharedPreferences _prefs = null;


	/**
	 * Reads the id from GCMRegistrar, not the value that setRegistrationGCM stores under this
	 * class's own key.
	 */
	public static String getRegistrationGCM(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	public static boolean isRegisteredGCM(Context context) {
		return GCMRegistrar.isRegistered(context);
	}

	/**
	 * Uses commit, so the write blocks, and the boolean reports whether it reached storage.
	 */
	public static boolean setRegistrationGCM(Context context, String registrationId){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PREFERENCES_KEY_REGISTRATION_GCM, registrationId);
		return editor.commit();
	}

	/**
	 * Returns an empty string when no UUID has been saved yet.
	 */
	public static String getLastApplicationUUID(Context context){
		return getPreferences(context).getString(PREFERENCES_KEY_LAST_APPLICATION_UUID, "");
	}

	public static void setLastApplicationUUID(Context context, String lastApplicationUUID) {
		getPreferences(context).edit().putString(PREFERENCES_KEY_LAST_APPLICATION_UUID, lastApplicationUUID).commit();
	}

	public static String getWebId(Context context){
		return getPreferences(context).getString(PREFERENCES_KEY_WEB_ID, "");
	}

	public static void setWebId(Context context, String webId){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PREFERENCES_KEY_WEB_ID, webId);
		editor.commit();
	}

	/**
	 * True while registered, or while the last GCM attempt is less than an hour old as
	 * isWaitingGCM measures it.
	 */
	static boolean isRegisteredGCMOrWaiting(Context context){
		return isRegisteredGCM(context) || isWaitingGCM(context);
	}

	/**
	 * Any non-empty web id counts as registered; invalidateRegistrationWarply stores an empty id,
	 * which turns this back to false.
	 */
	public static boolean isRegisteredWarply(Context context) {
		return !"".equalsIgnoreCase(getWebId(context));
	}

	static void invalidateRegistrationWarply(Context context) {
		setWebId(context, "");
	}
	
	private static SharedPreferences getPreferences(Context context) {
		// The first Context passed fills this cache for every later call. The file name is fixed,
		// so all callers share one store.
		if(_prefs == null){
			_prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return _prefs;
	}
	
	/**
	 * Returns null when the key is missing, when the manifest has no meta-data bundle, or when the
	 * package lookup fails; each failure is only logged.
	 */
	private static String getStringMetadata(Context context, String key){
		String result = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
	        if(bundle == null){
	        	log("Metadata Bundle is null");
	        }else{
	        	result = bundle.getString(key);
	        }
		} catch (NameNotFoundException e) {
			log("Metadata fail", e);
		}
		return result;
	}
	/**
	 * Same lookup as getStringMetadata, but every failure path yields defaultValue instead of
	 * null.
	 */
	private static boolean getBooleanMetadata(Context context, String key, boolean defaultValue){
		boolean result = defaultValue;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
	        if(bundle == null){
	        	log("Metadata Bundle is null");
	        }else{
	        	result = bundle.getBoolean(key, defaultValue);
	        }
		} catch (NameNotFoundException e) {
			log("Metadata fail", e);
		}
		return result;
	}
	/**
	 * Bundle.getInt also returns defaultVal when the key holds a value of another type, so a
	 * wrongly typed entry reads as unset.
	 */
	private static int getIntMetadata(Context context, String key, int defaultVal){
		int result = defaultVal;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
	        if(bundle == null){
	        	log("Metadata Bundle is null");
	        }else{
	        	result = bundle.getInt(key, defaultVal);
	        }
		} catch (NameNotFoundException e) {
			log("Metadata fail", e);
		}
		return result;
	}
	
	
	/**
	 * Example: a try 30 minutes ago gives 1,800,000 ms, under DateUtils.HOUR_IN_MILLIS
	 * (3,600,000), so waiting is true; with no saved try, the default below gives about 7,200,000
	 * ms and false.
	 */
	public static boolean isWaitingGCM(Context context){
		long interval = System.currentTimeMillis() - getLastGCMTry(context);
		return interval < DateUtils.HOUR_IN_MILLIS;
	}
	static long getLastGCMTry(Context context){
		SharedPreferences prefs = getPreferences(context);
		// The fallback of now minus 7,200,000 ms (two hours) puts a device that never tried
		// outside the one-hour waiting window.
		return prefs.getLong(PREFERENCES_KEY_LAST_TRY_GCM, System.currentTimeMillis() - 7200000L);
	}
	public static void setLastGCMTry(Context context, long time){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putLong(PREFERENCES_KEY_LAST_TRY_GCM, time);
		editor.commit();
	}
	
	
	
	
	/**
	 * Null when the manifest has no warp_uuid entry.
	 */
	public static String getAppUUID(Context context){
		return getStringMetadata(context, "warp_uuid");
	}
	/**
	 * Defaults to true, so debug mode is on unless the manifest sets this flag to false.
	 */
	public static boolean isDebugMode(Context context){
		return getBooleanMetadata(context, "warp_debug_mode", true);
	}
	/**
	 * Returns 0 when the entry is absent, and 0 is never a valid Android resource id, so callers
	 * can treat it as unset.
	 */
	public static int getWarplyProgressColorResId(Context context){
		return getIntMetadata(context, "warply_progress_color",0);
	}
	public static int getWarplyProgressDrawableResId(Context context){
		return getIntMetadata(context, "warply_progress_drawable",0);
	}
	/**
	 * Name of a class supplied through the manifest, or null when none is configured.
	 */
	public static String getWarplyActionHandlerClassName(Context context){
		return getStringMetadata(context, "warply_custom_action_handler");
	}

	
	
	/**
	 * Saved with a blocking commit; the result of the write is not reported.
	 */
	public static void setLastGCMSenderId(Context context, String gcmSenderId){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PREFERENCES_LAST_GCM_SENDER_ID, gcmSenderId);
		editor.commit();
	}

	public static String getLastGCMSenderId(Context context){
		return getPreferences(context).getString(PREFERENCES_LAST_GCM_SENDER_ID, "");
	}

	public static void setApiKey(Context context, String apiKey){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PREFERENCES_KEY_API_KEY, apiKey);
		editor.commit();
	}
	public static String getApiKey(Context context){
		return getPreferences(context).getString(PREFERENCES_KEY_API_KEY, "");
	}
	
	/**
	 * Both getters return an empty string until the matching setter has run.
	 */
	public static String getLastDeviceInfo(Context context){
		return getPreferences(context).getString(PREFERENCES_KEY_DEVICE_INFO, "");
	}
	public static String getLastApplicationData(Context context){
		return getPreferences(context).getString(PREFERENCES_KEY_APPLICATION_DATA, "");
	}
	
	
	/**
	 * Above FROYO the write goes through apply, which updates memory at once and saves in the
	 * background; older API levels lack apply and use the blocking commit instead.
	 */
	@SuppressLint("NewApi")
	public static void setLastDeviceInfo(Context context, String data){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PREFERENCES_KEY_DEVICE_INFO, data);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			editor.apply();
		}else{			
			editor.commit();
		}
	}
	
	
	@SuppressLint("NewApi")
	public static void setLastApplicationData(Context context, String appData){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(PREFERENCES_KEY_APPLICATION_DATA, appData);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			editor.apply();
		}else{			
			editor.commit();
		}
	}
	
	/**
	 * GCM counts as enabled until setGCMEnabled stores false.
	 */
	public static boolean isGCMEnabled(Context context){
		return getPreferences(context).getBoolean(PREFERENCES_KEY_GCM_ENABLED, true);
	}
	
	@SuppressLint("NewApi")
	public static void setGCMEnabled(Context context, boolean value){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(PREFERENCES_KEY_GCM_ENABLED, value);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			editor.apply();
		}else{			
			editor.commit();
		}
	}
	

	/**
	 * Every logging helper uses the tag WARP_DEBUG and does nothing unless WarpConstants.DEBUG is
	 * true.
	 */
	public static void log(String message, Exception e){
		if(WarpConstants.DEBUG){
			Log.d("WARP_DEBUG", message, e);
		}
	}
	public static void warn(String message, Exception e){
		if(WarpConstants.DEBUG){
			Log.w("WARP_DEBUG", message, e);
		}
	}
	
	public static void log(String message){
		if(WarpConstants.DEBUG){
			Log.d("WARP_DEBUG", message);
		}
	}
	
	public static void verbose(String message){
		if(WarpConstants.DEBUG){
			Log.v("WARP_DEBUG", message);
		}
	}
	public static void verbose(String message, Exception e){
		if(WarpConstants.DEBUG){
			Log.v("WARP_DEBUG", message, e);
		}
	}
	
	/*
	 * SHA-256 signature
	 */
	public static String produceSignature(String apikey){
		// Hashes the key with SHA-256 and returns the 32-byte digest as 64 lowercase hex
		// characters.
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e1) {
			if(WarpConstants.DEBUG){				
				e1.printStackTrace();
			}
		}
		md.reset();
		// getBytes uses the platform default charset, so a key with non-ASCII characters can hash
		// differently across devices.
		return convertToHex(md.digest(apikey.getBytes()));
	}
	/**
	 * Each byte is masked to 0..255 and padded to two digits. Example: byte 10 gives "0a", byte -1
	 * gives "ff", so the output is always twice the input length.
	 */
	public static String convertToHex(byte[] buf) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		int i;
		for (i = 0; i < buf.length; i++) {
			if ((buf[i] & 0xff) < 0x10)
				strbuf.append("0");
			strbuf.append(Long.toString(buf[i] & 0xff, 16));
		}
		return strbuf.toString();
	}
	
	
	//General purpose utility functions
	
	public static String convertInputStreamToString(InputStream is) {
		// Decodes the whole stream as UTF-8 and returns null if a read fails.
		String result = null;
		InputStreamReader reader = new InputStreamReader(is, Charset.forName("utf-8"));
		char[] buffer = new char[1000];
		StringBuffer sb = new StringBuffer();
		int read;
		try {
			// read returns -1 at end of stream; each pass copies at most 1000 chars, and a pass of
			// 0 chars simply loops again.
			while((read = reader.read(buffer, 0, 1000)) >= 0){
				sb.append(buffer, 0, read);
			}
			// The caller's stream is closed here after a complete read.
			is.close();
			result = sb.toString();
		} catch (IOException e) {
			if(WarpConstants.DEBUG){
				log("Exception thrown while converting InputStream to String", e);
			}
		}
		return result;
	}
	
	/**
	 * The GZIPInputStream constructor reads the gzip header at once, so a body that is not gzip
	 * throws IOException to the caller; a later read error instead yields null through
	 * convertInputStreamToString.
	 */
	public static String convertGZippedInputStreamToString(InputStream is) throws IOException {
		String result = convertInputStreamToString(new GZIPInputStream(is));
		is.close();
		return result;
	}
	
	/**
	 * Asks the server for a gzip-compressed body; the caller must unzip the response, for example
	 * with convertGZippedInputStreamToString.
	 */
	public static void enableGzip(HttpClient httpClient, HttpRequestBase connection){
		HttpProtocolParams.setUserAgent(httpClient.getParams(), "gzip");  
        connection.addHeader("Accept-Encoding", "gzip");  
	}

	/**
	 * True when the app's manifest marks it debuggable; a failed package lookup leaves the result
	 * false.
	 */
	public static boolean isInDevelopmentMode(Context context) {
		boolean result = false;
		//Check if we're in development mode or not.
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
			result = (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (NameNotFoundException e) {}
		return result;
	}
	
	
	 public static int uintBit()
	    {
	        return Integer.SIZE;
	    }

	    /**
	     * Rotates left within 32 bits. Example: val 0x80000001, howmuch 1 gives 0x00000002 OR
	     * 0x00000001 = 0x00000003, so the top bit wraps round to bit 0.
	     */
	    public static int uintRotate(int val, int howmuch)
	    {
	        return ((val << howmuch) | (val >>> (uintBit() - howmuch)));
	    }
	    
	/**
	 * Shrinks a view to 70% around its centre and grows it back, one second each way.
	 */
	public static Animation getPulseAnimation() {
		Animation anim = new ScaleAnimation(
	            1f, 0.70f, // Start and end values for the X axis scaling
	            1f, 0.70f, // Start and end values for the Y axis scaling
	            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
	            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
	    // INFINITE with REVERSE makes it pulse until the caller cancels it; without REVERSE it
	    // would jump back to full size each cycle.
	    anim.setRepeatCount(Animation.INFINITE);
	    anim.setRepeatMode(Animation.REVERSE);
	    anim.setDuration(1000);
	    return anim;
	}

	/**
	 * Layers a transparent background under a colour fill clipped from the left.
	 */
	public static Drawable getWarplyProgressDrawable(int color) {
		ShapeDrawable bgrDrw = new ShapeDrawable();
		bgrDrw.getPaint().setStyle(Paint.Style.FILL);
		bgrDrw.getPaint().setColor(Color.TRANSPARENT);

		ShapeDrawable progressDrw = new ShapeDrawable();
		progressDrw.getPaint().setStyle(Paint.Style.FILL);
		progressDrw.getPaint().setColor(color);
		
		// ClipDrawable shows a share of its width set by the drawable level, 0 to 10000; a
		// ProgressBar at half its maximum sets level 5000, so the left half is drawn in color.
		ClipDrawable clipDrawable = new ClipDrawable(progressDrw, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		return new LayerDrawable(new Drawable[]{bgrDrw,clipDrawable});
	}

	/**
	 * Decodes the embedded Base64 image anew on every call; BitmapFactory returns null if the
	 * bytes cannot be decoded.
	 */
	public static Bitmap getWarplyLogo() {
		String base64Logo = "iVBORw0KGgoAAAANSUhEUgAAAJ4AAACeCAYAAADDhbN7AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA99pVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtbG5zOmRjPSJodHRwOi8vcHVybC5vcmcvZGMvZWxlbWVudHMvMS4xLyIgeG1wTU06T3JpZ2luYWxEb2N1bWVudElEPSJ1dWlkOjVEMjA4OTI0OTNCRkRCMTE5MTRBODU5MEQzMTUwOEM4IiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOjNFNzc3OUQ4QkNDQTExRTRBRkNGRDMzMDFEQjBGQzhGIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOjNFNzc3OUQ3QkNDQTExRTRBRkNGRDMzMDFEQjBGQzhGIiB4bXA6Q3JlYXRvclRvb2w9IkFkb2JlIElsbHVzdHJhdG9yIENTNSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjAxODAxMTc0MDcyMDY4MTE4MDgzQTE3NTU1MzJDREZCIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjAxODAxMTc0MDcyMDY4MTE4MDgzQTE3NTU1MzJDREZCIi8+IDxkYzp0aXRsZT4gPHJkZjpBbHQ+IDxyZGY6bGkgeG1sOmxhbmc9IngtZGVmYXVsdCI+UHJpbnQ8L3JkZjpsaT4gPC9yZGY6QWx0PiA8L2RjOnRpdGxlPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pk+3yQAAAAQASURBVHja7N3LTRtRFIDhYKUASqCElABrNhEV4BIoJRXgCqJssg4luAMoIR04M2iQUMTDM75zz318vxRZSJEOnvNlbA/YOTscDl+k3G0cAoEn8CTwBJ4EnsCTwBN4EngCT+BJ4Ak8CTyBJ4En8CTwBJ4EnsATeBJ4Ak8CT+BJ4Ak8CTyBJ4En8ASeBJ7Ak8ATeBJ4Ak8CT6X2tdZv/PL65vzh98+/OecNN3+GP/th7rb1uc54by/j23DzONzeZl7+OPd2+Pq+5bngvY9uXMa4lPu18f23/JdWRxA1F7zP0b20Gr53lr86gqi54B2PbjV8nyx/NQRRc8Gbjy45viOXnxxB1FzwlqNLhm/m8pMhiJoL3unoTsa3cPknI4iaC146dIvxnbj8xQii5oKXHt3qr3ZTIpgugu9zzwVvHXSz8U0AriIQTD+R2PWEb9MwOvjAC0MHH3hh6OADLwwdfIV1djgcekH3uu2w3N2R32OKyx0v7eb8atOEJsUr8/G+3uX8NbJi4QWi6xXfeOa+KgXfplN0PT7sPh/z6R9Rf/AKQQdfT/AKRQdfy/AKRwdfi/AqQQdfS/AqQwdfC/AqRQdfzfAqRwdfjfAaQQdfTfAaQwdfDfAaRQdfyfAaRwdfifA6QQdfSfA6QwdfCfA6RQdfJLzO0cEXAQ86+FLg20AHXwS+DXTwReDbQBeKb9crvjkPtU9sfdisD9+Z8P1INPv7AOBixt9PNXfEd7kavOEg7RM+PLSK7mo6TnOfuqSa/ZR57tj4FtFfq57xEj836R3dbaKnLrNmJ37KdPT7kt9q9hu6E7+5uVd097lnl4Ru9uUUZz7oUqBbBA8+6FIcwMU/q+0YH3SR8DrFB10J8DrDB11J8DrBB12J8BrHB13J8BrFB10N8BrDB11N8BrBB12N8CrHB13N8CrFB10L8CrDB11L8CrBB12L8ArHB13L8ArFB10P8ArDB11P8ArBB12P8ILxQdczvCB80BVS6H8b+uog53gDUY/oZt/nLs54Gc980IGXHR904GXHBx142fFBV3BFvLhY4QXHEnQXw81jALrzaW436Io84yU48y1awPShN9vcy5/u511P6IqGtxDfSQuYrnVtcy8/ai54afAlWcBCBCfPjpoL3mn4ki5gJoJks6PmgrcM3yoLOBJB8tlRc8Gbh2/VBXyCYLXZUXPBOw7fQ44FvINg9eVHzc1VsdfxSuvVxeWsy4+aC155+Pa5lx81Fzw118YhEHgCTwJP4EngCTwJPIEngSfwBJ4EnsCTwBN4EngCTwJP4EngCTyBJ4En8CTwBJ4EnsCTwBN4Enj6oMvrm7Mcc3wwo5zxBJ4EnsCTwFO9/RNgAHO1HT6SHdeiAAAAAElFTkSuQmCC";
		byte[] decodedLogo = Base64.decode(base64Logo, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedLogo, 0, decodedLogo.length);
	}
}
