// Stand-in for Google Play services' client class of the same name, written for this project:
// Play services cannot be had here. Only the members the app calls are present.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker placed by GoogleMap.addMarker; it keeps what was set on it so tests can read it back. */
public final class Marker {

    private final String mId;
    private final Collection<Marker> mMapMarkers;
    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private final boolean mDraggable;
    private boolean mInfoWindowShown;

    /** Made by the stand-in GoogleMap, which passes its marker list so remove() can leave it. */
    public Marker(String id, MarkerOptions options, Collection<Marker> mapMarkers) {
        mId = id;
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
        mDraggable = options.isDraggable();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Stand-in only, for tests: the icon last set (see BitmapDescriptor.getResourceId()). */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mMapMarkers.remove(this);
        mInfoWindowShown = false;
    }
}
