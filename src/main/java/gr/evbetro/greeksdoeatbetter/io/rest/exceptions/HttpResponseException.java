package gr.evbetro.greeksdoeatbetter.io.rest.exceptions;

import android.text.TextUtils;

import gr.evbetro.greeksdoeatbetter.io.rest.RestHttpResponse;

import java.io.IOException;

/**
 * Thrown when the server answers with a status code other than 2xx. The message, shown to the user
 * by the error dialogs, is the status code followed by its reason phrase, e.g. "404 Not Found".
 */
public class HttpResponseException extends IOException {

    private static final long serialVersionUID = 4313570541562711270L;

    public HttpResponseException(RestHttpResponse response) {
        super(computeMessage(response));
    }

    private static String computeMessage(RestHttpResponse response) {
        String reason = response.getStatusReason();
        return response.getStatusCode() + " " + (TextUtils.isEmpty(reason)
                ? "Αυτή τη στιγμή δεν ήταν δυνατή η επικοινωνία με τον διακομιστή." : reason);
    }
}
