package gr.evbetro.greeksdoeatbetter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/**
 * Obtain the Location provided by Google Play Services and do async location acquiring
 */
public class PlayServicesLocationManager implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final int GS_CONNECTION_FAILURE_RESOLUTION_REQUEST = 1678;
    private static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(3000)
            .setSmallestDisplacement(15)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private static PlayServicesLocationManager mInstance;
    private FragmentActivity mActivity;
    private LocationManager mLocationManager;
    private LocationListener mExternalLocationListener;
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    private AlertDialog mEnableLocationServicesDialog;
    private GetCurrentCoordinatesCallback mCurrentCoordinatesCallback;

    private PlayServicesLocationManager(FragmentActivity activity) {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mActivity = activity;
    }

    public static synchronized PlayServicesLocationManager getInstance(FragmentActivity activity) {
        if (mInstance == null) {
            mInstance = new PlayServicesLocationManager(activity);
        } else {
            if (mInstance.mActivity != activity) {
                mInstance.mEnableLocationServicesDialog = null; // built for the previous activity
            }
            mInstance.mActivity = activity; // update the reference
        }

        return mInstance;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(mActivity, GS_CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, display a dialog to the user with the error
            showGoogleServicesErrorDialog(mActivity, GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), mActivity,
                    PlayServicesLocationManager.GS_CONNECTION_FAILURE_RESOLUTION_REQUEST));
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, LOCATION_REQUEST, this);

        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mCurrentLocation = location;

            if (mExternalLocationListener != null) {
                mExternalLocationListener.onLocationChanged(location);
            }

            if (mCurrentCoordinatesCallback != null) {
                mCurrentCoordinatesCallback.onCurrentCoordinatesReceived(new LatLng(location.getLatitude(), location.getLongitude()));
                mCurrentCoordinatesCallback = null;
            }
        }
    }

    public void connect() {
        connect(null);
    }

    public void connect(LocationListener externalListener) {
        if (isLocationServicesEnabled() == false) {
            showEnableLocationDialog();
        } else {
            // get most recent known location
            mCurrentLocation = getNativeLastKnownLocation();

            mGoogleApiClient.connect();
            mExternalLocationListener = externalListener;
        }
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();

        mExternalLocationListener = null;
    }

    /**
     * Use this method when we want to get the most recent location. <br/> The google play services might not be ready and be connected to fetch a
     * location and in this case, we will return the last know location determined by the standalone location manager. If none is available, we just
     * return the supplied defaultValue <br/> Use {@link #isLocationServicesEnabled()} to know if locations services is enabled and also  {@link
     * #showEnableLocationDialog()} to prompt the user for that if its not already enabled
     */
    public LatLng getCurrentCoordinates(LatLng defaultValue) {
        Location nativeCurrentLocation = getNativeLastKnownLocation();

        // Get current/last known coordinates. Priority is as follows:
        // (a) Coordinates from Google Play services (if connected)
        // (b) Coordinates from last known location through native LocationManager
        // (c) User-supplied default value
        LatLng currentCoordinates = defaultValue;
        if (mCurrentLocation != null) {
            currentCoordinates = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        } else if (nativeCurrentLocation != null) {
            currentCoordinates = new LatLng(nativeCurrentLocation.getLatitude(), nativeCurrentLocation.getLongitude());
        }

        return currentCoordinates;
    }

    public void getCurrentCoordinatesAsync(GetCurrentCoordinatesCallback currentCoordinatesCallback) {
        // if we already have the location, just call the callback, else we will call that when we get the location
        if (mCurrentLocation != null) {
            currentCoordinatesCallback.onCurrentCoordinatesReceived(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        } else {
            mCurrentCoordinatesCallback = currentCoordinatesCallback;
        }
    }

    public static boolean isGoogleServicesAvailable(FragmentActivity activity) {
        // check if play services are available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        boolean isGoogleServicesAvailable = false;
        if (resultCode == ConnectionResult.SUCCESS) {
            isGoogleServicesAvailable = true;
        } else {
            // Google Play services was not available for some reason
            // Get the error dialog from Google Play services
            showGoogleServicesErrorDialog(activity, GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0));
        }

        return isGoogleServicesAvailable;
    }

    private static void showGoogleServicesErrorDialog(FragmentActivity activity, Dialog errorDialog) {

        if (errorDialog != null) {
            // Find a previously shown error dialog fragment
            GoogleServicesErrorDialogFragment errorFragment = (GoogleServicesErrorDialogFragment) activity.getSupportFragmentManager()
                                                                                                          .findFragmentByTag(
                                                                                                                  "GoogleServicesErrorDialogFragment");
            // Set the dialog in the DialogFragment
            try {
                if (errorFragment != null) // dismiss previous shown fragment
                {
                    errorFragment.dismissAllowingStateLoss();
                }

                errorFragment = new GoogleServicesErrorDialogFragment(); // create a new fragment

                errorFragment.setDialog(errorDialog);

                // Show the error dialog in the DialogFragment
                errorFragment.show(activity.getSupportFragmentManager(), "GoogleServicesErrorDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private Location getNativeLastKnownLocation() {
        // get network location first
        Location lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (lastKnownLocation == null) {
            lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        return lastKnownLocation;
    }

    private boolean isLocationServicesEnabled() {
        boolean isEnabled = false;

        try {
            isEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {ex.printStackTrace();}

        try {
            isEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || isEnabled;
        } catch (Exception ex) {ex.printStackTrace();}

        return isEnabled;
    }

    public void showEnableLocationDialog() {
        if (mEnableLocationServicesDialog == null) {
            mEnableLocationServicesDialog = new AlertDialog.Builder(mActivity).setCancelable(false)
                                                                              .setMessage(R.string.dlg_msg_enable_location_services)
                                                                              .setNeutralButton(R.string.dlg_btn_open_location_settings,
                                                                                      new DialogInterface.OnClickListener() {

                                                                                          @Override
                                                                                          public void onClick(DialogInterface dialog,
                                                                                                              int which) {
                                                                                              mActivity.startActivity(
                                                                                                      new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                                                          }
                                                                                      }).create();
        }

        if (mEnableLocationServicesDialog.isShowing() == false) {
            mEnableLocationServicesDialog.show();
        }
    }

    /**
     * Callback interface to get the coordinates retrieved from location manager
     */
    public static interface GetCurrentCoordinatesCallback {
        void onCurrentCoordinatesReceived(LatLng currentCoordinates);
    }

    /**
     * Google Play Services error dialog fragment
     */
    public static class GoogleServicesErrorDialogFragment extends DialogFragment {
        // Global field to contain the error dialog
        private Dialog mDialog = null;

        /**
         * Default constructor. Forces user to select an option from the dialog
         */
        public GoogleServicesErrorDialogFragment() {
            super();
            setCancelable(false);
        }

        /**
         * Set the dialog to display
         *
         * @param dialog A Dialog instance to display
         */
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        /**
         * This method must return a Dialog to the DialogFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mDialog == null) {
                // Re-created by the framework without its dialog: drop the fragment
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
            return mDialog;
        }
    }


}
