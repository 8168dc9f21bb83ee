/*
 * Delivers device locations to one LocationCallback at a time through one shared instance.
 * startLocationUpdates first drops any earlier listener. It then reports every non-null last known
 * location of the enabled providers at once as a single LocationResult. After that it registers a
 * listener on the network provider that wraps each new location in a one-element LocationResult.
 * stopLocationUpdates unregisters that listener. The LocationManager reference stays stored, so
 * repeated stops are harmless.
 */
package study.bible.forwomen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the device location through LocationManager: the last known one at once, then each
 * update from the network provider, until stopLocationUpdates. Callers hold the permission.
 */
public class LocationHelper {

    /**
     * Takes the Play services LocationResult type even though the locations come from
     * LocationManager; LocationResult.create builds it from a list.
     */
    public interface LocationCallback {
        void onLocationResult(LocationResult locationResult);
    }

    /**
     * Created on the first getInstance call and kept for the rest of the process, so the listener
     * field is shared by every caller.
     */
    private static LocationHelper instance;
    private LocationManager locationManager;
    private LocationListener listener;

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Context context, final LocationCallback callback) {
        // Removing the previous listener first means a second start replaces the updates instead
        // of adding to them, and the earlier callback gets nothing more.
        stopLocationUpdates();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<Location> known = new ArrayList<>();
        // getProviders(true) lists only enabled providers; with none of them, or none holding a
        // cached location, known stays empty and no immediate callback is made.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                known.add(location);
            }
        }
        if (!known.isEmpty()) {
            callback.onLocationResult(LocationResult.create(known));
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Live updates come only from the network provider, with a minimum time of 60000 ms and a
        // distance of 0 m; when it is disabled no listener is registered, and only the last known
        // locations above were reported.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, listener);
        }
    }

    /**
     * Does nothing to the manager before any start; clearing listener makes a second call a no-op.
     */
    public void stopLocationUpdates() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        listener = null;
    }
}
