/*
 * Wires the four launcher tiles to their screens and, on each creation, requests whichever of the
 * three permissions is not yet granted. The officials' tile reads the shared preferences that
 * OTPVerifyActivity writes after a successful login, so a returning official skips the OTP steps.
 * The other tiles start their screens with no extras.
 */
package com.mellato.indiramane.screens;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mellato.indiramane.R;
import com.mellato.indiramane.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The launcher: the officials' path, the beneficiary's path, the upload and the officials' site
 * visit. It asks for the location and camera permissions that the photo screens need.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PERMISSIONS = 100;
    /**
     * Both location permissions and CAMERA; any already granted are dropped from the request built
     * below.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.title_name));

        findViewById(R.id.layoutOfficers).setOnClickListener(v -> openOfficials());
        findViewById(R.id.layoutBeneficiary).setOnClickListener(v -> startActivity(new Intent(this, PublicActivity.class)));
        findViewById(R.id.layoutUpload).setOnClickListener(v -> startActivity(new Intent(this, UploadActivity.class)));
        findViewById(R.id.layoutOffDoo).setOnClickListener(v -> startActivity(new Intent(this, OffDooActivity.class)));

        // Only the missing permissions are requested, so a launch with all three granted shows no
        // system dialog at all.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * A verified official goes straight on; anyone else logs in first.
     */
    private void openOfficials() {
        SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
        // Both checks must hold: the verified flag without the saved official's record still sends
        // the user through login. A mobile number that was never saved is passed on as an empty
        // string.
        if (prefs.getBoolean(Constants.Verified_STATUS, false) && prefs.contains(Constants.userDATA)) {
            Intent intent = new Intent(this, SelectionVacantSiteActivity.class);
            intent.putExtra("mobileNumber", prefs.getString(Constants.MOBILE_NUMBER, ""));
            startActivity(intent);
        } else {
            startActivity(new Intent(this, OTPVerifyActivity.class));
        }
    }
}
