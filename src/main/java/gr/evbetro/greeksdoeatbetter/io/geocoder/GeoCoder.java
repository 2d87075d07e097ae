/*
 * Queries the Google Maps Geocoding and Place Autocomplete web services over HTTP and parses their
 * JSON answers. Each public method URL-encodes its text input and wraps the request in a Callable:
 * GeoCoderCall for forward and reverse geocoding, PlacesAutoCompleteCall for suggestions. It then
 * hands that Callable to executeApiCall. The Callable joins a base server address and a relative
 * path, sends a GET through RestHttpClient, and parses the body into GeoAddress objects or
 * description strings. Errors raised while requesting or parsing surface as a null or partial list
 * rather than as exceptions.
 */
package gr.evbetro.greeksdoeatbetter.io.geocoder;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import gr.evbetro.greeksdoeatbetter.io.rest.RestHttpClient;
import gr.evbetro.greeksdoeatbetter.io.rest.RestHttpRequestBuilder;
import gr.evbetro.greeksdoeatbetter.io.rest.RestHttpResponse;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoder {
    private static final String GEOCODER_API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * The forward template takes address, key and language in that order, while the reverse one
     * takes latitude, longitude, language and key. String.format arguments must follow each
     * template's own order.
     */
    private static final String URL_GEOCODER_FOR_LOCATION_NAME =
            "maps/api/geocode/json?address=%s&key=%s&language=%s&sensor=true";
    private static final String URL_GEOCODER_FOR_LOCATION =
            "maps/api/geocode/json?latlng=%s,%s&language=%s&key=%s&sensor=true";

    private static final String KEY_RESULTS = "results";
    private static final String KEY_STATUS = "status";
    private static final String STATUS_OK = "OK";

    /**
     * components=country:gr limits predictions to that country code. The three placeholders are
     * key, input and language, in that order.
     */
    private static final String URL_PLACE_AUTOCOMPLETE =
            "maps/api/place/autocomplete/json?key=%s&components=country:gr&input=%s&language=%s";

    private static final String KEY_PREDICTIONS = "predictions";
    private static final String KEY_DESCRIPTION = "description";

    @Nullable
    public List<GeoAddress> getFromLocationName(String locationName, int maxResults) {
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice. If it were, the raw text would be sent unencoded.
            locationName = URLEncoder.encode(locationName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return executeApiCall(new GeoCoderCall(locationName, maxResults));
    }

    @Nullable
    public List<GeoAddress> getFromLocation(double latitude, double longitude, int maxResults) {
        // Passing null as the language makes GeoCoderCall fall back to "el".
        return getFromLocation(latitude, longitude, maxResults, null);
    }

    @Nullable
    public List<GeoAddress> getFromLocation(double latitude, double longitude, int maxResults, String resultLanguage) {
        return executeApiCall(new GeoCoderCall(latitude, longitude, maxResults, resultLanguage));
    }

    @Nullable
    public List<String> getPlacesAutoComplete(String placeInput) {
        try {
            placeInput = URLEncoder.encode(placeInput, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return executeApiCall(new PlacesAutoCompleteCall(placeInput));
    }

    @Nullable
    public List<String> getPlacesAutoComplete(String placeInput, String type) {
        try {
            placeInput = URLEncoder.encode(placeInput, "UTF-8");
            type = URLEncoder.encode(type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return executeApiCall(new PlacesAutoCompleteCall(placeInput, type));
    }

    /**
     * Runs the call on a new single-thread executor but blocks on future.get(), so the caller's
     * thread waits for the whole HTTP round trip. Any exception is printed and leaves results
     * null, including an ExecutionException wrapping a failure inside call(). The executor is shut
     * down after each call so its worker thread does not outlive the request.
     */
    private <T> List<T> executeApiCall(Callable<List<T>> call) {
        List<T> results = null;
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        final Future<List<T>> future = executor.submit(call);
        try {
            results = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        executor.shutdown();
        return results;
    }

    private class GeoCoderCall implements Callable<List<GeoAddress>> {
        private String mRequestUrl;
        private int mMaxResult;

        private GeoCoderCall(int maxResults) {
            mMaxResult = maxResults;
        }

        public GeoCoderCall(String locationName, int maxResults) {
            this(maxResults);
            mRequestUrl =
                    String.format(URL_GEOCODER_FOR_LOCATION_NAME, locationName, GEOCODER_API_KEY, PrefsUtils.getLanguageCode());
        }

        public GeoCoderCall(double latitude, double longitude, int maxResults, String resultLanguage) {
            this(maxResults);
            // %s on a double uses Double.toString, so coordinates keep a dot as the decimal
            // separator, e.g. "37.98,23.72". An empty or null resultLanguage becomes "el" here,
            // whereas the address lookup takes its language from PrefsUtils.
            mRequestUrl =
                    String.format(URL_GEOCODER_FOR_LOCATION, latitude, longitude, (TextUtils.isEmpty(resultLanguage) ? "el" : resultLanguage),
                            GEOCODER_API_KEY);
            // The API key is masked so it does not end up in the log
            Log.d("Geocoder Url request: ", mRequestUrl.replace(GEOCODER_API_KEY, "***"));
        }

        @Override
        public List<GeoAddress> call() throws Exception {
            // The system property geocoder.server overrides the base address. Because mRequestUrl
            // has no leading slash, an override must end with "/".
            final RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(System.getProperty("geocoder.server", "https://maps.googleapis.com/") + mRequestUrl).buildGetRequest());
            return parseGeoCoderResponse(response.getResponse(), mMaxResult);
        }

        private List<GeoAddress> parseGeoCoderResponse(String response, int maxResults) {
            List<GeoAddress> geoAddresses = null;

            try {
                final JSONObject jObject = new JSONObject(response);

                Log.d("Geocoder Response", jObject.toString());
                // Any status other than OK, compared case-insensitively, makes the method return
                // null rather than an empty list.
                if (jObject.optString(KEY_STATUS).equalsIgnoreCase(STATUS_OK)) {
                    // The list is created before the results are read. A response with status OK
                    // but no results array therefore ends in the catch and returns this empty
                    // list. A negative maxResults makes this constructor throw
                    // IllegalArgumentException, which escapes call() and becomes null in
                    // executeApiCall.
                    geoAddresses = new ArrayList<>(maxResults);
                    final JSONArray jArray = jObject.getJSONArray(KEY_RESULTS);
                    // Stops at whichever count is smaller. With maxResults 3, five results give 3
                    // addresses and two results give 2.
                    for (int i = 0; i < maxResults && i < jArray.length(); ++i) {
                        geoAddresses.add(new GeoAddress(jArray.optJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return geoAddresses;
        }
    }

    private class PlacesAutoCompleteCall implements Callable<List<String>> {
        private String mRequestUrl;

        public PlacesAutoCompleteCall(String input) {
            mRequestUrl = String.format(URL_PLACE_AUTOCOMPLETE, GEOCODER_API_KEY, input, PrefsUtils.getLanguageCode());
        }

        public PlacesAutoCompleteCall(String input, String type) {
            // The type goes in parentheses after the base template's three placeholders. For
            // example, type "cities" appends "&types=(cities)".
            final String urlPlaceAutoCompleteWithType = URL_PLACE_AUTOCOMPLETE + "&types=(%s)";
            mRequestUrl = String.format(urlPlaceAutoCompleteWithType, GEOCODER_API_KEY, input, PrefsUtils.getLanguageCode(), type);
        }

        @Override
        public ArrayList<String> call() throws Exception {
            final RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(System.getProperty("geocoder.server", "https://maps.googleapis.com/") + mRequestUrl).buildGetRequest());
            return parsePlacesAutoCompleteResponse(response.getResponse());
        }

        private ArrayList<String> parsePlacesAutoCompleteResponse(String response) {
            ArrayList<String> places = null;

            try {
                final JSONArray predictionsJsonArray = (new JSONObject(response)).getJSONArray(KEY_PREDICTIONS);

                // An empty predictions array yields null, not an empty list.
                if (predictionsJsonArray.length() > 0) {
                    places = new ArrayList<>(predictionsJsonArray.length());

                    for (int i = 0; i < predictionsJsonArray.length(); i++) {
                        // getString throws when a prediction lacks a description. The catch then
                        // returns the entries collected so far.
                        places.add(predictionsJsonArray.getJSONObject(i).getString(KEY_DESCRIPTION));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return places;
        }
    }
}
