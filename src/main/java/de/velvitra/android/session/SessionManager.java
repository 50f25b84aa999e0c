/*
 * Keeps the process-wide current Session in a static field. newSession replaces any earlier
 * session without closing it, and the getters only assert, through Java assertions, that a session
 * or an authenticated session exists.
 */
package de.velvitra.android.session;

import android.content.Context;

public class SessionManager {

    private static final String TAG = "SessionManager";

    private static Session session;

    public static boolean hasSession() { return session != null; }

    public static boolean hasAuthenticatedSession() { return hasSession() && session.isAuthenticated(); }

    public static Session getSession() {
        assert hasSession();
        return session;
    }

    public static Session getAuthenticatedSession() {
        assert hasAuthenticatedSession();
        return session;
    }

    public static Session newSession(Context context, String server, String username, String password) {
        session = new Session(context, server, username, password);
        return session;
    }

}
