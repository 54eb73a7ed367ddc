package app.security;

import android.content.Context;
import android.util.Log;

import d.b.a.a.c.d_2;
import d.b.a.a.c.f_2;
import d.b.a.a.c.g_2;
import d.b.a.a.g.a;

public class TlsInstaller {
    /**
     * The tag is the literal "b", not the class name.
     */
    private static final String logTag = "b";

    public static void install(Context context) {
        // Only g_2 and f_2 are caught here; any other exception from a.a reaches the caller.
        try {
            Log.d(logTag, "Try to install TLS12 support.");
            a.a(context);
        } catch (g_2 repairable) {
            Log.d(logTag, "There was a problem which can be repaired. Show Notification!");
            d_2.a().d(context, repairable.a());
        } catch (f_2 unavailable) {
            Log.e(logTag, "No Google PlayServices available.", unavailable);
        }
    }
}
