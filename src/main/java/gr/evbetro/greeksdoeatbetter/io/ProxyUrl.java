/*
 * Builds absolute endpoint URLs from a root URL, a relative path constant, a lang query parameter
 * and optional extra query pairs. The root comes from the api.server system property when it is
 * set and from the built-in root otherwise. Both overloads read that property, and the language
 * code from PrefsUtils, afresh on every call.
 */
package gr.evbetro.greeksdoeatbetter.io;

import android.net.Uri;

import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class ProxyUrl {

    /**
     * Ends with a slash because relative paths are appended directly to it; an api.server override
     * needs the same trailing slash.
     */
    private static final String ROOT_URL_PROD = "http://api-host.example/";

    /**
     * The scheme of the URL
     */
    private static final String URI_SCHEME = "http";
    private static final String BASE_HOST_PRODUCTION = "api-host.example";
    /**
     * Format pattern for the first query parameter; %s receives the language code.
     */
    private static final String LANGUAGE = "?lang=%s";

    /**
     * Example with api.server unset, language code en and pairs [(q, "a b")]: the root, then
     * "retrieve_products", then "?lang=en", then "&q=a%20b". pairs must not be null, since
     * getQueryPath iterates it.
     */
    public static String buildProxyUrl(String relativePath, List<NameValuePair> pairs) {
        return System.getProperty("api.server", ROOT_URL_PROD) + relativePath + String.format(LANGUAGE, PrefsUtils.getLanguageCode())
                + getQueryPath(pairs);
    }

    public static String buildProxyUrl(String relativePath) {
        return System.getProperty("api.server", ROOT_URL_PROD) + relativePath + String.format(LANGUAGE, PrefsUtils.getLanguageCode());
    }

    // Appended after the language parameter, so the pairs continue the existing query string;
    // names and values are percent-encoded, so spaces, & and = stay inside their parameter
    private static String getQueryPath(List<NameValuePair> pairs) {
        // Starting with & and trimming the last character turns "&a=1&b=2&" into "&a=1&b=2", and
        // an empty list into "".
        StringBuilder query = new StringBuilder("&");
        for (NameValuePair pair : pairs) {
            query.append(Uri.encode(pair.getName())).append("=").append(Uri.encode(pair.getValue()));
            query.append("&");
        }

        return query.substring(0, query.length() - 1);
    }

    /**
     * Relative paths appended straight after the root, so none of them has a leading slash.
     */
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String UPDATE_USER = "update_user";
    public static final String AUTOCOMPLETE_PRODUCTS = "get_autocomplete_product";
    public static final String RETRIEVE_PRODUCTS = "retrieve_products";
    public static final String ADD_PRODUCT = "add_product";
    public static final String UPDATE_PRODUCT = "update_product";
    public static final String DELETE_PRODUCT = "delete_product";
    public static final String RETRIEVE_PRODUCERS = "retrieve_producers";
    public static final String ADD_PRODUCER = "add_producer";
    public static final String UPDATE_PRODUCER = "update_producer";
    public static final String DELETE_PRODUCER = "delete_producer";
    public static final String ADD_PRODUCER_LOCATION = "add_producer_location";
    public static final String ADD_COMMENT = "add_comment";
    public static final String UPDATE_COMMENT = "update_comment";
    public static final String DELETE_COMMENT = "delete_comment";
    public static final String RETRIEVE_COMMENTS = "retrieve_comments";
    public static final String GET_USER_PROFILE = "get_user_profile";
    public static final String RETRIEVE_FACEBOOK_USER = "retrieve_facebook_user";
    public static final String FOLLOW = "follow";
    public static final String UNFOLLOW = "remove_follow_relationship";
    public static final String ADD_FAVORITE = "add_to_favourite";
    public static final String REMOVE_FAVORITE = "remove_favourite";
    public static final String RETRIEVE_USER = "retrieve_user";
    public static final String UPLOAD_IMAGE = "upload_image";
    public static final String GET_FEED = "get_feed";
    public static final String RESET_PASSWORD = "reset_password";
    public static final String CHANGE_PASSWORD = "change_password";
    public static final String REPORT = "report";
    public static final String BLOCK = "block_user";
    public static final String UNBLOCK = "unblock_user";
    public static final String GET_TERMS = "get_terms";
}
