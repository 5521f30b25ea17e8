/*
 * Records one progress stage for the house identified by vBenfCode. Photo capture is allowed only
 * with a usable GPS location and a passing distance check. The returned photo is stamped with
 * location text and saved, with the form answers, into the local SQLite table. onCreate reads the
 * intent extras and starts GPS updates through MyLocationListener, which keeps currentLat,
 * currentLong, accuracy and gpsTime current. onCapturePhoto picks one of three distance checks and
 * starts CameraActivity. onActivityResult then compresses the returned file on a background task,
 * and genrateByteDataUsingFile fills the static store and updates the row; onSaveData calls
 * saveUpdatedData only after its checks pass, so a photo must be processed before any save
 * succeeds.
 */
package com.mellato.indiramane.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.iceteck.silicompressorr.SiliCompressor;
import com.mellato.indiramane.R;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.SpinnerObject;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

public class CompleteProgressActivity extends AppCompatActivity {
    EditText etMobNum;
    /**
     * Request code that onActivityResult matches, so it handles only the CameraActivity launches
     * made by this class.
     */
    private static final int REQUEST_CODE_SECOND_ACTIVITY = 1;
    /**
     * PNG bytes of the stamped photo; store holds the same bytes as Base64 text.
     */
    byte[] imageInByte;
    /**
     * store is static. It holds the Base64 photo that onSaveData requires; onCreate and a
     * successful save in saveUpdatedData clear it, so no photo carries over to another house.
     */
    static String store;

    /**
     * The first four are drawn onto the photo by overlayGeoInformation; enteredMobNum is the
     * etMobNum text read at save time and written as Mobile.
     */
    String vBenfCode, vBenfName, vSpouseName, vSchemeNameSeriesYear, enteredMobNum;
    /**
     * Stage from the "Stage" extra: 0 blocks capture, 1 measures against uLat/uLong, and higher
     * values measure against the row stored for the stage before it; saveUpdatedData writes it as
     * vStage.
     */
    int RemStage;
    /**
     * Latest stamped photo; the ivShowImage popup shows this bitmap.
     */
    Bitmap yourImage;

    RadioGroup radioGroup;
    RadioButton rbYes, rbNo;
    /**
     * option holds the localized yes/no text of the radio choice; RecRemarks holds the id of the
     * chosen reason, where "0" means none; gpsTime is the formatted time of the latest location
     * reading.
     */
    String option, RecRemarks = "0", gpsTime;
    SQLiteOpenHelper openHelper;
    SQLiteDatabase database;
    TextView txtAccuracy, tvProgress;
    /**
     * Latest reading from MyLocationListener or from the CameraActivity result; the capture and
     * save checks treat 0.0 in either coordinate as no location.
     */
    double currentLat = 0.0, currentLong = 0.0, accuracy = 0.0;
    protected LocationManager locationManager;
    private final MyLocationListener locationListener = new MyLocationListener();
    List<SpinnerObject> labels_sp;
    MaterialBetterSpinner spRemarks;
    ImageView ivShowImage;

