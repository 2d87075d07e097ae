package gr.evbetro.greeksdoeatbetter.io.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The Facebook profile fields used to prefill the registration form. Built from the Graph "me"
 * response (fields first_name, last_name, email, gender) and passed to RegisterActivity as a
 * Serializable extra. A missing field reads as "".
 */
public class FacebookAccount implements Serializable {

    private static final long serialVersionUID = 6125634372187357617L;

    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_GENDER = "gender";

    private String firstName;
    private String lastName;
    private String email;
    private String gender;

    public FacebookAccount(JSONObject json) {
        firstName = json.optString(KEY_FIRST_NAME);
        lastName = json.optString(KEY_LAST_NAME);
        email = json.optString(KEY_EMAIL);
        gender = json.optString(KEY_GENDER);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * "male", "female", or "" when Facebook does not give it.
     */
    public String getGender() {
        return gender;
    }
}
