/*
 * Fetches one object by its uuid and type from the session's service. The result or error goes
 * into BaseModel's update callback, which stores the object for subscribers or runs the error
 * handling. Both values are fixed at construction, so each instance always asks for the same
 * object.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;

import java.util.UUID;

public class ObjectModel extends BaseModel<BaseObject> {
    private final UUID uuid;
    private final String type;

    public ObjectModel(Session session, UUID uuid, String type) {
        super(session);

        this.uuid = uuid;
        this.type = type;
    }

    @Override
    protected void startRequest(final Callback<BaseObject> callback) {
        getSession().getService().getObject(uuid, type, new Action1<BaseObject>() {
            @Override
            public void call(BaseObject object) {
                callback.onSuccess(object);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                callback.onError(e);
            }
        });
    }
}
