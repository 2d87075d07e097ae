/*
 * Collects the fields for creating or updating a producer and serializes them into a JSON object
 * for a request body. The id-bearing constructor delegates to the other and then sets id. toJson
 * writes only non-empty strings, a nested location when present, and the is_user flag.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProducerRequest {
    private static final String KEY_ID = "producer_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SITE = "site";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_IS_USER = "is_user";

    private String id, name, email, site, phone, category, imageUrl, userEmail, productId;
    private Location location;
    private boolean isUser;

    /**
     * userEmail comes right after id here, while the producer's own email comes later. Both are
     * Strings, so swapping them compiles without error.
     */
    public AddProducerRequest(String id, String userEmail, String name, String phone, String category, String imageUrl, String email, String site, Location location, String productId, boolean isUser) {
        this(userEmail, name, phone, category, imageUrl, email, site, location, productId, isUser);
        this.id = id;
    }

    /**
     * Leaves id null, so toJson omits producer_id for objects built this way.
     */
    public AddProducerRequest(String userEmail, String name, String phone, String category, String imageUrl, String email, String site, Location location, String productId, boolean isUser) {
        this.name = name;
        this.isUser = isUser;
        this.email = email;
        this.site = site;
        this.phone = phone;
        this.category = category;
        this.imageUrl = imageUrl;
        this.userEmail = userEmail;
        this.location = location;
        this.productId = productId;
    }

    public JSONObject toJson() {
        final JSONObject jObj = new JSONObject();
        try {
            // TextUtils.isEmpty skips both null and "" values, so an absent field produces no key
            // at all rather than an empty string.
            if (!TextUtils.isEmpty(id))
                jObj.putOpt(KEY_ID, id);
            if (!TextUtils.isEmpty(name))
                jObj.putOpt(KEY_NAME, name);
            if (!TextUtils.isEmpty(email))
                jObj.putOpt(KEY_EMAIL, email);
            if (!TextUtils.isEmpty(site))
                jObj.putOpt(KEY_SITE, site);
            if (!TextUtils.isEmpty(phone))
                jObj.putOpt(KEY_PHONE, phone);
            if (!TextUtils.isEmpty(category))
                jObj.putOpt(KEY_CATEGORY, category);
            if (!TextUtils.isEmpty(imageUrl))
                jObj.putOpt(KEY_IMAGE_URL, imageUrl);
            if (!TextUtils.isEmpty(userEmail))
                jObj.putOpt(KEY_USER_EMAIL, userEmail);
            // The nested object comes from Location.toJson and is placed under the key location.
            if (location != null)
                jObj.put(KEY_LOCATION, location.toJson());
            if (!TextUtils.isEmpty(productId))
                jObj.put(KEY_PRODUCT_ID, productId);
            // Written even when false, so is_user is present in every object that gets this far,
            // unlike the string fields.
            jObj.putOpt(KEY_IS_USER, isUser);
        } catch (JSONException e) {
            // A JSONException stops filling at the failing key. The partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return jObj;
    }
}
