/*
 * Status reply about a session, where the JSON keys sid, did and next_event fill sessionId,
 * downloadId and nextEvent.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

public class SessionInfo extends Status {
    public boolean auth;
    public String server;
    @SerializedName("sid")
    public String sessionId;
    @SerializedName("did")
    public String downloadId;
    @SerializedName("next_event")
    public int nextEvent;
}
