/*
 * Runs as a foreground Android service that tracks GPS fixes and tests each one against a target
 * point given in the start intent. A start command reads the target, a radius in meters and mode
 * flags, then registers one listener. Each fix is written to the shared fields currentLat,
 * currentLong and accuracy. The listener then runs one of five distance checks chosen by
 * conditionFlag and finally broadcasts the fix. A check sets proceedFlag and distToCurr, may show
 * a toast, and sends an extra broadcast when the fix is out of range. Both broadcasts use one
 * action limited to this package and differ only in the isUpdateLocation extra.
 */
package com.mellato.indiramane.receivers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.mellato.indiramane.R;
import com.mellato.indiramane.screens.CompleteProgressActivity;

public class LocationService extends Service {
    private LocationManager locationManager;
    private LocationListener listener;
    /**
     * All three stay 0.0 until the first fix arrives. The check methods read these fields, so they
     * give a meaningful distance only when the listener calls them after writing a fix.
     */
    double currentLat=0.0, currentLong=0.0,accuracy=0;
    // 1 when the current location is out of the allowed range
    int proceedFlag=0;
    /**
     * The last distance in meters from the fix to the target. distanceTo returns a float, which is
     * widened to double here. It stays 0.0 if conditionFlag selects no check.
     */
    double distToCurr=0.0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LocationService", "onStartCommand called");

        // Missing extras fall back to 0, 0.0 or false. A conditionFlag of 0 (or above 5) runs no
        // check, so each fix only produces the location broadcast with proceedFlag 0.
        int DataM = intent.getIntExtra("DataM", 0);
        double uLat = intent.getDoubleExtra("uLat", 0.0);
        double uLong = intent.getDoubleExtra("uLong", 0.0);
        int MetersBenf = intent.getIntExtra("MetersBenf", 0);
        boolean isEO = intent.getBooleanExtra("isEO", false);
        int conditionFlag = intent.getIntExtra("conditionFlag", 0);

