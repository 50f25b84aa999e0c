/*
 * The work runs in checkRegistration. checkRegistrationInBackground calls it on an AsyncTask
 * worker and copies the result into registered in onPostExecute, on the UI thread. The check
 * fetches the API's push config and either reuses the stored id or gets a new one from GCM with
 * the sender id the API returned. It then adds the id through the API if the config's list lacks
 * it. A new id is written to preferences only after the API holds it, so a failure leaves nothing
 * stored and the next check starts over.
 */
package de.velvitra.android.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.velvitra.android.api.ApiService;
import de.velvitra.android.api.model.PushAction;
import de.velvitra.android.api.model.Status;
import de.velvitra.android.api.model.wrappers.WrappedPushConfig;

import timber.log.Timber;

/**
 * Makes sure the device has a GCM registration id and that the velvitra API lists it. The id and a
 * version value are kept in the "gcm" preference file.
 */
public class PushService {

    private static final String PROPERTY_REG_ID = "regid";
    private static final String PROPERTY_APP_VERSION = "appversion";

    private final Context context;
    private final ApiService.Api api;
    private final SharedPreferences prefs;

    /**
     * registering stays true from the start of a background check until its result arrives;
     * registered holds the last result and is false before any check finishes.
     */
    private boolean registering;
    private boolean registered;

    public PushService(Context context, ApiService.Api api) {
        this.context = context;
        this.prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        this.api = api;
    }

    public boolean isRegistering() { return registering; }

    public boolean isRegistered() { return registered; }

    public void checkRegistrationInBackground() {
        registering = true;
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return checkRegistration();
            }

            @Override
            protected void onPostExecute(Boolean registered) {
                registering = false;
                PushService.this.registered = registered;
            }

        }.execute();
    }

    /**
     * Runs on the calling thread and returns true only when the API confirmed its config and
     * lists, or has just accepted, this device's id; every failure is logged and gives false.
     */
    public boolean checkRegistration() {
        Timber.d("Checking for GCM registration");
        boolean success = false;

        WrappedPushConfig config = api.getPushConfig();
        if(config.checkStatus()) {
            Timber.d("velvitra API replied with GCM sender id (%s)", config.gcm.senderId);

            boolean saveRegistrationId = false;
            // A stored id counts only if it is non-empty and was saved with the same version
            // constant; otherwise GCM issues a fresh one.
            String registrationId = getRegistrationId();
            if (!TextUtils.isEmpty(registrationId)) {
                Timber.d("GCM registration found in preference file (%s)", registrationId);
            } else {
                Timber.d("Performing new GCM registration");
                saveRegistrationId = true;

                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                try {
                    registrationId = gcm.register(config.gcm.senderId);
                    Timber.d("GCM registration successful (%s)", registrationId);
                } catch (Exception e) {
                    Timber.w(e, "GCM registration failed");
                    return success;
                }
            }

            // The check covers stored ids too, so a stored id missing from the API's list is sent
            // again without registering with GCM anew.
            if(config.gcm.registrationIds.contains(registrationId)) {
                Timber.d("GCM registration found on velvitra API, no further actions required");
            } else {
                Timber.d("Sending new GCM registration to velvitra API");
                Status status = api.changePushConfig(new PushAction("add", registrationId));
                if(!status.checkStatus()) {
                    Timber.w("Sending new GCM registration to velvitra API failed (status: %s)", status.status);
                    return success;
                } else {
                    Timber.d("Sending new GCM registration to velvitra API successful");
                }
            }

            // Only a newly obtained id is written; a reused one was already saved together with
            // the current constant.
            if (saveRegistrationId) {
                Timber.d("Saving GCM registration");
                prefs.edit()
                        .putString(PROPERTY_REG_ID, registrationId)
                        .putInt(PROPERTY_APP_VERSION, 10027)
                        .commit();
            }

            success = true;
        } else {
            Timber.w("Checking for GCM registration failed (status: %s)", config.status);
        }

        return success;
    }

    /**
     * Returns null for a missing or empty entry, or when checkAppVersion rejects the stored one.
     */
    private String getRegistrationId() {
        String registrationId = prefs.getString(PROPERTY_REG_ID, null);
        if(TextUtils.isEmpty(registrationId)) registrationId = null;
        else if(!checkAppVersion()) registrationId = null;
        return registrationId;
    }

    private boolean checkAppVersion() {
        boolean valid = false;
        // A missing entry reads as Integer.MIN_VALUE and so fails the comparison, which means an
        // id saved without a version is treated as absent; the constant compared here must match
        // the one written when saving.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = 10027;
        if(registeredVersion == currentVersion) valid = true;
        else Timber.i("App version changed");
        return valid;
    }

}
