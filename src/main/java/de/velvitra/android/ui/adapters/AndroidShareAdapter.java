/*
 * Turns one intent into a list of the activities that can handle it, and turns the row the user
 * picks back into an intent. setIntent stores the intent, replaces the row list with the package
 * manager's query result, and refreshes the list. getIntent and getView read that stored state, so
 * setIntent has to run first for any rows to exist.
 */
package de.velvitra.android.ui.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.velvitra.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activities that can handle an intent, each with its icon and label, like a chooser.
 */
public class AndroidShareAdapter extends BaseAdapter {
    private final Context context;
    private final PackageManager packageManager;

    private Intent intent;
    /**
     * Starts empty so getCount is 0 before setIntent; setIntent replaces this list rather than
     * filling it.
     */
    private List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

    public AndroidShareAdapter(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
        // Flags 0 adds no extra match filters; an intent that nothing can handle gives an empty
        // list and so no rows.
        this.activities = packageManager.queryIntentActivities(intent, 0);
        notifyDataSetChanged();
    }

    /**
     * @return a copy of the intent given to setIntent, addressed to the activity at position
     */
    public Intent getIntent(int position) {
        ActivityInfo activity = getItem(position).activityInfo;
        // Copying leaves the stored intent untouched for later rows, and setComponent makes the
        // copy go straight to this one activity instead of being resolved again.
        Intent result = new Intent(intent);
        result.setComponent(new ComponentName(activity.packageName, activity.name));
        return result;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so the icon and label views are looked up and set
        // again on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.nav_element, null);
        }

        ResolveInfo info = getItem(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
        iconView.setImageDrawable(info.loadIcon(packageManager));
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(info.loadLabel(packageManager));

        return convertView;
    }
}
