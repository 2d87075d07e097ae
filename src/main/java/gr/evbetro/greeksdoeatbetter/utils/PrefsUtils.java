/*
 * Static wrapper over the app's default SharedPreferences holding the saved email and password,
 * the signed-in user's data as a JSON string, and the chosen language. initialize must run before
 * any other method, since mPrefs is null until then. Writes use apply, so a new value can be read
 * back at once while the disk write finishes in the background.
 */
package gr.evbetro.greeksdoeatbetter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;

/**
 * Default shared preferences of the application
 */
public class PrefsUtils {
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_LANGUAGE_CODE = "language_code";

    private static SharedPreferences mPrefs;

    public static void initialize(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getUserEmail() {
        // "" when no email has been saved.
        return mPrefs.getString(KEY_USER_EMAIL, "");
    }

    public static void setUserEmail(String email) {
        mPrefs.edit().putString(KEY_USER_EMAIL, email).apply();
    }

    public static String getUserPassword() {
        return mPrefs.getString(KEY_USER_PASSWORD, "");
    }

    public static void setUserPassword(String password) {
        mPrefs.edit().putString(KEY_USER_PASSWORD, password).apply();
    }

    public static LoginUserData getUserData() {
        String data = mPrefs.getString(KEY_USER_DATA, null);
        // Nothing is stored before the first setUserData, or after it is given null.
        if (data == null)
            return null;
        try {
            return new LoginUserData(new JSONObject(data));
        } catch (JSONException e) {
            // A stored string that is not valid JSON reads as no user data.
            return null;
        }
    }

    public static void setUserData(LoginUserData userData) {
        if (userData == null)
            mPrefs.edit().remove(KEY_USER_DATA).apply();
        else
            mPrefs.edit().putString(KEY_USER_DATA, userData.toJson().toString()).apply();
    }

    /**
     * The language of the app, "el" or "en"; before one is chosen, Greek on a Greek system and
     * English elsewhere.
     */
    public static String getLanguageCode() {
        // This is the device's system language, e.g. "de" on a German device, which gives the "en"
        // default below.
        String system = Resources.getSystem().getConfiguration().locale.getLanguage();
        // Once a language is stored it wins, even if the system language changes later.
        return mPrefs.getString(KEY_LANGUAGE_CODE, "el".equals(system) ? "el" : "en");
    }

    public static void setLanguageCode(String languageCode) {
        mPrefs.edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }
}
