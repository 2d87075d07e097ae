/*
 * Turns one result object of a geocoding JSON response into a flat address value. The constructor
 * reads the formatted address and the coordinates under geometry.location. It then scans each
 * address component's type list to fill locality, country, postal code and administrative levels 3
 * to 5. Values are set once in the constructor and have no setters. The getters return them
 * unchanged, except getCityOrLocality, which picks the first non-empty name from a fallback chain.
 */
package gr.evbetro.greeksdoeatbetter.io.geocoder;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoAddress {
    private static final String KEY_RESULTS = "results";
    private static final String KEY_FORMATTED_ADDRESS = "formatted_address";
    private static final String KEY_TYPES = "types";
    private static final String KEY_ADDRESS_COMPONENTS = "address_components";
    private static final String KEY_GEOMETRY = "geometry";
    private static final String KEY_LONG_NAME = "long_name";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lng";
    private static final String KEY_ADMIN_AREA_LEVEL_5 = "administrative_area_level_5";
    private static final String KEY_ADMIN_AREA_LEVEL_4 = "administrative_area_level_4";
    private static final String KEY_ADMIN_AREA_LEVEL_3 = "administrative_area_level_3";
    private static final String KEY_LOCALITY = "locality";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_POSTAL_CODE = "postal_code";

    /**
     * NaN marks absent coordinates. They stay NaN when the JSON is null or lacks
     * geometry.location, and optDouble also yields NaN for a missing or non-numeric lat or lng.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    /**
     * Each of these stays null when its component type never appears. For a non-null object
     * without the key, formattedAddress becomes an empty string, because optString defaults to "".
     */
    private String formattedAddress, administrativeAreaLevel5, administrativeAreaLevel4, administrativeAreaLevel3,
            locality, country, postalCode;

    public GeoAddress(JSONObject addressJson) {
        if (addressJson != null) {
            formattedAddress = addressJson.optString(KEY_FORMATTED_ADDRESS);
            JSONObject jsonObject = addressJson.optJSONObject(KEY_GEOMETRY);
            if (jsonObject != null) {
                jsonObject = jsonObject.optJSONObject(KEY_LOCATION);
                if (jsonObject != null) {
                    latitude = jsonObject.optDouble(KEY_LATITUDE);
                    longitude = jsonObject.optDouble(KEY_LONGITUDE);
                }
            }
            JSONArray jsonComponents = addressJson.optJSONArray(KEY_ADDRESS_COMPONENTS);
            if (jsonComponents != null) {
                // Every type is checked because a component may list several, for example
                // ["locality", "political"]. When two components share a matched type, the later
                // one overwrites the earlier value.
                for (int i = 0; i < jsonComponents.length(); i++) {
                    JSONObject jsonComponent = jsonComponents.optJSONObject(i);
                    JSONArray jsonTypes = jsonComponent.optJSONArray(KEY_TYPES);
                    if (jsonTypes != null) {
                        for (int j = 0; j < jsonTypes.length(); j++) {
                            String type = jsonTypes.optString(j);
                            if (type.equals(KEY_LOCALITY))
                                locality = jsonComponent.optString(KEY_LONG_NAME);
                            else if (type.equals(KEY_ADMIN_AREA_LEVEL_5))
                                administrativeAreaLevel5 = jsonComponent.optString(KEY_LONG_NAME);
                            else if (type.equals(KEY_ADMIN_AREA_LEVEL_4))
                                administrativeAreaLevel4 = jsonComponent.optString(KEY_LONG_NAME);
                            else if (type.equals(KEY_ADMIN_AREA_LEVEL_3))
                                administrativeAreaLevel3 = jsonComponent.optString(KEY_LONG_NAME);
                            else if (type.equals(KEY_COUNTRY))
                                country = jsonComponent.optString(KEY_LONG_NAME);
                            else if (type.equals(KEY_POSTAL_CODE))
                                postalCode = jsonComponent.optString(KEY_LONG_NAME);
                        }
                    }
                }
            }
        }
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing and an empty locality both fall
     * through. With no locality but a level-3 long name "Area", this returns "Area". With neither,
     * it returns the formatted address, which may be "" or, for a null JSON, null.
     */
    public String getCityOrLocality() {
        if (!TextUtils.isEmpty(locality))
            return locality;
        else if (!TextUtils.isEmpty(administrativeAreaLevel3))
            return administrativeAreaLevel3;

        return formattedAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Wraps the stored coordinates as they are, so an address parsed without geometry yields a
     * LatLng built from NaN values.
     */
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public String getAdministrativeAreaLevel5() {
        return administrativeAreaLevel5;
    }

    public String getAdministrativeAreaLevel4() {
        return administrativeAreaLevel4;
    }

    public String getAdministrativeAreaLevel3() {
        return administrativeAreaLevel3;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
