/*
 * Robolectric tests that drive the screens opened from an object's details view (shares, comments,
 * fax reports and fax sending) through their own UI, then check the result both in the views and
 * on the server held by AppRule through direct API calls. Each test reaches a screen through
 * details(), which waits for the object's row, taps it and returns the settled details activity,
 * and then opens a card or menu item. The helpers menu(), pick() and ok() settle the device after
 * acting, so that the following assertion sees the finished UI. Rows are read from views that the
 * adapter builds fresh. leaveBeforeTheAnswer() destroys a screen while a server reply is still
 * pending, so that the reply reaches a torn-down activity.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.velvitra.android.api.ApiError;
import de.velvitra.android.ui.activities.CommentsActivity;
import de.velvitra.android.ui.activities.DetailsActivity;
import de.velvitra.android.ui.activities.FaxReportsActivity;
import de.velvitra.android.ui.activities.FaxSendingActivity;
import de.velvitra.android.ui.activities.SharesActivity;
import de.velvitra.android.ui.fragments.FaxSendingFragment;
import de.velvitra.stub.ContactsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J13-J16: the screens the details screen opens for shares, comments, fax reports and sending. */
@RunWith(RobolectricTestRunner.class)
public class DetailsScreensTest {

    /**
     * UUID strings of fax objects that data/app.json must contain; row() compares them with
     * adapter items after parsing them with UUID.fromString.
     */
    static final String FAX1 = "fa000000-0000-4000-8000-000000000001";
    static final String FAX2 = "fa000000-0000-4000-8000-000000000002";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppRule
     * built from data/app.json.
     */
    @Rule
    public AppRule app = new AppRule("data/app.json");

    /** Logs in and taps the object's row in the list; returns the details screen. */
    private Activity details(String user, String uuid) {
        // Passwords follow the pattern user plus "-secret", the same pattern the AppRule.session
        // calls below use.
        app.login(user, user + "-secret");
        ListView list = app.view(android.R.id.list);
        // The list fills asynchronously, so this waits until the row exists; row() is then called
        // again because the lambda cannot hand its result out.
        app.waitFor(() -> row(list, uuid) >= 0);
        int p = row(list, uuid);
        // performItemClick needs a row view, so the adapter builds a fresh one for position p, and
        // p also serves as the id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        app.waitFor(() -> app.top() instanceof DetailsActivity);
        // The value of settle() is returned as the details screen, after its pending work has run.
        return app.device.settle();
    }

