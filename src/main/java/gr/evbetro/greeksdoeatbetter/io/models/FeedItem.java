/*
 * Parses one feed entry from JSON into either a comment or an addition concerning a product or a
 * producer, along with the user who made it. All parsing happens in the constructor, and the
 * getters and checks only read the fields it set. isFilled tells whether the entry had a type, a
 * recognised target and a user. belongToProduct and belongToProducer narrow that check to one kind
 * of target.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.support.annotation.Nullable;

import org.json.JSONObject;

public class FeedItem {
    private static final String KEY_USER_ENTITY = "user";
    private static final String KEY_ENTITY_TYPE = "entity";
    private static final String KEY_ENTITY_COMMENT = "Comment";
    private static final String KEY_ENTITY_OBJECT = "entity_obj";
    private static final String KEY_ENTITY_PRODUCT = "Product";
    private static final String KEY_ENTITY_PRODUCER = "Producer";
    private static final String KEY_COMMENTED_ENTITY_TYPE = "label";
    private static final String KEY_COMMENT = "text";
    private static final String KEY_CREATION_DATE_TIME = "time";
    private static final String KEY_RATING = "rating";
    private static final String KEY_COMMENT_ID = "comment_id";
    private User user;
    private FeedItemType type;
    private Product product;
    private Producer producer;
    private String comment = "";
    private float rating = 0f;
    private long creationDate = 0;
    private String commentId = "";
    private boolean isSameUser;

    public FeedItem(JSONObject json) {
        if (json != null) {
            String entityType = json.optString(KEY_ENTITY_TYPE);
            if (entityType != null) {
                // For comments the target type sits under label, so entityType is replaced before
                // the product/producer branch below, and only comments read the text, rating and
                // comment id.
                if (entityType.equals(KEY_ENTITY_COMMENT)) {
                    entityType = json.optString(KEY_COMMENTED_ENTITY_TYPE);
                    comment = json.optString(KEY_COMMENT);
                    // optDouble yields NaN when rating is absent, so a comment without one holds
                    // NaN rather than the 0 default.
                    rating = (float) json.optDouble(KEY_RATING);
                    type = FeedItemType.COMMENT;
                    commentId = json.optString(KEY_COMMENT_ID);
                } else {
                    type = FeedItemType.ADD;
                }

                // A target type other than Product or Producer leaves both fields null, which
                // makes isFilled false.
                if (entityType.equals(KEY_ENTITY_PRODUCT)) {
                    product = new Product(json.optJSONObject(KEY_ENTITY_OBJECT));
                    producer = null;
                } else if (entityType.equals(KEY_ENTITY_PRODUCER)) {
                    product = null;
                    producer = new Producer(json.optJSONObject(KEY_ENTITY_OBJECT));
                }
                user = new User(json.optJSONObject(KEY_USER_ENTITY));
                creationDate = json.optLong(KEY_CREATION_DATE_TIME);
                // The flag is copied once at parse time and is what belongsToSameUser returns
                // afterwards.
                isSameUser = user.isSameUser();
            }
        }
    }

    public User getUser() {
        return user;
    }

    public FeedItemType getType() {
        return type;
    }

    @Nullable
    public Product getProduct() {
        return product;
    }

    @Nullable
    public Producer getProducer() {
        return producer;
    }

    public String getComment() {
        return comment;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Returns the parsed value times 1000; for example 1500 gives 1500000, and a missing time key
     * gives 0.
     */
    public long getCreationDate() {
        return creationDate * 1000;
    }

    public boolean isFilled() {
        return type != null && (product != null || producer != null) && user != null;
    }

    public boolean belongToProduct() {
        return isFilled() && product != null;
    }

    public boolean belongToProducer() {
        return isFilled() && producer != null;
    }

    public boolean belongsToSameUser() {
        return isSameUser;
    }

    public String getCommentId() {
        return commentId;
    }

    public enum FeedItemType {
        COMMENT, ADD;
    }
}
