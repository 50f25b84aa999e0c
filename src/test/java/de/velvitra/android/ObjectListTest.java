/*
 * Drives the object list screen after a login and reads back what its rows show. The helpers find
 * the list fragment by its objectList tag and build rows from its adapter. There, wrapped() holds
 * the object rows, and the outer adapter can add a trailing row past them. waitForRows() polls
 * until the shown titles equal an expected list. Tests change data through the UI (drawer, search,
 * tag dialog, context menu) or through direct server calls, then wait for the screen to follow,
 * covering paging, filters, live events and a lost session.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.LinksActivity;
import de.velvitra.android.ui.activities.ObjectListActivity;
import de.velvitra.android.ui.activities.ProfileActivity;
import de.velvitra.android.ui.adapters.ExtendedObjectListAdapter;
import de.velvitra.android.ui.fragments.NavFragment;
import de.velvitra.android.ui.fragments.ObjectListFragment;
import de.velvitra.android.util.AdaptiveDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The object list screen after a login (J4-J9, J25). */
@RunWith(RobolectricTestRunner.class)
public class ObjectListTest {

    /**
     * Seeded fax ids, also used by ObjectListRulesTest. The tests below show that FAX1 is March
     * invoice, FAX2 is Contract draft and FAX3 is Delivery note.
     */
    static final String FAX1 = "fa000000-0000-4000-8000-000000000001", FAX2 = "fa000000-0000-4000-8000-000000000002",
        FAX3 = "fa000000-0000-4000-8000-000000000003";
    /**
     * Titles alice sees under the all tag with only the seeded data, in list order.
     */
    static final List<String> ALL = Arrays.asList("Weekly team call", "+49 40 555123", "Delivery note", "Contract draft", "March invoice");

    @Rule
    public AppRule app = new AppRule("data/app.json");

    ObjectListFragment fragment() {
        return (ObjectListFragment) app.top().getFragmentManager().findFragmentByTag("objectList");
    }

