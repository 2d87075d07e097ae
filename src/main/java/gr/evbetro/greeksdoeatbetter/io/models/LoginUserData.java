/*
 * Holds a user's profile fields, read from server JSON or set one by one, and serialises them back
 * to JSON. The JSON constructor reads only the profile text and sex; categories and password come
 * only through setters and appear only in toJson. isFilled decides whether the required fields are
 * present. getLogo shows the profile image in an ImageView, or a default image when there is no
 * URL.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import gr.evbetro.greeksdoeatbetter.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserData {
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_NAME = "name";
    /**
     * The address is exchanged under the location key, not an address key.
     */
    private static final String KEY_ADDRESS = "location";
    private static final String KEY_LOGO_URL = "image_url";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SEX = "sex";
    private static final String KEY_CATEGORIES = "categories";
    private String surname;
    private String name;
    private String address;
    private String logoUrl;
    private String description;
    private String email;
    private User.Sex sex;
    @Nullable
    private CategoryModel.Category[] categories;
    @Nullable
    private String password;

    public LoginUserData() {
    }

    public LoginUserData(JSONObject json) {
        if (json != null) {
            surname = json.optString(KEY_SURNAME);
            name = json.optString(KEY_NAME);
            address = json.optString(KEY_ADDRESS);
            logoUrl = json.optString(KEY_LOGO_URL);
            description = json.optString(KEY_DESCRIPTION);
            email = json.optString(KEY_EMAIL);
            sex = User.Sex.fromValue(json.optString(KEY_SEX));
        }
    }

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.putOpt(KEY_NAME, name);
            jObj.putOpt(KEY_SURNAME, surname);
            jObj.putOpt(KEY_ADDRESS, address);
            jObj.putOpt(KEY_LOGO_URL, logoUrl);
            jObj.putOpt(KEY_DESCRIPTION, description);
            jObj.putOpt(KEY_EMAIL, email);
            // sex must be set before calling, because its value is read directly and a
            // NullPointerException would not be caught by the JSONException handler below.
            jObj.putOpt(KEY_SEX, sex.getValue());
            // The categories key is always written, as an empty array when categories is null or
            // empty; for example BAKERY and WINE give [3, 14].
            JSONArray categoriesJson = new JSONArray();
            if (categories != null && categories.length > 0) {
                for (int i = 0; i < categories.length; i++) {
                    categoriesJson.put(categories[i].getId());
                }
            }
            jObj.putOpt(KEY_CATEGORIES, categoriesJson);
            // put with a null value removes the key, so no password field is sent when none was
            // set.
            jObj.put(KEY_PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * Logo, description, categories and password are optional; the other four text fields must be
     * non-empty and sex must be set.
     */
    public boolean isFilled() {
        return !TextUtils.isEmpty(surname) &&
                !TextUtils.isEmpty(name) &&
                !TextUtils.isEmpty(address) &&
                !TextUtils.isEmpty(email) &&
                sex != null;
    }

    public void getLogo(ImageView iv) {
        if (!TextUtils.isEmpty(logoUrl)) {
            // Caches in memory but not on disk, and keeps the view's current image shown until the
            // new one arrives.
            ImageLoader.getInstance().displayImage(logoUrl, iv, new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(false).build());
        } else {
            // A null or empty URL shows the bundled default profile image.
            iv.setImageResource(R.drawable.default_profile);
        }
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSex(User.Sex sex) {
        this.sex = sex;
    }

    public void setCategories(CategoryModel.Category[] categories) {
        this.categories = categories;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
