package gr.evbetro.greeksdoeatbetter.io.rest;

/**
 * HTTP status code checks used by RestHttpClient.
 */
public class HttpStatusCodes {

    /**
     * Only 2xx codes count as success.
     */
    public static boolean isSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }
}
