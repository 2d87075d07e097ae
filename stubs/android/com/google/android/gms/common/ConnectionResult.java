// Stand-in for Google Play services' client class of the same name, written for this project:
// Play services cannot be had here. Only the members the app calls are present.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** A connection outcome. The stand-in client never fails, so no result carries a resolution. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Nothing to resolve: hasResolution() is always false.
    }
}
