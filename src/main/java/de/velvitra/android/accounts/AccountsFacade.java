/*
 * Wraps the Android AccountManager for the single account type named by a string resource, and
 * keeps the name of the active account in a private SharedPreferences file. Lookups fetch every
 * account of that type on each call and scan the list, matching either the account name or a UUID
 * stored as user data under USERDATA_UUID. The active account is saved only as a name, so
 * getActiveAccount resolves it against the current accounts and yields null once that account is
 * gone.
 */
package de.velvitra.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.velvitra.android.R;
import de.velvitra.android.util.lambda.Action1;

import java.util.UUID;

public class AccountsFacade {

        private static final String PREFS_NAME = "accounts";
    private static final String PREF_ACTIVE_ACCOUNT_USERNAME = "active_account_username";

    public static final String USERDATA_UUID = "uuid";

        private final Context context;
    private final AccountManager manager;

        public AccountsFacade(Context context) {
        this.context = context;
        manager = AccountManager.get(context);
    }

    public boolean hasAccounts() {
        return countAccounts() != 0;
    }

    public int countAccounts() {
        return getAccounts().length;
    }

    /**
     * Queries AccountManager on every call and caches nothing, so counts and lookups reflect
     * accounts added or removed elsewhere.
     */
    public Account[] getAccounts() {
        return manager.getAccountsByType(getAccountType());
    }

    public Account getAccount(String name) {
        for (Account account : getAccounts())
            if (TextUtils.equals(account.name, name))
                return account;
        return null;
    }

    /**
     * Compares the stored user-data string with uuid.toString(), the same form setUUID writes.
     * Accounts with no UUID stored give null and never match.
     */
    public Account getAccount(UUID uuid) {
        for (Account account : getAccounts())
            if (TextUtils.equals(manager.getUserData(account, USERDATA_UUID), uuid.toString()))
                return account;
        return null;
    }

    public boolean hasAccount(String name) {
        return getAccount(name) != null;
    }

    public boolean hasAccount(UUID uuid) {
        return getAccount(uuid) != null;
    }

    /**
     * The account is created without user data, so getAccount(UUID) cannot find it until setUUID
     * is called. Returns null when addAccountExplicitly refuses, for example when an account with
     * this name and type already exists.
     */
    public Account addAccount(String name, String password) {
        Account account = new Account(name, getAccountType());
        if (!manager.addAccountExplicitly(account, password, null))
            return null;
        return account;
    }

    public void removeAccount(Account account) {
        removeAccount(account, null, null);
    }

    /**
     * Removal is asynchronous; with a null handler AccountManager delivers the callback on the
     * main thread.
     */
    public void removeAccount(final Account account, final Action1<Boolean> success, final Action1<Exception> error) {
        manager.removeAccount(account, new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                try {
                    // getResult is read only when a success action exists, so with success null a
                    // failure goes unreported even if error is set. An exception thrown by the
                    // success action itself is also caught and handed to error.
                    if (success != null)
                        success.call(future.getResult());
                } catch (Exception e) {
                    if (error != null)
                        error.call(e);
                }
            }
        }, null);
    }

    /**
     * Starts one asynchronous removal per account and returns before any finishes, so hasAccounts
     * can still be true right afterwards.
     */
    public void removeAllAccounts() {
        for (Account account : getAccounts())
            removeAccount(account);
    }

    public String getPassword(Account account) {
        return manager.getPassword(account);
    }

    public void setPassword(Account account, String password) {
        manager.setPassword(account, password);
    }

    public String getUserData(Account account, String key) {
        return manager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String data) {
        manager.setUserData(account, key, data);
    }

    public UUID getUUID(Account account) {
        String uuid = getUserData(account, USERDATA_UUID);
        return uuid == null ? null : UUID.fromString(uuid);
    }

    public void setUUID(Account account, UUID uuid) {
        setUserData(account, USERDATA_UUID, uuid.toString());
    }

    /**
     * Returns null both when no name is saved and when the saved name no longer matches an
     * existing account.
     */
    public Account getActiveAccount() {
        String activeAccountName = getPreferences().getString(PREF_ACTIVE_ACCOUNT_USERNAME, null);
        return activeAccountName != null ? getAccount(activeAccountName) : null;
    }

    public void setActiveAccount(String username) {
        final SharedPreferences pref = getPreferences();
        pref.edit()
                .putString(PREF_ACTIVE_ACCOUNT_USERNAME, username)
                .apply();
    }

    public void clearActiveAccount() {
        final SharedPreferences pref = getPreferences();
        pref.edit()
                .remove(PREF_ACTIVE_ACCOUNT_USERNAME)
                .apply();
    }

    private String getAccountType() {
        return context.getString(R.string.account_type);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
