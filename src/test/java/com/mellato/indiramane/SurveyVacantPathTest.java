/*
 * Robolectric tests of the officials' survey and vacant-site screens against a local backend. A
 * test reaches its screen through the launcher, the login and the selection screen, or builds the
 * screen directly once an earlier step has logged in. It then downloads the GP's records into
 * SQLite, picks a village and a beneficiary, and takes each photo through CameraActivity. fixAt
 * and photo share lastLat and lastLon, so the camera gets the same point the screen was checked
 * at. Some tests restart the backend with an edited copy of its data file to steer what the
 * download stores and how the buffer check behaves.
 */
package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.screens.CameraActivity;
import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.OTPVerifyActivity;
import com.mellato.indiramane.screens.SelectionVacantSiteActivity;
import com.mellato.indiramane.screens.SurveyActivity;
import com.mellato.indiramane.screens.VacantSiteActivity;
import com.mellato.indiramane.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * An official opens the survey or vacant-site screen from the launcher, downloads
 * the records of the GP, takes the photos through CameraActivity and saves the record.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyVacantPathTest {
    private static final String SURVEY = SqliteDBHelperPhysicalProgress.TABLE_Survey;
    private static final String VACANT = SqliteDBHelperPhysicalProgress.TABLE_Vacant;
    // Compare record 1016002 of the stand-in, the second of its GP: a site already captured.
    private static final double DONE_LAT = 12.310, DONE_LON = 76.300;

    /**
     * Holds the edited data file and the extra file restartBackendWith passes to the backend;
     * JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * restartBackendWith can replace it, and tearDown stops whichever server is current.
     */
    private BackendServer backend;
    /**
     * Set by fixAt and read by photo, which sends the same fix again once CameraActivity is open.
     */
    private double lastLat, lastLon;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        grantLocationAndCamera();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pdoSavesASurveyRecordWithStampedPhotos() throws Exception {
        SurveyActivity survey = openFromLauncher(PDO_MOBILE, R.id.btnSurvey, SurveyActivity.class);
        // The fix is set before the download so the photos below are taken at this point.
        fixAt(12.300, 76.280);
        download(survey);
        choose(survey, "Bilikere", "1015001");
        assertEquals(": Siddaraju", text(survey, R.id.txtBenfName));
        stage(survey, 2);
        photo(survey, R.id.btnSite, SURVEY, "1015001", "S_Flag");
        photo(survey, R.id.btnPresent, SURVEY, "1015001", "P_Flag");
        photo(survey, R.id.btnAppPhoto, SURVEY, "1015001", "BPFlag");
        click(survey, R.id.btn_save);

        assertEquals(string(R.string.data_saved_successfully), ShadowToast.getTextOfLatestToast());
        ContentValues row = row(SURVEY, "1015001");
        assertEquals("1", value(row, "UpdatedFlag"));
        // PFStatus is checked against the stage position 2 picked above.
        assertEquals("2", value(row, "PFStatus"));
        assertEquals(PDO_MOBILE, value(row, "Mobile_PDO"));
        // The stored OTP must be the one the backend gave this mobile at login.
        assertEquals(backend.otpFor(PDO_MOBILE), value(row, "OTP"));
        assertEquals(12.300, Double.parseDouble(value(row, "SLat")), 1e-9);
        assertStamped(value(row, "Site_out"));
        assertStamped(value(row, "Present_out"));
        assertStamped(value(row, "Benf_Photo_Out"));
    }

    @Test
    public void pdoSavesAVacantSiteRecordWithStampedPhotos() throws Exception {
        VacantSiteActivity vacant = openFromLauncher(PDO_MOBILE, R.id.btnSurveySelected, VacantSiteActivity.class);
        fixAt(12.300, 76.284);
        download(vacant);
        // Two compare points are stored; the buffer test relies on them.
        assertEquals(2, count(SqliteDBHelperPhysicalProgress.TABLE_CompareLatLng));
        choose(vacant, "Bilikere", "1017001");
        assertEquals(": Raghavendra", text(vacant, R.id.txtBenfName));
        assertEquals("9845000011", text(vacant, R.id.txtMobile));
        stage(vacant, 2);
        photo(vacant, R.id.btnSite, VACANT, "1017001", "S_Flag");
        photo(vacant, R.id.btnPresent, VACANT, "1017001", "P_Flag");
        photo(vacant, R.id.btnPhoto, VACANT, "1017001", "BPFlag");
        click(vacant, R.id.btn_save);

        assertEquals(string(R.string.data_saved_successfully), ShadowToast.getTextOfLatestToast());
        ContentValues row = row(VACANT, "1017001");
        assertEquals("1", value(row, "UpdatedFlag"));
        assertEquals("2", value(row, "PFStatus"));
        assertEquals("9845000011", value(row, "Mobile"));
        assertEquals(PDO_MOBILE, value(row, "Mobile_PDO"));
        assertEquals(76.284, Double.parseDouble(value(row, "Plong")), 1e-9);
        assertStamped(value(row, "Site_out"));
        assertStamped(value(row, "Present_out"));
        assertStamped(value(row, "Benf_Photo_Out"));
    }

    @Test
    public void aSiteWithinTheBufferOfACapturedSiteIsRefusedAndNamesItsBeneficiary() throws Exception {
        // Every compare point gets a 35 m buffer before the app downloads it.
        restartBackendWith(data -> data.getAsJsonArray("compare").forEach(e -> e.getAsJsonObject().addProperty("metersBenf", 35)));
        VacantSiteActivity vacant = openFromLauncher(PDO_MOBILE, R.id.btnSurveySelected, VacantSiteActivity.class);
        // 34.9 m north of the captured site, just inside its 35 m buffer.
        fixAt(DONE_LAT + degreesNorth(34.9), DONE_LON);
        download(vacant);
        choose(vacant, "Bilikere", "1017001");
        stage(vacant, 2);

        // Every photo button and Save is refused with a dialog naming the captured site's code and
        // beneficiary, and no camera opens.
        for (int button : new int[]{R.id.btnSite, R.id.btnPresent, R.id.btnPhoto, R.id.btn_save}) {
            click(vacant, button);
            assertFalse(openedCamera(vacant));
            String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(message, message.contains("Benf.Code= 1016002") && message.contains("Hanumanthu"));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // The refused save leaves the record unsaved.
        assertEquals("0", value(row(VACANT, "1017001"), "UpdatedFlag"));

        // 35.1 m, just outside the buffer; 0.1 m on either side of 35 decides the outcome.
        fixAt(DONE_LAT + degreesNorth(35.1), DONE_LON);
        click(vacant, R.id.btnSite);
        assertTrue("no photo screen beyond the buffer", openedCamera(vacant));
    }

    @Test
    public void surveySaveWantsAStageAndThePhotosTheRecordLacks() throws Exception {
        SurveyActivity survey = openFromLauncher(PDO_MOBILE, R.id.btnSurvey, SurveyActivity.class);
        fixAt(12.300, 76.280);
        download(survey);

        choose(survey, "Kallahalli", "1015003");
        // The survey save checks in this order: stage, site photo, present-house photo, applicant
        // photo; each photo taken moves the refusal on to the next check.
        refused(survey, R.string.current_stage_mandatory);
        stage(survey, 1);
        refused(survey, R.string.capture_site_photo);
        photo(survey, R.id.btnSite, SURVEY, "1015003", "S_Flag");
        refused(survey, R.string.capture_present_house_photo);
        photo(survey, R.id.btnPresent, SURVEY, "1015003", "P_Flag");
        refused(survey, R.string.capture_applicant_photo);

        // The backend already holds this beneficiary's photo (BFlag 1): no applicant photo is asked.
        choose(survey, "Kallahalli", "1015002");
        // With BFlag 1 the applicant photo button is hidden and the save does not ask for that
        // photo.
        assertFalse(survey.findViewById(R.id.btnAppPhoto).isShown());
        stage(survey, 3);
        photo(survey, R.id.btnSite, SURVEY, "1015002", "S_Flag");
        photo(survey, R.id.btnPresent, SURVEY, "1015002", "P_Flag");
        click(survey, R.id.btn_save);
        assertEquals(string(R.string.data_saved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1", value(row(SURVEY, "1015002"), "UpdatedFlag"));
        // The record left incomplete is still unsaved.
        assertEquals("0", value(row(SURVEY, "1015003"), "UpdatedFlag"));
    }

    @Test
    public void vacantSaveWantsAStageAValidMobileAndAllThreePhotos() throws Exception {
        VacantSiteActivity vacant = openFromLauncher(PDO_MOBILE, R.id.btnSurveySelected, VacantSiteActivity.class);
        fixAt(12.303, 76.284);
        download(vacant);

        choose(vacant, "Kallahalli", "1017002");
        // A stored mobile of "0" is shown as empty.
        assertEquals("", text(vacant, R.id.txtMobile)); // the backend's "0" is no number
        refused(vacant, R.string.current_stage_mandatory);
        stage(vacant, 1);
        // The mobile is checked after the stage: a five-digit number and a ten-digit number
        // starting with 0 are both refused, and 9845000012 is accepted.
        refused(vacant, R.string.enter_valid_mob_num);
        type(vacant, R.id.txtMobile, "98450");
        refused(vacant, R.string.enter_valid_mob_num);
        type(vacant, R.id.txtMobile, "0845000012");
        refused(vacant, R.string.enter_valid_mob_num);
        type(vacant, R.id.txtMobile, "9845000012");
        refused(vacant, R.string.capture_site_photo);
        photo(vacant, R.id.btnSite, VACANT, "1017002", "S_Flag");
        refused(vacant, R.string.capture_present_house_photo);
        photo(vacant, R.id.btnPresent, VACANT, "1017002", "P_Flag");
        // With two of the three photos taken the save is still refused, and the row stays unsaved.
        refused(vacant, R.string.capture_ben_photo);
        assertEquals("0", value(row(VACANT, "1017002"), "UpdatedFlag"));
    }

    @Test
    public void downloadStoresOnlyTheRecordsOfTheOfficialsDevice() throws Exception {
        // 1015002/1017002 name the PDO's second IMEI as the EO's; 1015003/1017003 name another device.
        restartBackendWith(data -> {
            for (String kind : new String[]{"survey", "vacant"}) {
                for (JsonElement e : data.getAsJsonArray(kind)) {
                    JsonObject record = e.getAsJsonObject();
                    String code = record.get("BenfCode").getAsString();
                    if (code.endsWith("002") || code.endsWith("003")) {
                        record.addProperty("PIMEI", "356000000000099");
                        record.addProperty("EIMEI_PDO", "356000000000099");
                        record.addProperty("EIMEI", code.endsWith("002") ? "356000000000011" : "356000000000098");
                    }
                }
            }
        });
        SurveyActivity survey = openFromLauncher(PDO_MOBILE, R.id.btnSurvey, SurveyActivity.class);
        click(survey, R.id.btnDownload);
        // The download shows an alert saying the screen is only for PDO or EO, and keeps only the
        // records for this device: 1015001 and 1015002.
        awaitOfficialsOnlyAlert();
        assertStored(SURVEY, "1015001", "1015002");

        // Clearing the dialogs lets the next wait see the vacant screen's alert rather than the
        // survey screen's.
        ShadowAlertDialog.reset();
        // The login above is already stored, so this screen can be built directly.
        VacantSiteActivity vacant = Robolectric.buildActivity(VacantSiteActivity.class).setup().get();
        click(vacant, R.id.btnDownload);
        awaitOfficialsOnlyAlert();
        assertStored(VACANT, "1017001", "1017002");
    }

    @Test
    public void anEoPicksAGpBeforeTheDownload() {
        VacantSiteActivity vacant = openFromLauncher(EO_MOBILE, R.id.btnSurveySelected, VacantSiteActivity.class);
        AutoCompleteTextView gp = vacant.findViewById(R.id.autoSearchGP);
        await(() -> gp.getAdapter() != null);
        click(vacant, R.id.btnDownload);
        // An EO must pick a GP first: the download is refused with an error on the GP field and
        // nothing is stored.
        assertEquals(string(R.string.select_gp), String.valueOf(gp.getError()));
        assertEquals(0, count(VACANT));

        // Picking the GP by its listed name lets the download store all three records of that GP.
        pick(vacant, R.id.autoSearchGP, "ಬಿಳಿಕೆರೆ");
        download(vacant);
        assertStored(VACANT, "1017001", "1017002", "1017003");
        choose(vacant, "Kallahalli", "1017002");
        assertEquals(": Yashodamma", text(vacant, R.id.txtBenfName));

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        AutoCompleteTextView surveyGp = survey.findViewById(R.id.autoSearchGP);
        await(() -> surveyGp.getAdapter() != null);
        click(survey, R.id.btnDownload);
        assertEquals(string(R.string.select_gp), String.valueOf(surveyGp.getError()));
        pick(survey, R.id.autoSearchGP, "ಬಿಳಿಕೆರೆ");
        download(survey);
        assertStored(SURVEY, "1015001", "1015002", "1015003");
    }

    @Test
    public void downloadKeepsTheServersFlagInPFFoundAndLeavesTheSitePhotoUntaken() throws Exception {
        restartBackendWith(data -> {
            for (String kind : new String[]{"survey", "vacant"}) {
                // FFlag 1 on every record, to show where the download puts that flag.
                data.getAsJsonArray(kind).forEach(e -> e.getAsJsonObject().addProperty("FFlag", 1));
            }
        });
        SurveyActivity survey = openFromLauncher(PDO_MOBILE, R.id.btnSurvey, SurveyActivity.class);
        download(survey);
        assertEquals("1", value(row(SURVEY, "1015001"), "PFFound"));
        // The server's flag lands in PFFound while S_Flag stays 0, so the site photo is still to
        // be taken.
        assertEquals("0", value(row(SURVEY, "1015001"), "S_Flag"));

        VacantSiteActivity vacant = Robolectric.buildActivity(VacantSiteActivity.class).setup().get();
        download(vacant);
        assertEquals("1", value(row(VACANT, "1017001"), "PFFound"));
        assertEquals("0", value(row(VACANT, "1017001"), "S_Flag"));
    }

    @Test
    public void withoutUsableStoredUserDataBothScreensCloseWithTheError() {
        // First no stored user data at all, then stored user data whose data array is empty; both
        // screens must finish at once with the error_500 toast.
        for (String userData : new String[]{null, "{\"data\":[]}"}) {
            if (userData != null) {
                app().getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putString(Constants.MOBILE_NUMBER, PDO_MOBILE)
                        .putBoolean(Constants.Verified_STATUS, true).putString(Constants.userDATA, userData).commit();
            }
            for (Class<? extends Activity> screen : List.of(SurveyActivity.class, VacantSiteActivity.class)) {
                assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
                assertEquals(string(R.string.error_500), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void eachScreenKeepsOneGpsListenerAndDropsItWhenClosed() {
        // Logs in without the launcher, so each screen can be built directly.
        login(backend, PDO_MOBILE);
        for (Class<? extends Activity> screen : List.of(SurveyActivity.class, VacantSiteActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            download(controller.get());
            choose(controller.get(), "Bilikere", screen == SurveyActivity.class ? "1015001" : "1017001");
            // No fix has been set in this test, so the click makes the screen request the
            // location.
            click(controller.get(), R.id.btnSite); // no fix yet: the screen asks for the location again
            assertEquals(1, gpsListeners());
            // Destroying the screen through its controller must remove its listener.
            controller.pause().stop().destroy();
            assertEquals(0, gpsListeners());
        }
    }

    // ---- helpers ----

    /** From the launcher, as a new official who logs in, to the screen behind that button. */
    private <T extends Activity> T openFromLauncher(String mobile, int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutOfficers);
        // The OTP screen's Intent is taken from main's queue but not built; login(backend, mobile)
        // logs in, and the selection screen is taken from main's queue next.
        nextStarted(main, OTPVerifyActivity.class);
        login(backend, mobile);
        SelectionVacantSiteActivity selection = Robolectric.buildActivity(SelectionVacantSiteActivity.class,
                nextStarted(main, SelectionVacantSiteActivity.class)).setup().get(); // as the login screen starts it
        // The vacant-site option is chosen before the button that opens the wanted screen.
        click(selection, R.id.rbVacantSite);
        click(selection, button);
        return Robolectric.buildActivity(screen, nextStarted(selection, screen)).setup().get();
    }

    /** A GPS fix of 5 m accuracy there, kept as the point the next photo is taken at. */
    private void fixAt(double lat, double lon) {
        lastLat = lat;
        lastLon = lon;
        // 5 m accuracy keeps the photo screens' accuracy check from refusing.
        fix(lat, lon, 5f);
    }

    /** The stand-in again on api_url's port, serving its data with that change. */
    private void restartBackendWith(Consumer<JsonObject> change) throws IOException {
        // Reads the backend's data file, applies the change and serves the result from a temp
        // file.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/backend/data.json"))).getAsJsonObject();
        change.accept(data);
        Path file = temp.newFile().toPath();
        Files.writeString(file, data.toString(), StandardCharsets.UTF_8);
        backend.stop();
        // The new server listens on the port in api_url, so the app's requests reach it unchanged.
        backend = BackendServer.start(Uri.parse(string(R.string.api_url)).getPort(), file, temp.newFile().toPath());
    }

    private static void download(Activity screen) {
        click(screen, R.id.btnDownload);
        // The search layout appearing is taken as the end of the download.
        await(() -> screen.findViewById(R.id.searchLayout).isShown());
    }

    /** Picks the village and then the beneficiary from the screen's lists, as a person taps them. */
    private static void choose(Activity screen, String village, String benfCode) {
        pick(screen, R.id.autoSearchVillage, village);
        pick(screen, R.id.autoSearchBenfCode, benfCode + " ");
    }

    /** Takes one photo through CameraActivity and waits until the screen has stored it. */
    private void photo(Activity screen, int button, String table, String benfCode, String flag) throws Exception {
        // The flag's value before the photo; the wait at the end ends when it changes.
        String before = value(row(table, benfCode), flag);
        click(screen, button);
        ActivityController<CameraActivity> camera = openCamera(screen);
        // The camera checks its own fix, so the point the screen was checked at is sent again.
        fix(lastLat, lastLon, 5f);
        takePhoto(camera.get());
        returnPhoto(screen, camera.get());
        // Destroying the camera ends its activity so it leaves nothing running between photos.
        camera.pause().stop().destroy();
        // The screen stores the photo asynchronously after the result returns; a changed flag
        // shows the row now holds it.
        await(() -> !value(row(table, benfCode), flag).equals(before));
    }

    private static boolean openedCamera(Activity screen) {
        ShadowActivity.IntentForResult last = shadowOf(screen).peekNextStartedActivityForResult();
        // Only the latest request for a result is checked, and only a request for CameraActivity
        // counts.
        return last != null && last.intent.getComponent().getClassName().equals(CameraActivity.class.getName());
    }

    private static void stage(Activity screen, int position) {
        ((Spinner) screen.findViewById(R.id.spStage)).setSelection(position);
    }

    private static void refused(Activity screen, int message) {
        click(screen, R.id.btn_save);
        // The save must be refused with exactly that toast text.
        assertEquals(string(message), ShadowToast.getTextOfLatestToast());
    }

    private static void awaitOfficialsOnlyAlert() {
        // String.valueOf turns a dialog without a message into "null", so the wait keeps polling
        // instead of failing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("only for PDO or EO"));
    }

    private static void assertStored(String table, String... benfCodes) {
        StringBuilder stored = new StringBuilder();
        try (SQLiteDatabase db = new SqliteDBHelperPhysicalProgress(app()).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT BenfCode FROM " + table + " ORDER BY BenfCode", null)) {
            while (c.moveToNext()) {
                stored.append(stored.length() == 0 ? "" : ",").append(c.getString(0));
            }
        }
        // Compared as one comma-joined string, so any extra or missing code fails; an empty table
        // gives "".
        assertEquals(String.join(",", benfCodes), stored.toString());
    }

    private static int count(String table) {
        try (SQLiteDatabase db = new SqliteDBHelperPhysicalProgress(app()).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            return c.getCount();
        }
    }

    /** Degrees of latitude that make that many metres north of the captured site. */
    private static double degreesNorth(double meters) {
        // Measures how many metres 0.001° of latitude spans at the captured site, then scales
        // linearly: if that is about 110.6 m, 34.9 m gives about 0.000316°.
        float[] perThousandth = new float[1];
        Location.distanceBetween(DONE_LAT, DONE_LON, DONE_LAT + 0.001, DONE_LON, perThousandth);
        return 0.001 * meters / perThousandth[0];
    }

    private static String string(int id) {
        return app().getString(id);
    }

    private static ContentValues row(String table, String benfCode) {
        try (SQLiteDatabase db = new SqliteDBHelperPhysicalProgress(app()).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE BenfCode = ?", new String[]{benfCode})) {
            // Fails at once when the download did not store the code.
            assertTrue("no row " + benfCode, c.moveToFirst());
            ContentValues row = new ContentValues();
            // Copies the first matching row into ContentValues, so no open cursor is needed later.
            DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }

    private static String value(ContentValues row, String column) {
        // A missing column fails here, so a misspelt column name is not read as an empty value.
        assertTrue("no column " + column, row.containsKey(column));
        String v = row.getAsString(column);
        // A NULL column becomes "", so callers can compare with equals, as the wait in photo does.
        return v == null ? "" : v;
    }

}
