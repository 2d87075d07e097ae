/*
 * Describes one get_inbox request with at most one filter, made through static factories that pair
 * a fixed filter name with a caller value. It serializes to request JSON and derives a SHA-256
 * signature from the name and value. Equality and hashing are defined over those same two fields.
 */
package ly.warp.sdk.io.models;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class WarplyInboxRequest {

	private static final String FILTER_MESSAGE = "message";
	private static final String FILTER_UUID = "session_uuid";
	private static final String FILTER_OFFER_MESSAGE = "offer_message";
	private static final String FILTER_OFFER_CATEGORY = "offer_category";
	private static final String FILTER_SORTING = "sorting";

	private final String KEY_ACTION = "action";
	private final String KEY_FILTER = "filter";
	private final String KEY_FILTER_VALUE = "value";

	private final String ACTION_GET_INBOX = "get_inbox";

	private String mFilterName, mFilterValue;

	/**
	 * Private, so every instance comes from a factory with a known filter name; the name is never
	 * null, which equals and hashCode rely on.
	 */
	private WarplyInboxRequest(String filterName, String filterValue) {
		mFilterName = filterName;
		mFilterValue = filterValue;
	}

	/**
	 * Filter names compare exactly, values through TextUtils.equals, which treats two nulls as
	 * equal.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equal = true;
		if (object instanceof WarplyInboxRequest) {
			final WarplyInboxRequest other = (WarplyInboxRequest) object;
			if (other != this) {
				if (other == null) {
					equal = false;
				} else if (!mFilterName.equals(other.mFilterName)) {
					equal = false;
				} else if (!TextUtils.equals(mFilterValue, other.mFilterValue)) {
					equal = false;
				}
			}
		} else {
			equal = false;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Combines the rotated name hash with the value hash, a null value counting as 0, so equal
		// requests always hash alike.
		return WarpUtils.uintRotate(mFilterName.hashCode(), (WarpUtils.uintBit() / 2))
				^ (mFilterValue == null ? 0 : mFilterValue.hashCode());
	}

	public static WarplyInboxRequest addDefault() {
		// Empty name and value mean toJson adds no filter keys, giving just
		// {"action":"get_inbox"}.
		return new WarplyInboxRequest("", "");
	}

	public static WarplyInboxRequest addMessageFilter(String message) {
		return new WarplyInboxRequest(FILTER_MESSAGE, message);
	}

	public static WarplyInboxRequest addUuidFilter(String uuid) {
		return new WarplyInboxRequest(FILTER_UUID, uuid);
	}

	public static WarplyInboxRequest addOfferMessageFilter(String offerMessage) {
		return new WarplyInboxRequest(FILTER_OFFER_MESSAGE, offerMessage);
	}

	public static WarplyInboxRequest addOfferCategoryFilter(
			String offerCategory) {
		return new WarplyInboxRequest(FILTER_OFFER_CATEGORY, offerCategory);
	}

	public static WarplyInboxRequest addSortingFilter(String sorting) {
		return new WarplyInboxRequest(FILTER_SORTING, sorting);
	}

	public JSONObject toJson() {
		// Empty or null name or value are omitted; addUuidFilter("abc") gives
		// {"action":"get_inbox","filter":"session_uuid","value":"abc"}.
		final JSONObject offersJsonObject = new JSONObject();

		try {
			offersJsonObject.putOpt(KEY_ACTION, ACTION_GET_INBOX);
			if (!TextUtils.isEmpty(mFilterName))
				offersJsonObject.putOpt(KEY_FILTER, mFilterName);
			if (!TextUtils.isEmpty(mFilterValue))
				offersJsonObject.putOpt(KEY_FILTER_VALUE, mFilterValue);

		} catch (final JSONException e) {
			if(WarpConstants.DEBUG) e.printStackTrace(); //Don't throw exception here
		}

		return offersJsonObject;
	}

	public String getSignature() {
		// No separator between name and value; addUuidFilter("abc") hashes "session_uuidabc", and
		// a null value is appended as "null".
		final String signature = mFilterName + mFilterValue;

		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(signature.getBytes("UTF-8"));

			return Base64.encodeToString(digest, Base64.NO_WRAP);

		} catch (final NullPointerException e) {
			e.printStackTrace();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when hashing fails, returning the unhashed concatenation.
		return signature;
	}

}
