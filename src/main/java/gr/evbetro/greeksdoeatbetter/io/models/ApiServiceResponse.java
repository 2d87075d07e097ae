package gr.evbetro.greeksdoeatbetter.io.models;

import android.util.SparseArray;

import gr.evbetro.greeksdoeatbetter.io.rest.exceptions.ApiServerSideException;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the JSON structure to communicate with API server
 */

public class ApiServiceResponse {

	private static final String KEY_STATUS = "status";
	private static final String KEY_RESPONSE_MESSAGE = "responseMessage";
	private static final String KEY_PAYLOAD = "payload";
	private static final String KEY_FOLLOWERS = "followers";
	private static final String KEY_FOLLOWING = "following";
	private static final String KEY_URL = "url";
	private static final String KEY_PRODUCTS = "products";
	private int status;
	private String responseMessage;
	private JSONObject responseJson;

	public ApiServiceResponse(String response) {
		try {
			this.responseJson = new JSONObject(response);
			this.responseMessage = responseJson.optString(KEY_RESPONSE_MESSAGE);
			// optInt yields 0 when status is missing or not numeric, which isSuccess treats as
			// failure.
			this.status = responseJson.optInt(KEY_STATUS);
		} catch (JSONException e) {
			// On unparsable text the status stays 0 and responseMessage stays null. The empty
			// object lets later opt lookups run without a null reference, and isSuccess then
			// throws.
			e.printStackTrace();
			this.responseJson = new JSONObject();
		}
	}

	/**
	 * Only status 1 counts as success, and any other value throws. This method therefore never
	 * returns false, and the parse methods return null only when the payload is missing or of the
	 * wrong JSON type.
	 */
	public boolean isSuccess() throws ApiServerSideException {
		if (this.status != 1) {
			throw new ApiServerSideException(this);
		}
		return true;
	}

	// Getters
	public int getStatus() {
		return this.status;
	}

	public String getResponseMessage() {
		return this.responseMessage;
	}

	//payload parsers


	/**
	 * Checks Success and if true gets Login User Data from parsing payload
	 *
	 * @return LoginUserData instance if success , else null
	 */
	public LoginUserData parseLoginUserData() throws ApiServerSideException {
		LoginUserData user = null;
		if (isSuccess()) {
			JSONObject payload = this.responseJson.optJSONObject(KEY_PAYLOAD);
			if (payload != null) {
				user = new LoginUserData(payload);
			}
		}
		return user;
	}

	/**
	 * Checks Success and if true gets from response payload the image url
	 * @return The image url, else null
	 */
	public String parseImageUrl() throws ApiServerSideException {
		String imageUrl = null;
		if (isSuccess()) {
			JSONArray payload = this.responseJson.optJSONArray(KEY_PAYLOAD);
			if (payload != null) {
				// Only the url of the first object in the payload array is read.
				imageUrl = payload.optJSONObject(0).optString(KEY_URL);
			}
		}
		return imageUrl;
	}

	/**
	 * Checks Success and if true gets from response payload the product
	 *
	 * @return List<Product> instance if success , else null
	 */
	public List<Product> parseProducts() throws ApiServerSideException {
		if (isSuccess()) {
			return Utils.parseJsonToList(this.responseJson, KEY_PAYLOAD, Product.class);
		}
		return null;
	}

	/**
	 * Checks Success and if true gets from response payload the producers
	 *
	 * @return List<Producer> instance if success , else null
	 */
	public List<Producer> parseProducers() throws ApiServerSideException {
		if (isSuccess()) {
			return Utils.parseJsonToList(this.responseJson, KEY_PAYLOAD, Producer.class);
		}
		return null;
	}

	public Product parseProduct() throws ApiServerSideException {
		Product product = null;
		if (isSuccess()) {
			JSONObject payload = this.responseJson.optJSONObject(KEY_PAYLOAD);
			if (payload != null) {
				product = new Product(payload);
			}
		}
		return product;
	}

	public Producer parseProducer() throws ApiServerSideException {
		Producer producer = null;
		if (isSuccess()) {
			JSONObject payload = this.responseJson.optJSONObject(KEY_PAYLOAD);
			if (payload != null) {
				producer = new Producer(payload);
			}
		}

		return producer;
	}

	/**
	 * Checks Success and if true gets from response payload the feed
	 *
	 * @return List<FeedItem> instance if success , else null
	 */
	public List<FeedItem> parseFeed() throws ApiServerSideException {
		if (isSuccess()) {
			return Utils.parseJsonToList(this.responseJson, KEY_PAYLOAD, FeedItem.class);
		}
		return null;
	}

	public User parseUser() throws ApiServerSideException {
		User user = null;
		if (isSuccess()) {
			JSONObject payload = this.responseJson.optJSONObject(KEY_PAYLOAD);
			if (payload != null) {
				user = new User(payload);
			}
		}
		return user;
	}

	public List<User> parseUsers() throws ApiServerSideException {
		if (isSuccess()) {
			return Utils.parseJsonToList(this.responseJson, KEY_PAYLOAD, User.class);
		}
		return null;
	}

	public SparseArray<List<User>> parseFollowers() throws ApiServerSideException {
		SparseArray<List<User>> results = null;
		if (isSuccess()) {
			results = new SparseArray<>();
			JSONObject payload = this.responseJson.optJSONObject(KEY_PAYLOAD);
			if (payload != null) {
				List<User> followers = Utils.parseJsonToList(payload, KEY_FOLLOWERS, User.class);
				List<User> following = Utils.parseJsonToList(payload, KEY_FOLLOWING, User.class);
				// Index 0 holds the followers and index 1 the users being followed. Unless both
				// lists parse, the result is an empty array rather than null.
				if (followers != null && following != null) {
					results.put(0, followers);
					results.put(1, following);
				}
			}
		}
		return results;
	}

	public List<ProductAutocomplete> parseAutocompleteProducts() throws ApiServerSideException {
		// Here the payload is an object whose "products" field holds the suggestions. It is read
		// before the status check, and the check still decides whether it is used.
		JSONObject payload = this.responseJson.optJSONObject(KEY_PAYLOAD);
		if (isSuccess()) {
			return Utils.parseJsonToList(payload, KEY_PRODUCTS, ProductAutocomplete.class);
		}
		return null;
	}
}
