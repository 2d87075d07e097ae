/*
 * Holds the signed-in user's credentials and account data in memory and mirrors them to PrefsUtils
 * storage. The single instance reads the saved email, password and user data on the first
 * getInstance call, so PrefsUtils must already be initialised, as the application does in
 * onCreate. login writes each change to both places. The background bitmap and app-link ids live
 * only in memory and reset when the process restarts.
 */
package gr.evbetro.greeksdoeatbetter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

/**
 * User profile singleton
 */
public class UserProfile {
    private static UserProfile mInstance;

    private String mEmail;
    private String mPassword;
    private LoginUserData mUserData;
    private Bitmap mProcedureBgr;

    private String mAppLinkProductId = null;
    private String mAppLinkProducerId = null;

    private UserProfile() {
        mEmail = PrefsUtils.getUserEmail();
        mPassword = PrefsUtils.getUserPassword();
        mUserData = PrefsUtils.getUserData();
    }

    public static synchronized UserProfile getInstance() {
        if(mInstance == null)
            mInstance = new UserProfile();

        return mInstance;
    }

    public boolean isLoggedIn() {
        // All four checks must pass; after logout the empty email alone makes this false.
        return !TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mPassword) && mUserData != null && mUserData.isFilled();
    }

    public void login(String email, String password, LoginUserData userData){
        mEmail = email;
        mPassword = password;
        mUserData = userData;

        PrefsUtils.setUserEmail(mEmail);
        PrefsUtils.setUserPassword(mPassword);
        PrefsUtils.setUserData(mUserData);
    }

    /**
     * Logging out goes through login, so the cleared values are also persisted: empty strings and
     * a null user data.
     */
    public void logout(){
        login("", "", null);
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    public LoginUserData getLoginUserData() {
        return mUserData;
    }

    public Bitmap getProcedureBgr() {
        return mProcedureBgr;
    }

    public void setProcedureBgr(Bitmap procedureBgr) {
        mProcedureBgr = procedureBgr;
    }

    /**
     * Recycling frees the bitmap's pixel memory, so any view still drawing it must have released
     * it first; failures are only logged.
     */
    public void clearProcedureBgr() {
        try {
            if (mProcedureBgr != null) {
                if (!mProcedureBgr.isRecycled())
                    mProcedureBgr.recycle();

                mProcedureBgr = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getAppLinkProductId() {
        return mAppLinkProductId;
    }

    public String getAppLinkProducerId() {
        return mAppLinkProducerId;
    }

    public void setAppLinkProducerId(String appLinkProducerId) {
        mAppLinkProducerId = appLinkProducerId;
    }

    public void setAppLinkProductId(String appLinkProductId) {
        mAppLinkProductId = appLinkProductId;
    }

    /**
     * Both ids go back to null, their initial state.
     */
    public void clearAppLinks(){
        setAppLinkProductId(null);
        setAppLinkProducerId(null);
    }
}
