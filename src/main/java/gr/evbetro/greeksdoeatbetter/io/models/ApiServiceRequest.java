/*
 * Builds the JSON body for requests to the API server. Callers chain Builder setters, call build()
 * to copy every builder field into a new ApiServiceRequest, then call toJson() to serialize it.
 * toJson adds a key only for fields that carry a value, so a request holds just the keys its
 * setters filled in. Some setters fill several fields at once, such as an image upload setting
 * name, data and entity, or a comment setting user email, text and rating. Several key constants
 * share one JSON name, so fields that map to the same name overwrite each other in the order
 * toJson writes them.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the JSON structure to communicate with API server
 */

public class ApiServiceRequest {

	private static final String KEY_EMAIL = "email";
	private static final String KEY_USER_EMAIL = "user_email";
	private static final String KEY_FROM_EMAIL = "from_email";
	private static final String KEY_TO_EMAIL = "to_email";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_LOGIN_USER_EMAIL = "login_user_email";
	private static final String KEY_IMAGE_FILE_NAME = "filename";
	private static final String KEY_IMAGE_BASE64 = "file";
	private static final String KEY_IMAGE_ENTITY = "entity";
	private static final String KEY_IMAGE_ENTITY_ID = "entity_id";
	private static final String KEY_PRODUCT_ID = "product_id";
	private static final String KEY_PRODUCER_ID = "producer_id";
	private static final String KEY_INPUT = "input";
	/**
	 * KEY_INPUT and KEY_SEARCH_INPUT are the same string "input", so the searchInput and input
	 * fields both land on one JSON key.
	 */
	private static final String KEY_SEARCH_INPUT = "input";
	private static final String KEY_COMMENT = "text";
	private static final String KEY_RATING = "rating";
	private static final String KEY_START_PAGE_INDEX = "start";
	private static final String KEY_END_PAGE_INDEX = "end";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_CONF_TOKEN = "confToken";
	private static final String KEY_NEW_PASSWORD = "newPassword";
	private static final String KEY_COMMENT_ID = "comment_id";
	/**
	 * Equal to KEY_COMMENT ("text"), so comment and commentText share one JSON key.
	 */
	private static final String KEY_COMMENT_TEXT = "text";


	private static final String KEY_FOLLOW = "follow";
	private static final String KEY_FACEBOOK_FRIENDS_IDS = "facebook_ids";



	/**
	 * These three are values, not keys: the image setters store one of them in imageEntity, which
	 * toJson sends under "entity".
	 */
	private static final String KEY_USER_ENTITY = "user";
	private static final String KEY_PRODUCT_ENTITY = "product";
	private static final String KEY_PRODUCER_ENTITY = "producer";
	private String email;
	private String userEmail;
	private String fromEmail;
	private  String toEmail;
	private  String password;
	private  String imageFileName;
	private  String imageBase64Data;
	private  String imageEntity;
	private  String imageEntityId;
	private  String productId;
	private  String searchInput;
	private  String input;
	private  String producerId;
	private  String commentUserEmail;
	private  String comment;
	private  String rating;
	/**
	 * -1 means unset. toJson skips an index equal to -1 but sends 0 and every other value.
	 */
	private  int startPageIndex;
	private  int endPageIndex;
	private JSONObject location;
	private  String loginUserEmail;

	private  String confToken;
	private  String newPassword;
	private  String commentId;
	private  String commentText;


	/**
	 * Only true is sent, as the string "True". false adds no key at all, so a request cannot carry
	 * an explicit false.
	 */
	private  boolean follow;
	private  ArrayList<String> facebookFriendsIds;

	/**
	 * Copies each builder field by plain assignment. The friend id list and the location object
	 * are therefore shared references, and changes made to them after build() show up when
	 * toJson() runs.
	 */
	private ApiServiceRequest(Builder builder) {
		this.email = builder.email;
		this.userEmail = builder.userEmail;
		this.fromEmail = builder.fromEmail;
		this.toEmail = builder.toEmail;
		this.password = builder.password;
		this.imageFileName = builder.imageFileName;
		this.imageBase64Data = builder.imageBase64Data;
		this.imageEntity = builder.imageEntity;
		this.imageEntityId = builder.imageEntityId;
		this.searchInput = builder.searchInput;
		this.commentUserEmail = builder.commentUserEmail;
		this.productId = builder.productId;
		this.producerId = builder.producerId;
		this.comment = builder.comment;
		this.rating = builder.rating;
		this.location = builder.location;
		this.startPageIndex = builder.startPageIndex;
		this.endPageIndex = builder.endPageIndex;
		this.follow = builder.follow;
		this.facebookFriendsIds = builder.facebookFriendsIds;
		this.loginUserEmail = builder.loginUserEmail;
		this.confToken = builder.confToken;
		this.newPassword = builder.newPassword;
		this.input = builder.input;
		this.commentId = builder.commentId;
		this.commentText = builder.commentText;
	}


