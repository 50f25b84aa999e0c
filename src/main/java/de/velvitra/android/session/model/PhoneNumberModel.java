/*
 * Fetches the phone numbers, keyed by string, in one request and forwards success or failure to
 * BaseModel's callback, which stores the map and notifies subscribers or hands the error to the
 * backoff or session handling.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.model.PhoneNumberDetails;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;

public class PhoneNumberModel extends BaseModel<HashMap<String, PhoneNumberDetails>> {
    public PhoneNumberModel(Session session) {
        super(session);
    }

    @Override
    protected void startRequest(final Callback<HashMap<String, PhoneNumberDetails>> callback) {
        getSession().getService().getPhoneNumbers(new Action1<HashMap<String, PhoneNumberDetails>>() {
            @Override
            public void call(HashMap<String, PhoneNumberDetails> phoneNumbers) {
                callback.onSuccess(phoneNumbers);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                callback.onError(e);
            }
        });
    }
}
