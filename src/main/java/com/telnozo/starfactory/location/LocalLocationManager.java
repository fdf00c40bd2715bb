/*
 * Reports one location to the listener, starting in the constructor. start takes the newest
 * last-known fix among enabled providers and reports it at once. Otherwise it asks the network and
 * GPS providers, where enabled, for updates on the main looper, and the first fix wins. Reporting
 * stops the updates, looks up the address on a background thread because Geocoder blocks, and
 * posts the result to the main thread. The reported and stopped flags limit it to one report and
 * silence it after removeLocationManager.
 */
package com.telnozo.starfactory.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Finds the phone's place once with Android's LocationManager (the last known fix, or else the
 * next one from the network or GPS provider), names it with the Geocoder and hands it to the
 * listener on the main thread. Without a location permission nothing is reported.
 */
public class LocalLocationManager implements LocationListener {

    private final Context context;
    private final IGetLocationCompletedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    /**
     * Set on the first fix, so later provider callbacks are ignored.
     */
    private boolean reported;
    /**
     * Set by removeLocationManager and checked both before the lookup and before delivery.
     */
    private boolean stopped;

    public LocalLocationManager(Context context, IGetLocationCompletedListener listener) {
        // The application context keeps a pending request from holding on to an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        start();
    }

    private void start() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                // The newest time wins, however old it is. Example: fixes at times 1000 and 2000
                // keep the one at 2000.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                onLocationChanged(last);
                return;
            }
            // Both providers may be asked at once. Whichever fixes first is reported, and
            // onLocationChanged then removes the updates from both.
            for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // A minimum time and distance of 0 ask for every update. The main looper makes
                    // the callbacks arrive on the main thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** Stops listening; nothing is reported after this. */
    public void removeLocationManager() {
        // A report already on its way to the main thread is still dropped, because delivery checks
        // this flag.
        stopped = true;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (reported || stopped) {
            return;
        }
        reported = true;
        // Removes every registration of this listener, from all providers.
        locationManager.removeUpdates(this);
        // Geocoder does blocking I/O, so the lookup runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String addr = "";
                String province = "";
                String city = "";
                String district = "";
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        // A failed or empty lookup leaves the names empty, but the coordinates are
                        // still reported. Admin area, locality and sub-locality may each be null.
                        addr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                        province = a.getAdminArea();
                        city = a.getLocality();
                        district = a.getSubLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String fAddr = addr;
                final String fProvince = province;
                final String fCity = city;
                final String fDistrict = district;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stop that comes during the lookup still suppresses the callback.
                        if (stopped) {
                            return;
                        }
                        listener.onLocationCompleted(location.getLatitude(), location.getLongitude(), fAddr,
                                fProvince, fCity, fDistrict);
                    }
                });
            }
        }).start();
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
}
