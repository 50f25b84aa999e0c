/*
 * Checks that push broadcasts become notifications and that tapping one opens the details of the
 * object it names. The @Before step registers a contacts provider with one contact, logs Alice in
 * and waits until her account stores her UUID, because a push whose owner matches no account posts
 * nothing. push sends the receive broadcast and idles the main looper, so any notification exists
 * when it returns. tapAndExpectDetails launches the notification's saved intent and waits for a
 * visible DetailsActivity for the expected object. Fax and recording notifications use separate
 * ids, so one does not replace the other.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.gcm.NotificationService;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.DetailsActivity;
import de.velvitra.stub.ContactsProvider;
import de.velvitra.stub.Device;

import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Alice's account UUID; pushes with this owner match the logged-in account.
     */
    static final String ALICE = "a11ce000-0000-4000-8000-000000000001";
    /**
     * Object UUIDs sent in a push's fax or recording extra and later expected as the
     * DetailsActivity.EXTRA_UUID of the opened screen.
     */
    static final String FAX = "fa000000-0000-4000-8000-000000000001";
    static final String FAX2 = "fa000000-0000-4000-8000-000000000002";
    static final String RECORDING = "4ec00000-0000-4000-8000-000000000001";

    @Rule
    public AppRule app = new AppRule("data/app.json");

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void deviceWithAliceAndHanna() {
        // Registers the contacts provider under the contacts authority, so the contact added next
        // can be looked up for notification titles.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Stored with spaces, while pushes send +4940555123 without them; the title must still
        // resolve to this contact.
        AppRule.addContact("Hanna", "Berg", "+49 40 555123", Phone.TYPE_WORK);

        app.login("alice", "alice-secret");
        AccountsFacade accounts = new AccountsFacade(context);
        // Waits for the stored account UUID to equal ALICE, so the owner check of the pushes below
        // can match.
        app.waitFor(() -> UUID.fromString(ALICE).equals(accounts.getUUID(accounts.getAccount("alice"))));
    }

    @Test
    public void faxPushOpensFaxDetailsWithSessionAndFromColdStart() {
        push(ALICE, "fax_new", "+4940555123", "fax", FAX);
        Notification notification = shadowOf(notifications).getNotification(NotificationService.FAX_NOTIFICATION_ID);
        // The title comes from the contact whose number matches the push's phone.
        assertEquals("Hanna Berg", notification.extras.getString(Notification.EXTRA_TITLE));
        // With a recording's notification beside it, each tap opens its own object.
        push(ALICE, "recording_new", "+4940555777", "recording", RECORDING);
        DetailsTest.mediaPlayerService();
        tapAndExpectDetails(notification, FAX);
        tapAndExpectDetails(shadowOf(notifications).getNotification(NotificationService.RECORDING_NOTIFICATION_ID), RECORDING);

        // The app's process ends; a newer fax's push replaces the fax notification, and its tap
        // starts the app anew, logs in with the account and opens the newer fax.
        ReflectionHelpers.setStaticField(SessionManager.class, "session", null);
        app.device = new Device();
        // Same fax notification id, so this push replaces the earlier fax notification.
        push(ALICE, "fax_new", "+4940555123", "fax", FAX2);
        tapAndExpectDetails(shadowOf(notifications).getNotification(NotificationService.FAX_NOTIFICATION_ID), FAX2);
    }

    @Test
    public void onlyNewFaxesAndRecordingsOfOwnAccountsPostNotifications() {
        // A random owner matches no account, and comment_new is neither a new fax nor a new
        // recording, so neither push posts anything.
        push(UUID.randomUUID().toString(), "fax_new", "+4940555123", "fax", FAX);
        push(ALICE, "comment_new", "+4940555123", "fax", FAX);
        assertEquals(0, shadowOf(notifications).size());

        // A number not in the contacts titles the notification formatted.
        push(ALICE, "recording_new", "+4940555777", "recording", RECORDING);
        Notification notification = shadowOf(notifications).getNotification(NotificationService.RECORDING_NOTIFICATION_ID);
        // Without a matching contact the title is the number, formatted with spaces.
        assertEquals("+49 40 555777", notification.extras.getString(Notification.EXTRA_TITLE));
        // Only the recording's notification exists; the two earlier pushes added none.
        assertEquals(1, shadowOf(notifications).size());
    }

    /** Delivers a push message as Google's push service does: a broadcast to the app's receiver. */
    private void push(String owner, String message, String phone, String objectKey, String object) {
        // setPackage limits the broadcast to this app's receivers. The extras carry owner, message
        // type, phone, and the object UUID under objectKey (fax or recording).
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
            .putExtra("owner", owner).putExtra("message", message).putExtra("phone", phone).putExtra(objectKey, object));
        // Idling runs the receiver and whatever it posts to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapAndExpectDetails(Notification notification, String object) {
        // A cancelled tap intent does nothing.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
        // Launching the saved intent acts as the user's tap without sending the PendingIntent
        // itself.
        app.device.launch(shadowOf(notification.contentIntent).getSavedIntent());
        // The content view must be visible and the intent's EXTRA_UUID must equal object, so a
        // details screen for another object, or one still loading, keeps the wait going.
        app.waitFor(() -> app.top() instanceof DetailsActivity && app.view(R.id.content).getVisibility() == View.VISIBLE
            && UUID.fromString(object).equals(app.top().getIntent().getSerializableExtra(DetailsActivity.EXTRA_UUID)));
    }
}
