package com.mellato.indiramane.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellato.indiramane.R;
import com.mellato.indiramane.receivers.LocationService;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

/**
 * The photo screen of the progress, survey, vacant-site and public paths. LocationService runs its
 * distance check on every fix; this screen shows the accuracy, the distance (for a photo with a
 * target point) and the seconds left, takes the photo through the device's camera app and
 * returns it with the latest fix.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final String ACTION_RESUME_ACTIVITY = "com.mellato.indiramane.ACTION_RESUME_ACTIVITY";

    TextView txtAccuracy, txtDistance, tvTimerValue;
    Button btn_takepicture;
    boolean isProgress;
    double currentLat = 0.0, currentLong = 0.0, accuracy = 0.0;
    File photoFile;
    CountDownTimer timer;

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentLat = intent.getDoubleExtra("currentLat", 0.0);
            currentLong = intent.getDoubleExtra("currentLong", 0.0);
            accuracy = intent.getDoubleExtra("accuracy", 0.0);
            double distToCurr = intent.getDoubleExtra("distToCurr", 0.0);
            txtAccuracy.setText(String.format(Locale.getDefault(), "%.2f", accuracy));
            txtDistance.setText(String.format(Locale.getDefault(), "%.2f", distToCurr));
            // The service sends isUpdateLocation false only for a failed check. Survey and
            // vacant-site photos have no target point, so only a progress photo is held to it.
            if (isProgress && !intent.getBooleanExtra("isUpdateLocation", true)) {
                Toast.makeText(getApplicationContext(), getString(R.string.not_in_range) + distToCurr, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.capture_photo));

        txtAccuracy = findViewById(R.id.txtAccuracy);
        txtDistance = findViewById(R.id.txtDistance);
        tvTimerValue = findViewById(R.id.tvTimerValue);
        btn_takepicture = findViewById(R.id.btn_takepicture);
        isProgress = getIntent().getBooleanExtra("isProgress", false);
        // Survey and vacant-site photos have no target point, so their distance row is hidden.
        ((View) txtDistance.getParent()).setVisibility(isProgress ? View.VISIBLE : View.GONE);

        IntentFilter filter = new IntentFilter(ACTION_RESUME_ACTIVITY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, filter);
        }
        // DataM, uLat, uLong, MetersBenf, isEO and conditionFlag go on to the service as given.
        Intent service = new Intent(this, LocationService.class);
        service.putExtras(getIntent());
        ContextCompat.startForegroundService(this, service);

        timer = new CountDownTimer(getIntent().getIntExtra("totalTimeInSecs", 0) * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimerValue.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                Toast.makeText(getApplicationContext(), getString(R.string.photo_capture_time_out), Toast.LENGTH_LONG).show();
                finish();
            }
        }.start();

        btn_takepicture.setOnClickListener(v -> {
            if (currentLat == 0.0 || currentLong == 0.0) {
                Toast.makeText(getApplicationContext(), getString(R.string.loading_your_location_pls_wait), Toast.LENGTH_SHORT).show();
                return;
            }
            photoFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_IMAGE_CAPTURE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture keeps this screen open for another try.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && photoFile.length() > 0) {
            Intent result = new Intent();
            result.putExtra("bitmapFilePath", photoFile.getAbsolutePath());
            result.putExtra("currentLat", currentLat);
            result.putExtra("currentLong", currentLong);
            result.putExtra("accuracy", accuracy);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        unregisterReceiver(locationReceiver);
        stopService(new Intent(this, LocationService.class));
        super.onDestroy();
    }
}
