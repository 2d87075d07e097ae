/*
 * Holds one producer's profile, ratings, images, location and products, built from a server JSON
 * object, from a Parcel, or from locally entered values with an empty id and no ratings. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * be changed together. Products travel as a typed list through Product.CREATOR, and location
 * travels as a nested Parcelable. Image and address getters fall back to other fields or to the
 * empty string, while getCoordinates returns null when there is no location.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel.Category;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Producer implements Parcelable {

    /**
     * Android uses this to rebuild Producer instances from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final Creator<Producer> CREATOR = new Creator<Producer>() {
        @Override
        public Producer createFromParcel(Parcel in) {
            return new Producer(in);
        }

        @Override
        public Producer[] newArray(int size) {
            return new Producer[size];
        }
    };

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SITE = "site";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_BASIC_IMAGE = "basic_image";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_RATINGS = "ratings";
    /**
     * The server key is spelled "favourite" while the field is named favorite, so the two must not
     * be aligned by search.
     */
    private static final String KEY_FAVORITE = "favourite";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_LOCATIONS = "locations";
    private static final String KEY_AVG_RATINGS = "avg_rating";
    private static final String KEY_PRODUCTS = "products";
    private static final String KEY_IS_USER = "is_user";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_SAME_USER = "same_user";

    private String id;
    private String name;
    private String email;
    private String site;
    private String phoneNumber;
    private String basicImageUrl;
    private Category category;
    private int ratingsCount;
    private float avgRating;
    private boolean favorite;
    private List<String> images;
    private Location location;
    private List<Product> products;
    private boolean isUser;
    private String productId;
    private boolean sameUser;

    /**
     * A null object leaves every field at its Java default: null strings and lists, zero counts
     * and false flags. Missing keys yield empty strings, 0 or false through the opt methods, and
     * avg_rating defaults to 0 explicitly before the narrowing cast to float.
     */
    public Producer(JSONObject jObj) {
        if (jObj != null) {
            id = jObj.optString(KEY_ID);
            name = jObj.optString(KEY_NAME);
            email = jObj.optString(KEY_EMAIL);
            site = jObj.optString(KEY_SITE);
            phoneNumber = jObj.optString(KEY_PHONE);
            basicImageUrl = jObj.optString(KEY_BASIC_IMAGE);
            // The server sends the category as an integer, which fromValue maps to the enum; a
            // missing key passes 0.
            category = Category.fromValue(jObj.optInt(KEY_CATEGORY));
            ratingsCount = jObj.optInt(KEY_RATINGS);
            avgRating = (float) jObj.optDouble(KEY_AVG_RATINGS, 0);
            favorite = jObj.optBoolean(KEY_FAVORITE);
            images = Utils.parseJsonToList(jObj, KEY_IMAGES, String.class);
            // A Location is constructed here even when the key is absent and optJSONObject returns
            // null.
            location = new Location(jObj.optJSONObject(KEY_LOCATIONS));
            products = Utils.parseJsonToList(jObj, KEY_PRODUCTS, Product.class);
            isUser = jObj.optBoolean(KEY_IS_USER);
            productId = jObj.optString(KEY_PRODUCT_ID);
            sameUser = jObj.optBoolean(KEY_SAME_USER);
        }
    }

    /**
     * Each read must line up with the matching write in writeToParcel; an extra, missing or
     * reordered read shifts every later field.
     */
    public Producer(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        site = in.readString();
        phoneNumber = in.readString();
        basicImageUrl = in.readString();
        // The category was written as its enum constant name, so valueOf restores the same
        // constant; a null or unknown string makes valueOf throw.
        category = Category.valueOf(in.readString());
        ratingsCount = in.readInt();
        avgRating = in.readFloat();
        // Booleans travel as ints, 1 for true and 0 for false, and any positive value reads back
        // as true.
        favorite = in.readInt() > 0;
        images = new ArrayList<>();
        in.readList(images, String.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        products = new ArrayList<>();
        in.readTypedList(products, Product.CREATOR);
        isUser = in.readInt() > 0;
        productId = in.readString();
        sameUser = in.readInt() > 0;
    }

    /**
     * Used for a producer entered locally: id is the empty string, ratings start at 0 and the
     * image and product lists are empty, while favorite and sameUser keep their default false.
     */
    public Producer(String name, String email, String site, String phone,
                    String imageUrl, Category category, Location location,
                    boolean isUser, String productId) {
        this.id = "";
        this.name = name;
        this.email = email;
        this.site = site;
        this.phoneNumber = phone;
        this.basicImageUrl = imageUrl;
        this.category = category;
        ratingsCount = 0;
        avgRating = 0;
        images = new ArrayList<>();
        this.location = location;
        products = new ArrayList<>();
        this.isUser = isUser;
        this.productId = productId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(site);
        dest.writeString(phoneNumber);
        dest.writeString(basicImageUrl);
        // category must be non-null here, because its name() is written and later read back
        // through Category.valueOf.
        dest.writeString(category.name());
        dest.writeInt(ratingsCount);
        dest.writeFloat(avgRating);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeList(images);
        dest.writeParcelable(location, flags);
        // Written as a typed list so the Parcel constructor can rebuild it with Product.CREATOR.
        dest.writeTypedList(products);
        dest.writeInt(isUser ? 1 : 0);
        dest.writeString(productId);
        dest.writeInt(sameUser ? 1 : 0);
    }

    public Category getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public String getId() {
        return id;
    }

    /**
     * Prefers the explicit basic image, then the first entry of images, then the empty string, so
     * callers never receive null. For example, an empty basicImageUrl with images [a, b] returns
     * a.
     */
    public String getBasicImageUrl() {
        if (!TextUtils.isEmpty(basicImageUrl)) {
            return basicImageUrl;
        } else if (images != null && images.size() > 0) {
            return images.get(0);
        } else {
            return "";
        }
    }

    public int getRatingsCount() {
        return ratingsCount;
    }

    /**
     * A stored average of zero or below is replaced by the ratings count, so an average of 0 with
     * 5 ratings returns 5.0.
     */
    public float getAvgRating() {
        return avgRating <= 0 ? ratingsCount : avgRating;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Inserting at index 0 puts the newest image first, and getBasicImageUrl falls back to that
     * entry when no basic image is set.
     */
    public void addImage(String url) {
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(0, url);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Without a location, this and getArea return the empty string and getCoordinates returns
     * null.
     */
    public String getAddress() {
        return location != null ? location.getAddress() : "";
    }

    public String getArea() {
        return location != null ? location.getArea() : "";
    }

    public LatLng getCoordinates() {
        return location != null ? location.getLocation() : null;
    }

    public List<Product> getProducts() {
        return products;
    }

    public boolean isUser() {
        return isUser;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSameUser() {
        return sameUser;
    }

    /**
     * Scans every product without stopping early, so if several share the given id the last match
     * is returned. Null comes back when the list is null or empty, or when the id is null or
     * empty.
     */
    public Product getProduct(String compositeProductId) {
        Product result = null;

        if (products != null && products.size() > 0 && !TextUtils.isEmpty(compositeProductId)) {
            for (Product product : products) {
                if (product.getId().equals(compositeProductId)) {
                    result = product;
                }
            }
        }

        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setBasicImageUrl(String basicImageUrl) {
        this.basicImageUrl = basicImageUrl;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Location getLocation() {
        return location;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
