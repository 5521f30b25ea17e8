/*
 * Drives a chain of backend calls through a headless fragment, each success callback starting the
 * next one: token, mobile-number lookup, OTP send, and then, after the user types four digits, the
 * OTP check. The token type and value from the first reply are kept in fields and passed to every
 * later call. The lookup reply waits in userDATA until the check succeeds and is only then saved.
 * One progress dialog covers the first three calls and is dismissed on an empty lookup, on the
 * send reply, on the check reply or on any error.
 */
package com.mellato.indiramane.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.mellato.indiramane.R;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.model.OTPRequest;
import com.mellato.indiramane.model.ValidateOTPRequest;
import com.mellato.indiramane.util.Constants;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The officials' login: mobile number, token, is the number known, OTP sent, OTP checked. On
 * success the official's data go into the preferences that the officials' screens read.
 */
public class OTPVerifyActivity extends AppCompatActivity implements ValidateBackgroundTaskFragment.BackgroundCallBackInterface {

    /**
     * The four one-digit fields are joined in this order to form the OTP.
     */
    EditText etMobNum, etOne, etTwo, etThree, etFour;
    Button btnGetOTP, btnEnterOTP;
    LinearLayout layout_otp;
    ProgressDialog dialog;
    ValidateBackgroundTaskFragment backgroundTaskFragment;
    /**
     * tokenType and accessToken start empty and are set only by the token callback. mobileNumber
     * is taken when Get OTP is tapped and reused by every later call, so editing the field
     * afterwards does not change it.
     */
    String mobileNumber, userDATA, otp, tokenType = "", accessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.title_name));

        etMobNum = findViewById(R.id.etMobNum);
        btnGetOTP = findViewById(R.id.btnGetOTP);
        layout_otp = findViewById(R.id.layout_otp);
        etOne = findViewById(R.id.etOne);
        etTwo = findViewById(R.id.etTwo);
        etThree = findViewById(R.id.etThree);
        etFour = findViewById(R.id.etFour);
        btnEnterOTP = findViewById(R.id.btnEnterOTP);
        layout_otp.setVisibility(View.GONE);

        dialog = new ProgressDialog(this, R.style.CustomDialog);
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.setCanceledOnTouchOutside(false);

        FragmentManager fm = getSupportFragmentManager();
        // Looks the fragment up by tag first, so an activity recreated by the system reuses the
        // one already attached rather than adding a second.
        backgroundTaskFragment = (ValidateBackgroundTaskFragment) fm.findFragmentByTag(ValidateBackgroundTaskFragment.TAG_HEADLESS_FRAGMENT);
        if (backgroundTaskFragment == null) {
            backgroundTaskFragment = new ValidateBackgroundTaskFragment();
            fm.beginTransaction().add(backgroundTaskFragment, ValidateBackgroundTaskFragment.TAG_HEADLESS_FRAGMENT).commit();
        }

        btnGetOTP.setOnClickListener(v -> {
            mobileNumber = etMobNum.getText().toString().trim();
            // Exactly ten digits after trimming: " 9876500001 " passes, while "+919876500001"
            // fails on the plus sign.
            if (!mobileNumber.matches("\\d{10}")) {
                etMobNum.setError(getString(R.string.enter_valid_mob_num));
            } else if (isNetworkAvailable()) {
                // The dialog stays up through the token, lookup and send calls; each outcome path
                // below dismisses it.
                dialog.show();
                backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
            } else {
                buildAlert(getString(R.string.internet_not_avail), getString(R.string.switch_on_internet));
            }
        });

        btnEnterOTP.setOnClickListener(v -> {
            // Empty fields add nothing to the string, so three filled fields give three
            // characters, which the four-digit check rejects.
            otp = etOne.getText().toString() + etTwo.getText() + etThree.getText() + etFour.getText();
            if (!otp.matches("\\d{4}")) {
                Toast.makeText(getApplicationContext(), getString(R.string.enter_otp), Toast.LENGTH_SHORT).show();
            } else {
                dialog.show();
                // Uses the token and the mobile number kept from the Get OTP step.
                backgroundTaskFragment.startBackgroundTask_Validate_OTP(getString(R.string.api_url), tokenType, accessToken,
                        new ValidateOTPRequest(mobileNumber, otp));
            }
        });
    }

    /**
     * Only an active network that reports itself connected counts; having no active network gives
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void buildAlert(String title, String message) {
        new AlertDialog.Builder(this, R.style.MyDialogTheme).setTitle(title).setMessage(message)
                .setIcon(R.drawable.ic_error_black_24dp).setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (d, id) -> d.cancel()).create().show();
    }

    /**
     * First link of the chain: keeps the token for every later call and goes straight on to the
     * lookup, leaving the dialog shown.
     */
    @Override
    public void onPostResponseSuccessGetToken(String token_type, String token) {
        tokenType = token_type;
        accessToken = token;
        backgroundTaskFragment.startBackgroundTask_ValidateMobileNum(getString(R.string.api_url), tokenType, accessToken, new OTPRequest(mobileNumber));
    }

    /**
     * The reply is the official's {"data":[...]} record; an empty list means an unknown number.
     */
    @Override
    public void onPostResponseSuccessValidateMobileNum(String apiOutput) {
        // A reply with no data array, or one that is not JSON, throws JSONException and goes down
        // the shared error path, which also dismisses the dialog.
        try {
            if (new JSONObject(apiOutput).getJSONArray("data").length() == 0) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_user), Toast.LENGTH_LONG).show();
            } else {
                // Kept as the raw reply text; it is written to preferences only once the OTP
                // passes.
                userDATA = apiOutput;
                backgroundTaskFragment.startBackgroundTask_SendOTP(getString(R.string.api_url), tokenType, accessToken, new OTPRequest(mobileNumber));
            }
        } catch (JSONException e) {
            onPostResponseError(getString(R.string.something_went_wrong_try_again));
        }
    }

    @Override
    public void onPostResponseSuccessSendOTP(String apiOutput) {
        dialog.dismiss();
        // Compared exactly, so a body with quotes or whitespace around the 0 is treated as a
        // failure and the OTP row stays hidden.
        if ("0".equals(apiOutput)) {
            layout_otp.setVisibility(View.VISIBLE);
            etOne.requestFocus();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPostResponseSuccess_Validate_OTP(String apiOutput) {
        dialog.dismiss();
        // Same exact "0" rule as the send reply.
        if ("0".equals(apiOutput)) {
            // The flag, the number, the official's record and the OTP are written in one edit.
            // MainActivity's officials tile needs both the flag and the record to skip this
            // screen.
            getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE).edit()
                    .putString(Constants.MOBILE_NUMBER, mobileNumber)
                    .putBoolean(Constants.Verified_STATUS, true)
                    .putString(Constants.userDATA, userDATA)
                    .putString(Constants.OTP, otp)
                    .apply();
            Toast.makeText(getApplicationContext(), getString(R.string.validate_successful), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, SelectionVacantSiteActivity.class);
            intent.putExtra("mobileNumber", mobileNumber);
            startActivity(intent);
            // Finishing removes the login screen, so Back from the selection screen does not lead
            // here.
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.otp_verification_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPostResponseError(String msg) {
        // Shared by every call in the chain; with the dialog gone, the user can start again from
        // Get OTP.
        dialog.dismiss();
        buildAlert(getString(R.string.alert), msg);
    }

    /**
     * Left empty: the button handlers show the dialog before starting each call.
     */
    @Override
    public void onPreExecuteToken() {
    }

    @Override
    public void onPreExecuteValidateMobileNum() {
    }

    @Override
    public void onPreExecuteOTP() {
    }

    /**
     * This and the callbacks below serve calls that this screen never starts, so they stay empty.
     */
    @Override
    public void onPreExecuteGetDistrict() {
    }

    @Override
    public void onPostResponseSuccessGetDistrict(String apiOutput) {
    }

    @Override
    public void onPreExecuteGetGP() {
    }

    @Override
    public void onPostResponseSuccessGetGP(String apiOutput) {
    }

    @Override
    public void onPreExecuteGetVacantData() {
    }

    @Override
    public void onPostResponseSuccessGetVacantData(String apiOutput) {
    }

    @Override
    public void onPreExecuteGetSurveyData() {
    }

    @Override
    public void onPostResponseSuccessGetSurveyData(String apiOutput) {
    }

    @Override
    public void onPreExecuteGetProgressData() {
    }

    @Override
    public void onPostResponseSuccessGetProgressData(String apiOutput) {
    }

    @Override
    public void onPreExecuteGetCompareData() {
    }

    @Override
    public void onPostResponseSuccessGetCompareData(String apiOutput) {
    }

    @Override
    public void onPreExecuteGetPubProData() {
    }

    @Override
    public void onPostResponseSuccessGetPubProData(String apiOutput) {
    }

    @Override
    public void onPreExecuteVacant() {
    }

    @Override
    public void onPostResponseSuccessVacant(String apiOutput) {
    }

    @Override
    public void onPreExecuteSurvey() {
    }

    @Override
    public void onPostResponseSuccessSurvey(String apiOutput) {
    }

    @Override
    public void onPreExecuteProgress() {
    }

    @Override
    public void onPostResponseSuccessProgress(String apiOutput) {
    }

    @Override
    public void onPreExecutePUB_Progress() {
    }

    @Override
    public void onPostResponseSuccessPUB_Progress(String apiOutput) {
    }
}
