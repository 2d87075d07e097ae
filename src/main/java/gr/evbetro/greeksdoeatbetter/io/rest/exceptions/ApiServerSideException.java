package gr.evbetro.greeksdoeatbetter.io.rest.exceptions;

import android.text.TextUtils;
import android.util.Log;

import gr.evbetro.greeksdoeatbetter.io.models.ApiServiceResponse;

import java.io.IOException;

/**
 * Thrown when the API call is successful but an error occurred on the server side.
 */
public class ApiServerSideException extends IOException {

    private static final long serialVersionUID = -1875819453475890043L;

    public ApiServerSideException(ApiServiceResponse response) {
        super(computeMessageBuffer(response));
    }

    /**
     * Computes a proper message buffer from the response of the API.
     *
     * @param response the response returned from the API
     * @return the proper error buffer to be used in exception
     */
    public static String computeMessageBuffer(ApiServiceResponse response) {
        StringBuilder sb = new StringBuilder();
        int statusCode = response.getStatus();

        // Status 3 only logs the server's message; the caller always gets the fixed fallback text,
        // whatever the server sent.
        if (statusCode == 3) {
            Log.e("Sever Side Exception", response.getResponseMessage());
            sb.append("Αυτή τη στιγμή δεν ήταν δυνατή η επικοινωνία με τον διακομιστή.");
        } else {
            // Statuses 0 and 2 get no numeric prefix. Any other status is prefixed, so status 5
            // with message "Timeout" gives "5 Timeout".
            if (statusCode != 0 && statusCode != 2) {
                sb.append(statusCode);
            }

            String statusMessage = response.getResponseMessage();

            // A null message leaves only the code, or an empty string for status 0 or 2. An empty
            // message is replaced by the fallback text.
            if (statusMessage != null) {
                if (statusCode != 0 && statusCode != 2) {
                    sb.append(' ');
                }

                if (TextUtils.isEmpty(statusMessage))
                    sb.append("Αυτή τη στιγμή δεν ήταν δυνατή η επικοινωνία με τον διακομιστή.");
                else sb.append(statusMessage);
            }
        }

        return sb.toString();
    }

}
