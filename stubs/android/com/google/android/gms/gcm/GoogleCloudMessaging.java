/*
 * Small stand-in written for this project for the Google Play services GCM client, which no
 * package registry serves. Registration is purely local: it hands out a stable id per app and
 * sender list, kept in SharedPreferences. Nothing talks to a device service or to Google.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /**
     * Message type of a normal downstream message.
     */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /**
     * Action of the broadcast that carries a received message.
     */
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Extra naming the message type; a received message without it is a normal message.
     */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String PREFS_NAME = "com.google.android.gms.gcm.stand-in";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }

    /**
     * Returns the registration id for this app and these senders. The same senders always get
     * the same id back.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("No senderIds");

        String key = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (GoogleCloudMessaging.class) {
            String registrationId = prefs.getString(key, null);
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString();
                if (!prefs.edit().putString(key, registrationId).commit())
                    throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            return registrationId;
        }
    }

    /**
     * The type of a message given to the app's broadcast receiver, or null when the intent is not
     * a received message.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()))
            return null;
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
