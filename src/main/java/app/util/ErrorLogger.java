package app.util;

import c.c.c.l.i_2;
import c.c.c.l.j.j.d0;
import c.c.c.l.j.j.x;
import c.c.c.l.j.j.y;

public class ErrorLogger {
    public static ErrorLogger instance = null;

    /**
     * Built on first use; later calls return that same instance.
     */
    public static ErrorLogger getInstance() {
        if(instance == null) {
            instance = new ErrorLogger();
        }

        return instance;
    }

    public void logNonFatal(String tag, String message) {
        // Adds the message to the crash log, then records a non-fatal error
        i_2 crashlytics = i_2.a();
        d0 core = crashlytics.a;
        // elapsedMillis is the current time minus core.c_4.
        long elapsedMillis = System.currentTimeMillis() - core.c_4;
        x controller = core.f;
        controller.d.b(new y(controller, elapsedMillis, message));
        // The message is queued before the throwable is recorded.
        crashlytics.b(new Throwable("Non-fatal error"));
    }

    public void logException(Exception ex) {
        i_2.a().b(ex);

        ex.getMessage();
    }
}
