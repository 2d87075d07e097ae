/*
 * Holds the status code, reason, body text and cookies of one finished HTTP exchange. Every field
 * is final, but getCookies hands out the internal list itself. getCookie finds one cookie by name.
 */
package gr.evbetro.greeksdoeatbetter.io.rest;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class RestHttpResponse {

    private final int statusCode;
    private final String statusReason;
    private final String response;
    private final List<Cookie> cookies;

    public RestHttpResponse(final int statusCode, final String statusReason, final String response, final List<Cookie> cookies) {
        this.statusCode = statusCode;
        this.statusReason = statusReason;
        this.response = response;
        // Copies the given list, so later changes to the client's cookie store do not show here.
        // The list passed in must not be null.
        this.cookies = new ArrayList<>(cookies);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public String getResponse() {
        return response;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    @Nullable
    public Cookie getCookie(String name) {
        Cookie c;

        if (cookies == null || cookies.size() <= 0) {
            return null;
        }

        for (Iterator<Cookie> i = cookies.iterator(); i.hasNext();) {
            c = i.next();
            // The match is exact and case-sensitive; the first cookie with that name is returned,
            // and null when none has it.
            if (c.getName().equals(name)) {
                return c;
            }
        }

        return null;
    }

}