    int totalTimeInSecs;
    String Mobile, PDO_IMEI, EO_IMEI, device_id;
    String MOBILE_NUMBER_Shared;
    boolean isEO = false;
    /**
     * Reference point from the intent, used by stage 1 and by allowUser_notExists.
     */
    private double uLat = 0.0, uLong = 0.0;
    double distToCurr = 0.0;
    /**
     * MetersBenf is the allowed radius in meters, compared with Location.distanceTo; DataM selects
     * which distance rule applies.
     */
    int MetersBenf, DataM;
    String RuralUrban, NotLimit, AlreadyOK, OTP, F_flag, L_flag, R_Flag;
    /**
     * Written as Rec by saveUpdatedData: 0 after Yes, 1 after No.
     */
    int RecF = 0;
    /**
     * Every GPS request in this class uses these two values: at most one update per second, and
     * only for moves of at least one meter.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // 1 Second = 1000

    /**
     * Subpath under the private Pictures directory, passed to SiliCompressor as the compression
     * target.
     */
    String APP_IMAGE = "Ashraya/Pictures";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_complete);
        store = null;

        //To set the Action bar Title
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        // Display the action bar home affordance to operate the same action as Up.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Set activity title
        getSupportActionBar().setTitle(getString(R.string.title_name));

        //to keep the screen on while in this activity and draw the system bar backgrounds
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Yes is the default, so RecRemarks stays "0" until No is picked.
        option = getString(R.string.yes);
        etMobNum = findViewById(R.id.etMobNum);
        txtAccuracy = findViewById(R.id.txtAccuracy);
        radioGroup = findViewById(R.id.radioGroup);
        rbYes = findViewById(R.id.rbYes);
        rbNo = findViewById(R.id.rbNo);
        spRemarks = findViewById(R.id.spRemarks);
        ivShowImage = findViewById(R.id.ivShowImage);
        tvProgress = findViewById(R.id.tvProgress);

        spRemarks.setVisibility(View.GONE);
        ivShowImage.setVisibility(View.GONE);
        tvProgress.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        openHelper = new SqliteDBHelperPhysicalProgress(this);
        // Writable handle shared by genrateByteDataUsingFile and saveUpdatedData; onCapturePhoto
        // may close the helper and replace this handle before its query.
        database = openHelper.getWritableDatabase();

        labels_sp = new ArrayList<>();
        SharedPreferences mPrefs = getSharedPreferences("shared_preferences", MODE_PRIVATE);
        // MOBILE_NUMBER_Shared stays null unless all three keys exist; saveUpdatedData then writes
        // String.valueOf of it, the text "null", into Mobile_PDO.
        if (mPrefs.contains("MOBILE_NUMBER") && mPrefs.contains("Verified_STATUS") && mPrefs.contains("userDATA")) {
            MOBILE_NUMBER_Shared = mPrefs.getString("MOBILE_NUMBER", "");
        }

        //To get the radio button value either Yes or no
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbYes) {
                option = getString(R.string.yes);
                spRemarks.setVisibility(View.GONE);
                spRemarks.setText("");
                RecRemarks = "0";
                RecF = 0;
            } else if (checkedId == R.id.rbNo) {
                option = getString(R.string.no);
                getReason();
                spRemarks.setVisibility(View.VISIBLE);
                RecF = 1;
            }
        });

        //To get the GPS Coordinates
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission, onCreate returns here. The intent extras are then
        // never read, vBenfCode and the other extras stay null, and the photo click listener is
        // never set.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates go to locationListener, which onDestroy removes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

        //To Get Data from Previous Activities
        Bundle extras = getIntent().getExtras();
        // Without extras, the ints stay 0 and the strings null; RemStage 0 then makes
        // onCapturePhoto ask for a stage.
        if (extras != null) {
            vBenfCode = extras.getString("BenfCode");
            vBenfName = extras.getString("vBenfName");
            vSpouseName = extras.getString("vSpouseName");
            vSchemeNameSeriesYear = extras.getString("vSchemeNameSeriesYear");
            device_id = extras.getString("device_id");
            PDO_IMEI = extras.getString("PIMEO");
            EO_IMEI = extras.getString("EIMEO");
            RemStage = extras.getInt("Stage");
            RuralUrban = extras.getString("RuralUrban");
            NotLimit = extras.getString("NotLimit");
            AlreadyOK = extras.getString("AlreadyOK");
            Mobile = extras.getString("Mobile");
            OTP = extras.getString("OTP");
            MetersBenf = extras.getInt("MetersBenf");
            totalTimeInSecs = extras.getInt("totalTimeInSecs");
            isEO = extras.getBoolean("isEO");
            uLat = extras.getDouble("uLat");
            uLong = extras.getDouble("uLong");
            DataM = extras.getInt("DataM");
            F_flag = extras.getString("F_flag");
            L_flag = extras.getString("L_flag");
            R_Flag = extras.getString("R_Flag");

            // Pre-filled from the intent; the user may edit it, and onSaveData validates whatever
            // text is there.
            etMobNum.setText(Mobile);
        }

        ivShowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only after a photo is processed, because
                // genrateByteDataUsingFile sets store and yourImage in the same step.
                if (!TextUtils.isEmpty(store)) {
                    Dialog settingsDialog = new Dialog(CompleteProgressActivity.this);
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    settingsDialog.setContentView(R.layout.image_popup);
                    ImageView showImg = settingsDialog.findViewById(R.id.showImg);
                    showImg.setImageBitmap(yourImage);
                    settingsDialog.show();
                }
            }
        });

    }

    /**
     * Capture needs a nonzero location, a nonzero stage and accuracy of at most 10 meters; it then
     * chooses the distance check. Stage 1 is checked here against uLat/uLong. Later stages look up
     * the row stored for RemStage - 1 and go to allowUser_ifExists with its coordinates, or to
     * allowUser_notExists when no such row exists; each failed check shows a toast or dialog and
     * starts no camera.
     */
    public void onCapturePhoto(View view) {

        if (currentLat != 0.0 && currentLong != 0.0) {
            if (RemStage == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.select_the_stage), Toast.LENGTH_SHORT).show();
            } else if (accuracy != 0.0 && accuracy <= 10) {
                if (RemStage == 1) {
                    Location locationA = new Location("point c");
                    locationA.setLatitude(currentLat);
                    locationA.setLongitude(currentLong);

                    Location locationB = new Location("point d");
                    locationB.setLatitude(uLat);
                    locationB.setLongitude(uLong);

                    // distanceTo returns meters as a float, widened here; this local hides the
                    // field of the same name.
                    double distToCurr = locationA.distanceTo(locationB);

                    Log.d("distToCurr", distToCurr + " Meters");
                    Log.d("distToCurr", (locationA.distanceTo(locationB) / 1000) + " KM");

                    Log.d("currentLat", currentLat + ", currentLong:" + currentLong);
                    Log.d("uLat", uLat + ", uLong:" + uLong);
                    Log.d("MetersBenf", "" + MetersBenf);
                    Log.d("DataM", "" + DataM);

                    String status;
                    String NotInRange = getString(R.string.not_in_range) + distToCurr;
                    String InRange = getString(R.string.in_range);
                    boolean isBlock = false;

                    // Rules by DataM: 1 with a stored latitude of 0.0 passes outright, since
                    // measuring to 0,0 would put almost any location out of range. For 1, 2 and 4,
                    // a distance within MetersBenf passes, and a larger one passes only when isEO
                    // is true; 3 always passes and any other value is blocked. Example: MetersBenf
                    // 50, distance 72.4 and isEO false give the not-in-range toast with 72.4
                    // appended.
                    if (DataM == 1 && uLat == 0.0) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 1 && distToCurr <= MetersBenf) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 1 && distToCurr > MetersBenf && isEO) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 1 && distToCurr > MetersBenf) {
                        isBlock = true;
                        status = "" + NotInRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 2 && distToCurr <= MetersBenf) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 2 && distToCurr > MetersBenf && isEO) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 2 && distToCurr > MetersBenf) {
                        isBlock = true;
                        status = "" + NotInRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 3) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 4 && distToCurr <= MetersBenf) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 4 && distToCurr > MetersBenf && isEO) {
                        isBlock = false;
                        status = "" + InRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else if (DataM == 4 && distToCurr > MetersBenf) {
                        isBlock = true;
                        status = "" + NotInRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    } else {
                        isBlock = true;
                        status = "" + NotInRange;
                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                    }

                    if (!isBlock) {
                        Log.d("Status_next1", "Success");
                        if (currentLat != 0.0 && currentLong != 0.0) {
                            // start camera for Verification
                            Intent intent = new Intent(CompleteProgressActivity.this, CameraActivity.class);
                            intent.putExtra("DataM", DataM);
                            intent.putExtra("uLat", uLat);
                            intent.putExtra("uLong", uLong);
                            intent.putExtra("MetersBenf", MetersBenf);
                            intent.putExtra("isEO", isEO);
                            // conditionFlag marks which path started the camera: 1 here, 2 from
                            // allowUser_ifExists, 3 from allowUser_notExists.
                            intent.putExtra("conditionFlag", 1);
                            intent.putExtra("isVacantOrSurvey", false);
                            intent.putExtra("isProgress", true);
                            intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                            // The photo path and location come back through onActivityResult under
                            // this request code.
                            startActivityForResult(intent, REQUEST_CODE_SECOND_ACTIVITY);
                        } else {
                            buildAlertNoGPS();
                            //To get the GPS Coordinates
                            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                        }
                    }
                } else {
                    // check image available or not existing
                    openHelper.close();
                    // The helper is reopened before the query; from here on, database refers to
                    // the new handle used by later updates.
                    openHelper = new SqliteDBHelperPhysicalProgress(this);
                    database = openHelper.getWritableDatabase();
                    // Only rows for this vBenfCode at the previous stage match; for example,
                    // RemStage 3 looks for vStage "2".
                    Cursor c = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE + " WHERE BenfCode=?" + " and vStage=?",
                            new String[]{String.valueOf(vBenfCode), String.valueOf(RemStage - 1)});
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            // Only the first matching row is used; its values at column positions
                            // 16 and 17 are parsed as latitude and longitude, and
                            // Double.parseDouble throws if either is not numeric.
                            allowUser_ifExists(Double.parseDouble(c.getString(16)),
                                    Double.parseDouble(c.getString(17)));
                        }
                        c.close();
                    } else {
                        c.close();
                        // image not exists so check accuracy
                        allowUser_notExists();
                    }
                }
            } else {
                // Reached when accuracy is 0.0 or above 10.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(CompleteProgressActivity.this, R.style.MyDialogTheme);
                builder1.setTitle(getString(R.string.alert)).setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        } else {
            buildAlertNoGPS();
            //To get the GPS Coordinates
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        }
    }

    /**
     * Distance check against a point stored for the previous stage. It ignores DataM: any distance
     * within MetersBenf passes, and a larger one passes only for isEO. Example: MetersBenf 30
     * passes at 12.0; at 45.0 it passes only with isEO, otherwise the toast shows the not-in-range
     * text with 45.0 appended.
     */
    public void allowUser_ifExists(double lat, double lon) {

        Location locationA = new Location("point c");
        locationA.setLatitude(currentLat);
        locationA.setLongitude(currentLong);

        Location locationB = new Location("point d");
        locationB.setLatitude(lat);
        locationB.setLongitude(lon);

        double distToCurr = locationA.distanceTo(locationB);

        String status;
        String NotInRange = getString(R.string.not_in_range) + distToCurr;
        String InRange = getString(R.string.in_range);
        boolean isBlock = false;

        Log.d("distToCurr", distToCurr + " Meters");
        Log.d("distToCurr", (locationA.distanceTo(locationB) / 1000) + " KM");

        Log.d("Flat", lat + ", Flong:" + lon);

        if (distToCurr <= MetersBenf) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (distToCurr > MetersBenf && isEO) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (distToCurr > MetersBenf) {
            isBlock = true;
            status = "" + NotInRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        }

        if (!isBlock) {
            Log.d("Status_next2", "Success");
            if (currentLat != 0.0 && currentLong != 0.0) {
                // start camera for Verification
                Intent intent = new Intent(CompleteProgressActivity.this, CameraActivity.class);
                intent.putExtra("DataM", DataM);
                // The photo screen measures from the same previous-stage point as this check.
                intent.putExtra("uLat", lat);
                intent.putExtra("uLong", lon);
                intent.putExtra("MetersBenf", MetersBenf);
                intent.putExtra("isEO", isEO);
                intent.putExtra("conditionFlag", 2);
                intent.putExtra("isVacantOrSurvey", false);
                intent.putExtra("isProgress", true);
                intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                startActivityForResult(intent, REQUEST_CODE_SECOND_ACTIVITY);
            } else {
                buildAlertNoGPS();
                //To get the GPS Coordinates
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            }
        }
    }

    /**
     * Used for stages above 1 when no previous-stage row exists; it measures from uLat/uLong with
     * the DataM rules used for stage 1 in onCapturePhoto. Two cases differ: DataM 1 gets no pass
     * for a stored latitude of 0.0, and an unlisted DataM passes without a toast.
     */
    public void allowUser_notExists() {

        Log.d("allowUse", uLat + "," + uLong);
        Log.d("currentLat", currentLat + ", currentLong:" + currentLong);

        Location locationA = new Location("point c");
        locationA.setLatitude(currentLat);
        locationA.setLongitude(currentLong);

        Location locationB = new Location("point d");
        locationB.setLatitude(uLat);
        locationB.setLongitude(uLong);

        double distToCurr = locationA.distanceTo(locationB);

        Log.d("distToCurr", distToCurr + " Meters");
        Log.d("distToCurr", (locationA.distanceTo(locationB) / 1000) + " KM");

        String status;
        String NotInRange = getString(R.string.not_in_range) + distToCurr;
        String InRange = getString(R.string.in_range);
        boolean isBlock = false;

        Log.d("MetersBenf", "" + MetersBenf);

        if (DataM == 1 && distToCurr <= MetersBenf) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 1 && distToCurr > MetersBenf && isEO) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 1 && distToCurr > MetersBenf) {
            isBlock = true;
            status = "" + NotInRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 2 && distToCurr <= MetersBenf) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 2 && distToCurr > MetersBenf && isEO) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 2 && distToCurr > MetersBenf) {
            isBlock = true;
            status = "" + NotInRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 3) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 4 && distToCurr <= MetersBenf) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 4 && distToCurr > MetersBenf && isEO) {
            isBlock = false;
            status = "" + InRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else if (DataM == 4 && distToCurr > MetersBenf) {
            isBlock = true;
            status = "" + NotInRange;
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        } else {
            // Unlisted DataM values end here and are allowed, while onCapturePhoto blocks them.
            isBlock = false;
        }

        if (!isBlock) {
            Log.d("Status_next3", "Success");
            if (currentLat != 0.0 && currentLong != 0.0) {
                // start camera for Verification
                Intent intent = new Intent(CompleteProgressActivity.this, CameraActivity.class);
                intent.putExtra("DataM", DataM);
                intent.putExtra("uLat", uLat);
                intent.putExtra("uLong", uLong);
                intent.putExtra("MetersBenf", MetersBenf);
                intent.putExtra("isEO", isEO);
                intent.putExtra("conditionFlag", 3);
                intent.putExtra("isVacantOrSurvey", false);
                intent.putExtra("isProgress", true);
                intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                startActivityForResult(intent, REQUEST_CODE_SECOND_ACTIVITY);
            } else {
                buildAlertNoGPS();
                //To get the GPS Coordinates
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            }
        }
    }

    /**
     * Checks run in this order: mobile format, the all-zero number, a processed photo in store,
     * and for No a chosen reason; only then is saveUpdatedData called. Each failure shows a toast
     * and writes nothing.
     */
    public void onSaveData(View view) {
        enteredMobNum = etMobNum.getText().toString();
        if (isValidMobile(enteredMobNum)) {
            // This value passes isValidMobile because it has ten characters that are not all
            // letters, so it is rejected here.
            if (enteredMobNum.equals("0000000000")) {
                etMobNum.setFocusable(true);
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_mobile_error), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(store)) {
                Toast.makeText(getApplicationContext(), getString(R.string.please_capture_house_photo), Toast.LENGTH_LONG).show();
            } else if (option.equals(getString(R.string.no))) {
                // "0" means no reason chosen; a reason picked from getReason has an id from "1" to
                // "6".
                if (!TextUtils.isEmpty(RecRemarks) && !RecRemarks.equals("0")) {
                    saveUpdatedData();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_select_the_reason), Toast.LENGTH_LONG).show();
                }
            } else {
                saveUpdatedData();
            }
        } else {
            etMobNum.setFocusable(true);
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_mobile_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the six reason entries, ids "1" to "6", each time No is chosen; clearing first
     * keeps repeated selections from growing the list. Tapping an entry stores its id, not its
     * label, in RecRemarks.
     */
    public void getReason() {
        labels_sp.clear();
        labels_sp.add(new SpinnerObject("1", "ದಾವೆ / ಲಿಟ್ಟಿಗೇಶನ್"));
        labels_sp.add(new SpinnerObject("2", "ನಾಟ್ ಮಾರ್ಟ್ಗೇಜ್  "));
        labels_sp.add(new SpinnerObject("3", "ಪುನರಾವರ್ತಿತ / ಅನರ್ಹ ಫಲಾನುಭವಿ"));
        labels_sp.add(new SpinnerObject("4", "ತಪ್ಪಾದ ಹೆಸರು"));
        labels_sp.add(new SpinnerObject("5", "ಮೃತ ಪ್ರಕರಣ"));
        labels_sp.add(new SpinnerObject("6", "ಇತರೆ"));

        ArrayAdapter<SpinnerObject> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels_sp);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRemarks.setAdapter(adapter);
        spRemarks.setOnItemClickListener((parent, view, position, id) -> RecRemarks = labels_sp.get(position).getId());
    }

    /**
     * Rejects only a value made entirely of letters or one whose length is not 10. For example,
     * "98450123" fails on length, "abcdefghij" fails on letters and "9845012345" passes; no other
     * character rule is applied.
     */
    private boolean isValidMobile(String phone2) {
        boolean check;
        if (Pattern.matches("[a-zA-Z]+", phone2) || (phone2.length() != 10)) {
            check = false;
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Shown wherever a capture path finds no location; each caller then requests GPS updates
     * again.
     */
    public void buildAlertNoGPS() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(CompleteProgressActivity.this, R.style.MyDialogTheme);
        builder1.setTitle("GPS Alert").setMessage("Could not get your Location. \nPlease make sure the GPS is Switched ON and try again!...").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton("OK", (dialog, which) -> dialog.cancel());
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Needs a nonzero location and an existing row for vBenfCode. With no row it shows the error
     * toast; with no location it requests updates again and asks the user to retry. The first
     * row's F, L and R flags decide the StageF, StageL and StageR values written with this stage.
     */
    public void saveUpdatedData() {
        if (currentLat != 0.0 && currentLong != 0.0) {
            Cursor c = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE + " WHERE BenfCode=?", new String[]{String.valueOf(vBenfCode)});
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    String mF_flag = c.getString(c.getColumnIndexOrThrow("F_Flag"));
                    String mL_flag = c.getString(c.getColumnIndexOrThrow("L_Flag"));
                    String mR_flag = c.getString(c.getColumnIndexOrThrow("R_Flag"));
                    String FLat = c.getString(c.getColumnIndexOrThrow("FLat"));
                    String FLong = c.getString(c.getColumnIndexOrThrow("FLong"));
                    c.close();
                    int m_StageF = 0, m_StageL = 0, m_StageR = 0;

                    // Each earlier part whose flag is "3" gets a 1: stage 2 looks at F, stage 3 at
                    // F and L, and stage 4 at F, L and R. Example: RemStage 3 with F "3" and L "2"
                    // gives StageF 1, StageL 0 and StageR 0.
                    if (RemStage == 2 && mF_flag.equals("3")) {
                        m_StageF = 1;
                    }
                    if (RemStage == 3 && mF_flag.equals("3")) {
                        m_StageF = 1;
                    }
                    if (RemStage == 3 && mL_flag.equals("3")) {
                        m_StageL = 1;
                    }
                    if (RemStage == 4 && mF_flag.equals("3")) {
                        m_StageF = 1;
                    }
                    if (RemStage == 4 && mL_flag.equals("3")) {
                        m_StageL = 1;
                    }
                    if (RemStage == 4 && mR_flag.equals("3")) {
                        m_StageR = 1;
                    }

                    // While the row still holds "0.0" coordinates, only the current location and
                    // accuracy are written and the user must tap save again; the full update
                    // happens on the next attempt.
                    if (FLat.equalsIgnoreCase("0.0") || FLong.equalsIgnoreCase("0.0")) {
                        database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE + " SET FLat = ?, FLong = ?, Acr = ? WHERE BenfCode = ?",
                                new Object[]{String.valueOf(currentLat), String.valueOf(currentLong), String.valueOf(accuracy), String.valueOf(vBenfCode)});
                        Toast.makeText(getApplicationContext(), "Please try again!... " + currentLat + ", " + currentLong, Toast.LENGTH_SHORT).show();
                        //To get the GPS Coordinates
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                    } else {
                        // Final write: sets FFlag '1' and UpdatedFlag 1 and stores the reason,
                        // RecF, stage and mobile fields; RecRemarksText gets SQLite's
                        // datetime('now'), a UTC timestamp. Afterwards store is cleared and
                        // ProgressActivity replaces this screen.
                        database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE + " SET  FFlag = '1', RecRemarks=?"
                                + ", Rec=?,vStage=?,RecRemarksText=datetime('now'), StageF=?,StageL=?"
                                + ",StageR=?,NotLimit=?,AlreadyOK=?,Mobile=?"
                                + ", Mobile_PDO = ?, Email='0', OTP = ?, UpdatedFlag = 1 WHERE BenfCode = ?",
                                new Object[]{String.valueOf(RecRemarks), String.valueOf(RecF), String.valueOf(RemStage),
                                        String.valueOf(m_StageF), String.valueOf(m_StageL), String.valueOf(m_StageR),
                                        String.valueOf(NotLimit), String.valueOf(AlreadyOK), String.valueOf(enteredMobNum),
                                        String.valueOf(MOBILE_NUMBER_Shared), String.valueOf(OTP), String.valueOf(vBenfCode)});

                        Toast.makeText(getApplicationContext(), getString(R.string.data_saved_successfully), Toast.LENGTH_SHORT).show();
                        store = null;
                        Intent intent = new Intent(CompleteProgressActivity.this, ProgressActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            } else {
                c.close();
                Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
            }
        } else {
            //To get the GPS Coordinates
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            Toast.makeText(getApplicationContext(), "Please try again!... " + currentLat + ", " + currentLong, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves store and the coordinates unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_SECOND_ACTIVITY && data != null) {
            String path = data.getStringExtra("bitmapFilePath");
            // The location from CameraActivity replaces the listener's values until the next
            // update arrives. overlayGeoInformation prints these values and
            // genrateByteDataUsingFile stores them; missing extras default to 0.0, which later
            // fails the save check.
            currentLat = data.getDoubleExtra("currentLat", 0.0);
            currentLong = data.getDoubleExtra("currentLong", 0.0);
            accuracy = data.getDoubleExtra("accuracy", 0.0);
            ImageCompressionAsyncTask compressionTask = new ImageCompressionAsyncTask(CompleteProgressActivity.this);
            // The directory is deleted and recreated, so only the newest compressed photo is kept
            // there.
            final File file = getApplicationContext().getDir("Pictures", Context.MODE_PRIVATE);
            if (file.exists()) {
                deleteDirectory(file);
            }
            file.mkdirs();
            // Compress the captured photo into the app's private Pictures directory
            compressionTask.execute(path, file + "/" + APP_IMAGE);
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * non-empty directory. A null listFiles result is skipped and the delete is still attempted.
     */
    private static void deleteDirectory(File file) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteDirectory(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Runs SiliCompressor off the main thread; params[0] is the source photo path and params[1]
     * the target directory. onPostExecute runs on the main thread and hands the returned path to
     * genrateByteDataUsingFile.
     */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        Context mContext;

        public ImageCompressionAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            return SiliCompressor.with(mContext).compress(params[0], new File(params[1]));
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            File imageFile = new File(compressedFilePath);
            genrateByteDataUsingFile(imageFile);
        }

    }

    /**
     * Decodes the compressed file, stamps it, re-encodes it as PNG and Base64-encodes the bytes
     * into store, the value onSaveData checks. The same text, the location, the accuracy and a
     * local capture time are then written to the row for vBenfCode, and the preview is shown.
     */
    private void genrateByteDataUsingFile(File imageFile) {
        String filePath = imageFile.getPath();
        yourImage = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        yourImage = overlayGeoInformation(yourImage);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        yourImage.compress(Bitmap.CompressFormat.PNG, 100, bos);

        imageInByte = bos.toByteArray();
        store = Base64.encodeToString(imageInByte, Base64.DEFAULT);

        // To get the date and time for Fetching Data
        Calendar calendar = Calendar.getInstance();
        // Device-locale date and 12-hour time with an AM/PM marker, separated by two spaces.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());
        String strDate = mdformat.format(calendar.getTime());

        database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE + " SET FLat = ?, FLong = ?"
                + ", Acr = ?, FO_OImageCaptureDate = ?, FO_OImage = ?"
                + " WHERE BenfCode = ?",
                new Object[]{String.valueOf(currentLat), String.valueOf(currentLong), String.valueOf(accuracy),
                        strDate, String.valueOf(store), String.valueOf(vBenfCode)});

        ivShowImage.setVisibility(View.VISIBLE);
        ivShowImage.setImageBitmap(yourImage);
    }

    /**
     * Draws overlay_layout onto a mutable copy, leaving the decoded bitmap untouched. The view is
     * measured at exactly the bitmap's width and height, so its layout covers the whole image
     * before it is drawn onto the canvas.
     */
    private Bitmap overlayGeoInformation(Bitmap bitmap) {

        //create a mutable copy of the bitmap to draw on
        Bitmap overlayedBitmap = bitmap.copy(bitmap.getConfig(), true);

        // Then draw the overlay layout onto the copy
        View view = LayoutInflater.from(this).inflate(R.layout.overlay_layout, null);
        TextView txtBenfInfo = view.findViewById(R.id.txtBenfInfo);
        TextView txtLatitude = view.findViewById(R.id.txtLatitude);
        TextView txtLongitude = view.findViewById(R.id.txtLongitude);
        TextView txtGPSDateTime = view.findViewById(R.id.txtGPSDateTime);

        //Display Data of Benf info on Image Taken
        String textBenfInfo = vBenfCode + " / " + vBenfName + " / " + vSpouseName + "\n" + vSchemeNameSeriesYear;
        // Six decimal places, so 12.5 prints as "Lat 12.500000°"; with the default locale, some
        // devices print a comma as the decimal mark.
        String textLatitude = "Lat " + String.format(Locale.getDefault(), "%.6f", currentLat) + "\u00B0";
        String textLongitude = "Long " + String.format(Locale.getDefault(), "%.6f", currentLong) + "\u00B0";

        txtBenfInfo.setText(textBenfInfo);
        txtLatitude.setText(textLatitude);
        txtLongitude.setText(textLongitude);
        // gpsTime comes from the listener's last reading and is null until one arrives.
        txtGPSDateTime.setText(gpsTime);

        view.measure(View.MeasureSpec.makeMeasureSpec(overlayedBitmap.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(overlayedBitmap.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Canvas canvas = new Canvas(overlayedBitmap);
        view.draw(canvas);

        return overlayedBitmap;
    }

    /**
     * Each reading overwrites currentLat, currentLong, accuracy and gpsTime and shows the accuracy
     * to two decimals in txtAccuracy.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            currentLat = loc.getLatitude();
            currentLong = loc.getLongitude();
            // The English locale keeps the AM/PM marker the same whatever the device language;
            // this time is printed on the photo overlay.
            gpsTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH).format(loc.getTime());
            accuracy = loc.getAccuracy();
            String dispAcc = (String.format(Locale.getDefault(), "%.2f", accuracy));
            txtAccuracy.setText(dispAcc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(CompleteProgressActivity.this, "Provider disabled by the user. GPS turned off", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request in this class uses the same listener, so this one call stops all of them.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen, and ProgressActivity is then started again.
        super.onBackPressed();
        Intent intent = new Intent(CompleteProgressActivity.this, ProgressActivity.class);
        startActivity(intent);
        finish();
    }

}
