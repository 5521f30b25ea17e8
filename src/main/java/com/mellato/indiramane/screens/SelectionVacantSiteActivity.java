/*
 * Shows the signed-in user's district, taluk or town, panchayat/ward and designation, read from a
 * JSON string cached in shared preferences. It also routes the user to one of three other screens,
 * passing along the mobile number it received. Choosing the vacant-site radio option reveals two
 * buttons, one opening the survey screen and one opening the vacant-site screen. Choosing the
 * progress option opens the progress screen directly. Missing or unreadable cached data, an empty
 * data array and a confirmed logout all close the activity through onBackPressed.
 */
package com.mellato.indiramane.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mellato.indiramane.R;
import com.mellato.indiramane.model.UserData;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionVacantSiteActivity extends AppCompatActivity {

    TextView tvDistrict, tvTaluk, tv_gp_ward, tv_desig, tvOfficials;
    LinearLayout btnsLayout;
    RadioGroup radioGroup;
    Button btnSurvey, btnSurveySelected;
    SharedPreferences sharedPreferences;
    /**
     * userDATA keeps the raw cached JSON text; mobileNumber is taken from the launching intent and
     * forwarded to every screen started here.
     */
    String userDATA, mobileNumber;
    AlertDialog alert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_vacant);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.title_name));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        mobileNumber = getIntent().getStringExtra("mobileNumber");
        radioGroup = findViewById(R.id.radioGroup);
        btnsLayout = findViewById(R.id.btnsLayout);
        btnSurvey = findViewById(R.id.btnSurvey);
        btnSurveySelected = findViewById(R.id.btnSurveySelected);
        tvDistrict = findViewById(R.id.tvDistrict);
        tvTaluk = findViewById(R.id.tvTaluk);
        tv_gp_ward = findViewById(R.id.tv_gp_ward);
        tv_desig = findViewById(R.id.tv_desig);
        tvOfficials = findViewById(R.id.tvOfficials);
        tvOfficials.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Stays hidden until the vacant-site radio option is checked.
        btnsLayout.setVisibility(View.GONE);

        // Must run after the views above are looked up, because it writes into the text views. On
        // any failure it closes the activity right away.
        getSharedUserData();

        radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.rbVacantSite) {
                btnsLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rbProgress) {
                btnsLayout.setVisibility(View.GONE);
                // Clearing fires this listener again with checkedId -1, which matches neither
                // branch, so nothing launches twice. The group is left unchecked, so the progress
                // option can be picked again on return.
                radioGroup.clearCheck();
                Intent intent = new Intent(SelectionVacantSiteActivity.this, ProgressActivity.class);
                // String concatenation means an absent extra is sent as the text "null" rather
                // than a null value.
                intent.putExtra("mobileNumber", "" + mobileNumber);
                startActivity(intent);
            }
        });

        btnSurvey.setOnClickListener(view -> {
            Intent intent = new Intent(SelectionVacantSiteActivity.this, SurveyActivity.class);
            intent.putExtra("mobileNumber", "" + mobileNumber);
            startActivity(intent);
        });

        btnSurveySelected.setOnClickListener(view -> {
            Intent intent = new Intent(SelectionVacantSiteActivity.this, VacantSiteActivity.class);
            intent.putExtra("mobileNumber", "" + mobileNumber);
            startActivity(intent);
        });
    }

    public void getSharedUserData() {
        sharedPreferences = getSharedPreferences("shared_preferences", MODE_PRIVATE);
        // All three keys must be present. The logout handler clears the whole file, so after
        // logout this check fails and the activity closes.
        if (sharedPreferences.contains("MOBILE_NUMBER") && sharedPreferences.contains("Verified_STATUS") && sharedPreferences.contains("userDATA")) {

            userDATA = sharedPreferences.getString("userDATA", "");

            JSONObject jsonObject;
            String talukname;
            try {
                jsonObject = new JSONObject(userDATA);
                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                if (jsonArrayData.length() != 0) {
                    // Each element overwrites the same labels. With two entries, only the second
                    // one's values remain on screen.
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        jsonObject = jsonArrayData.getJSONObject(i);
                        // getString throws JSONException when a key is absent; that is caught
                        // below and closes the screen.
                        tvDistrict.setText(jsonObject.getString(UserData.districtname_eng));
                        // Urban users have no taluk; fall back to the town name
                        talukname = jsonObject.getString(UserData.talukname_eng);
                        // isEmpty is true for both null and "", so an empty taluk name switches to
                        // the town name.
                        if (TextUtils.isEmpty(talukname)) {
                            talukname = jsonObject.getString(UserData.townname_eng);
                        }
                        tvTaluk.setText(talukname);
                        tv_gp_ward.setText(jsonObject.getString(UserData.gpname_eng));
                        tv_desig.setText(jsonObject.getString(UserData.vDesig));
                    }
                } else {
                    // An empty data array is treated the same as a server error.
                    onBackPressed();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                onBackPressed();
                e.printStackTrace();
            } catch (NullPointerException ex) {
                // The toast is posted through runOnUiThread, so it is shown on the UI thread.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show());
                ex.printStackTrace();
                ex.printStackTrace();
                onBackPressed();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the logout item is handled here; every other item, including the up arrow, goes to
        // the superclass.
        if (id == R.id.action_Logout) {
            buildAlertLogout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void buildAlertLogout() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, it closes only through its Yes or No buttons.
        builder.setTitle(getString(R.string.alert))
                .setMessage(getString(R.string.are_you_sure_do_you_want_to_logout))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    SharedPreferences sd = getSharedPreferences("shared_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor se = sd.edit();
                    // Removes every key in this preferences file, not just the login ones. apply
                    // writes to disk asynchronously, while the in-memory values are cleared at
                    // once.
                    se.clear();
                    se.apply();
                    Toast.makeText(getApplicationContext(), getString(R.string.logout_successful), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        alert = builder.create();
        alert.show();//Showing Alert
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action-bar up arrow behave exactly like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Every exit path ends here, including data errors, logout and the up arrow, so each one
        // finishes this activity.
        super.onBackPressed();
        finish();
    }
}