    /**
     * Linear scan that compares each adapter item with the parsed UUID; a missing adapter or no
     * match gives -1, which details() treats as "not there yet".
     */
    private static int row(ListView list, String uuid) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (UUID.fromString(uuid).equals(a.getItem(i))) return i;
        return -1;
    }

    /** The list of the top screen once it shows the given number of rows. */
    private ListView list(int rows) {
        // Rows arrive from the server, so this polls; the count must match exactly, so a list that
        // shows more rows than expected keeps the condition false.
        app.waitFor(() -> {
            ListView l = app.view(android.R.id.list);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == rows;
        });
        return app.view(android.R.id.list);
    }

    /**
     * The view comes from the adapter, not from the screen, so it reflects adapter data even for
     * rows scrolled out of sight.
     */
    private View rowView(ListView list, int p) {
        return list.getAdapter().getView(p, null, list);
    }

    /**
     * Takes either a resource id or a plain item id; the settle that follows lets the dialog or
     * screen the item opens appear before the next step.
     */
    private void menu(int id) {
        shadowOf(app.top()).clickMenuItem(id);
        app.device.settle();
    }

    /**
     * Clicks entry `which` of the most recent AlertDialog, so the previous step must have shown
     * one.
     */
    private void pick(int which) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(d).clickOnItem(which);
        app.device.settle();
    }

    /**
     * Returns the raw body so that tests can search it for a status string or an error code such
     * as not-found.
     */
    private String fetch(String sid, String type, String uuid) throws Exception {
        return AppRule.call("GET", "/api/" + type + "/" + uuid, null, sid);
    }

    @Test
    public void sharesAddChangeAndRemove() throws Exception {
        details("alice", FAX1);
        app.click(R.id.sharesCard);
        assertTrue(app.top() instanceof SharesActivity);
        // A session for the user that the share grants access to, used to check on the server that
        // each share change took effect.
        String bob = AppRule.session("bruno", "bruno-secret");

        // menu(0) opens the chooser for a new share and pick(0) takes its first entry; afterwards
        // the list holds one row, with the read-level icon.
        menu(0);
        pick(0);
        ListView list = list(1);
        assertEquals("Bruno Berger", ((TextView) rowView(list, 0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(R.drawable.velvitra_read, shadowOf(((ImageView) rowView(list, 0).findViewById(R.id.shareLevel)).getDrawable()).getCreatedFromResId());
        // With the read share in place, the other user can fetch FAX1 successfully.
        assertTrue(fetch(bob, "fax", FAX1).contains("\"status\":\"ok\""));

        // A second add attempt gives a toast about there being no more links instead of a chooser.
        menu(0);
        assertEquals(app.top().getString(R.string.error_shares_no_more_links), ShadowToast.getTextOfLatestToast());

        // Tapping the row opens the level chooser; entry 2 sets the write icon, which is polled
        // for because the change goes through the server first.
        list.performItemClick(rowView(list, 0), 0, 0);
        pick(2);
        app.waitFor(() -> shadowOf(((ImageView) rowView(list, 0).findViewById(R.id.shareLevel)).getDrawable()).getCreatedFromResId() == R.drawable.ic_write_permission);

        // Entry 0 of the same chooser removes the share: the list drops to zero rows and the other
        // user's fetch reports not-found.
        list.performItemClick(rowView(list, 0), 0, 0);
        pick(0);
        list(0);
        assertTrue(fetch(bob, "fax", FAX1).contains("not-found"));
    }

    private String text(ListView list, int p, int id) {
        return ((TextView) rowView(list, p).findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the latest AlertDialog and settles, so that the request it
     * starts and the list refresh can run.
     */
    private void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.device.settle();
    }

    @Test
    public void commentsPagedAddedAndDeleted() throws Exception {
        String bob = AppRule.session("bruno", "bruno-secret");
        // 53 comments are posted before the screen opens, more than two pages.
        for (int i = 0; i < 53; i++)
            AppRule.call("POST", "/api/object/" + FAX2 + "/comment", "{\"text\":\"note " + i + "\"}", bob);
        details("alice", FAX2);
        app.click(R.id.commentsCard);
        assertTrue(app.top() instanceof CommentsActivity);
        // pages of 25 as the list nears its end
        ListView list = list(50);
        assertTrue(text(list, 0, android.R.id.text1).startsWith("Bruno Berger, "));

        // A comment posted on the server while the screen is open appears as a 51st row.
        AppRule.call("POST", "/api/object/" + FAX2 + "/comment", "{\"text\":\"from bruno\"}", bob);
        list = list(51);

        // The text typed into the add dialog reaches the server, and the list grows to 52.
        menu(R.id.action_add_comment);
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText("from alice");
        ok();
        list = list(52);
        assertTrue(AppRule.call("GET", "/api/object/" + FAX2 + "/comment", null, bob).contains("from alice"));

        // after the additions, scrolling on still loads each older comment once
        ListView shown = list;
        // Each poll scrolls by a full list height to reach the end and trigger the next page; 57
        // is 2 comments from the data file, plus 53 seeded, plus 2 added here, each counted once,
        // so a page that repeated rows after the additions would overshoot.
        app.waitFor(() -> { shown.scrollListBy(shown.getHeight()); return shown.getAdapter().getCount() == 57; });
        app.device.settle();
        list = list(57);
        // The two last rows hold the comments from the data file, so the older comments come last.
        assertEquals("Looks good, see page 2.", text(list, 56, android.R.id.text2));
        assertEquals("Thanks, I will sign it.", text(list, 55, android.R.id.text2));
        assertTrue(text(list, 55, android.R.id.text1).startsWith("Alice Adler, "));

        // A long press on row 55 and then confirming deletes that comment, both from the list (56
        // rows) and from the server.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 55), 55, 55);
        ok();
        list = list(56);
        assertFalse(AppRule.call("GET", "/api/object/" + FAX2 + "/comment", null, bob).contains("Thanks, I will sign it."));
    }

    @Test
    public void faxReportsNewestFirst() throws Exception {
        String sid = AppRule.session("alice", "alice-secret");
        // Sending FAX2 adds a second report, which must come first, ahead of the report from the
        // data file.
        AppRule.call("POST", "/api/fax/" + FAX2 + "/send", "{\"from\":\"+4930123456\",\"to\":\"+4940555000\"}", sid);
        Thread.sleep(500);
        details("alice", FAX2);
        app.click(R.id.faxReportsCard);
        assertTrue(app.top() instanceof FaxReportsActivity);
        ListView list = list(2);
        // The receiver is shown grouped with spaces, although it was sent in compact international
        // form.
        assertEquals("+49 40 555000", text(list, 0, R.id.fax_report_receiver));
        assertTrue(text(list, 0, R.id.fax_report_details).endsWith("Busy"));
        assertEquals(R.drawable.velvitra_status_error, symbol(list, 0));
        assertEquals("+49 89 765432", text(list, 1, R.id.fax_report_receiver));
        assertTrue(text(list, 1, R.id.fax_report_details).endsWith("Sent"));
        assertEquals(R.drawable.velvitra_status_success, symbol(list, 1));
    }

    /**
     * The status icon is the left compound drawable (index 0 of left, top, right, bottom); the
     * method returns the resource id it was created from.
     */
    private int symbol(ListView list, int p) {
        TextView status = rowView(list, p).findViewById(R.id.fax_report_status);
        return shadowOf(status.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void sendFaxFollowsReport() throws Exception {
        // Registers the ContactsProvider stub under the contacts authority, so that the picked
        // contact URI can be resolved to a name and a number.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Uri hanna = AppRule.addContact("Hanna", "Berg", "+49 40 555124", Phone.TYPE_FAX_WORK);
        Activity details = details("alice", FAX2);
        assertTrue(shadowOf(details).getOptionsMenu().findItem(R.id.action_send_fax).isVisible());
        menu(R.id.action_send_fax);
        Activity send = app.top();
        assertTrue(send instanceof FaxSendingActivity);
        assertEquals(View.VISIBLE, app.view(R.id.sender_phone_number_row).getVisibility());
        Spinner sender = app.view(R.id.sender_phone_number);
        // The sender spinner offers two numbers.
        assertEquals(2, sender.getCount());

        EditText number = app.view(R.id.phone_number);
        // "12" fails validation, so send (menu item 1) puts an error on the field and sends
        // nothing.
        number.setText("12");
        menu(1);
        assertEquals(send.getString(R.string.error_phone_number_invalid), number.getError().toString());

        // The contact card starts an ACTION_PICK for a result; the test answers with the contact's
        // URI, and the screen fills in the number and the name.
        app.view(R.id.contact_card).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(hanna));
        app.device.settle();
        assertEquals("+49 40 555124", number.getText().toString());
        assertEquals("Hanna Berg", ((TextView) app.view(R.id.contact_name)).getText().toString());

        sender.setSelection(1);
        // Turns the displayed sender into the form the server stores, e.g. "030 123456" becomes
        // "030123456" and then "+4930123456"; replace hits every "030", not only a leading one.
        String from = sender.getSelectedItem().toString().replace(" ", "").replace("030", "+4930");
        // No settle here, so that the check below sees the state right after the click.
        shadowOf(send).clickMenuItem(1);
        // locked at once, before the server has taken the job
        assertFalse(number.isEnabled() || sender.isEnabled());
        TextView status = app.view(R.id.fax_report_status);
        List<String> seen = new ArrayList<>();
        // Each poll records the status text when it changes, and while the status is anything
        // other than Sent the inputs must stay locked; polling ends at Sent.
        app.waitFor(() -> {
            String s = status.getText().toString();
            if (!s.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s))) seen.add(s);
            if (!s.isEmpty() && !s.equals("Sent")) assertFalse(s, number.isEnabled() || sender.isEnabled());
            return s.equals("Sent");
        });
        // At least two distinct texts means that states before Sent were shown, not only the final
        // one.
        assertTrue(seen.toString(), seen.size() >= 2);
        assertFalse(number.isEnabled());
        String fax = AppRule.call("GET", "/api/fax/" + FAX2, null, AppRule.session("alice", "alice-secret"));
        // The server's record holds the contact's number in compact form as receiver, together
        // with the chosen sender.
        assertTrue(fax, fax.contains("\"to\":\"+4940555124\",\"time_start\"") && fax.contains("\"from\":\"" + from + "\""));
    }

    @Test
    public void commentAndShareChangesBelowTheLevelShowTheirToasts() throws Exception {
        // For this user, deleting a comment on FAX2 fails with a toast, and both rows remain.
        details("bruno", FAX2);
        app.click(R.id.commentsCard);
        ListView list = list(2);
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 0), 0, 0);
        ok();
        app.waitFor(() -> app.top().getString(R.string.error_delete_comment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());

        app.device.back();
        app.click(R.id.sharesCard);
        list = list(1);
        list.performItemClick(rowView(list, 0), 0, 0);
        // Entry 1 of the level chooser is refused with the access-denied toast.
        pick(1);
        app.waitFor(() -> app.top().getString(R.string.api_error_shares_access_denied).equals(ShadowToast.getTextOfLatestToast()));

        // The same refusal after the user has left the screen.
        ActivityController<SharesActivity> left = Robolectric.buildActivity(SharesActivity.class,
            SharesActivity.createIntent(app.top(), UUID.fromString(FAX2), "fax")).setup();
        // A separate SharesActivity built from its createIntent can be destroyed on its own; the
        // test passes only if the late refusal throws nothing.
        ListView rows = left.get().findViewById(android.R.id.list);
        rows.performItemClick(rowView(rows, 0), 0, 0);
        // No settle, so the level request is still open when the screen is destroyed.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        leaveBeforeTheAnswer(left);
    }

    @Test
    public void faxSendStatesAndErrors() throws Exception {
        app.login("alice", "alice-secret");
        // Opens the sending screen directly, without going through details.
        app.device.launch(FaxSendingActivity.createIntent(app.top(), UUID.fromString(FAX2)));
        // The fragment in R.id.container is used to feed raw server states to update().
        FaxSendingFragment f = (FaxSendingFragment) app.top().getFragmentManager().findFragmentById(R.id.container);
        View card = app.view(R.id.fax_report_status_card);
        EditText number = app.view(R.id.phone_number);
        assertEquals(View.GONE, card.getVisibility());
        // The order matters: indexes 0 to 2 are in progress, 3 is success, and 4 to 7 ended
        // without success.
        String[][] states = {{"init", "Initializing"}, {"dial", "Dialing"}, {"transmit", "Sending"}, {"ok", "Sent"},
            {"busy", "Busy"}, {"fail", "Failed"}, {"cancel", "Cancelled"}, {"error", "Internal error"}};
        for (int i = 0; i < states.length; i++) {
            f.update(states[i][0]);
            app.device.settle();
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals(states[i][1], ((TextView) app.view(R.id.fax_report_status)).getText().toString());
            // The number field is enabled only for i above 3: locked while sending and after ok,
            // open again after e.g. "busy" at i = 4.
            assertEquals(states[i][0], i > 3, number.isEnabled());
            MenuItem send = shadowOf(app.top()).getOptionsMenu().findItem(1);
            // The send item is hidden only at "ok" (i = 3).
            assertEquals(states[i][0], i != 3, send.isVisible());
            // An action view is set only during init, dial and transmit (i below 3).
            assertEquals(states[i][0], i < 3, send.getActionView() != null);
        }
        String[][] errors = {{"forbidden-to", "Faxes to this number are not allowed"},
            {"access-denied", "You may not send this fax"}, {"fax-not-ready", "Sending the fax failed"}};
        // getErrorText is called by reflection with an ApiError carrying the server's code, and
        // returns the id of the string resource to show.
        for (String[] e : errors)
            assertEquals(e[1], app.top().getString((Integer) ReflectionHelpers.callInstanceMethod(f, "getErrorText",
                ClassParameter.from(Exception.class, new ApiError(e[0], null)))));

        // The server refuses a fax that is not ready after the user has left the screen.
        String converting = app.server.addObject("{\"type\":\"fax\",\"owner\":\"alice\",\"status\":\"converting\",\"tags\":[\"alice:all\"]}");
        ActivityController<FaxSendingActivity> left = Robolectric.buildActivity(FaxSendingActivity.class,
            FaxSendingActivity.createIntent(app.top(), UUID.fromString(converting))).setup();
        ((EditText) left.get().findViewById(R.id.phone_number)).setText("+49 40 555124");
        shadowOf(left.get()).clickMenuItem(1);
        leaveBeforeTheAnswer(left);
    }

    /** Leaves the screen once the server's answer waits on the main looper, then lets it arrive. */
    private static void leaveBeforeTheAnswer(ActivityController<? extends Activity> screen) throws InterruptedException {
        Thread.sleep(500);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
