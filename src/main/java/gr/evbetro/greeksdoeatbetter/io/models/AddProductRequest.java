/*
 * Holds the fields for submitting a product and serializes them into a JSON object. Null or empty
 * strings are left out, and the location is nested when present. The constructor that takes an id
 * delegates to the other and then sets id, which toJson writes as product_id.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProductRequest {
    private static final String KEY_ID = "product_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_LABELS = "labels";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_LOCATION = "location";

    /**
     * labels is one string and is sent as it is, not as a JSON array.
     */
    private String id, name, category, labels, imageUrl, userEmail;
    private Location location;

    /**
     * userEmail precedes name in both constructors. All of these are Strings, so a swapped
     * argument compiles without error.
     */
    public AddProductRequest(String id, String userEmail, String name, String category, String labels, String imageUrl, Location location) {
        this(userEmail, name, category, labels, imageUrl, location);
        this.id = id;
    }

    public AddProductRequest(String userEmail, String name, String category, String labels, String imageUrl, Location location) {
        this.name = name;
        this.category = category;
        this.labels = labels;
        this.imageUrl = imageUrl;
        this.userEmail = userEmail;
        this.location = location;
    }

    public JSONObject toJson() {
        final JSONObject jObj = new JSONObject();
        try {
            // TextUtils.isEmpty skips both null and "", so a missing id, e.g. from the shorter
            // constructor, leaves product_id out entirely.
            if (!TextUtils.isEmpty(id))
                jObj.putOpt(KEY_ID, id);
            if (!TextUtils.isEmpty(name))
                jObj.putOpt(KEY_NAME, name);
            if (!TextUtils.isEmpty(category))
                jObj.putOpt(KEY_CATEGORY, category);
            if (!TextUtils.isEmpty(labels))
                jObj.putOpt(KEY_LABELS, labels);
            if (!TextUtils.isEmpty(imageUrl))
                jObj.putOpt(KEY_IMAGE_URL, imageUrl);
            if (!TextUtils.isEmpty(userEmail))
                jObj.putOpt(KEY_USER_EMAIL, userEmail);
            if (location != null) {
                jObj.putOpt(KEY_LOCATION, location.toJson());
            }
        } catch (JSONException e) {
            // A JSONException is only printed. The object built up to the failing key is returned.
            e.printStackTrace();
        }
        return jObj;
    }
}
