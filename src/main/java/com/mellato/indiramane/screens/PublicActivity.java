/*
 * Lets a user pick a district and a beneficiary code, downloads that beneficiary's progress record
 * from a web API into a local SQLite table, and allows a move to PublicProgressActivity only after
 * a GPS distance check. Network work runs through a retained headless
 * ValidateBackgroundTaskFragment. A token request comes first, and its success callback starts
 * either the district download or the progress download, depending on isClickDownload. Downloaded
 * rows are merged into the local table, then read back by getData and showTableValues into fields
 * such as the stage flags, MetersBenf, DataM and the registered coordinates. Those fields, the
 * stage chosen in the spinner and the latest fix stored by the location listener together decide
 * in onClickProceed which distance rule applies.
 */
package com.mellato.indiramane.screens;

import static com.mellato.indiramane.database.SqlLiteDbHelper.DistrictCode;
import static com.mellato.indiramane.database.SqlLiteDbHelper.DistrictName_Eng;
import static com.mellato.indiramane.database.SqlLiteDbHelper.District_Tbl;
import static com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress.TABLE_PUB;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.mellato.indiramane.R;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.database.SqlLiteDbHelper;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.Get_and_Set_Data;
import com.mellato.indiramane.model.ITEM_Progress;
import com.mellato.indiramane.model.SpinnerObject;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a district and beneficiary code and downloading that beneficiary's progress
 * data into the local table. It opens PublicProgressActivity for a stage only when the current GPS
 * fix is close enough to the last recorded point or to the registered point.
 */
public class PublicActivity extends AppCompatActivity implements ValidateBackgroundTaskFragment.BackgroundCallBackInterface {

    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // 1 second

