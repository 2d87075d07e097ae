/*
 * Holds one product with its category, images, ratings and a list of locations, filled from a
 * server JSON object, from a Parcel, or from local values for a product that has no id yet. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them. Image and
 * address getters fall back to the empty string instead of null.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Product implements Parcelable {

    private static final String KEY_CATEGORY = "category";
    private static final String KEY_NAME = "name";
    private static final String KEY_BASIC_IMAGE = "basic_image";
    private static final String KEY_ID = "id";
    private static final String KEY_RATINGS = "ratings";
    private static final String KEY_AVG_RATINGS = "avg_rating";
    private static final String KEY_FAVORITE = "favourite";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_LOCATIONS = "locations";
    private static final String KEY_SAME_USER = "same_user";

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    private CategoryModel.Category category;
    private String name;
    private String basicImageUrl;
    private String id;
    private int ratingsCount;
    private float avgRating;
    private boolean favorite;
    private List<String> images;
    private List<Location> location;
    private boolean sameUser;

    /**
     * A null object leaves all fields at their defaults. Missing keys become empty strings, 0 or
     * false, and the category integer is mapped through fromValue.
     */
    public Product(JSONObject jObj) {
        if (jObj != null) {
            category = CategoryModel.Category.fromValue(jObj.optInt(KEY_CATEGORY));
            name = jObj.optString(KEY_NAME);
            basicImageUrl = jObj.optString(KEY_BASIC_IMAGE);
            id = jObj.optString(KEY_ID);
            ratingsCount = jObj.optInt(KEY_RATINGS);
            avgRating = (float) jObj.optDouble(KEY_AVG_RATINGS, 0);
            favorite = jObj.optBoolean(KEY_FAVORITE);
            images = Utils.parseJsonToList(jObj, KEY_IMAGES, String.class);
            // Unlike Producer, which keeps a single Location, a product keeps the whole locations
            // array as a list.
            location = Utils.parseJsonToList(jObj, KEY_LOCATIONS, Location.class);
            sameUser = jObj.optBoolean(KEY_SAME_USER);
        }
    }

    /**
     * Reads must follow writeToParcel field by field; the category comes first because it is
     * written first, by enum name.
     */
    public Product(Parcel in) {
        category = CategoryModel.Category.valueOf(in.readString());
        name = in.readString();
        basicImageUrl = in.readString();
        id = in.readString();
        ratingsCount = in.readInt();
        avgRating = in.readFloat();
        favorite = in.readInt() > 0;
        images = new ArrayList<>();
        in.readList(images, String.class.getClassLoader());
        location = new ArrayList<>();
        in.readList(location, Location.class.getClassLoader());
        sameUser = in.readInt() > 0;
    }

    /**
     * A new product has a null id, zero ratings, empty images, and a location list that holds
     * exactly the given location.
     */
    public Product(CategoryModel.Category category, String name, String imageUrl, Location location) {
        this.category = category;
        this.name = name;
        basicImageUrl = imageUrl;
        this.id = null;
        this.ratingsCount = 0;
        this.avgRating = 0;
        this.location = new ArrayList<>();
        this.location.add(location);
        images = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // category must be non-null, since its name() is written here and later passed to valueOf.
        dest.writeString(category.name());
        dest.writeString(name);
        dest.writeString(basicImageUrl);
        dest.writeString(id);
        dest.writeInt(ratingsCount);
        dest.writeFloat(avgRating);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeList(images);
        dest.writeList(location);
        dest.writeInt(sameUser ? 1 : 0);
    }

    public CategoryModel.Category getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses the same fallback as Producer: the explicit basic image, else the first image, else the
     * empty string.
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

    public String getId() {
        return id;
    }

    /**
     * A zero or negative average is replaced by the ratings count, so an average of 0 with 2
     * ratings gives 2.0.
     */
    public float getAvgRating() {
        return avgRating <= 0 ? ratingsCount : avgRating;
    }

    public int getRatingsCount() {
        return ratingsCount;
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
     * New images go to the front, so the latest one becomes the fallback for getBasicImageUrl.
     */
    public void addImage(String url) {
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(0, url);
    }

    public void setBasicImageUrl(String basicImageUrl) {
        this.basicImageUrl = basicImageUrl;
    }

    /**
     * Only the first location's address is returned; a null or empty list yields the empty string.
     */
    public String getAddress() {
        return location != null && location.size() > 0 ? location.get(0).getAddress() : "";
    }

    public boolean isSameUser() {
        return sameUser;
    }

    public List<Location> getLocation() {
        return location;
    }

    public void setLocation(List<Location> location) {
        this.location = location;
    }

    /**
     * Appends to the current list, which must already exist; unlike addImage, this method does not
     * create the list.
     */
    public void addLocation(Location location) {
        this.location.add(location);
    }

    public void setCategory(CategoryModel.Category category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }
}
