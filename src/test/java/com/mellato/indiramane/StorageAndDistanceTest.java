/*
 * Robolectric checks on the two things the distance checks rely on. The first test writes a photo
 * point into each progress table with SQL and reads it back by column position. The second
 * measures LatLngUtils.calculateDistance on points about 20 m apart and finds where
 * isLatLngWithinRange flips from true to false.
 */
package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.util.LatLngUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** What the distance checks rest on: the stored previous-stage point and LatLngUtils. */
@RunWith(RobolectricTestRunner.class)
public class StorageAndDistanceTest {

    /**
     * The screens read FLat and FLong by position, so both tables must keep them at indexes 16 and
     * 17; moving a column would make those screens read another value.
     */
    @Test
    public void bothProgressTablesKeepThePhotoPointAtColumns16And17() {
        SQLiteDatabase db = new SqliteDBHelperPhysicalProgress(app()).getWritableDatabase();
        // The same steps run on the officials' table and on the public table.
        for (String table : new String[]{SqliteDBHelperPhysicalProgress.TABLE, SqliteDBHelperPhysicalProgress.TABLE_PUB}) {
            // as the photo screens store it, and as ProgressActivity, PublicActivity and PublicProgressActivity read it
            db.execSQL("INSERT INTO " + table + " (BenfCode, vStage) VALUES (?, ?)", new Object[]{"1010002", "1"});
            db.execSQL("UPDATE " + table + " SET FLat = ?, FLong = ? WHERE BenfCode = ?", new Object[]{"12.303", "76.29", "1010002"});
            // The row is found by BenfCode and vStage, both passed as strings.
            try (Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE BenfCode=? and vStage=?", new String[]{"1010002", "1"})) {
                assertTrue(c.moveToFirst());
                assertEquals(12.303, Double.parseDouble(c.getString(16)), 0);
                assertEquals(76.29, Double.parseDouble(c.getString(17)), 0);
            }
        }
    }

    @Test
    public void aPointIsWithinRangeUpToTheDistanceItselfAndNoListHasNone() {
        LatLng here = new LatLng(12.305, 76.295);
        // 111,195 m is one degree of latitude on a sphere of radius 6371 km, so this point lies
        // about 20 m north of here.
        LatLng site = new LatLng(12.305 + 20 / 111_195.0, 76.295);
        float distance = LatLngUtils.calculateDistance(here, site);
        assertEquals(20, distance, 0.5);
        LatLng farSite = new LatLng(12.4, 76.295);
        // The range holds when any listed point lies within it, and a distance exactly equal to
        // the limit counts as inside; farSite, about 10.5 km away, does not matter.
        assertTrue(LatLngUtils.isLatLngWithinRange(here, Arrays.asList(farSite, site), distance));
        // Taking 0.01 m off the limit puts the only near point outside it.
        assertFalse(LatLngUtils.isLatLngWithinRange(here, Arrays.asList(farSite, site), distance - 0.01));
        // An empty list is never within range, however large the limit.
        assertFalse(LatLngUtils.isLatLngWithinRange(here, Collections.emptyList(), 1_000_000));
    }
}
