/*
 * Launches the app in Robolectric the way the launcher would, against the stub server, and checks
 * that a first launch ends on LegalActivity. start walks the chain of activities that each one
 * starts, and save draws the last one into a PNG and prints its visible text. Native graphics mode
 * makes the saved screen hold real pixels.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The start: launches the manifest's launcher activity as the host would, follows the activities
 * the app starts, saves the screen that shows as target/start/screen.png and prints its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {
    @Test
    public void freshInstallShowsTheTerms() throws Exception {
        // Robolectric gives each test a new application with no saved state, so this is a first
        // launch.
        Activity shown = start();
        assertEquals(LegalActivity.class, shown.getClass());
        save(shown.getWindow().getDecorView());
    }

    /** Starts the launcher activity and follows each activity started after it. */
    static Activity start() throws Exception {
        // Started before any activity, so it is already running for whatever the activities
        // request while they start.
        StubServer.start();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = null;
        while (next != null) {
            // asSubclass throws ClassCastException when the component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so the decor view gets the size that save needs.
            shown = Robolectric.buildActivity(type, next).setup().visible().get();
            // Runs the tasks posted to the main thread, so an activity started from a posted task
            // is queued before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one started intent off the queue; null ends the loop, and the last
            // activity built is returned, which is the launcher activity when it starts nothing.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return shown;
    }

    static void save(View root) throws Exception {
        // Sized from the laid-out decor view; a view with zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        printText(root);
    }

    static void printText(View view) {
        // Skips invisible and gone subtrees, and recurses depth first, so text prints in layout
        // order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
