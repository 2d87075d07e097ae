/*
 * Holds a geographic point and its address parts. It is built from server JSON, from a Parcel or
 * from explicit values, and written back out as JSON or to a Parcel. The coordinates are kept both
 * as two doubles and as a LatLng for map use. Parceling writes six strings and then two doubles,
 * and the Parcel constructor reads them in that same order and rebuilds the LatLng from the
 * doubles.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements Parcelable {
    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor below.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LONG = "longitude";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_AREA = "area";
    private static final String KEY_LOCATION_NAME = "location_name";
    private static final String KEY_ADMIN_AREA = "admin_area";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_POSTAL_CODE = "postal_code";
    private double latitude;
    private double longitude;
    private LatLng location;
    private String address;
    private String area;
    private String locationName;
    private String adminArea;
    private String country;
    private String postalCode;

    public Location(JSONObject json) {
        if (json != null) {
            // optDouble gives NaN for a missing or non-numeric value.
            latitude = json.optDouble(KEY_LAT);
            longitude = json.optDouble(KEY_LONG);
            // The LatLng and text fields are set only when both coordinates parse; otherwise they
            // stay null, and at least one coordinate holds NaN.
            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                location = new LatLng(latitude, longitude);
                address = json.optString(KEY_ADDRESS);
                area = json.optString(KEY_AREA);
                locationName = json.optString(KEY_LOCATION_NAME);
                adminArea = json.optString(KEY_ADMIN_AREA);
                country = json.optString(KEY_COUNTRY);
                postalCode = json.optString(KEY_POSTAL_CODE);
            }
        }
    }

    /**
     * The read order must mirror writeToParcel exactly, because reordering either side shifts
     * every field that follows.
     */
    public Location(Parcel source) {
        address = source.readString();
        area = source.readString();
        locationName = source.readString();
        adminArea = source.readString();
        country = source.readString();
        postalCode = source.readString();
        latitude = source.readDouble();
        longitude = source.readDouble();
        location = new LatLng(latitude, longitude);
    }

    /**
     * The parameter order puts adminArea before locationName, unlike the field and parcel order,
     * so callers must pass them accordingly.
     */
    public Location(double lat, double lon, String address, String area, String adminArea, String locationName, String country, String postalCode) {
        this.latitude = lat;
        this.longitude = lon;
        this.location = new LatLng(latitude, longitude);
        this.address = address;
        this.area = area;
        this.adminArea = adminArea;
        this.locationName = locationName;
        this.country = country;
        this.postalCode = postalCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(area);
        dest.writeString(locationName);
        dest.writeString(adminArea);
        dest.writeString(country);
        dest.writeString(postalCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        // putOpt skips null values, so missing address parts are left out of the object rather
        // than written as null.
        try {
            jObj.putOpt(KEY_LAT, latitude);
            jObj.putOpt(KEY_LONG, longitude);
            jObj.putOpt(KEY_ADDRESS, address);
            jObj.putOpt(KEY_AREA, area);
            jObj.putOpt(KEY_LOCATION_NAME, locationName);
            jObj.putOpt(KEY_ADMIN_AREA, adminArea);
            jObj.putOpt(KEY_COUNTRY, country);
            jObj.putOpt(KEY_POSTAL_CODE, postalCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Null when the instance came from JSON without a valid coordinate pair.
     */
    public LatLng getLocation() {
        return location;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getCountry() {
        return country;
    }
}