	/**
	 * This method return a serialized JSON with all Api REST Request data
	 *
	 * @return Serialized JSON
	 */
	public JSONObject toJson() {
		// Fields are checked in a fixed order. Where two fields map to the same key, the later put
		// replaces the earlier value. TextUtils.isEmpty is true for both null and "", so neither
		// is ever sent.
		JSONObject jObj = new JSONObject();
		try {

			if (!TextUtils.isEmpty(email)) {
				jObj.putOpt(KEY_EMAIL, email);
			}
			if (!TextUtils.isEmpty(userEmail)) {
				jObj.putOpt(KEY_USER_EMAIL, userEmail);
			}
			if (!TextUtils.isEmpty(fromEmail)) {
				jObj.putOpt(KEY_FROM_EMAIL, fromEmail);
			}
			if (!TextUtils.isEmpty(toEmail)) {
				jObj.putOpt(KEY_TO_EMAIL, toEmail);
			}
			if (!TextUtils.isEmpty(password)) {
				jObj.putOpt(KEY_PASSWORD, password);
			}
			if (!TextUtils.isEmpty(imageFileName)) {
				jObj.putOpt(KEY_IMAGE_FILE_NAME, imageFileName);
			}
			if (!TextUtils.isEmpty(imageBase64Data)) {
				jObj.putOpt(KEY_IMAGE_BASE64, imageBase64Data);
			}
			if (!TextUtils.isEmpty(imageEntity)) {
				jObj.putOpt(KEY_IMAGE_ENTITY, imageEntity);
			}
			if (!TextUtils.isEmpty(imageEntityId)) {
				jObj.putOpt(KEY_IMAGE_ENTITY_ID, imageEntityId);
			}
			// searchInput is written under "input" here, but a non-empty input written further
			// down replaces it. For example, searchInput "feta" with input "olive" yields "input":
			// "olive".
			if (!TextUtils.isEmpty(searchInput)) {
				jObj.putOpt(KEY_SEARCH_INPUT, searchInput);
			}
			// commentUserEmail shares the "user_email" key with userEmail and is written after it,
			// so it wins when both are set.
			if (!TextUtils.isEmpty(commentUserEmail)) {
				jObj.putOpt(KEY_USER_EMAIL, commentUserEmail);
			}
			if (!TextUtils.isEmpty(productId)) {
				jObj.putOpt(KEY_PRODUCT_ID, productId);
			}
			if (!TextUtils.isEmpty(producerId)) {
				jObj.putOpt(KEY_PRODUCER_ID, producerId);
			}
			if (!TextUtils.isEmpty(comment)) {
				jObj.putOpt(KEY_COMMENT, comment);
			}
			if (!TextUtils.isEmpty(rating)) {
				jObj.putOpt(KEY_RATING, rating);
			}
			if (startPageIndex != -1) {
				jObj.putOpt(KEY_START_PAGE_INDEX, startPageIndex);
			}
			if (endPageIndex != -1) {
				jObj.putOpt(KEY_END_PAGE_INDEX, endPageIndex);
			}
			if (follow) {
				jObj.putOpt(KEY_FOLLOW, "True");
			}
			// A null or empty list adds no key. Otherwise the list is copied into a new JSONArray
			// of strings at this moment.
			if (facebookFriendsIds != null && facebookFriendsIds.size() != 0) {
				jObj.put(KEY_FACEBOOK_FRIENDS_IDS, new JSONArray(facebookFriendsIds));
			}
			if (!TextUtils.isEmpty(loginUserEmail)) {
				jObj.put(KEY_LOGIN_USER_EMAIL, loginUserEmail);
			}
			// The location object is nested as given, carrying whatever keys the caller put in it.
			if (location != null) {
				jObj.put(KEY_LOCATION, location);
			}
			if (!TextUtils.isEmpty(confToken)) {
				jObj.put(KEY_CONF_TOKEN, confToken);
			}
			if (!TextUtils.isEmpty(newPassword)) {
				jObj.put(KEY_NEW_PASSWORD, newPassword);
			}
			if (!TextUtils.isEmpty(input)) {
				jObj.put(KEY_INPUT, input);
			}
			if (!TextUtils.isEmpty(commentId)) {
				jObj.put(KEY_COMMENT_ID, commentId);
			}
			// commentText writes "text" after comment did, so it replaces the comment body when
			// both are set.
			if (!TextUtils.isEmpty(commentText)) {
				jObj.put(KEY_COMMENT_TEXT, commentText);
			}
			if (!TextUtils.isEmpty(rating)) {
				jObj.put(KEY_RATING, rating);
			}
		} catch (JSONException e) {
			// A JSONException is only printed. The method still returns the object with whatever
			// keys were added before the failure, never null.
			e.printStackTrace();
		}

		return jObj;
	}

	/**
	 * This Builder is used for the construction of ApiServiceRequest instances
	 */
	public static class Builder {
		private String email;
		private String userEmail;
		private String fromEmail;
		private String toEmail;
		private String password;
		private String imageFileName;
		private String imageBase64Data;
		private String imageEntity;
		private String imageEntityId;
		private String productId;
		private String input;
		private String searchInput;
		private String producerId;
		private String commentUserEmail;
		private String comment;
		private String rating;
		/**
		 * Both indices default to -1, the value toJson treats as unset, so a builder that never
		 * calls the page setters sends no paging keys.
		 */
		private int startPageIndex = -1;
		private int endPageIndex = -1;
		private boolean follow;
		private ArrayList<String> facebookFriendsIds;
		private String loginUserEmail;
		private JSONObject location;
		private String confToken;
		private String newPassword;
		private String commentId;
		private String commentText;