        Log.d("LocationServiceuLat", DataM+","+uLat);

        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The GPS provider needs fine location. Without both permissions, the service stops
            // itself before registering the listener or starting the foreground notification.
            stopSelf();
            return START_NOT_STICKY;
        }
        // The listener captures the extras of this start command. A later start removes the
        // previous listener before building its own, so onDestroy removes the only one left.
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        // The anonymous listener captures the effectively final locals read above. Each fix is
        // therefore judged against the extras of the start command that built this listener.
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The fields are written before the check runs, because every check method reads
                // currentLat and currentLong rather than taking the fix as an argument.
                currentLat = location.getLatitude();
                currentLong = location.getLongitude();
                accuracy = location.getAccuracy();

                // Execute the function based on the condition flag
                if (conditionFlag == 1) {
                    checkLocationDistanceForFoundation(DataM, uLat, uLong, MetersBenf, isEO);
                } else if (conditionFlag == 2) {
                    checkLocationDistanceForOtherStages_userExists(uLat, uLong, MetersBenf, isEO);
                } else if (conditionFlag == 3) {
                    checkLocationDistanceForOtherStages_userNotExists(DataM, uLat, uLong, MetersBenf, isEO);
                } else if (conditionFlag == 4) {
                    checkLocationDistanceForPublic_IfExists(uLat, uLong, MetersBenf);
                } else if (conditionFlag == 5) {
                    checkLocationDistanceForPublic_IfNotExists(DataM, uLat, uLong, MetersBenf);
                }

                // This runs after the check, so the broadcast carries this fix's proceedFlag and
                // distToCurr. A failing fix sends two broadcasts: first the resume one
                // (isUpdateLocation false), then this one (true).
                updateLocation();
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                // A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
                // to open the location settings screen from here.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // The registration from requestLocationUpdates stays in place, so nothing has to be
            // re-registered when the provider comes back.
            @Override
            public void onProviderEnabled(@NonNull String provider) {



            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };



        // minTime is 30000 ms and minDistance is 0, so fixes keep arriving at about that interval
        // even when the device does not move. The call is made from onStartCommand on the main
        // thread, so callbacks, and the toasts they show, run on the main looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, listener);

        Intent notificationIntent = new Intent(this, CompleteProgressActivity.class);
        PendingIntent pendingIntent;

        // From Android O up, the tap clears any existing task and starts CompleteProgressActivity
        // fresh. FLAG_IMMUTABLE satisfies the explicit mutability flag that newer Android versions
        // require. Below O, the intent has no flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }

        // Create a notification channel for Android Oreo and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // This runs on every start command. Creating a channel whose id already exists does
            // not add a second channel.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "IManeServiceChannel",
                    "Ashraya",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        // Build the notification
        Notification notification = new NotificationCompat.Builder(this, "IManeServiceChannel")
                .setContentTitle("GPS Service")
                .setContentText("GPS Service is Running")
                .setSmallIcon(R.drawable.logo_final1)
                .setContentIntent(pendingIntent)
                .build();

        // Start the service in the foreground with the specified foreground service type
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // Notification id 1 is reused, so repeated starts replace the same notification. The
            // location type is passed from Android Q up to match a service that reads location in
            // the foreground.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1, notification);
        }

        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed for
        // memory with this start's intent, so location tracking resumes, with the same extras,
        // without the activity starting it again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Sets proceedFlag to 0 to pass or 1 to fail, and only sends the resume broadcast on failure;
     * it shows no toasts. Example: DataM 1, MetersBenf 100, a fix 150 m away, isEO false gives
     * proceedFlag 1 and a broadcast. With isEO true, the same fix passes.
     */
    public void checkLocationDistanceForFoundation(int DataM, double uLat, double uLong, int MetersBenf, boolean isEO) {

        Location src_location = new Location("point c");
        src_location.setLatitude(currentLat);
        src_location.setLongitude(currentLong);

        Location dest_location = new Location("point d");
        dest_location.setLatitude(uLat);
        dest_location.setLongitude(uLong);

        // Location.distanceTo gives the distance in meters. Only the latitude and longitude set
        // above take part.
        distToCurr = src_location.distanceTo(dest_location);



        Log.d("distToCurr", distToCurr + " Meters");
        Log.d("distToCurr", (src_location.distanceTo(dest_location) / 1000) + " KM");

        Log.d("currentLat", currentLat+", currentLong:"+currentLong);
        Log.d("uLat", uLat+", uLong:"+uLong);
        Log.d("MetersBenf", ""+MetersBenf);
        Log.d("DataM", ""+DataM);



        // The flag is reset on each fix so an earlier failure does not carry into this result.
        proceedFlag = 0;
        // This branch must come first. When DataM is 1 and uLat is 0.0, the fix passes before any
        // distance test, so a far-away fix still succeeds.
        if (DataM == 1 && uLat == 0.0){
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else if (DataM == 1 && distToCurr <= MetersBenf){
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else if (DataM == 1 && distToCurr > MetersBenf && isEO ){
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else if (DataM == 1 && distToCurr > MetersBenf){
            proceedFlag = 1;
            Log.d("proceedFlag", ""+proceedFlag);
        }



        else if (DataM == 2 && distToCurr <= MetersBenf){
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else if (DataM == 2 && distToCurr > MetersBenf && isEO ){
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else if (DataM == 2 && distToCurr > MetersBenf){
            proceedFlag = 1;
            Log.d("proceedFlag", ""+proceedFlag);
        }



        else if (DataM == 3){
            Log.d("proceedFlag", ""+proceedFlag);
        }



        else if (DataM == 4 && distToCurr <= MetersBenf){
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else if (DataM == 4 && distToCurr > MetersBenf && isEO ){
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else if (DataM == 4 && distToCurr > MetersBenf){
            proceedFlag = 1;
            Log.d("proceedFlag", ""+proceedFlag);
        }
        else {
            proceedFlag = 1;
            Log.d("proceedFlag", "in else: "+proceedFlag);
        }


        if (proceedFlag == 0){
            Log.d("proceed", "Success");
        }
        else {
            resumeActivity();

        }
    }

    /**
     * The same rule as the DataM 1, 2 and 4 branches, but with no DataM: within MetersBenf passes,
     * beyond it passes only when isEO is true, and otherwise fails. Example: radius 50, fix 80 m
     * away, isEO false gives the not-in-range toast with 80.0 appended, proceedFlag 1, and a
     * resume broadcast.
     */
    public void checkLocationDistanceForOtherStages_userExists(double uLat, double uLong, int MetersBenf, boolean isEO) {

        proceedFlag = 0;

        Location src_location = new Location("point c");
        src_location.setLatitude(currentLat);
        src_location.setLongitude(currentLong);

        Location dest_location = new Location("point d");
        dest_location.setLatitude(uLat);
        dest_location.setLongitude(uLong);

        distToCurr = src_location.distanceTo(dest_location);

        // The raw distance is appended as its double text, for example 80.123456, with no rounding
        // or unit.
        String msgNotInRange = getString(R.string.not_in_range) + distToCurr;
        String msgInRange = getString(R.string.in_range);

            Log.d("distToCurr", distToCurr + " Meters");
            Log.d("distToCurr", (src_location.distanceTo(dest_location) / 1000) + " KM");
            Log.d("Flat", uLat+", Flong:"+uLong);

            if (distToCurr <= MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();

            }
            else if (distToCurr > MetersBenf && isEO ){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (distToCurr > MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgNotInRange, Toast.LENGTH_SHORT).show();
                proceedFlag = 1;
            }

            if (proceedFlag == 0){
                Log.d("Status_next2", "Success");
            }
            else {
                resumeActivity();
            }

    }





    /**
     * Applies the foundation rules with a toast for each outcome, but with two differences. A uLat
     * of 0.0 gets no special pass, so the distance to latitude 0.0 is what counts. A DataM outside
     * 1 to 4 matches no branch, shows nothing and leaves proceedFlag at 0.
     */
    public void checkLocationDistanceForOtherStages_userNotExists(int DataM, double uLat, double uLong, int MetersBenf, boolean isEO) {

        proceedFlag = 0;

        Log.d("allowUse", uLat+","+uLong);
        Log.d("currentLat", currentLat+", currentLong:"+currentLong);


        Location src_location = new Location("point c");
        src_location.setLatitude(currentLat);
        src_location.setLongitude(currentLong);

        Location dest_location = new Location("point d");
        dest_location.setLatitude(uLat);
        dest_location.setLongitude(uLong);

        distToCurr = src_location.distanceTo(dest_location);



        Log.d("distToCurr", distToCurr + " Meters");
        Log.d("distToCurr", (src_location.distanceTo(dest_location) / 1000) + " KM");

        String msgNotInRange = getString(R.string.not_in_range) + distToCurr;
        String msgInRange = getString(R.string.in_range);

        Log.d("MetersBenf", ""+MetersBenf);
            if (DataM == 1 && distToCurr <= MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 1 && distToCurr > MetersBenf && isEO ){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 1 && distToCurr > MetersBenf){
                proceedFlag = 1;
                Toast.makeText(getApplicationContext(), ""+msgNotInRange, Toast.LENGTH_SHORT).show();
            }



            else if (DataM == 2 && distToCurr <= MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 2 && distToCurr > MetersBenf && isEO ){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 2 && distToCurr > MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgNotInRange, Toast.LENGTH_SHORT).show();
                proceedFlag = 1;
            }



            else if (DataM == 3){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }



            else if (DataM == 4 && distToCurr <= MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 4 && distToCurr > MetersBenf && isEO ){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 4 && distToCurr > MetersBenf){
                proceedFlag = 1;
                Toast.makeText(getApplicationContext(), ""+msgNotInRange, Toast.LENGTH_SHORT).show();
            }


            // Only a 1 set in one of the failing branches above triggers the resume broadcast.
            if (proceedFlag == 0){
                Log.d("Status_next3", "Success");
            }
            else {
                resumeActivity();
            }


    }





    /**
     * A fix beyond MetersBenf fails. isEO is not consulted here.
     */
    public void checkLocationDistanceForPublic_IfExists(double uLat, double uLong, int MetersBenf) {

        proceedFlag = 0;

        Location src_location = new Location("point c");
        src_location.setLatitude(currentLat);
        src_location.setLongitude(currentLong);

        Location dest_location = new Location("point d");
        dest_location.setLatitude(uLat);
        dest_location.setLongitude(uLong);

        // This check shows no toast and logs only on success. A failure is reported only through
        // the resume broadcast and the proceedFlag that the next location broadcast carries.
        distToCurr = src_location.distanceTo(dest_location);

            if (distToCurr <= MetersBenf){
                Log.d("Status_next3", "Success");
            }
            else {
                proceedFlag = 1;
                resumeActivity();
            }

    }



    /**
     * Uses the DataM rules without the isEO exemption: for DataM 1, 2 or 4, any fix beyond
     * MetersBenf fails. DataM 3 always passes. Other DataM values show nothing and pass with
     * proceedFlag 0.
     */
    public void checkLocationDistanceForPublic_IfNotExists(int DataM, double uLat, double uLong, int MetersBenf) {


        proceedFlag = 0;
        Location src_location = new Location("point c");
        src_location.setLatitude(currentLat);
        src_location.setLongitude(currentLong);

        Location dest_location = new Location("point d");
        dest_location.setLatitude(uLat);
        dest_location.setLongitude(uLong);

        distToCurr = src_location.distanceTo(dest_location);

        Log.d("allowUse", uLat+","+uLong);
        Log.d("Flat1", currentLat+", Flong:"+currentLong);

        Log.d("MetersBenf", ""+MetersBenf);
        Log.d("DataM", ""+DataM);
        Log.d("distToCurr", ""+distToCurr + " Meters");
        Log.d("distToCurr", ""+(src_location.distanceTo(dest_location) / 1000) + " KM");

        String msgNotInRange = getString(R.string.not_in_range) + distToCurr;
        String msgInRange = getString(R.string.in_range);

            // Example: DataM 2, radius 30, fix 31 m away gives proceedFlag 1 even for an isEO
            // start, because that flag is never passed to this method.
            if (DataM == 1 && distToCurr <= MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 1 && distToCurr > MetersBenf){
                proceedFlag = 1;
                Toast.makeText(getApplicationContext(), ""+msgNotInRange, Toast.LENGTH_SHORT).show();
            }



            else if (DataM == 2 && distToCurr <= MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 2 && distToCurr > MetersBenf){
                proceedFlag = 1;
                Toast.makeText(getApplicationContext(), ""+msgNotInRange, Toast.LENGTH_SHORT).show();
            }



            else if (DataM == 3){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }



            else if (DataM == 4 && distToCurr <= MetersBenf){
                Toast.makeText(getApplicationContext(), ""+msgInRange, Toast.LENGTH_SHORT).show();
            }
            else if (DataM == 4 && distToCurr > MetersBenf){
                proceedFlag = 1;
                Toast.makeText(getApplicationContext(), ""+msgNotInRange, Toast.LENGTH_SHORT).show();
            }


            if (proceedFlag == 0){
                Log.d("Status_next3", "Success");
            }
            else {
                resumeActivity();
            }

    }


    /**
     * Sent after every fix, whatever the check decided. setPackage limits delivery to receivers in
     * this app. isUpdateLocation true marks it as a routine location update.
     */
    private void updateLocation() {
        // Send broadcast with the current location
        Intent intent = new Intent("com.mellato.indiramane.ACTION_RESUME_ACTIVITY");
        intent.putExtra("currentLat", currentLat);
        intent.putExtra("currentLong", currentLong);
        intent.putExtra("accuracy", accuracy);
        intent.putExtra("proceedFlag", proceedFlag);
        intent.putExtra("distToCurr", distToCurr);
        intent.putExtra("isUpdateLocation", true);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }

    /**
     * Carries the same extras as updateLocation, but with isUpdateLocation false. It is called
     * only from a failing branch, so proceedFlag is always 1 here, and a receiver can tell the two
     * broadcasts apart only by that extra.
     */
    private void resumeActivity() {
        // Send broadcast to resume the activity
        Intent intent = new Intent("com.mellato.indiramane.ACTION_RESUME_ACTIVITY");
        intent.putExtra("currentLat", currentLat);
        intent.putExtra("currentLong", currentLong);
        intent.putExtra("accuracy", accuracy);
        intent.putExtra("proceedFlag", proceedFlag);
        intent.putExtra("distToCurr", distToCurr);
        intent.putExtra("isUpdateLocation", false);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
    }





    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
       // The service is used only through start commands; returning null refuses binding.
       return null;
    }

    @Override
    public void onDestroy() {
    super.onDestroy();
    // The listener is null if the service is destroyed before any start command registered one.
    // With the permission check failing, locationManager is already set but no listener exists.
    if (listener != null) {
        locationManager.removeUpdates(listener);
    }
}


}
