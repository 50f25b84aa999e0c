package de.velvitra.android.ui.misc;

import android.app.Activity;

import de.velvitra.android.R;

/**
 * Activity transitions. Call right after startActivity or finish.
 */
public class TransitionHelper {

    /**
     * The new activity slides in while the current one shrinks away.
     */
    public static void applyNextTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * The previous activity grows back while the current one slides out.
     */
    public static void applyBackTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * Call after super.onBackPressed().
     */
    public static void onBackPressed(Activity activity) {
        applyBackTransition(activity);
    }
}
