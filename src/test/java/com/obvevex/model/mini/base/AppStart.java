/*
 * Runs the launcher screen for inspection rather than assertion: nothing is checked, and a failure
 * shows only as an exception from setup, drawing or writing the PNG. The launcher class is taken
 * from the package manager's launch intent and loaded by name, so the run follows whatever the
 * manifest declares. The server is stopped in finally even when the screen fails.
 */
package com.obvevex.model.mini.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stub.server.TemplateServer;

/**
 * Starts the app the way it runs here, under Robolectric as its host: the stand-in template server
 * on loopback, then the application and the launcher activity from the manifest. It runs the main
 * looper a few seconds, prints the texts the screen shows and writes target/main-screen.png.
 * Left out of the default test run; start it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TemplateServer server = TemplateServer.start(0);
        AppConfig.apiBaseUrl = "http://localhost:" + server.getPort();
        System.out.println("Template server: " + AppConfig.apiBaseUrl);
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            // getLaunchIntentForPackage returns null when the manifest declares no launcher
            // activity, and the next line would then throw.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launcher activity: " + launch.getComponent().getClassName());
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // 150 rounds of 20 ms looper time plus 20 ms of real sleep, about three seconds on
            // each clock, giving the server's replies time to reach the screen.
            for (int i = 0; i < 150; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Texts on the screen:");
            printTexts(root);
            // The qualifiers give a 360 × 640 dp screen at xhdpi, 2 px per dp, so the decor view
            // is at most 720 × 1280 px; createBitmap throws if either side is 0.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            // A relative path, so target/ is resolved against the working directory of the test
            // run.
            File file = new File("target/main-screen.png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id print no prefix; getResourceEntryName throws
            // Resources.NotFoundException for an id that is not a resource.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