    // Declaring Variables
    protected LocationManager locationManager;
    /**
     * A single listener instance, so the same object is passed to every requestLocationUpdates
     * call and to removeUpdates in onDestroy.
     */
    private final MyLocationListener locationListener = new MyLocationListener();
    /**
     * Shared loading dialog. The onPreExecute callbacks and the click handlers show it, and it is
     * dismissed when a request chain ends in data, no data or an error.
     */
    ProgressDialog dialog;
    /**
     * Shared by buildAlert_NoData and buildAlert_Exception. Each call overwrites its title,
     * message and button before creating a dialog.
     */
    AlertDialog.Builder builder;
    MaterialBetterSpinner spinner_district;
    TextInputEditText etBenfCode;
    TextView txtVillWardName, txtScheme, txtSubScheme, txtBenfName, txtSpouseName, txtGeoBenf, txtAlertMsg, alertforInvalidUser, txtAlertPhotoCaptured, tvProgress;
    LinearLayout layData;
    Spinner SpStage;
    Button btnProceed;
    SQLiteDatabase database;
    SQLiteOpenHelper openHelper;
    Cursor getAllRows;
    /**
     * RemStage holds the numeric id of the stage picked in SpStage: 0 for the prompt, 2 to 4 for
     * real stages. DataCount is scratch space for the row count of the latest query.
     */
    int DataCount, RemStage;
    /**
     * Stage completion flags read from the local table by showTableValues, where "1" means that
     * stage is done. onClickProceed and the stage listener compare them with equals, so they must
     * be loaded before either runs.
     */
    private String F_flag, L_flag, R_Flag;
    /**
     * districtCode stays "0" until a district is picked, and onClickDownload treats "0" as no
     * selection. updData becomes "1" when the chosen stage is already flagged; updStatus is not
     * reassigned in this class. Both are sent on as strings.
     */
    String districtCode = "0", districtName, benfCode = "", vBenfName, vSpouseName, vSchemeNameSeriesYear, updData = "0", updStatus = "0";
    private String c_flag;
    /**
     * uLat and uLong are the registered coordinates loaded by showTableValues. currentLat and
     * currentLong hold the newest GPS fix, and 0.0 in either means no fix yet, which
     * onClickProceed checks before any distance test.
     */
    double uLat = 0, uLong = 0, currentLat = 0.0, currentLong = 0.0;
    /**
     * MetersBenf is the allowed radius in meters for the distance checks, DataM selects the rule
     * in allowUser_notExists, and totalTimeInSecs is only forwarded. All three are boxed and stay
     * null until showTableValues reads a row, while the comparisons and putInt calls unbox them.
     */
    public Integer MetersBenf, totalTimeInSecs, DataM;
    String Mobile;
    /**
     * Cached API token. Empty strings mean none has been obtained yet, so onClickDownload requests
     * one first.
     */
    String tokenType = "", accessToken = "";
    ValidateBackgroundTaskFragment backgroundTaskFragment;
    SqlLiteDbHelper dbHelper;
    Get_and_Set_Data get_and_set_data;
    /**
     * Set by onClickDownload when it must fetch a token first, so the token callback continues
     * with the progress download rather than the district download.
     */
    boolean isClickDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_activity);
        // getSupportActionBar returns null when the theme has no action bar. requireNonNull fails
        // at once in that case, and the next two calls rely on this check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_name));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // These lookups must follow setContentView, because findViewById searches the layout that
        // call inflated.
        spinner_district = findViewById(R.id.spinner_district);
        etBenfCode = findViewById(R.id.etBenfCode);
        txtVillWardName = findViewById(R.id.txtVillWardName);
        txtScheme = findViewById(R.id.txtScheme);
        txtSubScheme = findViewById(R.id.txtSubScheme);
        txtBenfName = findViewById(R.id.txtBenfName);
        txtSpouseName = findViewById(R.id.txtSpouseName);
        SpStage = findViewById(R.id.SpStage);
        btnProceed = findViewById(R.id.btnProceed);
        txtGeoBenf = findViewById(R.id.txtGeoBenf);
        txtAlertMsg = findViewById(R.id.txtAlertMsg);
        layData = findViewById(R.id.layData);
        alertforInvalidUser = findViewById(R.id.alertforInvalidUser);
        txtAlertPhotoCaptured = findViewById(R.id.txtAlertPhotoCaptured);
        tvProgress = findViewById(R.id.tvProgress);

        /*
         * Setting Visibility for views
         */
        txtAlertPhotoCaptured.setVisibility(View.GONE);
        // Adds the underline paint flag so the progress label is drawn underlined.
        tvProgress.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        /*
         * Empty adapter until the districts are loaded
         */
        ArrayAdapter<String> adapter = new ArrayAdapter<>(PublicActivity.this, android.R.layout.simple_list_item_single_choice, new String[0]);
        spinner_district.setAdapter(adapter);

        // The stage spinner gets its items only later, in getStage, after a successful download.
        SpStage.setOnItemSelectedListener(new MyOnItemStageSelectedListener());
        // Opens the progress database early. Later methods create their own helper again before
        // each query, so this reference is not the only one used.
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();
        builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        //ON CREATING DIALOG (PLEASE WAIT)
        dialog = new ProgressDialog(this, R.style.CustomDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        dialog.setProgress(0);
        /* API CALLING */
        //MANAGE THINGS THROUGH FRAGMENT
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by the same tag used in the add call below is what lets a
        // surviving instance keep its running task, instead of a second fragment being created.
        backgroundTaskFragment = (ValidateBackgroundTaskFragment) fm.findFragmentByTag("headless_fragment_rgrhcl");
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (backgroundTaskFragment == null) {
            backgroundTaskFragment = new ValidateBackgroundTaskFragment();
            // commit only schedules the add. The fragment is still used straight away through the
            // local reference, which does not depend on the transaction having run.
            fm.beginTransaction().add(backgroundTaskFragment, "headless_fragment_rgrhcl").commit();
        }
        //REMAINING TASKS WILL BE EXECUTED IN BACKGROUND EVEN AFTER ORIENTATION CHANGE
        if (backgroundTaskFragment.isTaskExecuting) {
            dialog.show();
        }
        //LOCATION MANAGER
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // Without either location permission, onCreate returns here. No GPS updates are requested,
        // and the district list is neither downloaded nor loaded from the local table, so the
        // district spinner keeps its empty adapter.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates arrive at most every 1000 ms and after at least 1 m of movement, and
        // MyLocationListener writes each one into currentLat and currentLong.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES,
                MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        /*INITIAL GETTING OF DISTRICTS*/
        if (isNetworkAvailable()) {
            dialog.show();
            backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
        } else {
            Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
            GetDataDistrict();
        }
    }

    /**
     * Handles the Proceed tap. Each stage needs every earlier stage flag set to "1": stage 2 needs
     * F_flag, stage 3 needs F_flag and L_flag, and stage 4 needs all three. The fix is then
     * compared with the previous stage's stored point if that row exists, otherwise with the
     * registered point.
     */
    public void onClickProceed(View view) {
        // A zero latitude or longitude is treated as no fix, which sends the user to the GPS alert
        // branch at the end.
        if (currentLat != 0 && currentLong != 0) {
            //FOR GRADE
            if (RemStage == 2 && F_flag.equals("1")) {
                alertforInvalidUser.setVisibility(View.GONE);
                int vStage = RemStage - 1;//for getting previous stage Lat-Long for comparison
                // Select All Query
                openHelper = new SqliteDBHelperPhysicalProgress(this);
                database = openHelper.getWritableDatabase();
                // Example: with stage 2 selected, vStage is 1, so this query looks for the
                // beneficiary's stage 1 row in the local table.
                String selectQuery = "SELECT * FROM " + TABLE_PUB + " WHERE BenfCode=? and vStage=?";
                getAllRows = database.rawQuery(selectQuery, new String[]{benfCode, String.valueOf(vStage)});
                DataCount = getAllRows.getCount();
                if (DataCount > 0) {
                    //if with above condition if any data found
                    if (getAllRows.moveToFirst()) {
                        // Columns 16 and 17 are read by position, so this depends on the column
                        // order of TABLE_PUB. A null or non-numeric value there makes parseDouble
                        // throw.
                        allowUser_ifExists(Double.parseDouble(getAllRows.getString(16)), Double.parseDouble(getAllRows.getString(17)));//fLat and flong
                    }
                } else {
                    // With no previous stage row, the check falls back to the registered
                    // coordinates and the DataM rules.
                    allowUser_notExists(currentLat, currentLong);
                }
                // Runs after either branch. allowUser_ifExists may already have started the next
                // activity and called finish, but finish does not stop execution, so the cursor is
                // still closed here.
                getAllRows.close();
            } else if (RemStage == 3 && F_flag.equals("1") && L_flag.equals("1")) {
                alertforInvalidUser.setVisibility(View.GONE);
                int vStage = RemStage - 1;//for getting previous stage Lat-Long for comparison
                // Select All Query
                openHelper = new SqliteDBHelperPhysicalProgress(this);
                database = openHelper.getWritableDatabase();
                // Same lookup as the stage 2 branch. For example, stage 3 reads the stage 2 row.
                String selectQuery = "SELECT * FROM " + TABLE_PUB + " WHERE BenfCode=? and vStage=?";
                getAllRows = database.rawQuery(selectQuery, new String[]{benfCode, String.valueOf(vStage)});
                DataCount = getAllRows.getCount();
                if (DataCount > 0) {
                    //if with above condition if any data found
                    if (getAllRows.moveToFirst()) {
                        allowUser_ifExists(Double.parseDouble(getAllRows.getString(16)), Double.parseDouble(getAllRows.getString(17)));//fLat and flong
                    }
                } else {
                    allowUser_notExists(currentLat, currentLong);
                }
                getAllRows.close();
            } else if (RemStage == 4 && F_flag.equals("1") && L_flag.equals("1") && R_Flag.equals("1")) {
                alertforInvalidUser.setVisibility(View.GONE);
                int vStage = RemStage - 1;//for getting previous stage Lat-Long for comparison
                // Select All Query
                openHelper = new SqliteDBHelperPhysicalProgress(this);
                database = openHelper.getWritableDatabase();
                // Stage 4 requires F_flag, L_flag and R_Flag, and compares against the stage 3
                // row.
                String selectQuery = "SELECT * FROM " + TABLE_PUB + " WHERE BenfCode=? and vStage=?";
                getAllRows = database.rawQuery(selectQuery, new String[]{benfCode, String.valueOf(vStage)});
                DataCount = getAllRows.getCount();
                if (DataCount > 0) {
                    //if with above condition if any data found
                    if (getAllRows.moveToFirst()) {
                        allowUser_ifExists(Double.parseDouble(getAllRows.getString(16)), Double.parseDouble(getAllRows.getString(17)));//fLat and flong
                    }
                } else {
                    allowUser_notExists(currentLat, currentLong);
                }
                getAllRows.close();
            } else {
                // Reached when a required flag is not "1", or when RemStage is 0. The message
                // depends only on RemStage, not on which flag failed; for any other stage value
                // the alert is hidden again.
                alertforInvalidUser.setVisibility(View.VISIBLE);
                if (RemStage == 2) {
                    alertforInvalidUser.setText("Foundation stage GPS was not done,\nPlease Contact Your Concern PDO to Complete Foundation stage GPS");
                } else if (RemStage == 3) {
                    alertforInvalidUser.setText("Lintel Stage GPS was not done,\nPlease do Lintel stage GPS");
                } else if (RemStage == 4) {
                    alertforInvalidUser.setText("Roof Stage GPS was not done,\nPlease do Roof stage GPS");
                } else {
                    alertforInvalidUser.setVisibility(View.GONE);
                }
            }
        } else {
            // Without a fix, the user is warned and GPS updates are requested again, provided at
            // least one location permission is granted.
            buildAlertNoGPS();
            //LOCATION MANAGER
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED &&
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES,
                    MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        }
    }

    /**
     * Validates the district first and then the code, so only the first missing input shows an
     * error. With a network, it either uses the cached token or sets isClickDownload and requests
     * a token, whose callback then starts the download.
     */
    public void onClickDownload(View view) {
        // benfCode is stored in the field because the token callback, the stage queries and the
        // extras for the next screen all read it later.
        benfCode = Objects.requireNonNull(etBenfCode.getText()).toString();
        if (TextUtils.isEmpty(districtName) || districtCode.equals("0")) {
            spinner_district.requestFocus();
            spinner_district.setError(getString(R.string.select_district));
        } else if (TextUtils.isEmpty(benfCode)) {
            etBenfCode.requestFocus();
            etBenfCode.setError(getString(R.string.enter_benf_code));
        } else {
            if (isNetworkAvailable()) {
                dialog.show();
                // If the token request from onCreate succeeded, both strings are set and the API
                // is called directly. If it failed, they are still empty and a new token is
                // requested first.
                if (!tokenType.isEmpty() && !accessToken.isEmpty()) {
                    backgroundTaskFragment.startBackgroundTask_GetPubProData(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(districtCode), benfCode);
                } else {
                    isClickDownload = true;
                    backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
                }
            } else {
                buildAlert_Internet();
            }
        }
    }

    /**
     * Stores the newest fix only and never touches the UI, so Proceed always works with whatever
     * fix arrived last.
     */
    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            currentLat = location.getLatitude();
            currentLong = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
            // Only shows a toast. currentLat and currentLong keep the last fix received before GPS
            // was turned off.
            Toast.makeText(PublicActivity.this, "Provider disabled by the user. GPS turned off", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reacts to stage picks. It sets RemStage and updData, then shows Proceed only when the stage
     * is neither captured locally nor flagged as done.
     */
    public class MyOnItemStageSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The id is the SpinnerObject id set in getStage. For example, the roof entry has id
            // "3", which parseInt turns into RemStage 3.
            String Stage = ((SpinnerObject) SpStage.getSelectedItem()).getId();
            RemStage = Integer.parseInt(Stage);
            // Select All Query
            openHelper = new SqliteDBHelperPhysicalProgress(PublicActivity.this);
            database = openHelper.getWritableDatabase();

            // Stage id n is checked against its own flag: 1 with F_flag, 2 with L_flag, 3 with
            // R_Flag and 4 with c_flag. Because && short-circuits, each flag is read only for its
            // own stage.
            if ((Stage.equals("1") && F_flag.equals("1")) || (Stage.equals("2") && L_flag.equals("1")) || (Stage.equals("3") && R_Flag.equals("1")) || (Stage.equals("4") && c_flag.equals("1"))) {
                // updData reaches PublicProgressActivity under the key "AlreadyOK".
                updData = "1";
            } else {
                updData = "0";
            }

            alertforInvalidUser.setVisibility(View.GONE);

            openHelper = new SqliteDBHelperPhysicalProgress(PublicActivity.this);
            database = openHelper.getWritableDatabase();
            // A row for this beneficiary and stage with UpdatedFlag 1 means the stage was already
            // captured on this device, which takes priority over every check below.
            getAllRows = database.rawQuery("SELECT * FROM " + TABLE_PUB + " WHERE BenfCode=? and vStage=? and UpdatedFlag = 1", new String[]{benfCode, String.valueOf(RemStage)});
            DataCount = getAllRows.getCount();
            getAllRows.close();
            if (DataCount > 0) {
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured));
            } else if (Stage.equals("0")) {
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.select_stage));
            } else if (Stage.equals("1") && F_flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
            } else if (Stage.equals("2") && L_flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
            } else if (Stage.equals("3") && R_Flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
            } else if (Stage.equals("4") && c_flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                btnProceed.setVisibility(View.GONE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                txtGeoBenf.setText("");
            } else {
                // Only a real stage that is neither captured nor flagged reaches here. It shows
                // Proceed and clears any earlier messages.
                btnProceed.setVisibility(View.VISIBLE);
                txtAlertMsg.setText("");
                txtGeoBenf.setText("");
                txtAlertMsg.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * Fills the district spinner from the local district table and dismisses the loading dialog.
     * Any exception along the way is shown as a toast with its message.
     */
    public void GetDataDistrict() {
        //GET DISTRICTS
        try {
            dbHelper = new SqlLiteDbHelper(this);
            dbHelper.openDataBase();
            final List<SpinnerObject> labels = dbHelper.getAllLabelsDistrict();
            // Creating adapter for spinner
            ArrayAdapter<SpinnerObject> dataHandleradapter = new ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_list_item_single_choice, labels);
            // Drop down layout style - list view with radio button
            dataHandleradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spinner_district.setAdapter(dataHandleradapter);
            dialog.dismiss();
            // Picking a district clears the code field and stores the id and value of the chosen
            // SpinnerObject. The lambda captures the same list the adapter shows, so positions
            // match.
            spinner_district.setOnItemClickListener((parent, view, position, id) -> {
                etBenfCode.setText("");
                districtCode = labels.get(position).getId();
                districtName = labels.get(position).getValue();
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * On Click Proceed if row exists for Lat Long
     */
    public void allowUser_ifExists(double flat, double flong) {
        //get current location
        Location locH = new Location("point c");
        // Compares the current fix with a stored previous-stage point. Example: with MetersBenf
        // 50, a distance of 32.4 m shows the in-range text and opens PublicProgressActivity, while
        // 75.0 m shows the not-in-range text followed by 75.0 in red and stays here.
        locH.setLatitude(currentLat);
        locH.setLongitude(currentLong);
        //get old location
        Location locOld = new Location("point d");
        locOld.setLatitude(flat);
        locOld.setLongitude(flong);

        // distanceTo returns meters, so the result is compared with MetersBenf in the same unit.
        double dia = locH.distanceTo(locOld);
        String nr = getString(R.string.not_in_range);
        nr = nr + dia;

        // The boundary counts as in range: a distance of exactly MetersBenf meters passes.
        if (dia <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(getString(R.string.in_range));
            // Within range, the beneficiary data goes to PublicProgressActivity and this screen is
            // finished, so Back does not return here. The putInt calls unbox MetersBenf,
            // totalTimeInSecs and DataM, which must be non-null.
            Intent i_geo = new Intent(PublicActivity.this, PublicProgressActivity.class);
            Bundle bo = new Bundle();
            bo.putInt("Stage", RemStage);
            bo.putString("BenfCode", benfCode);
            bo.putString("vBenfName", vBenfName);
            bo.putString("vSpouseName", vSpouseName);
            bo.putString("vSchemeNameSeriesYear", vSchemeNameSeriesYear);
            bo.putString("NotLimit", String.valueOf(updStatus));
            bo.putString("AlreadyOK", String.valueOf(updData));
            bo.putString("Mobile", String.valueOf(Mobile));
            bo.putString("F_flag", F_flag);
            bo.putString("L_flag", L_flag);
            bo.putString("R_Flag", R_Flag);
            bo.putInt("MetersBenf", MetersBenf);
            bo.putInt("totalTimeInSecs", totalTimeInSecs);
            bo.putInt("DataM", DataM);
            bo.putDouble("uLat", uLat);
            bo.putDouble("uLong", uLong);
            i_geo.putExtras(bo);
            startActivity(i_geo);
            finish();
        } else if (dia > MetersBenf) {
            txtGeoBenf.setText(nr);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    /*
     * On Click Proceed if row does Not exists for Lat Long
     */
    public void allowUser_notExists(double cLat, double cLon) {
        // i is the go/no-go result. It starts at 0, which opens the next screen; 1 keeps the user
        // here.
        int i = 0;
        //get current location
        Location locH = new Location("point c");
        locH.setLatitude(cLat);
        locH.setLongitude(cLon);
        //get beneficiary's registered location
        Location locOld = new Location("point d");
        locOld.setLatitude(uLat);
        locOld.setLongitude(uLong);
        // Distance in meters from the current fix to the registered point loaded by
        // showTableValues.
        double dia = locH.distanceTo(locOld);
        // Debug logs of the inputs and the distance. The last log divides by 1000, so for example
        // 2350 m is logged as 2.35 KM.
        Log.d("allowUse", uLat + "," + uLong);
        Log.d("Flat1", cLat + ", Flong:" + cLon);
        Log.d("MetersBenf", MetersBenf + "");
        Log.d("DataM", DataM + "");
        Log.d("distToCurr", dia + " Meters");
        Log.d("distToCurr", locH.distanceTo(locOld) / 1000 + " KM");
        String nr = getString(R.string.not_in_range);
        nr = nr + dia;
        // DataM 1, 2 and 4 apply the same radius test, and DataM 3 skips it. Example: with DataM 2
        // and MetersBenf 100, a distance of 140 m sets i to 1 and shows the red message, while 80
        // m sets i to 0.
        if (DataM == 1 && dia <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(getString(R.string.in_range));
            i = 0;
        } else if (DataM == 1 && dia > MetersBenf) {
            txtGeoBenf.setText(nr);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
            i = 1;
        } else if (DataM == 2 && dia <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(getString(R.string.in_range));
            i = 0;
        } else if (DataM == 2 && dia > MetersBenf) {
            txtGeoBenf.setText(nr);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
            i = 1;
        } else if (DataM == 3) {// DataM = 3: no range(BenfMeters) check
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(getString(R.string.in_range));
            i = 0;
        } else if (DataM == 4 && dia <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(getString(R.string.in_range));
            i = 0;
        } else if (DataM == 4 && dia > MetersBenf) {
            txtGeoBenf.setText(nr);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
            i = 1;
        }
        // A DataM outside 1 to 4 matches no branch, leaves i at 0 and the text unchanged, and so
        // also opens the next screen.
        if (i == 0) {
            // Builds the same extras under the same keys as allowUser_ifExists, so a key change
            // must be made in both places.
            Intent i_geo = new Intent(PublicActivity.this, PublicProgressActivity.class);
            Bundle bo = new Bundle();
            bo.putInt("Stage", RemStage);
            bo.putString("BenfCode", benfCode);
            bo.putString("vBenfName", vBenfName);
            bo.putString("vSpouseName", vSpouseName);
            bo.putString("vSchemeNameSeriesYear", vSchemeNameSeriesYear);
            bo.putString("NotLimit", String.valueOf(updStatus));
            bo.putString("AlreadyOK", String.valueOf(updData));
            bo.putString("Mobile", String.valueOf(Mobile));
            bo.putString("F_flag", F_flag);
            bo.putString("L_flag", L_flag);
            bo.putString("R_Flag", R_Flag);
            bo.putInt("MetersBenf", MetersBenf);
            bo.putInt("totalTimeInSecs", totalTimeInSecs);
            bo.putInt("DataM", DataM);
            bo.putDouble("uLat", uLat);
            bo.putDouble("uLong", uLong);
            i_geo.putExtras(bo);
            startActivity(i_geo);
            finish();
        }
    }

    /**
     * Reports device connectivity only: true when an active network exists and is connected. It
     * says nothing about whether the API answers.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * This local builder shadows the field, so this dialog leaves the shared builder untouched.
     */
    private void buildAlert_Internet() {
        String msg = getString(R.string.internet_not_avail);
        AlertDialog.Builder builder = new AlertDialog.Builder(PublicActivity.this, R.style.MyDialogTheme);
        builder.setTitle(msg).setMessage(getString(R.string.switch_on_internet)).setIcon(R.drawable.ic_error_black_24dp).setCancelable(false).
                setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * With setCancelable(false), neither Back nor an outside touch closes the alert; only OK does.
     */
    public void buildAlertNoGPS() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("GPS Alert").setMessage("Could not get your Location. \nPlease make sure the GPS is Switched ON and try again!...").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).
                setPositiveButton("OK", (dialog, which) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /*Generate Token*/
    @Override
    public void onPreExecuteToken() {
        // Shows the shared loading dialog when a token request starts.
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessGetToken(String tokenType, String accessToken) {
        // A token whose type or value is null, empty or contains "INVALID" counts as failed and
        // is not kept, so the next download asks for a new one.
        if (accessToken != null && !accessToken.equals("") && !accessToken.contains("INVALID") && tokenType != null && !tokenType.equals("") && !tokenType.contains("INVALID")) {
            this.tokenType = tokenType;
            this.accessToken = accessToken;
            try {
                // A token fetched at start-up leads to the district download. A token fetched for
                // a download goes straight to the progress request, using the districtCode and
                // benfCode stored by onClickDownload.
                if (!isClickDownload) { //Getting Districts after token generation
                    backgroundTaskFragment.startBackgroundTask_GetDistrict(getString(R.string.api_url), tokenType, accessToken);//Passing TokenType and AccessToken To Call API
                } else { //Pub progress data after token generation when clicked on download button
                    backgroundTaskFragment.startBackgroundTask_GetPubProData(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(districtCode), benfCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // On a rejected token the fields keep their previous values. The dialog is closed and
            // a status alert is shown.
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(PublicActivity.this, R.style.MyDialogTheme);
            String caption = getString(R.string.status);
            String message = getString(R.string.something_went_wrong_try_again);
            builder.setTitle(caption).setMessage(message).setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        }
    }

    /**
     * Required by the callback interface. This activity starts only token, district and
     * progress-data requests, so this callback is left empty.
     */
    @Override
    public void onPostResponseSuccessGetGP(String Response) {

    }

    @Override
    public void onPreExecuteGetGP() {

    }

    /*Get Districts*/
    @Override
    public void onPreExecuteGetDistrict() {
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessGetDistrict(String Response) {
        // Remarks: SUCCESS RESPONSE FROM GET DISTRICT API Will Come Here
        try {
            // getJSONArray throws JSONException when "data" is missing. The catch below then falls
            // back to the local districts.
            JSONObject response = new JSONObject(Response);
            JSONArray dataArray = response.getJSONArray("data");
            // An empty list shows an alert whose OK button finishes this activity.
            if (dataArray.length() == 0) {
                alertDialogFunction(PublicActivity.this);
            } else {
                dbHelper = new SqlLiteDbHelper(this);
                dbHelper.openDataBase();
                database = dbHelper.getWritableDatabase();
                // The district table is emptied before the inserts, so the server's list replaces
                // the stored one rather than being merged into it.
                truncateDistrictTbl();
                int dataLength = dataArray.length();
                for (int i = 0; i < dataLength; i++) {
                    JSONObject dlObj = dataArray.getJSONObject(i);
                    get_and_set_data = new Get_and_Set_Data();
                    // The JSON keys are the same SqlLiteDbHelper constants used as column names,
                    // so each response field maps to the column of the same name. The values go
                    // into a parameterised insert.
                    get_and_set_data.setDistrictCode(dlObj.getString(DistrictCode));
                    get_and_set_data.setDistrictName_Eng(dlObj.getString(DistrictName_Eng));
                    String query = "insert into " + District_Tbl + "(" + DistrictCode + "," + DistrictName_Eng + ") values (?,?)";
                    database.execSQL(query, new Object[]{get_and_set_data.getDistrictCode(), get_and_set_data.getDistrictName_Eng()});
                }
                // Reloads the spinner from the table just written, which also dismisses the
                // loading dialog.
                GetDataDistrict();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Posts the toast to the UI thread, then falls back to the locally stored districts.
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show());
            GetDataDistrict();
        }
    }

    /*Get Pub Progress Data*/
    @Override
    public void onPreExecuteGetPubProData() {
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessGetPubProData(String Response) {
        try {
            JSONObject jsonObject = new JSONObject(Response);
            // optJSONArray returns null when "data" is missing or not an array. The length call
            // then throws NullPointerException, which the catch below reports as no data.
            JSONArray dataArray = jsonObject.optJSONArray("data");
            int dataLength = dataArray.length();
            if (dataLength == 0) {
                dialog.dismiss();
                buildAlert_NoData();
            } else {
                // One ITEM_Progress object is reused for every element. Its setters overwrite the
                // previous element's values before they are written.
                ITEM_Progress survey = new ITEM_Progress();
                truncateDB();//CLEAR NON-UPDATED ROWS
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject dlObj = dataArray.getJSONObject(j);
                    survey.setSchemeName(dlObj.getString("SchemeName"));
                    survey.setSubschemeName(dlObj.getString("SubSchemeName"));
                    survey.setSeriesName(dlObj.getString("SeriesName"));
                    survey.setSpouseName(dlObj.getString("SpouseName"));
                    survey.setBenfCode(dlObj.getString("BenfCode"));
                    survey.setBenfName(dlObj.getString("BenfName"));
                    survey.setVillageName(dlObj.getString("VillageName"));
                    survey.setF_Flag(dlObj.getInt("FFlag"));
                    survey.setL_Flag(dlObj.getInt("LFlag"));
                    survey.setR_Flag(dlObj.getInt("RFlag"));
                    survey.setC_Flag(dlObj.getInt("CFlag"));
                    survey.setT_flag(dlObj.getInt("TFlag"));
                    survey.setMobile(dlObj.getString("Mobile"));
                    survey.setuLat(dlObj.getDouble("ULat"));
                    survey.setuLong(dlObj.getDouble("ULong"));
                    survey.setBenfmeters(dlObj.getInt("BenfMeters"));
                    survey.setTotalTimeInSecs(dlObj.getInt("totalTimeInSecs"));
                    survey.setDatam(dlObj.getInt("Datam"));
                    String BenfCodeVal = dlObj.getString("BenfCode");
                    //DISTRICT,BenfCode wise
                    openHelper = new SqliteDBHelperPhysicalProgress(PublicActivity.this);
                    database = openHelper.getWritableDatabase();
                    //UPDATE TABLE
                    String updateQuery = "SELECT  Districtcode,BenfCode,F_Flag,L_flag,R_flag,C_Flag,T_Flag,BenfMeters,totalTimeInSecs,Datam,Ulat,ULong FROM " +
                            TABLE_PUB + " where DistrictCode=? and BenfCode=?";

                    // The existence check uses the selected districtCode and the element's
                    // BenfCode. The selected code, not any district from the response, is what
                    // gets stored.
                    Cursor cursor = database.rawQuery(updateQuery, new String[]{districtCode, dlObj.getString("BenfCode")});
                    DataCount = cursor.getCount();
                    // For an existing row, only the server-side fields are refreshed: mobile, the
                    // five flags, radius, time, mode and coordinates. Names, scheme and
                    // UpdatedFlag keep their stored values.
                    if (DataCount > 0) {
                        String updateSQL = "UPDATE " + TABLE_PUB + " SET  Mobile=?,F_Flag=?,L_flag= ?,R_flag=?,C_Flag=?,T_Flag= ?,BenfMeters=?, totalTimeInSecs=?,Datam=?, Ulat=?,ULong=? " +
                                "where DistrictCode=? and BenfCode=?";

                        database.execSQL(updateSQL, new Object[]{survey.getMobile(),
                                String.valueOf(survey.getF_Flag()),
                                String.valueOf(survey.getL_Flag()),
                                String.valueOf(survey.getR_Flag()),
                                String.valueOf(survey.getC_Flag()),
                                String.valueOf(survey.getT_flag()),
                                String.valueOf(survey.getBenfmeters()),
                                String.valueOf(survey.getTotalTimeInSecs()),
                                String.valueOf(survey.getDatam()),
                                String.valueOf(survey.getuLat()),
                                String.valueOf(survey.getuLong()),
                                districtCode, BenfCodeVal});
                    }
                    // A new row gets FFlag '0' and empty PIMEI, EIMEI and EIMEI_PDO. TalukCode and
                    // GpCode are read straight from the JSON, so a missing key throws
                    // JSONException and shows the no-data alert.
                    if (DataCount == 0) {
                        String insertBenMaster = "INSERT INTO " + TABLE_PUB +
                                "(DistrictCode,TalukCode,GPCode,VillageName,Scheme,Subscheme,SeriesYear,BenfCode,BenfName_Eng,SpouseName_Eng,FFlag,vIMEI,PIMEI,EIMEI,EIMEI_PDO,F_Flag,L_Flag,R_Flag,C_Flag,T_Flag,uLat,uLong,BenfMeters,totalTimeInSecs,DataM,Mobile) " +
                                "VALUES(?,?,?,?,?,?,?,?,?,?,'0',?, '','','',?,?,?,?,?,?,?,?,?,?,?)";

                        database.execSQL(insertBenMaster, new Object[]{districtCode, dlObj.getString("TalukCode"), dlObj.getString("GpCode"), survey.getVillageName(), survey.getSchemeName(),
                                survey.getSubschemeName(), survey.getSeriesName(), survey.getBenfCode(), survey.getBenfName(), survey.getSpouseName(),
                                survey.getMobile(),
                                String.valueOf(survey.getF_Flag()), String.valueOf(survey.getL_Flag()), String.valueOf(survey.getR_Flag()), String.valueOf(survey.getC_Flag()), String.valueOf(survey.getT_flag()), String.valueOf(survey.getuLat()),
                                String.valueOf(survey.getuLong()), String.valueOf(survey.getBenfmeters()), String.valueOf(survey.getTotalTimeInSecs()), String.valueOf(survey.getDatam()), survey.getMobile()});
                    }

                    cursor.close();
                    // The wrap-up runs on the last element; with 3 elements, that is when j is 2.
                    // It closes the dialog, shows the data panel, refills the stage spinner and
                    // reads the typed code back from the local table.
                    if (j + 1 == dataLength) {
                        dialog.dismiss();
                        layData.setVisibility(View.VISIBLE);
                        getStage();
                        getData(benfCode);
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            dialog.dismiss();
            buildAlert_NoData();
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            dialog.dismiss();
            buildAlert_Exception();
            e.printStackTrace();
        }
    }

    @Override
    public void onPostResponseError(String ErrorMsg) {
        // Any failed request ends here. The loading dialog is closed and the message from the
        // background task is shown unchanged.
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(PublicActivity.this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.alert)).setMessage(ErrorMsg)
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    //TRUNCATE TABLES
    public void truncateDistrictTbl() {
        // Deletes every district row. The count check only skips the delete when the table is
        // already empty.
        dbHelper = new SqlLiteDbHelper(this);
        dbHelper.openDataBase();
        database = dbHelper.getWritableDatabase();
        String DistrictQry = "select * from " + District_Tbl;
        Cursor c_DistrictQry = database.rawQuery(DistrictQry, null);
        if (c_DistrictQry.getCount() > 0) {
            database.execSQL("Delete from " + District_Tbl);
        }
        c_DistrictQry.close();
    }

    /*dialog when no districts are returned*/
    public static void alertDialogFunction(final Context context) {
        // The Context must be an Activity, because the OK handler casts it and finishes it.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage("Something went wrong, Please try again!...");
        builder1.setPositiveButton("ok", (dialog, which) -> ((Activity) context).finish());
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /*Other Functionality*/
    public void getStage() {
        // The prompt has id "0", so the stage listener hides Proceed for it. Only stages 2, 3 and
        // 4 are offered, and their ids become RemStage.
        List<SpinnerObject> labels = new ArrayList<SpinnerObject>();
        labels.add(new SpinnerObject("0", "-- ಹಂತವನ್ನು ಅಯ್ಕೆಮಾಡಿ --"));
        labels.add(new SpinnerObject("2", "ಗೋಡೆ"));
        labels.add(new SpinnerObject("3", "ಛಾವಣಿ"));
        labels.add(new SpinnerObject("4", "ಪೂರ್ಣ"));
        // Creating adapter for spinner
        ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<SpinnerObject>(this,
                android.R.layout.simple_spinner_item, labels);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter selects the first entry, which fires the stage listener with id
        // "0" and resets Proceed and the messages.
        SpStage.setAdapter(dataAdapter);
    }

    //GET DATA FROM SQLITE
    public void getData(String benfCodemode) {
        // If any row for this district and code has UpdatedFlag 1, the beneficiary is treated as
        // already captured: the data panel is hidden and the notice is shown. Otherwise the row,
        // if present, is displayed.
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();
        getAllRows = database.rawQuery("SELECT * FROM " + TABLE_PUB + " WHERE DistrictCode =? and BenfCode=? and UpdatedFlag = 1", new String[]{districtCode, benfCodemode});
        DataCount = getAllRows.getCount();
        getAllRows.close();
        if (DataCount > 0) {
            txtAlertPhotoCaptured.setVisibility(View.VISIBLE);
            txtAlertPhotoCaptured.setText(getString(R.string.photo_already_captured));
            layData.setVisibility(View.GONE);
        } else {
            txtAlertPhotoCaptured.setVisibility(View.GONE);
            String selectQuery = "SELECT * FROM " + TABLE_PUB + " WHERE DistrictCode =? and BenfCode=?";
            // This cursor only tests that a row exists. showTableValues runs its own query to read
            // the values.
            Cursor cursor = database.rawQuery(selectQuery, new String[]{districtCode, benfCodemode});
            if (cursor.getCount() > 0) {
                showTableValues(benfCodemode);
            } else {
                layData.setVisibility(View.GONE);
            }
            cursor.close();
        }
    }

    /*
     * Show Query DB values as Text
     */
    public void showTableValues(String benfCodemode) {
        // Hiding the keyboard needs a focused view. With none, requireNonNull throws and the catch
        // below shows a toast instead of filling the fields.
        try {
            //CLOSE KEYBOARD
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(Objects.requireNonNull(PublicActivity.this.getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            openHelper = new SqliteDBHelperPhysicalProgress(PublicActivity.this);
            database = openHelper.getWritableDatabase();
            // Filters by BenfCode only and reads the first row, unlike getData, which also filters
            // by district.
            Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_PUB + " WHERE " +
                    " BenfCode=?", new String[]{benfCodemode});
            if (cursor.moveToFirst()) {
                // The fields set here are forwarded to the next screen. The ": "-prefixed copies
                // below are locals used only for display.
                vBenfName = cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                vSpouseName = cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));
                vSchemeNameSeriesYear = cursor.getString(cursor.getColumnIndexOrThrow("Scheme")) + " - " +
                        cursor.getString(cursor.getColumnIndexOrThrow("SeriesYear"));
                String vBenf_name = ": " + cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                String vSpouseName = ": " + cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));
                String vScheme = ": " + cursor.getString(cursor.getColumnIndexOrThrow("Scheme")) + " - " +
                        cursor.getString(cursor.getColumnIndexOrThrow("SeriesYear"));
                String vSubScheme = ": " + cursor.getString(cursor.getColumnIndexOrThrow("Subscheme"));
                String vVillageName = ": " + cursor.getString(cursor.getColumnIndexOrThrow("VillageName"));
                F_flag = cursor.getString(cursor.getColumnIndexOrThrow("F_Flag"));
                L_flag = cursor.getString(cursor.getColumnIndexOrThrow("L_Flag"));
                R_Flag = cursor.getString(cursor.getColumnIndexOrThrow("R_Flag"));
                c_flag = cursor.getString(cursor.getColumnIndexOrThrow("C_Flag"));
                // parseInt on a null or non-numeric value throws and lands in the catch, which
                // leaves this field and every field after it unset.
                MetersBenf = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("BenfMeters")));
                totalTimeInSecs = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("totalTimeInSecs")));
                DataM = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("DataM")));
                // Coordinates are parsed as float and then widened to double when stored in uLat
                // and uLong.
                uLat = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("ULat")));
                uLong = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Ulong")));
                Mobile = cursor.getString(cursor.getColumnIndexOrThrow("Mobile"));
                txtVillWardName.setText(vVillageName);
                txtSpouseName.setText(vSpouseName);
                txtBenfName.setText(vBenf_name);
                txtScheme.setText(vScheme);
                txtSubScheme.setText(vSubScheme);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes only rows with UpdatedFlag 0, so locally captured rows survive a new download and
     * are refreshed in place by the update step. The count check only skips the delete on an empty
     * table.
     */
    public void truncateDB() {
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();
        String selectquery = "SELECT  * FROM " + TABLE_PUB;
        Cursor c = database.rawQuery(selectquery, null);
        if (c.getCount() > 0) {
            database.execSQL("Delete from " + TABLE_PUB + " WHERE UpdatedFlag = 0");
            c.close();
        } else {
            c.close();
        }
    }

    /* EXCEPTION DIALOG */
    private void buildAlert_NoData() {
        // Uses the shared builder to report that the server sent no usable data for this district
        // and code.
        String caption = getString(R.string.status);
        String message = getString(R.string.no_data_found_for_gps);
        builder.setTitle(caption).setMessage(message).setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).
                setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the shared builder with the generic error message. It is shown after an
     * OutOfMemoryError during the download.
     */
    private void buildAlert_Exception() {
        String caption = getString(R.string.status);
        String message = getString(R.string.something_went_wrong_try_again);
        builder.setTitle(caption).setMessage(message).setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).
                setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through onBackPressed, so the toolbar arrow behaves exactly like
        // Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // locationManager is assigned in onCreate before the permission check, so it is set here.
        // Removing the listener stops GPS updates once the screen is gone.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * The callbacks from here down are required by the interface. This activity starts none of
     * their requests, so they are left empty.
     */
    @Override
    public void onPostResponseSuccessSurvey(String message) {

    }

    @Override
    public void onPreExecuteSurvey() {

    }

    @Override
    public void onPostResponseSuccessVacant(String message) {

    }

    @Override
    public void onPreExecuteVacant() {

    }

    @Override
    public void onPreExecuteProgress() {

    }

    @Override
    public void onPostResponseSuccessProgress(String Response) {

    }

    @Override
    public void onPostResponseSuccessValidateMobileNum(String Response) {

    }

    @Override
    public void onPreExecuteValidateMobileNum() {

    }

    @Override
    public void onPostResponseSuccessSendOTP(String Response) {

    }

    @Override
    public void onPreExecuteOTP() {

    }

    @Override
    public void onPreExecuteGetProgressData() {

    }

    @Override
    public void onPostResponseSuccessGetProgressData(String Response) {

    }

    @Override
    public void onPreExecuteGetSurveyData() {

    }

    @Override
    public void onPostResponseSuccessGetSurveyData(String Response) {

    }

    @Override
    public void onPreExecuteGetVacantData() {

    }

    @Override
    public void onPostResponseSuccessGetVacantData(String Response) {

    }

    @Override
    public void onPreExecuteGetCompareData() {

    }

    @Override
    public void onPostResponseSuccess_Validate_OTP(String Response) {

    }

    @Override
    public void onPostResponseSuccessGetCompareData(String Response) {

    }

    @Override
    public void onPreExecutePUB_Progress() {

    }

    @Override
    public void onPostResponseSuccessPUB_Progress(String Response) {

    }
}
