/*
 * Fetches the tag map, keyed by uuid, in one request and hands the result or error to BaseModel's
 * update callback, which stores the map for subscribers or runs the error handling.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.model.Tag;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;

import java.util.HashMap;
import java.util.UUID;

public class TagsModel extends BaseModel<HashMap<UUID, Tag>> {
    public TagsModel(Session session) {
        super(session);
    }

    @Override
    protected void startRequest(final Callback<HashMap<UUID, Tag>> callback) {
        getSession().getService().getTags(new Action1<HashMap<UUID, Tag>>() {
            @Override
            public void call(HashMap<UUID, Tag> tags) {
                callback.onSuccess(tags);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                callback.onError(e);
            }
        });
    }
}
