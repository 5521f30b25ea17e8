/*
 * Records a location-checked progress photo for one beneficiary and saves it to a local SQLite
 * table. onCreate reads the beneficiary details, stage, distance limit and reference coordinates
 * from intent extras, and a GPS listener keeps the current latitude, longitude, accuracy and fix
 * time in fields. Capturing a photo first checks the fix and its accuracy, then checks distance
 * against coordinates stored for the previous stage or against the supplied reference point, and
 * only then launches CameraActivity. The returned image is compressed in the background, stamped
 * with beneficiary and GPS text, Base64-encoded into the static store field and written to the
 * row. Saving afterwards requires store to be set, writes stage flags and returns to
 * PublicActivity.
 */
package com.mellato.indiramane.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.iceteck.silicompressorr.SiliCompressor;
import com.mellato.indiramane.R;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.SpinnerObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PublicProgressActivity extends AppCompatActivity {

    TextView tvProgress, txtAccuracy;
    ImageView ivShowImage;

    /**
     * RecRemarks starts as "0" and is written unchanged into the RecRemarks column by
     * saveUpdatedData.
     */
    String RuralUrban,vBenfCode, vBenfName, vSpouseName, vSchemeNameSeriesYear , device_id,PDO_IMEI,RecRemarks="0",NotLimit,AlreadyOK,Mobile,R_Flag;
    String EO_IMEI, txt_otp_got,F_flag,L_flag;
    int RemStage;
    /**
     * A value of exactly 0.0 in currentLat or currentLong is treated as "no fix yet" by every
     * capture and save check; uLat and uLong are the reference point from the extras.
     */
    double currentLat = 0.0, currentLong = 0.0, accuracy = 0.0 , uLat=0.0, uLong=0.0;
    /**
     * RecF stays 0 in the shown code and is saved as the Rec column.
     */
    int DataCount,RecF = 0;
    /**
     * These stay null when the intent has no extras, and the distance comparisons unbox them; for
     * a missing key in existing extras getInt yields 0.
     */
    Integer MetersBenf, DataM,totalTimeInSecs;

    //Image code
    private static final int CAMERA_REQUEST = 1;
    /**
     * Shared cursor for the previous-stage lookup; onCapturePhoto closes it after use.
     */
    Cursor getAllRows;
    byte[] imageInByte;
    /**
     * Relative path appended to the app's private Pictures directory to form the compression
     * output location.
     */
    String APP_IMAGE = "Ashraya/Pictures";
    /**
     * Static, so it outlives one activity instance; a non-empty value means a compressed, stamped
     * photo was produced, and onSaveData uses that as its gate.
     */
    static String store;

    /**
     * Milliseconds between GPS updates; the next constant is the minimum movement in metres.
     */
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;

    protected LocationManager locationManager;
    /**
     * One listener instance, so removeUpdates in onDestroy unregisters the same object every
     * requestLocationUpdates call registered.
     */
    private final MyLocationListener locationListener = new MyLocationListener();

    /**
     * gpsTime is filled by the listener and drawn on the photo overlay as the fix time.
     */
    String gpsTime, option;

    SQLiteOpenHelper openHelper;
    SQLiteDatabase database;

    List<SpinnerObject> labels_sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_progress);
        // Clears any photo left by an earlier instance so a new capture is required before saving.
        store = null;

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_name));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        option = getString(R.string.yes);

        txtAccuracy = findViewById(R.id.txtAccuracy);
        ivShowImage = findViewById(R.id.ivShowImage);
        tvProgress = findViewById(R.id.tvProgress);

        ivShowImage.setVisibility(View.GONE);
        tvProgress.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        openHelper = new SqliteDBHelperPhysicalProgress(this);
        // Writable handle reused by saveUpdatedData and genrateByteDataUsingFile; onCapturePhoto
        // may replace it.
        database = openHelper.getWritableDatabase();

        labels_sp = new ArrayList<>();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With neither location permission this returns before the extras are read, leaving every
        // beneficiary field at its default.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

        // All extras are optional; a missing string key gives null, and a missing numeric key
        // gives 0 or 0.0.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            vBenfCode = mBundle.getString("BenfCode");
            vBenfName = mBundle.getString("vBenfName");
            vSpouseName = mBundle.getString("vSpouseName");
            vSchemeNameSeriesYear = mBundle.getString("vSchemeNameSeriesYear");
            device_id = mBundle.getString("device_id");
            PDO_IMEI = mBundle.getString("PIMEO");
            EO_IMEI = mBundle.getString("EIMEO");
            RemStage = mBundle.getInt("Stage");
            RuralUrban = mBundle.getString("RuralUrban");
            NotLimit = mBundle.getString("NotLimit");
            AlreadyOK = mBundle.getString("AlreadyOK");
            Mobile = mBundle.getString("Mobile");
            txt_otp_got = mBundle.getString("txt_otp_got");
            F_flag = mBundle.getString("F_flag");
            L_flag = mBundle.getString("L_flag");
            R_Flag = mBundle.getString("R_Flag");

            MetersBenf = mBundle.getInt("MetersBenf");
            totalTimeInSecs = mBundle.getInt("totalTimeInSecs");
            DataM = mBundle.getInt("DataM");
            uLat = mBundle.getDouble("uLat");
            uLong = mBundle.getDouble("uLong");
        }
    }

    public void onCapturePhoto(View view) {
        // No fix yet: warn the user and register for GPS updates again rather than continue.
        if (currentLat == 0.0 || currentLong == 0.0) {
            buildAlertNoGPS();
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        } else if (accuracy == 0.0 || accuracy > 10.0) {
            // Accuracy is in metres and 0.0 means unknown, so 12.5 is rejected here while 8.0
            // passes to the range check.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getString(R.string.alert)).setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
            builder.create().show();
        } else {
            // Looks up the row for the stage before the one being recorded, for example RemStage 3
            // gives vStage 2.
            int getProgStage = RemStage-1;

            // The helper is closed and reopened so the query runs on a fresh connection; later
            // writes use the new database handle.
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            getAllRows = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_PUB + " WHERE BenfCode=? and vStage=?", new String[]{String.valueOf(vBenfCode), String.valueOf(getProgStage)});

            DataCount = getAllRows.getCount();
            if (DataCount > 0) {
                if (getAllRows.moveToFirst()) {
                    // Columns 16 and 17 of that row are read by position as the reference latitude
                    // and longitude; parseDouble throws if either holds non-numeric text.
                    allowUser_ifExists(Double.parseDouble(getAllRows.getString(16)), Double.parseDouble(getAllRows.getString(17)));
                }
            } else {
                // No previous-stage row, so the check falls back to the reference point from the
                // extras.
                allowUser_notExists(currentLat, currentLong);
            }
            getAllRows.close();
        }
    }

    /**
     * Opens the camera only if the current fix is within MetersBenf metres of the coordinates
     * saved for the previous stage; Location.distanceTo returns metres.
     */
    public void allowUser_ifExists(double Flat1, double Flong1) {
        Location point1 = new Location("point c");
        point1.setLatitude(currentLat);
        point1.setLongitude(currentLong);

        Location point2 = new Location("point d");
        point2.setLatitude(Flat1);
        point2.setLongitude(Flong1);

        double distToCurr = point1.distanceTo(point2);

        String msg = getString(R.string.not_in_range) + distToCurr;

        // With MetersBenf 50, a distance of 32.4 opens the camera and 80.0 shows the out-of-range
        // toast.
        if (distToCurr <= MetersBenf) {
            if (currentLat == 0.0 || currentLong == 0.0) {
                buildAlertNoGPS();
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            } else {
                Intent j = new Intent(PublicProgressActivity.this, CameraActivity.class);

                // conditionFlag 4 with DataM 0 tells CameraActivity this is the previous-stage
                // path, and the stored stage coordinates replace uLat and uLong as its reference.
                j.putExtra("DataM", 0);
                j.putExtra("uLat", Flat1);
                j.putExtra("uLong", Flong1);
                j.putExtra("MetersBenf", MetersBenf);
                j.putExtra("isEO", false);
                j.putExtra("conditionFlag", 4);
                j.putExtra("isVacantOrSurvey", false);
                j.putExtra("isProgress", true);
                j.putExtra("totalTimeInSecs", totalTimeInSecs);

                startActivityForResult(j, CAMERA_REQUEST);
            }
        } else if (distToCurr > MetersBenf) {
            // The message appends the raw distance in metres to the not-in-range text.
            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameters shadow the fields of the same names; the later fix check uses this.currentLat
     * and this.currentLong explicitly.
     */
    public void allowUser_notExists(double currentLat, double currentLong) {
        Location point1 = new Location("point c");
        point1.setLatitude(currentLat);
        point1.setLongitude(currentLong);

        Location point2 = new Location("point d");
        point2.setLatitude(uLat);
        point2.setLongitude(uLong);

        double distToCurr = point1.distanceTo(point2);

        Log.d("allowUse", uLat +","+uLong);
        Log.d("Flat1",currentLat +", Flong:"+currentLong);
        Log.d("MetersBenf", MetersBenf+"");
        Log.d("DataM", DataM+"");

        Log.d("distToCurr", distToCurr+" Meters");
        Log.d("distToCurr", point1.distanceTo(point2) / 1000.0F + " KM");

        String msg = getString(R.string.not_in_range) + distToCurr;
        String msg1 = getString(R.string.in_range);
        boolean DataError = false;

        // DataM 1, 2 and 4 require the fix to be within MetersBenf of the reference point; DataM 3
        // accepts any distance; any other value shows no toast and leaves DataError false, so the
        // camera still opens.
        if (DataM == 1 && distToCurr <= MetersBenf) {
            Toast.makeText(getApplicationContext(), "" + msg1, Toast.LENGTH_SHORT).show();
        } else if (DataM == 1 && distToCurr > MetersBenf) {
            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
            DataError = true;
        } else if (DataM == 2 && distToCurr <= MetersBenf) {
            Toast.makeText(getApplicationContext(), "" + msg1, Toast.LENGTH_SHORT).show();
        } else if (DataM == 2 && distToCurr > MetersBenf) {
            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
            DataError = true;
        } else if (DataM == 3) {
            Toast.makeText(getApplicationContext(), "" + msg1, Toast.LENGTH_SHORT).show();
        } else if (DataM == 4 && distToCurr <= MetersBenf) {
            Toast.makeText(getApplicationContext(), "" + msg1, Toast.LENGTH_SHORT).show();
        } else if (DataM == 4 && distToCurr > MetersBenf) {
            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
            DataError = true;
        }

        // Only a range failure stops here; a passing or unmatched DataM continues to the fix check
        // and the camera.
        if (!DataError) {
            if (this.currentLat == 0.0 || this.currentLong == 0.0) {
                buildAlertNoGPS();
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            } else {
                Intent j = new Intent(PublicProgressActivity.this, CameraActivity.class);

                // Unlike the previous-stage path, the received DataM and reference point are
                // forwarded with conditionFlag 5.
                j.putExtra("DataM", DataM);
                j.putExtra("uLat", uLat);
                j.putExtra("uLong", uLong);
                j.putExtra("MetersBenf", MetersBenf);
                j.putExtra("isEO", false);
                j.putExtra("conditionFlag", 5);
                j.putExtra("isVacantOrSurvey", false);
                j.putExtra("isProgress", true);
                j.putExtra("totalTimeInSecs", totalTimeInSecs);

                startActivityForResult(j, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Non-cancelable GPS warning that only closes through its OK button; callers register for
     * updates separately.
     */
    public void buildAlertNoGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("GPS Alert").setMessage("Could not get your Location. \nPlease make sure the GPS is Switched ON and try again!...").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    public void onSaveData(View view) {
        // store is set only when a compressed photo has been processed for this screen; onCreate
        // and a successful save clear it.
        if (TextUtils.isEmpty(store)) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_capture_house_photo), Toast.LENGTH_LONG).show();
        } else {
            saveUpdatedData();
        }
    }

    /**
     * Writes the stage result for vBenfCode only after a valid fix and only if the row already has
     * non-zero saved coordinates; otherwise it stores what it has and asks for a retry.
     */
    public void saveUpdatedData() {
        // No fix: restart updates and ask the user to retry, writing nothing.
        if (currentLat == 0.0 || currentLong == 0.0) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            Toast.makeText(getApplicationContext(), "Please try again!... " + currentLat + ", " + currentLong, Toast.LENGTH_SHORT).show();
        } else {
            // Only the first row matching the beneficiary code is read.
            Cursor c1 = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_PUB + " WHERE BenfCode=?", new String[]{String.valueOf(vBenfCode)});
            if (c1.getCount() > 0) {
                if (c1.moveToFirst()) {
                    String flgFlag = c1.getString(c1.getColumnIndexOrThrow("F_Flag"));
                    String flgLFlag = c1.getString(c1.getColumnIndexOrThrow("L_Flag"));
                    String flgRFlag = c1.getString(c1.getColumnIndexOrThrow("R_Flag"));
                    String FLat = c1.getString(c1.getColumnIndexOrThrow("FLat"));
                    String FLong = c1.getString(c1.getColumnIndexOrThrow("FLong"));
                    c1.close();

                    int empSanctionF = 0;
                    int empSanctionL = 0;
                    int empSanctionR = 0;

                    // A column value of "3" marks a stage for the sanction flags: stage 2 checks F
                    // only, stage 3 checks F and L, stage 4 checks F, L and R. RemStage 4 with F
                    // "3", L "1", R "3" gives F=1, L=0, R=1.
                    if (RemStage == 2 && flgFlag.equals("3")) {
                        empSanctionF = 1;
                    }
                    if (RemStage == 3 && flgFlag.equals("3")) {
                        empSanctionF = 1;
                    }
                    if (RemStage == 3 && flgLFlag.equals("3")) {
                        empSanctionL = 1;
                    }
                    if (RemStage == 4 && flgFlag.equals("3")) {
                        empSanctionF = 1;
                    }
                    if (RemStage == 4 && flgLFlag.equals("3")) {
                        empSanctionL = 1;
                    }
                    if (RemStage == 4 && flgRFlag.equals("3")) {
                        empSanctionR = 1;
                    }

                    // Saved coordinates stored as the text "0.0" mean no position yet, so the
                    // current fix is written and the user must save again; the next attempt takes
                    // the full-update branch because the fix here is non-zero.
                    if (FLat.equalsIgnoreCase("0.0") || FLong.equalsIgnoreCase("0.0")) {
                        database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_PUB + " SET FLat = ?, FLong = ?, Acr = ? WHERE BenfCode = ?",
                                new Object[]{String.valueOf(currentLat), String.valueOf(currentLong), String.valueOf(accuracy), String.valueOf(vBenfCode)});
                        Toast.makeText(getApplicationContext(), "Please try again!... " + currentLat + ", " + currentLong, Toast.LENGTH_SHORT).show();

                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                    } else {
                        // The twelve placeholders bind in order: RecRemarks, RecF, RemStage, the
                        // three sanction flags, NotLimit, AlreadyOK, Mobile, OTP from txt_otp_got,
                        // Mobile again for vIMEI, then BenfCode. RecRemarksText gets SQLite's
                        // datetime('now'), which is UTC.
                        String st = "UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_PUB + " SET  FFlag = '1', " +
                                "RecRemarks=?, Rec=?,vStage=?,RecRemarksText=datetime('now'), " +
                                "StageF=?,StageL=?,StageR=?," +
                                "NotLimit=?,AlreadyOK=?,Mobile=?" +
                                ", Mobile_PDO = '0', Email='0', OTP = ?, vIMEI = ?, UpdatedFlag = 1 " +
                                "WHERE BenfCode = ?";
                        // String.valueOf turns a null extra into the text "null", which is what
                        // gets stored.
                        database.execSQL(st, new Object[]{String.valueOf(RecRemarks), String.valueOf(RecF), String.valueOf(RemStage),
                                String.valueOf(empSanctionF), String.valueOf(empSanctionL), String.valueOf(empSanctionR),
                                String.valueOf(NotLimit), String.valueOf(AlreadyOK), String.valueOf(Mobile),
                                String.valueOf(txt_otp_got), String.valueOf(Mobile), String.valueOf(vBenfCode)});

                        Toast.makeText(getApplicationContext(), getString(R.string.data_saved_successfully), Toast.LENGTH_SHORT).show();
                        // Clears the photo so the next beneficiary screen cannot save without its
                        // own capture.
                        store = null;
                        startActivity(new Intent(PublicProgressActivity.this, PublicActivity.class));
                        finish();
                    }
                }
            } else {
                // No row exists for this beneficiary, so nothing is updated.
                c1.close();
                Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed camera results are ignored and leave the fields as they were.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == CAMERA_REQUEST) {
            if (data != null) {
                String fileName = data.getStringExtra("bitmapFilePath");
                // The fix reported with the photo overwrites the listener's values; missing extras
                // become 0.0, which later forces the coordinate retry in saveUpdatedData.
                currentLat = data.getDoubleExtra("currentLat", 0.0);
                currentLong = data.getDoubleExtra("currentLong", 0.0);
                accuracy = data.getDoubleExtra("accuracy", 0.0);

                ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(this);
                // getDir returns the app's private Pictures directory; deleting and recreating it
                // removes earlier compressed images before the new one is written.
                File mediaStorageDir = getApplicationContext().getDir("Pictures", Context.MODE_PRIVATE);
                if (mediaStorageDir.exists()) {
                    deleteDirectory(mediaStorageDir);
                }
                mediaStorageDir.mkdirs();

                // Argument order matters: source path first, destination directory second, as
                // doInBackground reads them.
                imageCompressionAsyncTask.execute(fileName, mediaStorageDir + "/" + APP_IMAGE);
            }
        }
    }

    /**
     * Deletes depth first so each directory is empty before its own delete; failed deletes are not
     * reported.
     */
    private static void deleteDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File value : files) {
                    deleteDirectory(value);
                }
            }
        }
        file.delete();
    }

    /**
     * Runs on the main thread from onPostExecute: it decodes the compressed file, draws the
     * overlay, encodes it as PNG (lossless, so the quality value has no effect) and then as Base64
     * into store. It then saves the image, fix, accuracy and capture time to the row and shows the
     * preview.
     */
    private void genrateByteDataUsingFile(File imageFile) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap myBitmap = BitmapFactory.decodeFile(String.valueOf(imageFile));
        myBitmap = overlayGeoInformation(myBitmap);
        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        imageInByte = byteArrayOutputStream.toByteArray();
        store = Base64.encodeToString(imageInByte, Base64.DEFAULT);

        Calendar calendar = Calendar.getInstance();
        // Local device time in 12-hour form with AM/PM, unlike the UTC save timestamp.
        String formattedDate = new java.text.SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault()).format(calendar.getTime());
        String st = "UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_PUB + " SET  " +
                "FFlag = '1', FLat = ?, FLong = ?, Acr = ?, FO_OImageCaptureDate = ?, " +
                "FO_OImage = ? WHERE BenfCode = ?";
        // Storing FLat and FLong here is what saveUpdatedData later tests; a 0.0 fix from the
        // camera is stored as "0.0".
        database.execSQL(st, new Object[]{String.valueOf(currentLat), String.valueOf(currentLong), String.valueOf(accuracy),
                formattedDate, store, String.valueOf(vBenfCode)});

        ivShowImage.setVisibility(View.VISIBLE);
        ivShowImage.setImageBitmap(myBitmap);
    }

    private Bitmap overlayGeoInformation(Bitmap background) {
        // Works on a mutable copy, because a Canvas needs a mutable bitmap to draw on.
        Bitmap result = background.copy(background.getConfig(), true);
        View view = LayoutInflater.from(this).inflate(R.layout.overlay_layout, null);
        TextView txtBenfInfo = view.findViewById(R.id.txtBenfInfo);
        TextView txtLat = view.findViewById(R.id.txtLatitude);
        TextView txtLong = view.findViewById(R.id.txtLongitude);
        TextView txtDate = view.findViewById(R.id.txtGPSDateTime);
        String BenfInfo = vBenfCode + " / " + vBenfName + " / " + vSpouseName + "\n" + vSchemeNameSeriesYear;
        // Six decimals, so 12.9716 is drawn as 12.971600.
        String strLat = String.format(Locale.getDefault(), "%.6f", currentLat);
        String strLong = String.format(Locale.getDefault(), "%.6f", currentLong);
        String strDate = gpsTime;
        txtBenfInfo.setText(BenfInfo);
        txtLat.setText("Lat " + strLat + "\u00B0");
        txtLong.setText("Long " + strLong + "\u00B0");
        txtDate.setText(strDate);
        // The overlay is measured and laid out at exactly the bitmap's size so its layout
        // positions map one to one onto image pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(result.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(result.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Canvas canvas = new Canvas(result);
        view.draw(canvas);

        return result;
    }

    /**
     * Inner class, so onPostExecute can call the outer activity; compression runs on a worker
     * thread and the result is handled on the main thread.
     */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        Context mContext;

        public ImageCompressionAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the path of the compressed file, which onPostExecute opens.
            return SiliCompressor.with(mContext).compress(params[0], new File(params[1]));
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            File imageFile = new File(compressedFilePath);
            PublicProgressActivity.this.genrateByteDataUsingFile(imageFile);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow follows the same route as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, PublicActivity is started explicitly and this screen
        // finishes.
        super.onBackPressed();
        startActivity(new Intent(PublicProgressActivity.this, PublicActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // locationManager is assigned in onCreate before the permission check, so this unregisters
        // the shared listener even if updates were never requested.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            currentLat = location.getLatitude();
            currentLong = location.getLongitude();
            accuracy = location.getAccuracy();
            // English locale keeps the AM/PM marker in English on the overlay whatever the device
            // language.
            gpsTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH).format(location.getTime());

            String Accuracy = String.format(Locale.getDefault(), "%.2f", accuracy);
            txtAccuracy.setText(Accuracy);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
            // Only a message is shown; the last known coordinates stay in the fields.
            Toast.makeText(PublicProgressActivity.this, "Provider disabled by the user. GPS turned off", Toast.LENGTH_LONG).show();
        }
    }

}
