/*
 * Stand-in for the outside analytics service's session tracker, which is not rebuilt here: it only
 * keeps the count of open sessions and logs it while debug mode is on.
 */
package analytics;

import android.content.Context;
import android.util.Log;

public class SessionTracker {
    private static boolean debugMode;
    private static int openSessions;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        openSessions++;
        log(context);
    }

    public static void onPause(Context context) {
        openSessions--;
        log(context);
    }

    private static void log(Context context) {
        if (debugMode) {
            Log.d("SessionTracker", context.getPackageName() + " open sessions: " + openSessions);
        }
    }
}