    /**
     * Measures and lays out the list at its current size, so getChildAt and
     * getFirstVisiblePosition match its rows before a long press.
     */
    ListView list() {
        ListView list = fragment().getListView();
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    ExtendedObjectListAdapter adapter() {
        return (ExtendedObjectListAdapter) fragment().getListAdapter();
    }

    /**
     * Builds a new row view for position i, without recycling an old one.
     */
    View row(int i) {
        return adapter().getView(i, null, fragment().getListView());
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** The titles of the object rows as shown. */
    List<String> rows() {
        List<String> titles = new ArrayList<>();
        // Counts the wrapped adapter, so the outer adapter's extra row is left out.
        for (int i = 0; i < adapter().wrapped().getCount(); i++) titles.add(text(row(i), android.R.id.text1).getText().toString());
        return titles;
    }

    void waitForRows(List<String> expected) {
        // On timeout the error carries the rows actually shown, instead of the bare wait failure.
        try { app.waitFor(() -> rows().equals(expected)); } catch (AssertionError e) { throw new AssertionError(rows().toString()); }
    }

    /** Opens the tag filter from the menu and returns its dialog. */
    AlertDialog tagDialog() {
        shadowOf(app.top()).clickMenuItem(R.id.action_tags);
        app.device.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the index of the first item whose string form equals the label; a missing label
     * fails the test, naming it.
     */
    int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        throw new AssertionError(label);
    }

    void pickTag(String label) {
        ListView list = tagDialog().getListView();
        int i = position(list, label);
        list.performItemClick(null, i, i);
        app.device.settle();
    }

    /** Long-presses the row and picks the context menu entry. */
    void longPress(int row, String entry) {
        ListView list = list();
        // getChildAt counts only visible children, so the row position is shifted by the first
        // visible one.
        list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = position(menu, entry);
        menu.performItemClick(menu.getChildAt(i), i, i);
        app.device.settle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Unread objects have bold titles, and a null typeface counts as not bold.
     */
    static boolean bold(View row) {
        Typeface typeface = text(row, android.R.id.text1).getTypeface();
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    @Test
    public void listShowsAllTagNewestFirstInPagesOf25() {
        // 30 unnamed faxes sort after the five seeded titles and push the list past one page.
        for (int i = 0; i < 30; i++)
            app.server.addObject("{\"type\":\"fax\",\"owner\":\"alice\",\"time\":" + (1700000000 + i) + ",\"tags\":[\"alice:all\"]}");
        app.login("alice", "alice-secret");
        waitForRows(rows());
        assertEquals(ALL, rows().subList(0, 5));
        assertEquals(string(R.string.unnamed_fax), rows().get(5));
        // After the first page the wrapped adapter holds 24 object rows; the outer adapter adds a
        // 25th row whose item is null.
        assertEquals(24, adapter().wrapped().getCount());
        assertEquals(25, adapter().getCount());
        assertNull(adapter().getItem(24));
        View conference = row(0), recording = row(1);
        assertEquals(R.drawable.velvitra_object_conference,
            shadowOf(((ImageView) conference.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        // The second line shows the object's time in AdaptiveDateFormat.
        assertEquals(AdaptiveDateFormat.formatSeconds(1712476800), text(conference, android.R.id.text2).getText().toString());
        // The first row is not bold, while the second and fifth are.
        assertFalse(bold(conference));
        assertTrue(bold(recording));
        assertTrue(bold(row(4)));

        ListView list = fragment().getListView();
        // Scrolling four screen heights loads the rest: 35 object rows (30 added and 5 seeded),
        // and the outer count no longer adds a row.
        for (int i = 0; i < 4; i++) list.scrollListBy(list.getHeight());
        app.waitFor(() -> adapter().getCount() == 35);
        assertEquals(35, adapter().wrapped().getCount());
        assertEquals(string(R.string.unnamed_fax), rows().get(34));
    }

    @Test
    public void drawerShowsUserFiltersTypesAndOpensScreens() {
        ObjectListActivity activity = app.login("alice", "alice-secret");
        waitForRows(ALL);
        ListView nav = ((NavFragment) activity.getFragmentManager().findFragmentByTag("navigation")).getListView();
        // Row 0 of the drawer is the user's header, with name and avatar; tapping it opens the
        // profile.
        assertEquals("Alice Adler", text(nav.getChildAt(0), R.id.name).getText().toString());
        assertTrue(nav.getChildAt(0).findViewById(R.id.avatar) instanceof ImageView);

        // Rows 3 and 2 narrow the list to object types, and row 1 shows everything again.
        nav.performItemClick(nav.getChildAt(3), 3, 3);
        waitForRows(Arrays.asList("Delivery note", "Contract draft", "March invoice"));
        nav.performItemClick(nav.getChildAt(2), 2, 2);
        waitForRows(Arrays.asList("+49 40 555123"));
        nav.performItemClick(nav.getChildAt(1), 1, 1);
        waitForRows(ALL);

        nav.performItemClick(nav.getChildAt(0), 0, 0);
        assertTrue(app.device.settle() instanceof ProfileActivity);
        app.device.back();
        // Row 6 opens the links screen.
        nav.performItemClick(nav.getChildAt(6), 6, 6);
        assertTrue(app.device.settle() instanceof LinksActivity);
    }

    @Test
    public void searchFiltersByTextAndClosingRestores() {
        ObjectListActivity activity = app.login("alice", "alice-secret");
        waitForRows(ALL);
        // The options menu is built into a RoboMenu, so the search item can be expanded and its
        // SearchView driven directly.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        menu.findItem(R.id.search).expandActionView();
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setQuery("invoice", true);
        waitForRows(Arrays.asList("March invoice"));
        search.setQuery("nothing like it", true);
        waitForRows(Arrays.asList());
        // With no match, the empty view shows the search-specific text.
        assertEquals(string(R.string.no_objects_matching_search), ((TextView) fragment().getListView().getEmptyView()).getText().toString());
        // Collapsing the search brings back the full list.
        menu.findItem(R.id.search).collapseActionView();
        waitForRows(ALL);
    }

    @Test
    public void tagFilterShowsTagObjectsAndIsCheckedNextTime() {
        app.login("alice", "alice-secret");
        waitForRows(ALL);
        ListView tags = tagDialog().getListView();
        // All four tags must appear in the dialog; position() fails otherwise.
        for (String label : new String[]{string(R.string.tag_all), string(R.string.tag_trash), "Invoices", "Projects"}) position(tags, label);
        pickTag("Projects");
        waitForRows(Arrays.asList("Contract draft"));
        tags = tagDialog().getListView();
        // Reopening the dialog shows the picked tag as checked.
        assertEquals(position(tags, "Projects"), tags.getCheckedItemPosition());
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        app.login("alice", "alice-secret");
        waitForRows(ALL);
        // Cutting the event listener keeps bruno's rename from showing live, so only the refresh
        // can bring it in.
        SessionManager.getSession().getEventManager().clearListener();
        AppRule.call("POST", "/api/fax/" + FAX2, "{\"description\":\"Contract signed\"}", AppRule.session("bruno", "bruno-secret"));
        app.device.settle();
        assertEquals("Contract draft", rows().get(3));
        shadowOf(app.top()).clickMenuItem(R.id.action_refresh);
        waitForRows(Arrays.asList("Weekly team call", "+49 40 555123", "Delivery note", "Contract signed", "March invoice"));
    }

    @Test
    public void longPressRenamesAndDeletes() throws Exception {
        app.login("alice", "alice-secret");
        waitForRows(ALL);
        // Row 3 is FAX2; the new name goes to the server, as the GET below confirms.
        longPress(3, string(R.string.details_rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Contract v2");
        rename.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForRows(Arrays.asList("Weekly team call", "+49 40 555123", "Delivery note", "Contract v2", "March invoice"));
        String alice = AppRule.session("alice", "alice-secret");
        assertTrue(AppRule.call("GET", "/api/fax/" + FAX2, null, alice).contains("Contract v2"));

        // Deleting March invoice takes it out of the all view.
        longPress(4, string(R.string.action_delete));
        waitForRows(Arrays.asList("Weekly team call", "+49 40 555123", "Delivery note", "Contract v2"));
        // Deleting Delivery note fails, and the failure shows as a toast.
        longPress(2, string(R.string.action_delete));
        app.waitFor(() -> string(R.string.error_delete_object_failed).equals(ShadowToast.getTextOfLatestToast()));

        // The trash holds March invoice; deleting it there removes FAX1 from the server, which
        // then answers not-found.
        pickTag(string(R.string.tag_trash));
        waitForRows(Arrays.asList("March invoice"));
        longPress(0, string(R.string.action_delete));
        waitForRows(Arrays.asList());
        assertTrue(AppRule.call("GET", "/api/fax/" + FAX1, null, alice).contains("not-found"));
    }

    @Test
    public void otherSessionsChangesShowLiveAndLostSessionRestarts() throws Exception {
        for (int i = 0; i < 30; i++)
            app.server.addObject("{\"type\":\"fax\",\"owner\":\"alice\",\"time\":" + (1700000000 + i) + ",\"tags\":[\"alice:all\"]}");
        ObjectListActivity activity = app.login("alice", "alice-secret");
        // 24 object rows show after the first page.
        app.waitFor(() -> rows().size() == 24);
        app.server.addObject("{\"type\":\"fax\",\"owner\":\"alice\",\"tags\":[\"alice:all\"],\"description\":\"Just in\"}");
        // the newest object shows at the top, and scrolling on still loads each older one once
        app.waitFor(() -> rows().contains("Just in"));
        assertEquals("Just in", rows().get(0));
        ListView list = fragment().getListView();
        // Each poll scrolls one screen further, until the count reaches 36: 30 added, 5 seeded and
        // the new one.
        app.waitFor(() -> { list.scrollListBy(list.getHeight()); return adapter().getCount() == 36; });
        app.device.settle();
        assertEquals(36, adapter().wrapped().getCount());

        String bruno = AppRule.session("bruno", "bruno-secret");
        // Bruno renames FAX2 and deletes FAX3; both changes show without a refresh, leaving 35
        // rows.
        AppRule.call("POST", "/api/fax/" + FAX2, "{\"description\":\"Contract signed\"}", bruno);
        AppRule.call("DELETE", "/api/fax/" + FAX3, null, bruno);
        app.waitFor(() -> rows().contains("Contract signed") && !rows().contains("Delivery note"));
        assertEquals(35, rows().size());
        int invoice = rows().indexOf("March invoice");
        // March invoice is unread, and removing its unread tag through the server makes the row
        // not bold while the screen stays open.
        assertTrue(bold(row(invoice)));
        String unread = SessionManager.getSession().getModels().getUser().getData().tagUnread.toString();
        AppRule.call("POST", "/api/object/" + FAX1 + "/tag", "{\"delete\":[\"" + unread + "\"]}", AppRule.session("alice", "alice-secret"));
        app.waitFor(() -> !bold(row(invoice)));

        // Ending the session the app itself uses makes it finish the list screen and show the
        // session-closed toast.
        AppRule.call("DELETE", "/api/session", null, SessionManager.getSession().getServiceManager().getSessionId());
        app.waitFor(() -> activity.isFinishing());
        assertEquals(string(R.string.session_closed_toast), ShadowToast.getTextOfLatestToast());
    }
}
