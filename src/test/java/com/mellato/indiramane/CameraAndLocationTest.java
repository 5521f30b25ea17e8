package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.mellato.indiramane.receivers.LocationService;
import com.mellato.indiramane.screens.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The photo screen and LocationService's distance checks. */
@RunWith(RobolectricTestRunner.class)
public class CameraAndLocationTest {
    private static final double LAT = 12.300000, LON = 76.290000;
    /** Degrees of latitude per metre, near enough for these checks. */
    private static final double PER_METRE = 1 / 111_195.0;

    @Before
    public void setUp() {
        grantLocationAndCamera();
    }

    private static Intent photoRequest(boolean isProgress, int conditionFlag, int dataM, boolean isEO, int seconds) {
        return new Intent(app(), CameraActivity.class)
                .putExtra("DataM", dataM).putExtra("uLat", LAT).putExtra("uLong", LON)
                .putExtra("MetersBenf", 50).putExtra("isEO", isEO).putExtra("conditionFlag", conditionFlag)
                .putExtra("isVacantOrSurvey", !isProgress).putExtra("isProgress", isProgress)
                .putExtra("totalTimeInSecs", seconds);
    }

    /** Opens the photo screen and runs LocationService with the intent the screen started. */
    private static CameraActivity open(Intent request) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        return camera;
    }

    @Test
    public void returnsThePhotoWithTheLatestFix() throws Exception {
        CameraActivity camera = open(photoRequest(false, 1, 0, false, 300));
        fix(LAT, LON, 12f);
        fix(LAT + 30 * PER_METRE, LON, 4.5f);
        assertEquals("4.50", text(camera, R.id.txtAccuracy));

        takePhoto(camera);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(LAT + 30 * PER_METRE, result.getDoubleExtra("currentLat", 0), 1e-9);
        assertEquals(LON, result.getDoubleExtra("currentLong", 0), 1e-9);
        assertEquals(4.5, result.getDoubleExtra("accuracy", 0), 1e-6);
        assertTrue(new File(result.getStringExtra("bitmapFilePath")).length() > 0);
    }

    @Test
    public void noPhotoBeforeTheFirstFix() {
        CameraActivity camera = open(photoRequest(false, 1, 0, false, 300));
        click(camera, R.id.btn_takepicture);
        assertEquals(app().getString(R.string.loading_your_location_pls_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(camera).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedDistanceCheckClosesAProgressPhotoButNotASurveyPhoto() {
        CameraActivity progress = open(photoRequest(true, 2, 1, false, 300));
        fix(LAT + 80 * PER_METRE, LON, 5f);
        assertTrue(progress.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.not_in_range)));

        // survey and vacant-site photos have no target: the service's check fails (DataM 0), the screen stays
        CameraActivity survey = open(photoRequest(false, 1, 0, false, 300));
        fix(LAT + 80 * PER_METRE, LON, 5f);
        assertFalse(survey.isFinishing());
    }

    @Test
    public void showsTheSecondsLeftAndClosesWhenTheyRunOut() {
        CameraActivity camera = open(photoRequest(false, 1, 0, false, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3", text(camera, R.id.tvTimerValue));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(camera.isFinishing());
        assertEquals(app().getString(R.string.photo_capture_time_out), ShadowToast.getTextOfLatestToast());
    }

    /** The broadcasts that one fix at that distance from the target makes the service send. */
    private static List<Intent> checkAt(int conditionFlag, int dataM, boolean isEO, double uLat, double metres) {
        Intent start = photoRequest(true, conditionFlag, dataM, isEO, 300).putExtra("uLat", uLat);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        int before = shadowOf(app()).getBroadcastIntents().size();
        fix(LAT + metres * PER_METRE, LON, 3f);
        service.destroy();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.subList(before, sent.size()).stream()
                .filter(i -> CameraActivity.ACTION_RESUME_ACTIVITY.equals(i.getAction())).collect(Collectors.toList());
    }

    private static boolean fails(int conditionFlag, int dataM, boolean isEO, double metres) {
        List<Intent> sent = checkAt(conditionFlag, dataM, isEO, LAT, metres);
        // every fix ends with the location update; a failed check sends isUpdateLocation false first
        Intent update = sent.get(sent.size() - 1);
        assertTrue(update.getBooleanExtra("isUpdateLocation", false));
        assertEquals(3.0, update.getDoubleExtra("accuracy", 0), 1e-6);
        assertEquals(metres, update.getDoubleExtra("distToCurr", 0), 1 + metres / 100);
        boolean failed = sent.size() == 2 && !sent.get(0).getBooleanExtra("isUpdateLocation", true);
        // both broadcasts carry proceedFlag 1 for a failed check, 0 for a passed one
        sent.forEach(i -> assertEquals(failed ? 1 : 0, i.getIntExtra("proceedFlag", -1)));
        return failed;
    }

    @Test
    public void theServiceChecksEachConditionFlagByItsOwnRules() {
        // 1, the foundation: DataM 1, 2 and 4 within MetersBenf (50), the EO passes beyond, DataM 3 anywhere
        assertFalse(fails(1, 2, false, 40));
        assertTrue(fails(1, 2, false, 60));
        assertFalse(fails(1, 4, true, 60));
        assertFalse(fails(1, 3, false, 500));
        assertTrue(fails(1, 0, false, 10));
        // DataM 1 with no registered point (uLat 0) passes at any distance
        assertEquals(1, checkAt(1, 1, false, 0.0, 500).size());
        // 2, a previous stage's point: DataM is not read, the EO passes beyond
        assertTrue(fails(2, 3, false, 60));
        assertFalse(fails(2, 3, true, 60));
        // 3, no previous point: a DataM outside 1 to 4 passes
        assertFalse(fails(3, 7, false, 500));
        assertTrue(fails(3, 1, false, 60));
        // 4 and 5, the beneficiary's own photo: no EO pass
        assertTrue(fails(4, 0, true, 60));
        assertFalse(fails(4, 0, false, 40));
        assertTrue(fails(5, 2, true, 60));
        assertFalse(fails(5, 3, false, 500));
    }

    @Test
    public void aSecondStartKeepsOneListenerAndAKilledServiceGetsItsStartBack() {
        Intent start = photoRequest(true, 2, 1, false, 300);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        // the system restarts a killed service with the last intent only for START_REDELIVER_INTENT (START_STICKY gives null)
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(start, 0, 2));
        assertEquals(1, gpsListeners());
        service.destroy();
        assertEquals(0, gpsListeners());
    }

    @Test
    public void withoutFineLocationTheServiceStopsItself() {
        // approximate location only (GPS needs the fine one), then no location at all
        for (String denied : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) {
            shadowOf(app()).denyPermissions(denied);
            Intent start = photoRequest(true, 2, 1, false, 300);
            ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create();
            assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(start, 0, 1));
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertEquals(0, gpsListeners());
            service.destroy();
        }
    }
}