		public Builder() {
		}

		/**
		 * Each call builds a new request from the builder's current state, so one builder can
		 * yield several requests. Later setter calls do not affect a request already built, except
		 * through the shared list and location objects.
		 */
		public ApiServiceRequest build() {
			return new ApiServiceRequest(this);
		}

		public Builder setEmail(String email) {
			this.email = email;
			return this;
		}

		public Builder setUserEmail(String userEmail) {
			this.userEmail = userEmail;
			return this;
		}

		public Builder setLoginUserEmail(String loginUserEmail) {
			this.loginUserEmail = loginUserEmail;
			return this;
		}

		public Builder setFromEmail(String fromEmail) {
			this.fromEmail = fromEmail;
			return this;
		}

		public Builder setToEmail(String toEmail) {
			this.toEmail = toEmail;
			return this;
		}

		public Builder setPassword(String password) {
			this.password = password;
			return this;
		}

		/**
		 * Private helper shared by the three image setters. It sets only the file name and data
		 * and leaves the entity fields to its callers.
		 */
		private void setUploadImage(String fileName, String encodedImageData) {
			this.imageFileName = fileName;
			this.imageBase64Data = encodedImageData;
		}

		/**
		 * Sets no entity id. If a product or producer image was set on this builder earlier, that
		 * id stays in imageEntityId and is still sent.
		 */
		public Builder setUserLogoImage(String fileName, String encodedImageData) {
			this.imageEntity = KEY_USER_ENTITY;
			setUploadImage(fileName, encodedImageData);
			return this;
		}

		/**
		 * The last image setter called decides the entity, because each one overwrites
		 * imageEntity, imageFileName and imageBase64Data.
		 */
		public Builder setProductImage(String fileName, String encodedImageData, String productId) {
			this.imageEntity = KEY_PRODUCT_ENTITY;
			this.imageEntityId = productId;
			setUploadImage(fileName, encodedImageData);
			return this;
		}

		public Builder setProducerImage(String fileName, String encodedImageData, String producerId) {
			this.imageEntity = KEY_PRODUCER_ENTITY;
			this.imageEntityId = producerId;
			setUploadImage(fileName, encodedImageData);
			return this;
		}

		/**
		 * Stores the rating as text via String.valueOf, so 4f becomes "4.0" and 3.5f becomes
		 * "3.5".
		 */
		private void setComment(String userEmail, String text, float rating) {
			this.commentUserEmail = userEmail;
			this.comment = text;
			this.rating = String.valueOf(rating);
		}

		/**
		 * productId is the same field that setProductId writes, so whichever of the two runs last
		 * decides the value.
		 */
		public Builder setProductComment(String userEmail, String productId, String text, float rating) {
			this.productId = productId;
			setComment(userEmail, text, rating);
			return this;
		}

		public Builder setProducerComment(String userEmail, String producerId, String text, float rating) {
			this.producerId = producerId;
			setComment(userEmail, text, rating);
			return this;
		}

		public Builder setProductId(String productId) {
			this.productId = productId;
			return this;
		}

		public Builder setProducerId(String producerId) {
			this.producerId = producerId;
			return this;
		}

		/**
		 * Passing -1 here has the same effect as never calling it: toJson omits the key.
		 */
		public Builder setStartPageIndex(int startPageIndex) {
			this.startPageIndex = startPageIndex;
			return this;
		}

		public Builder setEndPageIndex(int endPageIndex) {
			this.endPageIndex = endPageIndex;
			return this;
		}

		public Builder setInput(String input) {
			this.input = input;
			return this;
		}

		public Builder setSearchInput(String searchInput) {
			this.searchInput = searchInput;
			return this;
		}

		public Builder setFollow(boolean follow) {
			this.follow = follow;
			return this;
		}

		/**
		 * The list is kept by reference, not copied, until toJson turns it into a JSONArray.
		 */
		public Builder setFacebookFriendsIds(ArrayList<String> facebookFriendsIds) {
			this.facebookFriendsIds = facebookFriendsIds;
			return this;
		}

		public Builder setLocation(JSONObject location) {
			this.location = location;
			return this;
		}

		public Builder setConfToken(String confToken) {
			this.confToken = confToken;
			return this;
		}

		public Builder setNewPassword(String newPassword) {
			this.newPassword = newPassword;
			return this;
		}

		public Builder setCommentId(String commentId) {
			this.commentId = commentId;
			return this;
		}


		public Builder setCommentText(String commentText) {
			this.commentText = commentText;
			return this;
		}

		/**
		 * Writes the same field as the comment setters, so it replaces their rating or is replaced
		 * by it, depending on call order.
		 */
		public Builder setRating(float rating) {
			this.rating = String.valueOf(rating);
			return this;
		}
	}
}
