/*
 * Checks the rules beneath sign-in through AppRule: where StartupActivity routes on launch, the
 * login form's field errors, how a login updates an existing account, and the states a Session
 * passes through. launchFor builds a startup intent that requests one account by UUID. run creates
 * a new session, attaches listen's list as its state callback before start so the first state is
 * recorded, and waits for the given last state. deleted asks the server whether a session id is
 * gone and turns checked exceptions into assertion failures.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;

import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.ChooseAccountActivity;
import de.velvitra.android.ui.activities.LoginActivity;
import de.velvitra.android.ui.activities.ObjectListActivity;
import de.velvitra.android.ui.activities.StartupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules under sign-in: launch routing, the login field checks, storing the account, the session's states. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    @Rule
    public AppRule app = new AppRule("data/app.json");

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * A random UUID matches no stored account, which is how launchRoutes tests the unknown-account
     * case.
     */
    private Intent launchFor(UUID account) {
        return new Intent(context, StartupActivity.class).putExtra(StartupActivity.EXTRA_ACCOUNT_UUID, account);
    }

    @Test
    public void launchRoutes() {
        // unknown account on a fresh device: toast, then the login form
        assertTrue(app.device.launch(launchFor(UUID.randomUUID())) instanceof LoginActivity);
        assertEquals(context.getString(R.string.account_not_found), ShadowToast.getTextOfLatestToast());
        // Reset so the later toast assertion cannot pass on this earlier toast.
        ShadowToast.reset();

        // accounts but none active: the chooser, also for an unknown account
        SignInTest.addAccount("alice", "alice-secret");
        assertTrue(app.launch() instanceof ChooseAccountActivity);
        assertTrue(app.device.launch(launchFor(UUID.randomUUID())) instanceof ChooseAccountActivity);
        // With accounts stored, an unknown account still toasts but lands on the chooser rather
        // than the form.
        assertEquals(context.getString(R.string.account_not_found), ShadowToast.getTextOfLatestToast());

        // a session: the list at once, with the same session, also when its account is requested
        SignInTest.choose(app, "alice");
        Session session = SessionManager.getSession();
        UUID alice = UUID.fromString("a11ce000-0000-4000-8000-000000000001");
        // Waits until the stored account carries Alice's server UUID; launchFor(alice) needs that
        // to find her account.
        app.waitFor(() -> alice.equals(new AccountsFacade(context).getUUID(new AccountsFacade(context).getAccount("alice"))));
        assertTrue(app.launch() instanceof ObjectListActivity);
        assertTrue(app.device.launch(launchFor(alice)) instanceof ObjectListActivity);
        // Same instance: relaunching reuses the running session instead of logging in again.
        assertSame(session, SessionManager.getSession());
    }

    @Test
    public void loginFieldChecks() {
        app.launch();
        // new char[65] holds 65 NUL chars, each replaced by 'a'. The cases expect this
        // 65-character string to be too long for a username, and 130 characters to be too long for
        // a password.
        String a65 = new String(new char[65]).replace('\0', 'a');
        // Each row holds username, password, expected username error id and expected password
        // error id, with 0 for no error. For example, abcd passes while abc is too short. a65 plus
        // @example.org, 77 characters, raises no username error, while a65 alone is too long.
        Object[][] cases = {
            {"", "", R.string.username_too_short, R.string.password_too_short},
            {"al", "abcd", R.string.username_too_short, 0},
            {a65, "abc", R.string.username_too_long, R.string.password_too_short},
            {"al ice", a65 + a65, R.string.invalid_username, R.string.password_too_long},
            {"alice@example", "abcd", R.string.invalid_email_address, 0},
            {a65 + "@example.org", "abc", 0, R.string.password_too_short},
        };
        for (Object[] c : cases) {
            app.type(R.id.username, (String) c[0]);
            app.type(R.id.password, (String) c[1]);
            // Any field error keeps the click on LoginActivity.
            assertTrue(app.click(R.id.login_button) instanceof LoginActivity);
            assertEquals(error((int) c[2]), fieldError(R.id.username));
            assertEquals(error((int) c[3]), fieldError(R.id.password));
        }

        // an e-mail address signs in as the user it belongs to
        app.type(R.id.username, "alice@example.org");
        app.type(R.id.password, "alice-secret");
        app.click(R.id.login_button);
        app.waitFor(() -> app.top() instanceof ObjectListActivity);
        // The account is named by the e-mail address typed, not by the username.
        assertEquals("alice@example.org", new AccountsFacade(context).getActiveAccount().name);
    }

    private String error(int resId) {
        // 0 maps to null, matching getError() on a field without an error.
        return resId == 0 ? null : context.getString(resId);
    }

    private String fieldError(int viewId) {
        CharSequence error = ((EditText) app.view(viewId)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void loginUpdatesStoredAccountAndLeavesSyncAsTheUserSetIt() {
        Account account = SignInTest.addAccount("alice", "stale-secret");
        // Marks contact sync activated in the account's user data. Afterwards automatic sync must
        // still be off, so a login into an existing account does not switch it on.
        AccountManager.get(context).setUserData(account, "contact_sync_activated", "true");

        // The new-account menu item opens the form instead of choosing the stored account, so the
        // login uses the typed password.
        org.robolectric.Shadows.shadowOf(app.launch()).clickMenuItem(R.id.action_new_account);
        app.device.settle();
        app.type(R.id.username, "alice");
        app.type(R.id.password, "alice-secret");
        app.click(R.id.login_button);
        app.waitFor(() -> app.top() instanceof ObjectListActivity);

        AccountsFacade accounts = new AccountsFacade(context);
        // Still one account: the login updated the stored alice account rather than adding a
        // second one.
        assertEquals(1, accounts.countAccounts());
        // The stale stored password has been replaced with the one just typed.
        assertEquals("alice-secret", accounts.getPassword(account));
        assertEquals("alice", accounts.getActiveAccount().name);
        assertFalse(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
    }

    @Test
    public void sessionStatesAndErrors() throws Exception {
        // A successful login passes INITIALIZING, INITIALIZED, AUTHENTICATING and AUTHENTICATED,
        // in that order.
        assertEquals(Arrays.asList(Session.State.INITIALIZING, Session.State.INITIALIZED, Session.State.AUTHENTICATING,
                Session.State.AUTHENTICATED), run("alice", "alice-secret", Session.State.AUTHENTICATED));
        Session session = SessionManager.getSession();
        String sid = session.getServiceManager().getSessionId();
        // Attached only after authentication, so this list records just the later states, such as
        // CLOSED.
        List<Session.State> states = listen(session);
        session.close();
        // Closing must both report CLOSED and remove the session on the server.
        app.waitFor(() -> states.contains(Session.State.CLOSED) && deleted(sid));
        assertFalse(SessionManager.hasAuthenticatedSession());

        assertEquals(Arrays.asList(Session.State.INITIALIZING, Session.State.INITIALIZED, Session.State.AUTHENTICATING,
                Session.State.ERRORED), run("alice", "wrong-secret", Session.State.ERRORED));

        app.server.stop();
        // With the server stopped, the session errors straight after INITIALIZING.
        assertEquals(Arrays.asList(Session.State.INITIALIZING, Session.State.ERRORED), run("alice", "alice-secret", Session.State.ERRORED));
    }

    private List<Session.State> run(String username, String password, Session.State last) {
        Session session = SessionManager.newSession(context, context.getString(R.string.server_url), username, password);
        List<Session.State> states = listen(session);
        // The listener is attached before start, so the recorded list begins with INITIALIZING.
        session.start();
        app.waitFor(() -> states.contains(last));
        app.device.settle();
        return states;
    }

    private static List<Session.State> listen(Session session) {
        List<Session.State> states = new ArrayList<>();
        // The callback is called with each state, and states::add keeps the states in the order
        // they arrive.
        session.onResume(states::add);
        return states;
    }

    private static boolean deleted(String sid) {
        try {
            return SignInTest.sessionDeleted(sid);
        } catch (Exception e) {
            // Wraps checked exceptions from the server call so deleted can be used inside
            // waitFor's lambda.
            throw new AssertionError(e);
        }
    }
}
