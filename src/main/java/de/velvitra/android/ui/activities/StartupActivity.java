package de.velvitra.android.ui.activities;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;

import java.util.UUID;

import timber.log.Timber;

/**
 * Activity used to launch the app.
 * Decides whether app should be started fresh or continue (e.g. if account has been deleted).
 *<p>
 * <table border="1" cellpadding="5">
 *     <tr>
 *         <th>Launched with</th>
 *         <th>Account exists</th>
 *         <th>Active account</th>
 *         <th>Active account is requested</th>
 *         <th>similar session exists</th>
 *         <th>User launched activity</th>
 *     </tr>
 *     <tr>
 *         <td>Any extras except {@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>Yes</td>
 *         <td>No</td>
 *         <td></td>
 *         <td></td>
 *         <td><i>{@code ChooseAccount}</i></td>
 *     </tr>
 *      <tr>
 *         <td>Any extras except {@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>No</td>
 *         <td>No</td>
 *         <td></td>
 *         <td></td>
 *         <td><i>{@code Login}</i></td>
 *     </tr>
 *     <tr>
 *         <td></td>
 *         <td></td>
 *         <td>Yes</td>
 *         <td>No</td>
 *         <td>Yes</td>
 *         <td><i>{@code ObjectList}</i></td>
 *     </tr>
 *     <tr>
 *         <td></td>
 *         <td></td>
 *         <td>Yes</td>
 *         <td>No</td>
 *         <td>No</td>
 *         <td><i>{@code Connecting}</i></td>
 *     </tr>
 *     <tr>
 *         <td>Any extras except {@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>-</td>
 *         <td>-</td>
 *         <td>-</td>
 *         <td>Yes</td>
 *         <td><i>{@code ObjectList}</i></td>
 *     </tr>
 *     <tr>
 *         <td>{@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>No</td>
 *         <td>-</td>
 *         <td>Yes</td>
 *         <td></td>
 *         <td><i>Show failure message as Toast</i></td>
 *     </tr>
 *     <tr>
 *         <td>{@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>Yes</td>
 *         <td>No</td>
 *         <td>No</td>
 *         <td></td>
 *         <td><i>{@code Connecting}</i></td>
 *     </tr>
 *    <tr>
 *         <td>{@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>Yes</td>
 *         <td>Yes</td>
 *         <td>No</td>
 *         <td></td>
 *         <td><i>{@code Connecting}</i></td>
 *     </tr>
 *     <tr>
 *         <td>{@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>Yes</td>
 *         <td>Yes</td>
 *         <td>Yes</td>
 *         <td>Yes</td>
 *         <td><i>{@code ObjectList}</i></td>
 *     </tr>
 *     <tr>
 *         <td>{@link #EXTRA_ACCOUNT_UUID}</td>
 *         <td>Yes</td>
 *         <td>Yes</td>
 *         <td>Yes</td>
 *         <td>No</td>
 *         <td><i>{@code Connecting}</i></td>
 *     </tr>
 * </table>
 */
public class StartupActivity extends Activity {
    public static final String EXTRA_ACCOUNT_UUID = "accountUUID";

    private AccountsFacade accounts;
    private Bundle extras;

    @Override protected void onCreate(Bundle savedInstanceState) {
        Timber.i("Launching velvitra app");

        super.onCreate(savedInstanceState);

        // An empty bundle stands in for no extras, so the later containsKey and putExtras calls
        // need no null checks.
        extras = getIntent().getExtras();
        if(extras == null) {
            extras = new Bundle();
        }

        // get a reference to the account facade
        accounts = new AccountsFacade(this);

        // This activity only routes. It finishes at once and never shows its own UI.
        startActivity(getStartupIntent());
        finish();
    }

    /**
     * Decides which activity handles the request based on the table located at the class javadoc.
     * @return The {@link Intent} to start which activity next.
     */
    private Intent getStartupIntent() {
        Intent startupIntent;
        // Check for requested account first -- execution stops here if the requested account exists
        if(extras.containsKey(EXTRA_ACCOUNT_UUID)) {
            startupIntent = getIntentForRequestedAccount();

            // A null result means the requested account was not found. Routing then falls through
            // to the chooser or login, skipping the session and active-account checks.
            if(startupIntent != null) {
                return startupIntent;
            } // else: the requested account does not exist; carry on
        } else {
            // no account is requested
            // check if there is a valid session
            if(SessionManager.hasAuthenticatedSession()) {
                Timber.d("Session found, launching ObjectListActivity");
                // An authenticated session wins over the stored active account, so no reconnect
                // happens.
                return getMainActivityIntent();
            } else {
                // there is no session, check if there is an active account
                Account activeAccount = accounts.getActiveAccount();
                if(activeAccount != null) {
                    Timber.d("Active account found, launching ConnectingActivity");
                    return getConnectingIntent(activeAccount);
                }
                // no active account selected; carry on
            }
        }

        // there was not a valid session; check if there are accounts on this device
        if(accounts.hasAccounts()) {
            // start account chooser
            Timber.d("Account(s) found, launching ChooseAccountActivity");
            startupIntent = new Intent(this, ChooseAccountActivity.class);
        } else {
            // no accounts on this device
            Timber.d("No accounts found, launching LoginActivity");
            startupIntent = LoginActivity.createIntent(this);
        }
        return startupIntent;
    }

    private Intent getMainActivityIntent() {
        Intent startupIntent = new Intent(this, ObjectListActivity.class);
        // Clearing the task makes the list the root, so back leaves the app rather than returning
        // here. All launch extras are forwarded, which lets objectType and objectUUID reach
        // ObjectListActivity's details request.
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startupIntent.putExtras(extras);
        return startupIntent;
    }

    private Intent getConnectingIntent(Account account) {
        // The stored password is handed to LoginActivity, which is the "Connecting" case in the
        // class table.
        String password = accounts.getPassword(account);
        return LoginActivity.createIntent(this, account.name, password, true).putExtras(extras);
    }

    private Intent getIntentForRequestedAccount() {
        assert extras.containsKey(EXTRA_ACCOUNT_UUID);

        // The extra must be a Serializable UUID, or this cast throws ClassCastException.
        UUID accountId = (UUID) extras.getSerializable(EXTRA_ACCOUNT_UUID);
        assert accountId != null;

        Account requestedAccount = accounts.getAccount(accountId);

        if(requestedAccount == null) {
            // The requested account does not exist
            Toast.makeText(this, R.string.account_not_found, Toast.LENGTH_SHORT).show();

            return null;
        }

        // check if the app is already started and requestedAccount is equal to the current session
        if(SessionManager.hasAuthenticatedSession()) {
            Session session = SessionManager.getAuthenticatedSession();
            // The session is reused only when its username equals the account name. Otherwise the
            // requested account replaces it through a new connection.
            if(session.getUsername().equals(requestedAccount.name)) {
                Timber.d("Session for account found, launching ObjectListActivity");
                return getMainActivityIntent();
            } // else: overwrite existing session with requested account
        }

        Timber.d("Requested account found, launching ConnectingActivity");
        return getConnectingIntent(requestedAccount);
    }
}
