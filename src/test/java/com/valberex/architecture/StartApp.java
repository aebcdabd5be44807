/*
 * Boots the application under Robolectric and follows its launch chain. It asks the package
 * manager for the launch intent and builds that Activity. It then lets the main looper run, and if
 * the Activity is finishing it takes the next started Activity's intent and repeats. The last
 * Activity built is laid out at the display size, drawn into an ARGB bitmap saved as a PNG, and
 * the texts it shows are printed depth-first.
 */
package com.valberex.architecture;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valberex.stub.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (README "Start"): with the stand-in backend running, it
 * starts the launcher Activity of the manifest in the application the manifest names, follows the
 * Activities it opens, writes a PNG of the first screen and prints the screen's visible texts.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Backend.start() runs before any Activity is built, so requests the app makes while
        // starting find a server at baseUrl.
        System.out.println("backend stand-in at " + Backend.start().baseUrl);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The loop stops when there is no intent or it names no component; an Activity that is not
        // finishing also stops it, because only then is the next started Activity asked for.
        while (intent != null && intent.getComponent() != null) {
            System.out.println("activity: " + intent.getComponent().getClassName());
            // asSubclass throws ClassCastException when the named class is not an Activity;
            // setup() takes the Activity through create, start, resume and visible before get()
            // returns it.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Fifty rounds of 100 ms looper time plus a 10 ms real sleep give about 5 seconds of
            // simulated time and half a second of wall time for delayed posts and background work
            // to land.
            for (int i = 0; i < 50; i++) {
                shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
            }
            intent = screen.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }
        View decor = screen.getWindow().getDecorView();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the decor view to the full display size, so the drawing below fills
        // a bitmap of the same width and height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; getAbsoluteFile makes the
        // printed path complete.
        File png = new File("target/start/first-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: " + screen.getClass().getName() + ", picture " + png);
        printTexts(decor);
    }

    /**
     * Prints the text of each shown, non-empty TextView in child order; a view that is not shown
     * returns before recursing, so its whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
