package de.velvitra.android.ui.activities.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.misc.SessionHelper;

import timber.log.Timber;

/**
 * Base for activities that work on the current session. While resumed it is the session's
 * listener, which also keeps event polling running. When the session is closed or errored, the
 * app restarts at StartupActivity.
 */
public class SessionActivity extends Activity implements Session.Listener {

    /**
     * The current session, or null if there is none. Subclasses check SessionHelper.needsRestart
     * before using it.
     */
    protected Session session;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.hasSession() ? SessionManager.getSession() : null;
    }

    @Override protected void onResume() {
        super.onResume();

        if (session != null) {
            session.onResume(this);
            // A change while paused reached no listener, so the current state is checked here.
            if (isEnded(session.getState())) {
                restart();
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();

        if (session != null) {
            session.onPause();
        }
    }

    @Override public void onSessionStateChange(Session.State newState) {
        Timber.d("Session state changed to %s", newState);
        if (isEnded(newState)) {
            restart();
        }
    }

    private static boolean isEnded(Session.State state) {
        return state == Session.State.CLOSED || state == Session.State.ERRORED;
    }

    private void restart() {
        // Without an authenticated session this starts StartupActivity in a fresh task and
        // finishes this activity. A newer authenticated session (a login since) is left alone, and
        // so is an activity already finishing, as after a logout that went to the start itself.
        if (!isFinishing() && SessionHelper.needsRestart(this)) {
            Toast.makeText(this, R.string.session_closed_toast, Toast.LENGTH_LONG).show();
        }
    }
}
