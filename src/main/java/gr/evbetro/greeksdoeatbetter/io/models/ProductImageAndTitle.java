/*
 * Holds one displayed entry with a title and either an image URL or an integer icon id, with the
 * unused one left at 0 or the empty string.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

public class ProductImageAndTitle {

    // for regular entries
    private String id;
    private String imageUrl;
    private String title;

    // for category entries
    private int categoryIconId;

    /**
     * Sets categoryIconId to 0, so image entries differ from icon entries in which field carries a
     * value.
     */
    public ProductImageAndTitle(String id, String imageUrl, String title) {
        this.imageUrl = imageUrl;
        this.title    = title;
        this.id       = id;
        categoryIconId = 0;
    }

    /**
     * Icon entries set imageUrl to the empty string rather than leaving it null.
     */
    public ProductImageAndTitle(String id, int iconId, String title) {
        this.categoryIconId = iconId;
        this.title          = title;
        this.id             = id;
        imageUrl            = "";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public int getCategoryIconId() {
        return categoryIconId;
    }
}
