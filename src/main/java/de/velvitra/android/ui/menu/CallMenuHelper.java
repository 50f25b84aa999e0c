/*
 * Offers a "call" options-menu item that dials a phone number taken from a conference or a
 * recording. The caller creates the menu through onCreateOptionsMenu, feeds the current object
 * through setObject or setNumber, and forwards menu clicks to onOptionsItemSelected. The item is
 * visible only while callIntent is non-null, which requires both a usable number and an installed
 * activity that can handle the call intent.
 */
package de.velvitra.android.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import de.velvitra.android.R;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Conference;
import de.velvitra.android.api.model.Recording;

import timber.log.Timber;

/**
 * Default implementation of a call menu.
 */
public class CallMenuHelper {
    private final Context context;
    private MenuItem item;
    /**
     * Null means there is nothing to call, and the menu item is then kept hidden.
     */
    private Intent callIntent;

    public CallMenuHelper(Context context) {
        this.context = context;
    }

    public void setNumber(String number) {
        // A null number clears the intent; a non-null number can still give null when no activity
        // handles the call.
        this.callIntent = (number == null) ? null : getCallIntent(number);
    }

    public void setObject(BaseObject object) {
        // Reset first so that any other object type, an inactive conference or a recording without
        // a sender leaves nothing to call.
        this.callIntent = null;

        if (object instanceof Conference) {
            // check if conference is active
            final Conference conference = (Conference) object;
            // Only the first phone number of an active conference is used.
            if (conference.active && !conference.phones.isEmpty()) {
                setNumber(conference.phones.get(0));
            }
        } else if (object instanceof Recording) {
            // call "from" partner (if there is any)
            final Recording recording = (Recording) object;
            if (recording.from != null) {
                setNumber(recording.from);
            }
        }

        // setObject may run before the menu exists; onCreateOptionsMenu then applies the same
        // visibility rule itself.
        if (item != null) {
            item.setVisible(callIntent != null);
        }
    }

    public void onCreateOptionsMenu(Menu menu) {
        item = menu.add(Menu.NONE, Menu.NONE, 80, R.string.call);
        item.setIcon(R.drawable.ic_action_call);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setVisible(callIntent != null);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // The item is matched by identity against the one added in onCreateOptionsMenu.
        if (item == this.item) {
            try {
                context.startActivity(callIntent);
            } catch (ActivityNotFoundException ex) {
                Timber.e(ex, "Activity for ACTION_DIAL not found");
            }
            // The click counts as handled even when starting the activity failed.
            consumed = true;
        }
        return consumed;
    }

    private Intent getCallIntent(String number) {
        // build call intent
        final Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);

        // test if any activity is available to handle intent
        final PackageManager packageManager = context.getPackageManager();
        assert packageManager != null;
        // resolveActivity returns null when no installed activity matches, in which case null is
        // returned and the call item stays hidden.
        final ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            intent = null;
        }
        return intent;
    }
}
