/*
 * Shows a screen of district, taluk, ward, designation and name labels with a two-choice radio
 * group, while listening for GPS fixes. onCreate binds the views, starts location updates and
 * keeps strSelected in step with the checked option. The listener writes each fix's time into
 * gpsTime. Updates stay registered until onDestroy removes the listener, and both up navigation
 * and back close the screen.
 */
package com.mellato.indiramane.screens;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellato.indiramane.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

public class OffDooActivity extends AppCompatActivity {
    TextView tvDistrict, tvTaluk, tvName, tv_gp_ward, tv_desig;
    RadioButton rbVacant, rbProgress;
    RadioGroup radioGroup;
    /**
     * Holds the label text of the checked option, not its view id; onCreate sets it to the
     * vacant-site text before any change event.
     */
    String strSelected;
    /**
     * Time of the latest non-null fix as day/month/year with a 12-hour clock and AM/PM marker;
     * null until the first fix arrives.
     */
    String gpsTime;
    LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offdoo);
        // requireNonNull throws if the theme supplies no action bar, so the calls after it can
        // skip the null check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_name));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        strSelected = getString(R.string.vacantsite);

        tvDistrict = findViewById(R.id.tvDistrict);
        tvTaluk = findViewById(R.id.tvTaluk);
        tv_gp_ward = findViewById(R.id.tv_gp_ward);
        tv_desig = findViewById(R.id.tv_desig);
        tvName = findViewById(R.id.tvName);

        radioGroup = findViewById(R.id.radioGroup);
        rbVacant = findViewById(R.id.rbVacant);
        rbProgress = findViewById(R.id.rbProgress);

        InitialiseLocationListener(this);

        // Any other id, including -1 when the group is cleared, leaves strSelected at its previous
        // text.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbVacant) {
                strSelected = getString(R.string.vacantsite);

            } else if (checkedId == R.id.rbProgress) {
                strSelected = getString(R.string.progress);
            }
        });

    }

    // Registers for GPS updates and records the time of each fix. A repeated call replaces the
    // listener registered before; onDestroy removes it.
    public void InitialiseLocationListener(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            public void onLocationChanged(Location l) {
                if (l != null) {
                    // Locale.ENGLISH keeps digits and the AM/PM marker in English whatever the
                    // device locale.
                    SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
                    // getTime gives milliseconds since the epoch, which SimpleDateFormat accepts
                    // as a Number.
                    gpsTime = objSDF.format(l.getTime());
                }
                if (l == null) {
                    return;
                }

                // Updates are requested only from GPS_PROVIDER, so the else branch logs only fixes
                // from some other provider.
                if (l.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    Log.d("Location", "Time GPS: (" + l.getProvider() + "): " + gpsTime);
                } else {
                    Log.d("Location", "Time Device (" + l.getProvider() + "): " + gpsTime);
                }
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        // Without the permission, the new listener is kept in the field but never registered, so
        // no fix ever arrives.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Location", "Incorrect 'uses-permission', requires 'ACCESS_FINE_LOCATION'");
            return;
        }
        // Requests a fix at most every 1000 ms with no minimum distance, delivered on the calling
        // thread's looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
    }

    /**
     * Removing the listener stops GPS updates that would otherwise outlive the activity.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back handling, so both paths leave the screen the same way.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();

    }
}
