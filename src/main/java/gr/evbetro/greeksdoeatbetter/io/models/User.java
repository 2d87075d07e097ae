/*
 * Holds one user profile read from the server's JSON and passes it between Android components as a
 * Parcelable. The JSON constructor and toJson map the same keys in both directions. The Parcel
 * constructor and writeToParcel must handle the fields in the same order. The Sex enum converts
 * between its constants and their stored strings for both paths. getLogo loads the avatar into an
 * ImageView through the shared ImageLoader and falls back to the default profile drawable. Most
 * fields are fixed after construction; only surname, the following flag and the block flag have
 * setters.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

    // JSON keys

    private static final String KEY_USER_NAME="username";
    private static final String KEY_SURNAME="surname";
    private static final String KEY_NAME="name";
    private static final String KEY_ADDRESS="location";
    private static final String KEY_LOGO_URL="image_url";
    private static final String KEY_DESCRIPTION="description";
    private static final String KEY_EMAIL="email";
    private static final String KEY_SEX="sex";
    private static final String KEY_IS_BLOCKED="is_blocked";

    private static final String KEY_BADGES="badges";
    private static final String KEY_CATEGORIES="categories";
    private static final String KEY_FAV_PRODUCERS="fav_producers";
    private static final String KEY_FAV_PRODUCTS="fav_products";
    /**
     * KEY_FOLLOWS and KEY_FOLLOWING hold the same key, so the JSON constructor reads one value
     * twice, once as a count and once as a flag.
     */
    private static final String KEY_FOLLOWS="following";
    private static final String KEY_FOLLOWERS="followers";
    private static final String KEY_REL_FOLLOWED="rel_followed";
    private static final String KEY_REL_FOLLOWS="rel_follows";
    private static final String KEY_SAME_USER="same_user";
    private static final String KEY_FOLLOWER="follower";
    private static final String KEY_FOLLOWING="following";
    private static final String KEY_NUMBER_OF_COMMENTS="number_of_comments";
    private static final String KEY_CREATED_PRODUCERS="created_producers";
    private static final String KEY_CREATED_PRODUCTS="created_products";

    // Instance variables

    private String userName;
    private String surname;
    private String name;
    private String address;
    private String logoUrl;
    private String description;
    private String email;
    /**
     * Never null after JSON parsing, because fromValue falls back to MALE. It is null only on a
     * User built from a null JSONObject, or on one parcelled from such a User.
     */
    private Sex sex;
    private boolean isBlocked;

    /**
     * Badge ids are held as strings; hasBadge turns its int argument into a string to compare.
     */
    private List<String> badges;
    private List<Integer> categories;
    private int favoriteProducers;
    private int favoriteProducts;
    private int follows;
    private int followers;
    private boolean relFollowed;
    private boolean relFollows;
    private boolean sameUser;
    private boolean follower;
    private boolean following;
    private int numberOfComments;
    private int createdProducers;
    private int createdProducts;

    /**
     * With a null JSONObject every field keeps its Java default: null strings and lists, zero
     * counts and false flags. Otherwise a missing string key gives an empty string through
     * optString, and a missing number gives 0.
     */
    public User(JSONObject json){
        if (json != null) {
            this.userName = json.optString(KEY_USER_NAME);
            this.surname = json.optString(KEY_SURNAME);
            this.name = json.optString(KEY_NAME);
            this.address = json.optString(KEY_ADDRESS);
            this.logoUrl = json.optString(KEY_LOGO_URL);
            this.description = json.optString(KEY_DESCRIPTION);
            this.email = json.optString(KEY_EMAIL);
            // An absent, empty or unknown sex string resolves to MALE.
            this.sex = Sex.fromValue(json.optString(KEY_SEX));
            this.badges = Utils.parseJsonToList(json, KEY_BADGES, String.class);
            this.categories = Utils.parseJsonToList(json, KEY_CATEGORIES, Integer.class);
            this.favoriteProducers = json.optInt(KEY_FAV_PRODUCERS);
            this.favoriteProducts = json.optInt(KEY_FAV_PRODUCTS);
            // This line and the following flag below read the same key. optInt gives 0 for a
            // boolean and optBoolean gives false for a number, so only the field matching the
            // value's JSON type gets it.
            this.follows = json.optInt(KEY_FOLLOWS);
            this.followers = json.optInt(KEY_FOLLOWERS);
            this.relFollowed = json.optBoolean(KEY_REL_FOLLOWED, false);
            this.relFollows = json.optBoolean(KEY_REL_FOLLOWS, false);
            this.sameUser = json.optBoolean(KEY_SAME_USER, false);
            this.follower = json.optBoolean(KEY_FOLLOWER, false);
            this.following = json.optBoolean(KEY_FOLLOWING, false);
            this.numberOfComments = json.optInt(KEY_NUMBER_OF_COMMENTS);
            this.createdProducers = json.optInt(KEY_CREATED_PRODUCERS);
            this.createdProducts = json.optInt(KEY_CREATED_PRODUCTS);
            this.isBlocked = json.optBoolean(KEY_IS_BLOCKED);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same place in both, or every later field is read from the wrong bytes.
     */
    public User(Parcel in){
        userName = in.readString();
        surname = in.readString();
        name = in.readString();
        address = in.readString();
        logoUrl = in.readString();
        description = in.readString();
        email = in.readString();
        // Sex travels as its string value and is mapped back through fromValue, so an unknown
        // string also comes back as MALE; a null sex stays null.
        String sex = in.readString();
        this.sex = sex != null ? Sex.fromValue(sex) : null;
        // readList adds nothing when writeToParcel wrote a null list, so both lists are non-null
        // here and come back empty in that case.
        badges = new ArrayList<>();
        in.readList(badges, String.class.getClassLoader());
        categories = new ArrayList<>();
        in.readList(categories, String.class.getClassLoader());
        favoriteProducers = in.readInt();
        favoriteProducts = in.readInt();
        follows = in.readInt();
        followers = in.readInt();
        // Each boolean travels as one byte, written as 1 or 0; any non-zero byte reads back as
        // true.
        relFollowed = in.readByte() != 0;
        relFollows = in.readByte() != 0;
        sameUser = in.readByte() != 0;
        follower = in.readByte() != 0;
        following = in.readByte() != 0;
        numberOfComments = in.readInt();
        createdProducers = in.readInt();
        createdProducts = in.readInt();
        isBlocked = in.readByte() != 0;
    }

    /**
     * putOpt skips keys whose value is null, so null strings, sex and lists are left out rather
     * than written as JSON null. Counts and every flag except following are always written.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.putOpt(KEY_USER_NAME, userName);
            jObj.putOpt(KEY_SURNAME, surname);
            jObj.putOpt(KEY_NAME, name);
            jObj.putOpt(KEY_ADDRESS, address);
            jObj.putOpt(KEY_LOGO_URL, logoUrl);
            jObj.putOpt(KEY_DESCRIPTION, description);
            jObj.putOpt(KEY_EMAIL, email);
            jObj.putOpt(KEY_SEX, sex != null ? sex.getValue() : null);
            jObj.putOpt(KEY_BADGES, badges != null ? new JSONArray(badges) : null);
            jObj.putOpt(KEY_CATEGORIES, categories != null ? new JSONArray(categories) : null);
            jObj.putOpt(KEY_FAV_PRODUCERS, favoriteProducers);
            jObj.putOpt(KEY_FAV_PRODUCTS, favoriteProducts);
            jObj.putOpt(KEY_FOLLOWS, follows);
            jObj.putOpt(KEY_FOLLOWERS, followers);
            jObj.putOpt(KEY_REL_FOLLOWED, relFollowed);
            jObj.putOpt(KEY_REL_FOLLOWS, relFollows);
            jObj.putOpt(KEY_SAME_USER, sameUser);
            jObj.putOpt(KEY_FOLLOWER, follower);
            // The server sends "following" as the follow count on a profile and as this flag in
            // a list, so the flag takes the key only when set and a profile keeps its count.
            if (following) {
                jObj.putOpt(KEY_FOLLOWING, following);
            }
            jObj.putOpt(KEY_NUMBER_OF_COMMENTS, numberOfComments);
            jObj.putOpt(KEY_CREATED_PRODUCERS, createdProducers);
            jObj.putOpt(KEY_CREATED_PRODUCTS, createdProducts);
            jObj.putOpt(KEY_IS_BLOCKED, isBlocked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj;
    }

    /**
     * With a non-empty URL the image loads asynchronously and is cached in memory but not on disk.
     * The view keeps its current picture while loading. A failed load or an empty URL shows
     * default_profile instead.
     */
    public void getLogo(final ImageView iv) {
        if(!TextUtils.isEmpty(this.logoUrl)){
            ImageLoader.getInstance().displayImage(this.logoUrl, iv, new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    iv.setImageResource(R.drawable.default_profile);
                }
            });
        } else {
            iv.setImageResource(R.drawable.default_profile);
        }
    }

    /**
     * Joins the two fields with one space and no checks. A surname missing from the JSON gives a
     * trailing space, and a null field is printed as "null".
     */
    public String getFullName() {
        return name + " " + surname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor field by field. Sex is written as its lowercase string,
     * or null when unset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(surname);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(logoUrl);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(sex != null ? sex.getValue() : null);
        dest.writeList(badges);
        dest.writeList(categories);
        dest.writeInt(favoriteProducers);
        dest.writeInt(favoriteProducts);
        dest.writeInt(follows);
        dest.writeInt(followers);
        dest.writeByte((byte)(relFollowed ? 1 : 0));
        dest.writeByte((byte)(relFollows ? 1 : 0));
        dest.writeByte((byte)(sameUser ? 1 : 0));
        dest.writeByte((byte)(follower ? 1 : 0));
        dest.writeByte((byte)(following ? 1 : 0));
        dest.writeInt(numberOfComments);
        dest.writeInt(createdProducers);
        dest.writeInt(createdProducts);
        dest.writeByte((byte)(isBlocked ? 1 : 0));
    }
    
    /**
     * Android uses this to rebuild a User from a Parcel through the Parcel constructor, and to
     * size arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * True only when every profile string is non-empty and sex is set; counts, lists and flags are
     * not checked.
     */
    public boolean isFilled() {
        return !TextUtils.isEmpty(this.userName)
                && !TextUtils.isEmpty(this.surname)
                && !TextUtils.isEmpty(this.name)
                && !TextUtils.isEmpty(this.address)
                && !TextUtils.isEmpty(this.logoUrl)
                && !TextUtils.isEmpty(this.description)
                && !TextUtils.isEmpty(this.email)
                && sex != null;
    }

    // Getters-Setters

    public String getUserName() {
        return userName;
    }

    public String getSurname() {
        return surname;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public List<String> getBadges() {
        return badges;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public int getFavoriteProducers() {
        return favoriteProducers;
    }

    public int getFavoriteProducts() {
        return favoriteProducts;
    }

    public int getFollows() {
        return follows;
    }

    public int getFollowers() {
        return followers;
    }

    public boolean isRelFollowed() {
        return relFollowed;
    }

    public boolean isRelFollows() {
        return relFollows;
    }

    public boolean isSameUser() {
        return sameUser;
    }

    public boolean isFollower() {
        return follower;
    }

    public boolean isFollowing() {
        return following;
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    /**
     * The id is compared in decimal string form, so badgeId 7 matches only an entry equal to "7".
     */
    public boolean hasBadge(int badgeId) {
        return this.badges != null && this.badges.size() > 0 && this.badges.contains(String.valueOf(badgeId));
    }

    /**
     * Besides the getter, this flag controls toJson, which writes the following key only while it
     * is true.
     */
    public void setIsFollowing(boolean isFollowing) {
        this.following = isFollowing;
    }

    public int getCreatedProducers() {
        return createdProducers;
    }

    public int getCreatedProducts() {
        return createdProducts;
    }

    public boolean isUserBlocked() {
        return isBlocked;
    }

    public void setUserBlock(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    // Enum inner-class

    public enum Sex {
        MALE("male"),
        FEMALE("female"),
        OTHER("other");

        private String value;

        Sex(String value) {
            this.value = value;
        }

        /**
         * Matches ignoring case and surrounding spaces, so " Female " gives FEMALE, and anything
         * unmatched gives MALE. The value must not be null, since belongsTo calls trim on it.
         */
        public static Sex fromValue(String value) {
            for(Sex sex : Sex.values()) {
                if(sex.belongsTo(value)) {
                    return sex;
                }
            }
            return MALE;
        }

        private boolean belongsTo(String value) {
            return this.value.equalsIgnoreCase(value.trim());
        }

        /**
         * This lowercase string is what toJson and writeToParcel store for the sex.
         */
        public String getValue() {
            return this.value;
        }
    }

}
