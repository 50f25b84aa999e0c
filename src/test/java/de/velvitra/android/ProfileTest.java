/*
 * Drives the profile screen opened from the drawer and checks each change against the server's
 * stored user record. openProfile logs in, taps Alice's drawer row and keeps the profile
 * ListFragment's ListView in list. change then taps a row in that list, types into the dialog's
 * EditText and confirms, returning the toast count from before the tap so toast can wait for a
 * newer one. alice and aliceSessions read the server's state field by reflection. openProfile must
 * run before change, or list is still null.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.ChooseAccountActivity;
import de.velvitra.android.ui.activities.ProfileActivity;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J22: the profile screen from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Key of Alice's record in the server state's users map, as alice() reads it.
     */
    private static final String ALICE = "a11ce000-0000-4000-8000-000000000001";

    @Rule
    public AppRule app = new AppRule("data/app.json");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openProfile; every later row tap in this class goes through it.
     */
    private ListView list;

    private void openProfile() {
        Activity main = app.login("alice", "alice-secret");
        app.tapRow(main.findViewById(R.id.left_drawer).findViewById(android.R.id.list), "Alice Adler");
        app.device.settle();
        assertTrue(app.top() instanceof ProfileActivity);
        list = ((ListFragment) app.top().getFragmentManager().findFragmentById(R.id.container)).getListView();
        // Waits until row 1's text1 has text, so the rows carry loaded profile data before any of
        // them is tapped.
        app.waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).length() > 0);
    }

    /** Taps the row, types the text into its dialog and confirms; returns the toast count before. */
    private int change(String row, String text) {
        // Counting before the tap lets toast() tell a new toast from an earlier one, since
        // getTextOfLatestToast alone could return an old text.
        int shown = ShadowToast.shownToastCount();
        app.tapRow(list, row);
        app.device.settle();
        // The tap must have opened an AlertDialog whose custom view is an EditText, or the casts
        // here and below fail the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shown;
    }

    private String toast(int shownBefore) {
        // For example, with shownBefore 2 it waits for a third toast, then returns that latest
        // text.
        app.waitFor(() -> ShadowToast.shownToastCount() > shownBefore);
        return ShadowToast.getTextOfLatestToast();
    }

    private Object state() {
        return ReflectionHelpers.getField(app.server, "state");
    }

    private String alice(String key) {
        // The users map is keyed by user UUID string; each value has a JsonObject data field
        // holding keys such as display_name, email and pin.
        Map<String, Object> users = ReflectionHelpers.getField(state(), "users");
        return ((JsonObject) ReflectionHelpers.getField(users.get(ALICE), "data")).get(key).getAsString();
    }

    private long aliceSessions() {
        Map<String, Object> sessions = ReflectionHelpers.getField(state(), "sessions");
        // Counts stored sessions whose user field is non-null.
        return sessions.values().stream().filter(s -> ReflectionHelpers.getField(s, "user") != null).count();
    }

    @Test
    public void profileChangesNameMailAndPinThenLogsOut() {
        openProfile();
        change("Alice Adler", "Alice Smith");
        // The name change is checked through the server record, not through a toast.
        app.waitFor(() -> alice("display_name").equals("Alice Smith"));

        assertEquals(context.getString(R.string.mail_address_change_ack), toast(change("alice@example.org", "alice@new.example.org")));
        assertEquals("alice@new.example.org", alice("email"));

        assertEquals(context.getString(R.string.voice_recorder_pin_changed),
            toast(change(context.getString(R.string.profile_change_voice_recorder_pin), "9876")));
        assertEquals("9876", alice("pin"));

        // One authenticated session before logout; afterwards the server's count must reach zero,
        // not just the device's session state.
        assertEquals(1, aliceSessions());
        app.tapRow(list, context.getString(R.string.action_logout));
        app.device.settle();
        assertTrue(app.top() instanceof ChooseAccountActivity);
        assertFalse(SessionManager.hasAuthenticatedSession());
        app.waitFor(() -> aliceSessions() == 0);
    }

    @Test
    public void voiceRecorderPinOnlyAsFourDigits() {
        openProfile();
        for (String pin : new String[] {"123", "12345", "12a4", ""}) {
            // The pin is the assertion message, so a failure names the input. After each rejected
            // pin the stored pin must still be 1234.
            assertEquals(pin, context.getString(R.string.error_voice_recorder_pin_format),
                toast(change(context.getString(R.string.profile_change_voice_recorder_pin), pin)));
            assertEquals("1234", alice("pin"));
        }
    }
}
