/*
 * Collects search filters through its Builder and turns them into a JSON request body. The Builder
 * needs the login email up front, every other filter is optional and set by chained calls, and
 * build copies the values into an object with no setters. toJson then writes only the filters that
 * were given, skipping empty strings and zero numbers, while get_created is written whether it is
 * true or false.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductProducerRequest {

    private static final String KEY_ID = "id";
    private static final String KEY_EMAIL = "user_email";
    private static final String KEY_LOGIN_EMAIL = "login_user_email";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_NAME = "name";
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_LABELS = "labels";
    private static final String KEY_RATING = "rating";
    private static final String KEY_EAST = "east";
    private static final String KEY_SOUTH = "south";
    private static final String KEY_NORTH = "north";
    private static final String KEY_WEST = "west";
    private static final String KEY_GET_CREATED = "get_created";

    private String id;
    private String email;
    private String loginEmail;
    private String category;
    private String name;
    private String product;
    private String labels;
    private float rating;
    private float east;
    private float south;
    private float north;
    private float west;
    private boolean getCreated;

    /**
     * Private, so instances come only from Builder.build, which passes in its current values.
     */
    private SearchProductProducerRequest(Builder builder) {
        id         = builder.id;
        email      = builder.email;
        loginEmail = builder.loginEmail;
        category   = builder.category;
        name       = builder.name;
        product    = builder.product;
        labels     = builder.labels;
        rating     = builder.rating;
        east       = builder.east;
        south      = builder.south;
        north      = builder.north;
        west       = builder.west;
        getCreated = builder.getCreated;
    }

    /**
     * Keys appear only for non-empty strings and non-zero numbers. For example, a builder holding
     * only a login email and a rating of 4 yields login_user_email, rating 4.0 and get_created
     * false.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(id)) {
                jObj.putOpt(KEY_ID, id);
            }

            if (!TextUtils.isEmpty(email)) {
                jObj.putOpt(KEY_EMAIL, email);
            }

            if (!TextUtils.isEmpty(loginEmail)) {
                jObj.putOpt(KEY_LOGIN_EMAIL, loginEmail);
            }

            if (!TextUtils.isEmpty(category)) {
                jObj.putOpt(KEY_CATEGORY, category);
            }

            if (!TextUtils.isEmpty(name)) {
                jObj.putOpt(KEY_NAME, name);
            }

            if (!TextUtils.isEmpty(product)) {
                jObj.putOpt(KEY_PRODUCT, product);
            }

            if (!TextUtils.isEmpty(labels)) {
                jObj.putOpt(KEY_LABELS, labels);
            }

            // A zero value counts as unset, so a rating or bound of exactly 0 is never sent.
            if (rating != 0) {
                // The float widens to double for put, which throws JSONException for NaN or
                // infinite values.
                jObj.put(KEY_RATING, rating);
            }

            if (east != 0) {
                jObj.put(KEY_EAST, east);
            }

            if (south != 0) {
                jObj.put(KEY_SOUTH, south);
            }

            if (north != 0) {
                jObj.put(KEY_NORTH, north);
            }

            if (west != 0) {
                jObj.put(KEY_WEST, west);
            }

            // Unlike the other fields, get_created is written even when false.
            jObj.put(KEY_GET_CREATED, getCreated);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return jObj;
    }

    public static class Builder {
        private String id;
        private String email;
        private String loginEmail;
        private String category;
        private String name;
        private String product;
        private String labels;
        private float rating;
        private float east;
        private float south;
        private float north;
        private float west;
        private boolean getCreated;

        /**
         * The login email is the only value needed to start a builder; every other field defaults
         * to null, 0 or false.
         */
        public Builder(String loginEmail) {
            this.loginEmail = loginEmail;
        }

        /**
         * The builder stays usable after build, because the request copies its current values
         * rather than keeping the builder.
         */
        public SearchProductProducerRequest build() {
            return new SearchProductProducerRequest(this);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setProduct(String product) {
            this.product = product;
            return this;
        }

        public Builder setLabels(String labels) {
            this.labels = labels;
            return this;
        }

        public Builder setRating(float rating) {
            this.rating = rating;
            return this;
        }

        public Builder setEast(float east) {
            this.east = east;
            return this;
        }

        public Builder setSouth(float south) {
            this.south = south;
            return this;
        }

        public Builder setNorth(float north) {
            this.north = north;
            return this;
        }

        public Builder setWest(float west) {
            this.west = west;
            return this;
        }

        public Builder setGetCreated(boolean getCreated) {
            this.getCreated = getCreated;
            return this;
        }
    }
}
