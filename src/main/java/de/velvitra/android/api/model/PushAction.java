/*
 * Push registration request made of an action and a registration id, with the system field
 * starting as gcm.
 */
package de.velvitra.android.api.model;

import com.google.gson.annotations.SerializedName;

public class PushAction {
    public String action;
    public String system = "gcm";
    @SerializedName("registration_id")
    public String registrationId;

    public PushAction(String action, String registrationId) {
        this.action = action;
        this.registrationId = registrationId;
    }
}
