package de.velvitra.android.gcm;

import android.app.Activity;

/**
 * Checks from an activity that push messages can be received.
 */
public class GcmActivityHelper {

    /**
     * Google Play Services are not part of this build; the GoogleCloudMessaging stand-in is always
     * present, so there is nothing to check or to offer the user.
     *
     * @return whether push messages can be used
     */
    public static boolean checkPlayServices(Activity activity) {
        return true;
    }
}
