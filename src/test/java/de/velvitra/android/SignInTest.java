/*
 * Covers the sign-in and account jobs: launching with an active account, logging in, wrong
 * passwords and a missing server, choosing among stored accounts, logging out from three screens,
 * push registration, and adding an account from system settings. addAccount, choose and
 * sessionDeleted are static so that SignInRulesTest can share them. holdAnswers takes the monitor
 * of the server's state object on a helper thread, so server code that synchronizes on it waits
 * until the returned latch is released. Tests share session state through AppRule and the static
 * SessionManager.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.velvitra.android.accounts.AccountAuthenticatorService;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.ChooseAccountActivity;
import de.velvitra.android.ui.activities.ConnectingActivity;
import de.velvitra.android.ui.activities.DetailsActivity;
import de.velvitra.android.ui.activities.LoginActivity;
import de.velvitra.android.ui.activities.ObjectListActivity;
import de.velvitra.android.ui.activities.ProfileActivity;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** The jobs of "Sign-in and accounts": J1, J2, J3, J24, J26, J29. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public AppRule app = new AppRule("data/app.json");

    private final Application context = RuntimeEnvironment.getApplication();

    static Account addAccount(String name, String password) {
        // Uses the app's own account type resource.
        Account account = new Account(name, RuntimeEnvironment.getApplication().getString(R.string.account_type));
        // Stores the account and password directly, as an earlier login would have, without any
        // call to the server.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, password, null);
        return account;
    }

    /** Taps the account of this name in the chooser on top and waits for the object list. */
    static void choose(AppRule app, String name) {
        ListView list = app.view(R.id.list);
        // Clicks by position; if no row equals name, nothing is clicked and the waitFor below
        // never sees the object list.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                list.performItemClick(null, i, i);
        app.waitFor(() -> app.top() instanceof ObjectListActivity);
        app.device.settle();
    }

    static boolean sessionDeleted(String sid) throws Exception {
        // The server answers no-session for an id it no longer knows, which counts as deleted.
        return AppRule.call("GET", "/api/user", null, sid).contains("no-session");
    }

    @Test
    public void launchWithActiveAccountConnectsWithStoredPassword() {
        addAccount("alice", "alice-secret");
        // With alice active, launch connects with the stored password without showing the form.
        new AccountsFacade(context).setActiveAccount("alice");

        app.launch();
        app.waitFor(() -> app.top() instanceof ObjectListActivity);

        assertTrue(SessionManager.hasAuthenticatedSession());
        assertEquals("alice", SessionManager.getSession().getUsername());
    }

    @Test
    public void loginStoresActiveAccountWithSyncAndOpensList() {
        app.login("alice", "alice-secret");

        AccountsFacade accounts = new AccountsFacade(context);
        Account account = accounts.getActiveAccount();
        assertEquals("alice", account.name);
        assertEquals("alice-secret", accounts.getPassword(account));
        // A new login switches automatic contact sync on, unlike a login into an existing account
        // in SignInRulesTest.
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        assertTrue(SessionManager.hasAuthenticatedSession());
    }

    /** Holds the API stand-in's answers until the returned latch counts down. */
    private CountDownLatch holdAnswers() throws InterruptedException {
        // The server's state field, read by reflection; the helper thread takes its monitor.
        Object state = ReflectionHelpers.getField(app.server, "state");
        // held signals that the monitor is taken; release lets the helper thread leave the
        // synchronized block.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (state) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the monitor is released anyway when the block
                    // ends.
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        // Returns only once the helper owns the monitor, so the next request already meets a held
        // state.
        held.await();
        return release;
    }

    @Test
    public void wrongPasswordMarksBothFields() throws Exception {
        app.launch();
        app.type(R.id.username, "alice");
        app.type(R.id.password, "wrong-secret");
        app.click(R.id.login_button);
        // Waits for the password error, which is set together with the username error.
        app.waitFor(() -> app.top() instanceof LoginActivity && ((EditText) app.view(R.id.password)).getError() != null);

        assertEquals(context.getString(R.string.login_failed_check_username), ((EditText) app.view(R.id.username)).getError().toString());
        assertEquals(context.getString(R.string.login_failed_check_password), ((EditText) app.view(R.id.password)).getError().toString());
        // A failed login stores no account.
        assertFalse(new AccountsFacade(context).hasAccounts());

        // again, with the connecting screen turned while it authenticates on a slow network
        ((EditText) app.view(R.id.username)).setError(null);
        ((EditText) app.view(R.id.password)).setError(null);
        CountDownLatch answers = holdAnswers();
        app.view(R.id.login_button).performClick();
        app.waitFor(() -> app.top() instanceof ConnectingActivity);
        // Released once the connecting screen shows; the sleep gives the session time to go on
        // before the server is held again.
        answers.countDown();
        Thread.sleep(300);
        answers = holdAnswers();
        // The server is held while the session authenticates, so the recreate below happens with
        // the request still pending.
        app.waitFor(() -> SessionManager.getSession().getState() == Session.State.AUTHENTICATING);
        // The activity is recreated mid-authentication; the failure must still reach the new
        // screen as field errors.
        app.device.recreate();
        answers.countDown();
        app.waitFor(() -> app.top() instanceof LoginActivity && ((EditText) app.view(R.id.password)).getError() != null);
        assertEquals(context.getString(R.string.login_failed_check_username), ((EditText) app.view(R.id.username)).getError().toString());
    }

    @Test
    public void noServerShowsErrorDuringAuthentication() {
        // With the server stopped, the login ends in the authentication-error toast and the form
        // stays on top.
        app.server.stop();
        app.launch();
        app.type(R.id.username, "alice");
        app.type(R.id.password, "alice-secret");
        app.click(R.id.login_button);
        app.waitFor(() -> context.getString(R.string.error_during_authentication).equals(ShadowToast.getTextOfLatestToast()));
        app.device.settle();

        assertTrue(app.top() instanceof LoginActivity);
    }

    @Test
    public void chooseAccountOrNewAccount() {
        addAccount("alice", "alice-secret");
        addAccount("bruno", "bruno-secret");
        // carla's stored password does not work on the server; the choice below uses it to make a
        // login fail.
        addAccount("carla", "stale-secret");
        assertTrue(app.launch() instanceof ChooseAccountActivity);
        assertEquals(3, ((ListView) app.view(R.id.list)).getCount());

        // a stored password that no longer works: back on the form, which tries no second login when turned
        ListView accounts = app.view(R.id.list);
        for (int i = 0; i < accounts.getCount(); i++)
            if ("carla".equals(accounts.getItemAtPosition(i))) accounts.performItemClick(null, i, i);
        app.waitFor(() -> app.top() instanceof LoginActivity && ((EditText) app.view(R.id.password)).getError() != null);
        Session failed = SessionManager.getSession();
        // Recreating the form after the failure keeps the same failed session, so no second login
        // starts.
        assertTrue(app.device.recreate() instanceof LoginActivity);
        assertSame(failed, SessionManager.getSession());
        assertTrue(app.device.back() instanceof ChooseAccountActivity);

        // the menu's new account opens an empty form
        shadowOf(app.top()).clickMenuItem(R.id.action_new_account);
        // settle returns the activity on top, here the empty login form.
        assertTrue(app.device.settle() instanceof LoginActivity);
        assertEquals("", ((EditText) app.view(R.id.username)).getText().toString());
        assertTrue(app.device.back() instanceof ChooseAccountActivity);

        choose(app, "bruno");
        assertEquals("bruno", SessionManager.getSession().getUsername());
        // the login closed the chooser: back from the list leaves the app
        assertNull(app.device.back());
    }

    @Test
    public void logoutFromMainMenuDetailsMenuAndProfile() throws Exception {
        Activity list = app.login("alice", "alice-secret");
        // Round 0 logs out from the list's menu, round 1 from a fax's details menu, round 2 from
        // the profile's logout row. After rounds 0 and 1 alice is chosen again, so the next round
        // starts logged in.
        for (int from = 0; from < 3; from++) {
            // Read again each round, because every re-login makes a new session.
            String sid = SessionManager.getSession().getServiceManager().getSessionId();
            Activity screen = list;
            if (from == 1) {
                ((ObjectListActivity) list).onObjectClicked(UUID.fromString("fa000000-0000-4000-8000-000000000001"), "fax");
                screen = app.device.settle();
                assertTrue(screen instanceof DetailsActivity);
            } else if (from == 2) {
                ((ObjectListActivity) list).onProfileClicked();
                screen = app.device.settle();
                assertTrue(screen instanceof ProfileActivity);
            }
            if (from < 2) {
                screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
            } else {
                // Finds the logout row by its text among the profile rows; rows that are not
                // TextViews are skipped.
                ListView rows = (ListView) screen.findViewById(android.R.id.list);
                for (int i = 0; i < rows.getCount(); i++) {
                    android.view.View row = rows.getAdapter().getView(i, null, rows);
                    if (row instanceof TextView && context.getString(R.string.action_logout).equals(((TextView) row).getText().toString()))
                        rows.performItemClick(row, i, i);
                }
            }
            app.device.settle();

            assertTrue(app.top() instanceof ChooseAccountActivity);
            // Logout clears the active account, but the chooser can still offer alice, which
            // choose relies on.
            assertNull(new AccountsFacade(context).getActiveAccount());
            // The server no longer knows the old session id either.
            assertTrue(sessionDeleted(sid));
            if (from < 2) {
                choose(app, "alice");
                list = app.top();
            }
        }
        // The user asked for the end: no "session has ended" toast.
        assertFalse(ShadowToast.showedToast(context.getString(R.string.session_closed_toast)));
    }

    @Test
    public void pushRegistrationAddedOnceAndReused() throws Exception {
        app.login("alice", "alice-secret");
        // A session id for alice from AppRule, used to read the server's push configuration.
        String sid = AppRule.session("alice", "alice-secret");
        // Waits until the server's gcm entry lists a registration id.
        app.waitFor(() -> pushConfig(sid).contains("\"registration_ids\":[\""));
        String stored = context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("regid", null);
        // The server holds exactly one id, the one the app saved in its gcm preferences under
        // regid.
        assertEquals("{\"sender_id\":\"104857600123\",\"registration_ids\":[\"" + stored + "\"]}", pushConfig(sid));

        // log out and in again, with the GCM stand-in forgetting its ids: the stored id is used
        app.top().onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        app.device.settle();
        // Clearing this preference file drops the ids kept there, so the next registration can
        // only come from the app's stored regid.
        context.getSharedPreferences("com.google.android.gms.gcm.stand-in", Context.MODE_PRIVATE).edit().clear().commit();
        choose(app, "alice");
        Object push = ReflectionHelpers.getField(SessionManager.getSession(), "pushService");
        // pushService and isRegistered are reached by reflection; the wait ends once the new
        // session has registered.
        app.waitFor(() -> (Boolean) ReflectionHelpers.callInstanceMethod(push, "isRegistered"));

        // Still one id, and the same one: the stored id was reused and not added a second time.
        assertEquals("{\"sender_id\":\"104857600123\",\"registration_ids\":[\"" + stored + "\"]}", pushConfig(sid));
        // The cleared preferences stayed empty, so no new id was created there.
        assertTrue(context.getSharedPreferences("com.google.android.gms.gcm.stand-in", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    private static String pushConfig(String sid) {
        try {
            String answer = AppRule.call("GET", "/api/push", null, sid);
            // Returns the gcm member as JSON text, so the tests compare it as a string.
            return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("gcm").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addingAccountFromSystemSettingsPointsToApp() throws Exception {
        // the system finds the authenticator for the account type through the manifest
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(context.getPackageName());
        // First service answering the authenticator action in this package; GET_META_DATA is
        // needed to read the authenticator XML id.
        ResolveInfo info = context.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
        assertEquals(AccountAuthenticatorService.class.getName(), info.serviceInfo.name);
        XmlResourceParser xml = context.getResources().getXml(info.serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator"));
        // Skips ahead to the first start tag, the root element that holds accountType.
        while (xml.next() != XmlPullParser.START_TAG) { }
        assertEquals(context.getString(R.string.account_type), context.getString(xml.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "accountType", 0)));

        // and asks it to add an account
        shadowOf(context).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AccountAuthenticatorService.class).onBind(bind));
        // A one-element array lets the anonymous callback hand its result out.
        Bundle[] reply = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle result) { reply[0] = result; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int code, String message) { }
        }, context.getString(R.string.account_type), null, null, new Bundle());
        // Idling runs what the service posted to the main looper, including the toast, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        String message = context.getString(R.string.add_accounts_use_app);
        // The result carries an error message pointing to the app instead of an account, and the
        // same text is toasted.
        assertEquals(message, reply[0].getString(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
