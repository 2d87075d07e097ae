/*
 * Carries an id and name pair, read from a JSON object or passed between Android components in a
 * Parcel, with name written and read before id.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ProductAutocomplete implements Parcelable {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    public static final Creator<ProductAutocomplete> CREATOR = new Creator<ProductAutocomplete>() {
        @Override
        public ProductAutocomplete createFromParcel(Parcel in) {
            return new ProductAutocomplete(in);
        }

        @Override
        public ProductAutocomplete[] newArray(int size) {
            return new ProductAutocomplete[size];
        }
    };

    private String name;
    private String id;

    /**
     * A null object leaves both fields null, and missing keys yield empty strings through
     * optString.
     */
    public ProductAutocomplete(JSONObject jObj) {
        if (jObj != null) {
            name = jObj.optString(KEY_NAME);
            id = jObj.optString(KEY_ID);
        }
    }

    /**
     * The order, name then id, must match writeToParcel.
     */
    public ProductAutocomplete(Parcel in) {
        name = in.readString();
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
