/*
 * Test helpers shared by the screen tests. They run a job service's work on a real thread, pump
 * the main looper until a condition holds, and find rows and texts in view trees. runJob and
 * idleUntil work together: the worker thread may post results to the main looper, and idleUntil
 * keeps draining those posts while it polls for the thread to end.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import gov.ny.thruway.nysta.services.DataLoadService;
import stubs.StubServer;

/** What the host does for the tests: the stub server, the job scheduler's runs, the main looper. */
final class Host {
    private Host() {
    }

    /** Runs a JobIntentService's work as the scheduler would: on a worker thread. */
    static void runJob(Class<? extends JobIntentService> type, Intent work) throws Exception {
        // The job fetches its data from the stub server, so the server is started first.
        StubServer.start();
        JobIntentService service = Robolectric.buildService(type).create().get();
        // The work runs off the main thread. Anything it posts to the main looper is run by
        // idleUntil while the test waits for the worker.
        Thread worker = new Thread(() -> {
            try {
                type.getMethod("onHandleWork", Intent.class).invoke(service, work);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        idleUntil(() -> !worker.isAlive());
        // The service was only created, never started or bound, so onDestroy is called by hand
        // once the work has ended.
        service.onDestroy();
    }

    /** Loads the roadside data from the stub server, as MainActivity's first resume does. */
    static void loadRoadData() throws Exception {
        runJob(DataLoadService.class, new Intent());
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 600 rounds of a looper idle plus a 25 ms sleep, about 15 s of
        // waiting, before the timed-out assertion.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle runs whatever the final round's answer posted, and only then is the
        // condition asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * As idleUntil, but lets the clock run too (100 ms a step): for work that other threads time by
     * it, such as a media player's playback thread.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // 600 rounds of 100 ms move the looper clock up to 60 s, while real time sleeps about
            // 15 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lays a list out at a phone screen's size, so its rows exist. */
    static void layOut(RecyclerView list) {
        // Exact 1080 by 1920 specs make the list create only the rows that fit in that area, so a
        // row further down is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The list row that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the current children are searched, so the list must be laid out first.
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Whether the view or one inside it shows the text. */
    static boolean hasText(View view, String text) {
        // The whole text must match exactly. The search goes depth first through every descendant
        // and stops at the first match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
