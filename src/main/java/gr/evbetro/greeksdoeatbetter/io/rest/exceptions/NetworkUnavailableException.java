package gr.evbetro.greeksdoeatbetter.io.rest.exceptions;

import java.io.IOException;
import java.util.Locale;

/**
 * Thrown when there is no network connection, and also used by ApiService when a request returned
 * an empty or failed result. The message is shown to the user, in Greek when the app's language is
 * Greek (BaseActivity sets the default locale to it) and in English otherwise.
 */
public class NetworkUnavailableException extends IOException {

    private static final long serialVersionUID = -2409155617926356514L;

    public NetworkUnavailableException() {
        super("el".equals(Locale.getDefault().getLanguage())
                ? "Αυτή τη στιγμή δεν ήταν δυνατή η επικοινωνία με τον διακομιστή. Ελέγξτε τη σύνδεσή σας στο διαδίκτυο."
                : "Could not reach the server at this time. Please check your internet connection.");
    }
}
