package com.mellato.indiramane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.AutoCompleteTextView;

import androidx.core.content.FileProvider;

import com.mellato.indiramane.receivers.LocationService;
import com.mellato.indiramane.screens.CameraActivity;
import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.OTPVerifyActivity;
import com.mellato.indiramane.screens.UploadActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the tests share: the backend stand-in on the port that api_url names, location fixes, and
 * the device's camera app, which a test plays by writing a photo to the requested file.
 */
public final class AppTestSupport {
    public static final String PDO_MOBILE = "9876500001";
    public static final String EO_MOBILE = "9876500007";

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BackendServer startBackend() throws IOException {
        return BackendServer.start(Uri.parse(app().getString(R.string.api_url)).getPort());
    }

    public static void grantLocationAndCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the condition holds: Retrofit calls back on it from OkHttp's thread. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static long fixes;

    /**
     * A GPS fix at that point, delivered to every listener of the GPS provider. Each fix is
     * stamped a minute after the last, past every listener's minimum interval.
     */
    public static void fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + TimeUnit.MINUTES.toNanos(++fixes));
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many listeners ask the GPS provider for updates: a screen or service keeps at most one. */
    public static int gpsListeners() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the official in through the login screen, with the OTP that the stand-in made. */
    public static void login(BackendServer backend, String mobile) {
        ActivityController<OTPVerifyActivity> controller = Robolectric.buildActivity(OTPVerifyActivity.class).setup();
        OTPVerifyActivity login = controller.get();
        type(login, R.id.etMobNum, mobile);
        click(login, R.id.btnGetOTP);
        await(() -> login.findViewById(R.id.layout_otp).isShown());
        String otp = backend.otpFor(mobile);
        int[] digits = {R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour};
        for (int i = 0; i < 4; i++) {
            type(login, digits[i], otp.substring(i, i + 1));
        }
        click(login, R.id.btnEnterOTP);
        await(login::isFinishing);
        controller.pause().stop().destroy();
    }

    /** The upload screen, opened from the launcher. */
    public static UploadActivity openUpload() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutUpload);
        return Robolectric.buildActivity(UploadActivity.class, nextStarted(main, UploadActivity.class)).setup().get();
    }

    /** The intent of the next activity that the screen started, checked to be of that class. */
    public static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The photo screen that the caller opened for a result, with LocationService started as
     * CameraActivity starts it.
     */
    public static ActivityController<CameraActivity> openCamera(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
        assertNotNull("no photo screen opened", request);
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        stopLocationService();
        locationService = Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        return camera;
    }

    private static ServiceController<LocationService> locationService;

    /** What the photo screen's stopService does on a device: the service goes, with its GPS listener. */
    private static void stopLocationService() {
        if (locationService != null) {
            locationService.destroy();
            locationService = null;
        }
    }

    /** Plays the camera app: writes a photo to the file the screen asked for and answers OK. */
    public static void takePhoto(CameraActivity camera) throws Exception {
        // FileProvider keeps the roots it found in a static cache; each test has new app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        click(camera, R.id.btn_takepicture);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(120, 160, 90));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 60, 40));
        canvas.drawRect(200, 150, 440, 330, paint);
        try (FileOutputStream out = new FileOutputStream(new File(camera.getCacheDir(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Hands the photo screen's result back to the screen that opened it. */
    public static void returnPhoto(Activity caller, CameraActivity camera) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        stopLocationService();
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the first entry of the field's list whose label starts so, as a tap on it does. */
    public static void pick(Activity activity, int id, String startOfLabel) {
        AutoCompleteTextView field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().startsWith(startOfLabel)) {
                field.setText(adapter.getItem(i).toString(), false);
                ListView list = new ListView(activity);
                list.setAdapter(adapter);
                field.getOnItemClickListener().onItemClick(list, null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not in the list: " + startOfLabel);
    }

    /** A saved photo is the one takePhoto took, with the stamp's dark band and white text at its foot. */
    public static void assertStamped(String base64) {
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(640, saved.getWidth());
        assertTrue("photo kept", Color.green(saved.getPixel(20, 20)) > 140);
        assertTrue("band drawn", Color.green(saved.getPixel(2, saved.getHeight() - 2)) < 100);
        boolean text = false;
        for (int y = saved.getHeight() - 60; y < saved.getHeight() && !text; y++) {
            for (int x = 0; x < 320 && !text; x++) {
                text = Color.red(saved.getPixel(x, y)) > 220 && Color.blue(saved.getPixel(x, y)) > 220;
            }
        }
        assertTrue("text drawn", text);
    }
}
