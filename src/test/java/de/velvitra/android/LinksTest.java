/*
 * Opens the links screen through the drawer after a login and checks what its list shows.
 * openLinks() is also used by InviteTest, which starts its invite dialogs from the screen that
 * openLinks() returns. These tests make their links through direct server calls before opening the
 * screen, because the list is read once it has loaded.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.velvitra.android.ui.activities.LinksActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the links screen from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Rule
    public AppRule app = new AppRule("data/app.json");

    /** Logs in, opens the links screen from the drawer and returns its list once loaded. */
    static ListView openLinks(AppRule app, String user, String password) {
        Activity main = app.login(user, password);
        // The drawer's list sits inside left_drawer, and the links row is found by its label text.
        app.tapRow(main.findViewById(R.id.left_drawer).findViewById(android.R.id.list), main.getString(R.string.nav_links));
        app.device.settle();
        assertTrue(app.top() instanceof LinksActivity);
        // The list fragment sits in the container view; its adapter is set only once the links
        // have loaded, so the wait polls for it.
        ListFragment links = (ListFragment) app.top().getFragmentManager().findFragmentById(R.id.container);
        app.waitFor(() -> links.getListAdapter() != null);
        return links.getListView();
    }

    @Test
    public void linksListTheLinkedUsers() throws Exception {
        // carla links to alice and drops her display name: her username stands in, in the sorted list
        String carla = AppRule.session("carla", "carla-secret");
        AppRule.call("POST", "/api/user/link", "{\"invitation\":[\"WELCOME1\"]}", carla);
        AppRule.call("POST", "/api/user", "{\"display_name\":null}", carla);
        ListView list = openLinks(app, "alice", "alice-secret");
        // Alice has two links: a row showing a display name, then carla, shown by her username.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bruno Berger", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("carla", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void noLinksShowsTheEmptyText() {
        // carla has no links at the start, so the list is empty and its empty view is visible with
        // the no-links text.
        ListView list = openLinks(app, "carla", "carla-secret");
        assertEquals(0, list.getAdapter().getCount());
        TextView empty = (TextView) list.getEmptyView();
        assertEquals(app.top().getString(R.string.no_links_yet), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
