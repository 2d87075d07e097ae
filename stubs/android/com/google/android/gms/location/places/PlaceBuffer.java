// Stand-in for Google Play services' client class of the same name, written for this project:
// Play services cannot be had here. Only the members the app calls are present.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** A list of places with the status of the lookup that produced them. */
public class PlaceBuffer implements Result {

    private final Status mStatus;
    private final List<Place> mPlaces;

    public PlaceBuffer(Status status, List<Place> places) {
        mStatus = status;
        mPlaces = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Place get(int position) {
        return mPlaces.get(position);
    }

    public void release() {
        mPlaces.clear();
    }
}
