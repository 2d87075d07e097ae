// Stand-in for Google Play services' client class of the same name, written for this project:
// Play services cannot be had here. Only the members the app calls are present.
package com.google.android.gms.common.api;

public final class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }
}
