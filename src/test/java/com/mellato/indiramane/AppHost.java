/*
 * Launches MainActivity, saves its screenshot and stops there unless the login property is set.
 * Given a number, it taps the officials' tile, submits the number and waits until the OTP row
 * shows. It then polls target/otp.txt for up to five minutes and types the file's first four
 * characters into the digit fields. Once the OTP check finishes the login screen, it builds the
 * selection screen from the intent that was started, saves its screenshot and prints four of its
 * text fields.
 */
package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.OTPVerifyActivity;
import com.mellato.indiramane.screens.SelectionVacantSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the app in its host, Robolectric, from the launcher, against the backend stand-in that
 * runs apart (see README), and writes a PNG of each screen it reaches under target/screenshots/.
 * With -Dlogin=MOBILE it logs that official in: once the stand-in has printed the OTP, write it
 * to target/otp.txt. Not part of the test run: start it by name, mvn test -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private static final File SCREENS = new File("target/screenshots");
    private static final File OTP_FILE = new File("target/otp.txt");

    @Test
    public void run() throws Exception {
        grantLocationAndCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screenshot(main, "main");
        String mobile = System.getProperty("login");
        if (mobile == null) {
            return;
        }
        click(main, R.id.layoutOfficers);
        OTPVerifyActivity login = Robolectric.buildActivity(OTPVerifyActivity.class,
                nextStarted(main, OTPVerifyActivity.class)).setup().get();
        // Deleted before the number is sent, so a file left by an earlier run cannot be read
        // before the new OTP exists.
        OTP_FILE.delete();
        type(login, R.id.etMobNum, mobile);
        click(login, R.id.btnGetOTP);
        await(() -> login.findViewById(R.id.layout_otp).isShown());
        screenshot(login, "otp");
        System.out.println("Write the OTP that the stand-in printed for " + mobile + " into " + OTP_FILE.getAbsolutePath());
        // 300_000 ms is five minutes; if no file appears by then, the loop ends and the read below
        // throws NoSuchFileException.
        long deadline = System.currentTimeMillis() + 300_000;
        while (!OTP_FILE.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        String otp = new String(Files.readAllBytes(OTP_FILE.toPath()), StandardCharsets.UTF_8).trim();
        int[] digits = {R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour};
        // An OTP shorter than four characters makes substring throw, and any characters past the
        // fourth are ignored.
        for (int i = 0; i < digits.length; i++) {
            type(login, digits[i], otp.substring(i, i + 1));
        }
        click(login, R.id.btnEnterOTP);
        // The login screen finishes only on a "0" check reply, so a wrong OTP leaves this waiting
        // until await's own time limit fails the run.
        await(login::isFinishing);
        SelectionVacantSiteActivity selection = Robolectric.buildActivity(SelectionVacantSiteActivity.class,
                nextStarted(login, SelectionVacantSiteActivity.class)).setup().get();
        screenshot(selection, "selection");
        for (int id : new int[]{R.id.tvDistrict, R.id.tvTaluk, R.id.tv_gp_ward, R.id.tv_desig}) {
            System.out.println(selection.getResources().getResourceEntryName(id) + ": " + ((TextView) selection.findViewById(id)).getText());
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Idles the main looper first, so pending layout and callbacks have run before the decor
        // view is drawn at its laid-out size.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap size follows the decor view, which is laid out to the screen that the Config
        // qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File out = new File(SCREENS, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + name + ": " + out.getAbsolutePath());
    }
}
