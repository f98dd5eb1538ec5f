/*
 * Shows the station entrances around each location fix as text. Location updates are registered on
 * resume through MainActivity's helper and removed on pause, and each fix starts an
 * EntranceDisplayTask on an entrances URL built from MainActivity's API base with the primary key.
 */
package com.milalia.metronow;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the location fix and the station entrances around it as text.
 */
public class NearbyStationsActivity extends AppCompatActivity implements LocationListener {
    /** Meters around the fix searched for entrances. */
    static final int searchRadius = 1024;
    Location location;
    TextView outputView;
    /**
     * Read from the timeout preference on each resume; 15000 before the first.
     */
    int connectionTimeout = 15000;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_stations);
        outputView = (TextView) findViewById(R.id.output_view);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionTimeout = MainActivity.readConnectionTimeout(this);
        MainActivity.requestLocationUpdates(locationManager, this);
    }

    @Override
    protected void onPause() {
        locationManager.removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
        // A new task starts for every fix, and each enabled provider sends its own fixes, so
        // several tasks can be running at once.
        new EntranceDisplayTask(this).execute(MainActivity.entrancesUrl(MainActivity.apiBase(this), fix, searchRadius,
                MainActivity.apiKeyPrimary));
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
