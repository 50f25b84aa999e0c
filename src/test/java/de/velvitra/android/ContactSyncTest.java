/*
 * Runs the app's contacts sync service the way the system's sync manager binds and starts it, and
 * checks what it writes into the device's contacts. The tests cover which rows and type codes each
 * server contact's entries become, whether more contacts than one list page all arrive, whether
 * server changes update contacts and trashed contacts are deleted, whether a server restart in
 * mid-sync deletes nothing, and whether a wrong stored password is counted as an auth error. A
 * ContactsProvider subclass with a one-shot static hook lets a test act at the moment the sync
 * reads its account's local contacts.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.sync.ContactsSyncService;
import de.velvitra.stub.ApiServer;
import de.velvitra.stub.ContactsProvider;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    /**
     * Server uuid of the HANNA contact; the tests never add it, so it has to come from the loaded
     * data file, and it shows up as the SYNC1 key of its device raw contact.
     */
    static final String HANNA = "c0000000-0000-4000-8000-000000000001";
    static final String OLE = "c0000000-0000-4000-8000-0000000000e1";
    /** A second contact of alice with the entry types and scopes Hanna (business phone and fax,
     * private e-mail) lacks; "other" gets no row. */
    static final String OLE_JSON = "{'uuid':'" + OLE + "','type':'contact','owner':'alice','tags':['alice:all'],"
        + "'firstname':'Ole','lastname':'Lund','entry':{"
        + "'e2000000-0000-4000-8000-000000000001':{'type':'mobile','scope':'private','value':'+491701234'},"
        + "'e2000000-0000-4000-8000-000000000002':{'type':'phone','scope':'private','value':'+4940999'},"
        + "'e2000000-0000-4000-8000-000000000003':{'type':'fax','scope':'private','value':'+4940998'},"
        + "'e2000000-0000-4000-8000-000000000004':{'type':'address','scope':'business','value':'Hafenstr. 1'},"
        + "'e2000000-0000-4000-8000-000000000005':{'type':'email','value':'ole@example.net'},"
        + "'e2000000-0000-4000-8000-000000000006':{'type':'other','scope':'private','value':'x'}}}";

    @Rule
    public AppRule app = new AppRule("data/app.json");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Runs once when the next sync reads the device's contacts of its account. */
    static Runnable onLocalContacts;

    /** The contacts provider stand-in with the hook above. */
    public static class Provider extends ContactsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The hook is copied into a local and cleared before it runs, so it fires at most
            // once, even if it throws.
            Runnable hook = onLocalContacts;
            // Only queries carrying an ACCOUNT_NAME parameter fire it, which is the sync reading
            // its account's contacts; the queries made by contacts() carry none.
            if (hook != null && uri.getQueryParameter(RawContacts.ACCOUNT_NAME) != null) {
                onLocalContacts = null;
                hook.run();
            }
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    @Before
    public void contactsProvider() {
        // Registered before each test so that both the app's and the test's ContentResolver calls
        // on the contacts authority reach Provider.
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void syncPutsServerContactsIntoDeviceContacts() throws Exception {
        // Every single quote in OLE_JSON becomes a double quote here, which turns it into JSON;
        // its values therefore must not contain an apostrophe.
        app.server.addObject(OLE_JSON.replace('\'', '"'));
        app.login("alice", "alice-secret");
        // Login is expected to have created an Android account for the user with automatic
        // contacts sync switched on.
        Account alice = new AccountsFacade(RuntimeEnvironment.getApplication()).getAccount("alice");
        assertTrue(ContentResolver.getSyncAutomatically(alice, ContactsContract.AUTHORITY));

        SyncResult result = sync(alice);

        // Two inserts: the HANNA contact from the data file and OLE. OLE's e-mail has no scope and
        // comes out as work (2), and its entry of type other yields no row.
        assertEquals(2, result.stats.numInserts);
        // Types: phone home 1, mobile 2, work 3, fax work 4, fax home 5; e-mail and address home 1, work 2.
        assertEquals(HANNA + ": email_v2 hanna.berg@example.net 1, identity " + HANNA + " de.velvitra,"
            + " name Hanna Berg, phone_v2 +4940555123 3, phone_v2 +4940555124 4\n"
            + OLE + ": email_v2 ole@example.net 2, identity " + OLE + " de.velvitra, name Ole Lund,"
            + " phone_v2 +491701234 2, phone_v2 +4940998 5, phone_v2 +4940999 1, postal-address_v2 Hafenstr. 1 2\n",
            contacts());

        // More than a list page of 500: every contact comes over.
        for (int i = 0; i < 499; i++)
            app.server.addObject("{\"type\":\"contact\",\"owner\":\"alice\",\"tags\":[\"alice:all\"],\"firstname\":\"C" + i + "\",\"entry\":{}}");
        // Together with the 2 contacts from before there are now 501, one more than a page, so all
        // 499 new ones arrive only if the sync reads past the first page.
        result = sync(alice);
        assertEquals(499, result.stats.numInserts);
        // No deletes, because the two contacts already on the device are still on the server.
        assertEquals(0, result.stats.numDeletes);
    }

    @Test
    public void syncUpdatesChangedEntriesAndDeletesRemovedContacts() throws Exception {
        app.server.addObject(OLE_JSON.replace('\'', '"'));
        app.login("alice", "alice-secret");
        Account alice = new AccountsFacade(RuntimeEnvironment.getApplication()).getAccount("alice");
        sync(alice);
        // On the server: Hanna's phone changes, her fax becomes a mobile, her e-mail goes and an
        // address comes; Ole goes to the trash.
        app.server.addObject(("{'uuid':'" + HANNA + "','type':'contact','owner':'alice','tags':['alice:all'],"
            + "'firstname':'Hanna','lastname':'Berg-Lind','entry':{"
            + "'e1000000-0000-4000-8000-000000000001':{'type':'phone','scope':'private','value':'+4940555199'},"
            + "'e1000000-0000-4000-8000-000000000002':{'type':'mobile','scope':'business','value':'+4917055'},"
            + "'e1000000-0000-4000-8000-000000000009':{'type':'address','scope':'private','value':'Ring 2'}}}")
            .replace('\'', '"'));
        // A second session acting as another client, so these changes reach the server without
        // going through the app.
        String sid = AppRule.session("alice", "alice-secret");
        // The user's trash tag is read from /api/user, because tagging OLE with it is what the
        // sync must treat as a removal.
        String trash = JsonParser.parseString(AppRule.call("GET", "/api/user", null, sid))
            .getAsJsonObject().getAsJsonObject("user").get("tag_trash").getAsString();
        AppRule.call("POST", "/api/object/" + OLE + "/tag", "{\"add\":[\"" + trash + "\"]}", sid);

        SyncResult result = sync(alice);

        // HANNA is the only update, and OLE in the trash is the only delete.
        assertEquals(1, result.stats.numUpdates);
        assertEquals(1, result.stats.numDeletes);
        // Type 17 is Phone.TYPE_WORK_MOBILE, so the business mobile becomes a work mobile; the
        // private address gets home (1), and the fax and e-mail rows are gone.
        assertEquals(HANNA + ": identity " + HANNA + " de.velvitra, name Hanna Berg-Lind,"
            + " phone_v2 +4917055 17, phone_v2 +4940555199 1, postal-address_v2 Ring 2 1\n", contacts());

        // The server restarts once the sync has listed the contacts: none can be fetched, none is deleted.
        String before = contacts();
        // The hook replaces the server during the next sync, right after that sync has read the
        // local contacts.
        onLocalContacts = () -> {
            app.server.stop();
            try {
                // app.server is reassigned so the rule's after() stops the new server; the new one
                // holds only what the data file gives, without this test's changes.
                app.server = ApiServer.start(8086, "data/app.json");
            } catch (java.io.IOException e) {
                // Runnable cannot throw the checked IOException, so it is wrapped.
                throw new IllegalStateException(e);
            }
        };
        result = sync(alice);
        assertEquals(0, result.stats.numDeletes);
        // The device's contacts stay exactly as the previous sync left them.
        assertEquals(before, contacts());
    }

    @Test
    public void wrongPasswordCountsAsAuthError() throws Exception {
        app.login("alice", "alice-secret");
        AccountsFacade accounts = new AccountsFacade(RuntimeEnvironment.getApplication());
        Account alice = accounts.getAccount("alice");
        // Only the password stored with the account changes, so a sync that logs in with that
        // password is refused.
        accounts.setPassword(alice, "wrong");

        SyncResult result = sync(alice);

        // The auth exception counts toward SyncResult's hard errors, which is why hasHardError is
        // true.
        assertEquals(1, result.stats.numAuthExceptions);
        assertTrue(result.hasHardError());
        // Nothing was synced before in this test, so contacts() yields no lines at all.
        assertEquals("", contacts());
    }

    /** Runs one sync as Android's sync manager does: binds the sync service and starts a sync. */
    static SyncResult sync(Account account) throws Exception {
        // The service is created through its lifecycle, as the system does before binding it.
        ContactsSyncService service = Robolectric.buildService(ContactsSyncService.class).create().get();
        // The binder that onBind returns for the sync adapter action is wrapped as ISyncAdapter,
        // the interface the sync manager calls.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // startSync may return before the sync ends, so the result arrives later through
        // onFinished and this future.
        CompletableFuture<SyncResult> done = new CompletableFuture<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager runs in the system process
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult result) { done.complete(result); }
        }, ContactsContract.AUTHORITY, account, new Bundle());
        // Waits at most 20 seconds; a sync that never reports back fails the test with a
        // TimeoutException.
        return done.get(20, TimeUnit.SECONDS);
    }

    /** The device's raw contacts, one a line: the server uuid and the contact's data rows, sorted. */
    private String contacts() {
        StringBuilder out = new StringBuilder();
        // Raw contacts are read in order of SYNC1, the column that holds the server uuid, so the
        // lines come out in a stable order.
        try (Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID, RawContacts.SYNC1},
                null, null, RawContacts.SYNC1)) {
            while (raw.moveToNext()) {
                List<String> rows = new ArrayList<>();
                // Each present value of the generic columns data1 to data3 is appended after the
                // row's MIME type.
                try (Cursor data = resolver.query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, "data1", "data2", "data3"},
                        Data.RAW_CONTACT_ID + "=?", new String[] {raw.getString(0)}, null)) {
                    while (data.moveToNext()) {
                        // The MIME type is cut after its last slash, so
                        // vnd.android.cursor.item/phone_v2 becomes phone_v2.
                        StringBuilder row = new StringBuilder(data.getString(0).replaceAll(".*/", ""));
                        for (int i = 1; i < 4; i++) if (!data.isNull(i)) row.append(' ').append(data.getString(i));
                        rows.add(row.toString());
                    }
                }
                // Rows are sorted so that a line does not depend on the order in which the sync
                // inserted them.
                Collections.sort(rows);
                out.append(raw.getString(1)).append(": ").append(String.join(", ", rows)).append('\n');
            }
        }
        return out.toString();
    }
}
