/*
 * Holds one offer campaign built from a server JSON object, a JSON string or an Android Parcel,
 * and converts it back to JSON or a Parcel. The JSON constructor normalizes the
 * "standard-offer-no-date" category. The parcel read and write methods must keep the same field
 * order. Category checks compare case-insensitively, either against the whole category or against
 * each delimited part.
 */
package ly.warp.sdk.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign implements Parcelable, Serializable {

	/**
	 * Serialization version; changing the fields incompatibly without changing it breaks reading
	 * stored instances.
	 */
	private static final long serialVersionUID = -4754964462459705285L;

	private static final String ACTION = "action";
	private static final String DELIVERED = "delivered";
	private static final String EXPIRES = "expires";
	private static final String MESSAGE = "message";
	private static final String OFFER_CATEGORY = "offer_category";
	private static final String OFFER_MESSAGE = "offer_message";
	private static final String SESSION_UUID = "session_uuid";
	private static final String STARTS = "starts";
	private static final String SUBTITLE = "subtitle";
	private static final String TITLE = "title";
	private static final String SORTING = "sorting";
	private static final String OPENED = "opened";

	private static final String IS_NEW = "is_new";
	private static final String LOGO_URL = "logo_url";
	
	private final int action, sorting, opened;
	private final double delivered, starts;
	/**
	 * expires and offerCategory are not final because the JSON constructor may overwrite them
	 * after reading.
	 */
	private double expires;
	private final String message, offerMessage, sessionUUID, subtitle, title;
	private String offerCategory;
	private final boolean isNew;
	private final String logoUrl;

	public Campaign(String json) throws JSONException {
		// Parses the string first, so malformed JSON throws before any field is set.
		this(new JSONObject(json));
	}

	/**
	 * Missing keys take the opt defaults: "" for strings, 0 or false for ints and booleans, and
	 * 0 for doubles.
	 */
	public Campaign(JSONObject json) {

		logoUrl = json.optString(LOGO_URL);
		delivered = json.optDouble(DELIVERED, 0);
		sessionUUID = json.optString(SESSION_UUID);
		subtitle = json.optString(SUBTITLE);
		starts = json.optDouble(STARTS, 0);
		message = json.optString(MESSAGE);
		opened = json.optInt(OPENED);
		expires = json.optDouble(EXPIRES, 0);

		offerCategory = json.optString(OFFER_CATEGORY);

		// reset invalid expiration date format and category

		if (belongsInCategory("standard-offer-no-date")) {
			// The check must follow the read of offerCategory; it is case-insensitive, so
			// "Standard-Offer-No-Date" also becomes category "standard-offer" with expires 0.
			expires = 0;
			offerCategory = "standard-offer";
		}

		title = json.optString(TITLE);
		action = json.optInt(ACTION);
		offerMessage = json.optString(OFFER_MESSAGE);
		isNew = json.optBoolean(IS_NEW);
		sorting = json.optInt(SORTING);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
	 * value. isNew travels as an int, 1 for true.
	 */
	public Campaign(Parcel source) {
		action = source.readInt();
		delivered = source.readDouble();
		expires = source.readDouble();
		message = source.readString();
		offerCategory = source.readString();
		offerMessage = source.readString();
		sessionUUID = source.readString();
		starts = source.readDouble();
		subtitle = source.readString();
		title = source.readString();
		sorting = source.readInt();
		opened = source.readInt();
		isNew = source.readInt() > 0;
		logoUrl = source.readString();
	}

	public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
		
		@Override
		public Campaign createFromParcel(Parcel source) {
			return new Campaign(source);
		}

		@Override
		public Campaign[] newArray(int size) {
			return new Campaign[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match the Parcel constructor; strings written here may be null when this instance
	 * itself came from a Parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(action);
		dest.writeDouble(delivered);
		dest.writeDouble(expires);
		dest.writeString(message);
		dest.writeString(offerCategory);
		dest.writeString(offerMessage);
		dest.writeString(sessionUUID);
		dest.writeDouble(starts);
		dest.writeString(subtitle);
		dest.writeString(title);
		dest.writeInt(sorting);
		dest.writeInt(opened);
		dest.writeInt(isNew ? 1 : 0);
		dest.writeString(logoUrl);
	}
	
	/**
	 * putOpt skips null strings, and a JSONException is swallowed, returning whatever keys were
	 * already added; expires and offerCategory are written after normalization.
	 */
	public JSONObject toJSONObject() {

		JSONObject jObj = new JSONObject();

		try {
			jObj.putOpt(LOGO_URL, logoUrl);
			jObj.putOpt(ACTION, action);
			jObj.putOpt(DELIVERED, delivered);
			jObj.putOpt(EXPIRES, expires);
			jObj.putOpt(MESSAGE, message);
			jObj.putOpt(OFFER_CATEGORY, offerCategory);
			jObj.putOpt(OFFER_MESSAGE, offerMessage);
			jObj.putOpt(SESSION_UUID, sessionUUID);
			jObj.putOpt(STARTS, starts);
			jObj.putOpt(SUBTITLE, subtitle);
			jObj.putOpt(TITLE, title);
			jObj.putOpt(SORTING, sorting);
			jObj.putOpt(OPENED, opened);
			jObj.putOpt(IS_NEW, isNew);
		} catch (JSONException e) {
		}

		return jObj;
	}
	
	/**
	 * Matches the whole category case-insensitively; a null offerCategory or null argument gives
	 * false.
	 */
	public boolean belongsInCategory(String category) {
		return offerCategory == null ? false : offerCategory
				.equalsIgnoreCase(category);
	}

	/**
	 * The delimiter is a regular expression, as String.split takes it; for example offerCategory
	 * "food,drinks" with delimiter "," matches "Drinks".
	 */
	public boolean belongsInCategory(String category, String delimiter) {
		if(offerCategory != null) {
			String[] categories = offerCategory.split(delimiter);

			for (String eachCategory : categories) {
				if (eachCategory.equalsIgnoreCase(category))
					return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return toJSONObject() != null ? toJSONObject().toString() : null;
	}
	
	/**
	 * Two-space indented JSON, or null if conversion fails.
	 */
	public String toHumanReadableString(){
		String humanReadableString = null;
		try {
			humanReadableString = toJSONObject().toString(2); //Prettified String
		} catch (JSONException e) {
			WarpUtils.warn("Failed converting Campaign JSON object to String", e);
		}
		
		return humanReadableString ;
	}
	
	/**
	 * Getters return values fixed at construction, including the normalized expires and category.
	 */
	public int getAction() {return action;}
	public double getDelivered() {return delivered;}
	public double getExpires() {return expires;}
	public String getMessage() {return message;}
	public String getOfferCategory() {return offerCategory;}
	public String getOfferMessage() {return offerMessage;}
	public String getSessionUUID() {return sessionUUID;}
	public double getStarts() {return starts;}
	public String getSubtitle() {return subtitle;}
	public String getTitle() {return title;}
	public int getSorting()	{return sorting;}

	public int getOpened() {return opened;}
	
	/**
	 * Built from the base URL and session UUID, independent of logoUrl; for sessionUUID "abc" it
	 * ends in "/api/session/logo/abc".
	 */
	public String getImageUrl() {return WarpConstants.getBaseUrl() + "/api/session/logo/" + sessionUUID;}
	public boolean getIsNew() {return isNew;}
	public String getLogoUrl() {return logoUrl;}

}
