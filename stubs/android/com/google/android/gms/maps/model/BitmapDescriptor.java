// Stand-in for Google Play services' client class of the same name, written for this project:
// Play services cannot be had here. Only the members the app calls are present.
package com.google.android.gms.maps.model;

/** A marker image, kept as the drawable resource id it was made from. */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** Stand-in only, for tests: the drawable resource id given to BitmapDescriptorFactory. */
    public int getResourceId() {
        return mResourceId;
    }
}
