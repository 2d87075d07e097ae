/*
 * Stands in for the Google Geocoding API (maps/api/geocode/json, forward by "address" and reverse by "latlng") and
 * the Google Places Autocomplete API (maps/api/place/autocomplete/json) that GeoCoder calls. Answers come from the
 * small place list places.tsv next to this file, in the JSON shapes GeoCoder and GeoAddress read.
 */
package stubs.apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Places {

    static final class Place {
        String nameEl, nameEn, unitEl, unitEn, region, postalCode;
        double lat, lng;

        String name(String lang) {
            return "en".equals(lang) ? nameEn : nameEl;
        }

        String unit(String lang) {
            return "en".equals(lang) ? unitEn : unitEl;
        }
    }

    private final List<Place> places = new ArrayList<>();

    /** Reads places.tsv from the project folder (Maven's basedir, else the working directory). */
    Places() throws IOException {
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        for (String line : Files.readAllLines(Paths.get(base, "stubs/server/stubs/apiserver/places.tsv"),
                StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Place p = new Place();
            p.nameEl = f[0];
            p.nameEn = f[1];
            p.unitEl = f[2];
            p.unitEn = f[3];
            p.region = f[4];
            p.postalCode = f[5];
            p.lat = Double.parseDouble(f[6]);
            p.lng = Double.parseDouble(f[7]);
            places.add(p);
        }
    }

    /** geocode/json: "latlng" gives the nearest places first, "address" the places named in the text. */
    JSONObject geocode(Map<String, String> query) throws JSONException {
        // Any language other than "en", or none, gives Greek text, whereas the Google API answers
        // in the requested language; no API key is checked, so the status is only ever OK or
        // ZERO_RESULTS, never REQUEST_DENIED or INVALID_REQUEST.
        String lang = "en".equals(query.get("language")) ? "en" : "el";
        List<Place> found;
        String latLng = query.get("latlng");
        if (latLng != null) {
            String[] parts = latLng.split(",");
            final double lat = Double.parseDouble(parts[0].trim());
            final double lng = Double.parseDouble(parts[1].trim());
            found = new ArrayList<>(places);
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                }
            });
            // Reverse lookups return at most five places, all typed locality, while the real API
            // also returns street, postal-code and area results for the point.
            found = found.subList(0, Math.min(5, found.size()));
        } else {
            found = match(query.get("address"));
        }
        JSONArray results = new JSONArray();
        for (Place p : found) {
            results.put(result(p, lang));
        }
        return new JSONObject().put("results", results).put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** place/autocomplete/json: places whose name (Greek or English) or one of its words starts with "input". */
    JSONObject autocomplete(Map<String, String> query) throws JSONException {
        String lang = "en".equals(query.get("language")) ? "en" : "el";
        String input = norm(query.get("input"));
        JSONArray predictions = new JSONArray();
        for (Place p : places) {
            if (input.isEmpty() || predictions.length() == 5) {
                break;
            }
            for (String name : new String[]{p.nameEl, p.nameEn}) {
                String n = norm(name);
                if (n.startsWith(input) || n.contains(" " + input)) {
                    // Predictions hold only a description, without the place_id, terms and
                    // structured_formatting of real predictions, and the country is always Greece.
                    predictions.put(new JSONObject().put("description", p.name(lang) + ", " + country(lang)));
                    break;
                }
            }
        }
        return new JSONObject().put("predictions", predictions)
                .put("status", predictions.length() == 0 ? "ZERO_RESULTS" : "OK");
    }

    Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : places) {
            if (best == null || distance(p, lat, lng) < distance(best, lat, lng)) {
                best = p;
            }
        }
        return best;
    }

    /** Best first: a whole name found in the text (longer names first), then names that start with the text. */
    private List<Place> match(String address) {
        final String q = norm(address);
        List<Place> found = new ArrayList<>();
        final Map<Place, Integer> scores = new java.util.HashMap<>();
        for (Place p : places) {
            int score = 0;
            for (String name : new String[]{p.nameEl, p.nameEn}) {
                String n = norm(name);
                if (containsWord(q, n)) {
                    score = Math.max(score, 100 + n.length());
                } else if (q.length() >= 3 && n.startsWith(q)) {
                    score = Math.max(score, 1);
                }
            }
            if (score > 0) {
                scores.put(p, score);
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return scores.get(b) - scores.get(a);
            }
        });
        return found;
    }

    private static JSONObject result(Place p, String lang) throws JSONException {
        JSONArray components = new JSONArray()
                .put(component(p.name(lang), "locality", "political"))
                .put(component(p.unit(lang), "administrative_area_level_3", "political"))
                .put(component(country(lang), "country", "political"))
                .put(component(p.postalCode, "postal_code"));
        // Each result lacks the place_id, geometry location_type and viewport that real Geocoding
        // results carry.
        return new JSONObject()
                .put("formatted_address", p.name(lang) + " " + p.postalCode + ", " + country(lang))
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.lat).put("lng", p.lng)))
                .put("address_components", components)
                .put("types", new JSONArray().put("locality").put("political"));
    }

    private static JSONObject component(String name, String... types) throws JSONException {
        JSONArray t = new JSONArray();
        for (String type : types) {
            t.put(type);
        }
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", t);
    }

    private static String country(String lang) {
        return "en".equals(lang) ? "Greece" : "Ελλάδα";
    }

    private static double distance(Place p, double lat, double lng) {
        double dx = (p.lng - lng) * Math.cos(Math.toRadians((p.lat + lat) / 2));
        double dy = p.lat - lat;
        return dx * dx + dy * dy;
    }

    private static boolean containsWord(String text, String word) {
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) {
            int end = i + word.length();
            if ((i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)))
                    && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
                return true;
            }
        }
        return false;
    }

    /** Lower case without accents, final sigma as sigma: "Ναύπλιος" and "ναυπλιοσ" compare equal. */
    static String norm(String s) {
        if (s == null) {
            return "";
        }
        String lower = s.trim().toLowerCase(Locale.ROOT);
        return Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('ς', 'σ');
    }
}
