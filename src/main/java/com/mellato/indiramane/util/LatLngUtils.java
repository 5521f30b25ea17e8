/*
 * Checks whether a coordinate lies near any coordinate in a list by copying each LatLng pair into
 * Android Location objects and measuring with Location.distanceTo.
 */
package com.mellato.indiramane.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LatLngUtils {

    /**
     * maxDistance is in metres; the loop returns on the first match, an empty list gives false,
     * and the bound is inclusive.
     */
    public static boolean isLatLngWithinRange(LatLng givenLatLng, List<LatLng> latLngList, double maxDistance) {
        for (LatLng latLng : latLngList) {
            double distance = calculateDistance(givenLatLng, latLng);
            if (distance <= maxDistance) {
                return true;
            }
        }
        return false;
    }

    // Distance in metres between the two points
    public static float calculateDistance(LatLng latLng1, LatLng latLng2) {
        // The provider strings only label the Locations and do not affect distanceTo.
        Location location1 = new Location("Point A");
        location1.setLatitude(latLng1.latitude);
        location1.setLongitude(latLng1.longitude);
        Location location2 = new Location("Point B");
        location2.setLatitude(latLng2.latitude);
        location2.setLongitude(latLng2.longitude);
        return location1.distanceTo(location2);
    }

}
