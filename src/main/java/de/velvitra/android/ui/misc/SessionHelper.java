/*
 * Detects a missing authenticated session and sends the user back to StartupActivity. The Activity
 * overload returns true after starting the restart, so the caller knows to stop its own setup.
 */
package de.velvitra.android.ui.misc;

import android.app.Activity;
import android.content.Intent;

import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.StartupActivity;

public class SessionHelper {
    public static boolean needsRestart() {
        return !SessionManager.hasAuthenticatedSession();
    }

    /**
     * When no session exists, starts StartupActivity and finishes the given activity, then applies
     * the back transition. Returns true in that case, and false with no side effects otherwise.
     */
    public static boolean needsRestart(Activity activity) {
        boolean result = true;
        if (!needsRestart()) {
            result = false;
        } else {
            Intent intent = new Intent(activity, StartupActivity.class);
            // NEW_TASK together with CLEAR_TASK wipes the existing back stack, so the user cannot
            // navigate back into screens that need a session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            TransitionHelper.applyBackTransition(activity);
        }
        return result;
    }
}
