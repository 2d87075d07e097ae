// Stand-in for Google Play services' client class of the same name, written for this project:
// Play services cannot be had here. Only the members the app calls are present.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing but keeps its markers, camera and listeners. Camera updates take
 * effect at once. The methods marked "stand-in only" let tests read the markers back and act as
 * the user would (tap a marker or the map, drag a marker) through the listeners the app set.
 */
public class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final SupportMapFragment mFragment;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private int mNextMarkerId;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    /** As in Play services, enabling needs a location permission or throws SecurityException. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mFragment.getContext();
        if (enabled && context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /** There are no tiles to wait for, so the map counts as loaded in the next main-thread message. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            mCameraPosition = new CameraPosition(update.mBounds.getCenter(), zoomToFit(update.mBounds, update.mPadding));
        } else {
            float zoom = Float.isNaN(update.mZoom) ? mCameraPosition.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.mZoom));
            mCameraPosition = new CameraPosition(update.mTarget, zoom);
        }
    }

    /** Stand-in only, for tests: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /**
     * Stand-in only, for tests: a tap on the marker. Unless the click listener returns true, the
     * map does what Play services does by default: centre on the marker and open its info window
     * when it has a title.
     */
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        if (marker.getTitle() != null) {
            marker.showInfoWindow();
        }
    }

    /** Stand-in only, for tests: a tap on the map away from markers; it closes open info windows. */
    public void clickMap(LatLng point) {
        for (Marker marker : mMarkers) {
            marker.hideInfoWindow();
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /** Stand-in only, for tests: a long-press drag of a draggable marker to {@code to}. */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDrag(marker);
            mOnMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    /**
     * The largest zoom at which the bounds fit the map view less padding, taking the world as
     * 256 dp wide at zoom 0. Before the view has a size the zoom stays as it is.
     */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        View view = mFragment.getView();
        if (view == null) {
            return mCameraPosition.zoom;
        }
        float density = view.getResources().getDisplayMetrics().density;
        double width = (view.getWidth() - mPaddingLeft - mPaddingRight - 2 * padding) / density;
        double height = (view.getHeight() - mPaddingTop - mPaddingBottom - 2 * padding) / density;
        if (width <= 0 || height <= 0) {
            return mCameraPosition.zoom;
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(width / 256.0 * 360.0 / lngSpan));
        }
        if (latSpan > 0) {
            zoom = Math.min(zoom, log2(height / 256.0 / latSpan));
        }
        return (float) Math.max(MIN_ZOOM, zoom);
    }

    /** Web Mercator y of a latitude, as a fraction of the world's height. */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }
}
