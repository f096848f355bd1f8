/*
 * Walks through the app's screens under Robolectric. It resolves the launcher activity, builds and
 * resumes it, and saves a picture of its window. It then builds whatever activity that one started
 * next, and stops when an activity starts none. The login screen is filled in and submitted along
 * the way only when the phone property is set.
 */
package com.aldatix.wasoolipro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its launcher does, follows each activity it starts, and saves a PNG of every
 * screen reached under target/screens. With -Dphone=<number without country code> and -Dcode=<code>
 * it signs in through the login screen's own fields and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers the launcher intent; if there is none, get(0)
        // throws and the test fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Intent next = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        int screen = 0;
        // An intent with no component, such as an implicit one, ends the walk, because no activity
        // class can be built from it.
        while (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, post-create, resume and becoming
            // visible before it is drawn.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            // The counter is bumped before saving, so file numbers start at 1, and the login
            // screen after sign-in gets its own number.
            save(activity, ++screen);
            if (activity.getClass().getSimpleName().equals("LoginActivity") && System.getProperty("phone") != null) {
                signIn(activity);
                save(activity, ++screen);
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void signIn(Activity login) {
        ((EditText) login.findViewById(R.id.txt_user_name)).setText(System.getProperty("name", "Lender"));
        ((EditText) login.findViewById(R.id.txt_user_number)).setText(System.getProperty("phone"));
        login.findViewById(R.id.btn_login).performClick();
        idle();
        // Advancing the clock ten seconds lets delayed work posted after the login tap run before
        // the code field is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ((EditText) login.findViewById(R.id.TextUserOtp)).setText(System.getProperty("code"));
        login.findViewById(R.id.btn_verify_otp).performClick();
        idle();
    }

    private static void idle() {
        // Five passes let tasks that were posted by earlier tasks run too.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that is not yet laid out has zero size, which createBitmap rejects, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + ": " + activity.getClass().getName() + " -> " + file.getAbsolutePath());
    }
}
